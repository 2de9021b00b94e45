/*
 * Lets the logged-in account choose an upgrade to company or to team. During setup carCounts
 * fetches the account's vehicle count; mHandler stores it in truckNum, and onState sets team_state
 * and writes the count into the description. company_click and team_click record the choice, and
 * checkState restyles the next button. next_click then either opens UpdateToCompanyActivity for a
 * result or, after a confirmation dialog, posts updateToTeam. Both requests share one callback and
 * the _what tag, so each caller sets _what before sending.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityUpdateActivity extends Activity {
	private TopView topView;
	private LinearLayout companyLayout;
	private LinearLayout teamLayout;
	private TextView textView;
	private Button button;
	/**
	 * Used in next_click and checked in onActivityResult to pass the company upgrade result up.
	 */
	private final static int RequestCode_to_UpdateToCompanyActivity = 101;
	/**
	 * true for the company choice and false for team; only meaningful once selected is true.
	 */
	private boolean to_company=false;
	/**
	 * Set only by onState. It stays false until the count response arrives, so a team upgrade
	 * attempted before then is refused.
	 */
	private boolean team_state=false;
	private boolean selected=false;
	
	private int truckNum=0;
	
	private static final int Handler_Message_carCounts_ok = 201;
	private static final int Handler_Message_updateToTeam_ok = 202;
    /**
     * Copied into each message by the callback so handleMessage can tell the vehicle-count reply
     * from the upgrade reply.
     */
    public int _what = Handler_Message_carCounts_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.setContentView(R.layout.identity_update);
		
		initView();
	}
	private void initView(){
		this.topView=(TopView)this.findViewById(R.id.identity_update_top);
		this.topView.setTitle(this.getResources().getString(R.string.identity_update));
	    this.topView.setLeftShow(R.drawable.back_button);
	    this.topView.setLeftOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				IdentityUpdateActivity.this.setResult(Activity.RESULT_CANCELED);
				IdentityUpdateActivity.this.finish();
			}
		});
	    
	    this.companyLayout=(LinearLayout)this.findViewById(R.id.identity_update_company);
	    this.teamLayout=(LinearLayout)this.findViewById(R.id.identity_update_team);
	    this.textView=(TextView)this.findViewById(R.id.identity_update_mid_team_desc);
	    this.button=(Button)this.findViewById(R.id.identity_update_mid_next);
	    
	    // Runs during setup; until its reply is handled, truckNum is 0 and team_state is false.
	    this.carCounts();
	}
	public void next_click(View view){
		// Checks run in order: no selection shows a toast; company opens the upgrade screen; team
		// without enough vehicles shows a toast; otherwise a confirmation dialog appears.
		if(!this.selected){
			ShowUtils.showToast(this, "请您先选择升级成为那种身份！");
			return ;
		}
		if(this.to_company){
			Intent intent=new Intent(this,UpdateToCompanyActivity.class);
			this.startActivityForResult(intent, RequestCode_to_UpdateToCompanyActivity);
		}
		else{
			if(!this.team_state){
				ShowUtils.showToast(this, "请您先添加车辆至2辆及2辆以上，然后再升级为车队！");
				return ;
			}
			String show="您确认要升级为车队？升级成功后，系统会发送车队账号密码到您的手机，本账号将自动升级为车队管理员。";
	        AlertDialog dialogIn = new AlertDialog.Builder(this).setTitle("升级提醒")
	                .setMessage(show).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                	@Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // updateToTeam only starts the POST; its result arrives later in
	                        // mHandler.
	                        updateToTeam();
	                        dialog.dismiss();
	                    }
	                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
	                	@Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                }).create();
	        dialogIn.show();
		}
	}
	/**
	 * Records the company choice and swaps the highlight from the team row to this row; team_click
	 * mirrors it.
	 */
	public void company_click(View view){
		this.selected=true;
		this.to_company=true;
		this.teamLayout.setBackgroundResource(R.color.transparent);
		this.companyLayout.setBackgroundResource(R.color.nick_selected);
		this.checkState();
	}
	public void team_click(View view){
		this.selected=true;
		this.to_company=false;
		this.companyLayout.setBackgroundResource(R.color.transparent);
		this.teamLayout.setBackgroundResource(R.color.nick_selected);
		this.checkState();
	}
	/**
	 * Changes only the button background: the active style appears for company, or for team when
	 * team_state is true. next_click repeats these checks itself.
	 */
	private void checkState(){
		if(this.selected){
			if(this.to_company){
				this.button.setBackgroundResource(R.drawable.nick_selector_main_round);
			}
			else{
				if(this.team_state){
					this.button.setBackgroundResource(R.drawable.nick_selector_main_round);
				}
				else{
					this.button.setBackgroundResource(R.drawable.nick_disabled_round);
				}
			}
		}
		else{
			this.button.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}
	/**
	 * Example: truckNum 3 gives num "3" and team_state true. The red span runs from pre.length()
	 * to pre.length()+1, coloring only the "3". truckNum 1 uses the other suffix and sets
	 * team_state false.
	 */
	private void onState() {
		String num=Integer.toString(this.truckNum);
		if(this.truckNum>=2){
			team_state=true;
			
			String pre="升级为车队至少需要2辆及2辆以上车辆，现有";
			String suf="辆车，可升级为车队";
			SpannableStringBuilder style=new SpannableStringBuilder(pre+num+suf);
			style.setSpan(new ForegroundColorSpan(Color.RED),pre.length(),pre.length()+num.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			this.textView.setText(style);
		}
		else{
			team_state=false;
			
			String pre="升级为车队至少需要2辆及2辆以上车辆，现有";
			String suf="辆车，不能升级，需添加车辆以后才能进行升级";
			SpannableStringBuilder style=new SpannableStringBuilder(pre+num+suf);
			style.setSpan(new ForegroundColorSpan(Color.RED),pre.length(),pre.length()+num.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			this.textView.setText(style);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case RequestCode_to_UpdateToCompanyActivity:
				// Only RESULT_OK is passed up and closes this screen; a cancelled company upgrade
				// leaves the user here.
				if(resultCode==Activity.RESULT_OK){
					setResult(Activity.RESULT_OK);
					IdentityUpdateActivity.this.finish();
				}
			break;
		}
	}
	/**
	 * Forwards the raw response to mHandler tagged with the current _what; a failure only shows
	 * the connect_failed toast.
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
			ShowUtils.showToast(IdentityUpdateActivity.this,IdentityUpdateActivity.this.getResources().getString(R.string.connect_failed));
		}
	};
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	switch (msg.what){
				case Handler_Message_carCounts_ok:
					try{
						JSONObject resObj=new JSONObject((String)msg.obj);
						int status=resObj.getInt("status");
						if(status==200){
							// A "data" value that is not numeric throws JSONException, leaving
							// truckNum and the description unchanged.
							int data =resObj.getInt("data");
							IdentityUpdateActivity.this.truckNum=data;
							IdentityUpdateActivity.this.onState();
						}
						else{
							ShowUtils.showErr(IdentityUpdateActivity.this, resObj);
						}
					}
					catch(JSONException e){
						e.printStackTrace();
					}
				break;
				case Handler_Message_updateToTeam_ok:
					try{
						JSONObject resObj=new JSONObject((String)msg.obj);
						int status=resObj.getInt("status");
						// On success, returns RESULT_OK with the extra "quit" set to true to the
						// screen that opened this one.
						if(status==200){
							Intent intent =new Intent();
							intent.putExtra("quit", true);
							IdentityUpdateActivity.this.setResult(Activity.RESULT_OK,intent);
							IdentityUpdateActivity.this.finish();
						}
						else{
							ShowUtils.showErr(IdentityUpdateActivity.this, resObj);
						}
					}
					catch(JSONException e){
						e.printStackTrace();
					}
				break;
			}
        }
    };
    /**
     * Sends {"id": loginInfo[2]} as a UTF-8 JSON body. If building the body fails, the exception
     * is only printed and no request is sent.
     */
    private void updateToTeam(){
    	try {
    		JSONObject jsonObject=new JSONObject();
    		jsonObject.put("id",InfoKeeper.getLoginInfo()[2]);
			
			HttpEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
			HttpUtil.cancelRequests(this.getBaseContext());
			_what=Handler_Message_updateToTeam_ok;
			HttpUtil.post(this.getBaseContext(),ConfigInfo.method_toTeam, entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
	private void carCounts(){
		String[] loginInfo=InfoKeeper.getLoginInfo();
		HttpUtil.cancelRequests(this.getBaseContext());
		_what=Handler_Message_carCounts_ok;
		// The account id is appended directly to method_carCounts, with no separator added here.
		HttpUtil.get(ConfigInfo.method_carCounts+loginInfo[2],asyncHttpResponseHandler);
	}
}
