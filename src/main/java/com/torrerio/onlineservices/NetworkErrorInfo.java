/*
 * Turns a non-200 response body into one line of failure text, chosen by the HTTP status.
 */
package com.torrerio.onlineservices;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkErrorInfo {
	/**
	 * Static, so every caller shares it, and it holds the text from the most recent call.
	 */
	private static String lastErrorInfo;

	/**
	 * 返回错误信息。
	 */
	static String getErrorInfo(String httpString, int statusCode)
			throws JSONException {
		// With no body, the status code alone becomes the text; for example, 404 gives "404".
		if (httpString == null) {
			return statusCode + "";
		}
		switch (statusCode) {
		// For 400 the message sits inside a nested error object; for 401 and 500 it is at the top
		// level. A body that isn't such JSON throws JSONException to the caller.
		case 400:
			JSONObject json = new JSONObject(httpString);
			JSONObject item = json.getJSONObject("error");
			lastErrorInfo = "Error:" + item.getString("errorMsg");
			break;
		case 401:
		case 500:
			JSONObject json1 = new JSONObject(httpString);
			lastErrorInfo = "Error:" + json1.getString("errorMsg");
			break;
		case 404:
			lastErrorInfo = "客户端请求的资源不存在， URI无效";
			break;
		case 406:
			lastErrorInfo = "资源不支持客户端请求的表述格式";
			break;
		default:
			lastErrorInfo = httpString;
			break;
		}
		return lastErrorInfo;
	}

}
