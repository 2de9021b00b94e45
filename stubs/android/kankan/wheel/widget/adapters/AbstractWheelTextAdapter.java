/*
 * Stand-in for the android-wheel library's AbstractWheelTextAdapter (kankan.wheel.widget.adapters),
 * which no package registry serves. Not the real library: written from this app's calls
 * (TimeDayAdapter, TimeHourAdapter, TimeMonthAdapter, TimeYearAdapter).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Each item is the layout itemResource, with getItemText(index) in its TextView itemTextResource. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(itemResource, parent, false);
		}
		// With NO_RESOURCE the item layout itself is the TextView.
		TextView text = (TextView) (itemTextResource == NO_RESOURCE ? view : view
				.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return view;
	}

	protected abstract CharSequence getItemText(int index);
}
