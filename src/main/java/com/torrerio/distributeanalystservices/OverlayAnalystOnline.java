/*
 * Submits a spatial overlay job to a remote distributed-analysis REST service and hands the reply
 * back through inherited callbacks. Callers set the source dataset, overlay dataset, mode and kept
 * fields, then call execute. execute starts a background thread that logs in through the inherited
 * login() if mBLogin is not yet set, checks the required values, and builds a JSON body with an
 * "analyst" object and an "input" object. It posts that body with the session cookie. A 200 reply
 * whose "succeed" flag is true goes to getMapAddr; other failures after login are reported through
 * postError.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 空间叠加分析
 *
 */
public class OverlayAnalystOnline extends DistributeAnalyst{
    private final String logTag = OverlayAnalystOnline.class.getSimpleName();

    /**
     * Starts empty, so execute reports an error until a non-empty name is set.
     */
    private String datasetSource = "";
    private String datasetOverlay = "";
    /**
     * Sent as "mode"; set to null or empty, it makes execute stop before any request.
     */
    private String analystMode = "clip";
    /**
     * A null or empty value is still sent, as an empty "srcFields" string.
     */
    private String srcFields = "";


    /** 设置源分析数据集，传入null时保持原值
     * @param datasetSource
     */
    public void setDatasetSource(String datasetSource) {
        // Only null is ignored; an empty string is stored and then rejected by execute.
        if (datasetSource != null) {
            this.datasetSource = datasetSource;
        }
    }


    /** 设置操作数据集
     * @param datasetOverlay
     */
    public void setDatasetOverlay(String datasetOverlay) {
        // Unlike setDatasetSource, null is stored here, and execute then rejects it.
        this.datasetOverlay = datasetOverlay;
    }


    /** 分析模式，默认为clip
     * @param analystMode
     */
    public void setAnalystMode(String analystMode) {
        this.analystMode = analystMode;
    }


    /**结果保留的字段。为空时提交空字符串
     * @param srcFields
     */
    public void setSrcFields(String srcFields) {
        this.srcFields = srcFields;
    }


    @Override
    public void execute() {
        // The work runs on a new thread, so execute returns at once and results arrive only
        // through getMapAddr or postError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 登录
                boolean isSuccessed = true;
                // Login is attempted only when the inherited flag shows no session yet; its
                // boolean result decides whether to go on.
                if (!mBLogin) {
                    isSuccessed = login();
                }
                // A failed login is only logged; postError is not called, so no error callback
                // fires.
                if (!isSuccessed) {
                    Log.e(logTag, "login failed!!!");
                    return;
                }
                Log.i(logTag,"login successful!!!");

                // Checks run in the order source, overlay, mode; the first empty one is reported
                // and no request is sent.
                if (datasetSource == null || TextUtils.isEmpty(datasetSource)) {
                    Log.e(logTag, ":DatasetSource don't set");
                    postError(logTag +":DatasetSource don't set");
                    return;
                }

                if (datasetOverlay == null || TextUtils.isEmpty(datasetOverlay)) {
                    Log.e(logTag, ":DatasetOverlay don't set");
                    postError(logTag +":DatasetOverlay don't set");
                    return;
                }

                if (analystMode == null || TextUtils.isEmpty(analystMode)) {
                    Log.e(logTag, ":AnalystMode don't set");
                    postError(logTag +":AnalystMode don't set");
                    return;
                }

                // Declared outside try so the finally block can reach the request.
                HttpPost request_read = null;
                HttpResponse response_read = null;
                try {
                    JSONObject requestBody = new JSONObject();
                    JSONObject queryAnalyst = new JSONObject();
                    //设置操作数据集
                    queryAnalyst.put("datasetOverlay", datasetOverlay);
                    //设置分析模式
                    queryAnalyst.put("mode", analystMode);
                    //设置结果保留的字段
                    if(srcFields  != null && !TextUtils.isEmpty(srcFields)){
                        queryAnalyst.put("srcFields", srcFields);
                    }else{
                        queryAnalyst.put("srcFields", "");
                    }

                    // With source "A", overlay "B" and defaults, the body holds analyst
                    // {datasetOverlay:"B", mode:"clip", srcFields:""} and input {datasetName:"A"}.
                    JSONObject input = new JSONObject();
                    // 设置数据集
                    input.put("datasetName", datasetSource);
                    requestBody.put("analyst", queryAnalyst);
                    // 将input添加到requestBody
                    requestBody.put("input", input);
                    //任务提交
                    String strUrl_read = "http://"+ mIp + ":"+mPort+"/" + "iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/overlay.json";
                    // Host and port come from the inherited mIp and mPort fields.
                    request_read = new HttpPost(strUrl_read);
                    // 设置HTTP的一些参数
                    request_read.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The session value held by the base class is sent as the Cookie header.
                    request_read.addHeader("Cookie", m_jsessionid);
                    String requestBodyString = requestBody.toString();
                    Log.d(logTag,"Body: " + requestBody.toString());
                    // 设置请求的内容
                    request_read.setEntity(new StringEntity(requestBodyString, "UTF-8"));
                    // 执行请求
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    // 设置超时
                    httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接时间
                    // Both limits are 5000 ms; a slow connect or read throws, and the catch below
                    // reports it.
                    httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000); // 数据传输时间
                    response_read = httpclient.execute(request_read);
                    // 返回数据
                    if (response_read.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 解析返回对象
                        String stresult = EntityUtils.toString(response_read.getEntity(), "UTF-8");
                        // A 200 body must be JSON with a boolean "succeed"; if the key is missing,
                        // getBoolean throws and the catch reports it.
                        JSONObject jsonObjResult = new JSONObject(stresult);
                        if(jsonObjResult.getBoolean("succeed")){
                            getMapAddr(jsonObjResult);
                        }else{
                            Log.e(logTag,"execute failed!!!");
                            postError(logTag +" execute failed!!!");
                        }
                    } else {
                        String result = EntityUtils.toString(response_read.getEntity(), "UTF-8");
                        // The error body is parsed before inspection, so a non-JSON body throws
                        // and the parser's message is reported instead of the raw text.
                        JSONObject o = new JSONObject(result);
                        // This is a plain text search. With {"error":{"code":400}}, the inner
                        // object's text is posted; if "error" appears only inside another value,
                        // o.get throws and the catch reports that message.
                        if(result.contains("error")){
                            String err = o.get("error").toString();
                            postError(err);
                        }else{
                            postError(result);
                        }
                    }
                } catch (Exception e) {
                    // Catches every exception from body building, network I/O and reply parsing.
                    e.printStackTrace();
                    // getMessage can be null for some exceptions, so it is passed through
                    // String.valueOf before it is logged and reported.
                    Log.e(logTag,String.valueOf(e.getMessage()));
                    postError(String.valueOf(e.getMessage()));
                } finally {
                    if (request_read != null) {
                        // Runs on each path once the request exists, aborting it after the reply
                        // or failure.
                        request_read.abort();
                    }
                }
            }
        }).start();
    }


}
