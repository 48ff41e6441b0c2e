/*
 * Sends JSON POST requests through a Volley queue owned by each instance and delivers the outcome
 * to a Handler as a SoapResult under the caller's what code. init may show a shared loading dialog
 * and record the code; the no-network branch and both listeners end in sendHandleMessage, which
 * posts the message and closes the dialog once no recorded request remains.
 */
package com.iflytek.ahxf.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.iflytek.ahxf.customview.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 路由服务请求: POST 参数(json) 到 ConfigUtil.PORTAL_IP + requestCode, 结果以 SoapResult 发给 handler
 */
public class VolleyUtil {

	private static final String TAG = VolleyUtil.class.getSimpleName();
	private static final int TIMEOUT = 20000;
	/**
	 * What codes, as strings, of requests that showed the dialog; a code can appear more than
	 * once, and each removal drops one occurrence.
	 */
	private List<String> mRequestKey = new ArrayList<String>();
	private Context context;
	private Gson gson;
	private LoadingDialog pDialog;
	private Handler mHandler;
	private RequestQueue mQueue;

	public VolleyUtil(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		this.gson = new Gson();
		this.mQueue = Volley.newRequestQueue(context);
		pDialog = new LoadingDialog(context, "");
	}

	/**
	 * 初始化
	 * @param requestCode 路由接口编码
	 * @param params 请求参数
	 * @param what 返回消息的what
	 * @param showDialog 是否显示等待框
	 */
	public void init(String requestCode, Map<String, String> params, int what, boolean showDialog,
			boolean canCancel, String content) {
		// Only requests that ask for the dialog are recorded, so requests without it never hold
		// the dialog open.
		if (showDialog) {
			addRequestKey(what);
			// When the dialog is already up, the new request's text and cancelable setting are
			// ignored.
			if (!pDialog.isShow()) {
				pDialog.setCancelable(canCancel);
				pDialog.setText(content).show();
			}
		}
		sendRequest(requestCode, params, what);
	}

	private void sendRequest(String requestCode, Map<String, String> params, final int what) {
		final SoapResult sr = new SoapResult();
		// With no network the failure goes to the handler right away, still inside init, and
		// nothing is queued.
		if (!NetStateUtil.isNetworkConnected(context)) {
			sr.setFlag(false);
			sr.setErrorName(SysCode.ERROR_NAME.NET_NOT_CONNECT);
			sendHandleMessage(what, sr);
			return;
		}
		JSONObject paramJsonObject = new JSONObject(params);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				ConfigUtil.PORTAL_IP + requestCode, paramJsonObject,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG, "response:" + response);
				VolleyResult volleyResult = gson.fromJson(response.toString(), VolleyResult.class);
				if (volleyResult.isFlag()) {
					sr.setFlag(true);
					Object data = volleyResult.getData();
					// Data is passed on as JSON text, or null when the server sent none.
					sr.setData(data == null ? null : gson.toJson(data));
				} else {
					sr.setFlag(false);
					// The error name comes from the error-code table first, then the server's
					// errMsg, then the unknown-error name; for example an unlisted code with no
					// errMsg gives UNKNOWEN_ERROR.
					String name = SysCode.errorCode.get(volleyResult.getErrCode());
					if (name == null)
						name = volleyResult.getErrMsg();
					sr.setErrorName(name == null ? SysCode.ERROR_NAME.UNKNOWEN_ERROR : name);
				}
				sendHandleMessage(what, sr);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "error:" + error);
				sr.setFlag(false);
				if (error instanceof TimeoutError)
					sr.setErrorName(SysCode.ERROR_NAME.TIMEOUT_ERROR);
				else if (error instanceof NoConnectionError)
					sr.setErrorName(SysCode.ERROR_NAME.SOCKET_ERROR);
				else
					sr.setErrorName(SysCode.ERROR_NAME.CONNECT_ERROR);
				sendHandleMessage(what, sr);
			}
		});
		// One attempt of TIMEOUT (20000 ms) and zero retries; the backoff multiplier has no effect
		// without retries.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1f));
		mQueue.add(request);
	}

	/**
	 * 发送消息到handler
	 */
	private void sendHandleMessage(int what, SoapResult sr) {
		Message msg = mHandler.obtainMessage(what, sr);
		// The message is dropped while the activity is finishing, but the key removal and dialog
		// check below still run.
		if (context != null && !((Activity) context).isFinishing()) {
			mHandler.sendMessage(msg);
		}

		removeRequestKey(what);
		// The dialog closes only after the last recorded request has answered.
		if (mRequestKey.size() == 0 && context != null && !((Activity) context).isFinishing()) {
			dismiss();
		}
	}

	private Object requestKey = new Object();

	private void addRequestKey(int what) {
		synchronized (requestKey) {
			mRequestKey.add(String.valueOf(what));
		}
	}

	private void removeRequestKey(int what) {
		synchronized (requestKey) {
			mRequestKey.remove(String.valueOf(what));
		}
	}

	/**
	 * 隐藏等待框
	 */
	public void dismiss() {
		if (pDialog != null && pDialog.isShow()) {
			pDialog.dismiss();
		}
	}
}
