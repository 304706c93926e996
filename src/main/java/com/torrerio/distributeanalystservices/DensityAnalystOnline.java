/*
 * Builds a kernel density analysis request from values held in fields, sends it to the remote
 * analysis server on a background thread, and passes a successful reply to the base class to find
 * the resulting map paths. Setters fill the fields, and several ignore null, empty or non-positive
 * input so the defaults stay. execute() logs in first if no session exists, then posts a JSON body
 * with an "analyst" part and an "input" part to the density endpoint, sending the session cookie.
 * Every failure goes through postError, which reaches the listener through the base class's
 * Handler.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.Rectangle2D;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 核密度插值分析类
 */
public class DensityAnalystOnline extends DistributeAnalyst {

    private final String logTag = DensityAnalystOnline.class.getSimpleName();
    /**
     * A value of 0 means "not set"; execute sends it as an empty string instead of "0.0".
     */
    private double resolution = 0.0; // 晶格大小
    private double radius = 0.01; // 搜索半径
    private String weight = ""; // 影响因子权重
    private int meshType = 0; // 输出类型
    private int analystMethod = 0; // 分析方法
    private String areaUnit = "SquareMile";
    private String meshSizeUnit = "Meter";
    private String radiusUnit = "Meter";
    private String datasetSource = "";
    private Rectangle2D bounds = null;
    private String rangeMode = "EQUALINTERVAL"; // 渲染分段方式
    private String rangeCount = ""; // 分段段数
    private String colorGradientType = "GREENORANGEVIOLET"; // 渐变方式

    public DensityAnalystOnline() {
    }

    /**
     * 设置分析数据源
     */
    public void setDatasetSource(String datasetSource) {
        // A null value is ignored, so the dataset name stays at its last value (empty by default).
        if (datasetSource != null) {
            this.datasetSource = datasetSource;
        }

    }

    /**
     * 设置分析范围
     */
    public void setBounds(Rectangle2D bounds) {
        // A null value is ignored, so this setter cannot clear a bound once it is set.
        if (bounds != null) {
            this.bounds = bounds;
        }
    }

    /**
     * 设置面积单位
     */
    public void setAreaUnit(String areaUnit) {
        // TextUtils.isEmpty is true for both null and "", so either input keeps the current unit.
        if (!TextUtils.isEmpty(areaUnit)) {
            this.areaUnit = areaUnit;
        }
    }

    /**
     * 设置网格单位
     */
    public void setMeshSizeUnit(String meshSizeUnit) {
        if (!TextUtils.isEmpty(meshSizeUnit)) {
            this.meshSizeUnit = meshSizeUnit;
        }
    }

    /**
     * 设置半径单位
     */
    public void setRadiusUnit(String radiusUnit) {
        if (!TextUtils.isEmpty(radiusUnit)) {
            this.radiusUnit = radiusUnit;
        }
    }

    /**
     * 设置网格大小
     */
    public void setResolution(double resolution) {
        // A zero or negative value is ignored, so resolution stays 0 and is sent as an empty
        // string.
        if (resolution > 0) {
            this.resolution = resolution;
        }
    }

    /**
     * 设置搜索半径
     */
    public void setRadius(double radius) {
        // A non-positive value is ignored, so radius keeps its previous value, 0.01 at first.
        if (radius > 0) {
            this.radius = radius;
        }
    }

    /**
     * 设置影响因子权重字段
     */
    public void setWeight(String weight) {
        // No check here; a null or empty value makes execute leave the "fields" key out entirely.
        this.weight = weight;
    }

    /**
     * 设置输出类型
     */
    public void setMeshType(int meshType) {
        this.meshType = meshType;
    }

    /**
     * 设置分析方法
     */
    public void setAnalystMethod(int analystMethod) {
        this.analystMethod = analystMethod;
    }

    /**
     * 设置分段模式
     */
    public void setRangeMode(String rangeMode) {
        this.rangeMode = rangeMode;
    }

    /**
     * 设置分段段数
     */
    public void setRangeCount(String rangeCount) {
        this.rangeCount = rangeCount;
    }

    /***
     * 设置渐变方式
     */
    public void setColorGradientType(String type) {
        this.colorGradientType = type;
    }

    @Override
    public void execute() {
        // The network work runs on a new thread because Android forbids network calls on the main
        // thread; results come back through the base class's Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost httpRequest = null;
                HttpResponse httpResponse = null;
                try {
                    // mBLogin stays true after a successful login, so later calls on the same
                    // instance skip login and reuse m_jsessionid.
                    if (!mBLogin) {
                        if (!login()) {
                            Log.e(logTag, "login failed!!!");
                            return;
                        }
                    }

                    Log.i(logTag, "login successful!!!");

                    String urlStr = HTTP_STR + mIp + ":" + mPort
                            + KERNELDENSITY_URL;

                    JSONObject body = null;

                    JSONObject kernelDensity = null;
                    JSONObject input = null;
                    JSONObject mappingParameters = null;
                    try {
                        body = new JSONObject();
                        kernelDensity = new JSONObject();

                        // The weight field is sent only when it is set; otherwise the body has no
                        // "fields" key.
                        if (!TextUtils.isEmpty(weight)) {
                            kernelDensity.put("fields", weight);
                        }

                        // Numeric settings are sent as strings; for example, radius 0.01 becomes
                        // "0.01".
                        kernelDensity.put("meshType", String.valueOf(meshType));
                        kernelDensity.put("method", String.valueOf(analystMethod));
                        kernelDensity.put("radius", String.valueOf(radius));

                        if (resolution == 0) {
                            kernelDensity.put("resolution", "");
                        } else {
                            kernelDensity.put("resolution", "" + resolution);
                        }

                        kernelDensity.put("areaUnit", areaUnit);
                        kernelDensity.put("meshSizeUnit", meshSizeUnit);
                        kernelDensity.put("radiusUnit", radiusUnit);
                        if (bounds != null) {
                            // Bounds are sent in the order left,bottom,right,top, so left 0,
                            // bottom 0, right 10, top 5 gives "0.0,0.0,10.0,5.0".
                            kernelDensity.put("query", String.valueOf(bounds.getLeft()) + "," + String.valueOf(bounds.getBottom()) + "," + String.valueOf(bounds.getRight()) + "," + String.valueOf(bounds.getTop()));
                        }

                        input = new JSONObject();
                        input.put("datasetName", datasetSource);


                        mappingParameters = new JSONObject();
                        mappingParameters.put("rangeMode", rangeMode);
                        mappingParameters.put("rangeCount", rangeCount);
                        mappingParameters.put("colorGradientType", colorGradientType);
                        // The rendering settings are nested inside the analyst object, not at the
                        // top level of the body.
                        kernelDensity.put("mappingParameters", mappingParameters);

                        // The final shape is
                        // {"analyst":{...,"mappingParameters":{...}},"input":{"datasetName":...}}.
                        body.put("analyst", kernelDensity);
                        body.put("input", input);
                    } catch (Exception e) {
                        postError(e.toString());
                        Log.e(logTag, e.toString());
                        return;
                    }

                    httpRequest = new HttpPost(urlStr);
                    // m_jsessionid holds the "JSESSIONID=..." segment saved at login, sent back
                    // here as the Cookie header.
                    httpRequest.addHeader("Cookie", m_jsessionid);

                    StringEntity se = new StringEntity(body.toString(),
                            HTTP.UTF_8);

                    Log.d(logTag, "Body: " + body.toString());

                    se.setContentType(JSON_UTF8_CONTENT_TPYE);
                    httpRequest.setEntity(se);
                    HttpClient httpClient = new DefaultHttpClient();

                    httpResponse = httpClient.execute(httpRequest);

                    if (httpResponse != null
                            && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resultEntity = httpResponse.getEntity();
                        if (resultEntity != null) {
                            String jsonStr = EntityUtils.toString(resultEntity,
                                    "UTF-8");
                            if (jsonStr != null
                                    && !TextUtils.isEmpty(jsonStr)) {
                                JSONObject jsonObj = new JSONObject(jsonStr);

                                // When succeed is true, getMapAddr polls the job and posts results
                                // itself; if it returns false, control falls through to finally
                                // without posting anything more here.
                                if (jsonObj.getBoolean("succeed")) {
                                    if (getMapAddr(jsonObj)) {
                                        return;
                                    }
                                } else {

                                    String errorMsg = logTag + "execute failed";
                                    postError(errorMsg);
                                    Log.e(logTag, "execute failed!!!");
                                }
                            } else {
                                // A 200 reply with an empty body counts as a failure.
                                String errorMsg = logTag
                                        + " execute failed!!!";
                                postError(errorMsg);
                                Log.e(logTag, "execute failed!!!");
                            }

                        }
                    } else {
                        // For a non-200 reply the body is parsed as JSON; if it is not JSON, the
                        // constructor throws and the outer catch posts the exception text instead.
                        String errorJsonStr = EntityUtils.toString(httpResponse.getEntity(),
                                "UTF-8");
                        JSONObject errorObj = new JSONObject(errorJsonStr);

                        // When the text contains "error", only the value of the "error" key is
                        // posted; otherwise the raw body is posted.
                        if (errorJsonStr.contains("error")) {
                            String errorMsg = errorObj.get("error").toString();
                            postError(errorMsg);

                        } else {
                            postError(errorJsonStr);
                        }
                    }
                } catch (Exception e) {
                    // Any exception (network, JSON, or a missing "succeed" key) is reported to the
                    // listener as its toString text.
                    postError(e.toString());
                    Log.e(logTag, e.toString());
                } finally {
                    if (httpRequest != null) {
                        // Aborting the request releases its connection on every path, whether the
                        // request succeeded, failed or was never sent.
                        httpRequest.abort();
                    }
                }
            }
        }).start();

    }
}
