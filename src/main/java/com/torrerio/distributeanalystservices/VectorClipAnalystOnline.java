/*
 * Builds a vector clip job description and posts it as JSON to a distributed analyst REST
 * endpoint. Callers set the job through the setters and then call execute. On a new thread,
 * execute logs in when the inherited login flag is false, checks the required settings, and builds
 * a body with an analyst section and an input section. It sends the body with the session cookie.
 * Missing settings, non-200 responses, a false succeed field and exceptions are reported through
 * postError, and a successful result goes to getMapAddr. The fields are read when the worker
 * thread runs, not when execute is called.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VectorClipAnalystOnline extends DistributeAnalyst {
    /**
     * Chooses the clip source. DATASET_VECTOR_CLIP sends the dataset field under
     * datasetVectorClip; GEOMETRY_CLIP sends geometryClip and, if buffering is on, a buffer
     * parameter.
     */
    public static enum ClipType {
        DATASET_VECTOR_CLIP,
        GEOMETRY_CLIP
    }

    private String logTag = VectorClipAnalystOnline.class.getSimpleName();
    private String analystMode = "";
    private String datasetSource = "";
    private String dataset = "";
    /**
     * Stays null until setClipType is called, and execute stops with an error while it is null.
     */
    private ClipType clipType = null;
    private String geometryClip = "";
    /**
     * The buffer settings that follow are written to the request only when this flag is true and
     * the clip type is GEOMETRY_CLIP.
     */
    private boolean bufferEnabled = false;
    private String endType = "ROUND";
    private int leftDistance = 1;
    private int rightDistance = 1;
    /**
     * The value -1 means no segment count was chosen, and the key is then left out of the buffer
     * parameter.
     */
    private int semicircleLineSegment = -1;
    private String radiusUnit = "METER";

    public void setClipType(ClipType clipType){
        this.clipType = clipType;
    }

    /**
     * The geometry and the buffer flag are set together, so turning buffering on or off also means
     * passing the geometry again.
     */
    public void setGeometryClip(String geometryClip, boolean isBufferEnabled) {
        this.geometryClip = geometryClip;
        this.bufferEnabled = isBufferEnabled;
    }

    public void setEndType(String endType){
        this.endType = endType;
    }

    public void setLeftDistance(int leftDistance) {
        this.leftDistance = leftDistance;
    }

    public void setRightDistance(int rightDistance) {
        this.rightDistance = rightDistance;
    }

    public void setSemicircleLineSegment(int blineSegment) {
        this.semicircleLineSegment = blineSegment;
    }

    public void setRadiusUnit(String radiusUnit) {
        this.radiusUnit = radiusUnit;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public void setAnalystMode(String analystMode) {
        this.analystMode = analystMode;
    }

    public void setDatasetSource(String datasetSource) {
        this.datasetSource = datasetSource;
    }

    /***
     * Submits the vector clip job to the online distributed analyst service
     * on a background thread.
     * */
    @Override
    public void execute()
    {
        // execute returns at once, and every outcome is reported later from this thread through
        // postError or getMapAddr.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpPost httpRequest = null;
                try {

                    // Login runs only when the inherited flag is false. A failed login is logged
                    // but not passed to postError.
                    if (!mBLogin) {
                        // login:
                        if (!login()) {
                            Log.e(logTag, "login failed!!!");
                            return;
                        }
                    }
                    Log.i(logTag, "login successful!!!");

                    // The checks run in a fixed order and stop at the first missing value, so each
                    // call reports at most one setting error.
                    if(TextUtils.isEmpty(datasetSource)){
                        postError("SourceDataset don't set");
                        Log.e(logTag,"SourceDataset don't set");
                        return;
                    }

                    if (TextUtils.isEmpty(analystMode)) {
                        postError("AnalystMode don't set");
                        Log.e(logTag, "AnalystMode don't set");
                        return;
                    }

                    if (clipType == null) {
                        Log.e(logTag, ":ClipType don't set");
                        postError(logTag + ":ClipType don't set");
                        return;
                    }

                    JSONObject body = new JSONObject();
                    JSONObject analyst = new JSONObject();
                    // Only the branch for the chosen clip type adds its key, so the dataset and
                    // geometry fields are never sent together.
                    if (clipType == ClipType.DATASET_VECTOR_CLIP) {
                        if (TextUtils.isEmpty(dataset)) {
                            Log.e(logTag, "Dataset don't set");
                            postError("Dataset don't set");
                            return;
                        }
                        analyst.put("datasetVectorClip", dataset);

                    }else if(clipType == ClipType.GEOMETRY_CLIP){
                        if (TextUtils.isEmpty(geometryClip)) {
                            Log.e(logTag, "GeometryClip don't set");
                            postError("GeometryClip don't set");
                            return;
                        }

                        if (bufferEnabled) {
                            JSONObject bufferParam = new JSONObject();
                            bufferParam.put("endType", endType);
                            JSONObject leftJson = new JSONObject();
                            // Each distance is sent as a string inside an object. For example,
                            // leftDistance 1 becomes {"value":"1"}.
                            leftJson.put("value", "" + leftDistance);
                            bufferParam.put("leftDistance", leftJson);
                            bufferParam.put("radiusUnit", radiusUnit);
                            JSONObject rightDistanceJSON = new JSONObject();
                            rightDistanceJSON.put("value", "" + rightDistance);
                            bufferParam.put("rightDistance", rightDistanceJSON);
                            // For example, a value of 8 adds "semicircleLineSegment":"8", while
                            // the default -1 adds nothing.
                            if (semicircleLineSegment != -1)
                                bufferParam.put("semicircleLineSegment", "" + semicircleLineSegment);

                            analyst.put("bufferAnalystParameter", bufferParam);
                        }
                        analyst.put("geometryClip", geometryClip);
                    } else {
                        Log.e(logTag, ":ClipType error!!");
                        postError(logTag + ":ClipType error!!");
                        return;
                    }

                    analyst.put("mode", analystMode);

                    JSONObject inputObj = new JSONObject();
                    inputObj.put("datasetName", datasetSource);

                    // With a dataset clip the body looks like
                    // {"analyst":{"datasetVectorClip":"d","mode":"m"},"input":{"datasetName":"s"}},
                    // though JSONObject may order the keys differently.
                    body.put("analyst", analyst);
                    body.put("input", inputObj);

                    String strHttp = "http://" + mIp + ":" + mPort +
                            "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/vectorclip.json";
                    httpRequest = new HttpPost(strHttp);

                    httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The stored session value is used unchanged as the whole Cookie header.
                    httpRequest.addHeader("Cookie", m_jsessionid);

                    String strJson = body.toString();
                    Log.d(logTag, "Body: " + strJson);
                    httpRequest.setEntity(new StringEntity(strJson, HTTP.UTF_8));
                    HttpClient httpClient = new DefaultHttpClient();
                    // The connect and read timeouts are both 5000 ms. A timeout throws, and the
                    // catch block reports it.
                    httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
                    HttpResponse response = httpClient.execute(httpRequest);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                        JSONObject result = new JSONObject(strResult);
                        // getBoolean throws if succeed is missing or is not a boolean, and the
                        // catch block then reports that.
                        boolean bSucceed = result.getBoolean("succeed");
                        if (bSucceed ) {
                            if (getMapAddr(result))
                            {
                                return ;
                            }
                        }else{
                            postError(logTag + " execute failed!!!");
                            Log.e(logTag, "execute failed!!!");
                            return;
                        }
                    } else {
                        String strRes = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                        // The error body is parsed as JSON before any test, so a body that is not
                        // JSON throws and is reported as the exception text.
                        JSONObject objRes = new JSONObject(strRes);
                        // If the raw text contains the substring error, only the error member is
                        // posted. Otherwise the whole body text is posted.
                        if (strRes.contains("error")) {
                            String error = objRes.get("error").toString();
                            postError(error);
                        } else {
                            postError(strRes);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // Every exception in the steps above, from JSON building, the network or
                    // parsing, ends here as one postError message.
                    postError(e.toString());
                    e.printStackTrace();
                    return;
                } finally {
                    // The finally block runs on every return. Once a request exists it is aborted,
                    // which releases its connection.
                    if (httpRequest != null) {
                        httpRequest.abort();
                    }
                }

            }
        }).start();
    }
}
