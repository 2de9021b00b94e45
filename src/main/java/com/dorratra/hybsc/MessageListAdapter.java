package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.CommonUtils;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter {
	
	private Context _context;
	private JSONArray _data=new JSONArray();
	private JSONArray _dataSys=new JSONArray();
	private ViewHolder _holder;
	private int _indexShow=-1;
	
	public MessageListAdapter(Context context,JSONArray data){
		_context=context;
		if (data!=null) {
			_data=data;
		}
	}
	
	public void refreshData(JSONArray data){
		if (data!=null) {
			_data=data;
			notifyDataSetChanged();
		}
	}
	public void refreshSysData(JSONArray data){
		if (data!=null) {
			_dataSys=data;
			notifyDataSetChanged();
		}
	}
	public void refreshData(JSONArray data,int index){
		if (data!=null) {
			_data=data;
		}
		_indexShow=index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _data.length()+1;
	}

	@Override
	public JSONObject getItem(int position) {
		if(position>0&&position<getCount())
			try {
				return _data.getJSONObject(position-1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView!=null){
			_holder=(ViewHolder) convertView.getTag();
		}else{
			convertView=View.inflate(_context, R.layout.message_list_item, null);
			_holder=new ViewHolder();
			_holder.item_desc=(TextView)convertView.findViewById(R.id.message_list_item_desc);
			_holder.item_title=(TextView)convertView.findViewById(R.id.message_list_item_title);
			_holder.item_time=(TextView)convertView.findViewById(R.id.message_list_item_time);
			_holder.item_img=(ImageView)convertView.findViewById(R.id.message_list_item_img);
			_holder.item_dot=(ImageView)convertView.findViewById(R.id.message_list_item_img_dot);
			convertView.setTag(_holder);
		}
		if (position==0) {//显示系统消息
			_holder.item_img.setImageResource(R.drawable.xitongtouxiang);
			_holder.item_title.setText("系统消息");
			if (_dataSys.length()==0) {//没有系统消息，显示默认信息
				_holder.item_dot.setVisibility(View.GONE);
				_holder.item_desc.setText("");
				_holder.item_time.setText("");
				return convertView;
			}else {
				try {
					JSONObject jsonObject = _dataSys.getJSONObject(0);
					int status = jsonObject.getInt("isRead");
					if (status==2) {//有新消息
						_holder.item_dot.setVisibility(View.VISIBLE);
					}else {
						_holder.item_dot.setVisibility(View.GONE);
					}
					String content = CommonUtils.getString(jsonObject, "content");
					_holder.item_desc.setText(content);
					long time = jsonObject.getLong("createTime");
					_holder.item_time.setText(ShowUtils.timeShow3(time));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			switch (position%5) {
			case 0:_holder.item_img.setImageResource(R.drawable.xiaoxiqianhuang);
				break;
			case 1:_holder.item_img.setImageResource(R.drawable.xiaoxilan);
				break;
			case 2:_holder.item_img.setImageResource(R.drawable.xiaoxilv);
				break;
			case 3:_holder.item_img.setImageResource(R.drawable.xiaoxizi);
				break;
			case 4:_holder.item_img.setImageResource(R.drawable.xiaoxiqianlan);
				break;
			}
			try {
				JSONObject item = getItem(position);
				String transCompanyName = CommonUtils.getString(item, "transCompanyName");
				_holder.item_title.setText(transCompanyName);
				String content = CommonUtils.getString(item, "content");
				_holder.item_desc.setText(content);
				if (item.isNull("isRead")) {
					_holder.item_dot.setVisibility(View.GONE);
				}else {
					int isRead = item.getInt("isRead");
					if (isRead==2) {//新消息
						_holder.item_dot.setVisibility(View.VISIBLE);
					}else {
						_holder.item_dot.setVisibility(View.GONE);
					}
				}
				if (item.isNull("createTime")) {
					_holder.item_time.setText("");
				}else {
					long time=item.getLong("createTime");
					_holder.item_time.setText(ShowUtils.timeShow3(time));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return convertView;
	}
	
	private class ViewHolder{//缓存
		TextView item_title;
		TextView item_desc;
		TextView item_time;
		ImageView item_img;
		ImageView item_dot;
	}

}
