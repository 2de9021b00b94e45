/*
 * Binds each JSON object of a list to a row showing its name and an image chosen by its boolean
 * state. The array comes from PairGoodsActivity, and a null argument keeps the previous array,
 * which starts empty. Tapping a row's image calls the activity's stateChange with that row's
 * position, and the activity passes the updated array back via refreshData.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PairGoodsAdapter extends BaseAdapter {

	private PairGoodsActivity context;
	private JSONArray data = new JSONArray();

	public PairGoodsAdapter(PairGoodsActivity context, JSONArray data) {
		this.context = context;
		if (data != null) {
			this.data = data;
		}
	}

	public void refreshData(JSONArray data) {
		if (data != null) {
			this.data = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject obj = null;
		try {
			obj =  data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class stateListener implements View.OnClickListener{  
		
        private int position;  
          
        stateListener(int pos) {  
            position = pos;
        }  
          
        @Override  
        public void onClick(View v) { 
        	context.stateChange(position);
        }  
    }  

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pair_goods_item, null);
			// The ViewHolder constructor stores itself as the view's tag, so the getTag call below
			// works for both new and recycled views.
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		JSONObject item = getItem(position);
		try {
			String name = item.getString("name");
			holder.text_TextView.setText(name);
			
			boolean state = item.getBoolean("state");
			if(state){
				holder.img_ImageView.setImageResource(R.drawable.yhg);
			}else{
				holder.img_ImageView.setImageResource(R.drawable.add_img_base);
			}
			// A new listener is set on each bind so a recycled view reports its current position,
			// not the one it was first inflated for.
			holder.img_ImageView.setOnClickListener(new stateListener(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_ImageView;
		TextView text_TextView;

		public ViewHolder(View view) {
			img_ImageView = (ImageView) view
					.findViewById(R.id.pair_goods_item_img);
			text_TextView = (TextView) view
					.findViewById(R.id.pair_goods_item_text);
			view.setTag(this);
		}
	}
}
