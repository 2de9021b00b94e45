/*
 * Runs the app's entry screen: it gets the user logged in, syncs reference data and versions from
 * the server, then opens the right feature screen and routes between screens as they return. The
 * path runs onCreate → login() → either the guide/login screens or init(). A login result goes to
 * pdcLogin, whose reply calls init(), then flagsInfo → checkTruckType → checkGoodsType →
 * checkCitiesInfo → getUserInfo → initDone → defaultGuide → guideTo. Every HTTP request uses the
 * single asyncHttpResponseHandler, and the shared _what field tells mHandler which step a reply
 * belongs to. Because of that, each step sets _what and cancels pending requests before it sends
 * its own.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import nick.common.ConfigInfo;
import nick.common.fragment.Welcome_Fragment;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.IDownloadUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private TopView topView;

	private ImageView initImageView;

	/**
	 * Created and attached by showWelcomeFragment under Fragment_Tag_Welcome.
	 */
	private Welcome_Fragment welcomeFragment;
	private static final String Fragment_Tag_Welcome = "welcome";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide what
	 * follows each child screen. The public ones are paired with screens in guideTo.
	 */
	private static final int RequestCode_to_GuideActivity = 101;
	private static final int RequestCode_to_LoginActivity = 102;
	public static final int RequestCode_to_PublishDirectionalListActivity = 110;
	public static final int RequestCode_to_MyActivity = 111;
	public static final int RequestCode_to_MessageListActivity = 112;
	public static final int RequestCode_to_PublishBiddingListActivity = 114;
	public static final int RequestCode_to_OrderListActivity = 115;
	public static final int RequestCode_to_StoreOrderListActivity = 116;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always count as more than 2000 ms ago.
	 */
	private long exitTime = 0;

	/**
	 * 极光推送的MainReceiver
	 */
	private MainReceiver myReceiver = null;

	/**
	 * Message codes, one per request step; _what carries one of them so mHandler knows which
	 * parser to run on the reply body.
	 */
	private static final int Handler_Message_getUserInfo_ok = 201;
	private static final int Handler_Message_flagsInfo_ok = 202;
	private static final int Handler_Message_checkTruckType_ok = 204;
	private static final int Handler_Message_checkGoodsType_ok = 205;
	private static final int Handler_Message_checkCitiesInfo_ok = 206;
	private static final int Handler_Message_init = 207;

	/**
	 * Profile from the user info request with "userId" added; set to null on logout or invalid
	 * login, and read by defaultGuide, setAlias and onNewIntent.
	 */
	private JSONObject userInfo;
	/**
	 * The server's "data" object from the flags request; holds the app versions and the version
	 * numbers of the truck type, goods type and city lists, which the check steps compare with the
	 * cached ones. It must be set before checkTruckType runs.
	 */
	private JSONObject latestFlags;
	/**
	 * Set when the server's version_android is above the installed version; initDone then offers
	 * an optional update.
	 */
	private boolean _hasNewApp = false;
	/**
	 * Set on a forced update; onKeyDown then exits on a single back press instead of asking for a
	 * second.
	 */
	private boolean _mustNewApp = false;
	private static final int Handler_Message_versionLatest_ok = 210;

	public static final int Handler_Message_pdcLogin_ok = 281;

	/**
	 * Kept so the login reply handler can store the user name next to the returned token.
	 */
	private String _user;
	private String _pwd;

	/**
	 * Values of the "opType" extra read by onNewIntent.
	 */
	public static final int NewIntent_OpType_ACTION_NOTIFICATION_OPENED = 1;
	public static final int NewIntent_OpType_LoginInfo_invalid = 2;

	/**
	 * Step the next reply belongs to. With one response handler for all requests, a reply from an
	 * earlier request would be parsed as the current step, so each request cancels pending ones
	 * first.
	 */
	public int _what = Handler_Message_getUserInfo_ok;
	/**
	 * Shared by all requests; hands the raw body to mHandler tagged with the current _what, so all
	 * parsing happens in handleMessage.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			// the login response carries the token, so it is not printed
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + (_what == Handler_Message_pdcLogin_ok ? "" : content));
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			// Only a failed user info request reopens login; a failure at any other step shows the
			// toast and the chain stops there.
			ShowUtils.showToast(MainActivity.this, getResources().getString(R.string.connect_failed));

			if (_what == Handler_Message_getUserInfo_ok) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, RequestCode_to_LoginActivity);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Each case parses the body as JSON and treats "status" 200 as success; any other status
		// is shown through ShowUtils.showErr.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case Handler_Message_init :
					init();
					break;
				case Handler_Message_getUserInfo_ok :
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							String data = CommonUtils.getString(resObj, "data");
							// An empty "data" string means no profile came back, so the user is
							// sent to log in again.
							if ("".equals(data)) {
								Intent intent = new Intent(MainActivity.this, LoginActivity.class);
								startActivityForResult(intent, RequestCode_to_LoginActivity);
							}
							else {
								userInfo = new JSONObject(data);

								// Stored login info holds the userId at index 2 and the token at
								// index 3; the userId is copied into the profile so setAlias can
								// use it as the push alias.
								String[] loginInfo =  InfoKeeper.getLoginInfo();
								userInfo.put("userId", loginInfo[2]);
								InfoKeeper.setUserInfo(userInfo);

								initDone();
							}
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							startActivityForResult(intent, RequestCode_to_LoginActivity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivityForResult(intent, RequestCode_to_LoginActivity);
					}
					break;
				case Handler_Message_flagsInfo_ok :
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							latestFlags = resObj.getJSONObject("data");
							int version_android = latestFlags.getInt("version_android");
							int version_android_force = latestFlags.getInt("version_android_force");
							// Argument order matches getFlagsInfo: goods type, truck type, city,
							// then the two app versions; this call passes -1 in the three list
							// slots and fills only the versions.
							InfoKeeper.setFlagsInfo(-1, -1, -1, version_android, version_android_force);

							int appVersion = CommonUtils.getAppVersion(MainActivity.this);
							// Example: force version 12 against installed 10 opens this dialog;
							// updating fetches the download URL, while refusing or cancelling ends
							// the process.
							if(version_android_force > appVersion) {
								_mustNewApp = true;
								String show = "您的APP版本太旧，如果不更新将无法继续使用，是否更新？";
								AlertDialog dialogIn = new AlertDialog.Builder(MainActivity.this).setTitle("更新提醒").setMessage(show)
										.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												versionLatest();
												dialog.dismiss();
											}
										}).setNeutralButton("狠心拒绝", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();

												finish();
												System.exit(0);
											}
									   }).setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											finish();
											System.exit(0);
										}
									} ).create();
								dialogIn.show();
								// Leaves the case before checkTruckType, so the startup chain
								// waits at the forced update dialog.
								break;
							}

							// Example: version_android 11 against installed 10 sets the flag; the
							// prompt appears only later, in initDone, after the profile loads.
							if(version_android > appVersion) {
								_hasNewApp = true;
							}

							checkTruckType();
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case Handler_Message_checkTruckType_ok : {
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONArray data = resObj.getJSONArray("data");
							int car_type = latestFlags.getInt("car_type");
							// The new truck type version is saved together with its list, so the
							// next launch skips the download unless the server's number is higher.
							// On a non-200 status nothing is saved, and the chain still moves on
							// to goods types.
							InfoKeeper.setFlagsInfo(-1, car_type, -1, -1, -1);
							InfoKeeper.setData("TruckTypeInfo", data.toString());
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
						}

						checkGoodsType();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case Handler_Message_checkGoodsType_ok : {
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONArray data = resObj.getJSONArray("data");
							int cargo_type = latestFlags.getInt("cargo_type");
							// Same pattern as the truck types, in the first slot of the flags
							// info.
							InfoKeeper.setFlagsInfo(cargo_type, -1, -1, -1, -1);
							InfoKeeper.setData("GoodsTypeInfo", data.toString());
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
						}

						checkCitiesInfo();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case Handler_Message_checkCitiesInfo_ok : {
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONArray data = resObj.getJSONArray("data");
							int city = latestFlags.getInt("city");
							// Same pattern in the third slot; after the city step the chain goes
							// on to the user profile.
							InfoKeeper.setFlagsInfo(-1, -1, city, -1, -1);
							InfoKeeper.setData("CitiesInfo", data.toString());
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
						}

						getUserInfo();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case Handler_Message_versionLatest_ok :
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONObject data = resObj.getJSONObject("data");
							// downloadApp returns without action when this is empty or "null".
							String url = data.getString("updateUrl");
							downloadApp(url);
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case Handler_Message_pdcLogin_ok :
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {

							JSONObject data = resObj.getJSONObject("data");
							// The token is stored at index 3, which login() checks at the next
							// start; the password slot is stored empty.
							String token = data.getString("token");
							JSONObject spPdcUserBean = data.getJSONObject("spPdcUserBean");
							String userId = spPdcUserBean.getString("userId");
							InfoKeeper.setLoginInfo(_user, "", userId, token);

							// A successful login starts the startup chain from the flags request.
							init();
						}
						else {
							ShowUtils.showErr(MainActivity.this, resObj);
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							startActivityForResult(intent, RequestCode_to_LoginActivity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.main);

		// Sets up the singleton image loader with default settings; images with an empty URI show
		// the yhg drawable, and disk caching is on.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(configuration);

		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.yhg)
				.cacheOnDisk(true)
				.build();

		initView();

		// InfoKeeper has to be initialized before login() reads stored login info.
		InfoKeeper.init(getBaseContext());
		login();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.main_top);
		topView.setTitle(getResources().getString(R.string.app_name));

		initImageView = (ImageView) findViewById(R.id.main_initimg);
	}

	/**
	 * An empty token at index 3 means not logged in. needGuide picks the guide screen first or
	 * login directly, with the matching request code, so onActivityResult continues the right way.
	 */
	private void login() {
		if("".equals(InfoKeeper.getLoginInfo()[3])) {
			Intent intent = new Intent(MainActivity.this, InfoKeeper.needGuide() ? GuideActivity.class : LoginActivity.class);
			startActivityForResult(intent, InfoKeeper.needGuide() ? RequestCode_to_GuideActivity : RequestCode_to_LoginActivity);
		}
		else {
			init();
		}
	}

	/**
	 * 处理从其他Activity返回的结果
	 *
	 * @param requestCode
	 *            请求码，处理不同请求
	 * @param resultCode
	 *            返回码，如果是Activity.RESULT_OK则继续处理
	 * @param data
	 *            返回的数据，在requestCode==XX&&reslutCode==XX时处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns without a result the code understands ends the whole
		// process. When resultCode is not RESULT_OK, the && short-circuits before data is used.
		switch (requestCode) {
            case RequestCode_to_GuideActivity :
                if (resultCode == RESULT_OK) {
                    // The guide is marked as seen so later starts go straight to login.
                    InfoKeeper.setNeedGuide(false);
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, RequestCode_to_LoginActivity);
                }
                else {
                    finish();
                    System.exit(0);
                }

                break;
            case RequestCode_to_LoginActivity :
                if (resultCode == RESULT_OK) {
                    // The login screen returns raw credentials, which pdcLogin sends to the
                    // server.
                    String user = data.getStringExtra("user");
                    String pwd = data.getStringExtra("pwd");
                    pdcLogin(user, pwd);
                }
                else {
                    finish();
                    System.exit(0);
                }

                break;
            case RequestCode_to_PublishDirectionalListActivity :
                // Feature screens switch to each other by returning a "guideTo" code; since each
                // is started from here, every switch passes through this method.
                if (resultCode == RESULT_OK && data.hasExtra("guideTo")) {
                    int guideTo = data.getIntExtra("guideTo", -1);
                    guideTo(guideTo);
                }
                else {
                    finish();
                    System.exit(0);
                }

                break;
            case RequestCode_to_MyActivity :
                if (resultCode == RESULT_OK) {
                    // A "quit" extra is checked before "guideTo"; quit=true clears the profile and
                    // reopens login, while quit=false falls through to exit.
                    if (data.hasExtra("quit")) {
                        if (data.getBooleanExtra("quit", false)) {
                            userInfo = null;
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivityForResult(intent, RequestCode_to_LoginActivity);
                            return;
                        }
                    }
                    else if (data.hasExtra("guideTo")) {
                        int guideTo = data.getIntExtra("guideTo", -1);
                        guideTo(guideTo);
                        return;
                    }
                }

                finish();
                System.exit(0);

                break;
            case RequestCode_to_MessageListActivity :
                if (resultCode == RESULT_OK && data.hasExtra("guideTo")) {
                    int guideTo = data.getIntExtra("guideTo", -1);
                    guideTo(guideTo);
                }
                else {
                    finish();
                    System.exit(0);
                }

                break;
            case RequestCode_to_PublishBiddingListActivity :
                if (resultCode == RESULT_OK && data.hasExtra("guideTo")) {
                    int guideTo = data.getIntExtra("guideTo", -1);
                    guideTo(guideTo);
                }
                else {
                    finish();
                    System.exit(0);
                }

                break;
            case RequestCode_to_OrderListActivity :
                if (resultCode == RESULT_OK && data.hasExtra("guideTo")) {
                    int guideTo = data.getIntExtra("guideTo", -1);
                    guideTo(guideTo);
                }
                else {
                    finish();
                    System.exit(0);
                }

                break;
            case RequestCode_to_StoreOrderListActivity :
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("quit")) {
                        if (data.getBooleanExtra("quit", false)) {
                            userInfo = null;
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivityForResult(intent, RequestCode_to_LoginActivity);
                            return;
                        }
                    }
                    else if (data.hasExtra("guideTo")) {
                        int guideTo = data.getIntExtra("guideTo", -1);
                        guideTo(guideTo);
                        return;
                    }
                }

                finish();
                System.exit(0);

                break;
            // This code is not among the constants; it only handles a quit result by reopening
            // login, and any other result leaves this screen as it is.
            case 10001 :
                if (resultCode == RESULT_OK && data.hasExtra("quit")) {
                    boolean quit = data.getBooleanExtra("quit", false);
                    if (quit) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, RequestCode_to_LoginActivity);
                    }
                }

                break;
            default :
                break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms: the first shows a toast and records the time, and
		// the second ends the process. When a forced update is pending, the first press exits.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				if(!_mustNewApp) {
                    ShowUtils.showToast(this, "再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                    return true;
                }
			}

            finish();
            System.exit(0);

            return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Entry to the startup chain, used after login succeeds or when a stored token exists.
	 */
	private void init() {
		flagsInfo();
	}

	private void JPush_Init() {
		// Unregisters the earlier receiver so a second login does not register it twice.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		myReceiver = new MainReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorratra.hybsc.broadcast.SystemMessage");
		registerReceiver(myReceiver, intentFilter);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(getBaseContext());

		// Needs userInfo, so JPush_Init runs only from initDone, after the profile has loaded.
		setAlias();
	}

	/**
	 * Called once the profile has loaded: push setup, hiding the init image, then the optional
	 * update prompt or the first screen. Choosing to update does not open any screen.
	 */
	private void initDone() {
		JPush_Init();

		initImageView.setVisibility(View.GONE);

		if(_hasNewApp) {
			String show = "检测到您的APP有新版本，是否需要更新？";
			AlertDialog dialogIn = new AlertDialog.Builder(this).setTitle("更新提醒").setMessage(show)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							versionLatest();
							dialog.dismiss();
						}
					}).setNeutralButton("狠心拒绝", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							defaultGuide();
						}
					} ).create();
			dialogIn.show();
		}
		else {
			defaultGuide();
		}
	}

	/**
	 * Users of type 3 go to the store order list (code 9); any other type, or a missing "type"
	 * (JSONException), goes to the directional list (code 5).
	 */
	private void defaultGuide() {
		try {
            if (userInfo.getInt("type") == 3) {
                guideTo(9);
                return;
            }
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		guideTo(5);
	}

	private void showWelcomeFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		welcomeFragment = new Welcome_Fragment();
		// Replaces whatever is in the main_above container and tags the fragment so it can be
		// found later.
		transaction.replace(R.id.main_above, welcomeFragment, Fragment_Tag_Welcome);
		transaction.commit();
	}

	private void getUserInfo() {
		String[] loginInfo =  InfoKeeper.getLoginInfo();

		RequestParams params = new RequestParams();
		params.put("userId", loginInfo[2]);
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_getUserInfo_ok;
		// Authenticated call: the header carries the userId and token from stored login info.
		HttpUtil.setMyHeader(loginInfo[2], loginInfo[3]);
		HttpUtil.get(ConfigInfo.method_userinfo, params,
				asyncHttpResponseHandler);
	}

	/**
	 * First request of the startup chain; its reply sets latestFlags and checks the app version.
	 */
	private void flagsInfo() {
		_what = Handler_Message_flagsInfo_ok;
		HttpUtil.cancelRequests(getBaseContext());
		HttpUtil.get(ConfigInfo.method_flagsInfo,
				asyncHttpResponseHandler);
	}

	/**
	 * Downloads truck types only when the server's version is higher than the cached slot 1.
	 * Example: server 5 and cached 4 fetches the list; 4 and 4 skips straight to goods types.
	 */
	private void checkTruckType() {
		try {
			int car_type = latestFlags.getInt("car_type");
			if (car_type > InfoKeeper.getFlagsInfo()[1]) {
				_what = Handler_Message_checkTruckType_ok;
				HttpUtil.cancelRequests(getBaseContext());
				HttpUtil.get(ConfigInfo.method_carType,
						asyncHttpResponseHandler);
			}
			else {
				checkGoodsType();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule against cached slot 0; it moves on to cities when no download is needed.
	 */
	private void checkGoodsType() {
		try {
			int cargo_type = latestFlags.getInt("cargo_type");
			if (cargo_type > InfoKeeper.getFlagsInfo()[0]) {
				_what = Handler_Message_checkGoodsType_ok;
				HttpUtil.cancelRequests(getBaseContext());
				HttpUtil.get(ConfigInfo.method_cargoType,
						asyncHttpResponseHandler);
			}
			else {
				checkCitiesInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule against cached slot 2; it ends the list checks by requesting the user profile.
	 */
	private void checkCitiesInfo() {
		try {
			int city = latestFlags.getInt("city");
			if (city > InfoKeeper.getFlagsInfo()[2]) {
				_what = Handler_Message_checkCitiesInfo_ok;
				HttpUtil.cancelRequests(getBaseContext());
				HttpUtil.get(ConfigInfo.method_provinceAndCity,
						asyncHttpResponseHandler);
			}
			else {
                getUserInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void to_order() {

	}

	/**
	 * Registers the user with push under their userId as alias; a missing or rejected alias is
	 * only reported with a toast.
	 */
	private void setAlias() {
		String alias = CommonUtils.getString(userInfo, "userId");
		if (TextUtils.isEmpty(alias)) {
			ShowUtils.showToast(this, "用户ID获取失败！");
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			ShowUtils.showToast(this, "用于推送的用户别名不符合规范！");
			return;
		}

		String tag = CommonUtils.getString(userInfo, "belongCompanyId");
		tag ="";
		// With an empty tag, only the alias is registered and the tags are passed as null.
		if ("".equals(tag)) {
			JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mAliasCallback);
			return;
		}

		if (!ExampleUtil.isValidTagAndAlias(tag)) {
			ShowUtils.showToast(this, "用于推送的用户标签不符合规范！");
			return;
		}

		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add(tag);

		// 调用JPush API设置Alias
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, tagSet, mAliasCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush lifecycle hooks paired with this activity's resume and pause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {

        // Unregistered before super.onDestroy and set to null so it cannot be unregistered twice.
        if(myReceiver != null){
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent without "opType" gets -1 and is ignored.
		int opType = intent.getIntExtra("opType", -1);
		if(opType == -1) {
			return;
		}

		if(opType == NewIntent_OpType_LoginInfo_invalid) {
			// All four stored login slots are cleared, so login() will also ask for credentials at
			// the next start.
			InfoKeeper.setLoginInfo("", "", "", "");
			userInfo = null;
			Intent intent2 = new Intent(MainActivity.this, LoginActivity.class);
			startActivityForResult(intent2, RequestCode_to_LoginActivity);
		}
		else if(opType == NewIntent_OpType_ACTION_NOTIFICATION_OPENED) {
			System.out.println("NewIntent_OpType_ACTION_NOTIFICATION_OPENED---->");

			// An opened notification shows the message list (code 4), but only when a profile is
			// loaded; otherwise the user logs in first.
			if(userInfo == null) {
				Intent intent2 = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent2, RequestCode_to_LoginActivity);
			}
			else {
				guideTo(4);
			}
		}
		else {
			System.out.println("未知的操作类型！");
		}
	}

	public void refreshUserInfo() {

	}

	/**
	 * Asks the server for the update download URL; the reply goes to downloadApp.
	 */
	private void versionLatest() {
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_versionLatest_ok;
		HttpUtil.get(ConfigInfo.method_versionLatest,
				asyncHttpResponseHandler);
	}

	private void downloadApp(String url) {
		System.out.println("downloadApp---->" + url);

		if (url == null || "".equals(url) || "null".equals(url)) {
			return;
		}

		try {
			// The downloader takes a JSON array of name/path entries; the name "update.apk" has to
			// match the file installApk looks for.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", "update.apk");
			jsonObject.put("path", url);
			jsonArray.put(jsonObject);

			IDownloadUtil imageDownloadUtil = new IDownloadUtil() {

				@Override
				public void onDownloadDone() {
					ShowUtils.showToast(MainActivity.this, "下载完毕!");
					// Installation starts only after the download reports done.
					installApk();
				}
			};

			imageDownloadUtil.downloadToSdcard(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the APK to the system installer only if the file exists and carries the same package
	 * name and signatures as this app.
	 */
	private void installApk() {
		File file = new File(ConfigInfo.sd_path + "update.apk");
		if (!file.exists()) {
			ShowUtils.showToast(this, "安装包已经不存在！");
		}
		else if (!isSignedAsThisApp(file)) {
			ShowUtils.showToast(this, "安装包校验失败！");
		}
		else {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse; the package name must
		// equal this app's.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, so the count and
			// order must also match.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends the credentials as a UTF-8 JSON body; the StringEntity constructor is what can throw
	 * UnsupportedEncodingException.
	 */
	private void pdcLogin(String user, String pwd) {
		_user = user;
		_pwd = pwd;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", user);
			jsonObject.put("pwd", pwd);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			_what = Handler_Message_pdcLogin_ok;
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(), ConfigInfo.method_pdcLogin, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	class MainReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * Result of the alias registration: code 0 is only logged, 6002 is a timeout shown with a
	 * retry hint, and any other code is shown with its number.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					System.out.println("JPushReceiver---->---->" + logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					System.out.println("JPushReceiver---->---->" + logs);
					ShowUtils.showToast(MainActivity.this, logs);
					break ;

				default:
					logs = "Failed with errorCode = " + code;
					System.out.println("JPushReceiver---->---->" + logs);
					ShowUtils.showToast(MainActivity.this, logs);
					break;
			}
		}

	};

	/**
	 * Maps screen codes 4–9 to feature screens, each started for result so its return comes back
	 * to onActivityResult. Any other code, including the -1 from a missing extra, opens the
	 * directional list like code 5.
	 */
	private void guideTo(int activityCode) {
		switch (activityCode) {
			case 4 :
				Intent intent4 = new Intent(MainActivity.this, MessageListActivity.class);
				startActivityForResult(intent4, RequestCode_to_MessageListActivity);
				break;
			case 5 :
				Intent intent5 = new Intent(MainActivity.this, PublishDirectionalListActivity.class);
				startActivityForResult(intent5, RequestCode_to_PublishDirectionalListActivity);
				break;
			case 6 :
				Intent intent6 = new Intent(MainActivity.this, MyActivity.class);
				startActivityForResult(intent6, RequestCode_to_MyActivity);
				break;
			case 7 :
				Intent intent7 = new Intent(MainActivity.this, PublishBiddingListActivity.class);
				startActivityForResult(intent7, RequestCode_to_PublishBiddingListActivity);
				break;
			case 8 :
				Intent intent8 = new Intent(MainActivity.this, OrderListActivity.class);
				startActivityForResult(intent8, RequestCode_to_OrderListActivity);
				break;
			case 9 :
				Intent intent9 = new Intent(MainActivity.this, StoreOrderListActivity.class);
				startActivityForResult(intent9, RequestCode_to_StoreOrderListActivity);
				break;
			default :
				Intent intentDefault = new Intent(MainActivity.this, PublishDirectionalListActivity.class);
				startActivityForResult(intentDefault, RequestCode_to_PublishDirectionalListActivity);
				break;
		}
	}

	/**
	 * Set up in onCreate before any image loads; public so other code can use the same loader and
	 * options.
	 */
	public ImageLoader imageLoader;
	public DisplayImageOptions displayImageOptions;
}
