/*
 * Supplies a wheel widget with YearCount year labels, counting up from StartYear, each followed by
 * the character 年 and shown in the text view inside wheel_layout.
 */
package nick.common.act;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorratra.hybsc.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TimeYearAdapter extends AbstractWheelTextAdapter {
	public static final int StartYear = 2000;
	public static final int YearCount = 100;

	protected TimeYearAdapter(Context context) {
		// The text resource passed here is 0. setItemTextResource then points labels at the
		// TextView inside wheel_layout.
		super(context, R.layout.wheel_layout, 0);
		setItemTextResource(R.id.wheel_layout_show);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	public int getItemsCount() {
		return YearCount;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Index 0 gives 2000年 and the last index, 99, gives 2099年.
		int y = StartYear;
		y += index;
		return new StringBuilder().append(y).append("年").toString();
	}
}
