package com.torrerio.onlineservices;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 描述     ：<br>获取数据资源上传id
 * <p/>
 */
public class GetUpLoadID {

	private String cookie;
	private String fileName;
	private String jsonBody;
	/**
	 * Each instance keeps its own callback, so a second request does not replace the callback of
	 * one still in progress.
	 */
	private GetUpLoadIDCallback callback;

	public interface GetUpLoadIDCallback{
		void UpLoadID(String ID);
	}

	/**获取数据资源上传id
	 * @param cookie 用户Cookie
	 * @param fileName 名字
	 * @param back 获取id回调接口
	 */
	public GetUpLoadID(String cookie, String fileName, GetUpLoadIDCallback back) {
		this.cookie = cookie;
		this.fileName = fileName;
		this.callback = back;
		// The file name is quoted by JSONObject.quote and given a .zip suffix; the request is
		// always tagged and typed as a workspace.
		this.jsonBody = "{" +
				"\"fileName\":" + JSONObject.quote(this.fileName + ".zip") + "," +
				"\"tags\":[\"用户数据\"]," +
				"\"type\":\"WORKSPACE\"" +
				"}";
		// The request starts as soon as the object is constructed; there is no separate start
		// call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL murl = new URL("https://www.dataportal.example/web/mycontent/datas.json");
					HttpURLConnection urlConnection = (HttpURLConnection) murl.openConnection();
					// 添加http头信息
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);

					urlConnection.setRequestProperty("Cookie", GetUpLoadID.this.cookie);
					OutputStream stream = urlConnection.getOutputStream();
					stream.write(jsonBody.getBytes());
					InputStream inputStream = urlConnection
							.getInputStream();
					BufferedInputStream bistream = new BufferedInputStream(
							inputStream);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while ((current = bistream.read()) != -1) {
						baf.append((byte) current);
					}
					String str = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
					JSONObject jsonObject = new JSONObject(str);
					// The upload id is read from the "childID" field; when no id comes back, the
					// callback gets null.
					String ID = jsonObject.getString("childID");
					// The callback runs on this background thread, not on the main thread.
					callback.UpLoadID(ID);
				}catch (Exception e){
					e.printStackTrace();
					callback.UpLoadID(null);
				}
			}
		}).start();
	}
}
