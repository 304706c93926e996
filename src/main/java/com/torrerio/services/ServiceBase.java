/*
 * Base for service classes that call an iServer or iPortal REST endpoint over HTTP and report
 * results to a registered ResponseCallback. Subclasses run the blocking helpers off the UI thread,
 * such as downloadJSONObject, isUrlDatasetExisted and addDatasetOnServer. These helpers write a
 * status code and payload into a Message, which is then delivered through mHandle to the matching
 * callback method. The shared mUrl is normalised on construction or setUrl. NamesInUrl splits a
 * data URL into its service, datasource and dataset parts. ThrottledRunner caps concurrent
 * background tasks at three, and a queued task starts only when enqueue or onTaskFinished finds a
 * free slot.
 */
package com.torrerio.services;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.DatasetType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <p>
 * ServiceBase为Service基类,提供与iServer服务交互的基本功能。
 * <p>
 * 各个服务类应继承此基类。
 *
 */
public abstract class ServiceBase {

	/**
	 * 连接失败状态码
	 */
	public static final int Connect_Faild = 160;	
	/**
	 * 连接成功状态码
	 */	
	public static final int Connect_Success = 161;
	/**
	 * 响应成功状态码
	 */	
	public static final int Rosponse_Success = 162;	
	/**
	 * 请求失败状态码
	 */	
	public static final int Request_Faild = 163;
	/**
	 * 请求成功状态码
	 */	
	public static final int Request_Success = 164;
	/**
	 * DataService请求结束的标识码
	 */	
	public static final int DataService_Finished = 165;
	
	/**
	 * AddFeature成功的标识码
	 */	
	public static final int AddFeature_Success = 168;
	
	/**
	 * Stays null until setResponseCallback succeeds; while it is null, mHandle logs and drops
	 * every message.
	 */
	protected ResponseCallback mCallback = null;
	protected boolean isDataServiceRunning = false;

    /**
     * Remains null when the constructor receives null, so getUrl then returns null.
     */
    protected String mUrl = null;
    public ServiceBase(String url) {
        if (url == null) {
            return;
        }

        mUrl = encodeChineseUrl(url);//将网址中的中文转换为utf-8编码

        if (!url.contains("/iserver") && !url.contains("/iportal"))
        {
            Log.w("ServiceBase", "Default server name is 'iserver'. if it has been changed, call setServerName()");
            mUrl += "/iserver";
        }
    }
    
    /**
     * Same normalisation as the constructor, but a null url keeps the previous mUrl instead of
     * leaving it null.
     */
    public void setUrl(String url) {
    	if (url == null) {
            return;
        }

        mUrl = encodeChineseUrl(url);//将网址中的中文转换为utf-8编码

        if (!url.contains("/iserver") && !url.contains("/iportal"))
        {
            Log.w("ServiceBase", "Default server name is 'iserver'. if it has been changed, call setServerName()");
            mUrl += "/iserver";
        }
    }
    /**
     * 获取当前Service关联的Url
     * @return 与该Service相关联URL
     */
    public String getUrl() {
        return mUrl;
    }

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the service, so
	 * callbacks run on that thread rather than on the worker that filled the Message.
	 */
	protected Handler mHandle = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			if (mCallback == null)
			{
				Log.e("Service", "ResponseCallback is null");
				return;
			}
			// Payload rules: Rosponse_Success needs a FeatureSet, and AddFeature_Success needs an
			// obj whose text parses as an int, otherwise Integer.valueOf throws
			// NumberFormatException. Codes without a case, such as Connect_Faild, are ignored.
			switch (msg.what)
			{
			case Rosponse_Success:
				mCallback.receiveResponse((FeatureSet) msg.obj);
				break;
			case Request_Faild:
				mCallback.requestFailed(msg.obj.toString());
				break;
			case Request_Success:
				mCallback.requestSuccess();
				break;
			case DataService_Finished:
				mCallback.dataServiceFinished(msg.obj.toString());
				break;
			case AddFeature_Success:
				mCallback.addFeatureSuccess((Integer) Integer.valueOf(msg.obj.toString()));
				break;
			default:
				break;
			}

		}
	};

    /**
     * 注册查询结果的回调接口
     * 
     * @param callback - ResponseCallback接口
     * @return 注册回调接口是否成功
     */
    public boolean setResponseCallback(ResponseCallback callback) {
    	// A null callback is rejected and any earlier callback stays registered.
    	if (callback == null)
        {
            return false;
        }
    	
        mCallback = callback;
        return true;
    }

    /**
     * 获取回调接口
     * @return 已经注册的ResponseCallback
     */
    public ResponseCallback getResponseCallback() {
        return mCallback;
    }
    
    /**
     * 将字符串中的中文部分转换为utf-8编码，防止无法识别中文符号
     * 
     * @param str - 需要转换的字符串
     * @return 转换后的字符串
     */
    private String encodeChineseUrl(String str) {
    	Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
    	Matcher m = p.matcher(str);
    	StringBuffer sb=new StringBuffer();
    	while(m.find()){
    		try {
				// URLEncoder output has no '$' or backslash, so appendReplacement takes it
				// literally rather than as a group reference.
				m.appendReplacement(sb,URLEncoder.encode(m.group(0),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	// Copies the text after the last match; without it, anything following the final Chinese
    	// run would be lost.
    	m.appendTail(sb);
    	return sb.toString();
    }

    /**
     * 根据URL请求Json格式数据,该方法请求时间较长,不宜直接在UI线程中调用
     * @param url - 请求数据的url
     * @param method - 请求数据的方式
     * @param msg - 要返回给Handler的Message对象
     * @param entity - url参数实体
     * @return Json格式的数据对象
     */
    protected JSONObject downloadJSONObject(String url, String method, Message msg,JSONArray entity) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams params = httpclient.getParams();
        // The socket timeout bounds waiting for response data at 60 s, and the connection timeout
        // bounds connecting at 25 s.
        params.setIntParameter("http.socket.timeout", 60 * 1000);// 设置60秒的超时时间
        params.setIntParameter("http.connection.timeout", 25 * 1000);

        HttpPost httpRequest = new HttpPost();
        try {
            // The request is always a POST, and the intended verb travels in the _method query
            // parameter. For example, url ".../features" with method "GET" becomes
            // ".../features.json?_method=GET".
            httpRequest.setURI(new URI(url + ".json?_method=" + method));
            if (entity!=null)
            {
				httpRequest.setEntity(new StringEntity(entity.toString(), "UTF-8"));
			}
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            // The body is read before the status is checked so that the error branch can parse it.
            String strResult = EntityUtils.toString(httpResponse.getEntity(),
                    "UTF-8");
            StatusLine status = httpResponse.getStatusLine();

            // Only 200 and 201 count as success. The body must be a JSON object; an array or
            // non-JSON body throws and ends in the catch below.
            if (status.getStatusCode() == HttpStatus.SC_OK
                    || status.getStatusCode() == HttpStatus.SC_CREATED) {
                JSONObject jsonObject = new JSONObject(strResult);
                return jsonObject;
            } else {
                // Other statuses expect a body like {"error":{"errorMsg":...}}. The message text
                // becomes msg.obj under Request_Faild, and the caller is left to send msg.
                JSONObject jsonObject = new JSONObject(strResult);
                String errorMsg = jsonObject.getJSONObject("error")
                        .getString("errorMsg");
                msg.what = Request_Faild;
                msg.obj = errorMsg;
                return null;
            }

        } catch (Exception e) {
            // Any exception, including a missing "error" key, stores the exception in msg.obj and
            // leaves msg.what as the caller set it; null is then returned.
            msg.obj = e;
        }
        return null;
    }
    
    /**
     * 根据字符串，返回对应的数据集类型
     * @param typeStr - 数据集类型字符串.
     * @return 返回数据集类型
     */
    protected DatasetType getDatasetType(String typeStr) {
        // Matching is exact and case-sensitive. The names are distinct, so at most one branch
        // assigns, and an unknown string yields null.
        if(typeStr == null) {
            return null;
        }
        
        DatasetType result = null;
        
        if(typeStr.equals("POINT")) {
            result = DatasetType.POINT;
        }
        
        if(typeStr.equals("LINE")) {
            result = DatasetType.LINE;
        }
        
        if(typeStr.equals("REGION")) {
            result = DatasetType.REGION;
        }
        
        if(typeStr.equals("TEXT")) {
            result = DatasetType.TEXT;
        }
        
        if(typeStr.equals("CAD")) {
            result = DatasetType.CAD;
        }
        
        if(typeStr.equals("IMAGE")) {
            result = DatasetType.IMAGE;
        }
        
        if(typeStr.equals("NETWORK")) {
            result = DatasetType.NETWORK;
        }
        
        if(typeStr.equals("TABULAR")) {
            result = DatasetType.TABULAR;
        }
        
        if(typeStr.equals("GRID")) {
            result = DatasetType.GRID;
        }
        
        if(typeStr.equals("POINT3D")) {
            result = DatasetType.POINT3D;
        } else if (typeStr.equals("LINE3D")) {
            result = DatasetType.LINE3D;
        }else if (typeStr.equals("REGION3D")) {
            result = DatasetType.REGION3D;
        }
        
        return result;
    }
    
    /**
     * 判断URL对应的数据是否存在
     * @param url - 要检查的url
     * @param msg - 要返回给Handler的Message对象
     * @return 指定URL的数据是否存
     */
    protected boolean isUrlDatasetExisted(String url, Message msg) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams params = httpclient.getParams();
        params.setIntParameter("http.socket.timeout", 60 * 1000);// 设置60秒的超时时间
        // The connection timeout here is 5 s, shorter than in downloadJSONObject.
        params.setIntParameter("http.connection.timeout", 5 * 1000);

        HttpGet httpRequest = new HttpGet();
        try {
            // Existence is probed with a plain GET on url + ".json".
            httpRequest.setURI(new URI(url + ".json"));

            HttpResponse httpResponse = httpclient.execute(httpRequest);

            String strResult = EntityUtils.toString(httpResponse.getEntity(),
                    "UTF-8");
            StatusLine status = httpResponse.getStatusLine();

            if (status.getStatusCode() == HttpStatus.SC_OK
                    || status.getStatusCode() == HttpStatus.SC_CREATED) {
                return true;
            } else if (status.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                String errorMsg = "Not Found: " + url;
                msg.what = Request_Faild;
                msg.obj = errorMsg;
                return false;
            } else {
                JSONObject jsonObject = new JSONObject(strResult);
                String errorMsg = jsonObject.getJSONObject("error")
                        .getString("errorMsg");
                msg.what = Request_Faild;
                msg.obj = errorMsg;
                return false;
            }

        } catch (Throwable e) {
            // Network, URI and JSON failures are rethrown as they are, unwrapped, even though the
            // method declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }
    
    /***
     * 添加数据集到服务端.
     * @param url - 要添加的数据集URL
     * @param datasetName - 数据集名字
     * @param datasetType - 数据集类型
     * @param msg - Message对象
     * @return 是否添加成功
     */
    protected boolean addDatasetOnServer(String url, String datasetName, DatasetType datasetType, Message msg) {
        // All four arguments must be non-null; otherwise false is returned before any request is
        // made.
        if(url == null || datasetName == null || datasetType == null || msg == null) {
            mHandle.obtainMessage(Request_Faild).obj = "IllegalArgument for createDatasetOnserver";
            return false;
        }
        
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams params = httpclient.getParams();
        params.setIntParameter("http.socket.timeout", 60 * 1000);// 设置60秒的超时时间
        params.setIntParameter("http.connection.timeout", 5 * 1000);

        HttpPost httpRequest = new HttpPost();
        try {
            // Creates the dataset by POSTing {"datasetType":..., "datasetName":...} to the
            // datasource's datasets collection. The type text comes from datasetType.toString().
            httpRequest.setURI(new URI(url + "/datasets.json"));
            
            JSONObject params4server = new JSONObject();
            params4server.put("datasetType", datasetType.toString());
            params4server.put("datasetName", datasetName);
            
            httpRequest.setEntity(new StringEntity(params4server.toString(), "UTF-8"));
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            String strResult = EntityUtils.toString(httpResponse.getEntity(),
                    "UTF-8");
            StatusLine status = httpResponse.getStatusLine();

            // 200 or 201 means created. Any other status puts the server's errorMsg into msg under
            // Request_Faild and returns false.
            if (status.getStatusCode() == HttpStatus.SC_OK
                    || status.getStatusCode() == HttpStatus.SC_CREATED) {
                return true;
            } else {
                JSONObject jsonObject = new JSONObject(strResult);
                String errorMsg = jsonObject.getJSONObject("error")
                        .getString("errorMsg");
                msg.what = Request_Faild;
                msg.obj = errorMsg;
                return false;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * type must be non-null because equals is called on it. An unknown name returns null, and the
     * 2D and 3D names are distinct, so at most one geometry is built.
     */
    protected Geometry createGeoByType(String type) {
        Geometry result = null;
        if(type.equals("POINT")) {
            result = new GeoPoint();
        } else if(type.equals("LINE")) {
            result = new GeoLine();
        } else if(type.equals("REGION")) {
            result = new GeoRegion();
        } else if(type.equals("TEXT")) {
            result = new GeoText();
        }
        
        if(type.equals("POINT3D")){
            result = new GeoPoint3D();
        }
        else if(type.equals("LINE3D"))
            {
            result = new GeoLine3D();
        }
        else if(type.equals("REGION3D"))
            {
            result =new GeoRegion3D();
        }

    	return result;
    }

    /**
     * 解析URL，获取服务名称/数据源名称/数据集名称
     */
    public class NamesInUrl {
    	/**
    	 * Each field stays null when parsing stops before reaching its part of the URL.
    	 */
    	private String serviceName = null;
    	private String datasourceName = null;
    	private String datasetName = null;
    	private String datasourceUrl = null;

    	public NamesInUrl(String url) {
    		parseUrl(url);
    	}

    	private void parseUrl(String url) {
    		if (url == null) {
    			return;
    		}
    		int iCurrentIndex = 0;
    		// 查找url中的/services/
    		String strKey = "/services/";
    		// Each key is located with indexOf from the start of the string, so only its first
    		// occurrence counts.
    		iCurrentIndex = url.indexOf(strKey);
    		int iHostnameIndex = iCurrentIndex; // url中hostname结束的位置

    		if (iCurrentIndex < 0) {
    			Log.e("DataDownloadService", url
    					+ " is not a correct iServer Data url");
    			return;
    		}

    		String hostname = url.substring(0, iHostnameIndex);
    		iCurrentIndex += strKey.length();

    		int iServiceNameIndex = iCurrentIndex;

    		// 查找url中的/data/datasources/
    		strKey = "/data/datasources/";
    		iCurrentIndex = url.indexOf(strKey);

    		if (iCurrentIndex < 0) {
    			Log.e("DataDownloadService", url
    					+ " is not a correct iServer Data url of service");
    			return;
    		}

    		int iServiceNameLastIndex = iCurrentIndex; // url中serviceName结束的位置
    		// Everything between "/services/" and "/data/datasources/" is taken. For
    		// ".../services/data-world/rest/data/datasources/World/datasets/Countries" this gives
    		// "data-world/rest".
    		serviceName = url.substring(iServiceNameIndex, iServiceNameLastIndex);

    		iCurrentIndex += strKey.length();

    		int iDatasourceNameIndex = iCurrentIndex;

    		// 查找url中的/datasets/
    		strKey = "/datasets/";
    		iCurrentIndex = url.indexOf(strKey);
    		if (iCurrentIndex < 0) {
    			Log.e("DataDownloadService", url
    					+ " is not a correct iServer Data url of datasource");
    			return;
    		}

    		int iDatasourceNameLastIndex = iCurrentIndex; // url中datasourceName结束的位置
    		datasourceName = url.substring(iDatasourceNameIndex,
    				iDatasourceNameLastIndex);

    		// Everything before "/datasets/", i.e. the datasource resource URL, e.g.
    		// ".../data/datasources/World".
    		datasourceUrl = url.substring(0, iCurrentIndex);

    		iCurrentIndex += strKey.length();

    		if (iDatasourceNameLastIndex < 0 || iCurrentIndex == iDatasourceNameLastIndex) {
    			Log.e("DataDownloadService", url
    					+ " is not a correct iServer Data url of dataset");
    			return;
    		}
    		// 剩下的就是datasetName
    		datasetName = url.substring(iCurrentIndex);
    	}

    	public String getseviceName() {
    		return serviceName;
    	}

    	public String getDatasourceName() {
    		return datasourceName;
    	}

    	public String getDatasetName() {
    		return datasetName;
    	}

    	public String getDatasourceUrl() {
    		return datasourceUrl;
    	}
    }

    /**
     * 最多同时运行3个任务的任务队列
     */
    static class ThrottledRunner
    {
    	/**
    	 * Created lazily on first getInstance call and then shared by every caller.
    	 */
    	private static ThrottledRunner instance = null;

    	/**
    	 * pendingTasks is a FIFO of tasks not yet started. runningTasks holds started tasks until
    	 * onTaskFinished removes them.
    	 */
    	private Vector<Runnable> pendingTasks = new Vector<Runnable>();
    	private Vector<Runnable> runningTasks = new Vector<Runnable>();

    	private ThrottledRunner() {

    	}

    	public static ThrottledRunner getInstance()
    	{
    		if (instance == null)
    		{
    			instance = new ThrottledRunner();
    		}
    		return instance;
    	}

    	/**
    	 * A null run is not queued but can still start the next pending task. At most one task is
    	 * started per call, and the result is always true.
    	 */
    	public boolean enqueue(Runnable run) {
    		if (run != null)
    			pendingTasks.add(run);

    		if (runningTasks.size() < 3)
    			startNext();

    		return true;
    	}
    	private void startNext() {
    		if (!pendingTasks.isEmpty()) {
    			// The oldest pending task runs on its own new Thread.
    			Runnable runnable = pendingTasks.remove(0);
    			runningTasks.add(runnable);
    			new Thread(runnable).start();
    		}
    	}

    	/**
    	 * The runner never notices completion itself, so every started task must report here or
    	 * its slot stays occupied. Removal uses equals, so the same Runnable instance must be
    	 * passed.
    	 */
    	public boolean onTaskFinished(Runnable run) {
    		runningTasks.remove(run);
    		startNext();
    		return true;
    	}
    }
    
    /**
     * 设置iServer的service名称，比如“iserver”、“iportal”等等
     * 
     * @param serverName - iServer服务的名字
     */
	public void setServerName(String serverName) {
		// A null or empty name is ignored.
		if (serverName == null || serverName.isEmpty()) {
			return;
		}
		mUrl = mUrl.substring(0, mUrl.lastIndexOf('/') + 1) + serverName;
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and T is inferred as RuntimeException at the call site, so
		// checked throwables escape undeclared. The RuntimeException return type lets callers
		// write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
	
}
