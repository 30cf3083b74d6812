/*
 * Holds the outcome of one request: HTTP status, the server's own code, an error flag, an error
 * message and the raw body. bindResponseData decides the error state from the HTTP status, an
 * empty body, whether the body is a JSON object and its "status" field. It also triggers logout
 * when the body contains a fixed phrase. getJsonResult parses the stored body again on each call
 * and falls back to an empty object.
 */
package com.dravefen.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norronor.redpay.ShopApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {

	protected int mStatusCode;
	/**
	 * Stays 0 unless a JSON body with a "status" field is bound, then -1 when "code" is missing.
	 */
	protected int mResultCode = 0;
	protected boolean mIsErrorCaught;
	protected String mErrorMessage;

	protected String mResult;

	/**
	 * 绑定请求的response数据
	 */
	public void bindResponseData(Context context, String mResult) {
		this.mResult = mResult;
		// 判断code
		if (mStatusCode != 200) {
			mIsErrorCaught = true;
			// getErrorMessage returns the default failure text when no message is set, so that
			// text gets stored here. A false "status" below can replace it with the server's msg.
			mErrorMessage = getErrorMessage();
		}
		if (TextUtils.isEmpty(mResult)) {
			mIsErrorCaught = true;
		} else {
			try {
				String json = mResult.trim();
				// Only a JSON object, optionally preceded by a byte-order mark, is parsed; arrays
				// or plain text count as errors.
				if (json.startsWith("{") || json.startsWith("\ufeff{")) {
					JSONObject result = new JSONObject(json);
					if (result.has("status")) {
						bindStatusCode(result);
					} else {
						// A JSON object without "status" is treated as an error even when the HTTP
						// status is 200.
						mIsErrorCaught = true;
					}
				} else {
					mIsErrorCaught = true;
				}
			} catch (Exception e) {
				mIsErrorCaught = true;
				Log.e("ResponseData", "bind response data hanppen exception e = " + e);
			}
			// Checked on the raw body whatever the status or parse result: any body containing the
			// log-in-again phrase logs the user out.
			if (!TextUtils.isEmpty(mResult) && mResult.contains("重新登录")) {
				ShopApplication.getInstance().logout();
			}
		}
	}

	/**
	 * 判断服务器返回的状态码
	 */
	private void bindStatusCode(JSONObject result) {
		try {
			boolean status = result.optBoolean("status");
			// A missing "code" becomes -1, distinguishing it from the initial 0.
			mResultCode = result.optInt("code", -1);
			if (!status) {
				mIsErrorCaught = true;
				// optString gives an empty string when msg is absent, and getErrorMessage then
				// falls back to the default text.
				mErrorMessage = result.optString("msg");
			}
		} catch (Exception e) {
			Log.e("ResponseData", "bind response data hanppen exception e = " + e);
		}
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	public boolean isErrorCaught() {
		return mIsErrorCaught;
	}

	public void setErrorCaught(boolean isErrorCaught) {
		this.mIsErrorCaught = isErrorCaught;
	}

	public String getErrorMessage() {
		// Never returns empty: a null or empty message is replaced by the default failure text.
		return TextUtils.isEmpty(mErrorMessage) ? "抱歉，加载数据失败" : mErrorMessage;
	}

	public void setErrorMessage(String mErrorMessage) {
		this.mErrorMessage = mErrorMessage;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String mResult) {
		this.mResult = mResult;
	}

	/**
	 * 获取json结果，对于异常直接返回一个空的json对象
	 */
	public JSONObject getJsonResult() {
		// Empty or unparsable bodies yield a new empty JSONObject, so callers need no null check.
		if (TextUtils.isEmpty(mResult)) {
			return new JSONObject();
		} else {
			try {
				return new JSONObject(mResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

}
