/*
 * Lets the user pick a ratio from a fixed list and returns the choice to the caller. onCreate
 * reads the "canNull" extra and builds nine entries with ids "1" to "9". It adds a tenth entry
 * with an empty id when canNull is set, hands the list to a ScaleAdapter, and pre-ticks the entry
 * whose name matches the "scale" extra. Taps toggle flags in _selected, and the adapter then reads
 * that same array by reference. ok_click turns the ticked entries into an "info" result extra;
 * cancel_click ends with RESULT_CANCELED.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScaleChooseActivity extends Activity
{
	private ScaleAdapter scaleAdapter;
	private JSONArray _data = new JSONArray();
	private ListView listView;
	private boolean _multiSelect = false;
	/**
	 * Parallel to _data. After the first setSelected call, the adapter holds this same array, so
	 * replacing it here requires passing it again.
	 */
	private boolean[] _selected;
	private boolean canNull = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.truck_type_choose);
		
		// This must run first because it assigns listView, which setAdapter uses below.
		initView();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("canNull"))
		{
			canNull = bundle.getBoolean("canNull");
		}
		
		try
		{
			JSONObject obj1 = new JSONObject();
			obj1.put("id", "1");
			obj1.put("name", "1:0.7");
			_data.put(obj1);
			JSONObject obj2 = new JSONObject();
			obj2.put("id", "2");
			obj2.put("name", "1:0.8");
			_data.put(obj2);
			JSONObject obj3 = new JSONObject();
			obj3.put("id", "3");
			obj3.put("name", "1:0.9");
			_data.put(obj3);
			JSONObject obj4 = new JSONObject();
			obj4.put("id", "4");
			obj4.put("name", "1:1");
			_data.put(obj4);
			JSONObject obj5 = new JSONObject();
			obj5.put("id", "5");
			obj5.put("name", "1:1.1");
			_data.put(obj5);
			JSONObject obj6 = new JSONObject();
			obj6.put("id", "6");
			obj6.put("name", "1:1.2");
			_data.put(obj6);
			JSONObject obj7 = new JSONObject();
			obj7.put("id", "7");
			obj7.put("name", "1:1.3");
			_data.put(obj7);
			JSONObject obj8 = new JSONObject();
			obj8.put("id", "8");
			obj8.put("name", "1:1.4");
			_data.put(obj8);
			JSONObject obj9 = new JSONObject();
			obj9.put("id", "9");
			obj9.put("name", "1:1.5");
			_data.put(obj9);
			
			// canNull was read from the extras above, so the tenth entry appears only when the
			// caller set that extra.
			if(canNull)
			{
				JSONObject obj10 = new JSONObject();
				obj10.put("id", "");
				obj10.put("name", "不限");
				_data.put(obj10);
			}
			
			initSelected();
			scaleAdapter = new ScaleAdapter(this, _data);
			listView.setAdapter(scaleAdapter);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Matching uses the display name, not the id: a "scale" of "1:1" ticks the fourth entry
		// (id "4"). An empty, missing or unmatched value leaves everything unticked.
		if(bundle != null && bundle.containsKey("scale"))
		{
			String scale = bundle.getString("scale");
			if(scale == null || "".equals(scale))
			{
				return;
			}
			for (int i = 0; i < _data.length(); i++)
			{
				try
				{
					JSONObject obj = _data.getJSONObject(i);
					String name = obj.getString("name");
					if(name.equals(scale))
					{
						_selected[i] = true;
						scaleAdapter.setSelected(_selected);
						return;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initSelected()
	{
		_selected =  new boolean[_data.length()];
		for (int i = 0; i <_selected.length; i++)
		{
			_selected[i] = false;
		}
	}
	
	private void initView()
	{
		listView = (ListView) findViewById(R.id.truck_type_choose_list);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In single-select mode every flag is cleared before the toggle. Tapping the entry
				// already ticked therefore leaves it ticked, and tapping another entry moves the
				// tick there.
				if(!_multiSelect)
				{
					initSelected();
				}
				
				_selected[position] = !_selected[position];
				// The fresh array from initSelected has to be handed back to the adapter, or it
				// would keep drawing the old flags.
				scaleAdapter.setSelected(_selected);
			}
		});
	}
	
	public void ok_click(View v)
	{
		Intent intent = new Intent();
		JSONArray _array = new JSONArray();
		try
		{
			// Walks the entries in list order, so the collected array keeps the display order of
			// the ticked entries.
			for(int i=0; i<_data.length(); i++)
			{
				if(_selected[i])
				{
					JSONObject obj = _data.getJSONObject(i);
					_array.put(obj);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// With nothing ticked, the click does nothing and the screen stays open.
		if(_array.length() >= 1)
		{
			if(_multiSelect)
			{
				intent.putExtra("info", _array.toString());
			}
			else
			{
				try
				{
					// In single-select mode, only the first ticked object is returned, as a JSON
					// object string rather than an array.
					intent.putExtra("info", _array.getJSONObject(0).toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	public void cancel_click(View v)
	{
		setResult(RESULT_CANCELED);
		finish();
	}
}
