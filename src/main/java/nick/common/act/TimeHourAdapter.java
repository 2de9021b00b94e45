/*
 * Supplies the hour wheel's 24 labels, where index i reads i + StartHour followed by :00, so index
 * 0 shows 0:00 and index 23 shows 23:00.
 */
package nick.common.act;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorratra.hybsc.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/** 小时选择 **/
public class TimeHourAdapter extends AbstractWheelTextAdapter {
	// Hour range
	public static final int StartHour = 0;
	/**
	 * Fixed count; with StartHour 0 the items cover hours 0 to 23, matching HOUR_OF_DAY.
	 */
	private static final int HourCount = 24;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	protected TimeHourAdapter(Context context) {
		super(context, R.layout.wheel_layout, NO_RESOURCE);
		setItemTextResource(R.id.wheel_layout_show);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	public int getItemsCount() {
		return HourCount;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return (index + StartHour) + ":00";
	}
}
