/*
 * Feeds a list view with one row per JSON object in a goods array, showing its "cargoName", the
 * display names for its comma-separated "cargoTypeId" and a checked or unchecked image. Rows come
 * from the array passed to the constructor or to refreshData, and each of those resets every row
 * flag to unchecked; a caller may then replace the flag array through setSelected. Type names are
 * looked up in a JSON table read from InfoKeeper under "GoodsTypeInfo", parsed on first use and
 * kept for later rows.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGoodsNameAdapter extends BaseAdapter {

    public static final int State_removed = 1;
    public static final int State_ok = 0;

    /**
     * Holder of the row being bound; getView reassigns it on every call, so it only means
     * something during that call.
     */
    private ViewHolder _holder;
    private Context _context;
    private JSONArray _data = new JSONArray();
    private int _indexShow = -1;
    /**
     * One flag per row, matched to _data by index; getView reads it by position, so it must be at
     * least as long as the data.
     */
    private boolean[] _selected;

    /**
     * With null data the empty default array stays and _selected stays null, which is harmless
     * because getCount is 0 and getView is not called.
     */
    public ChooseGoodsNameAdapter(Context context, JSONArray data) {
        _context = context;
        if (data != null) {
            _data = data;
            initSelected();
        }
    }

    public void refreshData(JSONArray data) {
        if (data != null) {
            _data = data;
            initSelected();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the one-argument form, this stores indexShow and notifies even when data is null,
     * keeping the old rows and flags.
     */
    public void refreshData(JSONArray data, int indexShow) {
        if (data != null) {
            _data = data;
            initSelected();
        }
        _indexShow = indexShow;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _data.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Only the upper bound is checked; an element that is not a JSON object is logged and
        // yields null.
        if (position < getCount()) {
            try {
                return _data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView != null) {
            _holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(_context, R.layout.choose_my_goodsname_item, null);
            _holder = new ViewHolder();
            _holder.item_name = (TextView) convertView.findViewById(R.id.choose_my_goodsname_item_name);
            _holder.item_type = (TextView) convertView.findViewById(R.id.choose_my_goodsname_item_type);
            _holder.item_img = (ImageView) convertView.findViewById(R.id.choose_my_goodsname_item_img);
            convertView.setTag(_holder);
        }

        try {
            JSONObject obj = getItem(position);
            // getString throws if "cargoName" or "cargoTypeId" is absent; the catch below then
            // skips the rest of the binding for this row.
            String item_name = obj.getString("cargoName");
            _holder.item_name.setText(item_name);

            String cargoTypeId = obj.getString("cargoTypeId");
            _holder.item_type.setText(getGoodsTypeShowByIds(cargoTypeId));

            if (_selected[position]) {
                _holder.item_img.setImageResource(R.drawable.choose_ok);
            } else {
                _holder.item_img.setImageResource(R.drawable.choose_no);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void initSelected() {
        _selected = new boolean[_data.length()];
        for (int i = 0; i < _selected.length; i++) {
            _selected[i] = false;
        }
    }

    /**
     * The array is kept by reference, so later changes the caller makes to it appear on the next
     * redraw.
     */
    public void setSelected(boolean[] selected) {
        _selected = selected;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView item_name;
        TextView item_type;
        ImageView item_img;
    }

    /**
     * Cached type table; it stays null until a lookup finds stored data, so while nothing is
     * stored each row reads InfoKeeper again.
     */
    private JSONArray goodsTypeInfo = null;

    private String getGoodsTypeShowByIds(String ids) {
        try {
            if (goodsTypeInfo == null) {
                String gtiStr = InfoKeeper.getData("GoodsTypeInfo");
                // These checks run only before the table is cached; afterwards an empty id splits
                // into one empty token that matches nothing, which still ends in an empty string.
                if (gtiStr == null || ids == null || "".equals(ids) || "null".equals(ids)) {
                    return "";
                }
                goodsTypeInfo = new JSONArray(gtiStr);
            }

            // One leading and one trailing comma are stripped so the split gives no empty end
            // token, e.g. ",3,5," becomes "3,5" and splits into "3" and "5".
            String temp_ids = ids;
            if (temp_ids.startsWith(",")) {
                temp_ids = temp_ids.substring(1, temp_ids.length());
            }

            if (temp_ids.endsWith(",")) {
                temp_ids = temp_ids.substring(0, temp_ids.length() - 1);
            }

            String[] splits = temp_ids.split(",");
            String result = "";
            // Names follow the order of the ids, not of the table, and an id given twice or
            // matching two table entries is listed twice, each name followed by a full-width
            // comma.
            for (int k = 0; k < splits.length; k++) {
                for (int i = 0, n = goodsTypeInfo.length(); i < n; i++) {
                    JSONObject jo = goodsTypeInfo.getJSONObject(i);
                    String id = jo.getString("id");
                    if (id.equals(splits[k])) {
                        String gtShow = jo.getString("name");
                        result += gtShow + "，";
                    }
                }
            }

            // Drops the last separator: for names A and B the loop builds "A，B，" and this leaves
            // "A，B"; with no matches the result stays empty.
            int length = result.length();
            if (length > 0) {
                result = result.substring(0, length - 1);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
