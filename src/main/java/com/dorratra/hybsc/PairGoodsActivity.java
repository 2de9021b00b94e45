/*
 * Shows a swipeable list of sample entries, each a JSON object with a name and a boolean state,
 * built locally by init_ph. The activity owns the JSONArray and shares it with PairGoodsAdapter.
 * Swiping a row and tapping its single menu item removes that row. Tapping a row's image makes the
 * adapter call stateChange, which flips that row's state. Each change hands the array back to the
 * adapter through refreshData so the list redraws.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import nick.common.util.CommonUtils;
import nick.common.view.swipemenulistview.SwipeMenu;
import nick.common.view.swipemenulistview.SwipeMenuCreator;
import nick.common.view.swipemenulistview.SwipeMenuItem;
import nick.common.view.swipemenulistview.SwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配货列表
 * 
 */
public class PairGoodsActivity extends Activity {

	private SwipeMenuListView mListView;

	private PairGoodsAdapter mAdapter;

	private JSONArray data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pair_goods);
		mListView = (SwipeMenuListView) findViewById(R.id.pair_goods_list);

		data = init_ph();

		mAdapter = new PairGoodsAdapter(this, data);
		mListView.setAdapter(mAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item_0 = new SwipeMenuItem(
						getApplicationContext());
				item_0.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				item_0.setWidth(dp2px(90));
				item_0.setTitle("删除");
				item_0.setTitleSize(18);
				item_0.setTitleColor(Color.WHITE);
				menu.addMenuItem(item_0);
			}
		};

		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// Index 0 is the only item the creator above adds; the returned array
							// replaces data, so later stateChange calls and the adapter both work
							// on it.
							data = CommonUtils.removeJSONArrayItem(data, position);
							mAdapter.refreshData(data);
							break;
						}
					}
				});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Toast.makeText(getApplicationContext(), position + " onItemClick", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * Converts density-independent pixels to whole pixels for the current screen; the float result
	 * is truncated, so 90 dp at density 1.5 gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	private JSONArray init_ph() {
		JSONArray array = null;
		try {
			array = new JSONArray();
			
			JSONObject obj1 = new JSONObject();
			obj1.put("name", "ii-->杭州");
			obj1.put("state", true);
			array.put(obj1);
			
			JSONObject obj2 = new JSONObject();
			obj2.put("name", "wuxi-->杭");
			obj2.put("state", true);
			array.put(obj2);
			
			JSONObject obj3 = new JSONObject();
			obj3.put("name", "wuxi-->杭州");
			obj3.put("state", true);
			array.put(obj3);
			
			JSONObject obj4 = new JSONObject();
			obj4.put("name", "wuxi-->changzhou");
			obj4.put("state", true);
			array.put(obj4);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the partly built array is dropped and an empty one returned, so
			// onCreate never gets null.
			array = new JSONArray();
		}
		return array;
	}
	
	public void stateChange(int position){
		try {
			JSONObject jsonObject = data.getJSONObject(position);
			// getJSONObject or getBoolean throw if the position is out of range or the state
			// cannot be read as a boolean; the error is only logged and the list is not refreshed.
			jsonObject.put("state", !jsonObject.getBoolean("state"));
			mAdapter.refreshData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
