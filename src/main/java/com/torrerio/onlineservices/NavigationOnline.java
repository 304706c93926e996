/*
 * Builds a path-analysis GET request from a NavigationOnlineParameter, runs it on a new background
 * thread, and hands the outcome to every registered callback through a Handler. routeAnalyst
 * checks the start point, end point and key, encodes the route options and any pass points into
 * one query string, then calls requestRoute. The worker thread parses a 200 response with
 * NavigationParseUtils, or turns any other status or exception into text, and posts one message.
 * The Handler then loops over the callbacks list on its own thread. setKey and
 * setNavigationOnlineCallback must be called before routeAnalyst, or no request is sent and no
 * result is heard.
 */
package com.torrerio.onlineservices;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torrerio.data.InternalResource;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 获得经过多个关键节点的线路规划路径。
 */
public class NavigationOnline {

	/**
	 * For each request, one of these two methods is called on every registered listener, on the
	 * Handler's thread.
	 */
	public interface NavigationOnlineCallback {
		/**
		 * 检索结果成功
		 */
		void calculateSuccess(NavigationOnlineData result);

		/**
		 * 检索结果失败
		 */
		void calculateFailed(String result);
	}

	/**
	 * Appended, URL-encoded, as the last query parameter; routeAnalyst refuses to run while it is
	 * null or empty.
	 */
	private String key = "";
	private String pathUrl = "https://www.supermapol.com/iserver/services/navigation/rest/navigationanalyst/China/pathanalystresults.json";
	private NavigationOnlineCallback callback = null;
	private HttpGet getRequest = null;
	private HttpClient httpClient = null;
	private String routeTypeParam = "";

	/**
	 * Values of Message.what that the Handler switches on to choose calculateSuccess or
	 * calculateFailed.
	 */
	final private int MESSAGE_FAILED = 0;
	final private int MESSAGE_SUCCEED = 1;
	final private int MESSAGE_ERROR = 2;

	protected String getKey() {
		return key;
	}

	/**
	 * 设置线路规划路径的服务密钥。
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Written by the worker thread with the latest parse result; the same object is passed to the
	 * callbacks.
	 */
	private NavigationOnlineData routeData = null;

	/**
	 * 根据线路规划参数获取返回路径数据。
	 * 
	 * @param parameter
	 *            线路规划参数信息。
	 */
	public void routeAnalyst(NavigationOnlineParameter parameter) {
		String passPointsParam = "";
		// The checks run in order (start point, end point, key), and each throws
		// IllegalStateException before any thread starts, so a rejected call reaches no callback.
		if (parameter.getStartPoint() == null) {
			String message = InternalResource.loadString("startPoint",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (parameter.getEndPoint() == null) {
			String message = InternalResource.loadString("endPoint",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (TextUtils.isEmpty(getKey())) {
			String message = InternalResource.loadString("key",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Maps MIN_LENGTH, NO_HIGHWAY and RE_COMMEND to the request words MINLENGTH, NOHIGHWAY and
		// RECOMMEND, kept in routeTypeParam.
		if (parameter.getRouteType().equals(RouteType.MIN_LENGTH)) {
			routeTypeParam = "MINLENGTH";
		} else if (parameter.getRouteType().equals(RouteType.NO_HIGHWAY)) {
			routeTypeParam = "NOHIGHWAY";
		} else if (parameter.getRouteType().equals(RouteType.RE_COMMEND)) {
			routeTypeParam = "RECOMMEND";
		}

		// Without pass points, the passPoints field is left out of the query; the whole bracketed
		// text is URL-encoded with the platform's default charset, and the key is then added as
		// its own parameter.
		if (parameter.getPassPoints() == null) {
			String postUrlReq = pathUrl
					+ "?pathAnalystParameters="
					+ URLEncoder
							.encode("[{startPoint:{\"x\":"
									+ parameter.getStartPoint().getX()
									+ ",\"y\":"
									+ parameter.getStartPoint().getY()
									+ "},endPoint:{\"x\":"
									+ parameter.getEndPoint().getX()
									+ ",\"y\":"
									+ parameter.getEndPoint().getY()
									+ "},routeType:"
									+ routeTypeParam
									+ ",to:"
									+ parameter.getCoordinateType().getValue()
									+ ",returnPathInfos:"
									+ parameter.getReturnPathInfos()
									+ ",returnPathPoints:"
									+ parameter.getReturnPathPoints() + "}]");
			requestRoute(postUrlReq + "&key=" + URLEncoder.encode(getKey()));
		} else {

			// i is advanced once per point; the last point gets no trailing comma
			for (int i = 0; i < parameter.getPassPoints().getCount();) {
				Point2D point = parameter.getPassPoints().getItem(i);
				i++;
				// Every point but the last gets a trailing comma: points A, B, C give {A},{B},{C},
				// and a count of zero leaves the string empty and sends passPoints:[].
				if (i < parameter.getPassPoints().getCount()) {
					passPointsParam += "{\"x\":" + point.getX() + ",\"y\":"
							+ point.getY() + "},";
				} else {
					passPointsParam += "{\"x\":" + point.getX() + ",\"y\":"
							+ point.getY() + "}";
				}
			}

			String postUrlReq = pathUrl
					+ "?pathAnalystParameters="
					+ URLEncoder
							.encode("[{startPoint:{\"x\":"
									+ parameter.getStartPoint().getX()
									+ ",\"y\":"
									+ parameter.getStartPoint().getY()
									+ "},endPoint:{\"x\":"
									+ parameter.getEndPoint().getX()
									+ ",\"y\":"
									+ parameter.getEndPoint().getY()
									+ "},passPoints:[" + passPointsParam + "]"
									+ ",routeType:" + routeTypeParam + ",to:"
									+ parameter.getCoordinateType().getValue()
									+ ",returnPathInfos:"
									+ parameter.getReturnPathInfos()
									+ ",returnPathPoints:"
									+ parameter.getReturnPathPoints() + "}]");

			requestRoute(postUrlReq + "&key=" + URLEncoder.encode(getKey()));
		}

	}

	/**
	 * 设置回调函数以接收检索结果。
	 * 
	 * @param callback
	 *            回调接口。
	 * @return 返回布尔值，true 为添加成功。
	 */
	public boolean setNavigationOnlineCallback(NavigationOnlineCallback callback) {
		// Stores the listener and adds it to callbacks unless an equal one is already there; a
		// duplicate returns false, so it is still notified only once per result.
		this.callback = callback;
		if (callbacks.contains(callback)) {
			return false;
		}
		callbacks.add(callback);
		return true;
	}

	/**
	 * 请求响应数据，发送Handler消息。
	 * 
	 * @param url
	 *            请求参数字符串。
	 */
	private void requestRoute(final String url) {

		// A new thread for each call, so overlapping calls run in parallel and each posts its own
		// message.
		Thread aThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each run uses its own client and request, so concurrent requests do not share
				// references.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet getRequest = new HttpGet(url);
					HttpResponse response = httpClient.execute(getRequest);
					// The body is read before the status is checked, so error responses can still
					// be turned into a message.
					String result = EntityUtils.toString(response.getEntity(),
							"utf-8");
					int statusCode = response.getStatusLine().getStatusCode();
					// Only status 200 is parsed; a parse failure throws IllegalStateException,
					// which the catch below reports through calculateFailed.
					if (statusCode == 200) {
						routeData = NavigationParseUtils
								.analyticalNavigationData(result);

						Message message = Message.obtain();
						message.what = MESSAGE_SUCCEED;
						message.obj = routeData;
						handler.sendMessage(message);
					} else {
						// May throw JSONException when a 400, 401 or 500 body is not the expected
						// JSON; that also lands in the catch below.
						result = NetworkErrorInfo.getErrorInfo(result,
								statusCode);
						postResult(result, MESSAGE_FAILED);
					}
				} catch (Exception e) {
					// Some exceptions carry no message, so toString supplies the class name
					// instead, and the failure text is never null.
					String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
					postResult(errorInfo, MESSAGE_FAILED);
				}

			}
		});

		aThread.start();
	}

	/**
	 * 请求响应数据，发送Handler消息。
	 * 
	 * @param result
	 *            Handler消息内容。
	 * @param flag
	 *            MESSAGE_FAILED 或者 MESSAGE_SUCCEED。
	 */
	private void postResult(String result, int flag) {
		// The Handler casts obj to String for both failure codes, so only text may be posted here.
		Message message = new Message();
		message.what = flag;
		message.obj = result;
		handler.sendMessage(message);
	}

	private List<NavigationOnlineCallback> callbacks = new ArrayList<NavigationOnline.NavigationOnlineCallback>();
	/**
	 * Made with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs NavigationOnline; that thread must have a Looper, and all callbacks run on it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCEED:
				for (Iterator<NavigationOnlineCallback> iterator = callbacks
						.iterator(); iterator.hasNext();) {
					NavigationOnlineCallback callback = (NavigationOnlineCallback) iterator
							.next();
					callback.calculateSuccess((NavigationOnlineData) msg.obj);
				}
				break;
			case MESSAGE_FAILED:
				for (Iterator<NavigationOnlineCallback> iterator = callbacks
						.iterator(); iterator.hasNext();) {
					NavigationOnlineCallback callback = (NavigationOnlineCallback) iterator
							.next();
					callback.calculateFailed((String) msg.obj);
				}
				break;
			case MESSAGE_ERROR:
				for (Iterator<NavigationOnlineCallback> iterator = callbacks
						.iterator(); iterator.hasNext();) {
					NavigationOnlineCallback callback = (NavigationOnlineCallback) iterator
							.next();
					callback.calculateFailed((String) msg.obj);
				}
				break;
			default:
				break;
			}
		};
	};
}
