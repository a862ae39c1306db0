/*
 * Polls the server for the state of the current card-less payment code and reacts to each reported
 * state. onStartCommand resets the two flags and schedules repeatRquestRunner after 3000 ms. The
 * runner reads the payment-code record saved in shared preferences and stops the service if the
 * record has expired, has no serial number, or a stop was requested. Otherwise it calls
 * PaymentApi.getPayCodeState with payResultHandler. The handler parses the reply, writes the new
 * state back into the same stored record, and then either opens a result or plan-choice screen,
 * polls again, or stops the service.
 */
package com.galvirel.kuanterauto.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.navisdk.util.common.StringUtils;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.GalvirelCardListActivity;
import com.galvirel.kuanterauto.activity.PaymentPlanChooseActivity;
import com.galvirel.kuanterauto.activity.PaymentResultDetailActivity;
import com.galvirel.kuanterauto.activity.RechargeActivity;
import com.galvirel.kuanterauto.api.PaymentApi;
import com.galvirel.kuanterauto.entity.PaymentCodeExpTime;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;

import java.util.List;

/**
 * 
 * @类描述：轮询无卡支付结果的服务
 */
public class WebsitChargingService extends Service {
	
	/**
	 * Created in onCreate and handed to every PaymentApi request made by the runner.
	 */
	private DataLoader dataLoader;
	
	/**
	 * Stays null until onCreate runs, so showPayResultNotify only works after the service has been
	 * created.
	 */
	NotificationManager notificationMgr;
	
	private IBinder binder = new WebsitChargingServiceBinder();
	
	private long intervalMillis = 5000;
	
	/**
	 * Runs repeatRquestRunner on the thread that created the service. Each scheduling path removes
	 * pending runs first, so at most one run is queued at a time.
	 */
	public Handler mRepeatRequestHandler = new Handler();
	
	/**
	 * Set once the plan-choice screen has been opened for state 3, so later state-3 replies do not
	 * open it again; reset on every start.
	 */
	private boolean isNotifyChoose = false;
	
	/**
	 * Checked by the runner before each query; it is set after the success screen opens and in
	 * onDestroy, and reset on every start.
	 */
	private boolean isStopRequest = false;
	
	@SuppressLint("HandlerLeak")
	public Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//移除所有message任务
			this.removeMessages(-1);
			// Drops any older -1 or 1 messages still in the queue, so only the message being
			// handled acts on the polling chain.
			this.removeMessages(1);
			switch (msg.what) {
			case -1: //重新发起查询
				mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
				mRepeatRequestHandler.post(repeatRquestRunner);
				break;
			case 1: //刷卡支付结果查询返回数据
				// The handler expects msg.obj to be a String for what 1; a null obj would throw at
				// the equals call below.
				String	resp = (String) msg.obj;
				// If the reply equals this fixed string, parsing is skipped and no new run is
				// posted, so polling stops until something reposts the runner.
				if(!resp.equals("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef")){
					BaseResponse<PaymentPlan> jsonResp = JSON.parseObject(resp, new TypeReference<BaseResponse<PaymentPlan>>() {
                    });
					int code = jsonResp.getCode();
					// For any non-success code nothing is posted either, so polling also ends on
					// that path.
					if(code == ResponseCodeConstants.success){//请求成功
						PaymentPlan tPaymentPlan = jsonResp.getData();
						// Saving the new state matters because the runner sends the stored state
						// with its next request.
						updatePaymentCodeExp(tPaymentPlan.getState());
						if(tPaymentPlan.getState() == 8) {//支付成功
							// For state 8, the result screen opens only when the app is in the
							// foreground and neither payment screen is on top. The stopSelf after
							// this block runs in every case, so state 8 always ends the service.
							if (!isTopActivity("com.galvirel.kuanterauto.activity.PaymentPlanChooseActivity")
									&& !isTopActivity("com.galvirel.kuanterauto.activity.PaymentResultDetailActivity") && isRunningForeground()) {
								mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(WebsitChargingService.this, PaymentResultDetailActivity.class);
								intent.putExtra("ChoosePayScheme", tPaymentPlan);
								WebsitChargingService.this.startActivity(intent);
								// Makes a runner that is already queued stop the service instead
								// of sending another query.
								isStopRequest = true;
								WebsitChargingService.this.stopSelf();
							}
							WebsitChargingService.this.stopSelf();
						}else if(tPaymentPlan.getState() == 2){//待确认且状态有变化
							mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
							mRepeatRequestHandler.post(repeatRquestRunner);
						}else if (tPaymentPlan.getState() == 3) { // 使用部分款项继续支付
							// For state 3, the choice screen opens at most once per start. Whether
							// it opens or not, no run is posted, so polling pauses until a -1
							// message or a new start reposts it.
							if (!(isNotifyChoose || isTopActivity("com.galvirel.kuanterauto.activity.PaymentPlanChooseActivity")) && isRunningForeground()) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(WebsitChargingService.this,PaymentPlanChooseActivity.class);
								intent.putExtra("ChoosePayScheme",tPaymentPlan);
								WebsitChargingService.this.startActivity(intent);
								mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
								isNotifyChoose = true;
							}
						}else if(tPaymentPlan.getState() == 9){//已取消刷卡
							mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
							WebsitChargingService.this.stopSelf();
						}else if (tPaymentPlan.getState() == 1) {//待刷卡
							mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
							WebsitChargingService.this.stopSelf();
						} else if (tPaymentPlan.getState() == 11) {//支付失败
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(WebsitChargingService.this,PaymentResultDetailActivity.class);
							intent.putExtra("ChoosePayScheme",tPaymentPlan);
							WebsitChargingService.this.startActivity(intent);
							mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
							WebsitChargingService.this.stopSelf();
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 
	 * @描述：更新支付码记录中的状态
	 */
	private void updatePaymentCodeExp(int state) {
		// Read-modify-write of the stored record: only the state changes, and the expiry, creation
		// time and serial number are kept.
		PaymentCodeExpTime tPaymentCodeExpTime = SharePrefenceUtil.getPaymentCodeExpTime(this.getApplicationContext());
		tPaymentCodeExpTime.setState(state);
		SharePrefenceUtil.setPaymentCodeExpTime(this.getApplicationContext(),tPaymentCodeExpTime);
	}
	
	/**
	 * Makes one query per run; re-running depends on payResultHandler posting it again.
	 */
	Runnable repeatRquestRunner = new Runnable() {
		@Override
		public void run() {
			PaymentCodeExpTime tPaymentCodeExpTime = SharePrefenceUtil.getPaymentCodeExpTime(WebsitChargingService.this.getApplicationContext());
			// Example: expireIn 120 gives 120000 ms. At 30000 ms elapsed, 90000 ms remain and the
			// query goes ahead; once 120000 ms have passed, the difference is 0 or less and the
			// service stops.
			long validTimes = tPaymentCodeExpTime.getExpireIn() * 1000;
			long pastTime = System.currentTimeMillis() - tPaymentCodeExpTime.getCreateTime();
			// The expiry and serial-number checks come before isStopRequest, so an expired or
			// empty record stops the service either way.
			if (validTimes - pastTime <= 0 || !StringUtils.isNotEmpty(tPaymentCodeExpTime.getSerialNumber())) {
				WebsitChargingService.this.stopSelf();
				return;
			}
			if(isStopRequest){
				WebsitChargingService.this.stopSelf();
				return;
			}
			// The token is read from preferences on each run, so a token refreshed between runs is
			// used.
			AccessToken accessToken = SharePrefenceUtil.getAccessToken(WebsitChargingService.this);
			String accessTokenStr = accessToken.getAccess_token();
			// payResultHandler is passed in so the reply can come back to it as a message.
			PaymentApi.getPayCodeState(accessTokenStr,
					tPaymentCodeExpTime.getSerialNumber(), tPaymentCodeExpTime.getState() + "",
					dataLoader, payResultHandler);
		}
	};
	
	/**
	 * 
	 * @描述：显示状态栏提示信息
	 */
	@SuppressWarnings("deprecation")
	public void showPayResultNotify(String resultDesc,int resultCode){
		Intent intentNotify=new Intent();
		intentNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(resultCode == 1){//账户金额不足
			Toast.makeText(this, "\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u989d\u652f\u4ed8",Toast.LENGTH_LONG).show();
			intentNotify.setClass(this,RechargeActivity.class);  
		}else if(resultCode == 3){//无可用无卡支付卡
			Toast.makeText(this, "\u6ca1\u6709\u5173\u8054\u7684\u65e0\u5361\u652f\u4ed8\u7684\u5361",Toast.LENGTH_LONG).show();
			intentNotify.setClass(this,GalvirelCardListActivity.class);  
		}
		// R.string.app_name serves as both the PendingIntent request code and the notification id.
		// A new call therefore replaces the previous notification, and FLAG_UPDATE_CURRENT
		// refreshes its intent.
		PendingIntent contentIntent=PendingIntent.getActivity(this,R.string.app_name,intentNotify,PendingIntent.FLAG_UPDATE_CURRENT); 
		// getNotification is the deprecated build call, which is why deprecation warnings are
		// suppressed here.
		Notification payNotify=new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher_o)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle("\u65e0\u5361\u652f\u4ed8\u63d0\u9192").setContentText(resultDesc)
				.setContentIntent(contentIntent).getNotification();
		notificationMgr.notify(R.string.app_name,payNotify); 
	}
	
	/**
	 * 
	 * @类描述：提供绑定服务接口
	 */
	public class WebsitChargingServiceBinder extends Binder{
		/**
		 * 
		 * @描述：获取无卡支付服务
		 */
		WebsitChargingService getService(){
			// Package-private, so only classes in this package can reach the service instance
			// through the binder.
			return WebsitChargingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		dataLoader = new DataLoader(this);
		notificationMgr=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isStopRequest = false;
		isNotifyChoose = false;
		System.err.println("WebsitChargingService##############onStartCommand");
		// Removing first keeps a second start from running two polling chains side by side.
		mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
		mRepeatRequestHandler.postDelayed(repeatRquestRunner,3000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		mRepeatRequestHandler.removeCallbacks(repeatRquestRunner);
		// A late reply that posts the runner after destruction then finds this flag set and calls
		// stopSelf instead of querying.
		isStopRequest = true;
		System.err.println("WebsitChargingService##############onDestroy");
		super.onDestroy();
	}
	
	/**
	 * 
	 * @描述：判断当前应用程序处于前台运行还是后台
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(this);
		String topActivityClassName = getTopActivityName(this);
		// Example: package com.galvirel.kuanterauto with top activity
		// com.galvirel.kuanterauto.activity.RechargeActivity gives true; a top activity from
		// another app gives false.
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}
	
	
     /**
     * 
     * @描述：是否Topactivity
     */
    private boolean isTopActivity(String actName) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // Uses contains, so any top class name that includes actName counts as a match; the first
        // entry of getRunningTasks is read without a size check.
        if (cn.getClassName().contains(actName)) {
            isTop = true;
        }
        return isTop;
    }
    
	/**
	 * 
	 * @描述：获取当前顶部App Activity类名
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context  
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		// A null task list leaves the name null, which isRunningForeground treats as not in the
		// foreground.
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}
	
	/**
	 * 
	 * @描述：获取App package name
	 */
	public String getPackageName(Context context) {
		return context.getPackageName();
	}
}
