/*
 * Edits the user's name. The field is prefilled from the "name" key of the "user2Info_v3_2"
 * preferences, and submitModify sends the field text through UserInfoApi.modifyUserName.
 * mUpdateUserNameHandler stores the name locally and closes the screen only when the server
 * reports success. Otherwise it shows the server's message or an error and leaves the text for
 * another try.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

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
 * 修改用户姓名 
 *
 */
public class UserModifyNameActivity extends BaseActivity {
	
 	private EditText userName;

 	private DataLoader dataLoader;
 	
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_name_modify_activity);
		userName = (EditText) findViewById(R.id.userName);
		SharedPreferences sp = getSharedPreferences("user2Info_v3_2",Activity.MODE_PRIVATE);
		userName.setText(sp.getString("name", ""));
		// Places the cursor after the prefilled name so typing appends to it. An empty stored name
		// puts it at position 0.
		Selection.setSelection(userName.getEditableText(), userName.getEditableText().length());
		dataLoader = new DataLoader(this);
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
		// Sent exactly as typed. The progress dialog always opens because nothing here rejects the
		// input.
		String userRealName = userName.getText().toString();
		showProgress("数据提交中...");
		UserInfoApi.modifyUserName(AccessTokenUtil.getAccessToken(mContext), userRealName, dataLoader, mUpdateUserNameHandler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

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
	
    @SuppressLint("HandlerLeak")
    Handler mUpdateUserNameHandler = new Handler() {
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case 1:
 				// The dialog is dismissed here for every reply with code 1. The later calls in the
 				// failure branches repeat it.
 				finishProgress();
 				String result = (String) msg.obj;
 				if (result.equals("网络连接错误")) {
 					showToast("修改失败!");
 					return;
 				}

 				try {
 					BaseResponse<UserInfo> loginResp = JSON.parseObject(result, new TypeReference<BaseResponse<UserInfo>>() {});
 					if (loginResp.getCode() == ResponseCodeConstants.success) {
 						//修改成功，则写入文件
 						SharedPreferences sp = getSharedPreferences("user2Info_v3_2", Activity.MODE_PRIVATE);
 						SharedPreferences.Editor editor = sp.edit();
 						// Reads the field again when the reply arrives, so the stored name is
 						// whatever the field holds at that moment.
 						editor.putString("name", userName.getText().toString());
 						editor.commit();
 						finish();
 						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
 					} else {
 						finishProgress();
 						showToast(loginResp.getMsg());
 					}

 				} catch (Exception e) {
 					finishProgress();
 					showToast("修改失败!");
 					e.printStackTrace();
 				}
 				break;
 			// A failed request leaves the screen open with the typed name still in the field.
 			case -1:
 				finishProgress();
 				showToast("连接服务器失败,请检查网络稍候重试!");
 				break;
 			}
 		}
 	};
}
