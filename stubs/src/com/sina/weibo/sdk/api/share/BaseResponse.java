// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): Weibo's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
