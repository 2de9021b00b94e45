/*
 * Binds a JSONArray of place objects to list rows, showing the contact name, the mobile number and
 * an address built by AddressUtils.addressShow from province, city, district and address. The
 * adapter holds the array it is given rather than a copy, and refreshData swaps in a new array and
 * notifies the list. Tapping a row's phone icon opens a confirmation dialog with the contact name
 * highlighted; confirming starts an ACTION_CALL intent for that row's mobile number.
 */
package com.dorratra.hybsc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class ZhengGuanDianAdapter extends BaseAdapter {

    /**
     * Holder for the row being bound at the moment; each getView call overwrites it, and it is
     * only used within that call.
     */
    private ViewHolder _holder;
    private JSONArray _data = new JSONArray();
    private int _indexShow = -1;
    private Context _context;

    public final static int State_ok = 0;
    public final static int State_removed = 1;

    public ZhengGuanDianAdapter(Context context, JSONArray data) {
        _context = context;
        // A null argument keeps the empty array, so getCount returns 0.
        if (data != null)
            _data = data;
    }

    /**
     * A null argument is ignored and the list is not notified.
     */
    public void refreshData(JSONArray data) {
        if (data != null) {
            _data = data;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the one-argument form, this stores the index and notifies the list even when data is
     * null.
     */
    public void refreshData(JSONArray data, int index) {
        if (data != null) {
            _data = data;
        }
        _indexShow = index;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return _data.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // A position at or past the end gives null, as does an entry that getJSONObject rejects.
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
        // A recycled row carries its holder in its tag, which is set when the row is first
        // inflated.
        if (convertView != null) {
            _holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(_context, R.layout.zhengguandian_item, null);

            _holder = new ViewHolder();

            _holder.item_addr = (TextView) convertView.findViewById(R.id.zhengguandian_item_addr);
            _holder.item_name = (TextView) convertView.findViewById(R.id.zhengguandian_item_name);
            _holder.item_name_icon = (ImageView) convertView.findViewById(R.id.zhengguandian_item_name_icon);
            _holder.item_phone = (TextView) convertView.findViewById(R.id.zhengguandian_item_phone);
            _holder.item_phone_img = (ImageView) convertView.findViewById(R.id.zhengguandian_item_phone_img);

            convertView.setTag(_holder);
        }

        try {
            JSONObject item = getItem(position);

            String name = CommonUtils.getString(item,"contactName");
            // Both branches set visibility because a recycled row may have hidden these views for
            // an earlier item.
            if ("".equals(name)) {
                _holder.item_name_icon.setVisibility(View.GONE);
                _holder.item_name.setVisibility(View.GONE);
            } else {
                _holder.item_name_icon.setVisibility(View.VISIBLE);
                _holder.item_name.setVisibility(View.VISIBLE);
                _holder.item_name.setText(name);
            }

            // getString throws JSONException when "mobile" is missing; the catch below then skips
            // the address and click-listener steps for this row.
            String phone = item.getString("mobile");
            _holder.item_phone.setText(phone);

            String province = CommonUtils.getString(item,"province");
            String city = CommonUtils.getString(item,"city");
            String district = CommonUtils.getString(item,"district");
            String address = CommonUtils.getString(item,"address");

            String addr = AddressUtils.addressShow(province, city, district, address);
            _holder.item_addr.setText(addr);

            // A new listener is set on each bind so that a recycled icon acts on the row it now
            // shows.
            _holder.item_phone_img.setOnClickListener(new telListener(position));
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Reads the item again by position at click time; contactMobile is kept in a field so the
     * dialog's confirm button can read it.
     */
    class telListener implements View.OnClickListener {
        String contactMobile;
        private int position;
        telListener(int pos){
            position = pos;
        }
        @Override
        public void onClick(View view) {
            try {
                JSONObject item = getItem(position);
                String contactName = CommonUtils.getString(item,"contactName");
                contactMobile = item.getString("mobile");
                String show = "您确定要拨打蒸罐点联系人 " + contactName + " 的电话？";
                SpannableStringBuilder style = new SpannableStringBuilder(show);
                // The prefix before the name is 13 characters (12 characters plus a space), so the
                // orange span runs from index 13 to 13 plus the length of the name, covering just
                // the contact name.
                style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 13, 13 + contactName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                AlertDialog dialogIn = new AlertDialog.Builder(_context)
                        .setTitle("拨打电话提醒").setMessage(style)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // ACTION_CALL places the call without going through the
                                        // dialer, so the app needs the CALL_PHONE permission.
                                        Intent intent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:" + contactMobile));
                                        _context.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                        .setNeutralButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                dialogIn.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Caches a row's five child views so findViewById runs only when the row is inflated.
     */
    private class ViewHolder {
        TextView item_addr;
        TextView item_name;
        ImageView item_name_icon;
        TextView item_phone;
        ImageView item_phone_img;
    }

}
