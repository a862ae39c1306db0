/*
 * Runs HTTP requests on HttpTask AsyncTasks and keeps them in a list so that releaseRes can cancel
 * any still pending. Results reach the handler given for each call.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 后台请求接口：handler收到what=1、obj为返回的字符串，请求失败时what=-1
 */
public class DataLoader {

	private Context mContext;
	private List<HttpTask> mTasks = new ArrayList<HttpTask>();

	public DataLoader(Context context) {
		this.mContext = context;
	}

	/**
	 * POST表单
	 */
	public void fetchData(String url, List<NameValuePair> params, Handler handler) {
		fetchData(url, params, handler, "POST");
	}

	/**
	 * method为"GET"时发GET请求，否则POST
	 */
	public void fetchData(String url, List<NameValuePair> params, Handler handler, String method) {
		// Finished tasks are pruned first, so the list grows only with tasks that are still live.
		for (Iterator<HttpTask> it = mTasks.iterator(); it.hasNext();) {
			if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
				it.remove();
			}
		}
		HttpTask task = new HttpTask(handler, params, mContext);
		task.method = method;
		mTasks.add(task);
		// execute must be called on the main thread. Each AsyncTask can run only once, which is
		// why every call creates a new task.
		task.execute(url);
	}

	/**
	 * 取消未完成的请求
	 */
	public void releaseRes() {
		for (HttpTask task : mTasks) {
			task.cancel(true);
		}
		mTasks.clear();
	}
}
