/*
 * Supplies a wheel widget with twelve month labels, each built from its zero-based index plus one
 * followed by the character 月, and shown in the text view inside wheel_layout.
 */
package nick.common.act;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorratra.hybsc.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TimeMonthAdapter extends AbstractWheelTextAdapter {
	public static final int StartMonth = 0;
	private static final int MonthCount = 12;

	protected TimeMonthAdapter(Context context) {
		// The text resource passed here is 0. The next line replaces it with the TextView inside
		// wheel_layout, so labels are written into that view.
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
		return MonthCount;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// StartMonth is zero, so only the +1 shifts the index: index 0 gives 1月, index 11 gives
		// 12月.
		int m = StartMonth;
		m += index;
		m += 1;
		return new StringBuilder().append(m).append("月").toString();
	}
}
