/*
 * Runs a form for publishing a truck listing: an origin, up to five destinations, a truck, cargo
 * types, a loadable date, an optional price and a note. Each picker field opens a child activity
 * for a result. onActivityResult stores the returned values and sets a per-field state flag, then
 * checkState revalidates the price and restyles the OK button. When every flag is set, ok_click
 * posts the listing as JSON, and the reply goes through asyncHttpResponseHandler and mHandler,
 * which close the screen on status 200. An "opType" extra of copy prefills the form, and show
 * prefills it read-only with a share button.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.hybsc.fragment.Address_Fragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.act.TimeDayActivity;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTruckActivity extends Activity {

	/**
	 * Request codes that let onActivityResult tell which picker a result comes from.
	 */
	private static final int RequestCode_to_origin = 101;
	private static final int RequestCode_to_destination = 102;
	private static final int RequestCode_to_time = 103;
	private static final int RequestCode_to_goodsType = 104;
	private static final int RequestCode_to_truck = 105;
	
	/**
	 * Values accepted in the "opType" intent extra. onCreate acts on copy and show, and anything
	 * else leaves the form empty and editable.
	 */
	public static final String opType_copy = "copy";
	public static final String opType_show = "show";
	public static final String opType_modify = "modify";
	public static final String opType_add = "add";
	
	/**
	 * Maximum number of destinations, and the size of every per-destination array below.
	 */
	private static final int DestinationNum = 5;

	private TopView topView;

	private Button okButton;
	private ImageView addImageView;

	private EditText noteEditText;
	private EditText priceEditText;
	private JSONArray types;
	/**
	 * Last truck returned by the truck picker. Only its plate head and id are read.
	 */
	private JSONObject truck;
	private TextView originTextView;
	private TextView truckTextView;
	private TextView typeTextView;

	private TextView timeTextView;
	private ImageView originCanOpImageView;
	private ImageView truckCanOpImageView;
	private ImageView typeCanOpImageView;
	private ImageView timeCanOpImageView;

	/**
	 * One flag per required field, all of which must be true before ok_click submits. priceState
	 * is recomputed on every checkState call, while the others are set by the pickers.
	 */
	private boolean originState = false;
	private boolean destinationState = false;
	private boolean typeState = false;
	private boolean timeState = false;
	private boolean truckState = false;
	private boolean priceState = false;

	private LinearLayout[] destinationLinearLayout = new LinearLayout[DestinationNum];
	private View[] destinationIntervalView = new View[DestinationNum];
	private TextView[] destinationTextView = new TextView[DestinationNum];

	/**
	 * Slot that the pending destination picker result will be written to, set just before
	 * to_destination is called.
	 */
	private int destinationIndex = 0;
	/**
	 * Index of the last filled destination slot, or -1 when there is none. Slots 0..lastIndex are
	 * kept contiguous by destination_delete_click.
	 */
	private int lastIndex = -1;

	/**
	 * Province, city and district for each destination slot. An empty province marks the slot as
	 * unused, and flushDestinationShow hides its row.
	 */
	private String[][] destinations = { { "", "", "" }, { "", "", "" },
			{ "", "", "" }, { "", "", "" }, { "", "", "" } };

	/**
	 * Province, city and district of the origin, passed to the address picker so it opens on the
	 * current choice.
	 */
	private String[] origins = { "", "", "" };

	private Address_Fragment address_Fragment = null;

	private String opType = opType_add;
	/**
	 * Gate checked by every click handler. It is false in show mode and cleared while the time
	 * picker is open.
	 */
	private boolean _canOp = true;

	/**
	 * Comma-wrapped cargo type ids such as ",3,7,", as built in onActivityResult or copied from
	 * the listing.
	 */
	private String _cargoTypeIds = "";
	private String _carId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_truck);
		initView();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("opType")) {
				opType = bundle.getString("opType");
				// A copied listing already has every picked field, so all picker flags are raised.
				// checkState then derives priceState from the copied freight and restyles the
				// button.
				if (opType_copy.equals(opType)) {
					String truckStr = bundle.getString("truck");
					try {
						JSONObject truck = new JSONObject(truckStr);
						flushData(truck);
						timeState = true;
						truckState = true;
						typeState = true;
						destinationState = true;
						originState = true;
						checkState();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (opType_show.equals(opType)) {
					// Show mode makes the form read-only: clicks are gated off, and the submit,
					// add and edit icons are hidden.
					_canOp = false;
					okButton.setVisibility(View.GONE);
					addImageView.setVisibility(View.GONE);
					priceEditText.setEnabled(false);
					noteEditText.setEnabled(false);

					originCanOpImageView.setVisibility(View.GONE);
					truckCanOpImageView.setVisibility(View.GONE);
					typeCanOpImageView.setVisibility(View.GONE);
					timeCanOpImageView.setVisibility(View.GONE);

					topView.setRightShow(R.drawable.share);
					topView.setRightOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							share();
						}
					});

					String truckStr = bundle.getString("truck");
					try {
						// Kept only for share(), which reads more keys from it than flushData
						// does.
						_truckSource = new JSONObject(truckStr);
						flushData(_truckSource);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private void initView() {
		topView = (TopView) findViewById(R.id.publish_truck_top);
		topView.setTitle(getResources().getString(R.string.publish_truck));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// While an address fragment is attached, back removes that fragment instead of
				// leaving the screen.
				if (address_Fragment == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.remove(address_Fragment);
					transaction.commit();
					address_Fragment = null;
				}
			}
		});

		okButton = (Button) findViewById(R.id.publish_truck_ok);

		addImageView = (ImageView) findViewById(R.id.publish_truck_body_destination_add);

		destinationLinearLayout[0] = (LinearLayout) findViewById(R.id.publish_truck_body_destination);
		destinationLinearLayout[1] = (LinearLayout) findViewById(R.id.publish_truck_body_destination_2);
		destinationLinearLayout[2] = (LinearLayout) findViewById(R.id.publish_truck_body_destination_3);
		destinationLinearLayout[3] = (LinearLayout) findViewById(R.id.publish_truck_body_destination_4);
		destinationLinearLayout[4] = (LinearLayout) findViewById(R.id.publish_truck_body_destination_5);

		destinationIntervalView[0] = findViewById(R.id.publish_truck_body_destination_v1);
		destinationIntervalView[1] = findViewById(R.id.publish_truck_body_destination_v2);
		destinationIntervalView[2] = findViewById(R.id.publish_truck_body_destination_v3);
		destinationIntervalView[3] = findViewById(R.id.publish_truck_body_destination_v4);
		destinationIntervalView[4] = findViewById(R.id.publish_truck_body_destination_v5);

		destinationTextView[0] = (TextView) findViewById(R.id.publish_truck_body_destination_txt);
		destinationTextView[1] = (TextView) findViewById(R.id.publish_truck_body_destination_2_txt);
		destinationTextView[2] = (TextView) findViewById(R.id.publish_truck_body_destination_3_txt);
		destinationTextView[3] = (TextView) findViewById(R.id.publish_truck_body_destination_4_txt);
		destinationTextView[4] = (TextView) findViewById(R.id.publish_truck_body_destination_5_txt);

		originTextView = (TextView) findViewById(R.id.publish_truck_body_origin_txt);
		timeTextView = (TextView) findViewById(R.id.publish_truck_body_truckInfo_time_txt);
		typeTextView = (TextView) findViewById(R.id.publish_truck_body_truckInfo_type_txt);
		truckTextView = (TextView) findViewById(R.id.publish_truck_body_truckInfo_truck_txt);

		priceEditText = (EditText) findViewById(R.id.publish_truck_body_truckInfo_price_txt);
		priceEditText.addTextChangedListener(textWatcher);
		noteEditText = (EditText) findViewById(R.id.publish_truck_body_note_note_txt);

		originCanOpImageView = (ImageView) findViewById(R.id.publish_truck_body_origin_canop);
		truckCanOpImageView = (ImageView) findViewById(R.id.publish_truck_body_truckInfo_truck_canop);
		typeCanOpImageView = (ImageView) findViewById(R.id.publish_truck_body_truckInfo_type_canop);
		timeCanOpImageView = (ImageView) findViewById(R.id.publish_truck_body_truckInfo_time_canop);
	}

	/**
	 * Fills the form from a listing JSON, taking only the first destination and setting lastIndex
	 * to 0. All required keys are read before any view is touched, so a missing key throws before
	 * the views change. _carId and _cargoTypeIds may already be assigned by then, though.
	 */
	private void flushData(JSONObject truck) {

		try {

			String provinceFrom = truck.getString("provinceFrom");
			String cityFrom = truck.getString("cityFrom");
			String districtFrom = truck.getString("districtFrom");
			String from = AddressUtils.addressShow_pcd(provinceFrom, cityFrom,
					districtFrom);

			String provinceTo = truck.getString("provinceTo");
			String cityTo = truck.getString("cityTo");
			String districtTo = truck.getString("districtTo");
			String to = AddressUtils.addressShow_pcd(provinceTo, cityTo,
					districtTo);

			String licensePlateHead = truck.getString("licensePlateHead");
			// Only required to be present; the tail is not shown
			truck.getString("licensePlateTail");

			_carId = truck.getString("carId");
			_cargoTypeIds = truck.getString("cargoTypeIds");
			String desc = InfoKeeper.getGoodsTypeShowByIds(_cargoTypeIds);

			long beloadedCargoAbleTime = truck
					.getLong("beloadedCargoAbleTime");

			String freight = CommonUtils.getString(truck, "freight");
			String note = CommonUtils.getString(truck, "remark");

			origins[0] = provinceFrom;
			origins[1] = cityFrom;
			origins[2] = districtFrom;

			destinations[0][0] = provinceTo;
			destinations[0][1] = cityTo;
			destinations[0][2] = districtTo;

			lastIndex = 0;

			originTextView.setText(from);
			destinationTextView[0].setText(to);
			truckTextView.setText(licensePlateHead);
			typeTextView.setText(desc);
			timeTextView.setText(ShowUtils
					.timeShow4(beloadedCargoAbleTime));
			priceEditText.setText(freight);
			// In show mode an empty note shows a placeholder hint instead of a blank field.
			if(opType_show.equals(opType)){
				if("".equals(note)){
					noteEditText.setHint("暂无备注信息");
				}
				
			}
			noteEditText.setText(note);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Submits only when every flag is true. Otherwise it names the first missing field, in the
	 * order origin, destination, truck, cargo type, time, price.
	 */
	public void ok_click(View view) {
		if (_canOp) {
			if (originState && destinationState && typeState && timeState
					&& truckState && priceState) {
				carsourceSave();
			} else if (!originState) {
				ShowUtils.showToast(PublishTruckActivity.this, "请选择出发地址！");
			} else if(!destinationState){
				ShowUtils.showToast(PublishTruckActivity.this, "请选择到达地址！");
			} else if (!truckState) {
				ShowUtils.showToast(PublishTruckActivity.this, "请选择车辆！");
			} else if (!typeState) {
				ShowUtils.showToast(PublishTruckActivity.this, "请选择货物类别！");
			} else if (!timeState) {
				ShowUtils.showToast(PublishTruckActivity.this, "请选择可装货时间！");
			} else if (!priceState) {
				ShowUtils.showToast(PublishTruckActivity.this, "请正确输入意向运价！");
			} else {
				ShowUtils.showToast(PublishTruckActivity.this,
						"您的车源信息填写不全或者有误，请检查并重新输入！");
			}

		}
	}

	/**
	 * hasAll=false is passed to the address picker for the origin only. Destination picks omit it.
	 */
	public void origin_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, AddressChooseActivity.class);
			intent.putExtra("hasAll", false);
			intent.putExtra("province", origins[0]);
			intent.putExtra("city", origins[1]);
			intent.putExtra("district", origins[2]);
			startActivityForResult(intent, RequestCode_to_origin);
		}

	}

	/**
	 * The tapped row's view tag holds its 0-based slot index, for example tag "2" edits the third
	 * destination.
	 */
	public void destination_click(View view) {
		if (_canOp) {
			String indexStr = view.getTag().toString().trim();
			destinationIndex = Integer.parseInt(indexStr);

			// The toast numbers destinations from 1 and only appears once a first destination
			// exists.
			if (!"".equals(destinations[0][0])) {
				ShowUtils
						.showToast(PublishTruckActivity.this, "修改第 "
								+ (destinationIndex + 1) + " 目的地");
			}

			to_destination();
		}

	}

	private void to_destination() {
		Intent intent = new Intent(this, AddressChooseActivity.class);
		intent.putExtra("province", destinations[destinationIndex][0]);
		intent.putExtra("city", destinations[destinationIndex][1]);
		intent.putExtra("district", destinations[destinationIndex][2]);
		startActivityForResult(intent, RequestCode_to_destination);
	}

	/**
	 * Appends to the slot after the last filled one. With lastIndex 2 it opens the picker for slot
	 * 3, and with lastIndex 4 it refuses because all five slots are used.
	 */
	public void destination_add_click(View view) {

		if (_canOp) {
			if (lastIndex < 0) {
				destinationIndex = 0;
				to_destination();
			} else if (lastIndex >= DestinationNum - 1) {
				ShowUtils.showToast(PublishTruckActivity.this,
						"您添加的目的地个数已经达到上限！！！");
			} else {
				destinationIndex = lastIndex + 1;
				to_destination();
			}
		}

	}

	/**
	 * Removes the tagged slot by shifting later slots up. With three destinations (lastIndex 2),
	 * deleting slot 1 moves slot 2 into 1 and the empty slot 3 into 2, then lastIndex becomes 1.
	 */
	public void destination_delete_click(View view) {
		if (_canOp) {
			String indexStr = view.getTag().toString().trim();
			destinationIndex = Integer.parseInt(indexStr);

			// Shift the following destinations up by one
			for (int i = destinationIndex; i < DestinationNum - 1; i++) {
				destinations[i][0] = destinations[i + 1][0];
				destinations[i][1] = destinations[i + 1][1];
				destinations[i][2] = destinations[i + 1][2];
			}

			// The last slot has no successor to copy from, so it is blanked explicitly.
			destinations[DestinationNum - 1][0] = "";
			destinations[DestinationNum - 1][1] = "";
			destinations[DestinationNum - 1][2] = "";

			lastIndex--;
			// Only deleting the final remaining destination clears destinationState and greys the
			// OK button.
			if (lastIndex < 0) {
				destinationState = false;
				checkState();
			}

			flushDestinationShow();
		}

	}

	/**
	 * Shows a row for each slot with a province and hides the rest. Since filled slots are
	 * contiguous, rows 0..lastIndex show.
	 */
	private void flushDestinationShow() {
		for (int i = 0; i < DestinationNum; i++) {
			if ("".equals(destinations[i][0])) {
				destinationLinearLayout[i].setVisibility(View.GONE);
				destinationIntervalView[i].setVisibility(View.GONE);
			} else {
				destinationLinearLayout[i].setVisibility(View.VISIBLE);
				destinationIntervalView[i].setVisibility(View.VISIBLE);
				destinationTextView[i].setText(AddressUtils.addressShow_pcd(
						destinations[i][0], destinations[i][1],
						destinations[i][2]));
			}
		}
	}

	public void truck_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, TruckChooseActivity.class);
			intent.putExtra("carId", _carId);
			startActivityForResult(intent, RequestCode_to_truck);
		}

	}

	public void type_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, GoodsTypeChooseActivity.class);
			intent.putExtra("cargoTypeIds", _cargoTypeIds);
			startActivityForResult(intent, RequestCode_to_goodsType);
		}
	}

	/**
	 * Clearing _canOp blocks all other clicks, including a second time picker, until the time
	 * result arrives. That branch of onActivityResult restores it whatever the result code.
	 */
	public void time_click(View view) {

		if (_canOp) {
			_canOp = false;
			Intent intent = new Intent(this, TimeDayActivity.class);
			// The date text currently shown is handed to the picker as its starting value.
			String beloadedCargoAbleTime = timeTextView.getText().toString()
					.trim();
			intent.putExtra("time", beloadedCargoAbleTime);
			startActivityForResult(intent, RequestCode_to_time);
		}
	}

	/**
	 * An empty price counts as valid because the freight is optional. A non-empty price must pass
	 * TxtUtils.checkNumberDecimalPlus and be at most 10000. If the format check passes, "10000" is
	 * valid and "12000" is not.
	 */
	private void checkState() {
		String price = priceEditText.getText().toString();
		if ("".equals(price)) {
			priceState = true;
		} else {
			boolean checkPrice = TxtUtils.checkNumberDecimalPlus(price);
			if (checkPrice) {
				if (Double.parseDouble(price) <= 10000) {
					priceState = true;
				} else {
					priceState = false;
				}
			} else {
				priceState = false;
			}
		}

		// The button is only restyled here. ok_click still decides on the flags itself.
		if (originState && destinationState && typeState && timeState
				&& truckState && priceState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_origin:
			// A cancelled picker leaves the previous origin and its flag untouched.
			if (resultCode == RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");

				origins[0] = province;
				origins[1] = city;
				origins[2] = district;
				originState = true;

				originTextView.setText(AddressUtils.addressShow_pcd(province,
						city, district));
				checkState();
			}
			break;
		case RequestCode_to_destination:
			if (resultCode == RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");

				// Accepts either an existing slot or the one directly after the last filled slot.
				// With lastIndex 1, index 2 is appended and lastIndex becomes 2, while index 4 is
				// ignored, though checkState still runs.
				if (destinationIndex >= 0
						&& destinationIndex <= DestinationNum - 1
						&& destinationIndex <= lastIndex + 1) {
					destinationState = true;
					destinations[destinationIndex][0] = province;
					destinations[destinationIndex][1] = city;
					destinations[destinationIndex][2] = district;

					if (destinationIndex == lastIndex + 1) {
						lastIndex++;
					}
					flushDestinationShow();
				}
				checkState();
			}
			break;
		case RequestCode_to_time:
			if (resultCode == RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				// Missing extras default to -1 and are passed on to ShowUtils.timeShow as they
				// are.
				timeTextView.setText(ShowUtils.timeShow(year, month, day));
				timeState = true;
				checkState();
			}
			// Runs even when the picker was cancelled, re-enabling the form that time_click
			// locked.
			_canOp = true;
			break;
		case RequestCode_to_goodsType:
			if (resultCode == RESULT_OK) {
				String typesStr = data.getStringExtra("types");
				String show = "";
				// Ids are wrapped in commas on both sides. Ids "3" and "7" named A and B give
				// ",3,7," and the display text "A，B" after the trailing full-width comma is cut.
				_cargoTypeIds = ",";
				try {
					types = new JSONArray(typesStr);
					for (int i = 0; i < types.length(); i++) {
						JSONObject jsonObject = types.getJSONObject(i);
						String name = jsonObject.getString("name");
						show += name + "，";

						String id = jsonObject.getString("id");
						_cargoTypeIds += id + ",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int length = show.length();
				// typeState is only raised when at least one name was read.
				if (length > 0) {
					show = show.substring(0, length - 1);
					typeState = true;
				}

				typeTextView.setText(show);
				checkState();
			}
			break;
		case RequestCode_to_truck:
			if (resultCode == RESULT_OK) {
				try {
					String truckStr = data.getStringExtra("truck");
					truck = new JSONObject(truckStr);
					String title = truck.getString("licensePlateHead");
					truckTextView.setText(title);

					// The truck picker returns the car's id under "id", whereas a loaded listing
					// carries it as "carId".
					_carId = truck.getString("id");
					truckState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created at construction time, so it already exists when initView attaches it in onCreate. It
	 * revalidates the price after every edit.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkState();
		}
	};

	private static final int Handler_Message_flushAddress = 201;
	private static final int Handler_Message_carsourceSave_ok = 202;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_carsourceSave_ok:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject((String) msg.obj);
					int status = jsonObject.getInt("status");
					// Status 200 closes the form with RESULT_OK. Any other status passes the whole
					// reply to ShowUtils.showErr and keeps the form open.
					if (status == 200) {
						ShowUtils
								.showToast(PublishTruckActivity.this, "车源信息发布成功！");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(PublishTruckActivity.this, jsonObject);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Message code stamped on each response so mHandler knows which request it answers. It is set
	 * just before the post.
	 */
	public int _what = Handler_Message_carsourceSave_ok;
	private JSONObject _truckSource;

	// 异步请求返回处理函数
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out
					.println("asyncHttpResponseHandler---->onSuccess---->"
							+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {

			System.out
					.println("asyncHttpResponseHandler---->onFailure---->"
							+ error.getMessage());
			ShowUtils.showToast(PublishTruckActivity.this, getResources()
					.getString(R.string.connect_failed));
		}
	};

	/**
	 * Builds the listing JSON and posts it. JSON and encoding failures are only logged, so nothing
	 * is sent and no message is shown.
	 */
	private void carsourceSave() {

		try {

			JSONObject jsonObject = new JSONObject();
			// The poster's user id comes from the "UserInfo" JSON kept by InfoKeeper.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject userInfo = new JSONObject(data);
			String userId = userInfo.getString("userId");
			jsonObject.put("belongUserId", userId);
			jsonObject.put("provinceFrom", origins[0]);
			jsonObject.put("cityFrom", origins[1]);
			jsonObject.put("districtFrom", origins[2]);
			// Destinations go out as three parallel arrays, so index i of each array describes the
			// same stop. Empty slots up to lastIndex are skipped.
			JSONArray provinceTo = new JSONArray();
			JSONArray cityTo = new JSONArray();
			JSONArray districtTo = new JSONArray();
			for (int i = 0; i <= lastIndex; i++) {
				if (!"".equals(destinations[i][0])) {
					provinceTo.put(destinations[i][0]);
					cityTo.put(destinations[i][1]);
					districtTo.put(destinations[i][2]);
				}
			}
			jsonObject.put("provinceTo", provinceTo);
			jsonObject.put("cityTo", cityTo);
			jsonObject.put("districtTo", districtTo);

			jsonObject.put("cargoTypeIds", _cargoTypeIds);

			jsonObject.put("carId", _carId);

			String beloadedCargoAbleTime = timeTextView.getText().toString()
					.trim();
			// The submitted date is the display text from timeTextView, as written by the time
			// picker or a loaded listing.
			jsonObject.put("beloadedCargoAbleTime", beloadedCargoAbleTime);

			String freight = priceEditText.getText().toString().trim();
			// An empty or malformed price leaves "freight" out of the request entirely.
			if (TxtUtils.checkNumberDecimalPlus(freight)) {
				jsonObject.put("freight", freight);
			}

			String note = noteEditText.getText().toString().trim();
			jsonObject.put("remark", note);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// Pending requests for this context are cancelled first, so a repeated tap leaves one
			// save in flight.
			HttpUtil.cancelRequests(getBaseContext());
			System.out
					.println("carsourceSave---->" + ConfigInfo.method_carsourceSave);
			System.out.println("carsourceSave---->" + jsonObject.toString());
			_what = Handler_Message_carsourceSave_ok;
			HttpUtil.post(getBaseContext(),
					ConfigInfo.method_carsourceSave,
					entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		
	}
	
	
	/**
	 * Only reachable in show mode, the sole mode that sets _truckSource and shows the share
	 * button. The share text uses the origin city, the truck type name looked up from carTypeId,
	 * and the load in tons.
	 */
	private void share() {
		try {
			String truckPlace = _truckSource.getString("cityFrom");
			
			String carTypeId = _truckSource.getString("carTypeId");
			String truckType = InfoKeeper.getTruckTypeNameById(carTypeId);
			
			String truckWeight = CommonUtils.getString(_truckSource, "weightTon");

			UMImage image = new UMImage(PublishTruckActivity.this,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.yhg_100));
			// The share panel offers only WeChat chats and WeChat Moments.
			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE };
			new ShareAction(PublishTruckActivity.this)
					.setDisplayList(displaylist)
					.withTitle("中国首家危化品物流电商平台—示例物流")
					.withText(
							"有车，" + truckType + "，载重" + truckWeight + "吨，车子从"
									+ truckPlace + "出发。需要该车源的赶快点击下载“示例物流”APP查看。")
					.withMedia(image)
					.withTargetUrl(
							ConfigInfo.web_appShare_url)
					.setListenerList(new UMShareListener() {
						// The share results are only printed to standard output. None of them
						// change the screen.
						@Override
						public void onResult(SHARE_MEDIA platform) {
							System.out.println(platform + " 分享成功啦");
						}

						@Override
						public void onError(SHARE_MEDIA platform, Throwable t) {
							System.out.println(platform + " 分享失败啦");
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							System.out.println(platform + " 分享取消了");
						}
					}).open();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

}
