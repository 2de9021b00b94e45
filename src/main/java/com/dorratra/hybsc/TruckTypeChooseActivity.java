/*
 * Lets the user pick a truck type from the list stored under "TruckTypeInfo" and returns it as
 * JSON in the "info" extra. Intent extras can add a "不限" entry with an empty id (canNull) and
 * pre-select the entry whose id matches carTypeId. The activity owns the selection array and hands
 * it to TruckTypeAdapter after each change, so the adapter draws exactly what ok_click will
 * return.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆车型选择
 */
public class TruckTypeChooseActivity extends Activity {
	private ListView listView;
	private TruckTypeAdapter truckTypeAdapter;
	private JSONArray _data;
	private boolean[] _selected;
	/**
	 * When false, a click clears the other choices, so at most one entry is selected.
	 */
	private boolean _multiSelect = false;
	private boolean canNull = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		this.setContentView(R.layout.truck_type_choose);
		this.initView();
		
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle){
			if(bundle.containsKey("canNull")){
				canNull = bundle.getBoolean("canNull");
			}
		}
		
		try {
			String dataStr = InfoKeeper.getData("TruckTypeInfo");
			// A missing stored list gives an empty list rather than an error.
			this._data = (dataStr == null) ? new JSONArray() : new JSONArray(dataStr);
			if(canNull){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id","");
				jsonObject.put("name","不限");
				// The entry is appended last, so it shows at the bottom and returns an id of ""
				// when picked.
				this._data.put(jsonObject);
			}
			// The selection array is sized after the optional entry is added, so its indexes match
			// the adapter's rows.
			this.initSelected();
			this.truckTypeAdapter = new TruckTypeAdapter(TruckTypeChooseActivity.this,_data);
			this.listView.setAdapter(truckTypeAdapter);
		} catch (JSONException e) {
			// On a parse error no adapter is created; _data becomes empty, so the pre-selection
			// loop below does nothing.
			e.printStackTrace();
			this._data = new JSONArray();
			this.initSelected();
		}
		
		if(null != bundle){
			if(bundle.containsKey("carTypeId")){
				String carTypeId = bundle.getString("carTypeId");
				if(carTypeId != null && !"".equals(carTypeId)){
					// Only the first entry with a matching id is marked.
					for (int i = 0; i < this._data.length(); i++){
						try {
							String id = this._data.getJSONObject(i).getString("id");
							if (id.equals(carTypeId)){
								this._selected[i] = true;
								this.truckTypeAdapter.setSelected(this._selected);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 初始化选择数组
	 */
	private void initSelected(){
		this._selected = new boolean[this._data.length()];
		for(int i=0;i<this._selected.length;i++){
			this._selected[i] = false;
		}
	}
	
	private void initView() {
		this.listView = (ListView) this.findViewById(R.id.truck_type_choose_list);

		this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!TruckTypeChooseActivity.this._multiSelect){
					// initSelected swaps in a new array, which is why setSelected must follow. In
					// single mode, clicking the row that is already selected clears it and then
					// toggles it back on, so it stays selected.
					TruckTypeChooseActivity.this.initSelected();
				}
				TruckTypeChooseActivity.this._selected[position] = !TruckTypeChooseActivity.this._selected[position];
				TruckTypeChooseActivity.this.truckTypeAdapter.setSelected(TruckTypeChooseActivity.this._selected);
			}
		});
	}
	
	public void ok_click(View v){
		Intent data = new Intent();
		JSONArray jsonArray = new JSONArray();
		try{
			for (int i=0;i<this._data.length(); i++){
				if(this._selected[i]){
					JSONObject jsonObject = this._data.getJSONObject(i);
					jsonArray.put(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// With nothing selected the button does nothing and the screen stays open.
		if(jsonArray.length() >= 1){
			if(this._multiSelect){
				data.putExtra("info", jsonArray.toString());
			}else{
				try {
					// Single mode returns one object and multi mode returns an array, so callers
					// must know which form to parse.
					data.putExtra("info", jsonArray.getJSONObject(0).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void cancel_click(View v){
		this.setResult(RESULT_CANCELED);
		finish();
	}
}
