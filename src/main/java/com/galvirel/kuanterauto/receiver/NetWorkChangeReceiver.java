/*
 * Receives broadcasts and, on the first one it gets, creates a DataLoader from the given context
 * and keeps it; the intent itself is never read.
 */
package com.galvirel.kuanterauto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvirel.kuanterauto.utils.DataLoader;

/**
 * 
 * @类描述：监控网络连接状态变化的广播接收者
 */
public class NetWorkChangeReceiver extends BroadcastReceiver{
	
	private DataLoader mDataLoader;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Lazy creation means later broadcasts reuse the same DataLoader instead of building a new
		// one each time.
		if (mDataLoader == null) {
			mDataLoader = new DataLoader(context);
		}
	}
}
