/*
 * Queries an online transit-transfer service for routes between two points and delivers the parsed
 * solutions to registered callbacks. trafficTransfer checks its inputs, builds a GET URL from the
 * parameter object and the key, and sendRequest runs the request on a new thread. The outcome
 * travels as a Message to the handler, which is created with this object and runs the callbacks on
 * the Looper thread it was bound to. setKey must be called before trafficTransfer, and a callback
 * must be registered before the response arrives to be notified.
 */
package com.torrerio.onlineservices;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torrerio.data.InternalResource;
import com.torrerio.data.Point2D;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TrafficTransferOnline {
	/**
	 * Empty by default, which makes trafficTransfer throw until setKey supplies a value.
	 */
	private String key = "";
	private String serviceUrl = "https://www.supermapol.com/iserver/services/trafficTransferAnalyst/restjsr/traffictransferanalyst/China/solutions.rjson";
	
	private final int MSG_SUCCESS = 0;
	private final int MSG_FAILURE = 1;
	private final int MSG_ERROR = 2;

	protected String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Throws IllegalStateException when either point is null or the key is empty, using a message
	 * loaded from a resource. The names and city pass through String.valueOf before encoding, so a
	 * null name is sent as the text "null". trafficType, resultCount and the coordinate type's
	 * value are appended without encoding. Returns at once, and the result arrives later through
	 * the callbacks.
	 */
	public void trafficTransfer(Point2D startPoint, Point2D destPoint, TrafficTransferParameter trafficTransferParameter) {
		if (startPoint == null) {
			String message = InternalResource.loadString("startPoint", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (destPoint == null) {
			String message = InternalResource.loadString("destPoint", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (TextUtils.isEmpty(getKey())) {
			String message = InternalResource.loadString("key", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		StringBuilder sb = new StringBuilder(serviceUrl);
		sb.append("?startName=").append(URLEncoder.encode(String.valueOf(trafficTransferParameter.getStartName())));
		sb.append("&endName=").append(URLEncoder.encode(String.valueOf(trafficTransferParameter.getDestinationName())));
		// Each position is sent as an encoded object literal: x=116.3, y=39.9 becomes
		// {x:'116.3',y:'39.9'} before URL encoding.
		sb.append("&startPosition=").append(URLEncoder.encode("{x:'" + startPoint.getX() + "',y:'" + startPoint.getY() + "'}"));
		sb.append("&endPosition=").append(URLEncoder.encode("{x:'" + destPoint.getX() + "',y:'" + destPoint.getY() + "'}"));
		sb.append("&city=").append(URLEncoder.encode(String.valueOf(trafficTransferParameter.getQueryCity())));
		sb.append("&trafficType=").append(trafficTransferParameter.getTrafficType());
		sb.append("&resultCount=").append(trafficTransferParameter.getResultCount());
		sb.append("&to=").append(trafficTransferParameter.getCoordinateType().getValue());
		sb.append("&key=").append(getKey());
		sendRequest(sb.toString());
	}

	/**
	 * Callbacks are notified in registration order, and none can be removed.
	 */
	private List<TransferCallback> callbacks = new ArrayList<TransferCallback>();

	/**
	 * Returns false and leaves the list unchanged when an equal callback is already registered.
	 */
	public boolean setTransferCallback(TransferCallback transferCallback) {
		if(!callbacks.contains(transferCallback)) {
			callbacks.add(transferCallback);
			return true;
		}else {
			return false;
		}
	}

	/**
	 * A 200 status body is parsed into TrafficTransferOnlineData and sent as MSG_SUCCESS. Any
	 * other status is turned into error text by NetworkErrorInfo and sent as MSG_FAILURE, as is
	 * the text of any exception from the request or the parse. Each call starts its own thread, so
	 * overlapping calls can finish in any order.
	 */
	private void sendRequest(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					int responseCode = httpResponse.getStatusLine().getStatusCode();
					if(responseCode == 200){
						TrafficTransferOnlineData transfer = TrafficTransferUtils.analyticalTrafficTransferData(response);
						
						Message message = Message.obtain();
						message.what = MSG_SUCCESS;
						message.obj = transfer;
						handler.sendMessage(message);
					}else{
						String errorInfo = NetworkErrorInfo.getErrorInfo(response, responseCode);
						postMessage(errorInfo, MSG_FAILURE);
					}
				} catch (Exception e) {
					// getMessage can be null, in which case the exception's own description is
					// reported instead.
					String error = e.getMessage() != null ? e.getMessage() : e.toString();
					postMessage(error, MSG_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * The handler casts obj to String for MSG_FAILURE, so only error text may be passed here.
	 */
	private void postMessage(String error, int status) {
		Message message = new Message();
		message.what = status;
		message.obj = error;
		handler.sendMessage(message);
	}

	/**
	 * Dispatches on msg.what: MSG_SUCCESS hands each callback the parsed data, and MSG_FAILURE
	 * hands it the error string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				for (TransferCallback callback : callbacks) {
					callback.transferSuccess((TrafficTransferOnlineData) msg.obj);
				}
				break;
			case MSG_FAILURE:
				for (TransferCallback callback : callbacks) {
					callback.transferFailed((String) msg.obj);
				}
				break;
			case MSG_ERROR:
				for (TransferCallback callback : callbacks) {
					callback.transferFailed((String) msg.obj);
				}
			default:
				break;
			}
		}
	};

	/**
	 * Both methods are called on the handler's thread, never on the request thread.
	 */
	public interface TransferCallback {
		void transferSuccess(TrafficTransferOnlineData trafficTransferOnlineData);

		void transferFailed(String errorInfo);
	}

}
