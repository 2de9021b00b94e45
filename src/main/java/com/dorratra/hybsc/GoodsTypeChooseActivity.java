/*
 * Lets the user pick goods types from a list cached under "GoodsTypeInfo" and returns the choice
 * to the calling activity as a JSON string extra. onCreate reads the cached array and three
 * optional intent extras (multiSelect, canNull and the preselected cargoTypeIds), then hands the
 * array and the preselection to GoodsTypeAdapter. item_click routes each tap to one of the
 * adapter's selection methods according to those flags. ok_click reads the selection back from the
 * adapter and finishes, returning an array under "types" in multi-select mode or one object under
 * "type" in single mode.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTypeChooseActivity extends Activity
{
	private TopView topView;
	private ListView listView;
	/**
	 * Starts as an empty array so the adapter still gets a non-null array when the cached text is
	 * missing or cannot be parsed.
	 */
	private JSONArray types = new JSONArray();
	private GoodsTypeAdapter goodsTypeAdapter;
	private boolean multi_select = true;//默认支持多选
	private boolean canNull = false;//默认不可以为空

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.goods_type_choose);
		initView();
		// Stays empty when the caller sends no preselection, and is passed to the adapter as is.
		String cargoTypeIds = "";
		try
		{
			String typeInfo = InfoKeeper.getData("GoodsTypeInfo");
			// If the stored text is not valid JSON, the exception leaves types as the empty field
			// value, so the list shows no rows instead of crashing.
			types = (typeInfo == null) ? new JSONArray() : new JSONArray(typeInfo);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		//是否允许多选
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("multiSelect"))
		{
			multi_select = bundle.getBoolean("multiSelect");
		}
		//是否允许选中为空
		if(bundle != null && bundle.containsKey("canNull"))
		{
			canNull = bundle.getBoolean("canNull");
		}
		
		if(bundle!=null&&bundle.containsKey("cargoTypeIds"))
		{
			cargoTypeIds = bundle.getString("cargoTypeIds");
		}

		goodsTypeAdapter = new GoodsTypeAdapter(this, types,cargoTypeIds);
		listView.setAdapter(goodsTypeAdapter);
	}


	private void initView()
	{
		topView = (TopView) findViewById(R.id.goods_type_choose_top);
		topView.setTitle(getResources().getString(R.string.goods_type_choose));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.goods_type_choose_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				item_click(position);
			}
		});
	}
	
	public void ok_click(View v)
	{
		//当多选模式时返回一个JSONArray，单选时返回一个JSONObject
		JSONArray typeArray = goodsTypeAdapter.getSelectInfo();
		// With nothing selected the activity only finishes when canNull is set; it then returns an
		// empty string under the key for the current mode, and otherwise it shows a toast and
		// stays open.
		if(typeArray.length() == 0)
		{
			if(canNull)
			{
				//如果允许为空的情况下，则返回一个空字符串
				Intent data = new Intent();
				if(multi_select)
				{
					data.putExtra("types", "");
				}else
				{
					data.putExtra("type", "");
				}
				setResult(Activity.RESULT_OK, data);
				finish();
			}else
			{
				ShowUtils.showToast(this, "您还没有选择任何货物类别！");
			}
		}else
		{
			try
			{
				Intent data = new Intent();
				if(multi_select)
				{
					data.putExtra("types", typeArray.toString());
				}else
				{
					// In single mode only the first element of the selection is returned, even if
					// the adapter reported more than one.
					JSONObject typeObj = typeArray.getJSONObject(0);
					data.putExtra("type", typeObj.toString());
				}
				setResult(Activity.RESULT_OK, data);
				finish();
			} catch (JSONException e)
			{
				// On a JSON error no result is set and the activity stays open.
				e.printStackTrace();
			}
		}
	}
	
	private void item_click(int position)
	{
		// The multi_select flag is checked first and canNull only matters in single mode, so
		// exactly one of the three adapter methods runs per tap.
		if(multi_select)
		{
			goodsTypeAdapter.refreshSelect(position);
		}else
		{
			if(canNull)
			{
				goodsTypeAdapter.refreshOnlySelect(position);
			}else
			{
				goodsTypeAdapter.onlySelect(position);
			}
		}
	}
}
