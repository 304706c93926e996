/*
 * Submits a spatial query job to a remote distributed-analysis REST service, either by a dataset
 * condition or by a geometry with optional buffer settings. Setters fill plain fields that the
 * worker thread reads when execute builds the request, so they should be set before execute. On
 * its new thread, execute logs in if needed and checks the source, mode and query type. It then
 * branches on QueryType to add either "datasetQuery" or "geometryQuery", plus
 * "bufferAnalystParameter" when buffering is enabled. The JSON body is posted with the session
 * cookie; a successful reply goes to getMapAddr and other failures after login go to postError.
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
 * 查询服务分析
 *
 */
public class QueryOnline extends DistributeAnalyst{
    private String logTag = QueryOnline.class.getSimpleName();
    /**
     * Empty until set; execute stops with an error while it is empty or null.
     */
    private String queryMode = "";
    private String datasetSource = "";
    /**
     * Null until set; execute rejects a null type before building anything.
     */
    private QueryType queryType = null;
    /**
     * Used only for DATASET_QUERY, sent as "datasetQuery".
     */
    private String dataset = "";
    private String geometryQuery = "";
    /**
     * When false, the buffer fields below are kept but never sent.
     */
    private boolean bufferEnabled = false;
    private String endType = "ROUND";
    /**
     * Sent as a string inside {"value": ...}, so the default 1 becomes "1".
     */
    private int leftDistance = 1;
    private int rightDistance = 1;
    /**
     * -1 is the marker for "not submitted"; any other value, including 0 or negatives, is sent.
     */
    private int semicircleLineSegment = -1;
    private String radiusUnit = "METER";


    /**
     * 查询类型枚举
     */
    public enum QueryType{
        /**属性查询
         */
        DATASET_QUERY,
        /**几何体查询
         */
        GEOMETRY_QUERY
    };

    /**
     * 设置查询类型
     * @param queryType
     */
    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }


    /**
     * 设置查询几何Geometry,以及是否提交缓冲区参数。
     * @param geometryQuery
     * @param bufferEnabled
     */
    public void setGeometryQuery(String geometryQuery, boolean bufferEnabled) {
        // The geometry is used only for GEOMETRY_QUERY; the flag decides whether the five buffer
        // settings are added to that query.
        this.geometryQuery = geometryQuery;
        this.bufferEnabled = bufferEnabled;
    }

    /**
     * 设置线和点对象生成缓冲区的端点形状，默认值为ROUND。
     * @param endType
     */
    public void setEndType(String endType) {
        this.endType = endType;
    }


    /**
     * 设置缓冲区左边半径
     * @param leftDistance
     */
    public void setLeftDistance(int leftDistance) {
        this.leftDistance = leftDistance;
    }


    /**
     * 设置缓冲区右边半径
     * @param rightDistance
     */
    public void setRightDistance(int rightDistance) {
        this.rightDistance = rightDistance;
    }



    /**
     * 设置半圆的线段数。默认为-1，为-1时不提交该参数。
     * @param semicircleLineSegment
     */
    public void setSemicircleLineSegment(int semicircleLineSegment) {
        this.semicircleLineSegment = semicircleLineSegment;
    }

    /**
     * 设置缓冲区长度单位类型，默认为METER
     * @param radiusUnit
     */
    public void setRadiusUnit(String radiusUnit) {
        this.radiusUnit = radiusUnit;
    }


    /**
     * 设置属性查询条件
     * @param dataset
     */
    public void setDataset(String dataset) {
        this.dataset = dataset;
    }


    /**设置查询模式
     * @param queryMode
     */
    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }


    /**设置查询源
     * @param datasetSource
     */
    public void setDatasetSource(String datasetSource) {
        this.datasetSource = datasetSource;

    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 登录
                boolean isSuccessed = true;
                if (!mBLogin) {
                     isSuccessed = login();
                }
                if (!isSuccessed) {
                    Log.e(logTag, "login failed!!!");
                    return;
                }
                Log.i(logTag,"login successful!!!");
                // TextUtils.isEmpty treats null as empty, so both cases are rejected here.
                if (TextUtils.isEmpty(datasetSource)) {
                    Log.e(logTag, ":DatasetSource don't set");
                    postError(logTag+":DatasetSource don't set");
                    return;
                }

                if (TextUtils.isEmpty(queryMode)) {
                    Log.e(logTag, ":QueryMode don't set");
                    postError(logTag +":QueryMode don't set");
                    return;
                }

                if(queryType == null){
                    Log.e(logTag, ":QueryType don't set");
                    postError(logTag +":QueryType don't set");
                    return;
                }

                HttpPost request_read = null;
                HttpResponse response_read = null;
                try {
                    JSONObject requestBody = new JSONObject();
                    JSONObject queryAnalyst = new JSONObject();
                    //根据查询类型来设置查询关键字
                    if(queryType ==QueryType.DATASET_QUERY){
                        // This return happens inside try before the request exists, so finally
                        // finds request_read null and does nothing.
                        if (TextUtils.isEmpty(dataset)) {
                            Log.e(logTag, "DatasetQuery don't set");
                            postError(logTag +":DatasetQuery don't set");
                            return;
                        }
                        queryAnalyst.put("datasetQuery", dataset);
                    }else if(queryType == QueryType.GEOMETRY_QUERY){
                        if (TextUtils.isEmpty(geometryQuery)) {
                            Log.e(logTag, ":GeomotryQuery don't set");
                            postError(logTag +":GeomotryQuery don't set");
                            return;
                        }

                        // With defaults the object is {endType:"ROUND", leftDistance:{value:"1"},
                        // radiusUnit:"METER", rightDistance:{value:"1"}}; both distances are sent
                        // as strings through +"".
                        if(bufferEnabled){
                            JSONObject bufferAnalystParameter = new JSONObject();
                            bufferAnalystParameter.put("endType",endType);
                            JSONObject leftDistanceValue = new JSONObject();
                            leftDistanceValue.put("value",leftDistance+"");
                            bufferAnalystParameter.put("leftDistance",leftDistanceValue);
                            bufferAnalystParameter.put("radiusUnit", radiusUnit);
                            JSONObject rightDistanceValue = new JSONObject();
                            rightDistanceValue.put("value",rightDistance+"");
                            bufferAnalystParameter.put("rightDistance",rightDistanceValue);

                            // For example, setting 12 adds "semicircleLineSegment":"12" as a
                            // string, while leaving -1 omits the key.
                            if(semicircleLineSegment != -1){
                                bufferAnalystParameter.put("semicircleLineSegment",semicircleLineSegment+"");
                            }
                            queryAnalyst.put("bufferAnalystParameter",bufferAnalystParameter);
                        }

                        // The geometry string is stored as given, with no parsing or validation.
                        queryAnalyst.put("geometryQuery",geometryQuery);
                    }else{
                        // Reached only by a QueryType constant other than the two handled above.
                        Log.e(logTag, ":QueryType error!!");
                        postError(logTag +":QueryType error!!");
                        return;
                    }

                    //设置查询模式
                    queryAnalyst.put("mode", queryMode);
                    // The mode is added after the branch, so both query types carry it; the source
                    // dataset goes into the separate "input" object.
                    JSONObject inputDataset = new JSONObject();
                    // 设置数据集
                    inputDataset.put("datasetName", datasetSource);
                    requestBody.put("analyst", queryAnalyst);
                    // 将input添加到requestBody
                    requestBody.put("input", inputDataset);
                    //任务提交
                    String strUrl_read = "http://" + mIp + ":" +mPort+ "/" + "iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/query.json";
                    // Same job endpoint family as the other analyses, ending in query.json, on the
                    // inherited host and port.
                    request_read = new HttpPost(strUrl_read);
                    // 设置HTTP的一些参数
                    request_read.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Sends the base class's session value, which login is expected to have
                    // filled.
                    request_read.addHeader("Cookie", m_jsessionid);
                    String requestBodyString = requestBody.toString();
                    Log.d(logTag,"Body: " + requestBody.toString());
                    // 设置请求的内容
                    request_read.setEntity(new StringEntity(requestBodyString, "UTF-8"));
                    // 执行请求
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    // 设置超时
                    httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接时间
                    // Connect and read limits are each 5000 ms; exceeding either throws into the
                    // catch.
                    httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000); // 数据传输时间
                    // A new client is created for every execute call.
                    response_read = httpclient.execute(request_read);
                    // 返回数据
                    if (response_read.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 解析返回对象
                        String stresult = EntityUtils.toString(response_read.getEntity(), "UTF-8");
                        // A missing or non-boolean "succeed" throws, and the catch reports the
                        // message.
                        JSONObject jsonObjResult = new JSONObject(stresult);
                        if(jsonObjResult.getBoolean("succeed")){
                            getMapAddr(jsonObjResult);
                        }else{
                            Log.e(logTag,"execute failed!!!");
                            postError(logTag +" execute failed!!!");
                        }
                    } else {
                        String result = EntityUtils.toString(response_read.getEntity(), "UTF-8");
                        // Parsing comes first, so a non-JSON error body ends in the catch with the
                        // parser's message.
                        JSONObject o = new JSONObject(result);
                        // A substring match on the raw text; when it hits, only the "error"
                        // member's value is posted, otherwise the whole body.
                        if(result.contains("error")){
                            String err = o.get("error").toString();
                            postError(err);
                        }else{
                            postError(result);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null message into the text "null" rather than
                    // failing.
                    Log.e(logTag,String.valueOf(e.getMessage()));
                    postError(String.valueOf(e.getMessage()));
                } finally {
                    if (request_read != null) {
                        // Aborts the request once it exists, whether the call succeeded or threw.
                        request_read.abort();
                    }
                }
            }
        }).start();
    }
}
