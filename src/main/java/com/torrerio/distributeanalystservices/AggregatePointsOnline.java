/*
 * Builds a point-aggregation job from fields filled by the setters and submits it to a distributed
 * spatial-analysis REST service. execute() reads these fields on a new background thread and logs
 * in first unless the inherited login flag is already set. It then assembles a JSON body with
 * input, analyst and type sections and POSTs it with the session cookie. A 200 reply whose succeed
 * flag is true goes to getMapAddr, and every failure after login is reported through postError.
 * Call the setters before execute(), since the worker thread reads the fields only when it runs.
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
 * 分布式点聚合分析在线类，执行前需登录分布式分析服务
 *
 */
public class AggregatePointsOnline extends DistributeAnalyst {
    private final String logTag = AggregatePointsOnline.class.getSimpleName();
	private String datasetSource = "";
	/**
	 * Picks the branch in execute(). "SUMMARYMESH" adds the mesh and query keys, and
	 * "SUMMARYREGION" requires regionDataset. Any other value adds neither set of keys but is
	 * still sent as the job type.
	 */
	private String aggregateType = "SUMMARYMESH";
	/**
	 * When null in mesh mode, the query key is sent as an empty string.
	 */
	private Rectangle2D bounds = null;
	/**
	 * When empty, "fields" is sent as an empty string and statisticModes may stay empty. Once it
	 * is set, statisticModes must be non-empty or execute() stops with an error.
	 */
	private String weightField = "";
	private String statisticModes = "";
	private int numericPrecision = 1;
	private String rangeMode = "EQUALINTERVAL";
	private String rangeCount = "";
	private String colorGradientType = "GREENORANGEVIOLET";
	private int meshType = 0;
	/**
	 * Sent as the string form of the double, so the default 100 goes out as "100.0".
	 */
	private double resolution = 100;
	private String meshSizeUnit = "Meter";
	private String regionDataset = "";

	/**
	 * Null is ignored, so the previous value, empty by default, is kept.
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

	public void setNumericPrecision(int numericPrecision) {
		this.numericPrecision = numericPrecision;
	}

	/**
	 * Null or empty input is ignored, so a weight field, once set, cannot be cleared through this
	 * setter.
	 */
	public void setWeight(String weightField) {
		if (!TextUtils.isEmpty(weightField)) {
			this.weightField = weightField;
		}
	}

	/**
	 * Null or empty input is ignored and the "Meter" default or the last value stays.
	 */
	public void setMeshSizeUnit(String meshSizeUnit) {
		if (!TextUtils.isEmpty(meshSizeUnit)) {

			this.meshSizeUnit = meshSizeUnit;
		}

	}

	/**
	 * Required to be non-empty whenever a weight field is set.
	 */
	public void setStatisticModes(String statisticModes) {
		this.statisticModes = statisticModes;
	}

	/**
	 * Not validated here. Only the two values checked in execute() change the body.
	 */
	public void setAggregateType(String aggregateType) {
		this.aggregateType = aggregateType;
	}

	public void setMeshType(int meshType) {
		this.meshType = meshType;
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	/**
	 * Must be non-empty when the aggregate type is "SUMMARYREGION". Otherwise execute() reports an
	 * error and sends nothing.
	 */
	public void setRegionDataset(String regionDataset) {
		this.regionDataset = regionDataset;
	}

	public void setRangeMode(String rangeMode) {
		this.rangeMode = rangeMode;
	}

	public void setRangeCount(String rangeCount) {
		this.rangeCount = rangeCount;
	}

	public void setColorGradientType(String colorGradientType) {
		this.colorGradientType = colorGradientType;
	}

	/**
	 * 执行点聚合分析，请求在后台线程中发送
	 */
	@Override
	public void execute() {
        // The request runs off the caller's thread, so execute() returns at once. Results arrive
        // only through getMapAddr or postError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reuses an existing login. If login() fails, the thread ends with only a log
                // entry and postError is not called.
                if (!mBLogin) {
                    boolean bLogin = login();
                    if (!bLogin) {
                        Log.e(AggregatePointsOnline.this.logTag, "login failed!!!");
                        return;
                    }
                }

                Log.i(logTag, "login successful!!!");

                // Declared outside the try block so the finally block can abort it.
                HttpPost httpPost = null;
                String errMsg = null;
                JSONObject postObject = new JSONObject();
                try {
                    // Create jsonobject
                    JSONObject jsObject = new JSONObject();
                    if (TextUtils.isEmpty(weightField)) {
                        jsObject.put("fields", "");
                    } else {
                        jsObject.put("fields", weightField);
                        // This check runs after login but before any request, so a missing mode
                        // costs no network call to the job endpoint.
                        if (statisticModes.equals("")) {
                            Log.e(logTag, " StatisticMode doesn't set");
                            postError(logTag + ":StatisticMode doesn't set");
                            return;
                        }
                    }

                    JSONObject jsMappingParam = new JSONObject();
                    // Numbers are sent as strings, so a precision of 1 becomes "1".
                    jsMappingParam.put("numericPrecision", "" + numericPrecision);
                    jsMappingParam.put("rangeMode", rangeMode);
                    jsMappingParam.put("rangeCount", rangeCount);

                    jsMappingParam.put("colorGradientType", colorGradientType);

                    jsObject.put("mappingParameters", jsMappingParam);
                    jsObject.put("statisticModes", "" + statisticModes);

                    if (aggregateType.equals("SUMMARYMESH")) {
                        jsObject.put("meshSizeUnit", meshSizeUnit);
                        jsObject.put("meshType", "" + meshType);
                        if (null != bounds) {
                            // Comma-separated in the order left, bottom, right, top.
                            String strQuery = String.valueOf(bounds.getLeft())
                                    + ","
                                    + String.valueOf(bounds.getBottom())
                                    + ","
                                    + String.valueOf(bounds.getRight())
                                    + ","
                                    + String.valueOf(bounds.getTop());
                            jsObject.put("query", strQuery);
                        } else {
                            jsObject.put("query", "");
                        }
                        jsObject.put("resolution", "" + resolution);
                    }

                    // Only one of the two type branches can match, so the mesh keys and
                    // regionDataset are never sent together.
                    if (aggregateType.equals("SUMMARYREGION")) {
                        if (regionDataset.equals("")) {
                            String message = logTag + " : RegionDataset doesn't set";
                            postError(message);
                            Log.e(logTag, "RegionDataset doesn't set");
                            return;
                        }
                        jsObject.put("regionDataset", regionDataset);
                    }

                    JSONObject input = new JSONObject();
                    input.put("datasetName", datasetSource);
                    postObject.put("input", input);

                    // Create post object
                    postObject.put("analyst", jsObject);
                    postObject.put("type", aggregateType);

                    // The address is plain HTTP, built from the inherited host and port.
                    String webAddress = "http://" + mIp + ":" + mPort
                            + "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/aggregatepoints.json";

                    httpPost = new HttpPost(webAddress);
                    httpPost.addHeader("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // Passes the session cookie held by the base class, which the job request
                    // depends on.
                    httpPost.addHeader("Cookie", m_jsessionid);
                    // errMsg first holds the serialized request body and is later overwritten with
                    // the reply text.
                    errMsg = postObject.toString();
                    Log.d(logTag, "Body: " + errMsg);
                    StringEntity se = new StringEntity(errMsg, "UTF-8");
                    httpPost.setEntity(se);
                    // A new client is created for each call, with a 10-second limit on both
                    // connecting and reading.
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // 10秒超时
                    httpClient.getParams().setParameter(
                            "http.socket.timeout", 10000);
                    httpClient.getParams().setParameter(
                            "http.connection.timeout", 10000);
                    HttpResponse httpRes = httpClient.execute(httpPost);

                    if (httpRes.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils.toString(
                                httpRes.getEntity(), "UTF-8");
                        errMsg = strResult;

                        if (errMsg != null && !TextUtils.isEmpty(strResult)) {
                            JSONObject retObj = new JSONObject(strResult);
                            // getBoolean throws a JSONException if "succeed" is missing. The catch
                            // block then reports the exception message.
                            boolean bExecute = retObj.getBoolean("succeed");
                            if (bExecute) {
                                getMapAddr(retObj);
                            } else {
                                postError(logTag + " execute failed!!!");
                                Log.e(logTag, "execute failed!!!");
                            }
                        } else {
                            postError(logTag + " execute failed!!!");
                            Log.e(logTag, "execute failed!!!");
                        }
                    } else {
                        // Non-200 replies are parsed as JSON, and a body that is not JSON throws
                        // into the catch block. The "error" value replaces the raw text only when
                        // that substring appears. If the substring appears without a matching key,
                        // get() throws.
                        String strResult = EntityUtils.toString(
                                httpRes.getEntity(), "UTF-8");
                        errMsg = strResult;

                        if (errMsg != null && !TextUtils.isEmpty(strResult)) {
                            JSONObject retObj = new JSONObject(strResult);
                            if (strResult.contains("error")) {
                                errMsg = retObj.get("error").toString();
                            }

                            postError(errMsg);
                        } else {
                            postError(logTag + " execute failed!!!");
                            Log.e(logTag, "execute failed!!!");
                        }
                    }

                } catch (Exception e) {
                    // Any exception in building, sending or parsing ends up here and goes to
                    // postError as its message, or "null" when there is none.
                    e.printStackTrace();
                    postError(String.valueOf(e.getMessage()));
                    Log.e(logTag, String.valueOf(e.getMessage()));
                } finally {
                    // Runs on every exit from the try block. httpPost is still null when an early
                    // validation return happened before the request was built.
                    if (httpPost != null) {
                        httpPost.abort();
                    }
                }
            }
        }).start();
	}
}
