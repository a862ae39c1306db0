/*
 * Settings screen with a version label and six clickable items: service agreement, feedback, app
 * store rating, intro guide, update check and back. onCreate binds all six to one onClick and
 * shows the version name looked up for a fixed package name. onClick tests the clicked id against
 * each item in turn and opens a screen, opens the store, starts an update check or finishes. The
 * update check swaps the update library's automatic popup for its own listener, and onDestroy
 * undoes both settings.
 */
package com.galvirel.kuanterauto.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.utils.AppInfoCollectUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    
	private ImageButton backToHomeBtn;
	
	private View userAgreementLayout,feedBackLayout,giveMarkLayout;
	private View checkUpdateLayout,welcomeLayout;
	
	private TextView userAgreement;
	private TextView checkUpdateTv,versionTv;
	//当前应用的包名
	private static final String PACKAGE_NAME = "com.galvirel.kuanterauto";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		
		
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		userAgreementLayout=findViewById(R.id.userAgreementLayout);
		feedBackLayout=findViewById(R.id.feedBackLayout);
		giveMarkLayout=findViewById(R.id.giveMarkLayout);
		checkUpdateLayout=findViewById(R.id.checkUpdateLayout);
		welcomeLayout=findViewById(R.id.welcomeLayout);
		userAgreement=(TextView)findViewById(R.id.userAgreement);
		checkUpdateTv=(TextView)findViewById(R.id.checkUpdateTv);
		versionTv=(TextView)findViewById(R.id.versionTv);
		
		userAgreementLayout.setOnClickListener(this);
		feedBackLayout.setOnClickListener(this);
		giveMarkLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		welcomeLayout.setOnClickListener(this);
		backToHomeBtn.setOnClickListener(this);
		//设置当前应用的版本号
		versionTv.setText(AppInfoCollectUtil.getAppVersionName(PACKAGE_NAME, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reverses what the update-check branch set, so the listener that refers to this activity
		// is dropped and later checks elsewhere get the automatic popup again.
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
	}
	
	@Override
	public void onClick(View v) {
		// Only the feedback branch uses this shared intent; the other branches build their own.
		Intent settingIntent = new Intent();
		
		// The checks are separate ifs rather than else-ifs, but a view has one id, so at most one
		// branch runs per click.
		if(v.getId()==R.id.userAgreementLayout){//服务协议
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "服务协议");
			// The agreement is a bundled asset page shown in WebViewActivity, which reads the
			// "title" and "url" extras.
			intent.putExtra("url", "file:///android_asset/www/privacy.html");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}if(v.getId()==R.id.feedBackLayout){//意见反馈
			settingIntent.setClass(SettingActivity.this, SettingFeedbackActivity.class);
			startActivity(settingIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}if(v.getId()==R.id.giveMarkLayout){//给个好评
			// The market scheme needs an installed store app; when none can handle it,
			// startActivity throws ActivityNotFoundException and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" +getPackageName());
			Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
			    startActivity(intentMarket);
			} catch (ActivityNotFoundException e) {
			    Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
			}
		}if(v.getId()==R.id.welcomeLayout){//欢迎指迎
			Intent toIntroIntent=new Intent(SettingActivity.this,IntroActivity.class);
			//不能为第一次进入
			toIntroIntent.putExtra("isLauncher", false);
			
			// The "isLauncher" extra set to false tells IntroActivity it was opened from settings
			// rather than at first launch.
			startActivity(toIntroIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}if(v.getId()==R.id.checkUpdateLayout){//检查更新
	
				// The result of the update check comes back to this listener. Status 0 shows the
				// update dialog, 1 to 3 show a toast, and any other status is ignored. The library's
				// own popup is off so the dialog shows once; onDestroy turns it back on.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				    @Override
				    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				        switch (updateStatus) {
				        case 0: // has update
				            UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
				            break;
				        case 1: // has no update
				            Toast.makeText(SettingActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT)
				                    .show();
				            break;
				        case 2: // none wifi
				            Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
				                    .show();
				            break;
				        case 3: // time out
				            Toast.makeText(SettingActivity.this, "更新请求超时", Toast.LENGTH_SHORT)
				                    .show();
				            break;
				
				        }
				    }
				});
				// Starts the check; its result arrives later on the listener registered just
				// above.
				UmengUpdateAgent.forceUpdate(SettingActivity.this); 
		}if(v.getId()==R.id.backToHomeBtn){//回到首页
			// The left/right slide pair reverses the right/left slide used when screens are opened
			// from here.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
		
	}
}
