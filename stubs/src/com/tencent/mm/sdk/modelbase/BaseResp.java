// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer; errCode 0 ok, -1 error, -2 cancelled, -3 failed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
