/*
 * Holds the connection settings, session cookie and result delivery shared by distributed analysis
 * jobs on a remote analysis server. Callers store the host, port and credentials with the
 * four-argument login, which sends no request. A subclass's execute() then calls the protected
 * login() to post the credentials and keep the JSESSIONID cookie, submits its own job, and hands
 * the job reply to getMapAddr. getMapAddr polls the job resource until a map service appears, then
 * gathers that service's map paths. Errors and results are sent as Handler messages through
 * postError and postResults, so listener callbacks run on the Handler's Looper thread, not on the
 * worker thread.
 */
package com.torrerio.distributeanalystservices;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分布式分析类的基类
 */
public class DistributeAnalyst {
    private String logTag = "DistributeAnalyst"; // 标签
    /**
     * Only one listener is kept, and addListener replaces it.
     */
    DistributeAnalystListener listener = null; // 监听器
    protected static final String JSON_UTF8_CONTENT_TPYE = "application/json;charset=UTF-8";
    protected final String HTTP_STR = "http://";
    protected final String BUILDCACHE_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/mapping/buildCache.json";// 切图分析
    protected final String KERNELDENSITY_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/density.json";// 核密度分析
    protected final String POLYMER_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/aggregatepoints.json";// 聚合分析
    protected final String VECTOR_CLIP_ANALYST_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/vectorclip.json";// 裁剪分析
    protected final String QUERY_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/query.json";// 查询分析
    protected final String SUMMARY_REGION_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/summaryregion.json";// 区域聚合分析
    protected final String BUFFER_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/buffers.json";// 缓冲区分析
    protected final String OVERLAY_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/overlay.json";// 叠加分析
    protected final String TOPOLOGY_VALIDATOR_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/topologyvalidator.json";// 拓扑检查
    protected final String BUILD_INDEX_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/dataprocessing/buildindex/grid.json";// 构建索引
    protected final String FEATURE_JOIN_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/featurejoin.json";// 叠加分析(要素连接)
    protected final String ATTRIBUTESONLINE_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/summaryattributes.json";// 数值统计
    protected final String RECONSTRUCTTRACKS_URL = "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/reconstructtracks.json";// 轨迹重建
    protected final String DATA_FLOW_URL = "/iserver/services/dataflow/dataflow/subscribe";// 单点出图数据流
    /**
     * Holds the last "JSESSIONID=value" cookie segment found at login; subclasses send it as the
     * Cookie header.
     */
    protected String m_jsessionid; // 服务器令牌
    protected final String LOGIN_URL = "/iserver/services/security/login.json";// 登录

    /**
     * These codes are matched in the messageHandler switch; the case labels compile because they
     * are constant ints.
     */
    private final int failedWhat = 0; // 执行失败标记
    private final int succeededWhat = 1; // 执行成功标记

    protected Header[] headers; //  cookies
    /**
     * Set to true only by login() after a reply containing "succeed":true; subclasses check it to
     * skip logging in again.
     */
    protected boolean mBLogin = false;

    protected String mIp = "";
    protected String mPort = "";
    protected String mUserName = "";
    protected String mPassWord = "";
    protected int mXIndex = 10;  //经度默认使用10字段
    protected int mYIndex = 11; //纬度默认使用11字段

    /**
     * 添加分析监听器
     */
    public void addListener(DistributeAnalystListener listener) {
        // A null listener is accepted; messages then only log an error in the handler.
        this.listener = listener;
    }

    /**
     * 登录
     */
    public void login(String ip, String port, String username, String password) {
        // These values are only stored here; no request is made until the protected login() runs.
        mIp = ip;
        mPort = port;
        mUserName = username;
        mPassWord = password;

    }


    protected boolean login() {
        // Each missing setting posts its own error and returns false before any network call.
        if (mIp == null || mIp.equals("")) {
            postError("login error: Please set ip");
            Log.e(logTag, "login error: Please set ip");
            return false;
        }
        if (mPort == null || mPort.equals("")) {
            postError("login error: Please set port");
            Log.e(logTag, "login error: Please set port");
            return false;
        }
        if (mUserName == null || mUserName.equals("")) {
            postError("login error: Please set userName");
            Log.e(logTag, "login error: Please set userName");
            return false;
        }
        if (mPassWord == null || mPassWord.equals("")) {
            postError("login error: Please set passWord");
            Log.e(logTag, "login error: Please set passWord");
            return false;
        }

        String loginurl = HTTP_STR + mIp + ":" + mPort + LOGIN_URL;

        HttpPost httpPostLogin = new HttpPost(loginurl);
        HttpResponse httpResponse;

        JSONObject parambody = new JSONObject();
        try {
            parambody.put("username", mUserName);
            parambody.put("password", mPassWord);
            parambody.put("rememberme", "false");

            StringEntity se = new StringEntity(parambody.toString(), HTTP.UTF_8);
            se.setContentType(JSON_UTF8_CONTENT_TPYE);
            httpPostLogin.setEntity(se);

            HttpClient client = new DefaultHttpClient();
            // Both the socket read timeout and the connect timeout are 5000 ms.
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);

            httpResponse = client.execute(httpPostLogin);

            Map<String, String> cookieList = new HashMap<String, String>();
            // For example, a header "JSESSIONID=abc; Path=/iserver" splits on ';' and keeps
            // "JSESSIONID=abc"; if several segments match, the last one wins.
            headers = httpResponse.getHeaders("Set-Cookie");

            for (int i = 0; i < headers.length; i++) {
                String[] cookies = headers[i].getValue().split(";");
                for (int j = 0; j < cookies.length; j++) {
                    String str = cookies[j];
                    if (str.indexOf("JSESSIONID") != -1) {
                        m_jsessionid = str;
                    }
                }
            }

            if (httpResponse != null
                    && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resultEntity = httpResponse.getEntity();
                if (resultEntity != null) {
                    String json = EntityUtils.toString(resultEntity, "UTF-8");
                    // Success is judged by the exact text "succeed":true in the raw body; the body
                    // is not parsed.
                    if (json.contains("\"succeed\":true")) {
                        mBLogin = true;
                    } else {
                        postError("login error: name or password is error");
                        mBLogin = false;
                    }
                }
            } else {
                // A non-200 status posts the code and leaves mBLogin as it was.
                postError("HttpStatusCode is " + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            postError(e.toString());
            Log.e(logTag, e.toString());
        }
        // An exception also leaves the flag unchanged, so the returned value reflects the last
        // successful or rejected login.
        return mBLogin;
    }

    /**
     * Polls the job resource named by newResourceLocation until it lists target services, takes
     * the first RESTMAP service, fetches its maps list, and posts every "path" value. It returns
     * true only when at least one path was posted.
     */
    protected boolean getMapAddr(JSONObject jsonObj) {

        try {
            // The loop repeats only through the continue below while the service is pending; every
            // other path returns.
            while (true) {

                // A location such as ".../density/abc" becomes ".../density/abc.json".
                String newUrl = jsonObj.getString("newResourceLocation") + ".json";

                HttpGet httpGet = new HttpGet(newUrl);

                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse httpResp = client.execute(httpGet);

                if (httpResp != null
                        && httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity resultEntity = httpResp.getEntity();
                    if (resultEntity != null) {
                        String jsonStr = EntityUtils.toString(resultEntity,
                                "UTF-8");
                        JSONObject obj = new JSONObject(jsonStr);
                        if (jsonObj.getBoolean("succeed")) {
                            String err = "";
                            // A JSON null serviceInfo or targetServiceInfos (whose toString is
                            // "null") means no service exists yet; state.errorMsg then decides
                            // between failing and polling again after 100 ms.
                            if (obj.getJSONObject("setting").get("serviceInfo").toString()
                                    .equalsIgnoreCase("null")
                                    || obj.getJSONObject("setting").getJSONObject("serviceInfo").get("targetServiceInfos").toString()
                                    .equalsIgnoreCase("null")) {
                                if (!obj.getJSONObject("state").get("errorMsg").toString()
                                        .equalsIgnoreCase("null")) {
                                    err = obj.getJSONObject("state").get("errorMsg").toString();
                                } else {
                                    // 服务尚未生成，继续等待
                                    Thread.sleep(100);
                                    continue;
                                }
                            }

                            // err is non-empty only when the job state reported an error message.
                            if (!err.equals("")) {
                                postError(err + ",Params maybe error");
                                return false;
                            } else {
                                JSONArray array = obj.getJSONObject("setting").getJSONObject("serviceInfo").getJSONArray("targetServiceInfos");
                                String resVal = "";
                                // The first entry whose serviceType equals "RESTMAP", ignoring
                                // case, wins; its serviceAddress is kept.
                                for (int i = 0; i < array.length(); i++) {
                                    if ("RESTMAP".equalsIgnoreCase(((JSONObject) array.get(i)).getString("serviceType"))) {
                                        resVal = ((JSONObject) array.get(i)).getString("serviceAddress");
                                        break;
                                    }

                                }

                                // If no REST map service is listed, the method returns false
                                // without posting an error.
                                if (resVal == null || resVal.equals("")) {
                                    return false;
                                }

                                String mapsUrl = resVal + "/maps";
                                HttpGet httpGetMaps = new HttpGet(mapsUrl + ".json");

                                DefaultHttpClient clientMaps = new DefaultHttpClient();
                                HttpResponse httpRespMaps = clientMaps.execute(httpGetMaps);


                                if (httpRespMaps != null
                                        && httpRespMaps.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    HttpEntity resultEntityMaps = httpRespMaps.getEntity();
                                    if (resultEntityMaps != null) {
                                        String jsonStrMaps = EntityUtils.toString(resultEntityMaps,
                                                "UTF-8");
                                        String pattern = "\"path\":\"(.+?)\"";
                                        Pattern r = Pattern.compile(pattern);
                                        Matcher m = r.matcher(jsonStrMaps);
                                        m.matches();

                                        ArrayList<String> parts = new ArrayList<String>();
                                        while (m.find()) {
                                            String part = m.group(1);
                                            parts.add(part);

                                        }

                                        // An empty list returns false with no message posted.
                                        if (parts.size() != 0) {
                                            postResults(parts);
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    } else {

                                        return false;
                                    }

                                } else {
                                    return false;
                                }

                            }

                        }


                    }

                }
                // Reached when the job request does not return 200 with a body, or when the submit
                // reply's succeed is false.
                postError("Failed to get job resource");
                return false;


            }
        } catch (Exception e) {
            // Exceptions here are only logged, so the listener gets no message and the method
            // returns false.
            Log.e(logTag, e.toString());
        }

        return false;
    }


    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so
     * instances must be created on a thread that has a Looper, such as the main thread.
     */
    private Handler messageHandler = new Handler() { // 创建一个Handler
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                Log.e(logTag, "DistributeAnalystListener is not added!");
                return;
            }

            switch (msg.what) {
                case failedWhat:
                    listener.onExecuteFailed((String) msg.obj);
                    break;
                case succeededWhat:
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    // A list of two paths calls onPostExecute(true, list); an empty list calls
                    // onExecuteFailed; a null list calls onPostExecute(false, null).
                    if (list != null && list.size() > 0)
                        listener.onPostExecute(true, (ArrayList<String>) msg.obj);
                    else if (list != null && list.size() == 0)
                        listener.onExecuteFailed("Execute success,but the server did not return any results");
                    else if (list == null)
                        listener.onPostExecute(false, null);
                    break;
            }
        }
    };

    /**
     * 发送错误消息
     */
    void postError(String msg) {
        // Message.obtain takes a pooled message; the Handler delivers it on its Looper thread.
        Message message = Message.obtain();
        message.what = failedWhat;
        message.obj = msg;
        messageHandler.sendMessage(message);
    }

    /**
     * 发送执行成功消息
     */
    void postResults(ArrayList<String> imgUrls) {
        Message message = Message.obtain();
        message.what = succeededWhat;
        message.obj = imgUrls;
        messageHandler.sendMessage(message);
    }

    /**
     * Does nothing here; subclasses override it to run their own job.
     */
    public void execute() {

    }
}
