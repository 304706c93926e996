/*
 * Client for an account sign-on site and a cloud content site: login, email and phone
 * registration, password recovery, and listing, publishing, sharing, deleting, downloading and
 * uploading the user's data and services. Most entry points check their input, then run requests
 * on a new background thread started through initHttp or new Thread, and report through callbacks
 * called from that thread. Every request goes through one static DefaultHttpClient built by
 * CloseableHttpClientFactory with redirects disabled, and the httpGet, httpPost, httpPut and
 * httpDelete helpers treat only status 200 as success. Login scrapes hidden form fields into
 * LoginState, follows the Location header by hand and saves the session id in SharedPreferences,
 * where the content methods read it back for their Cookie header. Multi-step flows such as
 * password recovery and phone registration keep one step's page in static fields that the next
 * step parses, so their steps must be called in order.
 */
package com.torrerio.onlineservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.Charset;
import com.torrerio.onlineservices.utils.CommonHandler;
import com.torrerio.onlineservices.utils.EnumServiceType;
import com.torrerio.onlineservices.utils.MyContentOderBy;
import com.torrerio.onlineservices.utils.OderType;
import com.torrerio.onlineservices.utils.ServiceListOderBy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 与online的交互相关类,包括注册、登录、注销等
 */
public class OnlineService {
    /**
     * Shared by every instance: both the constructor and init overwrite it. It opens the
     * preferences and drives the connectivity check; when it is null, login skips the network
     * check and sendThirdRequest skips the preference writes.
     */
    private static Context context;
    private static String TAG = "OnlineService";
    private List<LoginCallback> loginCallbacks = new ArrayList<>();
    /**
     * Receives login results. Each login call replaces it, so only the latest caller is notified.
     * Some paths call it directly on a worker thread, others go through messageHandler.
     */
    private static LoginCallback loginCallback;
    /**
     * The single client shared by all requests. initHttpClient creates it lazily; login shuts it
     * down and nulls it before building a new one, and a successful logout does the same, so its
     * cookie store lasts only until then.
     */
    private static DefaultHttpClient httpClient;
    /**
     * Created on the first login and reset at the start of each. The download and upload methods
     * read its jsessionCookie, so they need a login earlier in this process.
     */
    private static LoginState loginState;
    /**
     * Starts as the typed login name; initUserName later replaces it with the profile's email.
     * sendThirdRequest reads it before that replacement to choose the profile query.
     */
    private static String userName = "";
    private static String password = "";
    private static String nickName = "";
    /**
     * Set only by finalRequest when the home page answers 200, and cleared by a successful logout.
     * getBitmapByUrl and logout check it.
     */
    private static boolean loggedIn;
    /**
     * The "OLAccountManager" preference file. After login it holds username (set to the nickname),
     * password, onlineSecretKey (the bare session id) and currentDate. getDefaultJsessionidCookie
     * and httpGetDefault both read onlineSecretKey from it.
     */
    public static SharedPreferences mSharedPreferences;
    private static String email = "";
    private static String phoneNumber = "";
    private static String uploadPath;
    private static String downloadPath;
    private static String uploadFileName;
    private static UpLoadFile.UpLoadListener upLoadListener;
    /**
     * The latest page of the password-recovery flow. verifyCodeImage, retrievePassword,
     * retrievePasswordSecond and retrievePasswordThird store their response body here, and the
     * next step scrapes its hidden inputs, so the steps must run in that order.
     */
    private static String flowPageHtml;

    /**
     * The SMS page URL and the phone register URL are the same address. A GET of it supplies the
     * hidden fields and cookie that the send POST and the register POST both need.
     */
    private static String phoneSmsPageUrl = "https://sso.geoaccount.example/phoneregister?service=http://www.geocloud.example";
    private static String phoneSmsSendUrl = "https://sso.geoaccount.example/phoneregister";
    private static String phoneRegisterUrl = "https://sso.geoaccount.example/phoneregister?service=http://www.geocloud.example";
    /**
     * Filled by sendSMSVerifyCodeWithPhoneNumber and read by registerWithPhone, which refuses to
     * run while it is null.
     */
    private static String phoneRegisterPageHtml;
    /**
     * Cookie header from the same page fetch: "JSESSIONID=<value>", or an empty string when the
     * cookie store has none. Reused by both the SMS send POST and the register POST.
     */
    private static String phoneRegisterCookie;
    private static String emailRegisterPageUrl = "https://sso.geoaccount.example/register?service=http://www.geocloud.example";
    private static String emailRegisterUrl = "https://sso.geoaccount.example/register?service=http://www.geocloud.example";
    /**
     * Used both for the GET that returns the login form and for the POST of credentials, in both
     * login paths.
     */
    private static String loginUrl = "https://sso.geoaccount.example/login?service=http://www.geocloud.example/shiro-cas";



    /**
     * 初始化
     */
    public OnlineService(Context ctx) {
        // Assigns the static field, so constructing an instance replaces the context for all
        // callers. The preferences are opened here only when nothing has opened them yet.
        this.context = ctx;
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences("OLAccountManager", Context.MODE_PRIVATE);
        }
    }

    /**
     * 初始化
     * @param ctx
     */
    public static void init(Context ctx){
        // Static counterpart of the constructor. Call it before anything that reads
        // mSharedPreferences, such as the cookie helpers, because they dereference it without a
        // null check.
        context = ctx;
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences("OLAccountManager", Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public String getNickName() {
        // Value from the last profile fetch in initUserName. It stays empty until a login reaches
        // that step.
        return nickName;
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public String getUserName() {
        // Reads the static field. After a login completes, this holds the profile's email rather
        // than the name that was typed.
        return this.userName;
    }

    /**
     * 获取所有用户数据
     * @param currentPage
     * @param callback
     */
    public static void getAllUserDataList(final int currentPage, final OnlineCallBack.CallBackString callback) {
        // Fetches one page of the user's data from datas.json with the saved session cookie,
        // newest modification first and filtered with isNotInDir=true. The raw body string goes to
        // the callback.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String url = "https://www.geocloud.example/web/datas.json";
                Map<String, String> params = new HashMap<>();
                final String orderBy = "LASTMODIFIEDTIME";
                final String orderType = "DESC";
                String isNotInDir = "true";
                params.put("orderBy", orderBy);
                params.put("orderType", orderType);
                params.put("isNotInDir", isNotInDir);
                params.put("currentPage", currentPage + "");
                // Current time in milliseconds, so each request URL differs from the last.
                params.put("t", String.valueOf(getCurrentDate().getTime()));
                // Null headers, so httpGetDefault adds only the Cookie header built from the saved
                // session id.
                httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        // False covers both a non-200 status and a transport error, in which case
                        // response is null. Only the generic message is posted.
                        if (!success) {
                            callback.postError("获取用户数据失败");
                            return;
                        }
                        String string;
                        try {
                            // The body must be read inside this callback, because httpGet aborts
                            // the request once the callback returns.
                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("解析数据失败");
                            return;
                        }
                        callback.postSuccess(string, response);
                    }
                });

            }
        });
    }

    /**
     * 根据数据名删除数据
     * @param dataName
     * @param callback
     */
    public static void deleteData(final String dataName, final OnlineCallBack.CallBackString callback) {
        // Resolves the name to an id from the full data list, then deletes by id. A name with no
        // match posts an error and sends no DELETE.
        if (isEmptyStr(dataName)) {
            callback.postError("数据名称不能为空");
            return;
        }
        getDataList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(String dataJson) {
                // Matching ignores the last extension, so a stored "roads.zip" is found by the
                // name "roads".
                final String dataId = getDataIdByName(dataJson, dataName);
                if (dataId != null) {
                    deleteDataById(dataId, callback);
                } else {
                    callback.postError("请输入正确的数据名称");
                    return;
                }
            }

            @Override
            public void onError(String error) {
                callback.postError(error);
            }
        });

    }

    /**
     * Sends DELETE to the data item's .json address with the saved session cookie. Success needs
     * status 200 and a JSON body whose succeed field is true.
     */
    public static void deleteDataById(final String dataId, final OnlineCallBack.CallBackString callback) {
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // 删除数据
                String url = "https://www.geocloud.example/web/mycontent/datas/" + dataId + ".json";
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", getDefaultJsessionidCookie());

                httpDelete(url, null, headers, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("删除失败");
                            return;
                        }
                        String text;
                        boolean succeed = false;
                        try {
                            text = EntityUtils.toString(response.getEntity(), "UTF-8");
                            // getBoolean throws when succeed is missing or not a boolean. That
                            // lands in the catch, leaves succeed false, and the call reports
                            // failure.
                            succeed = new JSONObject(text).getBoolean("succeed");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (succeed) {
                            callback.postSuccess("删除成功", response);
                        } else {
                            callback.postError("删除失败");
                        }
                    }
                });

            }
        });
    }

    /**
     * 根据数据名和服务类型删除服务
     * @param dataName
     * @param type
     * @param callback
     */
    public static void deleteService(final String dataName, final EnumServiceType type, final OnlineCallBack.CallBackString callback) {
        // Unpublishes one service of a data item. It finds the .zip file named dataName in the
        // data list, takes the ids of its service of the given type, then sends a PUT to
        // publishstatus.json with body "false", the counterpart of the "true" that
        // publishServiceById sends.
        if (isEmptyStr(dataName)) {
            callback.postError("数据名称不能为空");
            return;
        }
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                getDataList(new OnlineCallBack.CallBackString() {
                    @Override
                    public void onSucceed(String arg) {
                        onLoaded((String) arg);
                    }

                    public void onLoaded(final String json) {
                        // Parsing and the PUT run on another new thread, started from inside the
                        // list callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // getServiceIdByName calls back synchronously, with both ids or
                                // with both null.
                                getServiceIdByName(json, dataName, type, new CommonHandler.TwoArg<String, String>() {
                                    @Override
                                    public void handle(String dataId, String serviceId) {
                                        onResult(dataId, serviceId);
                                    }

                                    public void onResult(String dataId, String serviceId) {
                                        if (dataId == null || serviceId == null) {
                                            callback.postError("请输入正确的文件名");
                                            return;
                                        }
                                        String url = "https://www.geocloud.example/web/mycontent/datas/" + dataId + "/publishstatus.json";
                                        Map<String, String> params = new HashMap<>();
                                        // httpPut appends these to the query string. type.name()
                                        // is the enum constant's name, the same text that
                                        // getServiceIdByName compared against serviceType.
                                        params.put("serviceType", type.name());
                                        params.put("dataServiceId", serviceId);
                                        // The string "false" becomes the request body. The headers
                                        // map carries only the saved session cookie.
                                        httpPut(url, params, getDefaultJsessionidCookieMap(), "false", new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                                            @Override
                                            public void handle(Boolean success, HttpResponse response) {
                                                onResult(success, response);
                                            }

                                            public void onResult(Boolean success, HttpResponse response) {
                                                if (!success) {
                                                    callback.postError("删除失败");
                                                    return;
                                                }
                                                String text;
                                                boolean succeed = false;
                                                try {
                                                    text = EntityUtils.toString(response.getEntity(), "UTF-8");
                                                    succeed = new JSONObject(text).getBoolean("succeed");
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (succeed) {
                                                    callback.postSuccess("删除成功", null);
                                                } else {
                                                    callback.postError("删除失败");
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onError(String error) {
                        callback.postError(error);
                    }
                });
            }
        });
    }

    /**
     * 通过serviceId删除服务
     * @param serviceId
     * @param callback
     */
    public static void deleteServiceById(final String serviceId, final OnlineCallBack.CallBackString callback){
        // Sends DELETE to services.json with the ids given as a bracketed list. Only the status is
        // checked; the body is not parsed.
        if (isEmptyStr(serviceId)) {
            callback.postError("id不能为空");
            return;
        }

        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // 通过id删除online数据
                String url = "https://www.geocloud.example/web/services.json";
                Map<String, String> params = new HashMap<>();
                // For serviceId 42, the query parameter becomes ids=[42].
                params.put("ids","["+serviceId+"]");

                httpDelete(url, params, getDefaultJsessionidCookieMap(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("删除失败");
                            return;
                        }
                        callback.postSuccess("删除成功", response);
                    }
                });
            }
        });
    }

    /**
     * 通过服务名删除服务
     * @param serviceName
     * @param callback
     */
    public static void deleteServiceByName(final String serviceName, final OnlineCallBack.CallBackString callback){
        // Looks up the service by its resTitle in the full service list and deletes it by id
        // through deleteServiceById.
        if (isEmptyStr(serviceName)){
            callback.postError("服务名称不能为空");
            return;
        }

        getServiceList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(String serviceJson){
                JSONArray arr = null;
                String id = null;
                try {
                    JSONObject content = new JSONObject(serviceJson);
                    arr = content.optJSONArray("content");
                    // The loop has no break, so if several services share the title, the id of the
                    // last one is used.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject aJsonObject = arr.optJSONObject(i);
                        if (aJsonObject.optString("resTitle").equals(serviceName)) {
                            id = aJsonObject.optString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // optString never yields null, so id stays null only when no title matched or
                // parsing failed first.
                if (id != null){
                    deleteServiceById(id,callback);
                }else {
                    callback.postError("请输入正确的服务名称");
                    return;
                }

            }

            @Override
            public void onError(String error) {
                callback.postError("服务名称不能为空");
            }
        });
    }

    /**
     * 找回密码：提交新密码
     * @param newPassword
     * @param callback
     */
    public static void retrievePasswordFourth(final String newPassword, final OnlineCallBack.CallBackString callback) {
        // Last step of password recovery. It reposts _eventId and execution scraped from the page
        // retrievePasswordThird saved, plus the new password. It runs on a bare thread without
        // initHttp, so the shared client must already exist, as verifyCodeImage leaves it.
        if (isEmptyStr(newPassword)) {
            callback.postError("新密码不能为空");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // analysisParams maps each named input to its value. The value is an empty string
                // when the page lacks that input or flowPageHtml is null.
                Map<String, String> params = analysisParams(flowPageHtml, "_eventId", "execution");
                params.put("newpassword", newPassword);
                // Null headers: the session travels in the shared client's cookie store from the
                // earlier steps.
                httpPost("https://sso.geoaccount.example/password?service=https://www.geocloud.example", params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("修改密码失败");
                            return;
                        }
                        callback.postSuccess("修改密码成功", response);
                    }
                });
            }
        }).start();
    }

    /**
     * 找回密码：确认安全码
     * @param safeCode
     * @param callback
     */
    public static void retrievePasswordThird(final String safeCode, final OnlineCallBack.CallBackString callback) {
        // Submits the safe code with _eventId_proceed and execution from the saved page. The reply
        // page replaces flowPageHtml and feeds retrievePasswordFourth.
        if (isEmptyStr(safeCode)) {
            callback.postError("安全码不能为空");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = analysisParams(flowPageHtml, "_eventId_proceed", "execution");
                params.put("safecode", safeCode);
                httpPost("https://sso.geoaccount.example/password?service=https://www.geocloud.example", params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("确认安全码失败");
                            return;
                        }
                        try {
                            flowPageHtml = EntityUtils.toString(response.getEntity());
                            // A 200 reply can still be a rejection, so the page text is searched
                            // for the wrong-code message. Only its absence counts as success.
                            if (flowPageHtml.contains("安全码输入错误")) {
                                callback.postError("安全码输入错误");
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("确认安全码失败");
                            return;
                        }
                        callback.postSuccess("安全码验证成功", response);
                    }
                });
            }
        }).start();
    }

    /**
     * 找回密码：发送安全码
     * @param callback
     */
    public static void retrievePasswordSecond(final OnlineCallBack.CallBackString callback) {
        // Asks the server to send the safe code. It posts _eventId_send, execution and safecode as
        // they appear on the page from retrievePassword, where safecode may be empty, then saves
        // the reply page for retrievePasswordThird.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpPost("https://sso.geoaccount.example/password?service=https://www.geocloud.example",
                        analysisParams(flowPageHtml, "_eventId_send", "execution", "safecode"), null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("发送安全码失败");
                            return;
                        }
                        try {
                            flowPageHtml = EntityUtils.toString(response.getEntity());
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("发送安全码失败");
                            return;
                        }
                        callback.postSuccess("发送安全码成功", response);
                    }
                });
            }
        }).start();
    }

    /**
     * 找回密码：提交账号和验证码
     * @param verifyCode 验证码
     * @param account 手机号或邮箱
     * @param isPhone 是否为手机号
     * @param callback
     */
    public static void retrievePassword(final String verifyCode, final String account, final boolean isPhone, final OnlineCallBack.CallBackString callback) {
        // First form step after verifyCodeImage. It checks the account against the phone or email
        // pattern, posts the account, the image code and userType with the scraped _eventId_submit
        // and execution, and saves the reply for retrievePasswordSecond.
        if (isEmptyStr(account)) {
            callback.postError("账号不能为空");
            return;
        }
        if (isEmptyStr(verifyCode)) {
            callback.postError("验证码不能为空");
            return;
        }
        if (isPhone) {
            if (!checkPhone(account)) {
                callback.postError("请输入正确的手机号");
                return;
            }
        } else if (!checkEmail(account)) {
            callback.postError("请输入正确的邮箱号");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = analysisParams(flowPageHtml, "_eventId_submit", "execution");
                // The account goes under the key email whether it is a phone number or an email
                // address; userType tells the two apart.
                params.put("email", account);
                params.put("verifycode", verifyCode);
                params.put("userType", isPhone ? "PHONE_TYPE" : "EMAIL_TYPE");
                httpPost("https://sso.geoaccount.example/password?service=https://www.geocloud.example", params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("提交验证码失败");
                            return;
                        }
                        try {
                            flowPageHtml = EntityUtils.toString(response.getEntity());
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("提交验证码失败");
                            return;
                        }
                        callback.postSuccess("提交验证码成功", response);
                    }
                });
            }
        }).start();
    }

    /**
     * 获取找回密码的验证码图片
     * @param callback
     */
    public static void verifyCodeImage(final OnlineCallBack.CallBackBitmap callback) {
        // Starts password recovery. It GETs the recovery page to store flowPageHtml and obtain a
        // session cookie, then GETs the verification image with that cookie and passes the raw
        // image response to the callback.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                httpGet("https://sso.geoaccount.example/password?service=https://www.geocloud.example", null, new HashMap<String, String>(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("发送验证码失败");
                            return;
                        }
                        try {
                            // A read failure here is only logged: flowPageHtml keeps its earlier
                            // value and the image is still requested.
                            flowPageHtml = EntityUtils.toString(response.getEntity());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> headers = new HashMap<>();
                        // Taken from the shared client's cookie store. getJsessionidCookie gives
                        // an empty string when no JSESSIONID cookie exists.
                        headers.put("Cookie", getJsessionidCookie(response));
                        httpGet("https://sso.geoaccount.example/verifycodeimage", null, headers, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                            @Override
                            public void handle(Boolean success, HttpResponse imageResponse) {
                                onResult(success, imageResponse);
                            }

                            public void onResult(Boolean success, HttpResponse imageResponse) {
                                if (!success) {
                                    callback.postError("发送验证码失败");
                                    return;
                                }
                                // The text argument is null; the image bytes must be read from
                                // imageResponse inside the callback, before httpGet aborts the
                                // request.
                                callback.postSuccess(null, imageResponse);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 通过id设置服务可见性
     * @param id
     * @param isShare
     * @param callback
     */
    public static void changeServiceVisiblity(final String id,final boolean isShare, final OnlineCallBack.CallBackString callback) {
        // Checks that the id appears in the full service list before changing its share setting,
        // so an unknown id costs one list request and no PUT.
        if (isEmptyStr(id)) {
            callback.postError("id不能为空");
            return;
        }
        getServiceList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(final String json) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean valid = false;
                        JSONArray arr;
                        try {
                            JSONObject t = new JSONObject(json);
                            arr = t.getJSONArray("content");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject aJsonObject = (JSONObject) arr.get(i);
                                // Compared as strings through optString, so a numeric id in the
                                // JSON matches its decimal text.
                                if (aJsonObject.optString("id").equals(id)) {
                                    valid = true;
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (valid) {
                            changeServiceMethod(id, isShare, callback);
                        } else {
                            callback.postError("请传入正确的服务id");
                        }
                    }
                }).start();

            }

            @Override
            public void onError(String message) {
                callback.postError(message);
            }
        });
    }

    /**
     * 根据服务名称设置可见性
     * @param name
     * @param isShare
     * @param callback
     */
    public static void changeServiceVisiblityByName(final String name,final boolean isShare, final OnlineCallBack.CallBackString callback) {
        // Same as the id variant, except it matches on resTitle and takes the id of the first
        // service with that title.
        if (isEmptyStr(name)) {
            callback.postError("服务名不能为空");
            return;
        }
        getServiceList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(final String json) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String perfectId = "";
                        boolean vaild = false;
                        JSONArray arr = null;
                        try {
                            JSONObject t = new JSONObject(json);
                            arr = t.getJSONArray("content");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject aJsonObject = (JSONObject) arr.get(i);
                                if (aJsonObject.optString("resTitle").equals(name)) {
                                    vaild = true;
                                    perfectId = aJsonObject.optString("id");
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (vaild) {
                            changeServiceMethod(perfectId, isShare, callback);
                        } else {
                            callback.postError("请传入正确的服务名");
                        }

                    }
                }).start();

            }

            @Override
            public void onError(String message) {
                callback.postError(message);
            }
        });
    }

    /**
     * PUTs a JSON share setting to services/sharesetting.json. With isShare it sends one READ
     * permission for the GUEST user; otherwise it sends an empty entity list.
     */
    private static void changeServiceMethod(final String perfectId, final boolean isShare, final OnlineCallBack.CallBackString callback) {
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String url = "https://www.geocloud.example/web/services/sharesetting.json";
                String entities = isShare ? "[{\"entityType\":\"USER\",\"entityName\":\"GUEST\",\"permissionType\":\"READ\"}]" : "[]";
                // The id is inserted without quotes. For example, id 42 with isShare false gives
                // {"ids":[42],"entities":[]}.
                String params = "{\"ids\":[" + perfectId + "],\"entities\":" + entities + "}";
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", getDefaultJsessionidCookie());

                // Null params leave the URL unchanged. The JSON string becomes the body, while
                // getHttpPut's form-encoded Content-Type header stays on the request.
                httpPut(url, null, headers, params, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            // Posts text such as "error Code:500", or "error Code:" when there was
                            // no response at all.
                            String errorCode = getResponseErrorCode(response);
                            callback.postError(errorCode);
                            return;
                        }
                        String result;
                        boolean succeed = false;
                        try {
                            result = EntityUtils.toString(response.getEntity(), "UTF-8");
                            succeed = new JSONObject(result).getBoolean("succeed");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (succeed) {
                            callback.postSuccess("改变数据状态成功", response);
                        } else {
                            callback.postError("改变数据状态失败");
                        }

                    }
                });

            }
        });
    }

    /**
     * 根据数据名改变数据可见性
     * @param name
     * @param isShare
     * @param callback
     */
    public static void changeDataVisiblityByName(final String name,final boolean isShare, final OnlineCallBack.CallBackString callback) {
        // Resolves the data name to an id via the full data list, then delegates to
        // changeDataVisiblity.
        if (isEmptyStr(name)) {
            callback.postError("数据名称不能为空");
            return;
        }
        getDataList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(final String dataJson) {
                final String dataId = getDataIdByName(dataJson, name);
                if (dataId != null) {
                    changeDataVisiblity(dataId, isShare, callback);
                } else {
                    callback.postError("请输入正确的数据名称");
                    return;
                }
            }

            @Override
            public void onError(String error) {
                callback.postError(error);
            }
        });

    }


    /**
     * 根据id改变数据可见性
     * @param dataId
     * @param isShare
     * @param callback
     */
    public static void changeDataVisiblity(final String dataId, final boolean isShare, final OnlineCallBack.CallBackString callback) {
        // PUTs the data item's share setting. With isShare it sends a DOWNLOAD permission for
        // GUEST; otherwise an empty array, which clears the entries. Success needs status 200 and
        // succeed true.
        if (isEmptyStr(dataId)) {
            callback.postError("id不能为空");
            return;
        }

        final String url = "https://www.geocloud.example/web/mycontent/datas/" + dataId + "/sharesetting.json";
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String params = isShare ? "[{\"entityType\":\"USER\",\"entityName\":\"GUEST\",\"dataPermissionType\":\"DOWNLOAD\"}]" : "[]";
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", getDefaultJsessionidCookie());

                httpPut(url, null, headers, params, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            String errorCode = getResponseErrorCode(response);
                            callback.postError(errorCode);
                            return;
                        }
                        String result;
                        boolean succeed = false;
                        try {
                            result = EntityUtils.toString(response.getEntity(), "UTF-8");
                            succeed = new JSONObject(result).getBoolean("succeed");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (succeed) {
                            callback.postSuccess("改变数据状态成功", response);
                        } else {
                            callback.postError("改变数据状态失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Whitespace counts as non-empty; only null and "" are rejected.
     */
    private static boolean isEmptyStr(String str) {
        return str == null || str.equals("");
    }

    /**
     * 获取服务列表
     * @param callback
     */
    private static void getServiceList(final OnlineCallBack.CallBackString callback) {
        // Page 1 with pageSize Integer.MAX_VALUE, sent as 2147483647, so one request returns the
        // whole list for the by-name and by-id lookups.
        final int currentPage = 1;
        final int pageSize = Integer.MAX_VALUE;
        final ServiceListOderBy orderBy = ServiceListOderBy.UPDATETIME;
        final OderType orderType = OderType.DESC;
        getServiceList(currentPage, pageSize, orderBy, orderType, callback);
    }

    /**
     * 获取服务列表
     * @param currentPage  当前页码
     * @param pageSize 每一页包含的内容的数量
     * @param callback 回调接口
     */
    public static void getServiceList(final int currentPage, final int pageSize, final OnlineCallBack.CallBackString callback) {
        // Public entry with the same default ordering as the private no-arg overload: update time,
        // descending.
        getServiceList(currentPage, pageSize, ServiceListOderBy.UPDATETIME, OderType.DESC, callback);
    }

    /**
     * 获取服务列表
     * @param currentPage  当前页码
     * @param pageSize 每一页包含的内容的数量
     * @param orderBy  排列方式
     * @param orderType  顺序或逆序排列
     * @param callback 回调接口
     */
    private static void getServiceList(final int currentPage,
                                       final int pageSize, final ServiceListOderBy orderBy,
                                       final OderType orderType, final OnlineCallBack.CallBackString callback) {
        // Base of all service-list overloads. It GETs mycontent/services.json with paging,
        // ordering and timestamp under the saved cookie. Callers parse the content array of the
        // returned body.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String url = "https://www.geocloud.example/web/mycontent/services.json";
                Map<String, String> params = new HashMap<>();
                params.put("t", String.valueOf(getCurrentDate().getTime()));
                params.put("currentPage", currentPage + "");
                params.put("pageSize", pageSize + "");
                params.put("orderBy", orderBy.name());
                params.put("orderType", orderType.name());
                httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        if (!success) {
                            String errorCode = getResponseErrorCode(response);
                            callback.postError(errorCode);
                            return;
                        }

                        String string;
                        try {

                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("返回数据错误");
                            return;
                        }
                        callback.postSuccess(string, response);
                    }
                });
            }
        });
    }


    /**
     * Used by the generic httpGet and the login-page fetch. It sets only Accept-Language, which a
     * header passed by the caller may replace.
     */
    private static HttpGet getHttpGet(URI uri) {
        HttpGet httpGet = new HttpGet();
        httpGet.setURI(uri);
        httpGet.setHeader("Accept-Language", "zh-CN,zh;q=0.9");
        return httpGet;
    }

    /**
     * Adds a form-encoded Content-Type for every PUT. A Content-Type in the caller's headers
     * replaces it, because httpPut applies headers with setHeader.
     */
    private static HttpPut getHttpPut(URI uri) {
        HttpPut httpPut = new HttpPut();
        httpPut.setURI(uri);
        httpPut.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return httpPut;
    }

    private static HttpDelete getHttpDelete(URI uri) {
        HttpDelete delete = new HttpDelete();
        delete.setURI(uri);
        delete.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return delete;
    }

    /**
     * A malformed URL is only logged, and the request is returned without a URI. The default
     * headers here can be replaced by those the caller passes to httpPost.
     */
    private static HttpPost getHttpPost(String url) {
        HttpPost httpPost = new HttpPost();
        try {
            httpPost.setURI(new URI(url));
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            httpPost.setHeader("Accept-Language", "zh-CN,zh;q=0.9");
            httpPost.setHeader("Connection", "keep-alive");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    /**
     * Used for the Location URL in sendThirdRequest. Unlike the URI overload, it sets a form
     * Content-Type and no Accept-Language.
     */
    private static HttpGet getHttpGet(String url){
        HttpGet httpGet = new HttpGet();
        try {
            httpGet.setURI(new URI(url));
            httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet;
    }

    /**
     * Builds the shared client only when none exists. Both the socket read timeout and the connect
     * timeout are 50000 ms.
     */
    private static void initHttpClient() {
        if (httpClient == null) {
            httpClient = CloseableHttpClientFactory.getInstance().createHttpClient();

            httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                    50000);
            httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    50000);
        }
    }


    /**
     * Hands a message to messageHandler, so the login callback runs on the handler's thread rather
     * than the calling worker. what 12306 selects loginFailed with obj as the text; 12307 selects
     * loginSuccess.
     */
    private static void printInfo(String message, int what) {
        Message m = messageHandler.obtainMessage(what);
        m.obj = message;
        messageHandler.sendMessage(m);
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that initializes the class. It reads loginCallback when each message is delivered, so a
     * newer login call redirects pending messages to the newer callback.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 12306:
                    if (loginCallback != null) {
                        loginCallback.loginFailed((String) msg.obj);
                    }
                    break;

                case 12307:
                    if (loginCallback != null) {
                        loginCallback.loginSuccess();
                    }
                    break;
            }
        }
    };

    /**
     * 获取所有符号库数据
     * @param currentPage
     * @param callback
     */
    public static void getAllUserSymbolyLibList(final int currentPage, final OnlineCallBack.CallBackString callback){
        // Same listing request as getAllUserDataList, but filtered by a fixed dirIds list instead
        // of isNotInDir.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String url = "https://www.geocloud.example/web/datas.json";
                Map<String, String> params = new HashMap<>();
                final String orderBy = "LASTMODIFIEDTIME";
                final String orderType = "DESC";
                params.put("orderBy", orderBy);
                params.put("orderType", orderType);
                try {
                    // Pre-encoded because httpGet joins values into the URL unchanged. The literal
                    // ["89"] becomes %5B%2289%22%5D.
                    params.put("dirIds", URLEncoder.encode("[\"89\"]", "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("currentPage", currentPage + "");
                params.put("t", String.valueOf(getCurrentDate().getTime()));
                httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("获取符号库数据失败");
                            return;
                        }
                        String string;
                        try {
                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("解析数据失败");
                            return;
                        }
                        callback.postSuccess(string, response);
                    }
                });

            }
        });
    }

    /**
     * 获取所有颜色表数据
     * @param currentPage
     * @param callback
     */
    public static void getAllColorTable(final int currentPage, final OnlineCallBack.CallBackString callback){
        // Same data listing with a different fixed dirIds filter, built from the enum names
        // instead of string literals.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String url = "https://www.geocloud.example/web/datas.json";
                Map<String, String> params = new HashMap<>();
                final String orderBy = MyContentOderBy.LASTMODIFIEDTIME.name();
                final String orderType = OderType.DESC.name();
                params.put("orderBy", orderBy);
                params.put("orderType", orderType);
                try {
                    params.put("dirIds", URLEncoder.encode("[\"76\"]", "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("currentPage", currentPage + "");
                params.put("t", String.valueOf(getCurrentDate().getTime()));
                // Calls httpGet rather than httpGetDefault, so no Cookie header is added here and
                // only the client's own cookie store supplies a session.
                httpGet(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("获取颜色表失败");
                            return;
                        }
                        String string;
                        try {
                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("解析数据失败");
                            return;
                        }
                        callback.postSuccess(string, response);
                    }
                });
            }
        });
    }

    /**
     *获取http的图片（bitmap）对象
     * @param url
     * @param callback
     */
    public static void getBitmapByUrl(final String url, final OnlineCallBack.CallBackBitmap callback){

        // Checks only the in-memory loggedIn flag. After a process restart this fails until login
        // runs again, even if a session id is saved in preferences.
        if (!loggedIn) {
            callback.postError("未登录online");
            return;
        }

        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // The two-argument httpGetDefault adds the saved cookie with no query parameters.
                // The raw 200 response goes to the callback with null text.
                httpGetDefault(url, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            callback.postError("获取bitmap对象失败");
                            return;
                        }
                        callback.postSuccess(null, response);
                    }
                });
            }
        });
    }

    /**
     * 根据数据名和服务类型获取数据id和服务id
     *
     * @param dataJson    数据列表的json
     * @param dataName    数据名称
     * @param serviceType 服务类型
     * @param callback    回调接口，参数为数据id和服务id，未找到时均为null
     */
    private static void getServiceIdByName(final String dataJson, final String dataName, final EnumServiceType serviceType, final CommonHandler.TwoArg<String, String> callback) {
        try {
            JSONObject t = new JSONObject(dataJson);
            JSONArray arr = t.getJSONArray("content");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject aJsonObject = arr.getJSONObject(i);
                // Only names ending in .zip are considered, and the four-character suffix is
                // dropped before comparing. For example, "roads.zip" matches dataName "roads".
                String fileName = aJsonObject.optString("fileName", null);
                if (fileName == null) {
                    continue;
                }
                if (!fileName.endsWith(".zip")) {
                    continue;
                }
                fileName = fileName.substring(0, fileName.length() - 4);
                if (fileName.equals(dataName)) {
                    JSONArray dataItemServices = aJsonObject.optJSONArray("dataItemServices");
                    // Inside the first file whose name matches, the first service whose
                    // serviceType equals the enum name supplies dataID and serviceID. If none
                    // matches, the outer loop stops at the break instead of trying later files.
                    for (int j = 0; j < dataItemServices.length(); j++) {
                        JSONObject aJsonObject2 = dataItemServices.getJSONObject(j);
                        if (aJsonObject2.optString("serviceType").equals(serviceType.name())) {
                            String serviceID = aJsonObject2.optString("serviceID");
                            callback.handle(aJsonObject2.optString("dataID"), serviceID);
                            return;
                        }
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when nothing matched and after a JSON error, giving the callback (null, null).
        callback.handle(null, null);
    }

    /**
     * 根据数据名获取数据id
     * @param dataJson 数据respone
     * @param dataName 数据名称
     * @return
     */
    private static String getDataIdByName(String dataJson,String dataName){
        String dataId = null;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            JSONArray contentArr = jsonObject.getJSONArray("content");
            for (int i = 0; i < contentArr.length(); i++) {
                JSONObject aContent = contentArr.getJSONObject(i);
                String fileName = aContent.optString("fileName", null);
                if (fileName == null) {
                    continue;
                }
                // Cuts at the last dot, so "a.b.zip" compares as "a.b" and a name with no dot
                // compares whole. The first match in list order wins.
                fileName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
                if (fileName.equals(dataName)) {
                    dataId = aContent.optString("id");
                    break;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return dataId;
    }

    /**
     * 登录成功后可获取当前用户的所有数据
     *
     * @param callback 回调接口
     */
    private static void getDataList(final OnlineCallBack.CallBackString callback) {
        // Page 1 with pageSize Integer.MAX_VALUE, so name lookups see every item in one response,
        // newest modification first.
        final int currentPage = 1;
        final int pageSize = Integer.MAX_VALUE;
        final MyContentOderBy orderBy = MyContentOderBy.LASTMODIFIEDTIME;
        final OderType orderType = OderType.DESC;
        getDataList(currentPage, pageSize, orderBy, orderType, callback);
    }

    /**
     * 登录成功后可获取当前用户指定数据
     *
     * @param currentPage  当前页码
     * @param pageSize     每一页包含的内容的数量
     * @param callback     回调接口
     */
    public static void getDataList(final int currentPage, final int pageSize, final OnlineCallBack.CallBackString callback) {
        getDataList(currentPage, pageSize, MyContentOderBy.LASTMODIFIEDTIME, OderType.DESC, callback);
    }

    /**
     * 登录成功后可获取当前用户指定数据
     *
     * @param currentPage  当前页码
     * @param pageSize     每一页包含的内容的数量
     * @param orderBy      排列方式
     * @param orderType    顺序或逆序排列
     * @param callback     回调接口
     */
    private static void getDataList(final int currentPage,
                                    final int pageSize, final MyContentOderBy orderBy,
                                    final OderType orderType, final OnlineCallBack.CallBackString callback) {
        // Base of the data-list overloads. It GETs mycontent/datas.json with paging, ordering and
        // timestamp under the saved session cookie.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {

                String url = "https://www.geocloud.example/web/mycontent/datas.json";
                Map<String, String> params = new HashMap<>();
                params.put("t", String.valueOf(getCurrentDate().getTime()));
                params.put("currentPage", currentPage + "");
                params.put("pageSize", pageSize + "");
                params.put("orderBy", orderBy.name());
                params.put("orderType", orderType.name());
                httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        if (!success) {
                            // The error text is "error Code" followed directly by the status, e.g.
                            // "error Code401", without the colon that getResponseErrorCode
                            // inserts.
                            String errorCode = response != null ? "error Code" + response.getStatusLine().getStatusCode() : "error Code";
                            callback.postError(errorCode);
                            return;
                        }
                        String string;
                        try {
                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        callback.postSuccess(string, response);
                    }
                });
            }
        });
    }

    /**
     * 查找当前用户的数据列表
     *
     * @param keyWord  查询关键字
     * @param callback 回调接口
     */
    private static void findDataListByKeyWords(String keyWord, final OnlineCallBack.CallBackString callback) {
        final int currentPage = 1;
        final int pageSize = Integer.MAX_VALUE;
        findDataListByKeyWords(currentPage, pageSize, keyWord, callback);
    }

    /**
     * 查找当前用户的指定数据列表
     *
     * @param currentPage 当前页码
     * @param pageSize    每一页包含的内容的数量
     * @param keyWord     查询关键字
     * @param callback    回调接口
     */
    private static void findDataListByKeyWords(final int currentPage, final int pageSize, final String keyWord, final OnlineCallBack.CallBackString callback) {
        // Rejects a null or empty keyword before any request is made.
        if (isEmptyStr(keyWord)) {
            callback.postError("数据名不能为空");
            return;
        }
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                String url = "https://www.geocloud.example/web/mycontent/datas.json";
                Map<String, String> params = new HashMap<>();
                params.put("t", String.valueOf(getCurrentDate().getTime()));
                params.put("currentPage", "" + currentPage);
                params.put("pageSize", "" + pageSize);
                params.put("orderBy", MyContentOderBy.LASTMODIFIEDTIME.name());
                params.put("orderType", OderType.DESC.name());
                // Names FILENAME as the field to filter on.
                String filterFields = "[\"FILENAME\"]";
                params.put("filterFields", filterFields);
                httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        if (!success) {
                            String errorCode = response != null ? "error Code" + response.getStatusLine().getStatusCode() : "error Code";
                            callback.postError(errorCode);
                            return;
                        }
                        String string;
                        try {
                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        callback.postSuccess(string, response);
                    }
                });
            }
        });
    }

    /**
     * 发布创建好的数据
     * @param dataName
     * @param type
     * @param callback
     */
    public static void publishService(final String dataName,final EnumServiceType type,final OnlineCallBack.CallBackString callback){
        // Resolves the data name to an id, then publishes it as the given service type through
        // publishServiceById.
        if (isEmptyStr(dataName)) {
            callback.postError("数据名称不能为空");
            return;
        }
        getDataList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(final String dataJson) {
                final String dataId = getDataIdByName(dataJson, dataName);
                if (dataId != null) {
                    publishServiceById(dataId, type, callback);
                } else {
                    callback.postError("解析数据失败");
                    return;
                }
            }

            @Override
            public void onError(String error) {
                callback.postError(error);
            }
        });
    }

    /**
     * 根据id发布数据
     * @param dataId
     * @param type
     * @param callback
     */
    public static void publishServiceById(final String dataId,final EnumServiceType type,final OnlineCallBack.CallBackString callback){
        // Makes two requests. First a PUT to publishstatus.json, whose JSON reply carries succeed
        // and customResult; then a GET to publishstatus.rjson with that customResult as
        // dataServiceId and forPublish=true, whose succeed field is the final result.
        final String url = "https://www.geocloud.example/web/mycontent/datas/" + dataId + "/publishstatus.json";

        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {

                Map<String, String>  params = new HashMap<>();
                params.put("serviceType",  type.name());
                // Adds a query key "true" with an empty value, so the URL carries
                // serviceType=<TYPE> and true= in HashMap order.
                params.put(true+"", "");

                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", getDefaultJsessionidCookie());

                // The string "true" is sent as the PUT body as well.
                httpPut(url, params, headers, true+"", new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    // 成功和失败的回调都在本方法中
                    public void onResult(Boolean success, HttpResponse response) {
                        if (!success) {
                            String errorCode = getResponseErrorCode(response);
                            callback.postError(errorCode);
                            return;
                        }
                        String string = null;
                        boolean result = false;
                        String dataServiceId = null;
                        try {
                            string = EntityUtils.toString(response.getEntity(), "UTF-8");
                            JSONObject t = new JSONObject(string);
                            // optBoolean and optString return false and "" for missing keys, so a
                            // reply with succeed true but no customResult proceeds with an empty
                            // dataServiceId.
                            result = t.optBoolean("succeed");
                            dataServiceId = t.optString("customResult");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!result) {
                            callback.postError("第一次请求失败");
                            return;
                        }
                        // The nested GET runs inside the PUT callback on the same worker thread,
                        // before httpPut's finally block aborts the PUT.
                        String url = "https://www.geocloud.example/web/mycontent/datas/" + dataId + "/publishstatus.rjson";
                        Map<String, String> params = new HashMap<>();
                        if (dataServiceId != null) {
                            params.put("dataServiceId", dataServiceId);
                        }
                        params.put("forPublish", "true");
                        httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                            @Override
                            public void handle(Boolean success, HttpResponse response) {
                                onResult(success, response);
                            }

                            public void onResult(Boolean success, HttpResponse response) {
                                if (!success) {
                                    String errorCode = getResponseErrorCode(response);
                                    callback.postError(errorCode);
                                    return;
                                }
                                String string;
                                boolean result = false;
                                try {
                                    string = EntityUtils.toString(response.getEntity(), "UTF-8");
                                    JSONObject t = new JSONObject(string);
                                    result = t.getBoolean("succeed");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (result) {
                                    callback.postSuccess("发布成功", response);
                                } else {
                                    callback.postError("发布失败");
                                }
                            }

                        });
                    }
                });
            }
        });

    }

    /**
     * 注册
     *
     * @param email
     * @param nickName
     * @param password
     * @param callback
     */
    public static void registerWithEmail(final String email, final String nickName, final String password, final OnlineCallBack.CallBackString callback) {
        // Checks the email format and that nickname and password are non-empty before sending any
        // request.
        if (!checkEmail(email)) {
            callback.postError("请输入正确的邮箱号");
            return;
        }
        if (isEmptyStr(nickName)) {
            callback.postError("昵称不能为空");
            return;
        }
        if (isEmptyStr(password)) {
            callback.postError("密码不能为空");
            return;
        }
        // First GETs the email register page for its hidden execution, _eventId and submit values
        // and a fresh session cookie, then POSTs the filled form with that cookie.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // 获取注册页面
                httpGet(emailRegisterPageUrl, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse emailRegisterPageResponse) {
                        onResult(success, emailRegisterPageResponse);
                    }

                    public void onResult(Boolean success, HttpResponse emailRegisterPageResponse) {
                        if (!success) {
                            callback.postError("注册失败");
                            return;
                        }
                        // 解析注册页面，获取并配置注册表单参数
                        Map<String, String> emailRegisterPageParams;
                        try {
                            String emailRegisterPageHtml = EntityUtils.toString(emailRegisterPageResponse.getEntity());
                            // Missing inputs come back as empty strings, so the POST still carries
                            // all three keys.
                            emailRegisterPageParams = analysisParams(emailRegisterPageHtml, "execution", "_eventId", "submit");
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("注册失败");
                            return;
                        }
                        emailRegisterPageParams.put("email", email);
                        emailRegisterPageParams.put("nickname", nickName);
                        emailRegisterPageParams.put("password", password);
                        Map<String, String> cookieParams = new HashMap<>();
                        // Read from the shared client's cookie store, which holds the cookie set
                        // by the page GET just made.
                        String cookie = getJsessionidCookie(emailRegisterPageResponse);
                        if (cookie != null) {
                            cookieParams.put("Cookie", getJsessionidCookie(emailRegisterPageResponse));
                        } else {
                            callback.postError("there is no jsessionid,分析网页出错");
                            return;
                        }

                        // 发送邮箱注册请求
                        httpPost(emailRegisterUrl, emailRegisterPageParams, cookieParams, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                            @Override
                            public void handle(Boolean success, HttpResponse emailRegisterResponse) {
                                onResult(success, emailRegisterResponse);
                            }

                            public void onResult(Boolean success, HttpResponse emailRegisterResponse) {
                                if (!success) {
                                    callback.postError("注册失败");
                                    return;
                                }
                                try {
                                    String string = EntityUtils.toString(emailRegisterResponse.getEntity());
                                    // Only a 200 reply reaches this point. The page text is
                                    // scanned for the two known rejection phrases, and any other
                                    // page counts as success.
                                    if (string.contains("邮箱已注册")) {
                                        callback.postError("邮箱已注册");
                                        return;
                                    } else if (string.contains("昵称已存在")) {
                                        callback.postError("昵称已存在");
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    callback.postError("注册失败");
                                    return;
                                }
                                callback.postSuccess("验证邮件已发送到邮箱", emailRegisterResponse);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 通过手机号注册
     *
     * @param phoneNumber 手机号
     * @param nickName 昵称
     * @param smsVerifyCode 验证码
     * @param password 密码
     * @param callback 回调接口
     */
    public static void registerWithPhone(final String phoneNumber, final String nickName, final String smsVerifyCode, final String password, final OnlineCallBack.CallBackString callback) {
        // Requires sendSMSVerifyCodeWithPhoneNumber first. It reuses that call's stored page and
        // cookie, so the register form continues the session in which the SMS code was requested.
        if (!checkPhone(phoneNumber)) {
            callback.postError("请输入正确的手机号");
            return;
        }
        if (isEmptyStr(nickName)) {
            callback.postError("昵称不能为空");
            return;
        }
        if (isEmptyStr(smsVerifyCode)) {
            callback.postError("验证码不能为空");
            return;
        }
        if (isEmptyStr(password)) {
            callback.postError("密码不能为空");
            return;
        }
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // Null until a page fetch in sendSMSVerifyCodeWithPhoneNumber succeeds. This check
                // runs on the worker thread, so the error is posted from there.
                if (phoneRegisterPageHtml == null) {
                    callback.postError("请先获取验证码");
                    return;
                }
                // execution and _eventId_register come from the stored page; the block below adds
                // the fields the user entered.
                Map<String, String> params = analysisParams(phoneRegisterPageHtml, "execution", "_eventId_register");
                {
                    params.put("phoneNumber", phoneNumber);
                    params.put("nickname", nickName);
                    params.put("SMSVerifyCode", smsVerifyCode);
                    params.put("password", password);
                }
                Map<String, String> cookieParams = new HashMap<>();
                // The stored header value is sent as-is, including an empty string when the page
                // fetch found no cookie.
                cookieParams.put("Cookie", phoneRegisterCookie);

                // 发送手机号注册请求
                httpPost(phoneRegisterUrl, params, cookieParams, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse phoneVerifyRegisterResponse) {
                        onResult(success, phoneVerifyRegisterResponse);
                    }

                    public void onResult(Boolean success, HttpResponse phoneVerifyRegisterResponse) {
                        if (!success) {
                            callback.postError("注册失败");
                            return;
                        }
                        try {
                            String string = EntityUtils.toString(phoneVerifyRegisterResponse.getEntity());

                            // As with email registration, a 200 page is scanned for rejection
                            // phrases, and anything else counts as registered.
                            if (string.contains("手机号已注册")) {
                                callback.postError("手机号已注册");
                                return;
                            } else if (string.contains("昵称已存在")) {
                                callback.postError("昵称已存在");
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("注册失败");
                            return;
                        }
                        callback.postSuccess("注册成功", phoneVerifyRegisterResponse);
                    }
                });
            }
        });


    }

    /**
     * 获取手机验证码
     *
     * @param phoneNumber 注册手机号码
     * @param callback 回调接口
     */
    public static void sendSMSVerifyCodeWithPhoneNumber(final String phoneNumber,final OnlineCallBack.CallBackString callback){

        // Only checks that the number is non-empty; the format check happens later in
        // registerWithPhone.
        if (isEmptyStr(phoneNumber)){
            callback.postError("手机号不能为空");
            return;
        }

        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // 请求前获取手机注册短信页面，为解析该网页内的必要参数做准备
                httpGet(phoneSmsPageUrl, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse phoneVerifyPageResponse) {
                        onResult(success, phoneVerifyPageResponse);
                    }

                    public void onResult(Boolean success, HttpResponse phoneVerifyPageResponse) {
                        if (!success) {
                            callback.postError("获取验证码失败");
                            return;
                        }
                        Map<String, String> smsParams;
                        try {
                            // Cleared first, so a failed read leaves no stale page for
                            // registerWithPhone to use.
                            phoneRegisterPageHtml = null;
                            phoneRegisterPageHtml = EntityUtils.toString(phoneVerifyPageResponse.getEntity());
                            smsParams = analysisParams(phoneRegisterPageHtml, "execution", "_eventId_send");
                            // Saved for the later register POST as well as for the send POST
                            // below.
                            phoneRegisterCookie = getJsessionidCookie(phoneVerifyPageResponse);

                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.postError("获取验证码失败");
                            return;
                        }

                        // The scraped execution and _eventId_send travel with the number to the
                        // send URL.
                        smsParams.put("phoneNumber", phoneNumber);
                        Map<String, String> cookieParams = new HashMap<>();
                        cookieParams.put("Cookie", phoneRegisterCookie);
                        httpPost(phoneSmsSendUrl, smsParams, cookieParams, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                            @Override
                            public void handle(Boolean success, HttpResponse phoneSmsResponse) {
                                onResult(success, phoneSmsResponse);
                            }

                            public void onResult(Boolean success, HttpResponse phoneSmsResponse) {
                                if (!success) {
                                    callback.postError("获取验证码失败");
                                    return;
                                }
                                callback.postSuccess("验证码发送成功", phoneSmsResponse);
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * 登录网络
     *
     * @param userName 账号
     * @param password 密码
     * @param callback 回调接口
     */
    public static void login(String userName, String password, final LoginCallback callback) {
        // The callback is stored before the null check, so even the early return replaces the
        // previous callback.
        loginCallback = callback;
        // Returns without any callback only when both arguments are null.
        if (userName == null && password == null) {
            return;
        }
        // Created once and reused; each login resets its fields instead of replacing it.
        if (loginState == null) {
            loginState = new LoginState();
        }

        OnlineService.userName = userName;
        OnlineService.password = password;
        // The whole login runs on this new thread. Results come back either directly from the
        // request helpers or through printInfo.
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // 检查网络或重新初始化http
                if (context != null && !isNetworkConnected(context)) {
                    Log.e("GeoCloud", "无网络连接");
                    printInfo("无网络连接", 12306);
                    return;
                }
                // Shutting down and dropping the old client discards its cookie store, so this
                // login starts with no session cookie.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                }

                // 重置登录信息（已重新登录的话）并初始化httpClient
                loginState.reset();
                // sendFirstRequest and sendSecondRequest return false on failure, so the chain
                // stops there. sendThirdRequest reports success through finalRequest.
                initHttpClient();
                if (!sendFirstRequest()) {
                    return;
                }
                if (!sendSecondRequest()) {
                    return;
                }
                sendThirdRequest(false);
            }
        }).start();
    }

    /**
     * 通过手机号登录
     *
     * @param phoneNumber 手机号
     * @param loginPassword 密码
     * @param callback 回调接口
     */
    public static void loginByPhoneNumber(String phoneNumber,String loginPassword, LoginCallback callback){

        // Unlike login, this reuses an existing client through initHttp, checks connectivity on
        // the calling thread, and posts failures from the worker through printInfo.
        loginCallback = callback;
        if (phoneNumber == null && loginPassword == null) {
            loginCallback.loginFailed("手机号和密码不能为空");
            return;
        }
        if (callback == null){
            return;
        }
        if (context != null) {
            if (!isNetworkConnected(context)) {
                loginCallback.loginFailed("无网络连接");
                return;
            }
        }

        if (loginState == null) {
            loginState = new LoginState();
        }

        userName = phoneNumber;
        password = loginPassword;

        // The request steps below run on initHttp's worker thread, after the client is ensured.
        initHttp(new CommonHandler.EmptyArg() {
            @Override
            public void handle() {
                // 重置登录信息（已重新登录的话）
                loginState.reset();


                // The first request fills loginState with the session cookie and the hidden lt,
                // execution and _eventId values used in the form below.
                if (!sendFirstRequest()) {
                    printInfo("登录失败", 12306);
                    return;
                }


                Map<String, String> params = new HashMap<>();
                params.put("loginType","PHONE_TYPE");
                params.put("username", userName);
                params.put("password", password);
                params.put("lt", loginState.lt);
                params.put("execution", loginState.execution);
                params.put("_eventId", loginState.eventId);
                try {
                    params.put("submit", new String("登录".getBytes("gbk"),"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Map<String, String> headers = new HashMap<>();
                // Sends the cookie captured from the login page explicitly, alongside the client's
                // own cookie store.
                headers.put("Cookie", loginState.jsessionCookie);

                httpPost(loginUrl, params, headers, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
                    @Override
                    public void handle(Boolean success, HttpResponse response) {
                        onResult(success, response);
                    }

                    public void onResult(Boolean success, HttpResponse response) {
                        // Continues only when the reply is a 302. success true means status 200, a
                        // null response means a transport error, and any other status also fails.
                        if (success || response == null || response.getStatusLine().getStatusCode() != 302) {
                            printInfo("登录失败", 12306);
                            return;
                        }
                        // The redirect target is the only proof of accepted credentials on this
                        // path.
                        loginState.location = getLocation(response);
                        if (loginState.location == null) {
                            printInfo("用户名或用户密码错误", 12306);
                            return;
                        }
                        // Follows the Location by hand and marks the profile query as phone-based.
                        sendThirdRequest(true);
                    }
                });

            }
        });


    }

    /**
     * GETs the login page without following redirects, then lets analysisResponseContent put the
     * session cookie and hidden form fields into loginState. Exceptions are logged and give false.
     */
    private static boolean sendFirstRequest() {
        HttpGet httpGet = null;
        try {
            httpGet = getHttpGet(new URI(loginUrl));
            // Redirects are off per request as well as in the client's handler, so a redirect
            // reply is analyzed as-is.
            httpGet.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false); //禁止重定向
            HttpResponse re = httpClient.execute(httpGet);
            return analysisResponseContent(re);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpGet != null) {
                httpGet.abort();
            }
        }
        return false;
    }

    /**
     * 获取的HttpResponse中的cookie
     *
     * @param response 包含cookie的httpResponse
     * @return cookie
     */
    private static boolean analysisResponseContent(HttpResponse response) {
        // Reads JSESSIONID from the shared cookie store, not from the response headers. With
        // several such cookies, the last one in the store wins.
        String result = null;
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        String jsessionid = null;
        for (Cookie c : cookies) {
            if ("JSESSIONID".equals(c.getName())) {
                jsessionid = c.getName() + "=" + c.getValue();
                System.out.println("First:" + c.getName());
            }
        }
        // The cookie is checked before the status code, so a missing cookie is reported as a
        // jsessionid error even when the page is not a 200.
        if (jsessionid == null || jsessionid.isEmpty()) {
            if (loginCallback != null) {
                loginCallback.loginFailed("there is no jsessionid,分析网页出错");
            }
            return false;
        } else {
            result = jsessionid;
        }
        // Stored as "JSESSIONID=<value>", ready to be used as a Cookie header in
        // sendSecondRequest.
        loginState.jsessionCookie = result;
        HttpEntity entity = response.getEntity();
        try {
            String content = EntityUtils.toString(entity, Charset.UTF8.name());
            // The body is read before the status check so the entity is consumed in both cases.
            if (response.getStatusLine().getStatusCode() != 200) {
                if (loginCallback != null) {
                    String errorMessage = "Error Code " + response.getStatusLine().getStatusCode();
                    loginCallback.loginFailed(errorMessage);
                }
                return false;
            }
            // attr on a Jsoup selection returns the first matching input's value, or "" when the
            // page has none, so missing fields become empty strings rather than null.
            Document doc = Jsoup.parse(content);
            Elements ltElements = doc.select("input[name=lt]");
            String value = ltElements.attr("value");
            loginState.lt = value;
            ltElements = doc.select("input[name=_eventId]");
            value = ltElements.attr("value");
            loginState.eventId = value;
            ltElements = doc.select("input[name=execution]");
            value = ltElements.attr("value");
            loginState.execution = value;
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * POSTs username, password and the three scraped fields with the cookie from the first
     * request. The status is not checked: a Location header is the only success signal, and its
     * absence is reported as a wrong user name or password.
     */
    private static boolean sendSecondRequest() {
        HttpPost httpPost = getHttpPost(loginUrl);
        httpPost.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("username", userName));
        pairs.add(new BasicNameValuePair("password", password));
        pairs.add(new BasicNameValuePair("lt", loginState.lt));
        pairs.add(new BasicNameValuePair("execution", loginState.execution));
        pairs.add(new BasicNameValuePair("_eventId", loginState.eventId));

        try {
            // Set explicitly even though the client's cookie store also holds the cookie.
            httpPost.setHeader("Cookie", loginState.jsessionCookie);
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(pairs, "UTF-8");
            httpPost.setEntity(e);
            HttpResponse response = httpClient.execute(httpPost);
            // With redirects disabled, the Location header stays on the response for
            // sendThirdRequest to follow.
            loginState.location = getLocation(response);
            if (loginState.location == null) {
                if (loginCallback != null) {
                    loginCallback.loginFailed("用户名或用户密码错误");
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpPost != null) {
                httpPost.abort();
            }
        }
        return false;
    }

    /**
     * Returns the value of the first Location header, or null when the response has none.
     */
    private static String getLocation(HttpResponse response) {
        if (response.getHeaders("Location").length == 0) {
            return null;
        }
        return response.getHeaders("Location")[0].getValue();
    }

    /**
     * GETs the saved Location with the shared client, then takes the JSESSIONID now in the cookie
     * store as the session for the content site. It then loads the profile, saves the session to
     * preferences and ends with finalRequest.
     */
    private static void sendThirdRequest(final boolean isPhoneLogin) {
        HttpGet httpGet = getHttpGet(loginState.location);
        HttpResponse response;
        try {
            response = httpClient.execute(httpGet);
            // Receives the bare cookie value; the last JSESSIONID in the store wins.
            String jsessionid = null;
            List<Cookie> listCookies = httpClient.getCookieStore().getCookies();
            for (Cookie cookie : listCookies) {
                if ("JSESSIONID".equals(cookie.getName())) {
                    loginState.jsessionCookie = cookie.getName() + "=" + cookie.getValue();
                    jsessionid = cookie.getValue();
                    System.out.println("Third:" + cookie.getName());
                }
            }

            String url;
            // Phone logins query by phoneNumber. A name that passes checkEmail is queried as
            // email, and any other name as nickname. The name is appended to the URL without
            // encoding.
            if (isPhoneLogin){
                url = "https://www.geocloud.example/web/users/online.rjson?phoneNumber="+userName;
            }else if (checkEmail(userName)){
                url = "https://www.geocloud.example/web/users/online.rjson?email="+userName;
            }else
                url = "https://www.geocloud.example/web/users/online.rjson?nickname="+userName;

            // connServerResult returns null on a non-200 reply or an error. initUserName then
            // fails inside its catch-all and leaves the names unchanged.
            String content = connServerResult(url, loginState.jsessionCookie);
            initUserName(content);
            // With no context the login still continues, but nothing is written to preferences, so
            // the *Default cookie helpers keep the earlier session id.
            if (context != null) {
                String currentDate = DateFormatString(getCurrentDate());
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Clears the whole file and commits before the new puts, so keys from an earlier
                // login do not survive.
                editor.clear();
                editor.commit();
                editor.putString("username", nickName);
                editor.putString("password", password);
                // Saved without the JSESSIONID= prefix; getDefaultJsessionidCookie and
                // httpGetDefault add it back.
                editor.putString("onlineSecretKey", jsessionid);
                editor.putString("currentDate", currentDate);
                editor.commit();
            }

            // Still inside the try, so an exception in the steps above skips it and the login ends
            // with only a log entry.
            finalRequest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpGet.abort();
        }
    }

    /**
     * Only a 200 from the site's home page sets loggedIn and calls loginSuccess. That call happens
     * directly on this worker thread, not through messageHandler.
     */
    private static void finalRequest() {
        HttpGet get = null;
        try {
            get = getHttpGet(new URI("https://www.geocloud.example/"));
            get.setHeader("Cookie", loginState.jsessionCookie);
            HttpResponse response = httpClient.execute(get);
            // The client's redirect handler never follows redirects, so a redirecting home page is
            // treated as not logged in.
            if (response.getStatusLine().getStatusCode() == 200) {
                loggedIn = true;
                System.out.println("登录成功");
                if (loginCallback != null) {
                    loginCallback.loginSuccess();
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (get != null) {
                get.abort();
            }
        }

    }

    /**
     * Formats as year-month-day followed by 24-hour time to the second, in the default time zone.
     * A new formatter is made per call, so no SimpleDateFormat instance, which is not thread-safe,
     * is shared across worker threads.
     */
    private static String DateFormatString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * userName and email both take the profile's email. Missing keys become empty strings through
     * optString.
     */
    private static void initUserName(String content) {
        try {
            JSONObject json = new JSONObject(content);
            nickName = json.optString("nickname").toString().trim();
            userName = json.optString("email").toString().trim();
            email = json.optString("email").toString().trim();
            phoneNumber = json.optString("phoneNumber").toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Date getCurrentDate() {
        Date date = new Date();
        return date;
    }

    /**
     * The number must be exactly 11 characters and its first three digits must fit the prefix
     * list, followed by eight digits. For example, 13800000000 passes (prefix 138, then eight
     * zeros), while 14612345678 fails at prefix 146.
     */
    private static boolean checkPhone(String mobile) {
        if (mobile.length() != 11)
            return false;
        String regex = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|"
                + "(17[0,1,3,5,6,7,8])"
                + "|(18[0-9])|(19[8|9]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    private static boolean checkEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }
        boolean match = false;
        String regex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        try {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(email);
            match = m.matches();
        } catch (Exception e) {
        }
        return match;
    }

    /**
     * Synchronous GET with an explicit cookie. It returns the body only for 200, and null for any
     * other status or any exception. The request is aborted in finally after the body has been
     * read.
     */
    private static String connServerResult(String url, String JSESSION) {
        HttpResponse response;
        String re = null;
        HttpGet httpGet = new HttpGet(url);
        try {
            httpGet.setHeader("Cookie", JSESSION);
            response = httpClient.execute(httpGet);
            HttpEntity hp = response.getEntity();
            if (response.getStatusLine().getStatusCode() == 200) {
                re = EntityUtils.toString(hp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            httpGet.abort();
        }
        return re;
    }


    /**
     * 注销登录
     */
    @Deprecated
    public static void logout() {
        // Delegates with no callback, so the outcome is only logged.
        logout(null);
    }

    /**
     * 注销登录
     */
    public static void logout(final OnlineCallBack.CallBackString callback) {
        // Only a 301 reply counts as success. Then the preferences are cleared and onlineSecretKey
        // is written empty, the client is shut down, and loggedIn is cleared. No explicit Cookie
        // header is sent; the client's cookie store supplies the session.
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                HttpGet httpGet1 = new HttpGet("http://www.geocloud.example/services/security/logout");
                try {
                    // Nothing is sent when loggedIn is false or no client exists, for example
                    // after a restart where only a saved session id remains.
                    if (loggedIn && httpClient != null) {
                        HttpResponse logoutResponse = httpClient.execute(httpGet1);
                        if (logoutResponse.getStatusLine().getStatusCode() == 301) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.clear();
                            editor.commit();
                            editor.putString("onlineSecretKey", "");
                            editor.commit();
                            httpClient.getConnectionManager().shutdown();
                            httpClient = null;
                            loggedIn = false;
                            System.out.println("注销成功");
                            if (callback != null) {
                                // Success goes through onSucceed directly, while every failure
                                // path uses postError.
                                callback.onSucceed("注销成功");
                            }
                        } else {
                            Log.e("OnlineLogout", "注销失败");
                            if (callback != null) {
                                callback.postError("注销失败");
                            }
                        }
                    } else {
                        System.out.println("you don't login online");
                        if (callback != null) {
                            callback.postError("注销失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.postError("注销失败");
                    }

                } finally {
                    httpGet1.abort();
                }
            }
        }).start();

    }


    /**
     * 检查网络连接
     */
    private static boolean isNetworkConnected(Context context) {
        // Needs an active network that reports both available and connected; a null context or no
        // active network counts as offline.
        ConnectivityManager cm = (context != null)
                ? (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni.isAvailable() && ni.isConnected()) {
                Log.i("Devices", "Network is available");
                return true;
            }
        }
        Log.e("Devices", "Network isn't available");
        return false;
    }

    /**
     * Finds the data id by file name in the full data list, then starts a DownLoadFile with the
     * login's session cookie. Without a listener, an unknown name or a list error produces no
     * notification.
     */
    public static void downloadFile(final Context context, final String fileName, String path) {
        downloadPath = path;

        getDataList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(String dataJson) {
                final String dataId = getDataIdByName(dataJson, fileName);
                if (dataId != null) {
                    // downloadPath is read from the shared static field when the list arrives, not
                    // captured per call.
                    new DownLoadFile(context, dataId, downloadPath, loginState.jsessionCookie,null).downLoad();
                }
            }

            @Override
            public void onError(String error) {

            }
        });


    }

    /**
     * Same lookup as the listener-less variant. onFailure is reported both when the name is not
     * found and when the list request fails.
     */
    public static void downloadFile(final Context context, final String fileName, String path, final DownLoadFile.DownLoadListener downLoadListener){
        downloadPath = path;

        getDataList(new OnlineCallBack.CallBackString() {
            @Override
            public void onSucceed(String arg) {
                onLoaded((String) arg);
            }

            public void onLoaded(String dataJson) {
                final String dataId = getDataIdByName(dataJson, fileName);
                if (dataId != null) {
                    new DownLoadFile(context, dataId, downloadPath, loginState.jsessionCookie,downLoadListener).downLoad();
                }else {
                    downLoadListener.onFailure();
                }
            }

            @Override
            public void onError(String error) {
                downLoadListener.onFailure();
            }
        });
    }

    /**
     * Skips the list lookup. An empty id or path fails at once, and a download starts on the
     * calling thread's call to downLoad.
     */
    public static void downloadFileById(final Context context, final String dataID, String path, final DownLoadFile.DownLoadListener downLoadListener){
        if (isEmptyStr(dataID)||isEmptyStr(path)){
            downLoadListener.onFailure();
            return;
        }
        new DownLoadFile(context, dataID, path, loginState.jsessionCookie,downLoadListener).downLoad();
    }


    /**
     * GetUpLoadID receives the session cookie and file name, and calls back with an upload id.
     * When that id is non-null, an UpLoadFile is built and its run() is called directly in that
     * callback.
     */
    public static void uploadFile(final String fileName, String path) {
        uploadPath = path;
        uploadFileName = fileName;
        // The path and file name are read in the callback from static fields, so a second call
        // before the id arrives changes what the first upload sends.
        new GetUpLoadID(loginState.jsessionCookie, fileName, new GetUpLoadID.GetUpLoadIDCallback() {
            @Override
            public void UpLoadID(String upLoadID) {
                if (upLoadID != null)
                    new UpLoadFile(uploadPath, uploadFileName, upLoadID, loginState.jsessionCookie).run();
            }
        });
    }

    /**
     * Same as the listener-less variant, except a null upload id is reported through onFailure.
     * The listener is also kept in a static field.
     */
    public static void uploadFile(final String fileName, String path, UpLoadFile.UpLoadListener upLoadListener){
        uploadPath = path;
        uploadFileName = fileName;
        OnlineService.upLoadListener = upLoadListener;
        new GetUpLoadID(loginState.jsessionCookie, fileName, new GetUpLoadID.GetUpLoadIDCallback() {
            @Override
            public void UpLoadID(String upLoadID) {
                if (upLoadID == null)
                    OnlineService.upLoadListener.onFailure();
                else
                    new UpLoadFile(uploadPath,uploadFileName,upLoadID,loginState.jsessionCookie,OnlineService.upLoadListener).run();
            }
        });
    }

    /**
     * Scrapes hidden form values by input name. For example, a page with an execution input whose
     * value is abc and no _eventId input gives {execution=abc, _eventId=""}. A null page gives an
     * empty map.
     */
    private static Map<String,String> analysisParams(String html, String... paramNames) {
        Map<String, String> retParams = new HashMap<String,String>();
        if (html == null)
            return retParams;
        Document doc = Jsoup.parse(html);
        for (String paramName :
                paramNames) {
            String valueStr = new String();
            // The name is spliced into a CSS attribute selector, so names must be plain
            // identifiers such as _eventId.
            valueStr = doc.select("input[name="+paramName+"]").attr("value");
            if (valueStr != null && ! valueStr.isEmpty()) {
                retParams.put(paramName, valueStr);
            }
            else {
                retParams.put(paramName, "");
            }
        }
        return retParams;
    }

    /**
     * Builds "JSESSIONID=<saved value>". With nothing saved, the default "" gives "JSESSIONID=".
     */
    public static String getDefaultJsessionidCookie(){
        String jsessionId = mSharedPreferences.getString("onlineSecretKey", "");
        if (jsessionId == null) {
            return "";
        }
        return "JSESSIONID=" + jsessionId;
    }

    /**
     * Returns a fresh map, so callers may add headers without touching shared state.
     */
    private static Map<String, String> getDefaultJsessionidCookieMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", getDefaultJsessionidCookie());
        return headers;
    }

    /**
     * Turns a failed response into text such as "error Code:404", or "error Code:" when there is
     * no response.
     */
    private static String getResponseErrorCode(HttpResponse response) {
        return response != null ? "error Code:" + response.getStatusLine().getStatusCode() : "error Code:";
    }

    /**
     * Puts the saved session cookie into the caller's map, changing that map when it is non-null
     * and overwriting any Cookie the caller set.
     */
    private static void httpGetDefault(final String url, final Map<String, String> params, final Map<String, String> headers, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){

        Map<String, String> requestHeaders = headers;
        if (requestHeaders == null){
            requestHeaders = new HashMap<>();
        }
        requestHeaders.put("Cookie","JSESSIONID="+mSharedPreferences.getString("onlineSecretKey",""));
        httpGet(url,params,requestHeaders,callback);
    }

    private static void httpGetDefault(final String url, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        httpGetDefault(url,null,null,callback);
    }

    private static void httpGet(final String url, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        httpGet(url,null,null,callback);
    }

    /**
     * Runs synchronously on the calling thread. The callback gets (true, response) only for 200,
     * (false, response) for other statuses, and (false, null) on URI or I/O errors.
     */
    static void httpGet(final String url, final Map<String, String> params, final Map<String, String> headers, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        HttpGet httpGet = null;
        try {
            String finalUrl = url;
            if (params != null) {
                // Parameters are joined in HashMap order without encoding. For example, {a=1, b=2}
                // gives url?a=1&b=2 or url?b=2&a=1, and an empty map gives url? whose trailing
                // character is then cut, leaving url.
                finalUrl = url + "?";
                for (String key : params.keySet()) {
                    finalUrl = finalUrl + key + "=" + params.get(key) + "&";
                }
                finalUrl = finalUrl.substring(0, finalUrl.length() - 1);
            }
            // The joined string must already be valid URI syntax, which is why some callers
            // URL-encode their values first.
            httpGet = getHttpGet(new URI(finalUrl));
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpGet.setHeader(key, headers.get(key));
                }
            }
            // Redirect statuses come back as non-200 results instead of being followed.
            httpGet.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false); //禁止重定向
            HttpResponse resp = httpClient.execute(httpGet);
            if (resp.getStatusLine().getStatusCode() == 200) {
                callback.handle(true, resp);
            } else {
                callback.handle(false, resp);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } finally {
            // Aborted after the callback returns, so callbacks must read the entity and run any
            // follow-up requests before returning.
            if (httpGet != null) {
                httpGet.abort();
            }
        }
    }

    /**
     * Form params become a UTF-8 url-encoded body, caller headers replace the defaults from
     * getHttpPost, and only I/O errors are caught.
     */
    private static void httpPost(final String url, final Map<String, String> params, final Map<String, String> headers,final String contentString, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        HttpPost httpPost = null;
        try {
            httpPost = getHttpPost(url);
            if (params != null) {
                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                for(String key : params.keySet()){
                    list.add(new BasicNameValuePair(key,params.get(key)));
                }

                httpPost.setEntity(new UrlEncodedFormEntity(list,"utf-8"));
            }
            if (headers != null){
                for(String key:headers.keySet()){
                    httpPost.setHeader(key,headers.get(key));
                }
            }
            // Set after the form entity, so a non-null contentString replaces any form body built
            // from params.
            if (contentString != null){
                httpPost.setEntity(new StringEntity(contentString));
            }
            httpPost.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false); //禁止重定向
            HttpResponse resp =  httpClient.execute(httpPost);
            if(resp.getStatusLine().getStatusCode() == 200){
                callback.handle(true, resp);
            } else {
                callback.handle(false, resp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } finally {
            if (httpPost != null)
                httpPost.abort();
        }
    }

    private static void httpPut(final String url, final Map<String, String> params, final Map<String, String> headers, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        httpPut(url, params, headers, null, callback);
    }

    /**
     * Unlike httpPost, params go into the query string and contentString is the only body. Results
     * follow the same true-only-for-200 rule.
     */
    private static void httpPut(final String url, final Map<String, String> params, final Map<String, String> headers,final String contentString, final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        HttpPut httpPut = null;
        try {
            String finalUrl = url;
            if (params != null) {
                finalUrl = url + "?";
                for (String key : params.keySet()) {
                    finalUrl = finalUrl + key + "=" + params.get(key) + "&";
                }
                finalUrl = finalUrl.substring(0, finalUrl.length() - 1);
            }
            httpPut = getHttpPut(new URI(finalUrl));
            // The body is attached before headers are applied; the form Content-Type from
            // getHttpPut stays unless headers replace it.
            if(contentString != null){
                httpPut.setEntity(new StringEntity(contentString));
            }
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpPut.setHeader(key, headers.get(key));
                }
            }

            httpPut.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false); //禁止重定向
            HttpResponse resp = httpClient.execute(httpPut);
            if (resp.getStatusLine().getStatusCode() == 200) {
                callback.handle(true, resp);
            } else {
                callback.handle(false, resp);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } finally {
            if (httpPut != null) {
                httpPut.abort();
            }
        }
    }

    /**
     * Same URL building and result rules as httpGet, with no request body.
     */
    private static void httpDelete(final String url, final Map<String, String> params, final Map<String, String> headers,final CommonHandler.TwoArg<Boolean,HttpResponse> callback){
        HttpDelete httpDelete = null;
        try {
            String finalUrl = url;
            if (params != null) {
                finalUrl = url + "?";
                for (String key : params.keySet()) {
                    finalUrl = finalUrl + key + "=" + params.get(key) + "&";
                }
                finalUrl = finalUrl.substring(0, finalUrl.length() - 1);
            }
            httpDelete = getHttpDelete(new URI(finalUrl));

            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpDelete.setHeader(key, headers.get(key));
                }
            }

            httpDelete.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false); //禁止重定向
            HttpResponse resp = httpClient.execute(httpDelete);
            if (resp.getStatusLine().getStatusCode() == 200) {
                callback.handle(true, resp);
            } else {
                callback.handle(false, resp);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.handle(false, null);
        } finally {
            if (httpDelete != null) {
                httpDelete.abort();
            }
        }
    }

    /**
     * Every call starts its own thread, which ensures the shared client exists and then runs the
     * task. The request helpers and their callbacks therefore execute on that thread, one after
     * another.
     */
    private static void initHttp(final CommonHandler.EmptyArg task){
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // 初始化httpClient
                initHttpClient();
                task.handle();
            }
        }).start();
    }

    /**
     * Lazily created singleton shared by all callers.
     */
    static class CloseableHttpClientFactory {
        private static CloseableHttpClientFactory instance;

        private CloseableHttpClientFactory() {
        }

        public static CloseableHttpClientFactory getInstance() {
            if (instance == null) {
                instance = new CloseableHttpClientFactory();
                // On first creation it reopens the preference file from the current context,
                // replacing mSharedPreferences.
                if (context != null) {
                    mSharedPreferences = context.getSharedPreferences("OLAccountManager", Context.MODE_PRIVATE);
                }
            }
            return instance;
        }

        /**
         * Registers plain sockets on port 80 and SSLTrustAllSocketFactory on 443 under a
         * ThreadSafeClientConnManager, so the one client can serve the many worker threads.
         */
        public synchronized DefaultHttpClient createHttpClient() {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https",
                    SSLTrustAllSocketFactory.createTrustAllFactory(), 443));
            org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                    params, registry);
            DefaultHttpClient client = new DefaultHttpClient(cm, params);

            // 不重定向
            class NoRedirectHandler implements RedirectHandler {
                @Override
                public boolean isRedirectRequested(HttpResponse response, HttpContext context) { return false; }

                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) { return null; }
            }

            // The handler never requests a redirect. This is what lets login and the request
            // helpers read 301, 302 and Location headers themselves.
            client.setRedirectHandler(new NoRedirectHandler());

            return client;
        }

        /**
         * Creates TLS sockets from its own SSLContext, initialized with the platform's default key
         * and trust managers. After wrapping a socket, it checks the host name with the inherited
         * verifier.
         */
        static class SSLTrustAllSocketFactory extends SSLSocketFactory {
            private SSLContext sslContext;

            public SSLTrustAllSocketFactory(KeyStore truststore)
                    throws KeyManagementException, KeyStoreException,
                    NoSuchAlgorithmException, UnrecoverableKeyException {
                // The superclass is built from an empty, freshly loaded keystore; the sockets
                // below come from sslContext instead.
                super(truststore);

                try {
                    sslContext = SSLContext.getInstance("TLS");
                    // 使用系统默认的证书校验
                    sslContext.init(null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port,
                                       boolean autoClose) throws IOException {
                SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                        port, autoClose);
                // verify throws an IOException subtype on a host-name mismatch, so the socket is
                // not returned and the connection fails.
                getHostnameVerifier().verify(host, sslSocket);
                return sslSocket;
            }

            @Override
            public Socket createSocket() throws IOException {
                // Unconnected sockets also come from the default-initialized context.
                return sslContext.getSocketFactory().createSocket();
            }

            public static SSLSocketFactory createTrustAllFactory() {
                SSLSocketFactory factory = null;
                try {
                    KeyStore trustStore = KeyStore.getInstance(KeyStore
                            .getDefaultType());
                    trustStore.load(null, null);
                    factory = new SSLTrustAllSocketFactory(trustStore);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return factory;
            }

            public class SSLTrustAllManager implements X509TrustManager {
                @Override
                public void checkClientTrusted(X509Certificate[] certificates,
                                               String authType) {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] certificates,
                                               String authType) {

                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
        }
    }

    /**
     * loginFailed receives a readable message, such as a status code, a missing-cookie note or a
     * credential error. Either method may run on a worker thread, or on messageHandler's thread
     * when sent through printInfo.
     */
    public interface LoginCallback {
         void loginFailed(String error);
         void loginSuccess();

    }

    /**
     * Wraps the store's JSESSIONID value as a Cookie header value, or returns an empty string when
     * there is none.
     */
    private static String getJsessionidCookie(HttpResponse response) {
        String jsessionid = getJsessionid(response);
        if (jsessionid == null) {
            return "";
        }
        return "JSESSIONID=" + jsessionid;
    }

    /**
     * Reads from the shared client's cookie store rather than from the response headers, and
     * treats an empty value like a missing one.
     */
    private static String getJsessionid(HttpResponse response){
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        String jsessionid = null;
        // No break, so the last JSESSIONID cookie in the store wins.
        for (Cookie c : cookies) {
            if ("JSESSIONID".equals(c.getName())) {
                jsessionid = c.getValue();
            }
        }
        if (jsessionid == null || jsessionid.isEmpty()) {
            return null;
        }
        return jsessionid;
    }

    /**
     * Per-login scratch state. lt, execution and eventId are hidden inputs from the login page;
     * jsessionCookie is a ready Cookie header value; location is the redirect target from the
     * credential POST.
     */
    static class LoginState {
        /**
         * 首次请求返回网页内容的参数
         */
        public String lt;
        public String execution;
        public String eventId;
        /**
         * 首次请求返回Cookie的参数
         */
        public String jsessionCookie;

        /**
         * 第二次请求返回header中Location参数
         */
        public String location;

        /**
         * Clears every field so nothing from a previous login leaks into a new attempt.
         */
        public void reset() {
            lt = null;
            execution = null;
            eventId = null;
            jsessionCookie = null;
            location = null;
        }
    }
}
