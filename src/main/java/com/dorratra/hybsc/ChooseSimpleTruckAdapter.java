/*
 * Binds a JSON array of trucks to list rows showing the "licensePlateHead" text, a truck type name
 * and a check image. Flags are reset to unchecked on each data change; setSelected either takes a
 * whole array from the caller or, given a position, checks exactly one row. Type names come from a
 * JSON table stored in InfoKeeper under "TruckTypeInfo", parsed on first use and cached in the
 * adapter.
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

public class ChooseSimpleTruckAdapter extends BaseAdapter {

    /**
     * Holder of the row being bound; reassigned by every getView call.
     */
    private ViewHolder _holder;
    private Context _context;
    private JSONArray _data = new JSONArray();
    private int _indexShow = -1;
    /**
     * One flag per truck row, matched to _data by index and read by position in getView.
     */
    private boolean[] _selected;

    /**
     * Null data keeps the empty default array and leaves _selected null, which is harmless while
     * getCount is 0.
     */
    public ChooseSimpleTruckAdapter(Context context, JSONArray data) {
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
     * Redraws and stores indexShow even when data is null, keeping the previous rows and flags.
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
        // A recycled row carries its holder as its tag, so lookups happen only when a row is
        // inflated.
        if (convertView != null) {
            _holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(_context, R.layout.choose_simple_truck_item, null);
            _holder = new ViewHolder();
            _holder.item_haopai = (TextView) convertView.findViewById(R.id.choose_simple_truck_item_haopai);
            _holder.item_type = (TextView) convertView.findViewById(R.id.choose_simple_truck_item_type);
            _holder.item_img = (ImageView) convertView.findViewById(R.id.choose_simple_truck_item_img);
            convertView.setTag(_holder);
        }

        try {
            JSONObject obj = getItem(position);
            // getString throws if "licensePlateHead" or "carTypeId" is missing; the catch below
            // then skips the rest of this row's binding.
            String item_haopai = obj.getString("licensePlateHead");
            _holder.item_haopai.setText(item_haopai);

            String carTypeId = obj.getString("carTypeId");
            _holder.item_type.setText(getTruckTypeShowById(carTypeId));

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
     * Kept by reference, so the caller's later changes to the array appear on the next redraw.
     */
    public void setSelected(boolean[] selected) {
        _selected = selected;
        this.notifyDataSetChanged();
    }
    
    /**
     * Clears all flags into a new array and then checks one, replacing any array given earlier;
     * position must be below getCount or the assignment fails.
     */
    public void setSelected(int position) {
        initSelected();
        _selected[position] = true;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView item_haopai;
        TextView item_type;
        ImageView item_img;
    }

    /**
     * Cached type table; stays null until stored data is found, so while nothing is stored every
     * row reads InfoKeeper again.
     */
    private JSONArray truckTypeInfo = null;

    private String getTruckTypeShowById(String id) {
        try {
            if (truckTypeInfo == null) {
                String gtiStr = InfoKeeper.getData("TruckTypeInfo");
                // With no stored table every row gets an empty type name.
                if (gtiStr == null) {
                    return "";
                }
                truckTypeInfo = new JSONArray(gtiStr);
            }

            // Linear search in which the first entry whose "id" equals the whole id string wins;
            // the id is not split, and no match, including a null id, gives "".
            for (int i = 0, n = truckTypeInfo.length(); i < n; i++) {
                JSONObject jo = truckTypeInfo.getJSONObject(i);
                String temp_id = jo.getString("id");
                if (temp_id.equals(id)) {
                    return jo.getString("name");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

}
