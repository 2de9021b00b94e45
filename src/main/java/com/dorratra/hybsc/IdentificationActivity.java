/*
 * Runs the real-name verification screen: the user enters a name and ID number and supplies three
 * photos (portrait, ID card, hand-held ID card), and a final submit posts the entered text
 * together with the server paths each photo upload returned. When a userId extra is passed, the
 * screen first queries the existing record, and flushData fills the form and locks or unlocks it
 * according to checkStatus and userType. Picked photos go through GetPhotoActivity, plus
 * ImageClippingActivity for the portrait. They then enter a one-at-a-time upload queue held in
 * uploading and upload_waiting. HTTP and upload replies become messages on mHandler, which updates
 * the state flags that checkState and ok_click test before anything is submitted.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.ImageClippingActivity;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.IUploadUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentificationActivity extends Activity {

	/**
	 * Request codes tell onActivityResult which picker result it is handling. The portrait has an
	 * extra clipping step, so it gets the separate code 104.
	 */
	private static final int RequestCode_to_getPhoto_head = 101;
	private static final int RequestCode_to_getPhoto_idcard = 102;
	private static final int RequestCode_to_getPhoto_hand = 103;
	private static final int RequestCode_to_ImageClippingActivity = 104;
	/**
	 * Each name is both the file read from ConfigInfo.sd_path and the marker stored in uploading
	 * for the photo in flight, so the three must stay distinct.
	 */
	private static final String PhotoName_head = "identification_head.jpg";
	private static final String PhotoName_idcard = "identification_idcard.jpg";
	private static final String PhotoName_hand = "identification_hand.jpg";
	
	/**
	 * These are message codes for mHandler. 203 and 204 are also stored in _what so the shared
	 * HTTP handler knows which kind of reply it received.
	 */
	private static final int Handler_Message_UploadOk = 201;
	private static final int Handler_Message_identi_ok = 203;
	private static final int Handler_Message_queryUserIdenti_ok = 204;
	
	private TopView topView;
	private TextView prompt_TextView;
	private LinearLayout infoLayout;
	private LinearLayout photoLayout;
	private LinearLayout company_infoLayout;
	private LinearLayout company_photoLayout;
	private EditText nameEditText;
	private EditText idcardEditText;
	private Button okButton;
	
	/**
	 * Submit needs all five flags true. A photo flag turns true only after a successful upload or
	 * when loaded from an existing record, and turns false again when a new photo is picked.
	 */
	private boolean nameState = false;
	private boolean idcardState = false;
	private boolean headState = false;
	private boolean handState = false;
	private boolean idimgState = false;
	/**
	 * Full-size and small (_s) server paths from each upload reply, sent unchanged in the submit
	 * body.
	 */
	private String head_urlDB = "";
	private String idcard_urlDB = "";
	private String hand_urlDB = "";
	private String head_urlDB_s = "";
	private String idcard_urlDB_s = "";
	private String hand_urlDB_s = "";
	/**
	 * Name of the photo currently uploading, or empty when idle. onUploadErr and the UploadOk
	 * handler both read it to decide which photo a reply belongs to.
	 */
	private String uploading = "";
	/**
	 * Pending uploads by index: 0 portrait, 1 ID card, 2 hand-held. loadingContinue drains them in
	 * that order.
	 */
	private boolean[] upload_waiting = new boolean[3];
	private String userId = null;
	/**
	 * Stays -1 unless a queried record sets it.
	 */
	private int checkStatus = -1;
	/**
	 * While true, photo clicks, submit and checkState do nothing. It starts true so the form stays
	 * locked until the queried record allows editing, and it is cleared at once when no userId is
	 * given.
	 */
	private boolean _lockView = true;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Caching is off for local previews because every pick is saved under the same file name, and
	 * a cached copy of that URI would show the previous photo.
	 */
	private DisplayImageOptions displayImageOptions_Add;
	private ImageView headStateImageView;
	private ImageView handStateImageView;
	private ImageView idcardStateImageView;
	private ImageView headImageView;
	private ImageView handImageView;
	private ImageView idcardImageView;
	private IUploadUtil uploadUtil;
	
	private ImageView logoImageView;
	private ImageView roadImageView;
	private ImageView licenseImageView;
	private TextView companyName_TextView;
	private TextView companyAddr_TextView;
	private TextView companyLegalperson_TextView;
	private TextView companyPhone_TextView;
	
	/**
	 * Holds the "data" object from the record query. For userType 2 or 7, flushData replaces it
	 * with its nested applicantUser object.
	 */
	private JSONObject _data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.identification);
		//initImageLoader
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised with the default configuration before any display
		// call here or in flushData uses it.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(configuration);
		displayImageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.yhg)
					.cacheOnDisk(true)
					.build();
		displayImageOptions_Add = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.yhg)
					.cacheOnDisk(false)
					.cacheInMemory(false)
					.build();
		// With a userId extra the query starts here and the form stays locked until its reply
		// arrives. The reply is handled through mHandler on the main thread, so it cannot reach
		// flushData before initView below has bound the views.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("userId")) {
				userId = extras.getString("userId");
				queryUserIdenti();
			}else{
				_lockView = false;
			}
		}else{
			_lockView = false;
		}
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.identification_top);
		topView.setTitle(this.getResources().getString(R.string.identification_title));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED without submitting anything.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		prompt_TextView = (TextView) findViewById(R.id.identification_mid_prompt);
		headImageView = (ImageView) findViewById(R.id.identification_mid_head_headImg);
		handImageView = (ImageView) findViewById(R.id.identification_mid_hand_handImg);
		idcardImageView = (ImageView) findViewById(R.id.identification_mid_idimg_idimg);
		headStateImageView = (ImageView) findViewById(R.id.identification_mid_head_state);
		handStateImageView = (ImageView) findViewById(R.id.identification_mid_hand_state);
		idcardStateImageView = (ImageView) findViewById(R.id.identification_mid_idimg_state);
		nameEditText = (EditText) findViewById(R.id.identification_mid_name_txt);
		// Both fields share textWatcher, so every edit reruns checkState.
		nameEditText.addTextChangedListener(textWatcher);
		idcardEditText = (EditText) findViewById(R.id.identification_mid_idcard_txt);
		idcardEditText.addTextChangedListener(textWatcher);
		okButton = (Button) findViewById(R.id.identification_mid_ok);
		company_infoLayout = (LinearLayout) findViewById(R.id.identification_mid_company_infoLayout);
		company_photoLayout = (LinearLayout) findViewById(R.id.identification_mid_company_photoLayout);
		infoLayout = (LinearLayout) findViewById(R.id.identification_mid_infoLayout);
		photoLayout = (LinearLayout) findViewById(R.id.identification_mid_photoLayout);
		logoImageView = (ImageView) findViewById(R.id.identification_mid_company_logo_img);
		roadImageView = (ImageView) findViewById(R.id.identification_mid_company_road_img);
		licenseImageView = (ImageView) findViewById(R.id.identification_mid_company_license_img);
		companyName_TextView = (TextView) findViewById(R.id.identification_mid_company_name_txt);
		companyAddr_TextView = (TextView) findViewById(R.id.identification_mid_company_addr_txt);
		companyLegalperson_TextView = (TextView) findViewById(R.id.identification_mid_company_legalperson_txt);
		companyPhone_TextView = (TextView) findViewById(R.id.identification_mid_company_phone_txt);
	}
	
	/**
	 * Only the text fields are disabled here; photo clicks and submit are blocked through the
	 * _lockView flag itself.
	 */
	private void lockView(){
		_lockView = true;
		nameEditText.setEnabled(false);
		idcardEditText.setEnabled(false);
	}
	
	/**
	 * Applies the queried record: checkStatus decides whether the form is editable, and userType
	 * decides whether company details or personal text and photos are shown. A missing key throws
	 * JSONException, which skips every later step including the final checkState and keeps
	 * whatever was already set.
	 */
	private void flushData(){
		try{
			boolean needCheckState = false;
			checkStatus = _data.getInt("checkStatus");
			// -1 and 0 unlock editing, while 2 and 1 hide submit and lock the fields. Any other
			// value leaves the form locked from onCreate.
			if(checkStatus == -1){//未验证
				_lockView = false;
			}else if(checkStatus == 2){//审核中
				okButton.setVisibility(View.GONE);
				lockView();
				prompt_TextView.setText("身份信息审核中，请耐心等待。");
				prompt_TextView.setVisibility(View.VISIBLE);
			}else if(checkStatus == 1){//已通过
				okButton.setVisibility(View.GONE);
				lockView();
			}else if(checkStatus == 0){//未通过
				_lockView = false;
				okButton.setText("修改提交");
				prompt_TextView.setText("身份信息审核未通过，请检查修改后重新提交审核！");
				prompt_TextView.setVisibility(View.VISIBLE);
				// The recheck waits until the end because the photo flags below are not yet true
				// when setText fires the text watcher.
				needCheckState = true;
			}
			int userType = _data.getInt("userType");
			// For userType 1 or 6 only the company views are filled, and the personal photo flags
			// are not set here.
			if(userType == 1 || userType == 6){
				infoLayout.setVisibility(View.GONE);
				photoLayout.setVisibility(View.GONE);
				company_infoLayout.setVisibility(View.VISIBLE);
				company_photoLayout.setVisibility(View.VISIBLE);
				String logoSmallShow = _data.getString("logoSmallShow");
				imageLoader.displayImage(logoSmallShow, logoImageView, displayImageOptions);
				String bizLicenseImageSmallShow = _data.getString("bizLicenseImageSmallShow");
				imageLoader.displayImage(bizLicenseImageSmallShow, licenseImageView, displayImageOptions);
				String transportCertSmallShow = _data.getString("transportCertSmallShow");
				imageLoader.displayImage(transportCertSmallShow, roadImageView, displayImageOptions);
				String companyName = _data.getString("companyName");
				companyName_TextView.setText(companyName);
				String province = _data.getString("province");
				String city = _data.getString("city");
				String district = _data.getString("district");
				String address = _data.getString("address");
				companyAddr_TextView.setText(AddressUtils.addressShow(province, city, district, address));
				String corpName = _data.getString("corpName");
				companyLegalperson_TextView.setText(corpName);
				String corpMobile = _data.getString("corpMobile");
				companyPhone_TextView.setText(corpMobile);
			}else if(userType == 2 || userType == 7){
				// From here on, personal fields come from the nested applicantUser object.
				// checkStatus above was read from the top level.
				_data = _data.getJSONObject("applicantUser");
				String realName = _data.getString("realName");
				nameEditText.setText(realName);
				String idcard = _data.getString("idcard");
				idcardEditText.setText(idcard);
				// Replaces the generic rejection text set above with the server's reason.
				if(checkStatus == 0){
					String checkReason = _data.getString("checkReason");
					prompt_TextView.setText(checkReason);
				}
				String faceUrlSmallShow = _data.getString("faceUrlSmallShow");
				imageLoader.displayImage(faceUrlSmallShow, headImageView,displayImageOptions);
				// A loaded photo counts as already uploaded: its flag is set and its stored server
				// paths are kept, so resubmitting without changing the photo reuses them.
				headState = true;
				String faceUrl = _data.getString("faceUrl");
				head_urlDB = faceUrl;
				String faceUrlSmall = _data.getString("faceUrlSmall");
				head_urlDB_s = faceUrlSmall;
				String idcardUrlSmallShow = _data.getString("idcardUrlSmallShow");
				imageLoader.displayImage(idcardUrlSmallShow, idcardImageView,displayImageOptions);
				idimgState = true;
				String idcardUrl = _data.getString("idcardUrl");
				idcard_urlDB = idcardUrl;
				String idcardUrlSmall = _data.getString("idcardUrlSmall");
				idcard_urlDB_s = idcardUrlSmall;
				String idcardHandUrlSmallShow = _data.getString("idcardHandUrlSmallShow");
				imageLoader.displayImage(idcardHandUrlSmallShow, handImageView,displayImageOptions);
				handState = true;
				String idcardHandUrl = _data.getString("idcardHandUrl");
				hand_urlDB = idcardHandUrl;
				String idcardHandUrlSmall = _data.getString("idcardHandUrlSmall");
				hand_urlDB_s = idcardHandUrlSmall;
			}else{
				// Same field mapping as the applicantUser branch, but read from the top-level
				// object.
				String realName = _data.getString("realName");
				nameEditText.setText(realName);
				String idcard = _data.getString("idcard");
				idcardEditText.setText(idcard);
				if(checkStatus == 0){
					String checkReason = _data.getString("checkReason");
					prompt_TextView.setText(checkReason);
				}
				String faceUrlSmallShow = _data.getString("faceUrlSmallShow");
				imageLoader.displayImage(faceUrlSmallShow, headImageView,displayImageOptions);
				headState = true;
				String faceUrl = _data.getString("faceUrl");
				head_urlDB = faceUrl;
				String faceUrlSmall = _data.getString("faceUrlSmall");
				head_urlDB_s = faceUrlSmall;
				String idcardUrlSmallShow = _data.getString("idcardUrlSmallShow");
				imageLoader.displayImage(idcardUrlSmallShow, idcardImageView,displayImageOptions);
				idimgState = true;
				String idcardUrl = _data.getString("idcardUrl");
				idcard_urlDB = idcardUrl;
				String idcardUrlSmall = _data.getString("idcardUrlSmall");
				idcard_urlDB_s = idcardUrlSmall;
				String idcardHandUrlSmallShow = _data.getString("idcardHandUrlSmallShow");
				imageLoader.displayImage(idcardHandUrlSmallShow, handImageView,displayImageOptions);
				handState = true;
				String idcardHandUrl = _data.getString("idcardHandUrl");
				hand_urlDB = idcardHandUrl;
				String idcardHandUrlSmall = _data.getString("idcardHandUrlSmall");
				hand_urlDB_s = idcardHandUrlSmall;
			}
			// Only for a rejected record (checkStatus 0). It recomputes the flags now that all
			// three photos are loaded and sets the submit button's look.
			if(needCheckState){
				checkState();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/** 提交 */
	public void ok_click(View view) {
		// Does nothing while locked. Otherwise it submits only when all five flags hold, and if
		// not it toasts the first failing item in the order name, ID number, portrait, ID card
		// photo, hand-held photo. The name and ID flags come from the last checkState run, not
		// from a fresh check here.
		if(!_lockView){
			if (nameState && idcardState && headState && handState && idimgState) {
				identification();
			} else if(!nameState){
				ShowUtils.showToast(IdentificationActivity.this, "请正确输入您的真实姓名（2至4个汉字）！");
			} else if(!idcardState){
				ShowUtils.showToast(IdentificationActivity.this, "身份证号格式不正确，请检查并重新输入！");
			} else if(!headState){
				ShowUtils.showToast(IdentificationActivity.this, "请上传您的个人头像照片！");
			} else if(!idimgState){
				ShowUtils.showToast(IdentificationActivity.this, "请上传您的身份证照片！");
			} else if(!handState){
				ShowUtils.showToast(IdentificationActivity.this, "请上传您的手持身份证照片！");
			} else{
				ShowUtils.showToast(IdentificationActivity.this, "您输入的信息格式不正确，请检查并重新输入！");
			}
		}
	}

	public void idimg_click(View view) {
		if(!_lockView){
			// Refuses only while this same photo is uploading. A photo that is merely queued can
			// be picked again; its file is overwritten before its turn and it is uploaded once.
			if (PhotoName_idcard.equals(uploading)) {
				ShowUtils.showToast(IdentificationActivity.this, "身份证照正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("imgshow", R.drawable.idcard_demo);
				intent.putExtra("photoName", PhotoName_idcard);
				startActivityForResult(intent, RequestCode_to_getPhoto_idcard);
			}
		}
	}

	public void headimg_click(View view) {
		if(!_lockView){
			// Same flow as the ID card picker but with no sample image, and the result goes
			// through clipping before upload.
			if (PhotoName_head.equals(uploading)) {
				ShowUtils.showToast(IdentificationActivity.this, "头像正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("photoName", PhotoName_head);
				startActivityForResult(intent, RequestCode_to_getPhoto_head);
			}
		}
	}

	public void handimg_click(View view) {
		if(!_lockView){
			// Same flow for the hand-held photo, with its own sample image and request code.
			if (PhotoName_hand.equals(uploading)) {
				ShowUtils.showToast(IdentificationActivity.this, "手持身份证照正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("imgshow", R.drawable.hand_idcard_demo);
				intent.putExtra("photoName", PhotoName_hand);
				startActivityForResult(intent, RequestCode_to_getPhoto_hand);
			}
		}
	}

	private void checkState() {
		// Recomputes the name and ID flags with the ShowUtils validators and switches the submit
		// background between its enabled and disabled look. The three photo flags are only read
		// here. The method is skipped while locked, so setText during a locked flushData has no
		// effect.
		if(!_lockView){
			String name = nameEditText.getText().toString();
			nameState = ShowUtils.checkName(name);
			String ids = idcardEditText.getText().toString();
			idcardState = ShowUtils.checkIdCard(ids);
			if (nameState && idcardState && headState && handState && idimgState) {
				okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
			} else {
				okButton.setBackgroundResource(R.drawable.nick_disabled_round);
			}
		}
	}
	
	/**
	 * Only afterTextChanged acts, once per edit of either field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,	int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkState();// 检查各项状态
		}
	};

	/** 处理选取照片与剪裁的返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK change nothing, so a cancelled pick keeps the previous
		// photo and flag. ID card and hand-held results, and the clipped portrait, clear their
		// flag, show the loading icon and a local preview, then start or queue the upload.
		switch (requestCode) {
		case RequestCode_to_getPhoto_head:
			if (resultCode == RESULT_OK) {
				int type= data.getIntExtra("type", -1);
				// When type is 101, the returned Uri is passed to saveUriToSdcard under the photo
				// name. Otherwise nothing is copied, and the code goes on with whatever file
				// already has that name.
				if(type == 101){
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(IdentificationActivity.this, originalUri, PhotoName_head);
				}
				Intent intentClipping = new Intent(IdentificationActivity.this, ImageClippingActivity.class);
				intentClipping.putExtra("title", "头像剪裁");
				intentClipping.putExtra("photoName", PhotoName_head);
				startActivityForResult(intentClipping, RequestCode_to_ImageClippingActivity);
			}
			break;
		case RequestCode_to_getPhoto_idcard:
			if (resultCode == RESULT_OK) {
				int type= data.getIntExtra("type", -1);
				if(type == 101){
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(IdentificationActivity.this, originalUri, PhotoName_idcard);
				}
				// Cleared before the upload so submit is refused until this new photo's server
				// paths arrive.
				idimgState = false;
				idcardStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai, idcardStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path + PhotoName_idcard;
				imageLoader.displayImage(drawableUrl, idcardImageView, displayImageOptions_Add);// 加载本地缓存
				// Only one upload runs at a time. For example, while the portrait is uploading
				// this sets upload_waiting[1], and loadingContinue starts the ID card once the
				// portrait finishes.
				if ("".equals(uploading)) {
					uploading = PhotoName_idcard;
					uploadPhoto();// 上传照片（判断只有一个时）
				} else {
					upload_waiting[1] = true;
				}
			}
			break;
		case RequestCode_to_getPhoto_hand:
			if (resultCode == RESULT_OK) {
				int type= data.getIntExtra("type", -1);
				if(type == 101){
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(IdentificationActivity.this, originalUri, PhotoName_hand);
				}
				handState = false;
				handStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai, handStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path + PhotoName_hand;
				imageLoader.displayImage(drawableUrl, handImageView, displayImageOptions_Add);// 加载本地缓存
				if ("".equals(uploading)) {
					uploading = PhotoName_hand;
					uploadPhoto();// 上传照片（判断只有一个时）
				} else {
					upload_waiting[2] = true;
				}
			}
			break;
		case RequestCode_to_ImageClippingActivity:
			// The portrait's flag is reset only after clipping succeeds, so cancelling at the
			// clipping step leaves the previous portrait and its flag in place.
			if (resultCode == RESULT_OK) {
				headState = false;
				headStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai, headStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path + PhotoName_head;
				imageLoader.displayImage(drawableUrl, headImageView, displayImageOptions_Add);// 加载本地缓存
				if ("".equals(uploading)) {
					uploading = PhotoName_head;
					uploadPhoto();// 上传照片（判断只有一个时）
				} else {
					upload_waiting[0] = true;
				}
			}
			break;
		default:
			break;
		}
	}

	/** 上传照片——接口 */
	private void uploadPhoto() {
		// One IUploadUtil is created lazily and reused. Its callbacks read uploading to know which
		// photo they refer to.
		if (uploadUtil == null) {
			uploadUtil = new IUploadUtil() {
				@Override
				public void onUploadErr(String show) {
					// An empty message falls back to a generic failure text.
					String s = "";
					if("".equals(show)){
						s = "调用图片上传接口失败！";
					}else{
						s = show;
					}
					ShowUtils.showToast(IdentificationActivity.this, s);
					// The failed photo's flag stays false and its waiting mark is cleared, so the
					// user must pick it again. The queue then moves on.
					if (uploading.equals(PhotoName_head)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai, headStateImageView,displayImageOptions);
						upload_waiting[0] = false;
					}else if (uploading.equals(PhotoName_idcard)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai, idcardStateImageView,displayImageOptions);
						upload_waiting[1] = false;
					}else if (uploading.equals(PhotoName_hand)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai, handStateImageView,displayImageOptions);
						upload_waiting[2] = false;
					}
					loadingContinue();
				}
				
				@Override
				public void onUploadDone(String info) {
					// Success is posted to mHandler rather than handled here, so parsing and view
					// updates run in handleMessage.
					Message message = mHandler.obtainMessage(Handler_Message_UploadOk);//上传成功
					message.obj = info;
					mHandler.sendMessage(message);
				}
			};
		}
		// uploading must be set before this call, because its value is passed as the file to
		// upload.
		uploadUtil.uploadFile(uploading);//上传照片
	}
	
	/** 上传照片——继续 */
	private void loadingContinue() {
		// Starts the next waiting photo in the fixed order portrait, ID card, hand-held. Both
		// callers clear the finished photo's mark first; otherwise that photo would upload again.
		// For example, with marks [false, true, true] the ID card goes next, then the hand-held
		// photo. With nothing waiting, the queue is marked idle and checkState decides whether
		// submit is possible.
		if (upload_waiting[0]) {
			uploading = PhotoName_head;
			uploadPhoto();
		} else if (upload_waiting[1]) {
			uploading = PhotoName_idcard;
			uploadPhoto();
		} else if (upload_waiting[2]) {
			uploading = PhotoName_hand;
			uploadPhoto();
		} else {
			uploading = "";
			checkState();//判断是否可以提交
		}
	}
	
	/** 返回结果处理Handler */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_UploadOk://上传成功
				String info = (String)msg.obj;
				try {
					// The upload reply is a JSON array whose first element holds urlDB and
					// smallUrlDB.
					JSONObject jsonObject = new JSONArray(info).getJSONObject(0);
					String urlDB = jsonObject.getString("urlDB");
					String smallUrlDB = jsonObject.getString("smallUrlDB");
					if(uploading.equals(PhotoName_head)){
						headState = true;
						head_urlDB = urlDB;
						head_urlDB_s = smallUrlDB;
						upload_waiting[0] = false;
						headStateImageView.setVisibility(View.GONE);
					}else if(uploading.equals(PhotoName_idcard)){
						idimgState = true;
						idcard_urlDB = urlDB;
						idcard_urlDB_s = smallUrlDB;
						upload_waiting[1] = false;
						idcardStateImageView.setVisibility(View.GONE);
					}else if(uploading.equals(PhotoName_hand)){
						handState = true;
						hand_urlDB = urlDB;
						hand_urlDB_s = smallUrlDB;
						upload_waiting[2] = false;
						handStateImageView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A parse failure goes through onUploadErr, which already calls
					// loadingContinue, so this break skips the second call below.
					e.printStackTrace();
					uploadUtil.onUploadErr("");
					break;
				}
				loadingContinue();//上传照片——继续
				break;
			case Handler_Message_identi_ok:
				try{
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// On success RESULT_OK goes back to the caller and the screen closes.
					if(status == 200){//身份认证信息提交成功
						ShowUtils.showToast(IdentificationActivity.this, "认证信息提交成功.");
						setResult(RESULT_OK);
						finish();
					}else{
						ShowUtils.showErr(IdentificationActivity.this, resObj);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case Handler_Message_queryUserIdenti_ok:
				try{
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// Only a 200 status fills the form; otherwise the error is shown and the form
					// stays locked.
					if(status == 200){
						_data = resObj.getJSONObject("data");
						flushData();
					}else{
						ShowUtils.showErr(IdentificationActivity.this, resObj);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 提交审核 */
	private void identification() {
		// Builds the submit body from the text fields and the stored server paths. The id comes
		// from the UserInfo JSON in InfoKeeper, not from the userId extra, which the local userId
		// shadows. If an exception occurs, it is only printed: nothing is sent and no message is
		// shown.
		try {
			JSONObject jsonObject = new JSONObject();
			String data = InfoKeeper.getData("UserInfo");
			String userId = new JSONObject(data).getString("userId");
			jsonObject.put("id", userId);
			String name = nameEditText.getText().toString();
			jsonObject.put("realName", name);
			String ids = idcardEditText.getText().toString();
			jsonObject.put("idcard", ids);
			jsonObject.put("faceUrl", head_urlDB);// urlDB全路径
			jsonObject.put("idcardUrl", idcard_urlDB);
			jsonObject.put("idcardHandUrl", hand_urlDB);
			jsonObject.put("faceUrlSmall", head_urlDB_s);// smallUrlDB小图路径
			jsonObject.put("idcardUrlSmall", idcard_urlDB_s);
			jsonObject.put("idcardHandUrlSmall", hand_urlDB_s);
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// Pending requests for this context are cancelled. _what is set before posting so the
			// shared response handler tags the reply as a submit result.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_identi_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_identi, entity, asyncHttpResponseHandler);
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/** 查询个人的实名认证状态 */
	private void queryUserIdenti() {
		// Skipped when userId is null, which leaves _lockView true.
		if(userId != null){
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_queryUserIdenti_ok;
			HttpUtil.get(ConfigInfo.method_queryUserIdenti + userId, asyncHttpResponseHandler);
		}
	}

	/**
	 * Read in onSuccess when a reply arrives, so it must be set just before each request. The
	 * request started last decides how any reply is dispatched.
	 */
	public int _what = Handler_Message_identi_ok;
	/**
	 * One handler serves both the query and the submit, forwarding the reply body to mHandler
	 * under _what.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}
		
		@Override
		public void onFailure(Throwable error) {
			// A failure only shows a toast; flags, lock state and form contents are left as they
			// were.
			ShowUtils.showToast(IdentificationActivity.this, getResources().getString(R.string.connect_failed));
		}
	};
}
