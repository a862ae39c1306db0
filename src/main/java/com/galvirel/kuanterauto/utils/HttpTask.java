/*
 * Runs one HTTP request off the main thread and reports the outcome to a Handler as a single
 * Message. doInBackground builds a GET or POST from url[0] and runs it, retrying once if it
 * throws. It returns either the body or a fixed error string. onPostExecute then runs on the UI
 * thread and compares the result with that same string to pick RESULT_ERROR or RESULT_OK, so the
 * string is the only failure signal between the two steps.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Posts url[0] with the form params (or GETs it when method is "GET") in the background and reports
 * to handler: RESULT_OK with the body in obj (and under "result"), or RESULT_ERROR.
 */
public class HttpTask extends AsyncTask<String, Integer, String>{
	private Handler handler = null;
	List<NameValuePair> params = null;
	String key = "";
	/**
	 * Only the exact value "GET" selects HttpGet; any other value sends the POST.
	 */
	String method = "POST";
	public Context context = null;
	
	public static final int RESULT_OK = 1;
	public static final int RESULT_ERROR = -1;
	public static String proxyHost;    
	public static int proxyPort;
	public HttpTask(Handler handler,List<NameValuePair> params,Context context){
		this.handler = handler;
		this.params = params;
		this.context = context;
	}
	public void setKey(String key){
		this.key = key;
	}
	@Override
	protected String doInBackground(String... url) {
		String result = "";
		System.out.println(url[0]);
		HttpClient httpClient = QHttpClientUtils.getHttpClient(context);
		HttpPost httpPost = new HttpPost(url[0]);
		HttpUriRequest request = "GET".equals(method) ? new HttpGet(url[0]) : httpPost;
		
		try {
			if(params!=null){
				// The form entity is attached to the POST object only, so a GET request goes out
				// without these parameters.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,"UTF-8");
				httpPost.setEntity(formEntity);
			}			
			HttpResponse respons =null;
			try{
				 respons = httpClient.execute(request);
			}
			catch(Exception ee){
				 // Executes the same request a second time; if this also throws, the outer catch
				 // turns it into the error string.
				 respons = httpClient.execute(request);//确保执行一次
				ee.printStackTrace();
			}
			// Any status but 200, such as 404 or 500, yields the error string and the body is not
			// read.
			if (respons.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				result = EntityUtils.toString(respons.getEntity()); 
			}else{
				httpPost.abort();
				result = "网络连接错误";
			}
		} catch (Exception e) {
			httpPost.abort();
			result = "网络连接错误";
			e.printStackTrace();
		}
		
		return result;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// A 200 response whose body is exactly this error text is also reported as RESULT_ERROR,
		// while an empty body counts as success.
		if(result.equals("网络连接错误")){
			msg.what = RESULT_ERROR;
			handler.sendMessage(msg);
		}else{
			b.putString("result", result);
			msg.obj = result;
			msg.what = RESULT_OK;
			msg.setData(b);
			handler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
