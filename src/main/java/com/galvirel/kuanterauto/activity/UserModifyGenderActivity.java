/*
 * Lets the user pick male or female and sends the choice to the server only when it differs from
 * the stored one. onResume reads the stored gender text from the "user2Info_v3_2" preferences into
 * savedGender (0, 1 or 2) and marks the matching icon. onClick keeps the two icons mutually
 * exclusive. submitModify turns the selection into gender, compares it with savedGender and calls
 * UserInfoApi. On success, mUpdateUserSexHandler writes the new text back and updates savedGender,
 * and the screen stays open.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * 修改用户性别 
 *
 */
public class UserModifyGenderActivity extends BaseActivity implements View.OnClickListener{
	
	private View maleLayout,femaleLayout;
 	private TextView maleTv , femaleTv;
 	private ImageView maleIv,femaleIv;
	private DataLoader dataLoader;
 	
 	/**
 	 * Gender code last read from or written to preferences: 0 for the default "保密", 1 for "男", 2
 	 * for "女".
 	 */
 	int savedGender = 0;
 	/**
 	 * Code taken from the icons at submit time. It is not reset between submits, so with neither
 	 * icon selected it keeps its previous value, which starts at 0.
 	 */
 	int gender = 0;
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_gender_modify_activity);
		dataLoader = new DataLoader(this);
		maleLayout = findViewById(R.id.maleLayout);
		femaleLayout = findViewById(R.id.femaleLayout);
		maleTv = (TextView)findViewById(R.id.maleTv);
		femaleTv = (TextView)findViewById(R.id.femaleTv);
		maleIv = (ImageView)findViewById(R.id.maleIv);
		femaleIv = (ImageView)findViewById(R.id.femaleIv);
		maleTv.setOnClickListener(this);
		femaleTv.setOnClickListener(this);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
	}
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
  	/**
  	 * 提交修改 
  	 * @param v
  	 */
	public void submitModify(View v) {
		if(maleIv.isSelected() ){
			gender = 1;
		}
		if(femaleIv.isSelected()){
			gender = 2;
		}
		// Example: the stored value is "男", so savedGender is 1. The user taps the female row,
		// gender becomes 2, and the request is sent. Resubmitting "男" sends nothing and shows no
		// progress.
		if(gender != savedGender ){
			showProgress("数据提交中...");
			UserInfoApi.modifyUserSex(AccessTokenUtil.getAccessToken(mContext), gender, dataLoader, mUpdateUserSexHandler);
		} 
	}
 	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Loaded in onResume rather than onCreate, so a value saved elsewhere is picked up each
		// time the screen returns.
		SharedPreferences sp = getSharedPreferences("user2Info_v3_2",Activity.MODE_PRIVATE);
		String gender = sp.getString("gender", "保密");
		// The default value sets savedGender to 0 but leaves both icons unchanged. A text matching
		// none of the three keeps the previous savedGender.
		if("保密".equals(gender)){
			savedGender = 0;
		}
		if("男".equals(gender)){
			savedGender = 1;
			maleIv.setSelected(true);
			femaleIv.setSelected(false);
		}
		if("女".equals(gender)){
			savedGender = 2;
			maleIv.setSelected(false);
			femaleIv.setSelected(true);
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
		int id = v.getId();
		switch (id) {
		case R.id.maleLayout:
		case R.id.maleTv:
			// Selection state on the icons is the only record of the user's choice until
			// submitModify reads it.
			maleIv.setSelected(true);
			femaleIv.setSelected(false);
			break;
		case R.id.femaleLayout:
		case R.id.femaleTv:
			maleIv.setSelected(false);
			femaleIv.setSelected(true);
			break;
		default:
			break;
		}
		
	}
	
    @SuppressLint("HandlerLeak")
    Handler mUpdateUserSexHandler = new Handler() {
 		public void handleMessage(Message msg) {
 			// Dismissed first, so every outcome clears the progress dialog shown by submitModify.
 			finishProgress();
 			switch (msg.what) {
 			case 1:
 				String result = (String) msg.obj;
 				if (result.equals("网络连接错误")) {
 					showToast("修改失败,服务器异常,或已断开与服务器的连接,请稍后再试!");
 					return;
 				}

 				try {
 					BaseResponse<UserInfo> loginResp = JSON.parseObject(result, new TypeReference<BaseResponse<UserInfo>>() {});
 					if (loginResp.getCode() == ResponseCodeConstants.success) {
 						//修改成功，则写入文件
 						SharedPreferences sp = mContext.getSharedPreferences("user2Info_v3_2", Activity.MODE_PRIVATE);
 						SharedPreferences.Editor editor = sp.edit();
 						// savedGender is updated only after a success response, so a failed
 						// request can be retried with the same choice.
 						savedGender = gender;
 						// Maps the numeric code back to the same three strings that onResume
 						// parses.
 						if(gender == 2){
 							editor.putString("gender", "女");
 						}else if(gender == 1){
 							editor.putString("gender", "男");
 						}else if(gender == 0 ){
 							editor.putString("gender", "保密");
 						}
 						editor.commit();
 					} else {
 						showToast(loginResp.getMsg());
 					}

 				} catch (Exception e) {
 					showToast("修改失败");
 					e.printStackTrace();
 				}
 				break;
 			case -1:
 				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
 				// On a failed connection the screen closes instead of keeping the unsent choice.
 				finish();
 				break;
 			}
 		}
 	};
}
