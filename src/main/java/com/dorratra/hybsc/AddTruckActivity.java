/*
 * Runs a form for adding, viewing, editing or deleting one truck: head and trailer plates, length,
 * load, cargo space, a chosen truck type and four photos. In add mode each photo the user picks is
 * uploaded one at a time through a single-slot queue (uploading plus upload_waiting), and the
 * server paths it returns are kept for the final submit. In show mode the truck is fetched by id,
 * flushShow fills the form, and the review state passed in decides whether the form is editable
 * and resubmitted, locked with a delete button, or locked read-only. Every network reply is posted
 * to mHandler, where the shared _what field picks how the reply is read.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * The four photo groups line up throughout: head, bottom (tail), road and drive map to
 * upload_waiting slots 0 to 3, request codes 101 to 104 and their own state icon and path fields.
 */
public class AddTruckActivity extends Activity {

	/**
	 * Each ...State boolean below records whether one input is currently valid. checkState sets
	 * the plate and numeric flags. A photo flag turns true only when its upload succeeds or a
	 * server record is loaded. typeState turns true once a type is chosen or loaded.
	 */
	private TopView topView;
	// 底部信息栏
	private LinearLayout bottomLinearLayout;
	// 保存 删除按钮
	private Button okButton;
	// 车头照 车尾照 道路运输证 行驶证
	private ImageView headImageView, bottomImageView, roadImageView,
			driveImageView;
	// 证件上传中、上传失败 状态
	private ImageView headStateImageView, bottomStateImageView,
			roadStateImageView, driveStateImageView;
	// 车辆类型
	private TextView typeTextView, errTextView;
	// 车头车牌号 挂车牌号 车长 载重 承货空间
	private EditText preEditText, guaEditText, lenEditText, weightEditText,
			spaceEditText;
	// 各项状态
	private boolean preState = false, guaState = false, lenState = false,
			weightState = false, spaceState = false;
	// 各证件状态
	private boolean headState = false, bottomState = false, roadState = false,
			driveState = false, typeState = false;
	// 车头证件 车尾证件 道路证件 行驶证 地址
	private String head_urlDB = "", bottom_urlDB = "", road_urlDB = "",
			drive_urlDB = "";
	// 缩略证件
	private String head_urlDB_s = "", bottom_urlDB_s = "", road_urlDB_s = "",
			drive_urlDB_s = "";
	// 车辆类型 opType为 add show
	private String carTypeId, opType = "add";
	// 正在上传的照片
	private String uploading = "";
	// 等待中的上传照片
	private boolean[] upload_waiting = new boolean[4];
	// 上传工具
	private IUploadUtil uploadUtil;
	// 显示工具
	private ImageLoader imageLoader;
	// 显示工具配置信息
	private DisplayImageOptions displayImageOptions, displayImageOptions_Add;
	// 显示车辆详细信息
	private JSONObject truckInfo;
	// 车辆审核状态
	private int _state = -100;

	// 头照
	private static final String PhotoName_head = "add_truck_head.jpg";
	// 尾照
	private static final String PhotoName_bottom = "add_truck_bottom.jpg";
	// 道路运输证
	private static final String PhotoName_road = "add_truck_road.jpg";
	// 行驶证
	private static final String PhotoName_drive = "add_truck_drive.jpg";

	// 拍车头照片
	private static final int RequestCode_to_getPhoto_head = 101;
	// 拍车尾照片
	private static final int RequestCode_to_getPhoto_bottom = 102;
	// 拍运输证照片
	private static final int RequestCode_to_getPhoto_road = 103;
	// 拍行驶证照片
	private static final int RequestCode_to_getPhoto_drive = 104;
	// 跳转车辆类型
	private static final int RequestCode_to_TruckTypeChoose = 105;

	// 上传证件成功
	private static final int Handler_Message_UploadOk = 201;
	// 上传证件失败
	private static final int Handler_Message_UploadErr = 202;
	// 提交车辆信息成功
	private static final int Handler_Message_addTruck_ok = 203;
	// 获取车辆信息成功
	private static final int Handler_Message_getTruckInfo_ok = 204;
	// 删除车辆信息
	private static final int Handler_Message_deleteCars_ok = 205;
	// 更新车辆信息
	private static final int Handler_Message_updateCars_ok = 206;

	/**
	 * 界面锁定标志 true 不可编辑 false 可编辑
	 */
	private boolean _lockView = false;

	/**
	 * Built with no Looper while the activity is constructed, so it handles messages on the main
	 * thread. Upload results and HTTP replies are posted here so that view and state changes
	 * happen in one place. msg.obj is always the raw reply string.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects a JSON array whose first element carries urlDB and smallUrlDB. uploading
			// says which photo the reply belongs to, so it must not change before this case runs.
			case Handler_Message_UploadOk:
				// 接收上传证件成功的数据
				String info = (String) msg.obj;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(info);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String urlDB = jsonObject.getString("urlDB");
					String smallUrlDB = jsonObject.getString("smallUrlDB");
					if (uploading.equals(PhotoName_head)) {
						headState = true;
						head_urlDB = urlDB;
						head_urlDB_s = smallUrlDB;
						// Clearing the slot matters because loadingContinue picks by these flags
						// and does not clear them itself; a flag left true would upload the same
						// photo again.
						upload_waiting[0] = false;

						headStateImageView.setVisibility(View.GONE);
					} else if (uploading.equals(PhotoName_bottom)) {
						bottomState = true;
						bottom_urlDB = urlDB;
						bottom_urlDB_s = smallUrlDB;
						upload_waiting[1] = false;

						bottomStateImageView.setVisibility(View.GONE);
					} else if (uploading.equals(PhotoName_road)) {
						roadState = true;
						road_urlDB = urlDB;
						road_urlDB_s = smallUrlDB;
						upload_waiting[2] = false;

						roadStateImageView.setVisibility(View.GONE);
					} else if (uploading.equals(PhotoName_drive)) {
						driveState = true;
						drive_urlDB = urlDB;
						drive_urlDB_s = smallUrlDB;
						upload_waiting[3] = false;

						driveStateImageView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a malformed reply the failure callback shows its default message, marks
					// the photo failed and advances the queue itself, so break skips
					// loadingContinue below to avoid starting the next upload twice.
					uploadUtil.onUploadErr("");
					break;
				}
				// 继续执行
				loadingContinue();
				break;
			// Status 200 means the new truck was accepted; RESULT_OK tells the caller to refresh.
			// Any other status is shown through ShowUtils.showErr with the whole reply object.
			case Handler_Message_addTruck_ok:
				// 接收添加车辆的数据
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(AddTruckActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to getTruckInfo. The data object is kept because flushShow, the delete dialog
			// and updateCars all read it later, the last two for its id.
			case Handler_Message_getTruckInfo_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						// 获取车辆信息成功
						truckInfo = resObj.getJSONObject("data");
						// 显示车辆信息
						flushShow();
					} else {
						ShowUtils.showErr(AddTruckActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to deleteCars; only status 200 closes the screen, otherwise it stays open with
			// the error shown.
			case Handler_Message_deleteCars_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						// 删除车辆信息成功
						ShowUtils.showToast(AddTruckActivity.this, "删除车辆信息成功。");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(AddTruckActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to updateCars; handled like the delete reply but with a resubmitted-for-review
			// toast.
			case Handler_Message_updateCars_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						// 修改车辆信息成功
						ShowUtils.showToast(AddTruckActivity.this,
								"车辆信息已成功修改，并提交审核。");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(AddTruckActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.add_truck);

		// opType defaults to add. Only the value show makes initView fetch an existing truck; any
		// other value leaves an empty add form.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("opType")) {
				opType = extras.getString("opType");
			}
		}

		// ImageLoader is a process-wide singleton, initialised here with default settings each
		// time the screen is created.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		// Used for server thumbnails and the status icons, with disk caching on.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.yhg).cacheOnDisk(true).build();
		// Used for local photo previews with all caching off. Each photo is rewritten at the same
		// file path, so a cached copy would show an earlier shot.
		displayImageOptions_Add = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.yhg).cacheOnDisk(false)
				.cacheInMemory(false).build();

		initView();
	}

	/**
	 * Binds views and attaches the one shared textWatcher to all five inputs. textWatcher is a
	 * field initialiser, so it already exists here even though it is declared further down.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.add_truck_top);
		topView.setTitle(getResources().getString(R.string.add_truck));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 底部信息栏
		bottomLinearLayout = (LinearLayout) findViewById(R.id.add_truck_bottom);
		// 增删改
		okButton = (Button) findViewById(R.id.add_truck_ok);
		// 四张照片
		headImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_head_img);
		bottomImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_bottom_img);
		roadImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_road_img);
		driveImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_drive_img);
		// 证件上传中、上传失败 状态
		headStateImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_head_state);
		bottomStateImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_bottom_state);
		roadStateImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_road_state);
		driveStateImageView = (ImageView) findViewById(R.id.add_truck_body_truckPhoto_drive_state);

		// 类型
		typeTextView = (TextView) findViewById(R.id.add_truck_body_choosetruck_txt);
		errTextView = (TextView) findViewById(R.id.add_truck_err);
		// 车头车牌号 挂车车牌号 车长 载重 空间
		preEditText = (EditText) findViewById(R.id.add_truck_body_haopai_pre_txt);
		preEditText.addTextChangedListener(textWatcher);
		guaEditText = (EditText) findViewById(R.id.add_truck_body_haopai_gua_txt);
		guaEditText.addTextChangedListener(textWatcher);
		lenEditText = (EditText) findViewById(R.id.add_truck_body_len_txt);
		lenEditText.addTextChangedListener(textWatcher);
		weightEditText = (EditText) findViewById(R.id.add_truck_body_weight_txt);
		weightEditText.addTextChangedListener(textWatcher);
		spaceEditText = (EditText) findViewById(R.id.add_truck_body_space_txt);
		spaceEditText.addTextChangedListener(textWatcher);

		if ("show".equals(opType)) {
			topView.setTitle(getResources().getString(R.string.show_truck));
			// The state extra drives the mode: 0 stays editable, relabels the button for
			// resubmission and shows the rejection reason; 1 locks the form and turns the button
			// into delete; 2 locks it, hides the button and shows the bottom bar. A missing extra
			// gives -1, which leaves an editable form whose submit goes through saveCars.
			_state = getIntent().getIntExtra("state", -1);
			if (_state == 0) {
				// 更改提交信息
				okButton.setText("修改提交");
				// 显示不同意理由
				errTextView.setVisibility(View.VISIBLE);
			} else if (_state == 2) {
				// 隐藏按钮
				okButton.setVisibility(View.GONE);
				// 显示底部信息栏
				bottomLinearLayout.setVisibility(View.VISIBLE);
				// 锁定界面
				lockView();
			} else if (_state == 1) {
				// 删除车辆信息
				okButton.setText("删除");
				okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
				// 锁定界面
				lockView();
			}
			// 获取车辆信息
			String truckId = getIntent().getStringExtra("truckId");
			// The fetch runs for every show state, locked ones included; the form stays empty
			// until the reply reaches flushShow.
			getTruckInfo(truckId);
		}
	}

	/**
	 * 显示车辆基本信息 及各证件照片
	 */
	private void flushShow() {
		// getString throws on a missing key, so every field read with it is required.
		// licensePlateTail and carLength go through CommonUtils.getString instead. Each setText on
		// an input fires textWatcher, so checkState also runs during the fill.
		try {
			String licensePlateHead = truckInfo.getString("licensePlateHead");
			preEditText.setText(licensePlateHead);
			String licensePlateTail = CommonUtils.getString(truckInfo,
					"licensePlateTail");
			guaEditText.setText(licensePlateTail);
			String carLength = CommonUtils.getString(truckInfo, "carLength");
			lenEditText.setText(carLength);
			carTypeId = truckInfo.getString("carTypeId");
			String truckTypeNameById = InfoKeeper
					.getTruckTypeNameById(carTypeId);
			typeTextView.setText(truckTypeNameById);
			// A loaded type counts as chosen even when InfoKeeper finds no name for the id.
			typeState = true;
			String weightTon = truckInfo.getString("weightTon");
			weightEditText.setText(weightTon);
			String spaceStere = truckInfo.getString("spaceStere");
			spaceEditText.setText(spaceStere);

			String carHeadImageSmallUrl = truckInfo
					.getString("carHeadImageSmallUrl");
			imageLoader.displayImage(carHeadImageSmallUrl, headImageView,
					displayImageOptions);
			// Server photos count as already uploaded. Their full and thumbnail paths are copied
			// into the same fields an upload fills, so updateCars sends them back unchanged unless
			// the user replaces a photo.
			headState = true;
			String carHeadImage = truckInfo.getString("carHeadImage");
			head_urlDB = carHeadImage;
			String carHeadImageSmall = truckInfo.getString("carHeadImageSmall");
			head_urlDB_s = carHeadImageSmall;

			String carTailImageSmallUrl = truckInfo
					.getString("carTailImageSmallUrl");
			imageLoader.displayImage(carTailImageSmallUrl, bottomImageView,
					displayImageOptions);
			bottomState = true;
			String carTailImage = truckInfo.getString("carTailImage");
			bottom_urlDB = carTailImage;
			String carTailImageSmall = truckInfo.getString("carTailImageSmall");
			bottom_urlDB_s = carTailImageSmall;

			String carLicenseHeadtailImageSmallUrl = truckInfo
					.getString("carLicenseHeadtailImageSmallUrl");
			imageLoader.displayImage(carLicenseHeadtailImageSmallUrl,
					driveImageView, displayImageOptions);
			driveState = true;
			String carLicenseHeadtailImage = truckInfo
					.getString("carLicenseHeadtailImage");
			drive_urlDB = carLicenseHeadtailImage;
			String carLicenseHeadtailImageSmall = truckInfo
					.getString("carLicenseHeadtailImageSmall");
			drive_urlDB_s = carLicenseHeadtailImageSmall;

			String roadTransportPermitsImageSmallUrl = truckInfo
					.getString("roadTransportPermitsImageSmallUrl");
			imageLoader.displayImage(roadTransportPermitsImageSmallUrl,
					roadImageView, displayImageOptions);
			roadState = true;
			String roadTransportPermitsImage = truckInfo
					.getString("roadTransportPermitsImage");
			road_urlDB = roadTransportPermitsImage;
			String roadTransportPermitsImageSmall = truckInfo
					.getString("roadTransportPermitsImageSmall");
			road_urlDB_s = roadTransportPermitsImageSmall;
			// The rejection reason is read only for state 0, the only state whose initView makes
			// errTextView visible.
			if (_state == 0) {
				String checkReason = truckInfo.getString("checkReason");
				errTextView.setText(checkReason);
			}
			// 执行检查
			checkState();
		} catch (JSONException e) {
			// A missing required key stops the fill at that field; later fields and flags keep
			// their old values and the final checkState is not reached.
			e.printStackTrace();
		}
	}

	/**
	 * 锁定界面
	 */
	private void lockView() {
		// Only the text inputs are disabled here. The photo and type click handlers check
		// _lockView themselves, and checkState returns early while it is set.
		_lockView = true;
		preEditText.setEnabled(false);
		guaEditText.setEnabled(false);
		lenEditText.setEnabled(false);
		weightEditText.setEnabled(false);
		spaceEditText.setEnabled(false);
	}

	/**
	 * Click handler for the bottom button. State 2 ignores clicks and state 1 asks before
	 * deleting. Every other state validates the inputs and then either updates (state 0) or adds.
	 */
	public void ok_click(View view) {
		if (_state == 2)
			return;
		if (_state == 1) {
			String show = "您确定要删除本条车辆信息？";
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("删除提醒")
					.setMessage(show)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									try {
										// truckInfo is null until getTruckInfo's reply arrives;
										// confirming before that just closes the dialog.
										if (truckInfo != null) {
											String truckId = truckInfo
													.getString("id");
											deleteCars(truckId);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		} else {
			// Checks run in a fixed order and only the first failing input is reported. For
			// example, with both plates valid but no type chosen, only the choose-type toast
			// appears, even if photos are missing too.
			if (!preState) {
				ShowUtils.showToast(this, "请正确输入车头车牌号！");
			} else if (!guaState) {
				ShowUtils.showToast(this, "请正确输入挂车车牌号(若没有请不要填写)！");
			} else if (!lenState) {
				ShowUtils.showToast(this, "请正确输入车长(若没有请不要填写)！");
			} else if (!typeState) {
				ShowUtils.showToast(this, "请选择车型！");
			} else if (!weightState) {
				ShowUtils.showToast(this, "请正确输入载重！");
			} else if (!spaceState) {
				ShowUtils.showToast(this, "请正确承货空间！");
			} else if (!headState) {
				ShowUtils.showToast(this, "请上传车头照！");
			} else if (!bottomState) {
				ShowUtils.showToast(this, "请上传车尾照！");
			} else if (!driveState) {
				ShowUtils.showToast(this, "请上传车头车尾行驶证！");
			} else if (!roadState) {
				ShowUtils.showToast(this, "请上传道路危险运输证！");
			} else {
				// Editing an existing record needs a confirmation dialog; a new truck is submitted
				// at once.
				if (_state == 0) {
					// 修改提交车辆
					String show = "您确定要修改本条车辆信息，并提交审核？";
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle("修改提醒")
							.setMessage(show)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											updateCars();
											dialog.dismiss();
										}
									}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				} else {
					// 添加提交车辆
					saveCars();
				}
			}
		}
	}

	/**
	 * The chooser returns its pick through onActivityResult under request code 105.
	 */
	public void choosetruck_click(View view) {
		if (!_lockView) {
			// 如果没有锁定 跳转车辆类型选择
			Intent intent = new Intent(this, TruckTypeChooseActivity.class);
			startActivityForResult(intent, RequestCode_to_TruckTypeChoose);
		}
	}

	/**
	 * Blocked while locked, and while this same photo is uploading. A photo that is only waiting
	 * in the queue can be retaken; its file is overwritten before its turn comes.
	 */
	public void head_click(View view) {
		if (!_lockView) {
			if (PhotoName_head.equals(uploading)) {
				ShowUtils.showToast(this, "车头照正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				// imgshow is the sample drawable for this slot. photoName is the fixed file name
				// that onActivityResult later uses for the preview and the upload.
				intent.putExtra("imgshow", R.drawable.chetou);
				intent.putExtra("photoName", PhotoName_head);
				startActivityForResult(intent, RequestCode_to_getPhoto_head);
			}
		}
	}

	/**
	 * Same flow as head_click, for the tail photo and queue slot 1.
	 */
	public void bottom_click(View view) {
		if (!_lockView) {
			if (PhotoName_bottom.equals(uploading)) {
				ShowUtils.showToast(this, "车尾照正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("imgshow", R.drawable.chewei);
				intent.putExtra("photoName", PhotoName_bottom);
				startActivityForResult(intent, RequestCode_to_getPhoto_bottom);
			}
		}
	}

	/**
	 * Same flow as head_click, for the licence photo and queue slot 3.
	 */
	public void drive_click(View view) {
		if (!_lockView) {
			if (PhotoName_drive.equals(uploading)) {
				ShowUtils.showToast(this, "车头车尾行驶证正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("imgshow", R.drawable.xingshizheng);
				intent.putExtra("photoName", PhotoName_drive);
				startActivityForResult(intent, RequestCode_to_getPhoto_drive);
			}
		}
	}

	/**
	 * Same flow as head_click, for the road permit photo and queue slot 2.
	 */
	public void road_click(View view) {
		if (!_lockView) {
			if (PhotoName_road.equals(uploading)) {
				ShowUtils.showToast(this, "道路危险运输证正在上传中！");
			} else {
				Intent intent = new Intent(this, GetPhotoActivity.class);
				intent.putExtra("imgshow", R.drawable.yunshuzheng);
				intent.putExtra("photoName", PhotoName_road);
				startActivityForResult(intent, RequestCode_to_getPhoto_road);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_getPhoto_head:
			if (resultCode == RESULT_OK) {
				// type 101 表示返回的是 Uri 需先保存到本地
				if (data.getIntExtra("type", -1) == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(AddTruckActivity.this,
							originalUri, PhotoName_head);
				}
				// A new pick replaces an accepted photo, so the old server paths stop counting
				// until this upload returns.
				headState = false;
				headStateImageView.setVisibility(View.VISIBLE);
				// 上传中状态图标
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai,
						headStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path
						+ PhotoName_head;
				imageLoader.displayImage(drawableUrl, headImageView,
						displayImageOptions_Add);
				System.out.println("RequestCode_to_getPhoto_head---->");
				// Only one upload runs at a time. With the road photo uploading, picking the head
				// photo sets slot 0 here and it starts from loadingContinue once the road reply is
				// handled.
				if ("".equals(uploading)) {
					uploading = PhotoName_head;
					uploadPhoto();
				} else {
					upload_waiting[0] = true;
				}
			}
			break;

		case RequestCode_to_getPhoto_bottom:
			if (resultCode == RESULT_OK) {
				// Same flow as the head case, for the tail photo and slot 1.
				if (data.getIntExtra("type", -1) == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(AddTruckActivity.this,
							originalUri, PhotoName_bottom);
				}
				bottomState = false;
				bottomStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai,
						bottomStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path
						+ PhotoName_bottom;
				imageLoader.displayImage(drawableUrl, bottomImageView,
						displayImageOptions_Add);
				if ("".equals(uploading)) {
					uploading = PhotoName_bottom;
					uploadPhoto();
				} else {
					upload_waiting[1] = true;
				}
			}
			break;

		case RequestCode_to_getPhoto_road:
			if (resultCode == RESULT_OK) {
				// Same flow as the head case, for the road permit and slot 2.
				if (data.getIntExtra("type", -1) == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(AddTruckActivity.this,
							originalUri, PhotoName_road);
				}
				roadState = false;
				roadStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai,
						roadStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path
						+ PhotoName_road;
				imageLoader.displayImage(drawableUrl, roadImageView,
						displayImageOptions_Add);
				if ("".equals(uploading)) {
					uploading = PhotoName_road;
					uploadPhoto();
				} else {
					upload_waiting[2] = true;
				}
			}
			break;

		case RequestCode_to_getPhoto_drive:
			if (resultCode == RESULT_OK) {
				// Same flow as the head case, for the licence photo and slot 3.
				if (data.getIntExtra("type", -1) == 101) {
					Uri originalUri = data.getData();
					CommonUtils.saveUriToSdcard(AddTruckActivity.this,
							originalUri, PhotoName_drive);
				}
				driveState = false;
				driveStateImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.shangchuanjiazai,
						driveStateImageView, displayImageOptions);
				String drawableUrl = "file://" + ConfigInfo.sd_path
						+ PhotoName_drive;
				imageLoader.displayImage(drawableUrl, driveImageView,
						displayImageOptions_Add);
				if ("".equals(uploading)) {
					uploading = PhotoName_drive;
					uploadPhoto();
				} else {
					upload_waiting[3] = true;
				}
			}
			break;
		case RequestCode_to_TruckTypeChoose:
			if (resultCode == RESULT_OK) {
				// info is a JSON string with a name. The id sent to the server is looked up from
				// that name through InfoKeeper, not taken from the reply.
				String info = data.getStringExtra("info");
				try {
					JSONObject jsonObject = new JSONObject(info);
					String name = jsonObject.getString("name");
					String id = InfoKeeper.getTruckTypeIdByName(name);
					carTypeId = id;
					typeTextView.setText(name);
					typeState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 检查各项输入状态 设置保存按钮状态
	 */
	@SuppressLint("DefaultLocale")
	private void checkState() {
		// While locked the flags keep the values flushShow set, and the button look is not
		// changed.
		if (_lockView) {
			return;
		}
		// Plates are upper-cased in place, with the cursor moved to the end. Each setText fires
		// textWatcher, so checkState runs again nested inside this call.
		String guaStr = guaEditText.getText().toString().trim();
		String upperCaseGua = guaStr.toUpperCase();
		if (!upperCaseGua.equals(guaStr)) {
			guaEditText.setText(upperCaseGua);
			guaEditText.setSelection(upperCaseGua.length());
		}
		// A 7-character plate without a dash at index 2 gets one inserted, for example AB12345
		// becomes AB-12345.
		if (guaStr.length() == 7 && guaStr.charAt(2) != '-') {
			guaStr = guaStr.substring(0, 2) + "-" + guaStr.substring(2, 7);
			guaEditText.setText(guaStr);
		}

		// The field is read again because the setText calls above may have changed it. An empty
		// trailer plate counts as valid, since that plate is optional.
		guaStr = guaEditText.getText().toString().trim();
		if (!"".equals(guaStr) && !ShowUtils.checkPlateNumber(guaStr)) {
			guaState = false;
		} else {
			guaState = true;
		}
		String preStr = preEditText.getText().toString().trim();
		String upperCasePre = preStr.toUpperCase();
		if (!upperCasePre.equals(preStr)) {
			preEditText.setText(upperCasePre);
			preEditText.setSelection(upperCasePre.length());
		}
		// The head plate gets the same upper-casing and dash insertion, but it is required: an
		// empty value fails checkPlateNumber.
		if (preStr.length() == 7 && preStr.charAt(2) != '-') {
			preStr = preStr.substring(0, 2) + "-" + preStr.substring(2, 7);
			preEditText.setText(preStr);
		}
		if (ShowUtils.checkPlateNumber(preEditText.getText().toString().trim())) {
			preState = true;
		} else {
			preState = false;
		}


		// Space and load must pass checkNumberDecimalPlus and be at most 999.99. 999.99 passes,
		// 1000 fails, and empty text fails the format check.
		String spaceStr = spaceEditText.getText().toString().trim();
		if (TxtUtils.checkNumberDecimalPlus(spaceStr)) {
			double space = Double.parseDouble(spaceStr);
			if (space <= 999.99) {
				spaceState = true;
			} else {
				spaceState = false;
			}
		} else {
			spaceState = false;
		}
		String weightStr = weightEditText.getText().toString().trim();
		if (TxtUtils.checkNumberDecimalPlus(weightStr)) {
			double weight = Double.parseDouble(weightStr);
			if (weight <= 999.99) {
				weightState = true;
			} else {
				weightState = false;
			}
		} else {
			weightState = false;
		}

		// Length is optional: empty is valid. Otherwise it must be above 1 and at most 99.99, so 1
		// fails and 12.5 passes.
		String lenStr = lenEditText.getText().toString().trim();
		if ("".equals(lenStr)) {
			lenState = true;
		} else if (TxtUtils.checkNumberDecimalPlus(lenStr)) {
			double len = Double.parseDouble(lenStr);
			if (len > 1 && len <= 99.99) {
				lenState = true;
			} else {
				lenState = false;
			}
		} else {
			lenState = false;
		}

		// The button only changes its background and stays clickable. This test covers the four
		// photo flags, the type and the three numeric flags; the plate flags are checked only in
		// ok_click.
		if (roadState && bottomState && headState && driveState && typeState
				&& lenState && spaceState && weightState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * Only afterTextChanged is used, so every edit to any of the five inputs reruns the full
	 * checkState.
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
	 * 上传照片至服务器
	 */
	private void uploadPhoto() {
		// Created on the first upload and reused after that. Both callbacks read uploading to find
		// the current photo, so it must keep its value until they run.
		if (uploadUtil == null) {
			uploadUtil = new IUploadUtil() {
				@Override
				public void onUploadErr(String show) {
					// An empty message comes from the malformed-reply path in mHandler and is
					// replaced by a default text.
					if ("".equals(show)) {
						show = "调用图片上传接口失败！";
					}
					ShowUtils.showToast(AddTruckActivity.this, show);
					// 上传失败状态图标
					if (uploading.equals(PhotoName_head)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai,
								headStateImageView, displayImageOptions);
						// On failure the state flag stays false, so the submit check asks for this
						// photo again. Clearing the slot keeps the failed photo out of the queue
						// until the user picks it again.
						upload_waiting[0] = false;
					} else if (uploading.equals(PhotoName_bottom)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai,
								bottomStateImageView, displayImageOptions);
						upload_waiting[1] = false;
					} else if (uploading.equals(PhotoName_road)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai,
								roadStateImageView, displayImageOptions);
						upload_waiting[2] = false;
					} else if (uploading.equals(PhotoName_drive)) {
						imageLoader.displayImage("drawable://" + R.drawable.shangchuanshibai,
								driveStateImageView, displayImageOptions);
						upload_waiting[3] = false;
					}
					// A failure still advances the queue, so one bad upload does not block the
					// photos waiting behind it.
					loadingContinue();
				}

				@Override
				public void onUploadDone(String info) {
					// Success is posted to mHandler rather than handled here, so the state fields
					// and views change on the handler's thread.
					Message message = mHandler
							.obtainMessage(Handler_Message_UploadOk);
					message.obj = info;
					mHandler.sendMessage(message);
				}
			};
		}
		// uploadFile receives the photo's file name, not a full path.
		uploadUtil.uploadFile(uploading);
	}

	/**
	 * 执行下一张等待中的图片上传 没有则检查输入状态
	 */
	private void loadingContinue() {
		// Slots are served in fixed order head, bottom, road, drive, not in the order the photos
		// were picked. When none is waiting, uploading is reset to empty so the next pick starts
		// at once, and checkState refreshes the button.
		if (upload_waiting[0]) {
			uploading = PhotoName_head;
			uploadPhoto();
		} else if (upload_waiting[1]) {
			uploading = PhotoName_bottom;
			uploadPhoto();
		} else if (upload_waiting[2]) {
			uploading = PhotoName_road;
			uploadPhoto();
		} else if (upload_waiting[3]) {
			uploading = PhotoName_drive;
			uploadPhoto();
		} else {
			uploading = "";
			checkState();
		}
	}

	/**
	 * 保存车辆信息
	 */
	private void saveCars() {
		try {
			JSONObject jsonObject = new JSONObject();

			// The user id comes from the UserInfo JSON stored through InfoKeeper; if that data is
			// missing or has no userId, the JSONException skips the request silently.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject jTemp = new JSONObject(data);
			String userId = jTemp.getString("userId");
			jsonObject.put("userId", userId);

			String guaStr = guaEditText.getText().toString().trim();
			String preStr = preEditText.getText().toString().trim();
			String spaceStr = spaceEditText.getText().toString().trim();
			String weightStr = weightEditText.getText().toString().trim();
			String lenStr = lenEditText.getText().toString().trim();

			jsonObject.put("licensePlateHead", preStr);
			// Optional inputs left empty are sent as empty strings. carTypeId is sent as it
			// stands; ok_click only allows submission once a type is set.
			jsonObject.put("licensePlateTail", guaStr);
			jsonObject.put("carLength", lenStr);
			jsonObject.put("carTypeId", carTypeId);
			jsonObject.put("weightTon", weightStr);
			jsonObject.put("spaceStere", spaceStr);
			jsonObject.put("carHeadImage", head_urlDB);
			jsonObject.put("carTailImage", bottom_urlDB);
			jsonObject.put("carLicenseHeadtailImage", drive_urlDB);
			jsonObject.put("roadTransportPermitsImage", road_urlDB);
			jsonObject.put("carHeadImageSmall", head_urlDB_s);
			jsonObject.put("carTailImageSmall", bottom_urlDB_s);
			jsonObject.put("carLicenseHeadtailImageSmall", drive_urlDB_s);
			jsonObject.put("roadTransportPermitsImageSmall", road_urlDB_s);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// Pending requests are cancelled before _what is changed, so a late reply is less
			// likely to be read under the new tag.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_addTruck_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_addTruck, entity,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新车辆信息
	 */
	private void updateCars() {
		try {
			JSONObject jsonObject = new JSONObject();

			// Same body as saveCars, except the record id from the loaded truckInfo replaces
			// userId. It is reached only after a confirmation in state 0.
			String id = truckInfo.getString("id");
			jsonObject.put("id", id);

			String guaStr = guaEditText.getText().toString().trim();
			String preStr = preEditText.getText().toString().trim();
			String spaceStr = spaceEditText.getText().toString().trim();
			String weightStr = weightEditText.getText().toString().trim();
			String lenStr = lenEditText.getText().toString().trim();

			jsonObject.put("licensePlateHead", preStr);
			jsonObject.put("licensePlateTail", guaStr);
			jsonObject.put("carLength", lenStr);
			jsonObject.put("carTypeId", carTypeId);
			jsonObject.put("weightTon", weightStr);
			jsonObject.put("spaceStere", spaceStr);
			jsonObject.put("carHeadImage", head_urlDB);
			jsonObject.put("carTailImage", bottom_urlDB);
			jsonObject.put("carLicenseHeadtailImage", drive_urlDB);
			jsonObject.put("roadTransportPermitsImage", road_urlDB);
			jsonObject.put("carHeadImageSmall", head_urlDB_s);
			jsonObject.put("carTailImageSmall", bottom_urlDB_s);
			jsonObject.put("carLicenseHeadtailImageSmall", drive_urlDB_s);
			jsonObject.put("roadTransportPermitsImageSmall", road_urlDB_s);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_updateCars_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_updateCars, entity,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取车辆信息
	 */
	private void getTruckInfo(String truckId) {
		// Sets the tag the reply will carry, then requests the record by appending the id to the
		// query URL.
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_getTruckInfo_ok;
		HttpUtil.get(ConfigInfo.method_queryCars + truckId, asyncHttpResponseHandler);
	}

	/**
	 * 删除车辆信息
	 */
	private void deleteCars(String truckId) {
		// Delete is an HTTP GET with the id appended, answered through the shared response
		// handler.
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_deleteCars_ok;
		HttpUtil.get(ConfigInfo.method_deleteCars + truckId, asyncHttpResponseHandler);
	}

	/**
	 * One tag for all HTTP calls. Each request method sets it just before sending, and onSuccess
	 * stamps it on the message, so a reply is read as whichever request last set it.
	 */
	public int _what = Handler_Message_getTruckInfo_ok;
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
			// A failed request only shows a connection toast. No message is posted, so nothing in
			// mHandler runs and the screen stays open.
			ShowUtils.showToast(AddTruckActivity.this,
					getResources().getString(R.string.connect_failed));
		}
	};
}
