/*
 * Shows the identity details of one user or company. onCreate reads belongUserId, belongCompanyId
 * and userType from the launching intent, sets up the image loader and views, then getIdenti sends
 * a GET request. The HTTP callback hands the raw response to mHandler, tagged with _what. mHandler
 * parses it and, on status 200, stores the "data" object in _data and calls flushData to fill the
 * views. userType selects the badge image, which field supplies the head image, and whether the
 * company and address rows stay visible.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nick.common.ConfigInfo;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityShowActivity extends Activity {
	private TopView topView;
	/**
	 * Set by mHandler only on a status 200 response; flushData reads nothing else, so it must be
	 * assigned before flushData runs.
	 */
	private JSONObject _data;
	
	private String belongUserId;
	private String belongCompanyId;
	/**
	 * Values 1 and 6 get one badge plus the company and address rows, and 2 and 7 get another
	 * badge; any other value gets no badge and the face thumbnail.
	 */
	private int userType;

	private ImageView headImageView;
	private ImageView vImageView;
	private ImageView biaoqianImageView;
	private ImageView identityImageView;
	private TextView nameTextView;
	private TextView descTextView;
	private TextView commentsTextView;
	private TextView orderTextView;
	
	private TextView companyTextView;
	private TextView addrTextView;
	
	private LinearLayout moreLinearLayout;
	private LinearLayout orderLinearLayout;
	private LinearLayout commentsLinearLayout;
	
	/**
	 * Checked in onActivityResult, whose case for it does nothing.
	 */
	private final static int RequestCode_to_renzheng = 101;
	private static final int Handler_Message_getIdenti_ok = 201;
    /**
     * Copied into every message by the HTTP callback so mHandler's switch can tell which request a
     * response belongs to; getIdenti sets it before sending.
     */
    public int _what = Handler_Message_getIdenti_ok;
	
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.setContentView(R.layout.identity_show);
		
		imageLoader=ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        imageLoader.init(configuration);
        displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.yhg)//url爲空會显示该图片，自己放在drawable里面的
		.cacheOnDisk(true)//加载图片时会在磁盘中加载缓存
		.build();
		
		// If the intent carried no extras, b is null and the next line throws. A missing
		// "userType" reads as 0, which matches no badge case, so the face thumbnail is used and
		// the company rows are hidden.
		Bundle b = this.getIntent().getExtras();
		belongUserId = b.getString("belongUserId");
		belongCompanyId = b.getString("belongCompanyId");
		userType = b.getInt("userType");
		
		initView();
		
		this.orderLinearLayout.setClickable(false);
		this.commentsLinearLayout.setClickable(false);
		
		// The fetch starts only after initView, because its response path writes into the views
		// bound there.
		getIdenti();
	}
	private void initView(){
		this.topView=(TopView)this.findViewById(R.id.identity_show_top);
		this.topView.setTitle(this.getResources().getString(R.string.identity_show));
	    this.topView.setLeftShow(R.drawable.back_button);
	    this.topView.setLeftOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				IdentityShowActivity.this.setResult(Activity.RESULT_CANCELED);
				IdentityShowActivity.this.finish();
			}
		});
		this.nameTextView=(TextView)this.findViewById(R.id.identity_show_body_info_name);
	    this.descTextView=(TextView)this.findViewById(R.id.identity_show_body_info_desc);
	    this.commentsTextView=(TextView)this.findViewById(R.id.identity_show_body_comments_txt);
	    this.orderTextView=(TextView)this.findViewById(R.id.identity_show_body_order_txt);
	    this.companyTextView=(TextView)this.findViewById(R.id.identity_show_body_company_txt);
	    this.addrTextView=(TextView)this.findViewById(R.id.identity_show_body_addr_txt);
		
		this.headImageView=(ImageView)this.findViewById(R.id.identity_show_body_info_head);
		this.vImageView=(ImageView)this.findViewById(R.id.my_fragment_top_head_v);
		this.biaoqianImageView=(ImageView)this.findViewById(R.id.my_fragment_top_head_biaoqian);
		this.identityImageView=(ImageView)this.findViewById(R.id.identity_show_body_info_identity);
		
		this.moreLinearLayout=(LinearLayout)this.findViewById(R.id.identity_show_body_more);
		this.orderLinearLayout=(LinearLayout)this.findViewById(R.id.identity_show_body_order);
		this.commentsLinearLayout=(LinearLayout)this.findViewById(R.id.identity_show_body_comments);
		
		if((this.userType==2)||(this.userType==7)){
			this.imageLoader.displayImage("drawable://" + R.drawable.biaoqian_chedui,this.biaoqianImageView,this.displayImageOptions);
		}
		else if((this.userType==1)||(this.userType==6)){
			this.imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey,this.biaoqianImageView,this.displayImageOptions);
		}
	}
	/**
	 * Any key read with getString that is missing throws JSONException, which ends the method at
	 * that point and leaves the later views as laid out. For example, a missing "orderCounts"
	 * leaves the order text and the company rows untouched.
	 */
	private void flushData(){
		try {
			String realName=this._data.getString("realName");
			this.nameTextView.setText(realName);
			
			String idcard=CommonUtils.getString(this._data, "idcard");
			
			this.descTextView.setText(idcard);
			
			String headShow = "";
			// Types 1, 6, 2 and 7 use the logo thumbnail; every other type uses the face
			// thumbnail.
			if ((this.userType==1)||(this.userType==6)||(this.userType==2)||(this.userType==7)) {
				headShow = this._data.getString("logoSmall");
			}
			else {
				headShow = this._data.getString("faceUrlSmall");
			}
			this.imageLoader.displayImage(headShow,this.headImageView,this.displayImageOptions);
			
			String commentCounts=this._data.getString("commentCounts");
			// For example, commentCounts "3" displays as "3 条评论".
			this.commentsTextView.setText(commentCounts+" 条评论");
			
			String orderCounts=this._data.getString("orderCounts");
			this.orderTextView.setText(orderCounts+" 个订单");
			
			// Only types 1 and 6 fill the company name and address, the address being the
			// province/city/district text from AddressUtils followed by the street address. For
			// every other type the whole more block is hidden.
			if((this.userType==1)||(this.userType==6)){
				String companyName=this._data.getString("companyName");
				this.companyTextView.setText(companyName);
				
				String province=this._data.getString("province");
				String city=this._data.getString("city");
				String district=this._data.getString("district");
				String address=this._data.getString("address");
				
				this.addrTextView.setText(AddressUtils.addressShow_pcd(province, city, district)+address);
			}
			else{
				this.moreLinearLayout.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only shows a notice that this query is not open yet; order_click does the same.
	 */
	public void comments_click(View view){
		ShowUtils.showToast(this, "暂不开放该项查询功能！");
	}
	public void order_click(View view){
		ShowUtils.showToast(this, "暂不开放该项查询功能！");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case RequestCode_to_renzheng:
				
			break;
		}
	}
	
	/**
	 * onSuccess does no parsing. It posts the raw text to mHandler tagged with the current _what,
	 * so the parsing and view updates happen in handleMessage. A failure only shows the
	 * connect_failed toast.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler=new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(String content) {
			Message message=mHandler.obtainMessage();
			message.what=_what;
			message.obj= content;
			mHandler.sendMessage(message);
		}
		@Override
		public void onFailure(Throwable error) {
			ShowUtils.showToast(IdentityShowActivity.this,IdentityShowActivity.this.getResources().getString(R.string.connect_failed));
		}
	};
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
    private final Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	switch (msg.what){
				case Handler_Message_getIdenti_ok:
					try{
						// If the text is not JSON or lacks "status", the JSONException is only
						// printed and the screen keeps its layout defaults. A status other than
						// 200 passes the whole response to ShowUtils.showErr.
						JSONObject resObj=new JSONObject((String)msg.obj);
						int status=resObj.getInt("status");
						if(status==200){
							JSONObject data =resObj.getJSONObject("data");
							IdentityShowActivity.this._data=data;
							IdentityShowActivity.this.flushData();
						}
						else{
							ShowUtils.showErr(IdentityShowActivity.this, resObj);
						}
					}
					catch(JSONException e){
						e.printStackTrace();
					}
				break;
			}
            super.handleMessage(msg);
        }
    };
    private void getIdenti() {
    	RequestParams rp=new RequestParams();
		// An empty user id falls back to the company id. For example, belongUserId "" and
		// belongCompanyId "15" send id=15. The ""+ prefix turns a null company id into the text
		// "null".
		if("".equals(belongUserId)){
			rp.put("id",""+belongCompanyId);
		}
    	else{
			rp.put("id", belongUserId);
		}
		// Earlier requests for this context are cancelled before _what is changed, so a late
		// response is not tagged with the new value.
		HttpUtil.cancelRequests(this.getBaseContext());
		_what=Handler_Message_getIdenti_ok;
		HttpUtil.get(ConfigInfo.method_getIdenti,rp,asyncHttpResponseHandler);
	}
}
