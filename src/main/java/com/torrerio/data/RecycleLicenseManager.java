/*
 * Talks to an online license service for an Android app and keeps the result on local storage.
 * Each operation (query, activate, bind a phone number, recycle, upgrade and the package-level
 * UUID check) posts a JSON body from a new background thread through one shared HttpClient. It
 * then turns the service's "code" into a Message for the Handler, which passes it on to the
 * registered RecycleLicenseCallback or LicenseListener objects. On success the license is written
 * to two directories, and its UUID is cached in a ".core.so" file in each; getLocalUuid and
 * syncLicenseFiles copy whichever copy exists into the place where it is missing. The singleton,
 * Context, directory paths, cached UUID and licenseActive flag are static and shared by every
 * call, so getInstance has to run before anything else.
 */
package com.torrerio.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>可循环使用的授权管理器，通过在线授权服务<strong>激活、回收、升级</strong>授权，并可将授权绑定到手机号。</p>
 * <p>激活成功后，授权文件和UUID会缓存在本地授权目录中。</p>
 */
public class RecycleLicenseManager {

	/**
	 * Shared by every worker thread; it is built on a thread-safe connection manager, so
	 * overlapping operations can use it at the same time.
	 */
	private HttpClient httpClient = null;
	private final String serviceUrl;
	private HttpPost serviceRequest = new HttpPost();
	/**
	 * Last UUID read from the cached ".core.so" file by getLocalUuid; clearLocalLicense sets it
	 * back to null.
	 */
	private static String localUuid;
	/**
	 * Registered result callbacks; the Handler iterates over them on its own thread, while
	 * registration may come from any thread.
	 */
	private Vector<RecycleLicenseCallback> callbacks = new Vector<>();
	/**
	 * Package-level listeners that only receive the outcome of checkUuidExists.
	 */
	private Vector<LicenseListener> listeners = new Vector();
	/**
	 * Absolute path of the app-private license directory, ending in "/recycleLicense/"; it stays
	 * empty until the constructor runs.
	 */
	public static String mRecycleLicenseDirectory = "";
	/**
	 * Second directory holding a mirror of the license file and the UUID cache, so each copy can
	 * be restored from the other.
	 */
	private static String configLicenseDirectory = "";

	private static RecycleLicenseManager instance = null;
	private static Context appContext;
	/**
	 * Raised after a successful activation or when the service confirms a UUID (Handler case
	 * 2000); activateDevice skips the network while it is true, and clearLocalLicense lowers it.
	 */
	private static boolean licenseActive;

	private RecycleLicenseManager(Context context) {
		this.serviceUrl = "https://license.service.example/api/web/v1/ilicense/mobile/";
		// The Context must be stored before the HTTP client is created, because the HTTPS socket
		// factory opens its keystore from this Context's assets.
		appContext = context;
		this.httpClient = HttpClientFactory.getInstance2().createHttpClient();
		// Both the read and connect timeouts are 120000 ms, that is two minutes, so a worker
		// thread can block that long per request.
		this.httpClient.getParams().setIntParameter("http.socket.timeout", 120000);
		this.httpClient.getParams().setIntParameter("http.connection.timeout", 120000);
		this.serviceRequest.setURI(URI.create(this.serviceUrl));
		mRecycleLicenseDirectory = context.getFilesDir().getAbsolutePath() + "/recycleLicense/";
		// Going up from the external cache directory reaches the shared data folder, one level
		// above this app's own external folder. The mirror directory sits beside the app's folder
		// there, with the version tag as its last part.
		configLicenseDirectory = context.getExternalCacheDir().getParentFile().getParent()
				+ "/com.config.supermap.runtime/config/recycleLicense/" + "9D" + File.separatorChar;
	}

	/**
	 * 获取当前授权信息，返回LicenseStatus对象，参见函数 Environment.getLicenseStatus();
	 *
	 * @return 当前授权信息
	 */
	public LicenseStatus getLicenseStatus() {
		// Always asks Environment for a fresh status; the same object is what success messages
		// carry to callbacks.
		return Environment.getLicenseStatus();
	}

	/**
	 * 激活授权回调设置，必须设置监听事件
	 *
	 * @param activateCallback 回调对象
	 * @return 已添加过该回调时返回false
	 */
	public boolean setActivateCallback(RecycleLicenseCallback activateCallback) {
		// Rejects a callback that is already registered, judged by equals, and leaves the list
		// unchanged in that case.
		if (callbacks.contains(activateCallback)) {
			return false;
		}
		this.callbacks.add(activateCallback);
		return true;
	}

	/**
	 * Same duplicate rule as setActivateCallback, applied to the package-level listener list.
	 */
	boolean addListener(LicenseListener listener) {
		if (listeners.contains(listener)) {
			return false;
		}
		this.listeners.add(listener);
		return true;
	}

	/**
	 * 获取授权管理器单例，首次调用时完成初始化
	 *
	 * @return RecycleLicenseManager 对象
	 */

	public static RecycleLicenseManager getInstance(Context context) {
		// Lazy singleton without locking; the Context from the first call is kept, and later calls
		// ignore their argument.
		if (instance == null) {
			instance = new RecycleLicenseManager(context);
		}
		return instance;
	}

	/**
	 * 查询当前使用的sn所拥有的模块，可用于激活授权时信息填充，
	 * 根据返回的模块，用户可以选激活哪些的授权模块
	 *
	 * @param sn 序列号
	 */
	public void query(final String sn) {
		// The request blocks, so it runs on its own thread; every outcome, including failures,
		// comes back through the Handler.
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<Module> module = new ArrayList();
					JSONObject sObj = new JSONObject();
					sObj.put("userSerialID", sn);
					sObj.put("version", "9D");

					StringEntity paramEntity = new StringEntity(sObj.toString(), "UTF-8");
					HttpPost request = new HttpPost();
					request.addHeader("Content-Type", "application/json;charset=utf-8");
					// Each endpoint name is appended to the base URL together with the appKey
					// query parameter, the same way in every operation.
					request.setURI(URI.create(serviceUrl+"query?appKey=YOUR_APP_KEY"));
					request.setEntity(paramEntity);
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultObj = new JSONObject(result);
					int resultCode = resultObj.getInt("code");
					String des = "";
					if (resultObj.has("des")) {
						des = resultObj.getString("des");
					}
					// Unlike activation, success is judged here by the HTTP status, not by the
					// JSON code. A 200 response is parsed into modules and sent as message 45678,
					// which reaches queryResult.
					if (response.getStatusLine().getStatusCode() == 200) {
						parseModules(resultObj, module);
						Message msg = handler.obtainMessage(45678);
						msg.obj = module;
						handler.sendMessage(msg);
					} else {
						// A non-200 status is reported by mapping the JSON code to its fixed error
						// text.
						dispatchErrorCode(resultCode, des);
					}
				} catch (Exception e) {
					// Any exception, such as a network failure or a body without "code", becomes
					// message 12345 and reaches otherErrors with the exception text.
					Message msg = handler.obtainMessage(12345);
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 在线激活授权，激活成功后授权文件保存到本地授权目录
	 *
	 * @param sn    申请时获取的序列号
	 * @param mList 选择需要激活的模块，必须包含Core_Runtime或Core_Dev
	 * @return 总是返回true，结果通过回调通知
	 */
	public boolean activateDevice(final String sn, final ArrayList<Module> mList) {
		// When a license is already active no request is sent; the current status is reported as
		// success straight away, and true is still returned.
		if (licenseActive) {
			Message msg = handler.obtainMessage(200);
			msg.obj = this.getLicenseStatus();
			handler.sendMessage(msg);
			return true;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// A module list without a core module throws IllegalArgumentException inside
					// this thread; the catch below turns it into an otherErrors callback, so the
					// caller still gets true.
					JSONObject sObj = buildActivateRequest(sn, mList);
					StringEntity paramEntity = new StringEntity(sObj.toString(), "UTF-8");
					HttpPost request = new HttpPost();
					request.addHeader("Content-Type", "application/json;charset=utf-8");
					request.setURI(URI.create(serviceUrl+"activation?appKey=YOUR_APP_KEY"));
					request.setEntity(paramEntity);
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultObj = new JSONObject(result);
					int resultCode = resultObj.getInt("code");
					String des = "";
					if (resultObj.has("des")) {
						des = resultObj.getString("des");
					}
					// Success here is JSON code 200. The license is stored and its UUID cached
					// before the flag is raised and the status is announced.
					if (resultCode == 200) {
						saveLicense(resultObj);
						//将授权文件规范存储并将licensePath重新定向
						licenseActive = true;
						Message msg = handler.obtainMessage(200);
						msg.obj = getLicenseStatus();
						handler.sendMessage(msg);
					} else {
						dispatchErrorCode(resultCode, des);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(12345);
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			}
		}.start();
		return true;
	}

	/**
	 * 将本地缓存的UUID绑定到手机号
	 *
	 * @param phoneNum 手机号
	 */
	public void bindPhoneNumber(final String phoneNum) {
		new Thread() {
			@Override
			public void run() {
				try {
					// May be null when neither cache file exists; org.json's put with a null value
					// drops the key, so the body is then sent without a UUID.
					String uuid = getLocalUuid();
					JSONObject sObj = new JSONObject();
					sObj.put("version", "9D");
					sObj.put("UUID", uuid);
					sObj.put("phoneNumber", phoneNum);
					StringEntity paramEntity = new StringEntity(sObj.toString(), "UTF-8");
					HttpPost request = new HttpPost();
					request.addHeader("Content-Type", "application/json;charset=utf-8");
					request.setURI(URI.create(serviceUrl+"bindPhoneNumber?appKey=YOUR_APP_KEY"));
					request.setEntity(paramEntity);
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultObj = new JSONObject(result);
					int resultCode = resultObj.getInt("code");
					String des = "";
					if (resultObj.has("des")) {
						des = resultObj.getString("des");
					}
					// Every code, 200 included, goes through dispatchErrorCode, so a successful
					// bind arrives as success with the current status.
					dispatchErrorCode(resultCode, des);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(12345);
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Reports to LicenseListener objects instead of callbacks. Code 200 reaches onUuidFound with
	 * the UUID and marks the license active. Codes 207 and 209 reach onReady with the app Context,
	 * and any code other than 200, 201, 207 or 209 reaches onUuidMissing.
	 */
	void checkUuidExists(final String uuid) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject sObj = new JSONObject();
					sObj.put("version", "9D");
					sObj.put("UUID", uuid);
					StringEntity paramEntity = new StringEntity(sObj.toString(), "UTF-8");
					HttpPost request = new HttpPost();
					request.addHeader("Content-Type", "application/json;charset=utf-8");
					request.setURI(URI.create(serviceUrl+"isUUIDExist?appKey=YOUR_APP_KEY"));
					request.setEntity(paramEntity);
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultObj = new JSONObject(result);
					int resultCode = resultObj.getInt("code");
					String des = "";
					if (resultObj.has("des")) {
						des = resultObj.getString("des");
					}
					if (resultCode == 201) {
						Message msg = handler.obtainMessage(2001);
						msg.obj = "uuid not exist!";
						handler.sendMessage(msg);
					} else if (resultCode == 200) {
						Message msg = handler.obtainMessage(2000);
						msg.obj = uuid;
						handler.sendMessage(msg);
					} else if (resultCode == 207) {
						Message msg = handler.obtainMessage(2007);
						msg.obj = appContext;
						handler.sendMessage(msg);
					} else if (resultCode == 209) {
						Message msg = handler.obtainMessage(2009);
						msg.obj = appContext;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(56789);
						msg.obj = uuid;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(12345);
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	/**
	 * 回收授权。指定手机号时按手机号回收，否则使用本地缓存的UUID回收；
	 * 回收成功后删除本地的授权文件。
	 *
	 * @param license 绑定的手机号
	 */
	public void recycleLicense(final String license) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Read even when a phone number is given, because getLocalUuid also restores
					// any missing license or UUID copy between the two directories.
					String uuid = getLocalUuid();
					JSONObject sObj = new JSONObject();
					sObj.put("version", "9D");
					// Only one identifier is sent: a non-empty phone number wins over the cached
					// UUID.
					int paramNum = 0;
					if (license != null && !license.isEmpty()) {
						paramNum++;
						sObj.put("phoneNumber", license);
					} else if (uuid != null && !uuid.isEmpty()) {
						paramNum++;
						sObj.put("UUID", uuid);
					}
					// With neither identifier the call stops before any network traffic and
					// reports "Argument is null" through otherErrors.
					if (paramNum == 0) {
						Message msg = handler.obtainMessage(12345);
						msg.obj = "Argument is null";
						handler.sendMessage(msg);
						Log.e("LicenseSdk", "Argument is null");
						return;
					}
					StringEntity paramEntity = new StringEntity(sObj.toString(), "UTF-8");
					HttpPost request = new HttpPost();
					request.addHeader("Content-Type", "application/json;charset=utf-8");
					request.setURI(URI.create(serviceUrl+"recycleLicense?appKey=YOUR_APP_KEY"));
					request.setEntity(paramEntity);
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultObj = new JSONObject(result);
					int resultCode = resultObj.getInt("code");
					String des = "";
					if (resultObj.has("des")) {
						des = resultObj.getString("des");
					}
					// Local files are deleted only on code 200; dispatchErrorCode then reports
					// success or the matching failure.
					if (resultCode == 200) {
						clearLocalLicense();
					}
					dispatchErrorCode(resultCode, des);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(12345);
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 升级授权，应用旧的序列号申请一个新的授权，
	 * 该升级授权应用在SN授权上，包含升级后拥有的模块
	 *
	 * @param oldSn 旧的序列号
	 * @param newSn 新的序列号
	 */
	public void upgrade(final String oldSn, final String newSn) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject sObj = new JSONObject();
					sObj.put("version", "9D");
					// Default used when the first query fails, lacks "data", or its first entry
					// has no "proVersion". With 8 the device ID is sent; with, for example, 9.1
					// the cached UUID is sent instead.
					double versionTemp = 8;
					JSONObject obj = new JSONObject();
					obj.put("userSerialID", oldSn);
					obj.put("version", "9D");

					StringEntity param = new StringEntity(obj.toString(), "UTF-8");
					HttpPost httpPost = new HttpPost();
					httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
					httpPost.setURI(URI.create(serviceUrl+"query?appKey=YOUR_APP_KEY"));
					httpPost.setEntity(param);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String stringResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject res = new JSONObject(stringResult);
					int code = res.getInt("code");

					// First request: query the old serial to learn its product version, which
					// decides how the device is identified in the upgrade request.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						if (res.has("data")) {
							JSONArray array = res.getJSONArray("data");
							if (array.length() >= 1) {
								JSONObject firstObj = array.getJSONObject(0);
								if (firstObj.has("proVersion")) {
									versionTemp = firstObj.getDouble("proVersion");
								}
							}
						}
					}

					if (versionTemp < 9.0) {
						sObj.put("UUID", Environment.getDeviceID());
					} else {
						String uuid = getLocalUuid();
						// At version 9.0 or above with no cached UUID, the upgrade request carries
						// no UUID field at all.
						if (uuid != null && !uuid.isEmpty()) {
							// 9.0及以上版本使用本地缓存的UUID
							sObj.put("UUID", uuid);
						}
					}
					sObj.put("userSerialID", oldSn);
					sObj.put("userSerialIDNew", newSn);
					StringEntity paramEntity = new StringEntity(sObj.toString(), "UTF-8");
					HttpPost request = new HttpPost();
					request.addHeader("Content-Type", "application/json;charset=utf-8");
					request.setURI(URI.create(serviceUrl+"upgrade?appKey=YOUR_APP_KEY"));
					request.setEntity(paramEntity);
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultObj = new JSONObject(result);
					int resultCode = resultObj.getInt("code");
					String des = "";
					if (resultObj.has("des")) {
						des = resultObj.getString("des");
					}
					// clearLocalLicense empties both directories and resets the cached UUID and
					// licenseActive before the new license is written; saveLicense does not raise
					// the flag again.
					if (resultCode == 200) {
						clearLocalLicense();
						saveLicense(resultObj);
						// 发送200消息
						Message msg = handler.obtainMessage(200);
						msg.obj = getLicenseStatus();
						handler.sendMessage(msg);
					} else
						dispatchErrorCode(resultCode, des);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(12345);
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}

			}
		}.start();

	}

	private JSONObject buildActivateRequest(String sn, ArrayList<Module> modules) throws JSONException {
		// The leading "|" lets each code be checked as "|code|", so a code never matches inside a
		// longer one. With codes 2, 32 and 2 the string grows to "|2|32|", the repeated 2 is
		// skipped, and trimming leaves "2|32".
		String moduleStr = "|";
		// Rejects the list before any request is built unless one of the two core modules is
		// present; an empty list fails here too.
		if (!modules.contains(Module.Core_Runtime) && !modules.contains(Module.Core_Dev)) {
			throw new IllegalArgumentException("modules must contain Core_Runtime or Core_Dev Module");
		}
		for (Module module : modules) {
			if (!moduleStr.contains("|" + module.getModuleCode() + "|")) {
				moduleStr += module.getModuleCode() + "|";
			}
		}
		moduleStr = moduleStr.substring(1, moduleStr.length() - 1);

		JSONObject activeObj = new JSONObject();
		activeObj.put("version", "9D");
		activeObj.put("userSerialID", sn);
		activeObj.put("module", moduleStr);

		return activeObj;
	}

	/*
	 * 将服务返回的授权字符串转换为以#分隔字段名和字段值的格式
	 */
	private String parseLicenseString(String license) {
		int startIndex, endIndex;
		String temp = "";

		// Skips the label and one separator character; each value ends one character before the
		// next label.
		startIndex = license.indexOf("UserSerialID") + "UserSerialID".length() + 1;
		endIndex = license.indexOf("Modules") - 1;
		temp += "#UserSerialID#" + license.substring(startIndex, endIndex);

		// endIndex sits one before the label, so adding its length plus 2 moves past the label and
		// one separator. If "Modules" starts at 40, endIndex is 39 and the value starts at 48.
		startIndex = endIndex + "Modules".length() + 2;
		endIndex = license.indexOf("Version") - 1;
		temp += "#Modules#" + license.substring(startIndex, endIndex);

		startIndex = endIndex + "Version".length() + 2;
		endIndex = license.indexOf("StartDate") - 1;
		temp += "#Version#" + license.substring(startIndex, endIndex);

		startIndex = endIndex + "StartDate".length() + 2;
		endIndex = license.indexOf("ExpiredDate") - 1;
		temp += "#StartDate#" + license.substring(startIndex, endIndex);

		startIndex = endIndex + "ExpiredDate".length() + 2;
		endIndex = license.indexOf("DeviceIDType") - 1;
		temp += "#ExpiredDate#" + license.substring(startIndex, endIndex);

		startIndex = endIndex + "DeviceIDType".length() + 2;
		// Takes the first '#' in the whole string; a missing label or '#' makes indexOf return -1,
		// and substring then throws, which the worker reports through otherErrors.
		endIndex = license.indexOf("#") - 1;
		temp += "#DeviceIDType#" + license.substring(startIndex, endIndex);

		// Starts just after '#', because endIndex was one before it; the device ID is read as
		// exactly 32 characters.
		startIndex = endIndex + "#".length() + 1;
		endIndex = startIndex + 32;
		temp += "#DeviceID#" + license.substring(startIndex, endIndex);

		startIndex = endIndex + 2;
		endIndex = license.length();
		temp += "#LicCode#" + license.substring(startIndex, endIndex);

		return temp;
	}

	/**
	 * Creates the directory chain if needed and throws IllegalArgumentException when that fails.
	 * Any existing file is replaced, and I/O errors are only printed.
	 */
	private void writeFile(String filePath, String filename, String content) {
		File dir = new File(filePath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IllegalArgumentException(filePath + " is not a correct directory");
			}
		}
		File file = new File(filePath, filename);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
			// The file was just recreated, so its length is 0 and the content is written from the
			// start.
			accessFile.seek(file.length());
			accessFile.write(content.getBytes());
			accessFile.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void saveLicense(JSONObject licObj) throws JSONException {
		// Without "data" nothing is stored and no message is posted.
		if (licObj.has("data")) {
			String data = licObj.getString("data");
			String temp = parseLicenseString(data);

			// The UUID is the same 32 characters that parseLicenseString reads as the device ID,
			// right after the first '#'.
			int startIndex = data.indexOf("#") + "#".length();
			int endIndex = startIndex + 32;
			String uuidCode = data.substring(startIndex, endIndex);

			String licenseXmlName = null;
			// In the app directory the license is "<uuid>.slm"; its mirror in the config directory
			// is named ".slm<uuid>"; syncLicenseFiles uses the same pair.
			String licenseSoName = ".slm";
			if (uuidCode != null && !uuidCode.isEmpty()) {
				licenseXmlName = uuidCode + ".slm";
				licenseSoName = ".slm" + uuidCode;
			}

			// Points Environment at the app directory and records the path and license type in the
			// "RecycleLicense" preferences; commit writes them synchronously.
			Environment.setLicenseType(LicenseType.UUID);
			Environment.setAppLicensePath(mRecycleLicenseDirectory);
			SharedPreferences mySharedPreferences = appContext.getSharedPreferences("RecycleLicense", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("APP_LICENSE_PATH", mRecycleLicenseDirectory);
			editor.putInt("LICENSE_TYPE", LicenseType.UUID.getUGCValue());
			editor.commit();

			// Both directories are emptied before verification, so an older license or UUID cache
			// never sits next to the new one.
			File myFolderPath = new File(mRecycleLicenseDirectory);
			if (!myFolderPath.exists()) {
				myFolderPath.mkdir();
			} else {
				File[] childFiles = myFolderPath.listFiles();
				if (childFiles != null) {
					int localLicenseCount = childFiles.length;
					for (int index = 0; index < localLicenseCount; index++) {
						childFiles[index].delete();//删除已存在文件
					}
				}
			}

			File configPath = new File(configLicenseDirectory);
			if (!configPath.exists()) {
				configPath.mkdirs();
			} else {
				File[] fileArray = configPath.listFiles();
				if (fileArray != null) {
					int size = fileArray.length;
					for (int index = 0; index < size; index++) {
						fileArray[index].delete();
					}
				}
			}

			// Only a valid verification copies the license file into the mirror directory and
			// caches the UUID in both places. An invalid one posts 213 with the status text, which
			// reaches activateFailed.
			if (Environment.verifyLicenseCode(temp).isLicenseValid()) {
				LegendClickListener.copyFile(new File(mRecycleLicenseDirectory, licenseXmlName), new File(configLicenseDirectory, licenseSoName));
				// 缓存UUID，供绑定、回收和升级时读取
				writeFile(mRecycleLicenseDirectory, ".core.so", uuidCode);
				writeFile(configLicenseDirectory, ".core.so", uuidCode);
			} else {
				Message msg = handler.obtainMessage(213);
				msg.obj = Environment.getLicenseStatus().toString();
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Maps a service code to a Handler message with fixed English text; the service's own
	 * description is only logged, and only for 212.
	 */
	private void dispatchErrorCode(int code, String message) {
		switch (code) {
			// 200 is reported as success with a freshly read status.
			case 200:
				Message msg = handler.obtainMessage(200);
				msg.obj = Environment.getLicenseStatus();
				handler.sendMessage(msg);
				return;
			case 201:
				Message m201Msg = handler.obtainMessage(201);
				m201Msg.obj = "app key is null";
				handler.sendMessage(m201Msg);
				return;
			case 202:
				Message m202Msg = handler.obtainMessage(202);
				m202Msg.obj = "user serial is null";
				handler.sendMessage(m202Msg);
				return;
			case 203:
				Message m203Msg = handler.obtainMessage(203);
				m203Msg.obj = "modules is null";
				handler.sendMessage(m203Msg);
				return;
			case 204:
				Message m204Msg = handler.obtainMessage(204);
				m204Msg.obj = "old user serial not exist!";
				handler.sendMessage(m204Msg);
				return;
			case 205:
				Message m205Msg = handler.obtainMessage(205);
				m205Msg.obj = "out of license count.";
				handler.sendMessage(m205Msg);
				return;
			case 206:
				Message m206Msg = handler.obtainMessage(206);
				m206Msg.obj = "modules update failed.";
				handler.sendMessage(m206Msg);
				return;
			case 207:
				Message m207Msg = handler.obtainMessage(207);
				m207Msg.obj = "uuid is null.";
				handler.sendMessage(m207Msg);
				return;
			case 208:
				Message m208Msg = handler.obtainMessage(208);
				m208Msg.obj = "phone number is null.";
				handler.sendMessage(m208Msg);
				return;
			case 209:
				Message m209Msg = handler.obtainMessage(209);
				m209Msg.obj = "uuid not exist.";
				handler.sendMessage(m209Msg);
				return;
			case 210:
				Message m210Msg = handler.obtainMessage(210);
				m210Msg.obj = "both uuid and phonenuber are null.";
				handler.sendMessage(m210Msg);
				return;
			case 211:
				Message m211Msg = handler.obtainMessage(211);
				m211Msg.obj = "new user serial is not exist.";
				handler.sendMessage(m211Msg);
				return;
			case 212:
				Message m212Msg = handler.obtainMessage(212);
				m212Msg.obj = "old user serial and uuid are not match.";
				handler.sendMessage(m212Msg);
				Log.e("LicenseSdk", message);
				return;
			case 213:
				Message m213Msg = handler.obtainMessage(213);
				m213Msg.obj = "license generate failed.";
				handler.sendMessage(m213Msg);
				return;
			case 214:
				Message m214Msg = handler.obtainMessage(214);
				m214Msg.obj = "phone number is limited.";
				handler.sendMessage(m214Msg);
				return;
			// A service code of 12345 takes the same branch as 215.
			case 12345:
			case 215:
				Message m215Msg = handler.obtainMessage(215);
				m215Msg.obj = "version is null.";
				handler.sendMessage(m215Msg);
				return;
			case 216:
				Message m216Msg = handler.obtainMessage(216);
				m216Msg.obj = "version is limited, 8C is not support.";
				handler.sendMessage(m216Msg);
				return;
			case 217:
				Message m217Msg = handler.obtainMessage(217);
				m217Msg.obj = "user serial could only be used to upgrade.";
				handler.sendMessage(m217Msg);
				return;
			case 218:
				Message m218Msg = handler.obtainMessage(218);
				m218Msg.obj = "phone number is not exist.";
				handler.sendMessage(m218Msg);
				return;
			case 219:
				Message m219Msg = handler.obtainMessage(219);
				m219Msg.obj = "phone number and uuid are not match.";
				handler.sendMessage(m219Msg);
				return;
			case 220:
				Message m220Msg = handler.obtainMessage(220);
				m220Msg.obj = "module is not exist.";
				handler.sendMessage(m220Msg);
				return;
			// Unlisted codes become 12345 with the code in the text; 299, for example, reaches
			// otherErrors as "License Error Code 299".
			default:
				String err = "License Error Code " + code;
				Message errMsg = handler.obtainMessage(12345);
				errMsg.obj = err;
				handler.sendMessage(errMsg);

				Log.e("LicenseSdk", err);
				break;
		}

	}

	/**
	 * Returns the cached UUID, or null when neither ".core.so" copy exists. The existence flags
	 * are taken before any copying, so the checks below see the original state.
	 */
	String getLocalUuid() {
		File uuidFileRecycle = new File(mRecycleLicenseDirectory, ".core.so");
		boolean recycleUuidExist = uuidFileRecycle.exists();
		File uuidFileCache = new File(configLicenseDirectory, ".core.so");
		boolean cacheUuidExist = uuidFileCache.exists();
		// 同步数据
		if (cacheUuidExist && !recycleUuidExist) {
			LegendClickListener.copyFile(uuidFileCache, uuidFileRecycle);
		}
		if (!cacheUuidExist && recycleUuidExist) {
			LegendClickListener.copyFile(uuidFileRecycle, uuidFileCache);
		}
		//本地缓存文件都不存在
		if (!cacheUuidExist && !recycleUuidExist) {
			return null;
		}
		try {
			// Always reads the app-directory copy, which the copy above has restored if only the
			// mirror existed; on an I/O error the previous value is kept.
			localUuid = LegendClickListener.readFile(uuidFileRecycle);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also restores the license file for this UUID in whichever directory lacks it.
		syncLicenseFiles(localUuid);

		return localUuid;

	}

	/**
	 * Deletes every entry in both license directories, then resets the cached UUID and
	 * licenseActive so the next activation really contacts the service.
	 */
	public void clearLocalLicense() {
		File file = new File(mRecycleLicenseDirectory);
		if (file.exists()) {
			File[] childFiles = file.listFiles();
			int localLicenseCount = childFiles.length;
			for (int index = 0; index < localLicenseCount; index++) {
				childFiles[index].delete();//删除已存在文件
			}
		}
		File configFile = new File(configLicenseDirectory);
		if (configFile.exists()) {
			File[] fileArray = configFile.listFiles();
			int size = fileArray.length;
			for (int index = 0; index < size; index++) {
				fileArray[index].delete();
			}
		}
		localUuid = null;
		licenseActive = false;
		this.getLicenseStatus();
	}

	/**
	 * Copies the license file for the given UUID from whichever directory holds it into the one
	 * that lacks it; when both or neither exist nothing happens.
	 */
	private void syncLicenseFiles(String uuid) {
		String licenseXmlName = null;
		String licenseSoName = ".slm";
		if (uuid != null && !uuid.isEmpty()) {
			licenseXmlName = uuid + ".slm";
			licenseSoName = ".slm" + uuid;
		}
		File licFileRecycle = new File(mRecycleLicenseDirectory, licenseXmlName);
		boolean recycleLicExist = licFileRecycle.exists();
		File licFileCache = new File(configLicenseDirectory, licenseSoName);
		boolean cacheLicExist = licFileCache.exists();
		// 同步数据
		if (cacheLicExist && !recycleLicExist) {
			LegendClickListener.copyFile(licFileCache, licFileRecycle);
		}
		if (!cacheLicExist && recycleLicExist) {
			LegendClickListener.copyFile(licFileRecycle, licFileCache);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the manager, so callbacks
	 * run there; getInstance therefore has to be called on a thread that has a Looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Routes each message: 200 goes to success. Codes 201–203, 205, 213, 217 and 220 go to
			// activateFailed; 204, 206, 211 and 212 to upgradeFailed; 207, 208 and 214 to
			// bindPhoneNumberFailed; 209, 210, 218 and 219 to recycleLicenseFailed; 215, 216 and
			// 12345 to otherErrors. Unknown codes are ignored.
			switch (msg.what) {
				case 200:
					Iterator<RecycleLicenseCallback> iter = callbacks.iterator();
					while (iter.hasNext()) {
						RecycleLicenseCallback li = iter.next();
						li.success((LicenseStatus) msg.obj);
					}
					break;
				case 201:
					Iterator<RecycleLicenseCallback> iter201 = callbacks.iterator();
					while (iter201.hasNext()) {
						RecycleLicenseCallback li = iter201.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				case 202:
					Iterator<RecycleLicenseCallback> iter202 = callbacks.iterator();
					while (iter202.hasNext()) {
						RecycleLicenseCallback li = iter202.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				case 203:
					Iterator<RecycleLicenseCallback> iter203 = callbacks.iterator();
					while (iter203.hasNext()) {
						RecycleLicenseCallback li = iter203.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				case 204:
					Iterator<RecycleLicenseCallback> iter204 = callbacks.iterator();
					while (iter204.hasNext()) {
						RecycleLicenseCallback li = iter204.next();
						li.upgradeFailed((String) msg.obj);
					}
					break;
				case 205:
					Iterator<RecycleLicenseCallback> iter205 = callbacks.iterator();
					while (iter205.hasNext()) {
						RecycleLicenseCallback li = iter205.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				case 206:
					Iterator<RecycleLicenseCallback> iter206 = callbacks.iterator();
					while (iter206.hasNext()) {
						RecycleLicenseCallback li = iter206.next();
						li.upgradeFailed((String) msg.obj);
					}
					break;
				case 207:
					Iterator<RecycleLicenseCallback> iter207 = callbacks.iterator();
					while (iter207.hasNext()) {
						RecycleLicenseCallback li = iter207.next();
						li.bindPhoneNumberFailed((String) msg.obj);
					}
					break;
				case 208:
					Iterator<RecycleLicenseCallback> iter208 = callbacks.iterator();
					while (iter208.hasNext()) {
						RecycleLicenseCallback li = iter208.next();
						li.bindPhoneNumberFailed((String) msg.obj);
					}
					break;
				case 209:
					Iterator<RecycleLicenseCallback> iter209 = callbacks.iterator();
					while (iter209.hasNext()) {
						RecycleLicenseCallback li = iter209.next();
						li.recycleLicenseFailed((String) msg.obj);
					}
					break;
				case 210:
					Iterator<RecycleLicenseCallback> iter210 = callbacks.iterator();
					while (iter210.hasNext()) {
						RecycleLicenseCallback li = iter210.next();
						li.recycleLicenseFailed((String) msg.obj);
					}
					break;
				case 211:
					Iterator<RecycleLicenseCallback> iter211 = callbacks.iterator();
					while (iter211.hasNext()) {
						RecycleLicenseCallback li = iter211.next();
						li.upgradeFailed((String) msg.obj);
					}
					break;
				case 212:
					Iterator<RecycleLicenseCallback> iter212 = callbacks.iterator();
					while (iter212.hasNext()) {
						RecycleLicenseCallback li = iter212.next();
						li.upgradeFailed((String) msg.obj);
					}
					break;
				case 213:
					Iterator<RecycleLicenseCallback> iter213 = callbacks.iterator();
					while (iter213.hasNext()) {
						RecycleLicenseCallback li = iter213.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				case 214:
					Iterator<RecycleLicenseCallback> iter214 = callbacks.iterator();
					while (iter214.hasNext()) {
						RecycleLicenseCallback li = iter214.next();
						li.bindPhoneNumberFailed((String) msg.obj);
					}
					break;
				case 215:
					Iterator<RecycleLicenseCallback> iter215 = callbacks.iterator();
					while (iter215.hasNext()) {
						RecycleLicenseCallback li = iter215.next();
						li.otherErrors((String) msg.obj);
					}
					break;
				case 216:
					Iterator<RecycleLicenseCallback> iter216 = callbacks.iterator();
					while (iter216.hasNext()) {
						RecycleLicenseCallback li = iter216.next();
						li.otherErrors((String) msg.obj);
					}
					break;
				case 217:
					Iterator<RecycleLicenseCallback> iter217 = callbacks.iterator();
					while (iter217.hasNext()) {
						RecycleLicenseCallback li = iter217.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				case 218:
					Iterator<RecycleLicenseCallback> iter218 = callbacks.iterator();
					while (iter218.hasNext()) {
						RecycleLicenseCallback li = iter218.next();
						li.recycleLicenseFailed((String) msg.obj);
					}
					break;
				case 219:
					Iterator<RecycleLicenseCallback> iter219 = callbacks.iterator();
					while (iter219.hasNext()) {
						RecycleLicenseCallback li = iter219.next();
						li.recycleLicenseFailed((String) msg.obj);
					}
					break;
				case 220:
					Iterator<RecycleLicenseCallback> iter220 = callbacks.iterator();
					while (iter220.hasNext()) {
						RecycleLicenseCallback li = iter220.next();
						li.activateFailed((String) msg.obj);
					}
					break;
				// Query result; every registered callback receives the same list.
				case 45678:
					Iterator<RecycleLicenseCallback> iter45678 = callbacks.iterator();
					while (iter45678.hasNext()) {
						RecycleLicenseCallback li = iter45678.next();
						li.queryResult((ArrayList<Module>) msg.obj);
					}
					break;
				case 56789:
					Iterator<LicenseListener> iter2001 = listeners.iterator();
					while (iter2001.hasNext()) {
						LicenseListener listener = iter2001.next();
						listener.onUuidMissing((String) msg.obj);
					}
					break;
				case 12345:
					Iterator<RecycleLicenseCallback> iter12345 = callbacks.iterator();
					while (iter12345.hasNext()) {
						RecycleLicenseCallback li = iter12345.next();
						li.otherErrors((String) msg.obj);
					}
					break;
				// Confirmed UUID: listeners hear about it first, then the license is marked active
				// on the Handler's thread.
				case 2000:
					Iterator<LicenseListener> iter2000 = listeners.iterator();
					while (iter2000.hasNext()) {
						LicenseListener listener = iter2000.next();
						listener.onUuidFound((String) msg.obj);
					}
					licenseActive = true;
					break;
				case 2001:
				case 2007:
				case 2009:
					Iterator<LicenseListener> iter2009 = listeners.iterator();
					while (iter2009.hasNext()) {
						LicenseListener li = iter2009.next();
						li.onReady((Context) msg.obj);
					}
					break;
				default:
					break;
			}

		}

	};

	/**
	 * Adds one module for each "data" entry that carries "code". Codes missing from the table add
	 * null, and a JSON error stops the loop with the entries read so far kept.
	 */
	private void parseModules(JSONObject object, ArrayList<Module> modules) {
		try {
			if (object.has("data")) {
				JSONArray array = object.getJSONArray("data");
				for (int index = 0; index < array.length(); index++) {
					JSONObject tempObj = array.getJSONObject(index);
					if (tempObj.has("code")) {
						int code = tempObj.getInt("code");
						modules.add(moduleFromCode(code));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Codes are single bits. For example, 4096 gives Plot3D_Dev; 65536, 131072 and any unlisted
	 * code give null.
	 */
	private Module moduleFromCode(int code) {
		Module module = null;
		switch (code) {
			case 1:
				module = Module.Core_Dev;
				break;
			case 2:
				module = Module.Core_Runtime;
				break;
			case 4:
				module = Module.Navigation_Dev;
				break;
			case 8:
				module = Module.Navigation_Runtime;
				break;
			case 16:
				module = Module.Realspace_Dev;
				break;
			case 32:
				module = Module.Realspace_Runtime;
				break;
			case 64:
				module = Module.Plot_Dev;
				break;
			case 128:
				module = Module.Plot_Runtime;
				break;
			case 256:
				module = Module.Industry_Navigation_Dev;
				break;
			case 512:
				module = Module.Industry_Navigation_Runtime;
				break;
			case 1024:
				module = Module.Indoor_Navigation_Dev;
				break;
			case 2048:
				module = Module.Indoor_Navigation_Runtime;
				break;
			case 4096:
				module = Module.Plot3D_Dev;
				break;
			case 8192:
				module = Module.Plot3D_Runtime;
				break;
			case 16384:
				module = Module.Realspace_Analyst_Dev;
				break;
			case 32768:
				module = Module.Realspace_Analyst_Runtime;
				break;
			case 262144:
				module = Module.Realspace_Effect_Dev;
				break;
			case 524288:
				module = Module.Realspace_Effect_Runtime;
				break;
		}
		return module;
	}

	static class HttpClientFactory {

		private static HttpClientFactory instance = null;

		private HttpClientFactory() {
		}

		/**
		 * Synchronized lazy singleton, so concurrent first calls still share one factory.
		 */
		public synchronized static HttpClientFactory getInstance2() {
			if (instance == null) {
				instance = new HttpClientFactory();
			}
			return instance;
		}

		/**
		 * Registers plain HTTP on port 80 and HTTPS on port 443 through the keystore-based
		 * factory. Redirects are disabled, so a 3xx response is returned as is and parsed like any
		 * other body.
		 */
		public synchronized DefaultHttpClient createHttpClient() {
			DefaultHttpClient client = null;
			BasicHttpParams params = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", TrustedSslSocketFactory.loadSocketFactory(), 443));

			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(manager, params);
			client.setRedirectHandler(new RedirectHandler() {

				@Override
				public URI getLocationURI(HttpResponse response, HttpContext context) {
					return null;
				}

				@Override
				public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
					return false;
				}

			});
			return client;
		}

		// 使用内置密钥库的SSL套接字工厂
		static class TrustedSslSocketFactory extends SSLSocketFactory {
			private SSLContext sslContext;

			public TrustedSslSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
					UnrecoverableKeyException {
				super(truststore);
				try {
					sslContext = SSLContext.getInstance("TLS");
					KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
					keyManagerFactory.init(truststore, "<keystore-password>".toCharArray());
					sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
				} catch (Exception e) {
				}
			}

			@Override
			public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
				// Layers TLS over an existing socket, then checks the host name with the parent's
				// verifier, which throws when the certificate does not match.
				SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
				getHostnameVerifier().verify(host, sslSocket);
				return sslSocket;
			}

			@Override
			public Socket createSocket() throws IOException {
				// Returns an unconnected socket; the connection manager connects it and runs the
				// handshake later.
				return sslContext.getSocketFactory().createSocket();
			}

			/**
			 * The first load creates an empty keystore, and the second fills it from the asset
			 * stream. Any failure is logged and null is returned.
			 */
			public static SSLSocketFactory loadSocketFactory() {
				SSLSocketFactory factory = null;
				try {
					KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					keyStore.load(null, null);
					InputStream ins = appContext.getAssets().open("ver/online.bks"); // 得到证书的输入流
					keyStore.load(ins, "<keystore-password>".toCharArray());
					factory = new TrustedSslSocketFactory(keyStore);
				} catch (Throwable e) {
					Log.d("SSLTrustAllSocketFactory", e.getMessage());
					e.printStackTrace();
				}
				return factory;
			}
		}
	}


	/**
	 * Receives the outcome of checkUuidExists on the Handler's thread.
	 */
	interface LicenseListener {
		void onUuidFound(String uuid);

		void onUuidMissing(String uuid);

		void onReady(Context context);
	}

	/**
	 * Returns false before the first getInstance call, when there is no connectivity service or no
	 * active network; otherwise the network must be both available and connected.
	 */
	public static boolean isNetworkConnected() {
		boolean isValid = false;
		if (appContext != null) {
			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context
					.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				isValid = info.isAvailable() && info.isConnected();
			}
		}
		return isValid;
	}

	/**
	 * Each registered callback receives every message for its kind, on the Handler's thread, so
	 * callbacks may update the UI directly.
	 */
	public interface RecycleLicenseCallback {

		/**
		 * 成功回调
		 *
		 */
		void success(LicenseStatus status);

		/**
		 * 激活失败回调
		 *
		 */
		void activateFailed(String reason);

		/**
		 * 升级失败回调
		 *
		 */
		void upgradeFailed(String reason);

		/**
		 * 绑定手机号失败回调
		 *
		 */
		void bindPhoneNumberFailed(String reason);

		/**
		 * 回收失败回调
		 *
		 */
		void recycleLicenseFailed(String reason);

		/**
		 * 查询的回调
		 *
		 */
		void queryResult(ArrayList<Module> modules);
		
		/**
		 * 其他异常回调
		 *
		 */
		void otherErrors(String reason);

	}
}
