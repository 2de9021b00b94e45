/*
 * Records that an order's goods were loaded: the user enters the loaded weight and attaches a
 * photo of the shipping document before submitting. img_click opens GetPhotoActivity, and
 * onActivityResult puts the image at load.jpg, shows a preview and starts uploadPhoto. The upload
 * callback sends the response to mHandler, which stores the returned URLs and sets goodsLoadState.
 * ok_click requires both a valid weight and a finished upload before orderLoad posts the data. The
 * response also reaches mHandler, selected by _what, and a status of 200 ends the screen with
 * RESULT_OK.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.IUploadUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsLoadActivity extends Activity {

	private static final int RequestCode_to_getPhoto_load = 101;

	private static final int Handler_Message_UploadOk = 201;
	private static final int Handler_Message_orderLoad_ok = 202;

	private TopView topView;

	private TextView nameTextView;
	private TextView loadDateTextView;
	private TextView haopaiTextView;
	private TextView driverTextView;
	private EditText weightEditText;

	private ImageView goodsLoadStateImageView;
	private ImageView goodsLoadImageView;

	private DisplayImageOptions displayImageOptions;
	private DisplayImageOptions displayImageOptions_Add;

	private ImageLoader imageLoader;

	private JSONObject userInfo;

	private JSONObject orderInfo;

	/**
	 * Set by checkState: true only for a number accepted by TxtUtils.checkNumberDecimalPlus that
	 * is at most 999.99.
	 */
	private boolean weightState = false;
	/**
	 * True once an upload has returned its image URLs; reset to false whenever a new photo starts
	 * uploading, so ok_click cannot submit the URLs of a replaced photo.
	 */
	private boolean goodsLoadState = false;

	/**
	 * URLs returned by the upload, sent in orderLoad as freightInvoiceImage and
	 * freightInvoiceImageSmall.
	 */
	private String urlDB = "";
	private String smallUrlDB = "";

	/**
	 * Set before uploadPhoto and cleared when the response parses or onUploadErr runs; while it is
	 * set, img_click refuses to open the photo screen.
	 */
	private boolean uploading = false;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_UploadOk:
				String info = (String) msg.obj;
				try {
					JSONArray jsonArray = new JSONArray(info);
					// Only the first element of the response array is read. goodsLoadState changes
					// only after both keys were read, so a parse error leaves it as it was.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					urlDB = jsonObject.getString("urlDB");
					smallUrlDB = jsonObject.getString("smallUrlDB");
					goodsLoadState = true;
					uploading = false;
					goodsLoadStateImageView.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed upload response is handled like a failed upload: uploading is
					// cleared and the failure icon is shown.
					uploadUtil.onUploadErr("");
				}
				break;
			case Handler_Message_orderLoad_ok:
				info = (String) msg.obj;
				try {
					JSONObject resObj = new JSONObject(info);
					// Only a status of 200 closes the screen with RESULT_OK; any other status is
					// shown as an error and the user can retry.
					if (resObj.getInt("status") == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(GoodsLoadActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Re-validates the weight after every edit.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.goods_load);

		userInfo = InfoKeeper.getUserInfo();

		String orderInfoStr = getIntent().getExtras().getString("orderInfo");
		try {
			orderInfo = new JSONObject(orderInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.yhg).cacheOnDisk(true).build();
		// Caching is off for the preview because every photo uses the same load.jpg Uri, so a
		// cached bitmap would show the previous picture.
		displayImageOptions_Add = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.yhg).cacheOnDisk(false)
				.cacheInMemory(false).build();

		initView();

	}

	private void initView() {
		Resources resources = getResources();

		topView = (TopView) this.findViewById(R.id.goods_load_top);
		topView.setTitle(resources.getString(R.string.goods_load));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsLoadActivity.this.setResult(RESULT_CANCELED);
				GoodsLoadActivity.this.finish();
			}
		});

		nameTextView = (TextView) findViewById(R.id.goods_load_body_goodsLoad_name_txt);
		loadDateTextView = (TextView) findViewById(R.id.goods_load_body_goodsLoad_loadDate_txt);
		haopaiTextView = (TextView) findViewById(R.id.goods_load_body_goodsLoad_haopai_txt);
		driverTextView = (TextView) findViewById(R.id.goods_load_body_goodsLoad_driver_txt);

		goodsLoadImageView = (ImageView) findViewById(R.id.goods_load_body_goodsLoad_img);
		goodsLoadStateImageView = (ImageView) findViewById(R.id.goods_load_body_goodsLoad_state_img);

		weightEditText = (EditText) findViewById(R.id.goods_load_body_goodsLoad_weight_txt);
		weightEditText.addTextChangedListener(textWatcher);

		String cargoName = CommonUtils.getString(orderInfo, "cargoName");
		nameTextView.setText(cargoName);
		
		try {
			// loadDate is read as a number and formatted by ShowUtils.timeShow4; if it is missing
			// or not numeric, only the stack trace is printed and the field keeps its layout text.
			long loadDate = orderInfo.getLong("loadDate");
			loadDateTextView.setText(ShowUtils.timeShow4(loadDate));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String licensePlateHead = CommonUtils.getString(orderInfo, "licensePlateHead");
		String licensePlateTail = CommonUtils.getString(orderInfo, "licensePlateTail");
		// For example, head "A12345" with tail "B678" shows as "A12345 (B678)"; an empty tail
		// shows the head alone.
		if("".equals(licensePlateTail)){
			haopaiTextView.setText(licensePlateHead);
		}else{
			haopaiTextView.setText(licensePlateHead + " (" + licensePlateTail + ")");
		}
		
		String driverName = CommonUtils.getString(orderInfo, "driverName");
		driverTextView.setText(driverName);

	}

	public void ok_click(View v) {
		// The weight is checked before the photo, so a user missing both sees only the weight
		// message.
		if (!weightState) {
			ShowUtils.showToast(this, "请正确输入装货吨位！");
		} else if (!goodsLoadState) {
			ShowUtils.showToast(this, "请上传发货单！");
		} else {
			orderLoad();
		}
	}

	public void img_click(View v) {
		if (uploading) {
			ShowUtils.showToast(this, "发货单正在上传中！");
		} else {
			Intent intent = new Intent(this, GetPhotoActivity.class);
			// The camera saves into load.jpg, the same file a picked image is copied to, so the
			// preview and the upload below read one path.
			intent.putExtra("photoName", "load.jpg");
			startActivityForResult(intent, RequestCode_to_getPhoto_load);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_getPhoto_load:
			if (resultCode == RESULT_OK) {
				// A picked image is copied to load.jpg here; a camera photo is already in that
				// file.
				if (data.getIntExtra("type", -1) == GetPhotoActivity.Type_getLocalPhoto) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(this, originalUri, "load.jpg");
				}
				// The state icon shows a loading image until mHandler hides it after a successful
				// upload.
				goodsLoadStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai,
						goodsLoadStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path
						+ "load.jpg";
				imageLoader.displayImage(drawableUrl, goodsLoadImageView,
						displayImageOptions_Add);
				// If an upload is already running, the new photo is shown but not uploaded.
				if (!uploading) {
					uploading = true;
					goodsLoadState = false;
					uploadPhoto();
				}
			}
			break;
		}
	}

	private void checkState() {

		String weightStr = weightEditText.getText().toString().trim();
		if (TxtUtils.checkNumberDecimalPlus(weightStr)) {
			// For example, 35.5 passes and 1000 fails.
			if (Double.parseDouble(weightStr) <= 999.99) {
				weightState = true;
			} else {
				weightState = false;
			}
		} else {
			weightState = false;
		}
	}

	private IUploadUtil uploadUtil;

	/**
	 * The callback is created once and reused. onUploadDone forwards the raw response to mHandler,
	 * so parsing and view changes happen in handleMessage. onUploadErr clears the flag and updates
	 * the views itself.
	 */
	private void uploadPhoto() {
		if (uploadUtil == null) {
			uploadUtil = new IUploadUtil() {

				@Override
				public void onUploadErr(String show) {
					uploading = false;
					// An empty message, as sent after a parse failure, is replaced by a generic
					// text.
					if ("".equals(show)) {
						show = "调用图片上传接口失败！";
					}
					ShowUtils.showToast(GoodsLoadActivity.this, show);
					imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai,
							goodsLoadStateImageView, displayImageOptions);
				}

				@Override
				public void onUploadDone(String info) {
					Message message = mHandler.obtainMessage(Handler_Message_UploadOk);
					message.obj = info;
					mHandler.sendMessage(message);
				}
			};
		}
		uploadUtil.uploadFile("load.jpg");
	}

	/**
	 * Tells onSuccess which mHandler case receives the response; orderLoad sets it just before
	 * posting.
	 */
	public int _what = Handler_Message_orderLoad_ok;

	/**
	 * Posts the order number, the user id as adminUserId, both upload URLs and the weight text as
	 * loadedTon as UTF-8 JSON to ConfigInfo.method_goodsLoad; a missing orderNum or userId throws
	 * JSONException and nothing is sent.
	 */
	private void orderLoad() {
		try {
			JSONObject jsonObject = new JSONObject();

			String orderNum = orderInfo.getString("orderNum");
			jsonObject.put("orderNum", orderNum);

			String adminUserId = userInfo.getString("userId");
			jsonObject.put("adminUserId", adminUserId);
			
			jsonObject.put("freightInvoiceImage", urlDB);

			jsonObject.put("freightInvoiceImageSmall", smallUrlDB);

			String weightStr = weightEditText.getText().toString().trim();
			jsonObject.put("loadedTon", weightStr);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_orderLoad_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_goodsLoad, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success hands the body to mHandler under the current _what; failure only shows the
	 * connect_failed toast, leaving the entered data in place.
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
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(GoodsLoadActivity.this, getResources()
					.getString(R.string.connect_failed));
		}
	};

}
