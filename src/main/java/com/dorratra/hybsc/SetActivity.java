/*
 * Runs a settings screen that shows the installed version name, checks the server for the latest
 * version, and offers support call, feedback, about, update and logout actions. On creation,
 * versionLatest issues an HTTP GET. The response handler forwards the body to mHandler, which
 * parses it on the main thread, fills versionName_last, version_last and _url, and shows or hides
 * the new-version badge. update_click acts only once _url is set. downloadApp saves the package as
 * update.apk, and when the download reports done, installApk opens it only if its package name and
 * signing certificates match the running app. Logout clears stored login data and returns
 * RESULT_OK with a "quit" flag.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import nick.common.ConfigInfo;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.IDownloadUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity
{
	private static final int RequestCode_to_FeedbackActivity = 101;
	private static final int RequestCode_to_AboutActivity = 102;
	
	private static final int Handler_Message_versionLatest_ok = 201;
	
	private TopView topView;
	
	private TextView versionTextView;
	private ImageView newImageView;
	private int appVersion;
	private String versionName;
	private int version_last;
	/**
	 * Empty until a successful version response arrives, and update_click does nothing while _url
	 * is empty.
	 */
	private String versionName_last = "";
	private String _url = "";
	private JSONObject versionInfo = null;
	
	/**
	 * The message code that onSuccess stamps on each response so mHandler knows how to parse the
	 * body; versionLatest sets it before every request.
	 */
	public int _what = Handler_Message_versionLatest_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.set);
		initView();
	}
	
	private void initView()
	{
		topView = (TopView) findViewById(R.id.set_top);
		topView.setTitle(getResources().getString(R.string.set));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		versionTextView = (TextView) findViewById(R.id.set_body_update_txt);
		newImageView = (ImageView) findViewById(R.id.set_body_update_new);
		// appVersion is the integer compared against the server's innerVersion; versionName is
		// only displayed.
		appVersion = CommonUtils.getAppVersion(this);
		versionName = CommonUtils.getAppVersionName(this);
		versionTextView.setText(versionName);
		versionLatest();
	}
	
	public void service_click(View v)
	{
		String alertStr = "您确定要拨打客服电话 0123-45678900 ？";
		// Characters 11 to 23 of this string are the phone number, which is the range the span
		// below colors, so changing the text means moving those indices.
		SpannableStringBuilder ssb = new SpannableStringBuilder(alertStr);
		// highlight the phone number
		ssb.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 11, 24, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		AlertDialog dialogIn = new AlertDialog.Builder(this)
				.setTitle("拨打电话提醒")
				.setMessage(ssb)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:012345678900"));
						startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.create();
		dialogIn.show();
	}
	
	public void feedback_click(View v)
	{
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivityForResult(intent, RequestCode_to_FeedbackActivity);
	}
	
	public void about_click(View v)
	{
		Intent intent = new Intent(this, AboutActivity.class);
		startActivityForResult(intent, RequestCode_to_AboutActivity);
	}
	
	public void update_click(View v)
	{
		if(_url != null && !"".equals(_url))
		{
			// Compares integer versions, not names: an innerVersion of 12 against an installed 11
			// prompts for update, while 11 or lower shows the up-to-date toast.
			if(this.version_last > this.appVersion)
			{
				String alertStr = "有新版本" + versionName_last + "，您是否需要更新？";
				AlertDialog dialogIn = new AlertDialog.Builder(this)
						.setTitle("更新提醒")
						.setMessage(alertStr)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								downloadApp();
								dialog.dismiss();
							}
						})
						.setNeutralButton("狠心拒绝", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.create();
				dialogIn.show();
			}
			else
			{
				ShowUtils.showToast(this, "当前已是最新版本。");
			}
		}
	}
	
	public void quit_click(View v)
	{
		String alertStr = "您确定要退出账号？";
		AlertDialog dialogIn = new AlertDialog.Builder(this)
				.setTitle("退出提醒")
				.setMessage(alertStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Login data is cleared before finishing, so the caller is already logged
						// out when it reads "quit".
						InfoKeeper.setLoginInfo("", "", "", "");
						Intent intent = new Intent();
						intent.putExtra("quit", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.create();
		dialogIn.show();
	}
	
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onSuccess(String content)
		{
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			// Parsing is deferred to mHandler through a message carrying the raw body and the
			// current _what.
			Message msg = mHandler.obtainMessage();
			msg.what = _what;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onFailure(Throwable error)
		{
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			// A failure only shows a toast and leaves the version fields unchanged, so without an
			// earlier success the update button stays inert.
			ShowUtils.showToast(SetActivity.this, getResources().getString(R.string.connect_failed));
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and handleMessage may update views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case Handler_Message_versionLatest_ok :
						JSONObject resObj = new JSONObject((String) msg.obj);
						// Only status 200 updates the version fields; any other status passes the
						// whole response object to ShowUtils.showErr. A missing key throws a
						// JSONException caught below, leaving the fields partly set: without
						// "innerVersion", versionName_last changes but _url does not.
						if (resObj.getInt("status") == 200)
						{
							versionInfo = resObj.getJSONObject("data");
							versionName_last = versionInfo.getString("version");
							version_last = versionInfo.getInt("innerVersion");
							_url = versionInfo.getString("updateUrl");
							if(version_last > appVersion)
							{
								newImageView.setVisibility(View.VISIBLE);
							}
							else
							{
								newImageView.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							ShowUtils.showErr(SetActivity.this, resObj);
						}
						break;
					default :
						break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};
	
	
	/** 版本更新 */
	private void versionLatest()
	{
		String url = ConfigInfo.method_versionLatest;
		System.out.println("queryUserIdenti---->" + url);
		HttpUtil.cancelRequests(this.getBaseContext());
		// _what must be set before the request starts, because onSuccess reads it when the
		// response comes back.
		_what = Handler_Message_versionLatest_ok;
		HttpUtil.get(url, asyncHttpResponseHandler);
	}
	
	/** 下载并安装APP */
	private void downloadApp()
	{
		System.out.println("downloadApp---->" + this._url);
		// Besides the empty string, the literal text "null" is rejected as a URL.
		if(this._url != null && !"".equals(this._url) && !"null".equals(this._url))
		{
			try
			{
				JSONArray fullPathArray = new JSONArray();
				JSONObject jsonObj = new JSONObject();
				// This name must match the file installApk looks for under ConfigInfo.sd_path.
				jsonObj.put("name", "update.apk");
				jsonObj.put("path", this._url);
				fullPathArray.put(jsonObj);
				
				IDownloadUtil imageDownloadUtil = new IDownloadUtil()
				{
					@Override
					public void onDownloadDone()
					{
						ShowUtils.showToast(SetActivity.this, "下载完毕!");
						// Installation starts only from the download's completion callback.
						installApk();
					}
				};
				imageDownloadUtil.downloadToSdcard(fullPathArray);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/** 安装APP */
	private void installApk()
	{
		// The path is built by plain concatenation, so sd_path must end with a separator.
		File file = new File(ConfigInfo.sd_path + "update.apk");
		if(!file.exists())
		{
			ShowUtils.showToast(this, "安装包已经不存在！");
		}
		else if(!hasSameSignatures(file))
		{
			ShowUtils.showToast(this, "安装包校验失败！");
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	/** 校验安装包与当前APP的包名和签名一致 */
	private boolean hasSameSignatures(File file)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Returns false when the archive cannot be parsed, carries no signatures, or declares a
		// different package.
		if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(installedInfo.signatures == null)
			{
				return false;
			}
			// Compared as sets, so order and repeats do not matter: installed [A, B] matches
			// archive [B, A], but [A] does not match [A, B].
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
