// Stand-in for the WeChat SDK (com.tencent.mm.sdk): shares answer true (the last one is kept for tests); a PayReq is answered, as WeChat
// would, by starting the app's <package>.wxapi.WXPayEntryActivity with a PayResp (errCode -2 unless a test set one).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import example.provider.pay.PayNotify;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static int testErrCode = -2;

	/** Test hook: the last share (SendMessageToWX.Req) sent to WeChat, null when none. */
	public static BaseReq lastShare;

	/** Test switch: errCode of the pay answer (0 paid, -1, -2 cancelled, -3); 0 also posts the provider's notify for the prepayId. */
	public static void setTestErrCode(int errCode) {
		testErrCode = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (req instanceof PayReq) {
					if (testErrCode == 0) {
						PayNotify.post(((PayReq) req).prepayId);
					}
					String pkg = context.getPackageName();
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(EXTRA_TYPE, req.getType());
					intent.putExtra(EXTRA_ERR_CODE, testErrCode);
					context.startActivity(intent);
				} else {
					lastShare = req;
				}
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
