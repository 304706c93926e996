/*
 * Logs in to a server over HTTP with stored credentials, then opens a WebSocket to a separately
 * set address and turns each text frame into a point, line or region geometry, or passes it on as
 * raw GeoJSON text. Callers set the address and credentials, register a listener, then call
 * execute, which logs in and connects on a new background thread. Results and failures become
 * Messages posted to one Handler, so listener callbacks run on that Handler's thread rather than
 * on the network threads. Login state is kept in mBLogin between calls.
 */
package com.torrerio.distributeanalystservices;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;

import java.io.UnsupportedEncodingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DataFlowOnline {
    private String logTag = "DataFlowOnline";
    private String initialMessage = null;
    protected boolean mBLogin = false;
    protected final String HTTP_STR = "http://";
    protected String mIp = "";
    protected String mPort = "";
    protected String mUserName = "";
    protected String mPassWord = "";
    protected final String LOGIN_URL = "/iserver/services/security/login.json";
    private String address = "";
    /**
     * Values of Message.what that route each posted message to a listener callback in
     * handleMessage.
     */
    private final int MSG_GEOMETRY = 1;
    private final int MSG_FAILED = 0;
    private final int MSG_GEOJSON = 2;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, and every listener callback runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // no listener registered yet: nothing to deliver to
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FAILED:
                    listener.onDataFlowDidFailed((String) msg.obj);
                    break;
                case MSG_GEOJSON:
                    listener.onDataFlowReceiveGeoJson((String) msg.obj);
                    break;
                case MSG_GEOMETRY:
                    listener.onDataFlowReceive((Geometry) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only stores the values and sends nothing. Any null argument logs and leaves all four fields
     * unchanged; empty strings are accepted here but make the protected login() fail at once.
     */
    public void login(String ip, String port, String user, String psd) {
        if (ip == null) {
            Log.e(logTag, "Please set ip");
            return;
        }
        if (port == null) {
            Log.e(logTag, "Please set port");
            return;
        }

        if (user == null) {
            Log.e(logTag, "Please set userName");
            return;
        }

        if (psd == null) {
            Log.e(logTag, "Please set passWord");
            return;
        }
        mIp = ip;
        mPort = port;
        mUserName = user;
        mPassWord = psd;
    }

    protected boolean login() {
        if (mIp.equals("") || mPort.equals("")) {
            String errMsg = "Please login iServer";
            postMessage(MSG_FAILED, errMsg);
            return false;
        }
        String webAdress = HTTP_STR + mIp + ":" + mPort + LOGIN_URL;
        HttpPost httpPost = new HttpPost(webAdress);
        JSONObject jsObject = new JSONObject();
        String loginInfo = "";

        try {
            // Create JsonObject
            jsObject.put("username", mUserName);
            jsObject.put("password", mPassWord);
            jsObject.put("rememberme", "false");
            loginInfo = jsObject.toString();
            StringEntity se = new StringEntity(loginInfo, "UTF-8");
            se.setContentType("application/json;charset=UTF-8");
            httpPost.setEntity(se);
            // Send request
            HttpClient httpClient = new DefaultHttpClient();
            // Both the socket read and the connect are limited to 5000 ms.
            httpClient.getParams().setParameter("http.socket.timeout", 5000);
            httpClient.getParams().setParameter("http.connection.timeout", 5000);

            HttpResponse httpRes = httpClient.execute(httpPost);
            // Success needs status 200 and a body containing the exact text "succeed":true. Any
            // other status, or a response with no entity, leaves mBLogin as it was.
            if (null != httpRes
                    && httpRes.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpRes.getEntity();
                if (entity != null) {
                    String ret = EntityUtils.toString(entity, "UTF-8");
                    if (ret.contains("\"succeed\":true")) {
                        mBLogin = true;
                    } else {
                        mBLogin = false;
                    }
                }
            }
        } catch (Exception e) {
            // Network and JSON errors are only logged here, and the result then comes from the
            // mBLogin check below.
            Log.e(logTag, e.toString());
        }

        // A failure is reported to the listener as well as through the return value.
        if (!mBLogin) {
            postMessage(MSG_FAILED, "Login failed");
        }
        return mBLogin;
    }

    /**
     * Returns at once. Each call starts its own thread and, after a successful login, its own
     * socket.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bLogin = login();
                if (!bLogin) {
                    Log.e(logTag, "login failed!!!");
                    return;
                }
                Log.i(logTag, "login successful!!!");
                connectWebSocket();
            }
        }).start();
    }

    private WebSocket webSocket = null;
    private void connectWebSocket() {
        // OkHttp calls the listener below on its own threads, which is why each result goes
        // through postMessage.
        OkHttpClient client = new OkHttpClient.Builder().build();

        Request request = new Request.Builder()
                .url(address)
                .build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                System.out.print("Connecting successful");
                // initialMessage is sent once per connection, as soon as the socket opens.
                if (initialMessage != null) {
                    webSocket.send(initialMessage);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);

                try {
                    // Logs the frame size in kilobytes, so a 2048-byte frame prints 2.0 kb.
                    System.out.print("size: " + (text.getBytes("UTF-8").length / 1024.0) + " kb");
                    // The type is found by substring tests in this order. "type":"MultiPoint" or
                    // "type":"MultiPolygon" matches none of them, because a quote must come
                    // straight before Point or Polygon, so such frames go out as raw GeoJSON.
                    if (text.contains("\"type\":\"Point\"")) {
                        GeoPoint geoPoint = new GeoPoint();
                        boolean isSuccess = geoPoint.fromGeoJSON(text);
                        // A frame that fromGeoJSON cannot parse is dropped without a failure
                        // message.
                        if (isSuccess && listener != null) {
                            postMessage(MSG_GEOMETRY, geoPoint);
                        }
                    } else if (text.contains("\"type\":\"LineString\"") || text.contains("\"type\":\"MultiLineString\"")) {
                        GeoLine geoLine = new GeoLine();
                        boolean isSuccess = geoLine.fromGeoJSON(text);
                        if (isSuccess && listener != null) {
                            postMessage(MSG_GEOMETRY, geoLine);
                        }
                    } else if (text.contains("\"type\":\"Polygon\"")){
                        GeoRegion geoRegion = new GeoRegion();
                        boolean isSuccess = geoRegion.fromGeoJSON(text);
                        if (isSuccess && listener != null) {
                            postMessage(MSG_GEOMETRY, geoRegion);
                        }
                    } else {
                        // Every other frame, including anything with different spacing around the
                        // colon, is passed on unparsed.
                        if (listener != null) {
                            postMessage(MSG_GEOJSON, text);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Socket errors reach the listener through onDataFlowDidFailed as the Throwable's
                // text.
                postMessage(MSG_FAILED, t.toString());
            }
        });
    }

    private void postMessage(int msgId, Object obj) {
        // Message.obtain takes a message from the shared pool, and sendMessage queues it for
        // handleMessage on the Handler's thread.
        Message message = Message.obtain();
        message.what = msgId;
        message.obj = obj;
        messageHandler.sendMessage(message);
    }

    /**
     * May be set at any time. It is checked both before posting a geometry and again when the
     * message is delivered.
     */
    private OnDataFlowListener listener = null;

    public void setOnDataFlowListener(OnDataFlowListener listener) {
        this.listener = listener;
    }

    /**
     * All three methods are called on the Handler's thread, one per posted message.
     */
    public interface OnDataFlowListener {
        void onDataFlowReceive(Geometry geometry);

        void onDataFlowReceiveGeoJson(String geoJson);

        void onDataFlowDidFailed(String errMsg);
    }
}
