/*
 * Single-level address picker. Depending on which extras arrive, it lists provinces, the cities of
 * a province, or the districts of a province and city, and it returns the chosen entry under
 * "info". An optional "selected" extra preselects the first matching row, and each tap stores its
 * entry in result and moves the adapter's highlight.
 */
package nick.common.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.hybsc.R;

import java.util.ArrayList;
import java.util.List;

import nick.common.util.AddressUtils;
import nick.common.util.ShowUtils;

public class AddressSingleChooseActivity extends Activity {

	private TextView title_TextView;
	private ListView listView;
	private AddressSingleChooseAdapter addressAdapter;

	/**
	 * result starts as "不限" and is reset to it for an empty, null or "null" selected extra, so
	 * ok_click returns "不限" when nothing was tapped.
	 */
	private String province = "", city = "", result = "不限";
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.address_single_choose);

		initView();

		// 获取传递的数据
		Bundle sourceList = getIntent().getExtras();
		// A city without a province is ignored; province plus city lists districts, and province
		// alone lists cities.
		if (sourceList != null && sourceList.containsKey("province")) {
			province = sourceList.getString("province");
			if (sourceList.containsKey("city")) {
				city = sourceList.getString("city");
				title_TextView.setText("请选择区");
				list = AddressUtils.getDistrictList(province, city);
			} else {
				title_TextView.setText("请选择城市");
				list = AddressUtils.getCityList(province);
			}
		} else {
			title_TextView.setText("请选择省份");
			list = AddressUtils.getProvinceList();
		}
		// The new adapter highlights row 0 until refreshData moves the highlight.
		addressAdapter = new AddressSingleChooseAdapter(
				AddressSingleChooseActivity.this, list);
		listView.setAdapter(addressAdapter);

		// 设置已选中项
		if (sourceList != null && sourceList.containsKey("selected")) {
			result = sourceList.getString("selected");
			// The early return leaves the adapter's default highlight in place.
			if (result == null || "".equals(result)||"null".equals(result)) {
				result = "不限";
				return;
			}
			// Only the first equal entry is highlighted; with no match, the highlight stays on row
			// 0 while result keeps the passed value.
			for (int i = 0; i < list.size(); i++) {
				if (result.equals(list.get(i))) {
					addressAdapter.refreshData(null, i);
					break;
				}
			}
		}
	}

	private void initView() {
		title_TextView = (TextView) findViewById(R.id.address_single_choose_title);

		listView = (ListView) findViewById(R.id.address_single_choose_list);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				result = list.get(position);
				addressAdapter.refreshData(null, position);
			}
		});
	}

	public void ok_click(View v) {
		// Only an empty string blocks confirming. result is empty only if a list entry is empty,
		// so "不限" is returned as a normal answer.
		if ("".equals(result)) {
			ShowUtils.showToast(this, "您需要先选择一个目标!");
		} else {
			Intent intent = new Intent();
			intent.putExtra("info", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void cancel_click(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
