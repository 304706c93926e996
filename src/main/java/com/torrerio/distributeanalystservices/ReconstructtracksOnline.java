/*
 * Submits a track-reconstruction job to a remote distributed-analysis REST service. Points in a
 * source dataset are joined into tracks per value of an identifying field and split by a time
 * interval. Setters fill plain fields that the worker thread reads when execute builds the
 * request, so they should be set before execute. On a new thread, execute logs in if needed and
 * requires a source dataset. It copies the track, statistic and summary arrays into JSON arrays,
 * puts the time settings and arrays under "analyst" and the dataset and id field under "input",
 * then posts the body with the session cookie. A successful reply goes to getMapAddr and other
 * failures after login go to postError.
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹合成分析
 *
 */
public class ReconstructtracksOnline extends DistributeAnalyst{

    private final String logTag = ReconstructtracksOnline.class.getSimpleName();

    /**
     * Starts empty; execute refuses to submit until a non-empty name is set.
     */
    private String datasetSource = "";	//源数据集
    /**
     * Sent inside "input", not "analyst"; an unset value is sent as an empty string.
     */
    private String specField = "";		//用于标识是否是同一轨迹的唯一标识
    private String[] trackFields = null;	//合成轨迹需处理的字段
    /**
     * Sent as a JSON number, unlike the string values used elsewhere; defaults give timeSplit 1
     * with unit "SECOND".
     */
    private int timeSplit = 1;		//轨迹分割的时间间隔
    private String timeSplitUnit = "SECOND";	//合成轨迹分割的间隔单位
    /**
     * Null means the "summaryFields" key is left out; an empty array is sent as [].
     */
    private String[] summaryFields = null;  //汇总字段
    /**
     * Sent under the key "summaryStatisticModes"; null leaves the key out.
     */
    private String[] statisticModes = null;    //统计模式

    /**
     * 设置源分析数据集，传入null时保持原值。
     * @param datasetSource
     */
    public void setDatasetSource(String datasetSource) {
        // Only null is ignored; an empty string is stored and rejected later by execute.
        if (datasetSource != null) {
            this.datasetSource = datasetSource;
        }
    }


    /**
     * 设置用于标识是否是同一轨迹的唯一标识
     * @param specField
     */
    public void setSpecField(String specField) {
        this.specField = specField;
    }


    /**
     * 设置合成轨迹需处理的字段
     * @param trackFields
     */
    public void setTrackFields(String[] trackFields) {
        // The array reference is kept, so changes the caller makes to it before the worker thread
        // copies it show up in the request.
        this.trackFields = trackFields;
    }


    /**
     * 设置轨迹分割的时间间隔
     * @param timeSplit
     */
    public void setTimeSplit(int timeSplit) {
        this.timeSplit = timeSplit;
    }


    /**
     * 设置合成轨迹分割的间隔单位
     * @param timeSplitUnit
     */
    public void setTimeSplitUnit(String timeSplitUnit) {
        this.timeSplitUnit = timeSplitUnit;
    }


    /**
     * 设置汇总字段
     * @param summaryFields
     */
    public void setSummaryFields(String[] summaryFields) {
        this.summaryFields = summaryFields;
    }

    /**
     * 设置统计模式
     * @param statisticModes
     */
    public void setStatisticModes(String[] statisticModes) {
        this.statisticModes = statisticModes;
    }

    @Override
    public void execute() {
        // The job runs on its own thread; execute returns before any reply, and results come only
        // through getMapAddr or postError.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 登录
                boolean isSuccessed = true;
                // login() runs only without an existing session, and its result gates the rest.
                if (!mBLogin) {
                    isSuccessed = login();
                }
                // Login failure is only logged, with no postError call.
                if (!isSuccessed) {
                    Log.e(logTag, "login failed!!!");
                    return;
                }
                Log.i(logTag,"login successful!!!");
                // 判空
                if (TextUtils.isEmpty(datasetSource)) {
                    Log.e(logTag, ":DatasetSource don't set");
                    postError(logTag +":DatasetSource don't set");
                    return;
                }
                // Declared before try so finally can abort it.
                HttpPost request_read = null;
                HttpResponse response_read = null;
                try {
                    // 生成后台服务的body
                    JSONObject requestBody = new JSONObject();
                    JSONObject timeflowAnalyst = new JSONObject();
                    // With defaults the analyst object starts as {timeSplit:1,
                    // timeSplitUnit:"SECOND"}.
                    timeflowAnalyst.put("timeSplit", timeSplit);
                    //设置合成轨迹分割的间隔单位
                    timeflowAnalyst.put("timeSplitUnit", timeSplitUnit);
                    //设置合成轨迹需处理的字段列表
                    JSONArray trackFieldsJson = new JSONArray();
                    // Elements are copied one by one in array order, so ["a","b"] becomes the JSON
                    // array ["a","b"].
                    for(int i = 0;i<trackFields.length;i++){
                        trackFieldsJson.put(trackFields[i]);
                    }
                    timeflowAnalyst.put("trackFields", trackFieldsJson);
                    //设置统计模式
                    if(statisticModes != null){

                        // Optional arrays are added only when set; the order of modes is kept as
                        // given.
                        JSONArray statisticModesJson = new JSONArray();
                        for(int i = 0;i<statisticModes.length;i++){
                            statisticModesJson.put(statisticModes[i]);
                        }
                        timeflowAnalyst.put("summaryStatisticModes", statisticModesJson);
                    }

                    //设置汇总字段
                    if(summaryFields != null){
                        JSONArray summaryFieldsJson = new JSONArray();
                        for(int i = 0;i<summaryFields.length;i++){
                            summaryFieldsJson.put(summaryFields[i]);
                        }
                        timeflowAnalyst.put("summaryFields", summaryFieldsJson);
                    }


                    JSONObject input = new JSONObject();
                    // 设置数据集
                    input.put("datasetName", datasetSource);
                    // For source "T" and id field "id", input becomes {datasetName:"T",
                    // specField:"id"}.
                    input.put("specField",specField);

                    // The body has exactly two top-level keys, "analyst" and "input".
                    requestBody.put("analyst", timeflowAnalyst);
                    // 将input添加到requestBody
                    requestBody.put("input", input);
                    //任务提交
                    String strUrl_read = "http://"+ mIp + ":"+mPort+"/" + "iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/reconstructtracks.json";
                    // The endpoint ends in reconstructtracks.json and uses the inherited host and
                    // port.
                    request_read = new HttpPost(strUrl_read);
                    // 设置HTTP的一些参数
                    request_read.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The inherited session value is attached as the Cookie header.
                    request_read.addHeader("Cookie", m_jsessionid);
                    String requestBodyString = requestBody.toString();
                    Log.d(logTag,"Body: " + requestBody.toString());
                    // 设置请求的内容
                    request_read.setEntity(new StringEntity(requestBodyString, "UTF-8"));
                    // 执行请求
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    // 设置超时
                    httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接时间
                    // Read timeout, like the connect timeout, is 5000 ms; either one throws into
                    // the catch.
                    httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000); // 数据传输时间
                    response_read = httpclient.execute(request_read);
                    // 返回数据
                    if (response_read.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 解析返回对象
                        String stresult = EntityUtils.toString(response_read.getEntity(), "UTF-8");
                        // The reply must be JSON holding a boolean "succeed"; otherwise the catch
                        // reports the parse or lookup failure.
                        JSONObject jsonObjResult = new JSONObject(stresult);
                        if(jsonObjResult.getBoolean("succeed")){
                            getMapAddr(jsonObjResult);
                        }else{
                            Log.e(logTag,"execute failed!!!");
                            postError(logTag +" execute failed!!!");
                        }
                    } else {
                        String result = EntityUtils.toString(response_read.getEntity(), "UTF-8");
                        // A non-JSON error body throws here, so the reported text is the parser's
                        // message.
                        JSONObject o = new JSONObject(result);
                        // A substring hit on "error" posts only that member's value; a body
                        // without the word is posted whole.
                        if(result.contains("error")){
                            String err = o.get("error").toString();
                            postError(err);
                        }else{
                            postError(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag,String.valueOf(e.getMessage()));
                    // String.valueOf avoids passing a null message on; the text "null" is posted
                    // instead.
                    postError(String.valueOf(e.getMessage()));
                } finally {
                    if (request_read != null) {
                        // Aborts the request on each outcome once it was created.
                        request_read.abort();
                    }
                }
            }
        }).start();
    }
}
