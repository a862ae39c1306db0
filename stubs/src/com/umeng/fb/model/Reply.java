// Stand-in for the Umeng feedback SDK: one reply of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
	public String content;

	public Reply(String content) {
		this.content = content;
	}
}
