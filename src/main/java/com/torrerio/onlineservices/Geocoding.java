/*
 * Forward and reverse geocoding against a REST location service. geocoding builds a query from
 * landmark, city, result count and coordinate type; reverseGeocoding builds one from a point. Both
 * record the request type and pass the URL to networkRequest, which fetches it on a new thread,
 * parses the body with ParseUtils for that type and posts the result to a Handler. The Handler
 * hands each result or error text to every registered GeocodingCallback on the thread whose Looper
 * created this object. A key must be set through setKey first, or both requests throw
 * IllegalStateException.
 */
package com.torrerio.onlineservices;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.InternalResource;
import com.torrerio.data.Point2D;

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
 * 
 * <p>
 * Description: <br>
 * 地理编码：地址-坐标点，即根据地址信息及地址描述、城市以及期望返回的结果的数目信息，返回地址信息所对应的坐标点。<br>
 * 逆地址编码：坐标点-地址，即根据坐标点信息获取该坐标点的地址信息。<br>
 * </p>
 */
public class Geocoding {
	
	/**
	 * Empty until setKey is called, and both request methods throw while it is empty.
	 */
	private String key = "";
	/**
	 * Message codes for handleMessage; networkRequest posts the literals 0 and 1, which must stay
	 * equal to geocodeWhat and reverseWhat.
	 */
	private final int geocodeWhat = 0;
	private final int reverseWhat = 1;
	private final int failWhat = 2;
	private final int errorWhat = 3;
	/**
	 * requestType is copied by networkRequest before the request thread starts, so each request
	 * is parsed with the parser for its own type.
	 */
	private int requestType;
	/**
	 * Every callback in this list receives every result; setGeocodingCallback keeps out
	 * duplicates.
	 */
	private List<GeocodingCallback> callbacks = new ArrayList<GeocodingCallback>();

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object, so
	 * callbacks run there rather than on the request thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case geocodeWhat:
				
				for (Iterator<GeocodingCallback> iterator = callbacks.iterator(); iterator
						.hasNext();) {
					GeocodingCallback callback = (GeocodingCallback) iterator.next();
					// For this code msg.obj holds the list built by the forward-geocoding parser.
					callback.geocodeSuccess((List<GeocodingData>) msg.obj);
				}
				break;
			case reverseWhat:

				for (Iterator<GeocodingCallback> iterator = callbacks.iterator(); iterator
						.hasNext();) {
					GeocodingCallback callback = (GeocodingCallback) iterator.next();
					callback.reverseGeocodeSuccess((GeocodingData) msg.obj);
				}
				break;
			// Both failure codes deliver their text through geocodeFailed.
			case failWhat:
				for (Iterator<GeocodingCallback> iterator = callbacks.iterator(); iterator
						.hasNext();) {
					GeocodingCallback callback = (GeocodingCallback) iterator.next();
					callback.geocodeFailed((String) msg.obj);
				}
				break;
			case errorWhat:
				for (Iterator<GeocodingCallback> iterator = callbacks.iterator(); iterator
						.hasNext();) {
					GeocodingCallback callback = (GeocodingCallback) iterator.next();
					callback.geocodeFailed((String) msg.obj);
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * 获取key值
	 * @return Key值
	 */
	protected String getKey(){
		return key;
	}
	
	
	/**
	 * 设置Key值，由key得到请求连接的token验证信息
	 * @param key Key值
	 */
	public void setKey(String key){
		this.key = key;
	}


	public Geocoding() {}

	/** 编码服务
	 * 功能：根据地址信息及逆地址信息，返回地址信息所对应的坐标点信息。
	 * @param geocodingParameter 编码服务参数对象
	 */
	public void geocoding(final GeocodingParameter geocodingParameter) {
		String addressString = geocodingParameter.getLandmark();
		// A missing address or city is only logged and the request is still sent.
		if (TextUtils.isEmpty(addressString)) {
			Log.e("Address", 
					InternalResource.loadString("Address", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		String cityString = geocodingParameter.getCity();
		if (TextUtils.isEmpty(cityString)) {
			Log.e("City", 
					InternalResource.loadString("City", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		// A missing key, unlike a missing address, stops the request with an exception.
		if (TextUtils.isEmpty(getKey())) {
			String message = InternalResource.loadString("Key", 
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
		}
		// String.valueOf turns a null landmark or city into the text "null" before it is encoded
		// into the query.
		final String url ="https://www.dataportal.example/iserver/services/location-china/rest/locationanalyst/China/geocoding.json?address="+URLEncoder.encode(String.valueOf(geocodingParameter.getLandmark()))+"&city="+URLEncoder.encode(String.valueOf(geocodingParameter.getCity()))+"&maxResult="+geocodingParameter.getMaxResult()+"&to="+geocodingParameter.getCoordinateType().a()+"&key="+URLEncoder.encode(this.getKey());
		
		// Type 1 makes networkRequest use the forward parser and post code 0.
		requestType =1;
		networkRequest(url);
	}


	/** 逆地址编码服务
	 * 功能：根据坐标点信息获取该坐标点的地址信息。
	 * @param location 坐标点
	 */
	public void reverseGeocoding(Point2D location) {
		// Both checks throw before any network work starts.
		if (location==null) {
			String message = InternalResource.loadString("location", 
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
		}
		if (TextUtils.isEmpty(getKey())) {
			String message = InternalResource.loadString("Key", 
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
		}
		// The point is sent as a JSON object, for example x 12.5 and y 3.0 become
		// {"x":12.5,"y":3.0} before URL encoding.
		final String url ="https://www.dataportal.example/iserver/services/location-china/rest/locationanalyst/China/geodecoding.json?location="+ URLEncoder.encode("{\"x\":"+location.getX()+",\"y\":"+location.getY()+"}")+"&key="+URLEncoder.encode(this.getKey()); 
		// Type 2 makes networkRequest use the reverse parser and post code 1.
		requestType =2;
		networkRequest(url);
	}
	
	/**设置回调监听
	 * @param callback 回调接口，用于接收请求数据或异常值。
	 * @return 布尔值为true，则设置监听成功。
	 */
	public boolean setGeocodingCallback(GeocodingCallback callback) {
		// Membership is tested with equals; an equal callback already in the list leaves it
		// unchanged and returns false.
		if (callbacks.contains(callback)) {
			return false;
		} else {
			callbacks.add(callback);
		}
		return true;
	}
	
	/**网络请求
	 * @param url 服务连接，通过参数拼接成的完整链接
	 */
	protected void networkRequest(final String url) {
		final int type = requestType;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 建立HTTP客户端
				HttpClient client = new DefaultHttpClient();
				String result;
				HttpGet get;
				try {
					get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// The body is read before the status is checked, so its text is available to
					// NetworkErrorInfo on a non-200 reply.
					result = EntityUtils.toString(response.getEntity(), "utf-8");

					int code = response.getStatusLine().getStatusCode();
					if (code == 200) {
						if (type == 1) {
							List<GeocodingData> listData = ParseUtils
									.AnalyticForwardGeocoding(result);
							Message netMsg = Message.obtain();
							netMsg.obj = listData;
							netMsg.what = 0;
							handler.sendMessage(netMsg);
						}else if (type ==2) {
							GeocodingData listData = ParseUtils
									.AnalyticalReverseGeocoding(result);
							Message netMsg = Message.obtain();
							netMsg.obj = listData;
							netMsg.what = 1;
							handler.sendMessage(netMsg);
						}
					} else {
						// Any non-200 status becomes a failure message built from the body and the
						// status code.
						String message = NetworkErrorInfo.getErrorInfo(result, code);
						sendResult(message, failWhat);
					}
				} catch (Exception e) {
					// getMessage() can be null, for example for some IOExceptions; the exception's
					// own text is used in that case.
					String message = e.getMessage() != null ? e.getMessage() : e.toString();
					sendResult(message, failWhat);
				}
			}
		}).start();

	}
	
	/**异常回调接口
	 * @param message 异常信息
	 * @param what 消息标记
	 */
	private void sendResult(String message, int what) {
		// Message.obtain takes a Message from the shared pool instead of allocating a new one.
		Message netMsg = Message.obtain();
		netMsg.what = what;
		netMsg.obj = message;
		handler.sendMessage(netMsg);
	}
	
	/**
	 * 地理编码及逆地址编码回调接口
	 *
	 */
	public interface GeocodingCallback {
		/**
		 * All three methods are called on the Handler's thread, never on the request thread.
		 */
		public void geocodeSuccess(List<GeocodingData> netData);
		public void reverseGeocodeSuccess(GeocodingData netData);
		public void geocodeFailed(String error);
	}



}
