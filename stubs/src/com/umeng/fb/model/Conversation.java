// Stand-in for the Umeng feedback SDK: a feedback conversation kept in memory; sync() hands the
// user's new replies to the listener as sent, on the main looper (no developer replies come).
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public class Conversation {
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Reply> unsent = new ArrayList<Reply>();

	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		Reply reply = new Reply(content);
		replies.add(reply);
		unsent.add(reply);
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<DevReply>());
			}
		});
	}
}
