/*
 * List adapter for one level of the three-level chooser. It shows each string, coloring the row at
 * _indexShow with the main color and every other row with the normal text color. The activity
 * builds a new instance on each reload and moves the highlight with refreshData(null, position).
 */
package nick.common.act;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.hybsc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * [内部类] 地址选择页面地址列表
 */
public class AddressChooseAdapter extends BaseAdapter {

	private List<String> _data = new ArrayList<String>();
	/**
	 * -1 matches no row, so nothing is highlighted until refreshData sets an index; with hasAll
	 * the constructor starts at row 0.
	 */
	private int _indexShow = -1;
	private Context _context;

	public AddressChooseAdapter(Context context, List<String> data,
			boolean hasAll) {
		if (hasAll) {
			_indexShow = 0;
		}

		_context = context;
		if (data != null) {
			// The list is kept by reference, so it is the same object the activity indexes into
			// when handling clicks.
			_data = data;
		}
	}

	public void refreshData(List<String> data) {
		if (data != null) {
			this._data = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * A null list keeps the current data, so this form can just move the highlight; unlike the
	 * one-argument form, it notifies even when data is null.
	 */
	public void refreshData(List<String> data, int indexShow) {
		if (data != null) {
			this._data = data;
		}
		this._indexShow = indexShow;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public String getItem(int position) {
		// Positions at or past the end give an empty string instead of throwing.
		if (position < getCount()) {
			return _data.get(position);
		}
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One scratch field shared by every getView call; it holds only the holder of the row being
	 * bound.
	 */
	private ViewHolder _holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context,
					R.layout.address_fragment_item, null);
			_holder = new ViewHolder();
			_holder.item_title = (TextView) convertView
					.findViewById(R.id.address_fragment_item_text);

			convertView.setTag(_holder);
		}

		Resources resources = _context.getResources();
		// Rows are recycled, so the color is set in both branches on every call; otherwise a
		// reused view would keep the highlight of another row.
		if (position == _indexShow) {
			_holder.item_title.setTextColor(resources
					.getColor(R.color.nick_main));
		} else {
			_holder.item_title.setTextColor(resources
					.getColor(R.color.txtcolor_normal));
		}

		String item = getItem(position);

		_holder.item_title.setText(item);

		return convertView;
	}

	private class ViewHolder {
		TextView item_title;
	}
}
