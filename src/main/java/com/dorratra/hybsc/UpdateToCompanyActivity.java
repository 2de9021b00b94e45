/*
 * Runs the form for asking to upgrade a user account to a company: company name,
 * province/city/district, street address, legal person name and phone, plus three photos (business
 * license, logo, road transport permit). Photos picked through GetPhotoActivity upload one at a
 * time: `uploading` names the file in flight, `upload_waiting` queues the others, and
 * loadingContinue starts the next one after each success or failure. Upload success and HTTP
 * responses are posted to mHandler, which stores the returned server paths or ends the screen.
 * Per-field flags are recomputed by checkState to restyle the OK button, and ok_click checks them
 * again before companyUpgrade posts the JSON. When started with earlier upgrade info, checkStatus
 * decides whether the form is pre-filled for editing, locked, or closed at once.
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.util.AddressUtils;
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

/**
 * 申请公司的界面
 */
public class UpdateToCompanyActivity extends Activity {

	/**
	 * Request codes tell onActivityResult which child screen returned; the help screen's code has
	 * no case in that switch, so its result is ignored.
	 */
	private static final int RequestCode_to_UpdateToCompanyHelpActivity = 104;
	private static final int RequestCode_to_addr = 105;
	private static final int RequestCode_to_getPhoto_license = 101;
	private static final int RequestCode_to_getPhoto_company = 102;
	private static final int RequestCode_to_getPhoto_road = 103;
	/**
	 * Each photo name is both the file name under ConfigInfo.sd_path and the marker stored in
	 * `uploading` to say which photo is in flight.
	 */
	private static final String PhotoName_license = "to_company_license.jpg";
	private static final String PhotoName_company = "to_company_company.jpg";
	private static final String PhotoName_road = "to_company_road.jpg";
	/**
	 * Message `what` values for mHandler: an upload finished, or the upgrade request answered.
	 */
	private static final int Handler_Message_UploadOk = 201;
	private static final int Handler_Message_companyUpgrade_ok = 202;
	private TopView topView;
	private Button okButton;
	private ImageView licenseImageView;
	private ImageView companyImageView;
	private ImageView roadImageView;
	private ImageView licenseStateImageView;
	private ImageView companyStateImageView;
	private ImageView roadStateImageView;
	private EditText nameEditText;
	private TextView addrTextView;
	private TextView upgradeStateTextView;
	private EditText addrDescEditText;
	private EditText legalpersonEditText;
	private EditText phoneEditText;
	/**
	 * The first option set caches on disk for server images; the second turns caching off because
	 * every pick rewrites the same local file path, so a cached copy would show the previous
	 * photo.
	 */
	private DisplayImageOptions displayImageOptions;
	private DisplayImageOptions displayImageOptions_Add;
	private ImageLoader imageLoader;
	/**
	 * Readiness flags, all of which must be true to submit; a photo flag is false from the moment
	 * a new photo is picked until its upload succeeds.
	 */
	private boolean nameState = false;
	private boolean addrState = false;
	/**
	 * Province, city and district in that order; an empty string means that level is not chosen
	 * yet.
	 */
	private String addr[] = { "", "", "" };
	private boolean addrDescState = false;
	private boolean legalpersonState = false;
	private boolean phoneState = false;
	private boolean licenseState = false;
	private boolean companyState = false;
	private boolean roadState = false;
	/**
	 * Server paths of the full-size images, sent with the request; they come either from an upload
	 * response or from the pre-filled info.
	 */
	private String license_urlDB = "";
	private String company_urlDB = "";
	private String road_urlDB = "";
	/**
	 * Server paths of the small versions of the same three images.
	 */
	private String license_urlDB_s = "";
	private String company_urlDB_s = "";
	private String road_urlDB_s = "";
	private JSONObject userUpgradeinfo = null;
	/**
	 * Set only by lockView; while true, the photo and address pickers do nothing.
	 */
	private boolean _lockView = false;
	/**
	 * An empty string means no upload is running; otherwise it holds the photo name now uploading,
	 * and the upload callbacks use it to find which photo they belong to.
	 */
	private String uploading = "";
	/**
	 * Queue flags indexed 0 license, 1 logo, 2 road permit; a flag stays true during that photo's
	 * own upload and is cleared only when it ends.
	 */
	private boolean upload_waiting[] = new boolean[3];
	/**
	 * Built on the first upload and reused afterwards, so one callback object serves all three
	 * photos.
	 */
	private IUploadUtil uploadUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.update_to_company);
		// The optional "userUpgradeinfo" extra is a JSON string; if it is missing or does not
		// parse, userUpgradeinfo stays null and the form starts blank.
		Bundle extras = this.getIntent().getExtras();
		if ((extras != null) && extras.containsKey("userUpgradeinfo")) {
			String userUpgradeinfoStr = extras.getString("userUpgradeinfo");
			try {
				userUpgradeinfo = new JSONObject(userUpgradeinfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The loader must be ready before initView, because flushData may display the pre-filled
		// images right away.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(configuration);
		displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.yhg).cacheOnDisk(true).build();
		displayImageOptions_Add = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.yhg).cacheOnDisk(false).cacheInMemory(false).build();
		initView();
	}

	private void initView() {
		this.topView = (TopView) this.findViewById(R.id.update_to_company_top);
		this.topView.setTitle(getResources().getString(R.string.update_to_company));
		this.topView.setLeftShow(R.drawable.back_button);
		this.topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToCompanyActivity.this.setResult(RESULT_CANCELED);
				UpdateToCompanyActivity.this.finish();
			}
		});
		this.topView.setRightShow(R.drawable.bangzhu);
		this.topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpdateToCompanyActivity.this, UpdateToCompanyHelpActivity.class);
				UpdateToCompanyActivity.this.startActivityForResult(intent, RequestCode_to_UpdateToCompanyHelpActivity);
			}
		});
		okButton = (Button) findViewById(R.id.update_to_company_ok);
		licenseImageView = (ImageView) this.findViewById(R.id.update_to_company_body_photo_license_img);
		companyImageView = (ImageView) this.findViewById(R.id.update_to_company_body_photo_company_img);
		roadImageView = (ImageView) this.findViewById(R.id.update_to_company_body_photo_road_img);
		licenseStateImageView = (ImageView) this.findViewById(R.id.update_to_company_body_photo_license_state);
		companyStateImageView = (ImageView) this.findViewById(R.id.update_to_company_body_photo_company_state);
		roadStateImageView = (ImageView) this.findViewById(R.id.update_to_company_body_photo_road_state);
		nameEditText = (EditText) this.findViewById(R.id.update_to_company_body_company_txt);
		nameEditText.addTextChangedListener(textWatcher);
		addrTextView = (TextView) this.findViewById(R.id.update_to_company_body_addr_txt);
		upgradeStateTextView = (TextView) this.findViewById(R.id.update_to_company_body_upgradeState);
		addrDescEditText = (EditText) this.findViewById(R.id.update_to_company_body_addr_desc_txt);
		addrDescEditText.addTextChangedListener(textWatcher);
		legalpersonEditText = (EditText) this.findViewById(R.id.update_to_company_body_legalperson_txt);
		legalpersonEditText.addTextChangedListener(textWatcher);
		phoneEditText = (EditText) this.findViewById(R.id.update_to_company_body_phone_txt);
		phoneEditText.addTextChangedListener(textWatcher);
		// checkStatus 0 reopens the form for editing and shows the server's checkReason, 1 means
		// the upgrade was granted, 2 means it is still pending; any other value leaves the form
		// blank and editable.
		JSONObject userUpgradeinfo = this.userUpgradeinfo;
		try {
			if (userUpgradeinfo != null) {
				// A missing checkStatus throws and skips every branch, leaving the form empty.
				int checkStatus = this.userUpgradeinfo.getInt("checkStatus");
				if (checkStatus == 0) {
					okButton.setText("确认修改");
					String checkReason = this.userUpgradeinfo.getString("checkReason");
					upgradeStateTextView.setVisibility(View.VISIBLE);
					upgradeStateTextView.setText(checkReason);
					// flushData sets the text fields before the address and photo flags, so the
					// text watchers see stale flags; the checkState call after it restyles the
					// button with all flags in place.
					flushData();
					checkState();
				} else if (checkStatus == 1) {
					ShowUtils.showToast(this, "您已升级为企业管理员，请重新登陆！");
					// The quit extra with RESULT_OK tells the caller the user must log in again;
					// the screen closes before showing anything.
					Intent intent2 = new Intent();
					intent2.putExtra("quit", true);
					this.setResult(RESULT_OK, intent2);
					this.finish();
				} else if (checkStatus == 2) {
					// A pending request is shown read-only with its submitted data.
					lockView();
					flushData();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stored request into the form and marks the address and all three photos as ready,
	 * reusing the server paths instead of uploading again. Keys are read one after another, so a
	 * missing key throws and leaves every later field and flag unset.
	 */
	private void flushData() {
		try {
			String companyName = userUpgradeinfo.getString("companyName");
			this.nameEditText.setText(companyName);
			String corpName = userUpgradeinfo.getString("corpName");
			this.legalpersonEditText.setText(corpName);
			String corpMobile = userUpgradeinfo.getString("corpMobile");
			this.phoneEditText.setText(corpMobile);
			String address = userUpgradeinfo.getString("address");
			this.addrDescEditText.setText(address);
			addr[0] = userUpgradeinfo.getString("province");
			addr[1] = userUpgradeinfo.getString("city");
			addr[2] = userUpgradeinfo.getString("district");
			addrTextView.setText(AddressUtils.addressShow_pcd(addr[0], addr[1], addr[2]));
			addrState = true;
			String bizLicenseImageSmallShow = userUpgradeinfo.getString("bizLicenseImageSmallShow");
			imageLoader.displayImage(bizLicenseImageSmallShow, this.licenseImageView, displayImageOptions);
			licenseState = true;
			String bizLicenseImage = userUpgradeinfo.getString("bizLicenseImage");
			license_urlDB = bizLicenseImage;
			String bizLicenseImageSmall = userUpgradeinfo.getString("bizLicenseImageSmall");
			license_urlDB_s = bizLicenseImageSmall;

			String transportCertSmallShow = userUpgradeinfo.getString("transportCertSmallShow");
			imageLoader.displayImage(transportCertSmallShow, this.roadImageView, displayImageOptions);
			roadState = true;
			String transportCert = userUpgradeinfo.getString("transportCert");
			road_urlDB = transportCert;
			String transportCertSmall = userUpgradeinfo.getString("transportCertSmall");
			road_urlDB_s = transportCertSmall;

			String logoSmallShow = userUpgradeinfo.getString("logoSmallShow");
			imageLoader.displayImage(logoSmallShow, this.companyImageView, displayImageOptions);
			companyState = true;
			String logo = userUpgradeinfo.getString("logo");
			company_urlDB = logo;
			String logoSmall = userUpgradeinfo.getString("logoSmall");
			company_urlDB_s = logoSmall;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disables the four text fields and hides the OK button; the photo and address taps are
	 * blocked separately through _lockView.
	 */
	private void lockView() {
		_lockView = true;
		this.nameEditText.setEnabled(false);
		this.addrDescEditText.setEnabled(false);
		this.legalpersonEditText.setEnabled(false);
		this.phoneEditText.setEnabled(false);
		okButton.setVisibility(View.GONE);
		upgradeStateTextView.setVisibility(View.VISIBLE);
		upgradeStateTextView.setText("您的升级请求已经发送，正在审核中，请静候佳音。");
	}

	/**
	 * The button is only restyled, never disabled, so these checks are the real gate. They run in
	 * a fixed order and stop at the first failing flag, so the user sees one message at a time.
	 */
	public void ok_click(View view) {
		if (!nameState) {
			ShowUtils.showToast(this, "请输入公司名称！");
			return;
		}
		if (!addrState) {
			ShowUtils.showToast(this, "请输入公司地址(省市区)！");
			return;
		}
		if (!addrDescState) {
			ShowUtils.showToast(this, "请输入公司详细地址(街道门牌号)！");
			return;
		}
		if (!legalpersonState) {
			ShowUtils.showToast(this, "请输入公司法人姓名！");
			return;
		}
		if (!phoneState) {
			ShowUtils.showToast(this, "请输入法人电话！");
			return;
		}
		if (!licenseState) {
			ShowUtils.showToast(this, "请上传公司营业执照！");
			return;
		}
		if (!roadState) {
			ShowUtils.showToast(this, "请上传道路运输经营许可证！");
			return;
		}
		if (!companyState) {
			ShowUtils.showToast(this, "请上传公司logo！");
			return;
		}
		companyUpgrade();
	}

	/**
	 * Re-picking the photo that is uploading now is refused; a photo that is only queued can be
	 * picked again, and its queue flag simply stays set.
	 */
	public void license_click(View view) {
		if (!_lockView) {
			if (PhotoName_license.equals(this.uploading)) {
				ShowUtils.showToast(this, "营业执照正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("photoName", PhotoName_license);
				this.startActivityForResult(intent, RequestCode_to_getPhoto_license);
			}
		}
	}

	public void company_click(View view) {
		if (!_lockView) {
			if (PhotoName_company.equals(this.uploading)) {
				ShowUtils.showToast(this, "公司logo正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("photoName", PhotoName_company);
				this.startActivityForResult(intent, RequestCode_to_getPhoto_company);
			}

		}
	}

	public void road_click(View view) {
		if (!_lockView) {
			if (PhotoName_road.equals(this.uploading)) {
				ShowUtils.showToast(this, "道路运输经营许可证正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("photoName", PhotoName_road);
				this.startActivityForResult(intent, RequestCode_to_getPhoto_road);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Photo results share one pattern: store the file, mark it not ready, show a loading icon,
		// preview the local file, then upload at once if idle or queue it.
		case RequestCode_to_getPhoto_license:
			if (resultCode == RESULT_OK) {
				int type = data.getIntExtra("type", -1);
				// Type 101 carries a content URI that is copied to the local file; for any other
				// type nothing is copied and the preview loads whatever file is already at that
				// path.
				if (type == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(this, originalUri, PhotoName_license);
				}
				licenseState = false;
				licenseStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai, licenseStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path + PhotoName_license;
				imageLoader.displayImage(drawableUrl, licenseImageView, displayImageOptions_Add);
				System.out.println("RequestCode_to_PhotoName_license---->");
				// Example: while the logo is uploading, a new license photo sets
				// upload_waiting[0]; when the logo finishes, loadingContinue starts the license.
				if ("".equals(uploading)) {
					uploading = PhotoName_license;
					System.out.println("RequestCode_to_PhotoName_license---->uploading---->" + uploading);
					uploadPhoto();
				} else {
					System.out.println("RequestCode_to_PhotoName_license---->wait");
					upload_waiting[0] = true;
				}

			}
			break;
		case RequestCode_to_getPhoto_company:
			if (resultCode == RESULT_OK) {
				int type = data.getIntExtra("type", -1);
				if (type == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(this, originalUri, PhotoName_company);
				}
				companyState = false;
				companyStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai, companyStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path + PhotoName_company;
				imageLoader.displayImage(drawableUrl, companyImageView, displayImageOptions_Add);
				System.out.println("RequestCode_to_PhotoName_company---->");
				if ("".equals(uploading)) {
					uploading = PhotoName_company;
					System.out.println("RequestCode_to_PhotoName_company---->uploading---->" + uploading);
					uploadPhoto();
				} else {
					System.out.println("RequestCode_to_PhotoName_company---->wait");
					upload_waiting[1] = true;
				}

			}
			break;
		case RequestCode_to_getPhoto_road:
			if (resultCode == RESULT_OK) {
				int type = data.getIntExtra("type", -1);
				if (type == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(this, originalUri, PhotoName_road);
				}
				roadState = false;
				roadStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai, roadStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path + PhotoName_road;
				imageLoader.displayImage(drawableUrl, roadImageView, displayImageOptions_Add);
				System.out.println("RequestCode_to_PhotoName_road---->");
				if ("".equals(uploading)) {
					uploading = PhotoName_road;
					System.out.println("RequestCode_to_PhotoName_road---->uploading---->" + uploading);
					uploadPhoto();
				} else {
					System.out.println("RequestCode_to_PhotoName_road---->wait");
					upload_waiting[2] = true;
				}

			}
			break;
		// The chosen address marks addrState ready, and checkState restyles the button because the
		// text watchers do not fire here.
		case RequestCode_to_addr:
			if (resultCode == RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				addr[0] = province;
				addr[1] = city;
				addr[2] = district;
				addrTextView.setText(AddressUtils.addressShow_pcd(province, city, district));
				addrState = true;
				checkState();
			}
			break;
		}
	}

	/**
	 * Uploads the file named by `uploading`; callers must set that field first, and the callbacks
	 * read it again to tell which photo the result belongs to.
	 */
	private void uploadPhoto() {
		if (uploadUtil == null) {
			uploadUtil = new IUploadUtil() {

				@Override
				public void onUploadErr(String show) {
					// An empty message gets a default text; mHandler also calls this with an empty
					// string when a response cannot be parsed.
					if ("".equals(show)) {
						show = "调用图片上传接口失败！";
					}
					ShowUtils.showToast(UpdateToCompanyActivity.this, show);

					// On failure the photo's flag stays false and its icon shows the failed image,
					// so the user must pick it again; its queue flag is cleared so loadingContinue
					// does not retry it.
					if (UpdateToCompanyActivity.this.uploading.equals(PhotoName_license)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai, licenseStateImageView, displayImageOptions);
						upload_waiting[0] = false;
					} else if (UpdateToCompanyActivity.this.uploading.equals(PhotoName_company)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai, companyStateImageView, displayImageOptions);
						upload_waiting[1] = false;
					} else if (UpdateToCompanyActivity.this.uploading.equals(PhotoName_road)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai, roadStateImageView, displayImageOptions);
						upload_waiting[2] = false;
					}
					loadingContinue();
				}

				@Override
				public void onUploadDone(String info) {
					// Success is not handled in the callback but posted to mHandler, which parses
					// the response and updates the views.
					Message message = mHandler.obtainMessage(Handler_Message_UploadOk);
					message.obj = info;
					mHandler.sendMessage(message);
				}
			};
		}
		uploadUtil.uploadFile(uploading);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_UploadOk:
				// The response must be a JSON array whose first object holds urlDB and smallUrlDB.
				String info = (String) msg.obj;
				try {
					JSONObject jsonObject = (new JSONArray(info)).getJSONObject(0);
					String urlDB = jsonObject.getString("urlDB");
					String smallUrlDB = jsonObject.getString("smallUrlDB");
					if (UpdateToCompanyActivity.this.uploading.equals(PhotoName_license)) {
						licenseState = true;
						license_urlDB = urlDB;
						license_urlDB_s = smallUrlDB;
						// Clearing the queue flag is what stops loadingContinue from choosing the
						// same photo again, because the flag stayed true while it uploaded.
						upload_waiting[0] = false;
						licenseStateImageView.setVisibility(View.GONE);
					} else if (UpdateToCompanyActivity.this.uploading.equals(PhotoName_company)) {
						companyState = true;
						company_urlDB = urlDB;
						company_urlDB_s = smallUrlDB;
						upload_waiting[1] = false;
						companyStateImageView.setVisibility(View.GONE);
					} else if (UpdateToCompanyActivity.this.uploading.equals(PhotoName_road)) {
						roadState = true;
						road_urlDB = urlDB;
						road_urlDB_s = smallUrlDB;
						upload_waiting[2] = false;
						roadStateImageView.setVisibility(View.GONE);
					}
					System.out.println("head_urlDB---->" + license_urlDB);
					System.out.println("idcard_urlDB---->" + company_urlDB);
					System.out.println("hand_urlDB---->" + road_urlDB);
				} catch (JSONException e) {
					e.printStackTrace();
					// onUploadErr calls loadingContinue itself, so the break skips the second call
					// below.
					uploadUtil.onUploadErr("");
					break;
				}
				loadingContinue();
				break;
			case Handler_Message_companyUpgrade_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					// Only status 200 counts as accepted; any other status shows the server error
					// and keeps the form open for another try.
					if (resObj.getInt("status") == 200) {
						ShowUtils.showToast(UpdateToCompanyActivity.this, "企业认证信息提交成功.");
						UpdateToCompanyActivity.this.setResult(RESULT_OK);
						UpdateToCompanyActivity.this.finish();
					} else {
						ShowUtils.showErr(UpdateToCompanyActivity.this, resObj);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Starts the next queued upload in fixed order license, logo, road permit, whatever order they
	 * were picked in. When nothing is queued it marks the uploader idle and runs checkState so the
	 * button reflects the finished photos.
	 */
	private void loadingContinue() {
		if (upload_waiting[0]) {
			this.uploading = PhotoName_license;
			uploadPhoto();
		} else if (upload_waiting[1]) {
			this.uploading = PhotoName_company;
			uploadPhoto();
		} else if (upload_waiting[2]) {
			this.uploading = PhotoName_road;
			uploadPhoto();
		} else {
			this.uploading = "";
			checkState();
		}

	}

	/**
	 * Attached to the four text fields, so every edit recomputes the readiness flags and the
	 * button style.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			checkState();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Recomputes only the four text flags: name and street must be non-empty, and the legal person
	 * name and phone go through ShowUtils.checkName and TxtUtils.checkphone. The address and photo
	 * flags are only read here. The button's background changes, but it stays clickable.
	 */
	private void checkState() {
		String name = nameEditText.getText().toString();
		if (name.length() > 0) {
			nameState = true;
		} else {
			nameState = false;
		}
		String addr = addrDescEditText.getText().toString();
		if (addr.length() > 0) {
			addrDescState = true;
		} else {
			addrDescState = false;
		}
		String legalperson = legalpersonEditText.getText().toString();
		legalpersonState = ShowUtils.checkName(legalperson);
		String phone = phoneEditText.getText().toString();
		phoneState = TxtUtils.checkphone(phone);
		if (roadState && companyState && licenseState && nameState && addrState && addrDescState && legalpersonState && phoneState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * Passes the current choice only as a prefix: a city is sent only with a province, and a
	 * district only with a city.
	 */
	public void addr_click(View view) {
		if (!_lockView) {
			Intent intent = new Intent(this, AddressChooseActivity.class);
			intent.putExtra("hasAll", false);
			if (!"".equals(addr[0])) {
				intent.putExtra("province", addr[0]);
				if (!"".equals(addr[1])) {
					intent.putExtra("city", addr[1]);
					if (!"".equals(addr[2])) {
						intent.putExtra("district", addr[2]);
					}
				}
			}
			this.startActivityForResult(intent, RequestCode_to_addr);
		}
	}

	/**
	 * Read by the shared response handler to tag each reply; companyUpgrade sets it just before
	 * posting.
	 */
	public int _what = Handler_Message_companyUpgrade_ok;

	/**
	 * Reads userId from the stored "UserInfo" JSON and appends it to the upgrade URL. The body
	 * uses the same keys that flushData reads, so a rejected request reopens with the same values.
	 * JSON or encoding errors are only logged, and nothing is sent.
	 */
	private void companyUpgrade() {
		try {
			String data = InfoKeeper.getData("UserInfo");
			String userId = new JSONObject(data).getString("userId");
			JSONObject jsonObject = new JSONObject();
			String name = nameEditText.getText().toString();
			jsonObject.put("companyName", name);
			String corpName = legalpersonEditText.getText().toString();
			jsonObject.put("corpName", corpName);
			String corpMobile = phoneEditText.getText().toString();
			jsonObject.put("corpMobile", corpMobile);
			jsonObject.put("province", addr[0]);
			jsonObject.put("city", addr[1]);
			jsonObject.put("district", addr[2]);
			String address = addrDescEditText.getText().toString();
			jsonObject.put("address", address);
			jsonObject.put("logo", company_urlDB);
			jsonObject.put("logoSmall", company_urlDB_s);
			jsonObject.put("bizLicenseImage", license_urlDB);
			jsonObject.put("bizLicenseImageSmall", license_urlDB_s);
			jsonObject.put("transportCert", road_urlDB);
			jsonObject.put("transportCertSmall", road_urlDB_s);
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			System.out.println("companyUpgrade---->" + ConfigInfo.method_companyUpgrade);
			System.out.println("companyUpgrade---->" + jsonObject.toString());
			_what = Handler_Message_companyUpgrade_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_companyUpgrade + userId, entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onSuccess sends the raw body to mHandler under _what; onFailure only shows a connection
	 * toast, so the form stays as it is.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(UpdateToCompanyActivity.this, getResources().getString(R.string.connect_failed));
		}
	};
}
