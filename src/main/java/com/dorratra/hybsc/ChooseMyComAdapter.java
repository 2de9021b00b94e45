/*
 * Binds a JSON array of company records to list rows showing company name, contact person, mobile
 * number, a composed address and a check image chosen from a parallel boolean array. Data arrives
 * through the constructor or refreshData, each of which resets all flags to unchecked; the owning
 * activity then supplies its own flag array through setSelected after each click. Fields are read
 * with CommonUtils.getString, and AddressUtils.addressShow builds the address text from
 * "province", "city", "district" and "address".
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMyComAdapter extends BaseAdapter {

    public static final int State_removed = 1;
    public static final int State_ok = 0;

    /**
     * Holder of the row being bound; reassigned by every getView call and only meaningful during
     * that call.
     */
    private ViewHolder _holder;
    private Context _context;
    private JSONArray _data = new JSONArray();
    private int _indexShow = -1;
    /**
     * One flag per company row, matched to _data by index; getView reads it by position, so it
     * must be at least as long as the data.
     */
    private boolean[] _selected;

    /**
     * Null data keeps the empty default array and leaves _selected null, which is harmless because
     * getCount is then 0.
     */
    public ChooseMyComAdapter(Context context, JSONArray data) {
        _context = context;
        if (data != null) {
            _data = data;
            initSelected();
        }
    }

    /**
     * Null data is ignored without a redraw; otherwise every flag goes back to unchecked.
     */
    public void refreshData(JSONArray data) {
        if (data != null) {
            _data = data;
            initSelected();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Stores indexShow and redraws even when data is null, keeping the old rows and flags in that
     * case.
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
        // A recycled row carries its holder as its tag, so the five findViewById lookups run only
        // for newly inflated rows.
        if (convertView != null) {
            _holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(_context, R.layout.choose_my_company_item, null);
            _holder = new ViewHolder();
            _holder.item_name = (TextView) convertView.findViewById(R.id.choose_my_company_item_name);
            _holder.item_com = (TextView) convertView.findViewById(R.id.choose_my_company_item_com);
            _holder.item_addr = (TextView) convertView.findViewById(R.id.choose_my_company_item_addr);
            _holder.item_phone = (TextView) convertView.findViewById(R.id.choose_my_company_item_phone);
            _holder.item_img = (ImageView) convertView.findViewById(R.id.choose_my_company_item_img);
            convertView.setTag(_holder);
        }

        JSONObject obj = getItem(position);
        String item_com = CommonUtils.getString(obj, "companyName");
        _holder.item_com.setText(item_com);

        String item_name = CommonUtils.getString(obj, "contactPerson");
        _holder.item_name.setText(item_name);

        String item_phone = CommonUtils.getString(obj, "contactMobile");
        _holder.item_phone.setText(item_phone);

        String province = CommonUtils.getString(obj, "province");
        String city = CommonUtils.getString(obj, "city");
        String distrinct = CommonUtils.getString(obj, "district");
        String addr = CommonUtils.getString(obj, "address");
        // The four address parts are passed separately, and AddressUtils.addressShow decides how
        // they are joined.
        String item_addr = AddressUtils.addressShow(province, city, distrinct, addr);
        _holder.item_addr.setText(item_addr);

        // refreshData sizes the flags to the data, but an array given through setSelected must
        // match the row count or this index fails.
        if (_selected[position]) {
            _holder.item_img.setImageResource(R.drawable.choose_ok);
        } else {
            _holder.item_img.setImageResource(R.drawable.choose_no);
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
     * Kept by reference rather than copied, so later changes the caller makes to the array show on
     * the next redraw.
     */
    public void setSelected(boolean[] selected) {
        _selected = selected;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView item_name;
        TextView item_com;
        TextView item_addr;
        TextView item_phone;
        ImageView item_img;
    }
}
