// Stand-in for the Umeng feedback SDK: a reply from the developers (never any here).
package com.umeng.fb.model;

public class DevReply extends Reply {
	public DevReply(String content) {
		super(content);
	}
}
