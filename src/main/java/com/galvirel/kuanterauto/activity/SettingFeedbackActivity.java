/*
 * Collects a contact detail and a feedback message and submits them through the Umeng feedback
 * agent. onCreate creates the agent and its default conversation, and sendFeedBack later uses
 * both. onClick requires both fields to be non-empty and the contact to be an email or a phone
 * number before calling sendFeedBack. sendFeedBack stores the contact in the agent's user info,
 * syncs it, and adds the message as a user reply. It then syncs the conversation, and the send
 * callback closes the progress dialog and clears the fields. A Handler also handles messages 1 and
 * -1 by showing a result toast and closing the progress dialog.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置意见反馈
 * 
 * 
 */
public class SettingFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backToHomeBtn;
	private EditText feedbackContactEt,feedbackContent;
	private Button submitBtn;

	private DataLoader dataLoader;
	/**
	 * Read from shared preferences in onCreate; -1 is treated as "no user" and leaves userId out
	 * of the parameter list.
	 */
	private int userId;


	// 友盟在线设置
	private FeedbackAgent agent;
	/**
	 * Obtained once in onCreate; each submission appends a reply to this same conversation.
	 */
	private Conversation mComversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_feedback_activity);
	
		// 初始化组件
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		feedbackContactEt=(EditText)findViewById(R.id.feedbackContactEt);
		feedbackContent = (EditText) findViewById(R.id.feedbackContent);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		backToHomeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		

		dataLoader = new DataLoader(this);

		// 取出用户id
		userId = SharePrefenceUtil.getUserID(SettingFeedbackActivity.this);

		// 友盟提供的设置
		agent = new FeedbackAgent(this);
		// 获取默认会话
		mComversation = agent.getDefaultConversation();
		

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

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backToHomeBtn){
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		if (v.getId() == R.id.submitBtn) {
			String contactInfo = feedbackContactEt.getText().toString();
			String feedbackMsg = feedbackContent.getText().toString();
	
			// Only an exactly empty string is rejected here. Whitespace-only input passes this
			// check but must still pass the email or phone test below.
			if ("".equals(feedbackMsg) || "".equals(contactInfo)) {
				showToast("请您检查必填的内容");
				
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (-1 != userId) {
					params.add(new BasicNameValuePair("userId", userId + ""));
				}
				params.add(new BasicNameValuePair("feedbackMsg", feedbackMsg));// 添加反馈信息内容
				// An email and a phone number are sent the same way; any other contact text only
				// produces a toast.
				if(StringUtils.isEmail(contactInfo)){
					//代表是邮箱
					sendFeedBack(contactInfo, feedbackMsg);

				}else if(StringUtils.isPhoneNum(contactInfo)){
					//代表是手机号码
					sendFeedBack(contactInfo, feedbackMsg);
				}else{
					//既不是邮箱也不是电话号码
					
					showToast("请输入正确的联系方式");
				}
					
			}//else
		}//if
		// Runs after every click, whichever branch ran above.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	private void sendFeedBack(String contactInfo, String feedbackMsg) {
		// Reuses the agent's stored user info and contact map when present, so other contact
		// entries stay and only the "plain" entry is replaced.
		UserInfo info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put("plain", contactInfo);
		// 设置联系方式
		info.setContact(contact);
		agent.setUserInfo(info);
		// The user info is synced before the reply is added, so the contact is sent along with
		// this submission.
		agent.sync();
		mComversation.addUserReply(feedbackMsg);
		// The dialog stays up until onSendUserReply calls finishProgress.
		this.showProgress("正在提交反馈数据...");
		mComversation.sync(new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replies) {
				finishProgress();
				showToast("谢谢您的反馈,我们将会及时处理.");

				// The fields are cleared only after the send callback, so the text is kept while
				// the sync is still pending.
				feedbackContactEt.setText("");
				feedbackContent.setText("");
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replies) {
			}
		});
	}


	/**
	 * Created while the activity is being constructed, so messages are handled on the thread that
	 * built the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				finishProgress();
				String result = (String) msg.obj;
				// msg.obj must be a String; this exact network-error text gets its own toast
				// before the success check runs.
				if(result.equals("网络连接错误")){
					Toast.makeText(SettingFeedbackActivity.this, "反馈失败,网络错误!",
							Toast.LENGTH_SHORT).show();
					finishProgress();
					break;
				}
				
				try {
					// Success is decided by StringUtils.isSuccess, and any exception it throws
					// leads to the generic failure toast in the catch.
					if (StringUtils.isSuccess(result))

					{
						finishProgress();
						showToast("谢谢您的反馈");

						// 反馈成功
					} else {

						finishProgress();
						showToast("参数错误");
					}
				} catch (Exception e) {
					Toast.makeText(SettingFeedbackActivity.this, "反馈失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					finishProgress();
				}
				

				break;

			// Code -1 means the server could not be reached or failed. No break is needed because
			// this is the last case.
			case -1:
				Toast.makeText(SettingFeedbackActivity.this,
						"服务器异常,或已断开与服务器的连接,请稍后再试!", Toast.LENGTH_SHORT).show();
				finishProgress();// 关闭等待数据的提示框

			}
		}

	};

	
}
