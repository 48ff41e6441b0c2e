/*
 * Sends JSON requests through a Volley queue to apiUrl plus a relative path and hands each result
 * to the caller's Handler as a SoapApiResult, optionally behind a loading dialog. init records the
 * request's what value as a key and shows the dialog, then calls sendRequest. The response, error
 * and offline paths each call sendHandleMessage, which posts the message, removes the key and
 * dismisses the dialog once no keys remain. The context is cast to Activity, so it must be one.
 */
package com.iflytek.ahxf.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.iflytek.ahxf.customview.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyVolley {

	private static  final String TAG = MyVolley.class.getSimpleName();
	/**
	 * Pending keys for dialog-backed requests, stored as strings of the what value. Repeats are
	 * kept and each removal drops one occurrence, so two requests with what 3 keep the dialog up
	 * until both have answered.
	 */
	private List<String> mRequestKey = new ArrayList<String>();
	private Context context;
	private Gson gson;
	private String url;
	private LoadingDialog pDialog;
	private String content = "";
	@SuppressLint("HandlerLeak")
	private Handler mHandler;
	private boolean isCanCancel = true;
	public static String API_URL = "http://203.0.113.20:8800/tjxf-h5";
	private String apiUrl = API_URL;
	/**
	 * The what of the latest dialog-backed request; it is copied into mCancelWhat when the user
	 * backs out of the dialog, and both start at -1.
	 */
	private int mCurrentWhat = -1;
	private int mCancelWhat = -1;
	private RequestQueue mQueue;


	public MyVolley(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		this.gson = new Gson();
		this.mQueue = Volley.newRequestQueue(context);
		pDialog = new LoadingDialog(context, content);
		pDialog.setClickBack(new LoadingDialog.cancelDialogByBack() {
			@Override
			public void onClickBack() {
				mCancelWhat = mCurrentWhat;
			}
		});
	}

	/**
	 * 初始化
	 * @param url
	 * @param paramsMap
	 * @param reqMethod
	 * @param msgWhat
	 * @param isShowDialog  是否显示等待框
	 */
	public void init(String url, Map<String, String> paramsMap,int reqMethod, int msgWhat, boolean isShowDialog
			, boolean isCanCancel, String content) {
		if (isShowDialog) {
			this.isCanCancel = isCanCancel;
			// A dialog that is already showing is reused, and the check below skips setting its
			// text, so an overlapping request keeps the earlier text.
			if (!pDialog.isShow())
				this.pDialog = new LoadingDialog(context, content);
			pDialog.setCancelable(isCanCancel);
			addRequestKey(msgWhat);
			mCurrentWhat = msgWhat;
		}

		if (isShowDialog && !pDialog.isShow()) {
			pDialog.setText(content).show();
		}

		sendRequest(url, paramsMap, reqMethod, msgWhat);
	}


    public void sendRequest(final String url, Map<String, String> paramsMap,final
    int reqMethod, final int msgWhat){
    	final SoapApiResult sr = new SoapApiResult();
		// One Message per request, filled by the single path that completes; the offline path
		// returns before anything is queued.
		final Message msg = mHandler.obtainMessage();//Handler 消息传送
		boolean isNetConnect = NetStateUtil.isNetworkConnected(context);//判断网络
		if (!isNetConnect) {
			sr.setFlag(false);
			sr.setErrMsg("网络未连接，请先连接网");
			sendHandleMessage(msgWhat, sr, msg);//发送消息到handler
			return;
		}
		// The path is appended with no separator added, and a null paramsMap sends a null JSON
		// body.
		String apiRequest = apiUrl + url;
		JSONObject paramJsonObject = null;
		if (paramsMap != null) {
			paramJsonObject = new JSONObject(paramsMap);
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(reqMethod,apiRequest,paramJsonObject,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("response:", response.toString());
				// The envelope is parsed into VolleyResult; on success its data is re-serialized,
				// so the handler receives a JSON string in SoapApiResult.
				VolleyResult volleyResult = gson.fromJson(response.toString(), VolleyResult.class);
				if (volleyResult.isFlag()) {
					sr.setFlag(true);
					sr.setData(gson.toJson(volleyResult.getData()));
					sendHandleMessage(msgWhat, sr, msg);//发送消息到handler
				} else {
					sr.setFlag(false);
					sr.setErrMsg(volleyResult.getErrMsg());
					sendHandleMessage(msgWhat, sr, msg);//发送消息到handler
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("error:", error.toString());
				sr.setFlag(false);
				sr.setErrMsg(SysCode.ERROR_NAME.CONNECT_ERROR);
				sendHandleMessage(msgWhat, sr, msg);//发送消息到handler
			}
		});
		// A 50-second timeout with no retries: retry rethrows, so the first timeout or failure
		// goes straight to the error listener.
		jsonObjectRequest.setRetryPolicy(new RetryPolicy(){

			@Override
			public int getCurrentTimeout() {
				return 50000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}

			@Override
			public void retry(VolleyError volleyError) throws VolleyError {
				Log.e("error", String.valueOf(volleyError));
				throw volleyError;
			}
		});
		mQueue.add(jsonObjectRequest);
	}



	/**
	 * 发送消息到handler
	 * @param msgWhat  
	 * @param sr
	 * @param msg
	 */
	private void sendHandleMessage(int msgWhat, SoapApiResult sr, Message msg) {
		msg.what = msgWhat;
		msg.obj = sr;
		// The message is dropped if the Activity is finishing, but the key is still removed.
		if (context != null && !((Activity) context).isFinishing()) {
			mHandler.sendMessage(msg);
		}

		removeRequestKey(msgWhat);
		// The dialog closes only when no dialog-backed request is pending.
		if (mRequestKey.size() == 0 && context != null && !((Activity) context).isFinishing()) {
			dismiss();
		}
	}

	/**
	 * Lock guarding every add and remove on mRequestKey; the cancel getter and setter lock on this
	 * instance instead.
	 */
	private Object requestKey = new Object ();

	/**
	 * 把请求放入集合里
	 *
	 * @param what
	 */
	private void addRequestKey(int what) {
		synchronized (requestKey) {
			mRequestKey.add (String.valueOf (what));
		}
	}

	public synchronized int getmCancelWhat(){
		return mCancelWhat;
	}

	public synchronized void setmCancelWhat(int cancelWhat){
		mCancelWhat = cancelWhat;
	}

	/**
	 * 从集合移除请求
	 *
	 * @param what
	 */
	public void removeRequestKey(int what){
		synchronized (requestKey){
			mRequestKey.remove (String.valueOf (what));
		}
	}

	/**
	 * 隐藏等待框
	 */
	public void dismiss() {
		if (pDialog != null) {
			if (pDialog.isShow()) {
				pDialog.dismiss();
			}
		}
	}
}
