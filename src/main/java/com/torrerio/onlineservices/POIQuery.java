/*
 * Runs POI keyword searches against a web service and reports each outcome to every registered
 * POIQueryCallback. query checks the key and builds a GET URL from keywords, city, page size, page
 * number and coordinate type. requestPoi fetches it on a new thread after checking connectivity,
 * using 50-second timeouts. A 200 body is parsed by parsePoiResult into a POIQueryResult; any
 * other status or failure becomes text. Either is posted to a Handler, which calls querySuccess or
 * queryFailed on each listener in registration order, on the thread that built the POIQuery.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI检索功能类，获得指定区域内的服务数据信息。
 */
public class POIQuery {

	/**
	 * For each query, one of these methods is called on every registered listener, on the
	 * Handler's thread.
	 */
	public interface POIQueryCallback {
		/**
		 * 检索结果成功
		 */
		void querySuccess(POIQueryResult result);

		/**
		 * 检索结果失败
		 */
		void queryFailed(String result);

	}

	private static String poiUrl = "https://www.supermapol.com/iserver/services/localsearch/rest/searchdatas/China/poiinfos.json";
	/**
	 * Filled by setPOIQueryCallback without duplicates; with no listeners, results are parsed but
	 * nobody is told.
	 */
	private List<POIQueryCallback> callbacks = new ArrayList<POIQueryCallback>();
	/**
	 * Written by the worker thread before it posts, and overwritten by each later successful
	 * query.
	 */
	private POIQueryResult result = null;
	final private int MESSAGE_FAILED = 0;
	final private int MESSAGE_SUCCEED = 1;
	/**
	 * Used only for the connectivity check; a null context makes that check fail, so every query
	 * reports "网络异常".
	 */
	private Context context;

	/**
	 * 构造器
	 */
	public POIQuery(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 根据查询参数进行查询。
	 * 
	 * @param parameter
	 *            查询参数。
	 */
	public void query(POIQueryParameter parameter) {
		String queryCity = parameter.getCity();
		String queryKeyWords = parameter.getKeywords();
		String key = parameter.getKey();
		int pageSize = parameter.getPageSize();
		int pageNum = parameter.getPageNumber();
		int to = parameter.getCoordinateType().getValue();

		// Only the key is checked up front, and the check throws before any thread starts;
		// keywords and city are not checked.
		if (TextUtils.isEmpty(key)) {
			String message = InternalResource.loadString("Key",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Location, radius and the two corner parameters are sent empty. Keywords, city and key
		// are encoded, while the page values and coordinate value are plain integers.
		requestPoi(poiUrl + "?keywords=" + encodeParam(queryKeyWords) + "&city="
				+ encodeParam(queryCity)
				+ "&location=&radius=&leftLocation=&rightLoaction=&" + "pageSize="
				+ pageSize + "&pageNum=" + pageNum + "&to=" + to + "&key="
				+ encodeParam(key));
	}

	/**
	 * String.valueOf turns a null value into the text "null", which is then sent. UTF-8 is
	 * supported on every Java platform, so the catch only converts the checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks and decodes the bytes with the platform's default
	 * charset. It returns null on an I/O error, and the caller then treats null as bad data.
	 */
	private String readStream(InputStream inputStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int lenth = 0;
		try {
			while ((lenth = inputStream.read(buf)) != -1) {
				bout.write(buf, 0, lenth);
			}
			inputStream.close();
			byte[] out = bout.toByteArray();
			String readOut = new String(out);
			bout.close();
			return readOut;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Needs a context and an active network that is both available and connected; any missing
	 * piece yields false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager mConnectivityManager = null;
		if (context != null) {
			mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
			}
		}
		return false;

	}


	/**
	 * The Handler casts obj to String for MESSAGE_FAILED, so only text may be posted with that
	 * code.
	 */
	private void postResult(String result, int flag) {
		Message message = new Message();
		message.what = flag;
		message.obj = result;
		handler.sendMessage(message);
	}

	/**
	 * 请求检索数据。
	 */
	private void requestPoi(final String url) {
		new Thread(new Runnable() {

			public void run() {

				// Fails fast without opening a connection, and logs as well as notifying the
				// listeners.
				if(!isNetworkAvailable())
				{

					postResult("网络异常", MESSAGE_FAILED);
					Log.e("NetworkConnection", "网络异常");
					return;
				}
				
				HttpClient httpClient = new DefaultHttpClient();
				// Both the socket read timeout and the connect timeout are 50000 ms, that is, 50
				// seconds each.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 50000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 50000);
				HttpGet getRequest = new HttpGet(url);
				getRequest.addHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");

				try {
					HttpResponse response = httpClient.execute(getRequest);
					int statusCode = response.getStatusLine().getStatusCode();
					// The body is read before the status check, so error responses can be turned
					// into text. A null body from readStream reaches getErrorInfo as null and
					// yields just the status code.
					InputStream inputStream = response.getEntity().getContent();
					String out = readStream(inputStream);
					if (statusCode == 200) {
						// 创建需要发送的Message对象
						result = parsePoiResult(out);
						// parsePoiResult returns null for a null body or malformed JSON, so both
						// cases end as "数据异常" instead of a success.
						if (result == null) {
							postResult("数据异常", MESSAGE_FAILED);
							return;
						}
						Message message = new Message();
						message.what = MESSAGE_SUCCEED;
						message.obj = result;
						// 发送Message
						handler.sendMessage(message);
					} else {
						// A JSONException from error parsing, and any I/O error, reach queryFailed
						// through the catch below.
						out = NetworkErrorInfo.getErrorInfo(out, statusCode);
						postResult(out, MESSAGE_FAILED);
					}

				} catch (IOException | JSONException e) {
					e.printStackTrace();
					postResult(e.toString(), MESSAGE_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Made with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructed POIQuery, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCEED:
				for (Iterator<POIQueryCallback> iterator = callbacks.iterator(); iterator.hasNext();) {
					POIQueryCallback callback = (POIQueryCallback) iterator
							.next();
					callback.querySuccess((POIQueryResult) msg.obj);
				}
				break;
			case MESSAGE_FAILED:
				for (Iterator<POIQueryCallback> iterator = callbacks.iterator(); iterator.hasNext();) {
					POIQueryCallback callback = (POIQueryCallback) iterator
							.next();
					callback.queryFailed((String) msg.obj);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 设置回调函数以接收检索结果。
	 * 
	 * @param callback
	 *            回调接口。
	 * @return 返回布尔值，true 为添加成功。
	 */
	public boolean setPOIQueryCallback(POIQueryCallback callback) {
		// Uses equals through contains; a listener that is already registered is refused with
		// false, so it is never notified twice.
		if (callbacks.contains(callback)) {
			return false;
		}
		callbacks.add(callback);
		return true;
	}

	/**
	 * 解析搜索结果。
	 * 
	 * @param poiJson
	 *            检索结果JSON数据信息。
	 * @return 解析后的检索结果。
	 */
	private POIQueryResult parsePoiResult(String poiJson) {
		// A failed stream read arrives here as null.
		if (poiJson == null)
			return null;

		try {
			List<POIInfo> poiList = new ArrayList<POIInfo>();// 获取返回的POI信息
			POIInfo resultInfo = null;
			Point2D resultPostion = null;
			List<Point2D> postions = new ArrayList<Point2D>();// 获取POI点的坐标

			// 以JSONObject类把Json字符串返回
			JSONObject jsonObjectTotal = new JSONObject(poiJson);
			// 获取里面对应poiInfos的数组
			JSONArray jsonObjectPois = jsonObjectTotal.getJSONArray("poiInfos");
			// Each entry needs address, name, score, telephone and a location with x and y; one
			// missing field aborts the whole parse into null.
			if (jsonObjectPois != null) {
				for (int i = 0; i < jsonObjectPois.length(); i++) {
					// 根据poiInfos数组的大小，获取对应位置的json数据，并转换为JSONObject类
					JSONObject jo = jsonObjectPois.getJSONObject(i);

					resultInfo = new POIInfo();

					// 获取各个子类中关键键对应的值
					String poiAdress = jo.getString("address");
					String poiName = jo.getString("name");
					String poiScore = jo.getString("score");
					String poiTel = jo.getString("telephone");
					resultPostion = new Point2D();
					JSONObject tjo = jo.getJSONObject("location");

					// 获取JSON字符串中关于Point2D中对应的XY坐标值
					resultPostion.setX(tjo.getDouble("x"));
					resultPostion.setY(tjo.getDouble("y"));

					// 设置POI的信息，并逐个添加到返回值的列表中
					resultInfo.setAddress(poiAdress);
					resultInfo.setName(poiName);
					resultInfo.setScore(poiScore);
					resultInfo.setTelephone(poiTel);
					resultInfo.setLocation(resultPostion);

					// 坐标点添加到坐标列表中
					postions.add(resultPostion);
					poiList.add(resultInfo);
				}

			}

			// totalHits comes from the response's top level and can differ from the number of
			// entries parsed on this page.
			POIQueryResult result = new POIQueryResult();

			// 获取返回结果中的查询到的POI点数目
			result.setTotalHits(jsonObjectTotal.getInt("totalHits"));
			// Copies the list into an array of the same size, so zero entries give an empty array,
			// not null.
			POIInfo[] poiInfos = new POIInfo[poiList.size()];// 一次申请同POI点数目的对象
			for (int i = 0; i < poiInfos.length; i++) {
				// 给每个对象赋值
				poiInfos[i] = (POIInfo) poiList.get(i);
			}
			// 封装返回的数据对象
			result.setPoiInfos(poiInfos);
			return result;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException, and the caller reports this null as a data failure.
		return null;
	}

}
