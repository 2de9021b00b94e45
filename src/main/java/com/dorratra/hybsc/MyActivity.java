/*
 * Shows the signed-in user's contact name, phone and company from the stored user info, and
 * reveals the manager section only for user type 0. Buttons open child screens under distinct
 * request codes. `onActivityResult` then passes a quit flag from settings back to this screen's
 * caller, and switches between the history directional and history bidding lists, handing over the
 * company id and name. Bottom-menu choices end the screen with a `guideTo` result. Its response
 * callback and Handler follow the same `_what` tagging as the message list.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import nick.common.fragment.Menu_Fragment;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity  implements Menu_Fragment.OnMenuListener {
	
	private final static int Handler_Message_getMyGoodsSourceList_ok=201;
	
	private TopView topView;
	private TextView comTextView;
	private TextView nameTextView;
	private TextView phoneTextView;
	private JSONObject userInfo;//当前用户信息
	private LinearLayout managerLinearLayout;//管理员
	////////////////////*以下是网络请求相关*////////////////////////
	private long exitTime = 0;
	/**
	 * Copied into each reply's `Message.what`; it only ever holds the goods-source code, the
	 * single case `handleMessage` handles.
	 */
	public int _what=Handler_Message_getMyGoodsSourceList_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {  
	    @Override  
	    public void onSuccess(String content) {  
	        System.out.println("asyncHttpResponseHandler---->onSuccess---->"+content);
	        // Hands the body to `mHandler`, so parsing happens on the Handler's thread, not in the
	        // HTTP callback.
	        Message message = mHandler.obtainMessage();
	        message.what = _what;
	        message.obj = content;
	        mHandler.sendMessage(message);
	    }  
	    @Override  
	    public void onFailure(Throwable error) {  
	        System.out.println("asyncHttpResponseHandler---->onFailure---->"+error.getMessage());
	        // Failure only shows a toast; this screen has no loading indicator to stop.
	        ShowUtils.showToast(MyActivity.this, getResources().getString(R.string.connect_failed));
	    }  
	}; 
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj = null;
			int status = -1;
			switch (msg.what) {
			case Handler_Message_getMyGoodsSourceList_ok:
				try {
					// Any status other than 200 shows the server error; a body that is not JSON,
					// or has no `status`, only prints a trace.
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					if (status == 200) {
						resObj.getJSONObject("data");
					}else {
						ShowUtils.showErr(MyActivity.this, resObj);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before `setContentView`, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my);
		// Read only once here and used by `initView` to fill the header, so later changes to the
		// stored info show only when the screen is created again.
		userInfo=InfoKeeper.getUserInfo();
		initView();
	}

	private void initView() {
		Resources resources=getResources();
		topView=(TopView)findViewById(R.id.my_top);
		topView.setTitle(resources.getString(R.string.my));
		Menu_Fragment menu_fragment=(Menu_Fragment)getFragmentManager().findFragmentById(R.id.my_menu_fragment);
		menu_fragment.M_x_Show(4);
		comTextView=(TextView)findViewById(R.id.my_body_top_com);
		nameTextView=(TextView)findViewById(R.id.my_body_top_name);
		phoneTextView=(TextView)findViewById(R.id.my_body_top_phone);
		managerLinearLayout=(LinearLayout)findViewById(R.id.my_body_sets_manager_layout);
		// All reads share one try block. A missing key, for example `mobile`, throws and skips the
		// phone, company and manager-visibility lines after it, leaving those views as the layout
		// defines them.
		try {
			String responName = userInfo.getString("responName");
			nameTextView.setText(responName);
			String mobile = userInfo.getString("mobile");
			// The phone number is shown in parentheses; for example, 123 becomes (123).
			phoneTextView.setText("(" + mobile + ")");
			// The company name sits inside the nested `spPdcCompany` object, not as a top-level
			// key.
			String companyName = userInfo.getJSONObject("spPdcCompany").getString("companyName");
			comTextView.setText(companyName);
			
			int type = userInfo.getInt("type");
			// Only type 0 shows the manager section; every other value hides it with `GONE`, so it
			// takes no space.
			if (type==0) {//管理员
				managerLinearLayout.setVisibility(View.VISIBLE);
			}else {
				managerLinearLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getMyGoodsSourceList(){

	}

	/**
	 * Menu choices return `guideTo` 5, 4 or 8 with `RESULT_OK` and finish so the caller can switch
	 * screens; `onM4` does nothing here.
	 */
	@Override
	public void onM1(Menu_Fragment menu_fragment) {
		Intent data=new Intent();
		data.putExtra("guideTo", 5);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public void onM2(Menu_Fragment menu_fragment) {
		Intent data=new Intent();
		data.putExtra("guideTo", 4);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public void onM3(Menu_Fragment menu_fragment) {
		Intent data=new Intent();
		data.putExtra("guideTo", 8);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public void onM4(Menu_Fragment menu_fragment) {
		
	}
	
	/**
	 * Each `*_click` method takes a `View`, the signature a layout `onClick` attribute needs. Each
	 * opens its screen under its own request code so the result can be told apart.
	 */
	public void goods_click(View view){//历史货源
		Intent intentPublishDirectional=new Intent(MyActivity.this,HistoryDirectionalListActivity.class);
		startActivityForResult(intentPublishDirectional,RequestCode_to_HistoryDirectionalListActivity);
	}
	
	public void order_click(View view){//完成订单
		Intent intent=new Intent(MyActivity.this,FinishOrderListActivity.class);
		startActivityForResult(intent,RequestCode_to_FinishOrderListActivity);
	}
	
	public void gname_click(View view){//我的品名
		Intent intent=new Intent(MyActivity.this,MyGoodsNameListActivity.class);
		startActivityForResult(intent,RequestCode_to_MyGoodsNameListActivity);
	}
	
	public void mycom_click(View view){//名下公司
		Intent intent=new Intent(MyActivity.this,MyCompanyListActivity.class);
		startActivityForResult(intent,RequestCode_to_MyCompanyListActivity);
	}
	
	public void childcom_click(View view){//子公司
		Intent intent=new Intent(MyActivity.this,ChildCompanyListActivity.class);
		startActivityForResult(intent,RequestCode_to_ChildCompanyListActivity);
	}
	
	public void friendcom_click(View view){//好友关系
		Intent intent=new Intent(MyActivity.this,FriendCompanyListActivity.class);
		startActivityForResult(intent,RequestCode_to_FriendCompanyListActivity);
	}
	
	public void manager_click(View view){//帐号管理
		Intent intent=new Intent(MyActivity.this,MyManagerActivity.class);
		startActivityForResult(intent,RequestCode_to_MyManagerActivity);
	}
	
	public void set_click(View view){//设置
		Intent intent_set=new Intent(MyActivity.this,SetActivity.class);
		startActivityForResult(intent_set,RequestCode_to_SetActivity);
	}
	
	
	/**
	 * Request codes, all distinct (110 to 120), that `onActivityResult` matches on.
	 */
	public static final int RequestCode_to_PublishDirectionalActivity=110;
	public static final int RequestCode_to_PricedPeopleActivity=111;
	public static final int RequestCode_to_SetActivity=112;
	public static final int RequestCode_to_MyGoodsNameListActivity=113;
	public static final int RequestCode_to_MyCompanyListActivity=114;
	public static final int RequestCode_to_FriendCompanyListActivity=115;
	public static final int RequestCode_to_MyManagerActivity=116;
	public static final int RequestCode_to_HistoryDirectionalListActivity=117;
	public static final int RequestCode_to_ChildCompanyListActivity=118;
	public static final int RequestCode_to_HistoryBiddingListActivity=119;
	public static final int RequestCode_to_FinishOrderListActivity=120;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean hasExtra;
		switch (requestCode) {
		// A quit request from settings is passed on. This screen returns `RESULT_OK` with `quit`
		// true to its own caller and finishes, so the exit can travel further up.
		case RequestCode_to_SetActivity:
			if (resultCode == RESULT_OK) {
				hasExtra = data.hasExtra("quit");
				if (hasExtra) {
					boolean quit = data.getBooleanExtra("quit", false);
					if (quit) {
						Intent intent = new Intent();
						intent.putExtra("quit", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
			break;
		case RequestCode_to_HistoryDirectionalListActivity:
			int guideTo;
			if (resultCode == RESULT_OK) {
				// The default given to `getIntExtra` never applies, because `hasExtra` is checked
				// first. `guideTo` 2 opens the bidding history for the same company.
				hasExtra = data.hasExtra("guideTo");
				if (hasExtra) {
					guideTo = data.getIntExtra("guideTo", 2);
					if (guideTo==2) {
						Intent intent=new Intent(MyActivity.this, HistoryBiddingListActivity.class);
						intent.putExtra("pdcCompanyId", data.getStringExtra("pdcCompanyId"));
						intent.putExtra("pdcCompanyName", data.getStringExtra("pdcCompanyName"));
						startActivityForResult(intent,RequestCode_to_HistoryBiddingListActivity);
					}
				}
			}
			break;
		// The mirror case: `guideTo` 3 from the bidding list opens the directional list, again
		// with the company id and name. Each launch uses the other screen's request code, so the
		// user can switch back and forth any number of times, each switch passing through this
		// activity.
		case RequestCode_to_HistoryBiddingListActivity:
			if (resultCode == RESULT_OK) {
				hasExtra = data.hasExtra("guideTo");
				if (hasExtra) {
					guideTo = data.getIntExtra("guideTo", 3);
					if (guideTo==3) {
						Intent intent=new Intent(MyActivity.this, HistoryDirectionalListActivity.class);
						intent.putExtra("pdcCompanyId", data.getStringExtra("pdcCompanyId"));
						intent.putExtra("pdcCompanyName", data.getStringExtra("pdcCompanyName"));
						startActivityForResult(intent,RequestCode_to_HistoryDirectionalListActivity);
					}
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The same two-press exit: with `exitTime` starting at 0, the first press only shows
			// the hint, and a second press within 2000 ms of it finishes the screen.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ShowUtils.showToast(MyActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
