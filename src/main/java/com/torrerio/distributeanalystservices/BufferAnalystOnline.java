/*
 * Builds a distributed buffer-analysis job from fields filled by the setters and POSTs it to the
 * service on a background thread. It follows the same flow as the point-aggregation job: log in if
 * the inherited flag is unset, then send JSON with the session cookie. A 200 reply with succeed
 * true goes to getMapAddr, and other failures after login go to postError. This job differs in
 * requiring a non-empty dataset name before building the request. It also sends no type key, uses
 * 5-second timeouts and parses each reply body without an emptiness check.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.Rectangle2D;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 分布式缓冲区分析在线类，执行前需登录分布式分析服务
 */
public class BufferAnalystOnline  extends DistributeAnalyst{
    private final String logTag = BufferAnalystOnline.class.getSimpleName();
	private String datasetSource = "";
	/**
	 * When null, the "bounds" key is sent as an empty string.
	 */
	private Rectangle2D bounds = null;
	private String dissolveField = "";
	/**
	 * Sent as a decimal string, so the default goes out as "10".
	 */
	private int distance = 10;
	private String distanceField = "";
	private String distanceUnit = "Meter";

	/**
	 * Null is ignored. The empty default still fails the check in execute().
	 */
	public void setDatasetSource(String datasetSource) {
		if (null != datasetSource) {
			this.datasetSource = datasetSource;
		}
	}

	/**
	 * Null is ignored, so once bounds are set they cannot be cleared back to null.
	 */
	public void setBounds(Rectangle2D bounds) {
		if (null != bounds) {
			this.bounds = bounds;
		}
	}

	public void setDissolveField(String dissolveField) {
		this.dissolveField = dissolveField;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setDistanceField(String distanceField) {
		this.distanceField = distanceField;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	/**
	 * 执行分布式缓冲区分析，请求在后台线程中发送
	 */
	@Override
	public void execute() {
        // Network work runs on its own thread. execute() returns at once and reports only through
        // getMapAddr or postError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If login() fails, the thread ends with only a log entry and postError is not
                // called.
                if (!mBLogin) {
                    boolean bLogin = login();
                    if (!bLogin) {
                        Log.e(BufferAnalystOnline.this.logTag, "login failed!!!");
                        return;
                    }
                }

                Log.i(logTag, "login successful!!!");
                // Rejects both null and empty names, which stops the job before any request is
                // built.
                if (TextUtils.isEmpty(datasetSource)) {
                    Log.e(logTag, ":DatasetSource don't set");
                    String strResult = logTag + ":DatasetSource don't set";
                    postError(strResult);
                    return;
                }

                HttpPost httpPost = null;
                String errMsg = null;
                try {
                    // Holds only the analyst and input sections. Unlike the aggregation job, no
                    // type key is added.
                    JSONObject jsObjParam = new JSONObject();
                    // Create jsonobject
                    JSONObject jsObject = new JSONObject();
                    // Comma-separated in the order left, bottom, right, top, under the key
                    // "bounds".
                    if (null != bounds) {
                        String strQuery = String.valueOf(bounds.getLeft())
                                + ","
                                + String.valueOf(bounds.getBottom())
                                + ","
                                + String.valueOf(bounds.getRight())
                                + ","
                                + String.valueOf(bounds.getTop());
                        jsObject.put("bounds", strQuery);
                    } else {
                        jsObject.put("bounds", "");
                    }

                    jsObject.put("dissolveField", dissolveField);
                    jsObject.put("distance", "" + distance);
                    jsObject.put("distanceField", distanceField);
                    jsObject.put("distanceUnit", distanceUnit);

                    JSONObject input = new JSONObject();
                    input.put("datasetName", datasetSource);
                    jsObjParam.put("analyst", jsObject);
                    jsObjParam.put("input", input);

                    // The address is plain HTTP, built from the inherited host and port.
                    String webAddress = "http://" + mIp + ":" + mPort
                            + "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/buffers.json";
                    httpPost = new HttpPost(webAddress);
                    httpPost.addHeader("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    httpPost.addHeader("Cookie", m_jsessionid);
                    Log.d(logTag, "Body: " + jsObjParam.toString());
                    errMsg = jsObjParam.toString();
                    StringEntity se = new StringEntity(errMsg, "UTF-8");
                    httpPost.setEntity(se);

                    // Each call gets a new client, with a 5-second limit on both connecting and
                    // reading.
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // 5秒超时
                    httpClient.getParams().setParameter(
                            "http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout",
                            5000);

                    HttpResponse httpRes = httpClient.execute(httpPost);

                    if (httpRes.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils.toString(
                                httpRes.getEntity(), "UTF-8");
                        errMsg = strResult;
                        // An empty or non-JSON body throws a JSONException here. The catch block
                        // then reports the exception message.
                        JSONObject retObj = new JSONObject(strResult);
                        boolean bExecute = retObj.getBoolean("succeed");
                        if (bExecute) {
                            getMapAddr(retObj);
                        } else {
                            Log.e(logTag, "execute failed!!!");
                            errMsg = logTag + " execute failed!!!";
                            postError(errMsg);
                        }
                    } else {
                        String strResult = EntityUtils.toString(
                                httpRes.getEntity(), "UTF-8");
                        errMsg = strResult;

                        // Parsing runs before the substring test, so a non-JSON error body goes to
                        // the catch block. When "error" appears as text but not as a key, get()
                        // throws as well.
                        JSONObject retObj = new JSONObject(strResult);
                        if (strResult.contains("error")) {
                            errMsg = retObj.get("error").toString();
                        }

                        postError(errMsg);

                    }


                } catch (Exception e) {
                    // Any exception is reported by its message, or "null" when there is none.
                    e.printStackTrace();
                    Log.e(logTag, String.valueOf(e.getMessage()));
                    postError(String.valueOf(e.getMessage()));
                } finally {
                    // Runs on every exit from the try block and releases the request once a
                    // response has been handled or an exception raised.
                    if (httpPost != null) {
                        httpPost.abort();
                    }

                }
            }
        }).start();
	}
}
