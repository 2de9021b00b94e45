/*
 * Supplies the day wheel's labels for one month: maxDays items, where index i reads as day i + 1
 * followed by 日, so a 28-day month shows 1日 through 28日.
 */
package nick.common.act;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorratra.hybsc.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/** 天选择 **/
public class TimeDayAdapter extends AbstractWheelTextAdapter {
	// Day range
	public static final int StartDay = 1;
	/**
	 * Replaced by the constructor's maxDays; the activities rebuild the adapter whenever the month
	 * length changes.
	 */
	private int dayCount = 31;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	protected TimeDayAdapter(Context context,int maxDays) {
		super(context, R.layout.wheel_layout, NO_RESOURCE);
		dayCount =  maxDays;
		setItemTextResource(R.id.wheel_layout_show);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	public int getItemsCount() {
		return dayCount;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return (index + StartDay) + "日";
	}
}
