/*
 * Lets the user pick one of three pay modes (1, 2 or 3), shown as three image views where only one
 * is marked selected, and sends a change to the server. onResume and every server reply call
 * changeChoice, which reads the stored "payMode" from the "user2Info_v3_2" preferences and redraws
 * the selection from it. Taps only move the selection mark. submitModify turns the mark into a
 * number and sends it only when it differs from savedPayMode. On success the handler writes the
 * new mode back to the preferences, so the redraw that follows shows it.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.UserInfo;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

public class UserModifyPayModeActivity extends BaseActivity implements View.OnClickListener{
	private ImageView payMode1Iv;
	private TextView payMode1Tv;
	private View payMode1Layout;
	private ImageView payMode2Iv;
	private TextView payMode2Tv;
	private View payMode2Layout;
	private ImageView payMode3Iv;
	private TextView payMode3Tv;
	private View payMode3Layout;
	private DataLoader dataLoader;
	/**
	 * The mode last read from or written to preferences, used by submitModify to skip a request
	 * that would change nothing.
	 */
	int savedPayMode=0;
	/**
	 * Working value, overwritten both by changeChoice from preferences and by submitModify from
	 * the current selection.
	 */
	int payMode=0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_paymode_modify_activity);
		dataLoader=new DataLoader(this);
		payMode1Layout=findViewById(R.id.payMode1Layout);
		payMode2Layout=findViewById(R.id.payMode2Layout);
		payMode3Layout=findViewById(R.id.payMode3Layout);
		
		
		payMode1Tv=(TextView)findViewById(R.id.payMode1Tv);
		payMode2Tv=(TextView)findViewById(R.id.payMode2Tv);
		payMode3Tv=(TextView)findViewById(R.id.payMode3Tv);
		
		payMode1Iv=(ImageView)findViewById(R.id.payMode1Iv);
		payMode2Iv=(ImageView)findViewById(R.id.payMode2Iv);
		payMode3Iv=(ImageView)findViewById(R.id.payMode3Iv);
		
		
		// The layout and its text view both get the listener, so a tap on either row element
		// selects that row.
		payMode1Layout.setOnClickListener(this);
		payMode2Layout.setOnClickListener(this);
		payMode3Layout.setOnClickListener(this);
		payMode1Tv.setOnClickListener(this);
		payMode2Tv.setOnClickListener(this);
		payMode3Tv.setOnClickListener(this);
	}
	
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void submitModify(View v){
		// Checked in order 1, 2, 3, so if several marks were set the highest one would win;
		// onClick keeps only one set.
		if(payMode1Iv.isSelected())
			payMode=1;
		if(payMode2Iv.isSelected())
			payMode=2;
		if(payMode3Iv.isSelected())
			payMode=3;
		// Example: stored mode 2, user taps row 3, so payMode becomes 3, which differs from
		// savedPayMode 2 and triggers the request; tapping row 2 again sends nothing.
		if(payMode!=savedPayMode){
			showProgress("数据提交中...");
			UserInfoApi.modifyUserPayMode(AccessTokenUtil.getAccessToken(mContext), payMode, dataLoader,mUpdateUserPayModeHandler);
		}
	}
	@SuppressLint("HandlerLeak") Handler mUpdateUserPayModeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case 1:
				String result=(String)msg.obj;
				// This exact string marks a network failure, so it is handled before any JSON
				// parsing.
				if(result.equals("网络连接错误")){
					showToast("修改失败,网络错误!");
				}else{
					try {
						BaseResponse<UserInfo> modifyPayModeResp=JSON.parseObject(result, new TypeReference<BaseResponse<UserInfo>>(){});
						if(modifyPayModeResp.getCode()==ResponseCodeConstants.success){
							SharedPreferences sp = mContext.getSharedPreferences("user2Info_v3_2", MODE_PRIVATE);
							SharedPreferences.Editor editor=sp.edit();
							// Updated before writing so a second submit of the same mode is
							// skipped.
							savedPayMode=payMode;
							if(payMode==1){
								editor.putInt("payMode", 1);
							}else if(payMode==2){
								editor.putInt("payMode", 2);
							}else if(payMode==3){
								editor.putInt("payMode", 3);
							}
							editor.commit();
							showToast("修改成功!");
						}else{
							showToast(modifyPayModeResp.getMsg());
						}
					} catch (Exception e) {
						showToast("修改失败");
						e.printStackTrace();
					}
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				// A server failure closes the screen instead of leaving the user on it.
				finish();
				break;
			default:
				break;
			}
			// Runs after every outcome: on success it shows the newly saved mode, otherwise it
			// puts the mark back on the stored mode.
			changeChoice();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		changeChoice();
	}
	private void changeChoice(){
		// Defaults to 1 when nothing is stored. A stored value other than 1 to 3 leaves every mark
		// and savedPayMode unchanged.
		payMode=getSharedPreferences("user2Info_v3_2", MODE_PRIVATE).getInt("payMode", 1);
		if(payMode==1){
			savedPayMode=1;
			payMode2Iv.setSelected(false);
			payMode3Iv.setSelected(false);
			payMode1Iv.setSelected(true);
		}
		if(payMode==2){
			savedPayMode=2;
			payMode1Iv.setSelected(false);
			payMode3Iv.setSelected(false);
			payMode2Iv.setSelected(true);
		}
		if(payMode==3){
			savedPayMode=3;
			payMode1Iv.setSelected(false);
			payMode2Iv.setSelected(false);
			payMode3Iv.setSelected(true);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Row taps only change the visual mark; nothing is saved until submitModify.
		int id=v.getId();
		switch (id) {
		case R.id.payMode1Layout:
		case R.id.payMode1Tv:
			payMode2Iv.setSelected(false);
			payMode3Iv.setSelected(false);
			payMode1Iv.setSelected(true);
			break;
		case R.id.payMode2Layout:
		case R.id.payMode2Tv:
			payMode1Iv.setSelected(false);
			payMode3Iv.setSelected(false);
			payMode2Iv.setSelected(true);
			break;
		case R.id.payMode3Layout:
		case R.id.payMode3Tv:
			payMode1Iv.setSelected(false);
			payMode2Iv.setSelected(false);
			payMode3Iv.setSelected(true);
			break;
		default:
			break;
		}
	}
}
