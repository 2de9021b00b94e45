/*
 * Screen for entering, copying or viewing a goods-source listing and posting it to the server as
 * JSON. Each field that needs a choice launches a picker activity with startActivityForResult.
 * onActivityResult then writes the returned value into fields such as origins, destinations,
 * _scale and the type ids, sets the matching state flag and calls checkState. checkState
 * re-validates the three watched text inputs and recolors the submit button, and ok_click submits
 * only when all eight flags hold. goodsSourceSave builds the request, and its reply travels
 * through asyncHttpResponseHandler to mHandler, which finishes the screen with RESULT_OK on status
 * 200. Launch extras choose the mode: copy pre-fills an editable form, show pre-fills a read-only
 * one with a share button.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

/**
 * Click handlers named *_click are public and take a View, the shape used for onClick attributes
 * in a layout; several of them read an integer index from the clicked view's tag.
 */
public class PublishGoodsActivity extends Activity {

	//任务opType
	public static final String opType_add = "add";
	/**
	 * Values of the "opType" launch extra; onCreate gives special handling only to copy and show.
	 */
	public static final String opType_show = "show";
	public static final String opType_copy = "copy";
	public static final String opType_modify = "modify";

	//handler
	private static final int Handler_Message_flushAddress = 201;
	/**
	 * Used as Message.what for the save reply; onSuccess copies it from _what before sending to
	 * mHandler.
	 */
	private static final int Handler_Message_goodsSourceSave_ok = 202;

	//请求返回值
	private static final int RequestCode_to_origin = 101;
	/**
	 * Each picker gets its own request code so onActivityResult can route the returned Intent.
	 */
	private static final int RequestCode_to_destination = 102;
	private static final int RequestCode_to_time = 103;
	private static final int RequestCode_to_goodsType = 104;
	private static final int RequestCode_to_time_arrive = 106;
	private static final int RequestCode_to_truckType = 107;
	private static final int RequestCode_to_scale = 108;

	//状态
	private boolean originState = false;
	/**
	 * With originState above, these eight flags gate submission. Origin, destination, truck type
	 * and both times are set only by picker results, copy mode or destination deletion, while
	 * checkState recomputes name, price and weight from the text boxes.
	 */
	private boolean destinationState = false;
	private boolean truckTypeState = false;
	private boolean timeState = false;
	private boolean arriveTimeState = false;
	private boolean nameState = false;
	private boolean priceState = false;
	private boolean weightState = false;

	//目的地
	private int destinationIndex = 0;//当前选中的序数
	/**
	 * Because adds go to lastIndex+1 and deletes shift later slots down, slots 0..lastIndex stay
	 * filled with no gaps.
	 */
	private int lastIndex = -1;//最后一个index，用于判断需要添加目的地还是修改目的地
	/**
	 * One row per destination slot holding province, city and district; a row of "" placeholders
	 * marks an unused slot.
	 */
	private String[][] destinations = new String[][] { { "", "", "" },{ "", "", "" },{ "", "", "" },{ "", "", "" },{ "", "", "" }};
	private LinearLayout[] destinationLinearLayout = new LinearLayout[5];//多个目的地的LinearLayout
	private View[] destinationIntervalView = new View[5];//多个目的地的View
	private TextView[] destinationTextView = new TextView[5];//多个目的地的Txt
	/**
	 * Bounds every loop over the three destination arrays and caps additions at index 4.
	 */
	private final static int DestinationNum = 5;//最多目的地个数

	//出发地
	private String[] origins= new String[]{"","",""};//province city district

	private TopView topView;//标题栏
	private Button okButton;
	private ImageView addImageView;

	private Address_Fragment address_Fragment = null;

	private EditText nameEditText;
	private EditText noteEditText;
	private EditText priceEditText;
	private EditText weightEditText;
	private TextView scaleTextView;
	private TextView truckTypeTextView;
	private TextView timeTextView;
	private TextView arriveTimeTextView;
	private TextView originTextView;
	private TextView goodsTypeTextView;
	private TextView moneyWeekTextView;
	private TextView moneyMonthTextView;
	private TextView moneyUnloadTextView;
	private TextView moneyOtherTextView;

	private ImageView originCanOpImageView;
	private ImageView typeCanOpImageView;
	private ImageView timeCanOpImageView;
	private ImageView arriveTimeCanOpImageView;
	private ImageView scaleCanOpImageView;
	private ImageView truckCanOpImageView;


	/**
	 * Stays "add" when no opType extra is given. An unrecognised value leaves the form editable
	 * exactly as in add mode.
	 */
	private String opType = opType_add;
	/**
	 * Master switch for every click handler. It is false for the whole of show mode and is also
	 * cleared while a date picker is open, so a second tap cannot launch another picker.
	 */
	private boolean _canOp = true;

	private String _scale = "1:1";
	/**
	 * Selects which of the four payment views flushMoneyShow highlights; the default 3 highlights
	 * the unload view.
	 */
	private int _payType = 3;
	/**
	 * An empty id means no goods type was chosen, and goodsSourceSave then leaves cargoTypeId out
	 * of the request.
	 */
	private String _cargoTypeId = "";
	private String _carTypeId = "";


	/**
	 * Set only in show mode from the "goods" extra; share reads its cargoName, cityFrom and
	 * cityTo.
	 */
	private JSONObject _goodsSource;

	/**
	 * initView must run before the mode branches because they touch the views it looks up. A JSON
	 * parse failure in either branch is only logged, leaving an empty form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_goods);
		initView();

		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			if(extras.containsKey("opType")){
				opType = extras.getString("opType");
				if(opType_copy.equals(opType)){
					String goodsStr = extras.getString("goods");
					try {
						JSONObject goods = new JSONObject(goodsStr);
						this.flushData(goods);
						// flushData does not touch these flags, so copy mode marks the six
						// picker-backed fields as valid here. checkState then derives name, price
						// and weight from the text that flushData filled in.
						arriveTimeState = true;
						timeState = true;
						truckTypeState = true;
						nameState = true;
						destinationState = true;
						originState = true;
						checkState();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(opType_show.equals(opType)){
					// Show mode turns the form read-only: submit and add buttons, the editable
					// text boxes and every picker indicator are hidden or disabled, and the title
					// bar's right button becomes share.
					this._canOp = false;
					okButton.setVisibility(View.GONE);
					addImageView.setVisibility(View.GONE);
					nameEditText.setEnabled(false);
					noteEditText.setEnabled(false);
					priceEditText.setEnabled(false);
					weightEditText.setEnabled(false);
					originCanOpImageView.setVisibility(View.GONE);
					typeCanOpImageView.setVisibility(View.GONE);
					timeCanOpImageView.setVisibility(View.GONE);
					arriveTimeCanOpImageView.setVisibility(View.GONE);
					scaleCanOpImageView.setVisibility(View.GONE);
					truckCanOpImageView.setVisibility(View.GONE);
					topView.setRightShow(R.drawable.share);
					topView.setRightOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							share();
						}
					});

					// Kept in _goodsSource rather than a local so that share can read it later.
					String goodsStr = extras.getString("goods");
					try {
						_goodsSource = new JSONObject(goodsStr);
						this.flushData(_goodsSource);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Caches every view used later and attaches the same textWatcher to the price, name and weight
	 * boxes. The note box is not watched because it has no validation.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.publish_goods_top);
		topView.setTitle(this.getResources().getString(R.string.publish_goods));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button first removes address_Fragment when one is attached and clears
				// the field, so a second press is needed to leave. With no fragment it cancels and
				// finishes.
				if(address_Fragment==null){
					setResult(RESULT_CANCELED);
					finish();
				}else{
					FragmentManager fm = getFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.remove(address_Fragment);
					transaction.commit();
					address_Fragment=null;
				}
			}
		});

		okButton = (Button) findViewById(R.id.publish_goods_ok);
		addImageView = (ImageView) findViewById(R.id.publish_goods_body_destination_add);

		destinationLinearLayout[0] = (LinearLayout) findViewById(R.id.publish_goods_body_destination);
		destinationLinearLayout[1] = (LinearLayout) findViewById(R.id.publish_goods_body_destination_2);
		destinationLinearLayout[2] = (LinearLayout) findViewById(R.id.publish_goods_body_destination_3);
		destinationLinearLayout[3] = (LinearLayout) findViewById(R.id.publish_goods_body_destination_4);
		destinationLinearLayout[4] = (LinearLayout) findViewById(R.id.publish_goods_body_destination_5);

		destinationIntervalView[0] = findViewById(R.id.publish_goods_body_destination_v1);
		destinationIntervalView[1] = findViewById(R.id.publish_goods_body_destination_v2);
		destinationIntervalView[2] = findViewById(R.id.publish_goods_body_destination_v3);
		destinationIntervalView[3] = findViewById(R.id.publish_goods_body_destination_v4);
		destinationIntervalView[4] = findViewById(R.id.publish_goods_body_destination_v5);

		destinationTextView[0] = (TextView) findViewById(R.id.publish_goods_body_destination_txt);
		destinationTextView[1] = (TextView) findViewById(R.id.publish_goods_body_destination_2_txt);
		destinationTextView[2] = (TextView) findViewById(R.id.publish_goods_body_destination_3_txt);
		destinationTextView[3] = (TextView) findViewById(R.id.publish_goods_body_destination_4_txt);
		destinationTextView[4] = (TextView) findViewById(R.id.publish_goods_body_destination_5_txt);



		originTextView = (TextView) findViewById(R.id.publish_goods_body_origin_txt);
		timeTextView = (TextView) findViewById(R.id.publish_goods_body_goodsInfo_time_txt);
		arriveTimeTextView = (TextView) findViewById(R.id.publish_goods_body_goodsInfo_time_arrive_txt);
		goodsTypeTextView = (TextView) findViewById(R.id.publish_goods_body_goodsInfo_type_txt);
		truckTypeTextView = (TextView) findViewById(R.id.publish_goods_body_truckInfo_type_txt);
		moneyWeekTextView = (TextView) findViewById(R.id.publish_goods_body_other_money_week);
		moneyMonthTextView = (TextView) findViewById(R.id.publish_goods_body_other_money_month);
		moneyUnloadTextView = (TextView) findViewById(R.id.publish_goods_body_other_money_unload);
		moneyOtherTextView = (TextView) findViewById(R.id.publish_goods_body_other_money_other);

		priceEditText = (EditText) findViewById(R.id.publish_goods_body_goodsInfo_price_txt);
		priceEditText.addTextChangedListener(textWatcher);
		nameEditText = (EditText) findViewById(R.id.publish_goods_body_goodsInfo_name_txt);
		nameEditText.addTextChangedListener(textWatcher);
		noteEditText = (EditText) findViewById(R.id.publish_goods_body_note_note_txt);
		weightEditText = (EditText) findViewById(R.id.publish_goods_body_goodsInfo_weight_txt);
		weightEditText.addTextChangedListener(textWatcher);
		scaleTextView = (TextView) findViewById(R.id.publish_goods_body_goodsInfo_scale_txt);
		
		originCanOpImageView = (ImageView) findViewById(R.id.publish_goods_body_origin_canop);
		typeCanOpImageView = (ImageView) findViewById(R.id.publish_goods_body_goodsInfo_type_canop);
		timeCanOpImageView = (ImageView) findViewById(R.id.publish_goods_body_goodsInfo_time_canop);
		arriveTimeCanOpImageView = (ImageView) findViewById(R.id.publish_goods_body_goodsInfo_time_arrive_canop);
		scaleCanOpImageView = (ImageView) findViewById(R.id.publish_goods_body_goodsInfo_scale_canop);
		truckCanOpImageView = (ImageView) findViewById(R.id.publish_goods_body_truckInfo_type_canop);
	}

	/**
	 * Fills the form from a listing JSON object. Keys read with getString, getLong or getInt throw
	 * when missing and skip everything after them, including all view updates. Fields assigned
	 * before the failure, such as _cargoTypeId or _scale, keep their new values.
	 */
	private void flushData(JSONObject goods) {
		try {
			String provinceFrom = goods.getString("provinceFrom");
			String cityFrom = goods.getString("cityFrom");
			String districtFrom = goods.getString("districtFrom");
			String from = AddressUtils.addressShow_pcd(provinceFrom,
					cityFrom, districtFrom);

			String provinceTo = goods.getString("provinceTo");
			String cityTo = goods.getString("cityTo");
			String districtTo = goods.getString("districtTo");
			String to = AddressUtils.addressShow_pcd(provinceTo, cityTo,
					districtTo);

			String cargoName = goods.getString("cargoName");

			// CommonUtils.getString is used for optional keys, while the required ones use
			// JSONObject getters that throw.
			_cargoTypeId = CommonUtils.getString(goods, "cargoTypeId");
			String goodsTypeShow = InfoKeeper.getGoodsTypeShowByIds(_cargoTypeId);
			if (goodsTypeShow == null) {
				goodsTypeShow = "";
			}

			String weightTon = CommonUtils.getString(goods, "weightTon");
			String note = CommonUtils.getString(goods, "remark");

			_scale = goods.getString("proportion");

			long loadCargoAbleTime = goods.getLong("loadCargoAbleTime");
			long arriveTime = goods.getLong("arriveTime");

			String freight = CommonUtils.getString(goods, "freight");

			_carTypeId = CommonUtils.getString(goods, "carTypeId");
			String truckTypeNameById = InfoKeeper.getTruckTypeNameById(_carTypeId);

			_payType = goods.getInt("payType");

			// A listing holds a single destination, so only slot 0 is filled and lastIndex becomes
			// 0. Later additions therefore start at slot 1.
			origins[0]=provinceFrom;
			origins[1]=cityFrom;
			origins[2]=districtFrom;

			destinations[0][0]=provinceTo;
			destinations[0][1]=cityTo;
			destinations[0][2]=districtTo;
			this.lastIndex=0;

			originTextView.setText(from);
			destinationTextView[0].setText(to);
			nameEditText.setText(cargoName);
			// The placeholder hint is set only in read-only mode, where an empty note would
			// otherwise show nothing.
			if(opType_show.equals(opType)){
				if("".equals(note)){
					noteEditText.setHint("暂无备注信息");
				}
			}
			noteEditText.setText(note);
			goodsTypeTextView.setText(goodsTypeShow);
			weightEditText.setText(weightTon);
			scaleTextView.setText(_scale);

			timeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
			arriveTimeTextView.setText(ShowUtils.timeShow4(arriveTime));
			priceEditText.setText(freight);
			truckTypeTextView.setText(truckTypeNameById);

			// Repaints the payment buttons for the _payType just read, since no click has happened
			// yet.
			flushMoneyShow();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-tests all eight flags instead of trusting the button color, which checkState changes but
	 * never disables. On failure only the first missing field, in this order, gets a toast.
	 */
	public void ok_click(View view) {
		if (this._canOp) {
			if (originState && destinationState && timeState && nameState
					&& arriveTimeState && truckTypeState && priceState
					&& weightState) {
				goodsSourceSave();
			} else {
				if (!originState) {
					ShowUtils.showToast(this, "请选择出发地址！");
				} else if (!destinationState) {
					ShowUtils.showToast(this, "请选择到达地址！");
				} else if (!nameState) {
					ShowUtils.showToast(this, "请输入货物名称！");
				} else if (!weightState) {
					ShowUtils.showToast(this, "请正确输入货物重量！");
				} else if (!timeState) {
					ShowUtils.showToast(this, "请选择装货时间！");
				} else if (!arriveTimeState) {
					ShowUtils.showToast(this, "请选择到达时间！");
				} else if (!priceState) {
					ShowUtils.showToast(this, "请正确输入意向运价！");
				} else if (!truckTypeState) {
					ShowUtils.showToast(this, "请选择所需车型！");
				} else {
					ShowUtils.showToast(this, "您的车源信息填写不全或者有误，请检查并重新输入！");
				}
			}
		}
	}

	/**
	 * Passes the current origin so the picker can start on it; all three values are "" before the
	 * first choice.
	 */
	public void origin_click(View view) {
		if (this._canOp) {
			Intent intent = new Intent(this, AddressChooseActivity.class);
			intent.putExtra("hasAll", false);
			intent.putExtra("province", origins[0]);
			intent.putExtra("city", origins[1]);
			intent.putExtra("district", origins[2]);
			startActivityForResult(intent, RequestCode_to_origin);
		}
	}

	public void scale_click(View view) {
		if (this._canOp) {
			Intent intent = new Intent(this, ScaleChooseActivity.class);
			intent.putExtra("scale", this._scale);
			startActivityForResult(intent, RequestCode_to_scale);
		}
	}

	/**
	 * The tag of the tapped row holds its slot index. The row is reopened in the picker, and the
	 * result handler overwrites that slot without moving lastIndex.
	 */
	public void destination_click(View view) {
		if (this._canOp) {
			String indexStr = view.getTag().toString().trim();
			this.destinationIndex = Integer.parseInt(indexStr);
			// The toast is keyed to slot 0 being filled, not to the tapped slot.
			if(!"".equals(destinations[0][0])){
				ShowUtils.showToast(this, "修改第 "+(destinationIndex+1)+" 目的地");
			}
			to_destination();
		}
	}

	/**
	 * Picks the slot a new destination will go to. With lastIndex -1 it is slot 0, with lastIndex
	 * 4 the cap toast shows, and otherwise it is the next slot; for example, lastIndex 2 gives
	 * destinationIndex 3.
	 */
	public void destination_add_click(View view) {
		if(this._canOp){
			if(this.lastIndex<0){
				this.destinationIndex = 0;
				to_destination();
			}else if(this.lastIndex >= DestinationNum-1){
				ShowUtils.showToast(this, "您添加的目的地个数已经达到上限！！！");
			}else{
				this.destinationIndex = this.lastIndex+1;
				to_destination();
			}
		}
	}

	/**
	 * Opens the address picker on the slot at destinationIndex. The result handler relies on
	 * destinationIndex still holding that value when the picker returns.
	 */
	private void to_destination(){
		Intent intent = new Intent(this, AddressChooseActivity.class);
		intent.putExtra("hasAll", false);
		intent.putExtra("province", destinations[this.destinationIndex][0]);
		intent.putExtra("city", destinations[this.destinationIndex][1]);
		intent.putExtra("district", destinations[this.destinationIndex][2]);
		startActivityForResult(intent, RequestCode_to_destination);
	}

	/**
	 * Removes the slot named by the tag by shifting later slots down one place. Example: with
	 * lastIndex 3, deleting index 1 moves slots 2..4 into 1..3, clears slot 4 and leaves lastIndex
	 * at 2.
	 */
	public void destination_delete_click(View view) {
		if(this._canOp){
			String indexStr = view.getTag().toString().trim();
			this.destinationIndex = Integer.parseInt(indexStr);
			for(int i=destinationIndex;i<DestinationNum-1;i++){
				destinations[i][0]=destinations[i+1][0];
				destinations[i][1]=destinations[i+1][1];
				destinations[i][2]=destinations[i+1][2];
			}
			destinations[DestinationNum-1][0]="";
			destinations[DestinationNum-1][1]="";
			destinations[DestinationNum-1][2]="";
			// The shift keeps filled slots contiguous, so removing one slot lowers the highest
			// index by one. destinationState goes false once lastIndex reaches -1.
			lastIndex--;
			destinationState = lastIndex >= 0;
			flushDestinationShow();
			checkState();
		}
	}

	/**
	 * Rebuilds all five rows from destinations. Slots still holding the "" placeholder are hidden
	 * together with their divider, and the others show the formatted address.
	 */
	private void flushDestinationShow() {
		for(int i=0;i<DestinationNum;i++){
			if(destinations[i][0]==""){
				destinationLinearLayout[i].setVisibility(View.GONE);
				destinationIntervalView[i].setVisibility(View.GONE);
				
			}else{
				destinationLinearLayout[i].setVisibility(View.VISIBLE);
				destinationIntervalView[i].setVisibility(View.VISIBLE);
				destinationTextView[i].setText(AddressUtils.addressShow_pcd(destinations[i][0],destinations[i][1],destinations[i][2]));
			}
		}
	}

	/**
	 * The goods type is optional: canNull lets the picker return an empty choice, and the result
	 * sets no state flag.
	 */
	public void type_click(View view) {
		if (this._canOp) {
			Intent intent = new Intent(this, GoodsTypeChooseActivity.class);
			intent.putExtra("cargoTypeIds", _cargoTypeId);
			intent.putExtra("canNull", true);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent, RequestCode_to_goodsType);
		}
	}

	public void truck_type_click(View view) {
		if (this._canOp) {
			Intent intent = new Intent(this, TruckTypeChooseActivity.class);
			intent.putExtra("carTypeId", _carTypeId);
			startActivityForResult(intent, RequestCode_to_truckType);
		}
	}

	/**
	 * _canOp is cleared before launching and restored in onActivityResult whatever the result
	 * code, so repeated taps cannot stack pickers. The current display text is passed as the
	 * starting date.
	 */
	public void time_click(View view) {
		if (this._canOp) {
			this._canOp = false;
			Intent intent = new Intent(this, TimeDayActivity.class);
			String time = timeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent, RequestCode_to_time);
		}
	}

	public void time_arrive_click(View view) {
		if (this._canOp) {
			this._canOp = false;
			Intent intent = new Intent(this, TimeDayActivity.class);
			String time = arriveTimeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent, RequestCode_to_time_arrive);
		}
	}

	/**
	 * The tag holds the pay type number, 1 to 4, that the tapped view stands for.
	 */
	public void money_click(View view) {
		if (this._canOp) {
			String str = view.getTag().toString().trim();
			this._payType = Integer.parseInt(str);
			flushMoneyShow();
		}
	}

	/**
	 * Highlights exactly one of the four payment views with the main color and paints the other
	 * three blue. A _payType outside 1..4 leaves all four as they were.
	 */
	private void flushMoneyShow() {
		Resources resources = this.getResources();
		int main_color = resources.getColor(R.color.nick_main);
		int blue_yhg = resources.getColor(R.color.blue_yhg);

		if (_payType == 1) {
			moneyWeekTextView
					.setBackgroundResource(R.drawable.nick_main_hollow_round);
			moneyWeekTextView.setTextColor(main_color);
			moneyMonthTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyMonthTextView.setTextColor(blue_yhg);
			moneyUnloadTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyUnloadTextView.setTextColor(blue_yhg);
			moneyOtherTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyOtherTextView.setTextColor(blue_yhg);
		} else if (_payType == 2) {
			moneyWeekTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyWeekTextView.setTextColor(blue_yhg);
			moneyMonthTextView
					.setBackgroundResource(R.drawable.nick_main_hollow_round);
			moneyMonthTextView.setTextColor(main_color);
			moneyUnloadTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyUnloadTextView.setTextColor(blue_yhg);
			moneyOtherTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyOtherTextView.setTextColor(blue_yhg);
		} else if (_payType == 3) {
			moneyWeekTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyWeekTextView.setTextColor(blue_yhg);
			moneyMonthTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyMonthTextView.setTextColor(blue_yhg);
			moneyUnloadTextView
					.setBackgroundResource(R.drawable.nick_main_hollow_round);
			moneyUnloadTextView.setTextColor(main_color);
			moneyOtherTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyOtherTextView.setTextColor(blue_yhg);
		} else if (_payType == 4) {
			moneyWeekTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyWeekTextView.setTextColor(blue_yhg);
			moneyMonthTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyMonthTextView.setTextColor(blue_yhg);
			moneyUnloadTextView
					.setBackgroundResource(R.drawable.blue_hollow_round);
			moneyUnloadTextView.setTextColor(blue_yhg);
			moneyOtherTextView
					.setBackgroundResource(R.drawable.nick_main_hollow_round);
			moneyOtherTextView.setTextColor(main_color);
		}
	}

	/**
	 * One watcher shared by three boxes. Only afterTextChanged acts, re-running the full
	 * checkState on every edit, including the clears that goodsSourceSave makes.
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

	/**
	 * Recomputes the name, weight and price flags, then paints the submit button. The other five
	 * flags are only read here, so they must be set before this is called.
	 */
	private void checkState() {
		String name = nameEditText.getText().toString();
		int length = name.length();
		if (length > 0 && length <= 10) {// 货物名称最多为10字
			this.nameState = true;
		} else {
			this.nameState = false;
		}

		String weight = weightEditText.getText().toString();
		// Weight and price are optional: empty text counts as valid. Non-empty text must pass
		// TxtUtils.checkNumberDecimalPlus before parseDouble runs, and must then be at most
		// 99999.99; for example, "100000" fails.
		if ("".equals(weight)) {
			weightState = true;
		} else {
			boolean checkWeight = TxtUtils.checkNumberDecimalPlus(weight);
			if (checkWeight) {
				if (Double.parseDouble(weight) <= 99999.99) {// 货物重量最大为99999.99吨
					weightState = true;
				} else {
					weightState = false;
				}
			} else {
				weightState = false;
			}
		}

		String price = priceEditText.getText().toString();
		// Same rule as weight, with a limit of 10000: "9999.5" passes if the helper accepts it,
		// "10001" fails.
		if ("".equals(price)) {
			priceState = true;
		} else {
			boolean checkPrice = TxtUtils.checkNumberDecimalPlus(price);
			if (checkPrice) {
				if (Double.parseDouble(price) <= 10000) {// 运费最大1W
					priceState = true;
				} else {
					priceState = false;
				}
			} else {
				priceState = false;
			}
		}

		// Only changes the background; ok_click repeats this test before saving.
		if (originState && destinationState && timeState && nameState
				&& arriveTimeState && truckTypeState && priceState
				&& weightState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * Each case acts only on RESULT_OK, except the two date cases, which always restore _canOp.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_origin:
			if (resultCode == Activity.RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				origins[0]=province;
				origins[1]=city;
				origins[2]=district;
				this.originState = true;
				this.originTextView.setText(AddressUtils.addressShow_pcd(
						province, city, district));
				checkState();
			}
			break;
		case RequestCode_to_destination:
			if (resultCode == Activity.RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				// Accepts only an existing slot or the next free one. For example, with lastIndex
				// 1, index 2 fills a new slot and raises lastIndex to 2, while index 1 overwrites
				// in place.
				if(destinationIndex>=0&&destinationIndex<=DestinationNum-1&&destinationIndex<=lastIndex+1){
					this.destinationState = true;
					destinations[this.destinationIndex][0]=province;
					destinations[this.destinationIndex][1]=city;
					destinations[this.destinationIndex][2]=district;
					if(this.destinationIndex == this.lastIndex+1){
						this.lastIndex++;
					}
					flushDestinationShow();
				}
				// Runs even when the index check fails, so the button color still reflects the
				// current flags.
				checkState();
			}
			break;
		case RequestCode_to_time:
			if (resultCode == Activity.RESULT_OK) {
				// Missing extras default to -1, and those values are passed straight to
				// ShowUtils.timeShow.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				timeTextView.setText(ShowUtils.timeShow(year, month, day));
				this.timeState = true;
				checkState();
			}
			this._canOp = true;
			break;
		case RequestCode_to_goodsType:
			if (resultCode == Activity.RESULT_OK) {
				String show;
				try {
					String typeStr = data.getStringExtra("type");
					// An empty "type" string means the user cleared the choice; otherwise it is a
					// JSON object whose name is shown and whose id is kept.
					if ("".equals(typeStr)) {
						show = "";
						_cargoTypeId = "";
					} else {
						JSONObject type = new JSONObject(typeStr);
						show = type.getString("name");
						_cargoTypeId = type.getString("id");
					}
					goodsTypeTextView.setText(show);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_time_arrive:
			if (resultCode == Activity.RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				arriveTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				this.arriveTimeState = true;
				checkState();
			}
			this._canOp = true;
			break;
		case RequestCode_to_truckType:
			if (resultCode == Activity.RESULT_OK) {
				JSONObject jsonObject;
				try {
					String info = data.getStringExtra("info");
					jsonObject = new JSONObject(info);
					String name = jsonObject.getString("name");
					truckTypeTextView.setText(name);
					this._carTypeId = jsonObject.getString("id");
					this.truckTypeState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_scale:
			if (resultCode == Activity.RESULT_OK) {
				JSONObject jsonObject;
				try {
					String info = data.getStringExtra("info");
					jsonObject = new JSONObject(info);
					_scale = jsonObject.getString("name");
					scaleTextView.setText(_scale);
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
	 * Serialises the form into the request body. A failure to read userId from the stored
	 * "UserInfo" JSON throws before anything is posted, and the exception is only logged.
	 */
	private void goodsSourceSave() {
		try {
			JSONObject jsonObject = new JSONObject();
			String data = InfoKeeper.getData("UserInfo");
			JSONObject userInfo = new JSONObject(data);
			String userId = userInfo.getString("userId");
			jsonObject.put("belongUserId", userId);
			jsonObject.put("provinceFrom", origins[0]);
			jsonObject.put("cityFrom", origins[1]);
			jsonObject.put("districtFrom", origins[2]);
			JSONArray provinceTo = new JSONArray();
			JSONArray cityTo = new JSONArray();
			JSONArray districtTo = new JSONArray();
			// Destinations go out as three parallel arrays, so element i of provinceTo, cityTo and
			// districtTo describes the same stop.
			for(int i=0;i <= lastIndex;i++){
				if(!"".equals(destinations[i][0])){
					provinceTo.put(destinations[i][0]);
					cityTo.put(destinations[i][1]);
					districtTo.put(destinations[i][2]);
				}
			}
			jsonObject.put("provinceTo", provinceTo);
			jsonObject.put("cityTo", cityTo);
			jsonObject.put("districtTo", districtTo);
			if(!"".equals(_cargoTypeId)){
				jsonObject.put("cargoTypeId", _cargoTypeId);
			}
			jsonObject.put("carTypeId", _carTypeId);
			String name = nameEditText.getText().toString();
			jsonObject.put("cargoName", name);
			String note = noteEditText.getText().toString();
			jsonObject.put("remark",note);
			jsonObject.put("proportion", this._scale);
			
			String weight = weightEditText.getText().toString();
			// A weight or freight the helper rejects is left out of the request, and the box is
			// cleared. The clear fires textWatcher, and the empty text then counts as valid.
			if(TxtUtils.checkNumberDecimalPlus(weight)){
				jsonObject.put("weightTon", weight);
			}else{
				weightEditText.setText("");
			}
			// The dates are sent as the text shown on screen, not as parsed numbers.
			String loadCargoAbleTime = timeTextView.getText().toString().trim();
			jsonObject.put("loadCargoAbleTime", loadCargoAbleTime);

			String arriveTime = arriveTimeTextView.getText().toString().trim();
			jsonObject.put("arriveTime", arriveTime);
			jsonObject.put("payType", _payType);
			String freight = priceEditText.getText().toString().trim();
			if(TxtUtils.checkNumberDecimalPlus(freight)){
				jsonObject.put("freight", freight);
			}else{
				priceEditText.setText("");
			}

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// Cancels earlier requests for this context, so a repeated submit does not leave two
			// saves in flight.
			HttpUtil.cancelRequests(this.getBaseContext());
			System.out.println("goodsSourceSave---->"
					+ ConfigInfo.method_goodsSourceSave);
			System.out.println("goodsSourceSave---->" + jsonObject.toString());
			// Must be set before the post so that onSuccess tags the reply with the save message.
			_what = Handler_Message_goodsSourceSave_ok;
			HttpUtil.post(this.getBaseContext(),
					ConfigInfo.method_goodsSourceSave, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles server replies on the handler's thread. A status of 200 closes the screen with
	 * RESULT_OK; any other status goes to ShowUtils.showErr and the form stays open.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_goodsSourceSave_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					// A body that is not JSON or has no "status" throws here and is only logged,
					// so the user sees no message.
					if (resObj.getInt("status") == 200) {
						ShowUtils.showToast(PublishGoodsActivity.this,
								"货源信息发布成功！");
						PublishGoodsActivity.this.setResult(RESULT_OK);
						PublishGoodsActivity.this.finish();
					} else {
						ShowUtils.showErr(PublishGoodsActivity.this,resObj);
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
	 * Read by onSuccess to decide which Message.what the reply carries.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;
	/**
	 * Forwards a successful body to mHandler as a Message. A failure only shows the connect_failed
	 * toast and leaves the form unchanged for another try.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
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
			ShowUtils
					.showToast(PublishGoodsActivity.this,
							PublishGoodsActivity.this.getResources().getString(
									R.string.connect_failed));
		}
	};

	/**
	 * Reached only from the show-mode title button. It builds a share panel limited to the two
	 * targets in displaylist, with a fixed title, text that includes the goods name and route, the
	 * app icon and ConfigInfo.web_appShare_url.
	 */
	private void share() {
		System.out.println("_goodsSource---->" + _goodsSource);
		try{
			// A missing key throws before the panel opens, and the exception is only logged.
			String goodsName = _goodsSource.getString("cargoName");
			String goodsFrom = _goodsSource.getString("cityFrom");
			String goodsTo = _goodsSource.getString("cityTo");
			UMImage image = new UMImage(this, BitmapFactory.decodeResource(this.getResources(),R.drawable.yhg_100));
			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
					SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE
			};
			new ShareAction(this).setDisplayList(displaylist)
					.withTitle("中国首家危化品物流电商平台—远航快运")
					.withText("有货，"+goodsName+"，路线从"+goodsFrom+"到"+goodsTo+"。需要该货源的赶快点击下载“远航快运“APP查看。")
					.withMedia(image).withTargetUrl(ConfigInfo.web_appShare_url)
					.setListenerList(new UMShareListener() {
						// The listener only logs the outcome for each platform; no result changes
						// the screen.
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
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
