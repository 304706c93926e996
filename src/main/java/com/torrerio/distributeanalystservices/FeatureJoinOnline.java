/*
 * Collects the settings for a feature join job through its setters and, when execute is called,
 * checks them, builds a JSON body and posts it to the distributed analyst featurejoin endpoint
 * from a new background thread. The setters only store values in fields, and nothing is sent until
 * execute runs; the thread reads those fields when it runs, not when execute is called. The body
 * has an "analyst" object holding the join, relation, summary and precision settings and an
 * "input" object holding the source dataset name and, for temporal joins, specField. Missing
 * settings, a non-200 reply, a false "succeed" flag and thrown exceptions are reported through
 * postError, while a successful reply is passed to getMapAddr.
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @showapi
 * <p>
 * 属性连接在线服务
 *
 */
public class FeatureJoinOnline extends DistributeAnalyst {

    /**
     * Used as the Log tag and as the prefix of the check messages passed to postError.
     */
    private final String logTag = FeatureJoinOnline.class.getSimpleName();
    /**
     * Sent as input.datasetName; execute stops with an error while it is null or empty.
     */
    private String datasetSource;    //进行属性要素连接的数据集信息
    /**
     * Sent as analyst.datasetFeatureJoin; like datasetSource, it must be non-empty before execute
     * will post.
     */
    private String datasetFeatureJoin;    //待连接属性要素数据集的信息

    /**
     * Defaults to JOINONETOONE, so execute only rejects it if a caller sets it to null or an empty
     * string.
     */
    private String joinOperation;    //属性字段的处理策略
    /**
     * Required: an empty value, which is the default, stops execute before any request is built.
     */
    private String joinFields;        //连接的属性字段内容

    /**
     * Added to the body only when non-empty; the empty default leaves the key out.
     */
    private String summaryFields;        //汇总统计器的内容
    private String summaryMode;            //汇总统计模式


    /**
     * The value -1 means the key is left out of the body entirely.
     */
    private int tolerance;                //误差值
    /**
     * With -1 the value is passed to JSONObject.put as null instead of as a string.
     */
    private int numericPrecision;        //连接后新字段Double的小数位数

    //空间连接的相关参数
    private String spatialRelationship;
    /**
     * Written only when useSpatialRelation is true and the value is not -1.
     */
    private int spatialNearDistance;
    private String spatialNearDistanceUnit;

    //时间连接的相关参数
    private String specField;
    /**
     * Unlike the other temporal settings, specField is written into the input object and not into
     * analyst.
     */
    private String specFields;
    private int temporalNearDistance;
    private String temporalNearDistanceUnit;
    private String temporalRelationship;

    //属性连接的相关参数
    private String attributeMode;
    /**
     * Sent only when useAttributeRelation is true.
     */
    private String attributeRelationship;

    //设置是否使用空间关系连接，时间关系连接和属性关系连接的标志位
    private boolean useSpatialRelation;
    /**
     * At least one of the three relation flags must be true, or execute rejects the job.
     */
    private boolean useTemporalRelation;
    private boolean useAttributeRelation;

    /**
     * Empty strings mark required values as not set and -1 marks optional numbers as omitted. All
     * three relation flags start false, so a caller must enable at least one before execute will
     * post.
     */
    public FeatureJoinOnline() {

        datasetSource = "";
        datasetFeatureJoin = "";

        joinOperation = "JOINONETOONE";
        joinFields = "";

        summaryFields = "";
        summaryMode = "";


        tolerance = -1;
        numericPrecision = -1;

        spatialRelationship = "NEAR";
        spatialNearDistance = -1;
        spatialNearDistanceUnit = "KILOMETER";

        specField = "";
        specFields = "";
        temporalNearDistance = -1;
        temporalNearDistanceUnit = "HOUR";
        temporalRelationship = "NEAR";

        attributeMode = "EQUAL";
        attributeRelationship = "";

        useSpatialRelation = false;
        useTemporalRelation = false;
        useAttributeRelation = false;
    }

    /**
     * 设置进行属性要素连接的数据集信息。
     *
     * @param: datasetSource
     */
    public void setDatasetSource(String datasetSource) {
        // Null is ignored and the previous value is kept, so an unset source still reaches execute
        // as the empty default and is reported there.
        if (datasetSource != null) {
            this.datasetSource = datasetSource;
        }
    }

    /**
     * 设置待连接属性要素数据集的信息
     *
     * @param: datasetFeatureJoin
     */
    public void setDatasetFeatureJoin(String datasetFeatureJoin) {

        // Null is stored as given; execute treats null the same as an empty string and reports the
        // dataset as not set.
        this.datasetFeatureJoin = datasetFeatureJoin;
    }

    /**
     * 设置属性字段的处理策略，默认值为JOINONETOONE。
     *
     * @param: joinOperation
     */
    public void setJoinOperation(String joinOperation) {
        this.joinOperation = joinOperation;
    }

    /**
     * 设置连接的属性字段内容。
     *
     * @param: joinFields

     */
    public void setJoinFields(String joinFields) {
        this.joinFields = joinFields;
    }

    /**
     * 设置汇总字段，为空时不使用该参数。
     *
     * @param: summaryFields
     */
    public void setSummaryFields(String summaryFields) {
        this.summaryFields = summaryFields;
    }

    /**
     * 设置汇总统计模式。
     *
     * @param: summaryMode
     */
    public void setSummaryMode(String summaryMode) {
        this.summaryMode = summaryMode;
    }

    /**
     * 设置参与空间要素叠加分析的数据集的容限值大小，设置为-1，不使用该参数。
     *
     * @param: tolerance
     */
    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * 设置连接后新字段Double的小数位数.
     * -1为默认值
     *
     * @param: numericPrecision
     */
    public void setNumericPrecision(int numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    /**
     * 设置空间连接的相关参数.
     *
     * @param: useSpatialRelation            使用空间关系连接开关，不使用空间关系连接是该值为false
     * @param: spatialRelationship            空间关系连接的关系型
     * @param: spatialNearDistanceUnit        空间关系连接的距离型的距离单位
     */
    public void setSpatialFeatureJoin(boolean useSpatialRelation, String spatialRelationship, String spatialNearDistanceUnit) {
        // The relationship and unit are stored even when the flag is false, but execute writes
        // them only while the flag is true.
        this.useSpatialRelation = useSpatialRelation;
        this.spatialRelationship = spatialRelationship;
        this.spatialNearDistanceUnit = spatialNearDistanceUnit;
    }

    /**
     * 设置空间连接的距离属性，设置为-1，不使用该参数
     *
     * @param: spatialNearDistance            空间关系连接的距离型的距离属性
     */
    public void setSpatialNearDistance(int spatialNearDistance) {
        // Has no effect unless spatial relation joining is also enabled through
        // setSpatialFeatureJoin.
        this.spatialNearDistance = spatialNearDistance;
    }

    /**
     * 设置时间连接的相关参数.
     *
     * @param: useTemporalRelation        时间关系连接开关，不使用时间关系连接是该值为false
     * @param: specField               进行时间汇总处理的日期字段
     * @param: specFields                进行时间汇总处理的其他日期字段
     * @param: temporalRelationship        时间关系连接的关系型
     * @param: temporalNearDistanceUnit    时间关系连接的距离型的距离单位
     */
    public void setTemporalFeatureJoin(boolean useTemporalRelation, String specField, String specFields, String temporalRelationship, String temporalNearDistanceUnit) {
        // All five values are stored together; they reach the body only while useTemporalRelation
        // is true.
        this.useTemporalRelation = useTemporalRelation;
        this.specField = specField;
        this.specFields = specFields;
        this.temporalNearDistanceUnit = temporalNearDistanceUnit;
        this.temporalRelationship = temporalRelationship;
    }

    /**
     * 设置时间连接的距离属性，设置为-1，不使用该参数
     *
     * @param: temporalNearDistance                时间关系连接的距离属性
     */
    public void setTemporalNearDistance(int temporalNearDistance) {
        // Like the spatial distance, -1 leaves temporalNearDistance out of the body.
        this.temporalNearDistance = temporalNearDistance;
    }

    /**
     * 设置属性连接的相关参数.
     *
     * @param: useAttributeRelation        属性关系连接开关，不使用属性关系连接是该值为false
     * @param: attributeMode            属性连接的模式
     * @param: attributeRelationship    属性连接的约束条件
     */
    public void setAttributeFeatureJoin(boolean useAttributeRelation, String attributeMode, String attributeRelationship) {
        // Mode and relationship are written to the body only when useAttributeRelation is true.
        this.useAttributeRelation = useAttributeRelation;
        this.attributeMode = attributeMode;
        this.attributeRelationship = attributeRelationship;
    }

    /* (non-Javadoc)
     * @see com.torrerio.distributeanalystservices.DistributeAnalyst#execute()
     */
    @Override
    public void execute() {

        // The whole check-and-post sequence runs on a new thread, so execute returns at once and
        // results arrive only through postError or getMapAddr; each call starts its own thread and
        // request.
        new Thread(new Runnable() {

            @Override
            public void run() {
                //实际执行部分
                //登录信息
                if(!mBLogin){
                    // Login is attempted only when mBLogin is false; if it fails, the failure is
                    // only logged and nothing is passed to postError.
                    if (!login()) {
                        Log.e(logTag, "login failed!!!");
                        return;
                    }
                }
                Log.i(logTag, "login successful!!!");

                // The checks run in a fixed order, so only the first missing setting is reported;
                // for example, with both datasets unset, only DatasetSource is named.
                if (datasetSource == null || TextUtils.isEmpty(datasetSource)) {
                    Log.e(logTag, ":DatasetSource don't set");
                    postError(logTag + ":DatasetSource don't set");
                    return;
                }

                if (datasetFeatureJoin == null || TextUtils.isEmpty(datasetFeatureJoin)) {
                    Log.e(logTag, ":DatasetFeatureJoin don't set");
                    postError(logTag + ":DatasetFeatureJoin don't set");
                    return;
                }

                if (joinOperation == null || TextUtils.isEmpty(joinOperation)) {
                    Log.e(logTag, ":JoinOperation don't set");
                    postError(logTag + ":JoinOperation don't set");
                    return;
                }

                if (joinFields == null || TextUtils.isEmpty(joinFields)) {
                    Log.e(logTag, ":JoinFields don't set");
                    postError(logTag + ":JoinFields don't set");
                    return;
                }

                //空间关系连接,属性关系连接和时间关系连接至少需要启用一项
                if (!useSpatialRelation && !useTemporalRelation && !useAttributeRelation) {
                    String strErrorMessage = ":The spatialRelation, temporalRelation and attributeRelation must have one";
                    Log.e(logTag, strErrorMessage);
                    postError(logTag + strErrorMessage);
                    return;
                }


                // Declared outside the try so that the finally block can abort it on every exit
                // path once it has been created.
                HttpPost httpPost = null;
                try {
                    JSONObject jsonAllObject = new JSONObject();
                    JSONObject jsonAnalyst = new JSONObject();
                    JSONObject jsonInput = new JSONObject();
                    //判断属性连接参数
                    if (useSpatialRelation) {
                        // Example: setSpatialNearDistance(5) with the default unit sends
                        // spatialNearDistance 5 and spatialNearDistanceUnit KILOMETER, while -1
                        // sends only the unit and relationship.
                        if (spatialNearDistance != -1) {
                            jsonAnalyst.put("spatialNearDistance", spatialNearDistance);
                        }

                        jsonAnalyst.put("spatialNearDistanceUnit", spatialNearDistanceUnit);
                        jsonAnalyst.put("spatialRelationship", spatialRelationship);
                    }

                    if (useTemporalRelation) {
                        // specField joins datasetName in the input object, while specFields goes
                        // into analyst.
                        jsonInput.put("specField", specField);
                        jsonAnalyst.put("specFields", specFields);

                        if (temporalNearDistance != -1) {
                            jsonAnalyst.put("temporalNearDistance", temporalNearDistance);
                        }

                        jsonAnalyst.put("temporalNearDistanceUnit", temporalNearDistanceUnit);
                        jsonAnalyst.put("temporalRelationship", temporalRelationship);
                    }

                    if (useAttributeRelation) {
                        jsonAnalyst.put("attributeMode", attributeMode);
                        jsonAnalyst.put("attributeRelationship", attributeRelationship);
                    }

                    // These keys are written whatever the relation flags are; summaryMode is
                    // written here even when it is empty.
                    jsonInput.put("datasetName", datasetSource);
                    jsonAnalyst.put("datasetFeatureJoin", datasetFeatureJoin);
                    jsonAnalyst.put("summaryMode", summaryMode);
                    jsonAnalyst.put("joinOperation", joinOperation);
                    jsonAnalyst.put("joinFields", joinFields);

                    if (summaryMode != null && !TextUtils.isEmpty(summaryMode)) {
                        jsonAnalyst.put("summaryMode", summaryMode);
                    }

                    if (summaryFields != null && !TextUtils.isEmpty(summaryFields)) {
                        jsonAnalyst.put("summaryFields", summaryFields);
                    }

                    // -1 leaves tolerance out; any other value, including 0, is sent as a number.
                    if (tolerance != -1) {
                        jsonAnalyst.put("tolerance", tolerance);
                    }

                    JSONObject jsonMappingParameters = new JSONObject();
                    if (numericPrecision != -1) {
                        // The precision is sent as a string, for example 3 becomes "3".
                        jsonMappingParameters.put("numericPrecision", "" + numericPrecision);
                    } else {
                        // Android's JSONObject.put removes the key for a null value, so with -1
                        // mappingParameters is sent as an empty object.
                        jsonMappingParameters.put("numericPrecision", null);
                    }

                    jsonAnalyst.put("mappingParameters", jsonMappingParameters);

                    jsonAllObject.put("analyst", jsonAnalyst);
                    jsonAllObject.put("input", jsonInput);

                    // Host and port come from the mIp and mPort fields; the path selects the
                    // featurejoin job.
                    String postServiceAddr = "http://" + mIp + ":" + mPort + "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/featurejoin.json";
                    httpPost = new HttpPost(postServiceAddr);

                    httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Attaches the session value held in m_jsessionid as the Cookie header.
                    httpPost.addHeader("Cookie", m_jsessionid);
                    Log.d(logTag, "Body: " + jsonAllObject.toString());
                    StringEntity se = new StringEntity(jsonAllObject.toString(), "UTF-8");
                    httpPost.setEntity(se);
                    // A new client is created for each request, with both the connect and read
                    // timeouts set to 5000 ms.
                    HttpClient httpClient = new DefaultHttpClient();
                    //设置连接超时时间
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    //设置Socket超时时间
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    // A 200 reply must be JSON with a boolean "succeed" member; if the member is
                    // missing, getBoolean throws, and that exception is reported by the catch
                    // block.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        JSONObject jsResultObject = new JSONObject(strResult);
                        boolean bSuccess = jsResultObject.getBoolean("succeed");
                        if (bSuccess) {
                            if (!getMapAddr(jsResultObject)) {
                                return;
                            }
                        } else {
                            Log.e(logTag, "execute failed!!!");
                            postError(logTag + " execute failed!!!");
                            return;
                        }
                    } else {
                        // The non-200 body is parsed before it is inspected, so a body that is not
                        // JSON throws and is reported by the catch block instead.
                        String strRet = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        JSONObject jsResultObject = new JSONObject(strRet);
                        // The check looks at the raw text: when it contains "error", only the
                        // value of the error member is reported; otherwise the whole body is.
                        if (strRet.contains("error")) {
                            strRet = jsResultObject.get("error").toString();
                            postError(strRet);
                        } else {
                            postError(strRet);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // getMessage() may be null for some exceptions; the exception's own toString()
                    // is reported then.
                    String strMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e(logTag, strMessage);
                    postError(strMessage);
                } finally {
                    // Runs after success, after an error reply and after an exception, so the
                    // connection is always released.
                    if (httpPost != null) {
                        httpPost.abort();
                    }
                }
            }
        }).start();
    }


}
