// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): receives Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	public interface Response {
		void onResponse(BaseResponse resp);
	}
}
