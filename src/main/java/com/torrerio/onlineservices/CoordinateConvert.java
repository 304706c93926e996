/*
 * Sends a set of 2D points to an online coordinate conversion REST service and hands the converted
 * points back to registered callbacks. convert checks the parameter object, writes the points as a
 * JSON array into the query string and calls startRequest. startRequest runs the HTTP GET on a new
 * thread, parses the body with parseResult into the shared result field and posts a Message to
 * handler. handler runs on the thread that built this object and calls every registered callback
 * there with either the points or an error text.
 */
package com.torrerio.onlineservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.InternalResource;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoordinateConvert {
    /**
     * The points of the last conversion; each parse starts it anew.
     */
    private Point2Ds result = new Point2Ds();

    /**
     * Iterated on the handler's thread for every message; setConvertCallback keeps duplicates out.
     */
    private List<ConvertCallback> callbacks = new ArrayList<>();
    public interface ConvertCallback {
        void convertSuccesss(Point2Ds point2Ds);

        /**
         *
         * @param error 错误属性信息
         */
        void convertFailed(String error);
    }

    /**
     * Message.what codes; ERROR messages carry a String and SUCCESS messages carry a Point2Ds.
     */
    private final int ERROR = 0;
    private final int SUCCESS = 1;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so this object
     * must be created on a looper thread, and callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    for (ConvertCallback callback : callbacks) {
                        callback.convertFailed((String) msg.obj);
                    }
                    break;
                case SUCCESS:
                    for (ConvertCallback callback : callbacks) {
                        callback.convertSuccesss((Point2Ds) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Context context;

    public CoordinateConvert(Context context) {
        this.context = context;
    }

    public void convert(CoordinateConvertParameter parameter) {

        String key = parameter.getKey();
        CoordinateType srcCoordinateType = parameter.getSrcCoordinateType();
        // A missing part throws IllegalStateException on the caller's thread before any request
        // starts, and no callback is called; the key is checked last, after the points.
        if (srcCoordinateType == null) {
            throw new IllegalStateException(InternalResource.loadString("坐标转换中，未设置原坐标类型(SrcCoordinate doesn't set)", "Handle_ObjectHasBeenDisposed", "data_resources"));
        }
        int from = srcCoordinateType.getValue();

        CoordinateType desCoordinateType = parameter.getDestCoordinateType();
        if (desCoordinateType == null) {
            throw new IllegalStateException(InternalResource.loadString("坐标转换中，未设置目标类型(DesCoordinate doesn't set)", "Handle_ObjectHasBeenDisposed", "data_resources"));
        }
        int to = desCoordinateType.getValue();

        Point2Ds point2Ds = parameter.getPoint2Ds();
        if (point2Ds == null) {
            throw new IllegalStateException(InternalResource.loadString("坐标转换中，未设置坐标点集合", "Handle_ObjectHasBeenDisposed", "data_resources"));
        }

        int count = point2Ds.getCount();
        Point2D[] points = new Point2D[count];
        for (int j = 0; j < count; ++j) {
            points[j] = point2Ds.getItem(j);
        }

        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException(InternalResource.loadString("Key", "Handle_ObjectHasBeenDisposed", "data_resources"));
        }
        String path = "https://www.supermapol.com/iserver/services/coordconvert/rest/coordinate/convert.json";

        // 对坐标点集合的处理，应符合规定的格式：[{"x":1,"y":1},{"x":2,"y":2}]
        int i = 0;
        // Points (1,2) and (3,4) become [{"x":1.0,"y":2.0},{"x":3.0,"y":4.0}]; i counts items so
        // commas go only between them, and an empty set gives [].
        StringBuilder builder = new StringBuilder();
        for (Point2D point : points) {
            String value = "{"+"\"x\":" + point.getX() + ","+"\"y\":" + point.getY()+ "}";
            builder.append(value);
            ++i;
            if (i < count) {
                builder.append(",");
            }
        }

        String pointStr = "[" + new String(builder) + "]";

        // The JSON is percent-encoded so its braces, quotes and commas survive in the query; from
        // and to are the enum values.
        String urlStr = "?points="+URLEncoder.encode(pointStr)+
                "&from="+from+
                "&to="+to+
                "&key="+key;

        path += urlStr;

        startRequest(path);
    }

    /**
     * True only with a context and an active network that reports itself both available and
     * connected; a null context counts as offline.
     */
    private boolean isNetworkAvailable() {
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call starts its own thread with its own client, so concurrent conversions run and
     * report independently.
     */
    private void startRequest(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The offline case is reported through the handler like any other failure, before
                // a client is built.
                if (!isNetworkAvailable()) {
                    notifyCallbacks("网络异常", ERROR);
                    Log.e("NetworkConnection","网络异常");
                    return;
                }

                BasicHttpParams httpParameters = new BasicHttpParams();

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                SingleClientConnManager mng = new SingleClientConnManager(httpParameters, registry);

                HttpClient client = new DefaultHttpClient(mng, httpParameters);
                // Five seconds each for connecting and for waiting on data.
                client.getParams().setParameter("http.socket.timeout", 5000);
                client.getParams().setParameter("http.connection.timeout", 5000);

                try {
                    HttpGet httpGet = new HttpGet(path);
                    httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    HttpResponse httpResponse = client.execute(httpGet);
                    HttpEntity entity = httpResponse.getEntity();

                    InputStream in = entity.getContent();
                    // The body is read before the status so the error branch can pass it on too.
                    String string = readStream(in);

                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status == 200) {
                        Message message = new Message();
                        message.what = SUCCESS;
                        // Locks on this object so one response's parse and the read of result are
                        // not interleaved with another thread's parse; parseResult replaces result
                        // instead of changing it, so the message keeps this response's points.
                        synchronized (CoordinateConvert.this) {
                            parseResult(string);
                            // Posts the points of this response.
                            message.obj = result;
                        }

                        handler.sendMessage(message);
                    } else {
                        // The body and status go to NetworkErrorInfo, and its text reaches the
                        // callbacks as the failure.
                        String errorString = NetworkErrorInfo.getErrorInfo(string, status);
                        notifyCallbacks(errorString, ERROR);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Protocol and I/O failures both reach callbacks as the same network-error
                    // text.
                    notifyCallbacks("网络异常", ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyCallbacks("网络异常", ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads in 1024-byte chunks; on an IOException it returns what was read so far, decoded with
     * the platform default charset.
     */
    private String readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n = -1;
        try {
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(out.toByteArray());
    }

    private void parseResult(String val) {
        // Expects a top-level array of objects with numeric x and y; a bad entry ends parsing and
        // keeps the points read before it, still posted as a success.
        result = new Point2Ds();
        try {
            JSONArray jsonArray = new JSONArray(val);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Point2D point2D = new Point2D();
                point2D.setX(jsonObject.getDouble("x"));
                point2D.setY(jsonObject.getDouble("y"));
                result.add(point2D);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // {"x":14524715.813601819,"y":4000566.1576840775}
        // [{"x":14524715.813601819,"y":4000566.1576840775}, {"x":14524715.813601819,"y":4000566.1576840775}]
    }

    /**
     * Wraps an error text and status code in a Message for the handler's thread.
     */
    private void notifyCallbacks(String message, int status) {
        Message msg = new Message();
        msg.what = status;
        msg.obj = message;

        handler.sendMessage(msg);
    }

    public boolean setConvertCallback(ConvertCallback callback) {
        // contains compares with equals; an already registered callback is not added again, and
        // false is returned.
        if (callbacks.contains(callback)) return false;

        callbacks.add(callback);
        return true;
    }

}
