/*
 * Sends edits for features and datasets to a remote data service over HTTP and keeps a local
 * vector dataset in step with its server copy. Public methods take a resource URL, or build one
 * from the inherited mUrl and service, datasource and dataset names. They wrap a POST in a
 * Runnable handed to ThrottledRunner and report the outcome only as messages to the inherited
 * handler mHandle. Deletes and updates are sent as POSTs whose query string carries _method=DELETE
 * or _method=PUT. The commit path runs commitDatasetToServer, then commitEnable, then
 * commitToWebDataset, then commitToWebDatasetTable, using a companion dataset named with a
 * "_Table" suffix whose SmInnerFeatureID values (0 or -1) select the rows to upload or delete.
 */
package com.torrerio.services;

import android.os.Message;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供上载服务端数据集的方法。
 * 
 */
public class DataUploadService extends ServiceBase {
	/**
	 * Holds the id that encodeChineseUrl cut from the server's featureUriList. It is written from
	 * inside an addFeature task and is also sent as the obj of the handler message.
	 */
	private String featureId;

	/**
	 * Passes the root URL to ServiceBase. The name-based overloads below build every resource path
	 * by appending to the inherited mUrl.
	 */
	public DataUploadService(String url) {
		super(url);
	}

	/**
	 * 向直接服务或数据集类型的资源添加一条要素。
	 * @param url 直接服务或数据集类型的资源URL地址
	 * @param feature 要素
	 */
	public void addFeature(final String url, final Feature feature) {
		// Nulls are rejected on the calling thread, so they throw at once instead of arriving
		// later as a Request_Faild message.
		if (url == null || feature == null) {
			throw new NullPointerException(" One or more params are null.");
		}

		// The task builds a client, posts the feature, checks the status and then reports. Every
		// exit path, including the catch, calls onTaskFinished with this Runnable.
		Runnable task = new Runnable() {
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					// Read timeout is 60 s and connect timeout is 5 s. Each request in this class
					// builds its own DefaultHttpClient, so no connection state is shared between
					// calls.
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
					HttpPost post = new HttpPost();
					// A dataset URL ending in /datasets/d becomes /datasets/d/features.json, the
					// collection the new feature is posted to.
					post.setURI(new URI(url + "/features.json"));

					// 设置要添加的要素
					JSONObject jsonobj = new JSONObject(feature.toJson());
					// The one feature is wrapped in a one-element JSON array, so the body is
					// [{...}] even for a single add.
					JSONArray jsonarr = new JSONArray();
					jsonarr.put(jsonobj);
					String postJsonStr = jsonarr.toString();

					// The body is encoded as UTF-8 so non-ASCII field values reach the server
					// unchanged.
					StringEntity uploadData = new StringEntity(postJsonStr, "UTF-8");
					post.setEntity(uploadData);

					// 请求并获得响应
					HttpResponse httpResponse = httpClient.execute(post);
					// The body is read before the status check because the failure branch needs it
					// to pull out the server's error text.
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					// Only 200 and 201 count as success. Any other status reads error.errorMsg
					// from the body. A body that is not JSON, or has no error object, throws there
					// and is reported by the catch with the exception instead of the text.
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);

						// The task itself is passed to onTaskFinished on this early return. The
						// success and catch paths do the same, so each enqueued task is finished
						// once.
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					}
					// Runs before success is reported; it fetches newResourceLocation and posts the
					// new feature id with code 168. If it throws, only the catch below sends 163
					// and calls onTaskFinished.
					encodeChineseUrl(httpEntity);
					// Request_Success carries no obj. It is sent only after the follow-up fetch
					// has returned normally.
					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);

				} catch (Exception e) {
					// Here obj is the exception, while the status branch puts a String in obj.
					// Handlers of Request_Faild must therefore accept either type.
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		// addFeature returns nothing. Its result reaches the caller only through the messages the
		// task sends to mHandle.
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 *向直接服务或数据集类型的资源添加一条要素。 
	 * @param serviceName 直接服务名称
	 * @param datasourceName 要素所属数据源名称
	 * @param datasetName要素所属数据集名称
	 * @param feature 要素
	 */ 
	public void addFeature(String serviceName, String datasourceName, String datasetName, Feature feature) {

		// feature is not checked here. A null feature is still rejected by the URL overload before
		// anything is enqueued.
		if (serviceName == null || datasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		// For service s, datasource ds and dataset d this yields mUrl +
		// "/services/s/data/datasources/ds/datasets/d".
		String url = mUrl + "/services/" + serviceName + "/data/datasources/"
				+ datasourceName + "/datasets/" + datasetName;
		addFeature(url, feature);
	}

	/**
	 * 删除直接服务或数据集类型的资源上一组要素。
	 * @param url直接服务或数据集类型的资源URL。
	 * @param IDs 要素的id值数组
	 */
	public void deleteFeature(final String url, final int[] IDs) {

		// Deletes many features in one request. The body is the bare id array and carries no
		// feature objects.
		Runnable task = new Runnable() {
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);

					HttpPost post = new HttpPost();
					// The delete travels as a POST. The verb is named only by the _method=DELETE
					// query parameter.
					post.setURI(new URI(url + "/features.json?_method=DELETE"));

					// 设置要删除的要素
					JSONArray jsonarr = new JSONArray();
					// For IDs {3, 8} the body is [3,8]. An empty array sends [], and a null array
					// throws inside the task and is reported as Request_Faild.
					for (int i = 0; i < IDs.length; i++) {
						jsonarr.put(IDs[i]);
					}
					String postJsonStr = jsonarr.toString();

					StringEntity uploadData = new StringEntity(postJsonStr,
							"UTF-8");
					post.setEntity(uploadData);

					HttpResponse httpResponse = httpClient.execute(post);
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;

					}

					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);

				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 * 删除直接服务或数据集类型的资源上一组要素。
	 * @param serviceName 直接服务名称
	 * @param datasourceName 要素所属数据源名称
	 * @param datasetName要素所属数据集名称
	 * @param IDs 要素的id值数组
	 */
	public void deleteFeature(String serviceName, String datasourceName, String datasetName, int[] IDs) {
		// IDs is not checked here. A null array fails only later inside the task.
		if (serviceName == null || datasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		String url = mUrl + "/services/" + serviceName + "/data/datasources/"
				+ datasourceName + "/datasets/" + datasetName;
		deleteFeature(url, IDs);
	}

	/**
	 * 删除一条要素。
	 * @param url 要素URL地址
	 */
	public void deleteFeature(final String url) {

		Runnable task = new Runnable() {
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);

					HttpPost post = new HttpPost();
					// ".json" is appended straight to the feature's own URL, with no /features
					// segment. The request has no body.
					post.setURI(new URI(url + ".json?_method=DELETE"));
					HttpResponse httpResponse = httpClient.execute(post);
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					}
					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);
				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 * 修改直接服务或数据集类型的资源上的一条要素。
	 * @param url 直接服务或数据集类型的资源URL地址
	 * @param ID 要素id值
	 * @param feature 新的要素
	 */
	public void modifyFeature(final String url, final int ID, final Feature feature) {

		Runnable task = new Runnable() {
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);

					HttpPost post = new HttpPost();
					// Updates travel as a POST to the collection with _method=PUT. The target
					// feature is named by the ID inside the body, not by the URL.
					post.setURI(new URI(url + "/features.json?_method=PUT"));

					// 设置要修改的要素
					JSONObject jsonobj = new JSONObject(feature.toJson());
					// With ID 12 the object gains "ID":12. If a geometry object is present it also
					// gains "id":12, so both levels name the same feature.
					jsonobj.put("ID", ID);
					if (jsonobj.has("geometry")) {
						jsonobj.getJSONObject("geometry").put("id", ID);
					}
					JSONArray jsonarr = new JSONArray();
					jsonarr.put(jsonobj);
					String postJsonStr = jsonarr.toString();

					StringEntity uploadData = new StringEntity(postJsonStr,
							"UTF-8");
					post.setEntity(uploadData);

					// 请求并获得响应
					HttpResponse httpResponse = httpClient.execute(post);
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					}
					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);
				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 *修改直接服务或数据集类型的资源上的一条要素。 
	 * @param serviceName 直接服务名称
	 * @param datasourceName 要素所属数据源名称
	 * @param datasetName要素所属数据集名称
	 * @param ID 要素id值
	 * @param feature 新的要素
	 */
	public void modifyFeature(String serviceName, String dtasourceName,
			String datasetName, int ID, Feature feature) {
		if (serviceName == null || dtasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		// Builds the same dataset path as the other overloads before delegating.
		String url = mUrl +"/services/" + serviceName + "/data/datasources/"
				+ dtasourceName + "/datasets/" + datasetName;
		modifyFeature(url, ID, feature);
	}

	/**
	 * 向直接服务或数据集类型的资源批量添加要素。
	 * @param url 直接服务或数据集类型的资源URL地址
	 * @param recordset 要添加到资源上的要素集合
	 */
	public void addRecordset(final String url, final Recordset recordset) {

		Runnable task = new Runnable() {
			public void run() {
				try {
					// This one Message collects the failure written by addFeatureOnService. It is
					// sent only if a record is rejected.
					Message message = new Message();

					// 设置要添加的要素
					Geometry geometry;
					Feature feature;
					// Rewinds first so every record is uploaded whatever the cursor position was.
					// Records are then posted one request at a time.
					recordset.moveFirst();

					while (!recordset.isEOF()) {
						geometry = recordset.getGeometry();
						// FieldInfos and the geometry are fetched per record. They are disposed on
						// both the rejection path and the normal path before the next record.
						FieldInfos fieldInfos = recordset.getFieldInfos();
						int length = fieldInfos.getCount();
						String[] columns = new String[length];
						String[] values = new String[length];
						// DATETIME values are written with a year/month/day and 24-hour time
						// pattern. Other non-null values use toString.
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						for (int i = 0; i < length; i++) {
							FieldInfo info = fieldInfos.get(i);
							columns[i] = info.getName();
							Object raw = recordset.getFieldValue(i);
							// A null field value is sent as an empty string, so columns and values
							// always have the same length.
							String val = "";
							if (raw != null) {
								val = raw.toString();
								if (info.getType() == FieldType.DATETIME) {
									val = format.format((Date)raw).toString();
								}
							}
							values[i] = val;
						}
						feature = new Feature(columns, values, geometry);
						// A failed add posts its message, calls onTaskFinished and ends the task.
						if (addFeatureOnService(url, feature, message) == null) {
							mHandle.sendMessage(message);						
							ThrottledRunner.getInstance().onTaskFinished(this);
							fieldInfos.dispose();
							geometry.dispose();
							return;
						}
						// The cursor advances before the native objects of the current record are
						// disposed.
						recordset.moveNext();
						fieldInfos.dispose();
						geometry.dispose();
					}
					// A single Request_Success is sent after the last record. An empty recordset
					// sends it without making any request.
					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);
				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 *向直接服务或数据集类型的资源批量添加要素。 
	 * @param serviceName 直接服务名称
	 * @param datasourceName要素所属数据源名称
	 * @param datasetName要素所属数据集名称
	 * @param recordset 要添加到资源上的要素集合
	 * @return	是否添加成功，true表示添加成功，false表示添加失败
	 */
	public boolean addRecordset(String serviceName, String datasourceName,
			String datasetName, Recordset recordset) {
		if (serviceName == null || datasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		String url = mUrl +"/services/" + serviceName + "/data/datasources/"
				+ datasourceName + "/datasets/" + datasetName;
		addRecordset(url, recordset);
		// Returns true as soon as the task has been enqueued. The real outcome arrives only as
		// handler messages, so true does not mean the upload worked.
		return true;
	}

	/**
	 * 添加数据集。
	 * @param url 数据源URL地址
	 * @param datasetName 数据集名称
	 * @param type 数据集类型
	 */
	public void addDataset(final String url, final String datasetName, final DatasetType type) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					// Dataset operations allow 25 s to connect, compared with 5 s for the
					// single-feature operations.
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 25 * 1000);

					HttpPost post = new HttpPost();
					post.setURI(new URI(url + "/datasets.json"));
					JSONObject jsonobj = new JSONObject();
					// The body is {"datasetType":..., "datasetName":...}, using the DatasetType's
					// toString as the type text. It is posted to the datasource's datasets.json.
					jsonobj.put("datasetType", type.toString());
					jsonobj.put("datasetName", datasetName);
					String postJsonStr = jsonobj.toString();
					StringEntity uploadData = new StringEntity(postJsonStr,
							"UTF-8");
					post.setEntity(uploadData);

					// 请求并获得响应
					HttpResponse httpResponse = httpClient.execute(post);
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					}

					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);
				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 * 添加数据集。
	 * @param serviceName 直接服务名称
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param type 数据集类型
	 */
	public void addDataset(String serviceName, String datasourceName, String datasetName, DatasetType type) {
		if (serviceName == null || datasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		// The URL stops at the datasource, because a new dataset is created in that datasource's
		// dataset collection.
		String url = mUrl +"/services/" + serviceName + "/data/datasources/"
				+ datasourceName;
		addDataset(url, datasetName, type);
	}

	/**
	 * 复制数据集。
	 * @param serviceName 直接服务名称
	 * @param datasourceName 数据源名称
	 * @param srcDatasourceName 指定数据源名称
	 * @param destDatasetName 复制成功后的目标数据集名称
	 * @param srcDatasetName 指定数据集名称
	 */
	public void addDataset(final String serviceName, final String datasourceName, final String destDatasetName,
			final String srcDatasourceName,	final String srcDatasetName) {
		
		// The copy variant builds its URL inside the task from mUrl and has no null checks. A null
		// name ends up as the text "null" in the path or as a missing key in the body.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 25 * 1000);

					HttpPost post = new HttpPost();
					post.setURI(new URI(mUrl + "/services/" + serviceName 
							+ "/data/datasources/"	+ datasourceName + "/datasets.json"));
					JSONObject jsonobj = new JSONObject();
					// The body names the source datasource and source dataset plus the destination
					// name, posted to the target datasource's datasets.json.
					jsonobj.put("srcDatasourceName", srcDatasourceName);
					jsonobj.put("srcDatasetName", srcDatasetName);
					jsonobj.put("destDatasetName", destDatasetName);
					String postJsonStr = jsonobj.toString();
					StringEntity uploadData = new StringEntity(postJsonStr,"UTF-8");
					post.setEntity(uploadData);

					// 请求并获得响应
					HttpResponse httpResponse = httpClient.execute(post);
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					}

					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);
				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 * 删除数据集。
	 * @param url 要删除数据集的链接
	 */
	public void deleteDataset(final String url) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// 链接超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 25 * 1000);

					HttpPost post = new HttpPost();
					// The dataset URL itself gets ".json?_method=DELETE". No body is sent.
					post.setURI(new URI(url + ".json?_method=DELETE"));
					HttpResponse httpResponse = httpClient.execute(post);
					String httpEntity = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK&&statusLine.getStatusCode() != 201) {
						String msg = new JSONObject(httpEntity).getJSONObject(
								"error").getString("errorMsg");
						Message message = mHandle.obtainMessage(Request_Faild);
						message.obj = msg;
						mHandle.sendMessage(message);
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					}
					mHandle.obtainMessage(Request_Success).sendToTarget();
					ThrottledRunner.getInstance().onTaskFinished(this);
				} catch (Exception e) {
					Message message = mHandle.obtainMessage(Request_Faild);
					message.obj = e;
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);

				}
			}
		};
		ThrottledRunner.getInstance().enqueue(task);
	}

	/**
	 * 删除数据集。
	 * @param serviceName 直接服务名称
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 */
	public void deleteDataset(String serviceName, String datasourceName, String datasetName) {
		if (serviceName == null || datasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		String url = mUrl +"/services/" + serviceName + "/data/datasources/"
				+ datasourceName + "/datasets/" + datasetName;
		deleteDataset(url);
	}

	/**
	 * 递交对数据集的修改，并将修改后的数据集上传到服务器上。
	 * @param urlDataset 指定要递交修改到的数据集的访问地址
	 * @param dataset 指定的要递交的数据集
	 */
	public void commitDataset(final String urlDataset, final DatasetVector dataset) {
		
		// The inherited isDataServiceRunning flag allows one commit at a time. A second call only
		// sends a notice asking to retry after the current upload.
		if (isDataServiceRunning) {
			Message message = new Message();
			// Both the busy notice and a successful commit use DataService_Finished, so a handler
			// can tell them apart only by obj.
			message.what = DataService_Finished;
			message.obj = "正在上传数据集，请在结束后再次上传";
			mHandle.sendMessage(message);
		}
		else {
			// The flag is set on the calling thread before enqueueing, so a second call made
			// before the task starts is also turned away.
			isDataServiceRunning = true;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message = commitDatasetToServer(urlDataset, dataset);
					mHandle.sendMessage(message);
					ThrottledRunner.getInstance().onTaskFinished(this);
					// The flag is cleared only after the result message is sent and the task has
					// reported itself finished.
					isDataServiceRunning = false;
				}
			};
			ThrottledRunner.getInstance().enqueue(task);
		}
	}

	/**
	 * 实现对服务器端数据集的修改。
	 * @param urlDataset 指定要提交的服务器端数据集的访问地址
	 * @param dataset 指定要提交的数据集
	 * @return 消息
	 */
	protected Message commitDatasetToServer(String urlDataset, DatasetVector dataset) {
		// This Message is scratch space. The helpers write what and obj into it when they fail,
		// and it is replaced before it is returned.
		Message message = new Message();
		if (urlDataset == null || dataset == null) {
			message = mHandle.obtainMessage(Request_Faild);
			message.obj = "IllegalArguements: urlDataset or dataset are null, " + " when committing dataset.";
			return message;
		}

		try {
			if (!commitEnable(urlDataset, dataset, message))
				return message;

			// The companion table dataset is found by appending "_Table" to the local dataset's
			// name, the same suffix commitEnable checks on both sides.
			DatasetVector tableDataset = (DatasetVector) dataset.getDatasource().getDatasets().get(dataset.getName() + "_Table");

			// The dataset step must run first. It reads the table rows marked 0 and -1 before
			// commitToWebDatasetTable gives the 0 rows server ids and deletes the -1 rows. If the
			// dataset step fails, the table step is skipped.
			boolean isSuccess = commitToWebDataset(urlDataset, dataset, message);
			isSuccess = isSuccess ? commitToWebDatasetTable(urlDataset + "_Table", tableDataset, message) : isSuccess;

			if (isSuccess) {
				message = mHandle.obtainMessage(DataService_Finished);
				message.obj = "Commit Dataset successfully.";
			} else {
				// The helpers' failure text is moved into a fresh Request_Faild message from
				// mHandle, so the returned message has the handler's target.
				Object obj = message.obj;
				message = mHandle.obtainMessage(Request_Faild);
				message.obj = obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the helpers, including ones rethrown unchecked by sneakyThrow,
			// becomes a Request_Faild message with the exception as obj.
			message = mHandle.obtainMessage(Request_Faild);
			message.obj = e;
		}

		return message;
	}

	/**
	 * 判断是否可以提交数据。
	 * @param urlDataset 指定要提交的服务器端数据集的访问地址
	 * @param dataset 指定要提交的数据集
	 * @param message 传递的消息
	 * @return 是否可以提交数据，true表示可以， fauls表示不可以提交
	 * @throws JSONException
	 */
	protected boolean commitEnable(String urlDataset, DatasetVector dataset, Message message) throws JSONException {
		// The server must already hold both the dataset and its "_Table" companion. Otherwise the
		// commit stops before any data is sent.
		if (!isUrlDatasetExisted(urlDataset, message)) {
			return false;
		}

		if (!isUrlDatasetExisted(urlDataset + "_Table", message)) {
			return false;
		}

		String path = urlDataset;
		JSONObject jsonobj = downloadJSONObject(path, "GET", message, null);

		// The server reports its type as text under datasetInfo.type. It is turned into a
		// DatasetType and must equal the local dataset's type.
		DatasetType type = getDatasetType(jsonobj.getJSONObject("datasetInfo").getString("type"));
		if (!dataset.getType().equals(type)) {
			message.what = Request_Faild;
			message.obj = "Local dataset's type doesn't match with that of which dataset is on server.";
			return false;
		}

		String tableName = dataset.getName() + "_Table";
		// The local companion table must also exist, because the commit steps read and rewrite its
		// marker rows.
		DatasetVector tableDataset = (DatasetVector) dataset.getDatasource().getDatasets().get(tableName);
		if (tableDataset == null) {
			message.what = Request_Faild;
			message.obj = "dataset: " + tableName + " does not exists.";
			return false;
		}

		QueryParameter param = new QueryParameter();
		String[] fields = new String[1];
		// Asks the local dataset for the largest SmUserID through a one-field aggregate query and
		// reads it as an int.
		fields[0] = "MAX(SmUserID)";
		param.setResultFields(fields);
		param.setCursorType(CursorType.DYNAMIC);
		Recordset recordset = dataset.query(param);
		int localId = recordset.getInt32(fields[0]);

		param.dispose();
		recordset.dispose();
		int[] uniqueIds = new int[1];
		uniqueIds[0] = localId;

		jsonobj = new JSONObject();
		// Builds a request body of the form [{"ID":n}] from that largest local id for the features
		// lookup.
		jsonobj.put("ID", uniqueIds[0]);
		JSONArray jsonarr = new JSONArray();
		jsonarr.put(jsonobj);
		path = urlDataset + "/features";
		jsonobj = downloadJSONObject(path, "GET", message, jsonarr);
		// not exist
		if (jsonobj == null) {
			// A null response from downloadJSONObject ends the check with false.
			return false;
		} else {

			JSONArray uriListArr = jsonobj.getJSONArray("childUriList");
			// An empty childUriList means the server dataset has no features.
			if (uriListArr.length() == 0) {
				// 数据集里没有数据
			} else {
				// Rebuilds the URI of the last feature from the first one. If the first URI is
				// "a-3" and featureCount is 5, head is "a-" and the URI becomes "a-4". If there is
				// no '-', head is empty and the URI is just the index.
				String uri = uriListArr.get(0).toString();
				int i = uri.lastIndexOf("-");
				String head = uri.substring(0, i + 1);
				int index = jsonobj.getInt("featureCount") - 1;
				uri = head + index;
				jsonobj = downloadJSONObject(uri, "GET", message, null);
				int serverMaxId = jsonobj.getInt("ID");
			}
		}

		// Test the "Uniquefield" on Table, use the same method as above.
		QueryParameter tableParam = new QueryParameter();
		// Reuses the one-element fields array for the table's largest SmInnerFeatureID.
		fields[0] = "MAX(SmInnerFeatureID)";
		tableParam.setResultFields(fields);
		tableParam.setCursorType(CursorType.DYNAMIC);
		Recordset tableRecordset = tableDataset.query(tableParam);
		int localInnerFeatureID = tableRecordset.getInt32(fields[0]);

		tableParam.dispose();
		tableRecordset.dispose();
		uniqueIds[0] = localInnerFeatureID;

		jsonarr = new JSONArray();
		jsonarr.put(uniqueIds[0] + 1);
		path = urlDataset + "_Table/features";
		jsonobj = downloadJSONObject(path, "GET", message, null);
		if (jsonobj == null) {
			return false;
		}

		JSONArray uriListArr = jsonobj.getJSONArray("childUriList");
		int serverMaxId = 0;
		if (uriListArr.length() == 0) {
			// 数据集里没有数据
			serverMaxId = 0;
		} else {
			// For the table, the last child URI is fetched directly and its ID is parsed from the
			// text.
			String uri = uriListArr.get(uriListArr.length() - 1).toString();
			jsonobj = downloadJSONObject(uri, "GET", message, null);
			serverMaxId = Integer.parseInt(jsonobj.get("ID").toString());
		}
		
		// Reaching here means the URL, type and companion-table checks all passed.
		return true;
	}

	/**
	 * 提交数据到服务器端的表数据集。
	 * @param urlDataset 指定要提交的服务器端数据集的访问地址
	 * @param dataset 指定要提交的数据集
	 * @param msg 传递的消息
	 * @return 是否提交成功，true表示提交成功，false表示提交失败
	 * @throws JSONException
	 */
	protected boolean commitToWebDatasetTable(String urlDataset, DatasetVector dataset, Message msg) throws JSONException {
		QueryParameter param = new QueryParameter();
		// Rows with SmInnerFeatureID 0 are the table rows not yet on the server. Each one is
		// posted and then given the ID the server returns.
		String attributeFilter = "SmInnerFeatureID==0";
		param.setAttributeFilter(attributeFilter);
		param.setCursorType(CursorType.DYNAMIC);
		Recordset tableRecordset = dataset.query(param);

		ArrayList<Feature> arrayList = transRecordsetToFeatureList(tableRecordset);
		if (arrayList == null) {
			msg.what = Request_Faild;
			msg.obj = "IllegalArguements";
		}

		JSONObject jsonobj = null;
		int arrsize = arrayList.size();
		// transRecordsetToFeatureList leaves the cursor at EOF, so it is rewound. The i-th feature
		// then lines up with the row the cursor is on.
		tableRecordset.moveFirst();
		for (int i = 0; i < arrsize; i++) {
			jsonobj = addFeatureOnService(urlDataset, (Feature) arrayList.get(i), msg);
			// A failed add moves the cursor past its row, which keeps SmInnerFeatureID 0.
			if (jsonobj == null) {
				tableRecordset.moveNext();
				continue;
			}
			tableRecordset.edit();
			// Stores the server id parsed by addFeatureOnService (the number inside {"ID":n}),
			// which takes the row out of the SmInnerFeatureID==0 set.
			tableRecordset.setFieldValue("SmInnerFeatureID", jsonobj.get("ID"));
			tableRecordset.update();
			tableRecordset.moveNext();
		}

		// The features own geometries taken from the recordset, so each one is disposed here after
		// all posts.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).getGeometry() != null) ((Feature) arrayList.get(i)).getGeometry().dispose();
		}

		// Rows marked -1 were already deleted on the server by commitToWebDataset. They are now
		// deleted locally.
		attributeFilter = "SmInnerFeatureID==-1";
		param.setAttributeFilter(attributeFilter);
		param.setCursorType(CursorType.DYNAMIC);
		tableRecordset.dispose();
		tableRecordset = dataset.query(param);
		tableRecordset.deleteAll();
		tableRecordset.update();
		tableRecordset.dispose();
		param.dispose();

		// Returns true once the loop ends. Rejected posts only leave text in msg and do not change
		// the result.
		return true;
	}

	/**
	 * 提交数据到服务器端的数据集。
	 * @param urlDataset 指定要提交的服务器端数据集的访问地址
	 * @param dataset 指定要提交的数据集
	 * @param message 传递的消息
	 * @return 是否提交成功，true表示提交成功，false表示提交失败
	 * @throws JSONException
	 */
	protected boolean commitToWebDataset(String urlDataset, DatasetVector dataset, Message message) throws JSONException {
		QueryParameter param = new QueryParameter();
		QueryParameter tableParam = new QueryParameter();
		// update the dataset description and prjcoordsys on server
		uploadDatasetInformation(urlDataset, dataset);

		DatasetVector tableDataset = (DatasetVector) dataset.getDatasource().getDatasets().get(dataset.getName() + "_Table");
		// Table rows with SmInnerFeatureID -1 name the features to delete. Their SmUserID holds
		// the server id to send.
		String attributeFilter = "SmInnerFeatureID==-1";
		tableParam.setAttributeFilter(attributeFilter);
		tableParam.setCursorType(CursorType.DYNAMIC);
		Recordset tableRecordset = tableDataset.query(tableParam);
		tableRecordset.moveFirst();
		int count = tableRecordset.getRecordCount();
		int[] ids = new int[count];

		tableRecordset.moveFirst();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = tableRecordset.getInt32("SmUserID");
			tableRecordset.moveNext();
		}

		// Ids of 0 or less are skipped by modifyFeatureOnService. Rows never uploaded therefore
		// add nothing to the DELETE body, and if no ids are left an empty array is sent.
		if (modifyFeatureOnService(urlDataset, ids, null, message, "DELETE") == null) {
			tableRecordset.dispose();
			return false;
		}

		tableRecordset.dispose();

		String attributeFilterTable = "SmInnerFeatureID==0";
		// Reuses tableParam with the 0 filter, keeping its DYNAMIC cursor type.
		tableParam.setAttributeFilter(attributeFilterTable);
		tableRecordset = tableDataset.query(tableParam);


		count = tableRecordset.getRecordCount();

		// 需要上传到服务器上的更改过属性的记录
		ArrayList<Feature> features = new ArrayList<Feature>();
		ids = new int[count];
		Recordset recordset;
		param.setCursorType(CursorType.DYNAMIC);

		tableRecordset.moveFirst();
		for (int i = 0; i < ids.length; i++) {
			int tableId = tableRecordset.getInt32("SmUserID");
			// With tableId 42 the filter is "SmUserID==42". This finds the dataset record whose
			// attributes are sent in the PUT.
			attributeFilter = "SmUserID==" + tableId;
			param.setAttributeFilter(attributeFilter);
			recordset = dataset.query(param);
			// The table cursor moves on every pass; a row with no matching record adds no id, and
			// the unused trailing ids stay 0, which the PUT then skips.
			if (recordset.getRecordCount() > 0) {
				ids[features.size()] = tableId;
				ArrayList<Feature> arrayList =  transRecordsetToFeatureList(recordset);
				// Only the first matching record is used, so each table row adds at most one
				// feature.
				features.add(arrayList.get(0));
				recordset.dispose();
			}
			tableRecordset.moveNext();
		}

		tableRecordset.dispose();

		// A rejected PUT ends the commit with false. modifyFeatureOnService has already written
		// the error text into message.
		if (modifyFeatureOnService(urlDataset, ids, features, message, "PUT") == null) {
			return false;
		}

		// upload new created vector records
		param.setAttributeFilter("SmUserID==0");
		// Records with SmUserID 0 have no server id yet. They are posted together in one request.
		recordset = dataset.query(param);
		// With nothing new to add, the dataset step ends here as a success.
		if (recordset.isEmpty()) {
			recordset.dispose();
			return true;
		}

		// Geometries of the PUT features are disposed before the list is cleared and replaced by
		// the new records.
		for (int i = 0; i < features.size(); i++) {
			((Feature) features.get(i)).getGeometry().dispose();
		}
		features.clear();
		features = transRecordsetToFeatureList(recordset);
		recordset.moveFirst();
		JSONObject jsonobj = addFeaturesOnService(urlDataset, features, message);
		// The response was wrapped as {"ID":[...]}, so this is the list of new server ids in
		// response order.
		JSONArray jsonarr = jsonobj.getJSONArray("ID");

		// destroy all geoetry
		for (int i = 0; i < features.size(); i++) {
			((Feature) features.get(i)).getGeometry().dispose();
		}
		features.clear();

		int newCount = jsonarr.length();

		// save new center featureID
		recordset.moveFirst();
		// The batch editor groups the id write-backs. begin must come before the edits and update
		// after them.
		Recordset.BatchEditor batchEditor = recordset.getBatch();
		batchEditor.begin();
		// The i-th returned id goes to the i-th record from moveFirst, the same order
		// transRecordsetToFeatureList used to build the posted array. For ids [5479,5480] the
		// first two records get those SmUserIDs.
		for (int i = 0; i < newCount; i++) {
			recordset.edit();
			recordset.setFieldValue("SmUserID", jsonarr.get(i));
			recordset.moveNext();
		}

		batchEditor.update();
		recordset.update();

		recordset.close();
		recordset.dispose();
		recordset = null;
		param.dispose();
		tableParam.dispose();

		return true;
	}

	/**
	 * 添加要素到服务器端。
	 * @param url 服务器端数据集的访问地址
	 * @param feature 要添加的要素
	 * @param msg 传递的消息
	 * @return 添加成功后服务器端该要素的内部存储id
	 */
	protected JSONObject addFeatureOnService(String url, Feature feature, Message msg) {
		// Returns null after writing Request_Faild and the server text into msg when the request
		// is refused. Transport and JSON errors are rethrown unchecked instead of being returned.
		if (url == null || feature == null || msg == null) {
			msg.what = Request_Faild;
			msg.obj = "IllegalArgument for addFeatureOnserver";
			return null;
		} else {
			try {
				// 链接超时
				HttpClient httpClient = new DefaultHttpClient();

				httpClient.getParams().setIntParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
				httpClient.getParams().setIntParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						25 * 1000);

				HttpPost post = new HttpPost();
				// returnContent=true is added to the features URL, so the response body holds the
				// id array that is parsed below.
				post.setURI(new URI(url + "/features.json" + "?returnContent=true"));
				JSONObject jsonobj = new JSONObject(feature.toJson());
				JSONArray jsonarr = new JSONArray();
				jsonarr.put(jsonobj);
				String postJsonStr = jsonarr.toString();
				StringEntity uploadData = new StringEntity(postJsonStr,
						"UTF-8");
				post.setEntity(uploadData);// 设置对象参数传递

				HttpResponse httpResponse = httpClient.execute(post);
				String httpEntity = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");

				// eg.response: "[43452]"
				// json解析时不识别，要转换成字典{"ID": 43452}再解析
				int index = httpEntity.indexOf("]");
				// For the body [43452], index is 6 and substring(1, 6) is 43452, giving
				// {"ID":43452}. A body with no ']' is kept as it is.
				if (index != -1) {
					httpEntity = "{\"ID\":" + httpEntity.substring(1, index)
							+ "}";
				}

				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() != HttpStatus.SC_OK
						&& statusLine.getStatusCode() != 201) {
					String msgError = new JSONObject(httpEntity).getJSONObject(
							"error").getString("errorMsg");
					msg.what = Request_Faild;
					msg.obj = msgError;
					return null;
				}
				// Callers read the new id with get("ID"), which is the number from inside the
				// brackets.
				return new JSONObject(httpEntity);
			} catch (Exception e) {
				// sneakyThrow lets checked exceptions escape a method that declares none. Callers'
				// catch (Exception) blocks still see them.
				throw sneakyThrow(e);
			}
		}
	}

	/**
	 * 将数据集记录转化为要素。
	 * @param recordset 数据集记录
	 * @return 存储要素的动态数组
	 */
	protected ArrayList<Feature> transRecordsetToFeatureList(Recordset recordset) {
		// Returns null only for a null recordset. A recordset with no records gives an empty list.
		if (recordset == null) {
			return null;
		}
		// 准备好添加要素所需要的字段名fields
		FieldInfos fieldInfos = recordset.getFieldInfos();
		// Field names are read once. Every feature shares this names array, and only its values
		// array is per record.
		int fieldCount = fieldInfos.getCount();
		String[] fields = new String[fieldCount];
		for (int i = 0; i < fieldInfos.getCount(); i++) {
			FieldInfo info = fieldInfos.get(i);
			fields[i] = info.getName();
		}

		ArrayList<Feature> arrayList = new ArrayList<Feature>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Starts from the first record and walks to EOF. The cursor is left at EOF, so callers
		// must call moveFirst before reusing it.
		recordset.moveFirst();
		while (!recordset.isEOF()) {
			String[] values = new String[fieldCount];
			for (int i = 0; i < fieldCount; i++) {
				Object raw = recordset.getFieldValue(i);
				if (raw != null) {
					if (fieldInfos.get(i).getType() == FieldType.DATETIME) {
						values[i] = format.format((Date)raw).toString();
					}
					else {
						values[i] = raw.toString();
					}
				}
				else {
					values[i] = "";
				}
			}
			// Each Feature keeps the geometry returned by the recordset. Callers dispose those
			// geometries once the features have been sent.
			Feature feature = new Feature(fields, values, recordset.getGeometry());
			arrayList.add(feature);
			recordset.moveNext();
		}
		return arrayList;
	}

	/**
	 * 批量添加要素到服务器端。
	 * @param url 服务器端数据集的访问地址
	 * @param features 要添加的要素
	 * @param msg 传递的消息
	 * @return 一个json对象
	 */
	protected JSONObject addFeaturesOnService(String url, ArrayList<Feature> features, Message msg) {
		if (url == null || features == null || msg == null) {
			msg.what = Request_Faild;
			msg.obj = "IllegalArgument for addFeatureOnserver";
			return null;
		} else {
			try {
				// 链接超时
				HttpClient httpClient = null;
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setIntParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
				httpClient.getParams().setIntParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						25 * 1000);

				HttpPost post = new HttpPost();
				post.setURI(new URI(url +   "/features.json" + "?returnContent=true"));

				JSONArray jsonarr = new JSONArray();
				JSONObject jsonobj = null;
				// All features go in one array body, so one request adds the whole batch.
				int size = features.size();
				for (int i = 0; i < size; i++) {
					jsonobj = new JSONObject(features.get(i).toJson());
					jsonarr.put(jsonobj);
				}

				String postJsonStr = jsonarr.toString();
				StringEntity uploadData = new StringEntity(postJsonStr,
						"UTF-8");
				post.setEntity(uploadData);

				HttpResponse httpResponse = httpClient.execute(post);
				String httpEntity = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");

				// 转化为{"ID": [5479,5480,5481,5482,5483,54...]}
				String res = "{\"ID\":" + httpEntity + "}";
				res.replaceAll(",", "\",\"");
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() != HttpStatus.SC_OK
						&& statusLine.getStatusCode() != 201) {
					String msgError = new JSONObject(res).getJSONObject(
							"error").getString("errorMsg");
					msg.what = Request_Faild;
					msg.obj = msgError;
					return null;
				}
				// A body of [5479,5480] becomes {"ID":[5479,5480]}, the form commitToWebDataset
				// reads with getJSONArray("ID").
				return new JSONObject(res);
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}

	/**
	 * 修改或删除数据集的要素。
	 * @param urlDataset 服务器端数据集的访问地址
	 * @param uniqueFeatureIds id值数组
	 * @param features 新的要素
	 * @param message 传递的消息
	 * @param methodPrefix 要要素操作的方式，可以为put或delete
	 * @return json对象
	 */
	protected JSONObject modifyFeatureOnService(String urlDataset, int[] uniqueFeatureIds, ArrayList<Feature> features,
			Message message, String methodPrefix) {
		try {
			// 链接超时
			HttpClient httpClient = null;
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					25 * 1000);

			HttpPost httpPost = new HttpPost();
			// methodPrefix is placed straight into _method. Callers pass "DELETE" or "PUT".
			httpPost.setURI(new URI(urlDataset  + "/features.json" + "?_method="
					+ methodPrefix));
			JSONArray jsonarr = new JSONArray();
			JSONObject jsonobj = null;

			// DELETE sends a bare id array and ignores features. Any prefix other than DELETE or
			// PUT posts an empty array.
			if (methodPrefix.equals("DELETE")) {
				for (int i = 0; i < uniqueFeatureIds.length; i++) {
					// Ids of 0 or less mark empty slots, such as the unfilled tail of the ids
					// array built in commitToWebDataset, and are left out.
					if (uniqueFeatureIds[i] <= 0) {
						continue;
					}
					jsonarr.put(uniqueFeatureIds[i]);
				}
			} else if (methodPrefix.equals("PUT")) {
				for (int i = 0; i < uniqueFeatureIds.length; i++) {
					if (uniqueFeatureIds[i] <= 0) {
						continue;
					}
					// Feature i is paired with id i, so features must hold an entry at every index
					// whose id is positive.
					jsonobj = new JSONObject(features.get(i).toJson());
					jsonobj.put("ID", uniqueFeatureIds[i]);
					jsonarr.put(jsonobj);
				}
				jsonobj = null;
			}

			String postJsonStr = jsonarr.toString();
			StringEntity uploadData = new StringEntity(postJsonStr, "UTF-8");
			httpPost.setEntity(uploadData);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			String httpEntity = EntityUtils.toString(httpResponse.getEntity(),
					"UTF-8");

			StatusLine statusLine = httpResponse.getStatusLine();
			// Success here is 200 or 201, and the body must itself be a JSON object or parsing
			// throws.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK
					|| statusLine.getStatusCode() == 201) {
				return new JSONObject(httpEntity);
			} else {
				String msgError = new JSONObject(httpEntity).getJSONObject("error")
						.getString("errorMsg");
				message.what = Request_Faild;
				message.obj = msgError;
				return null;
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * 更新服务器上数据的描述信息，如对坐标类的修改。
	 * @param urlDataset 存储数据集的链接
	 * @param dataset 修改后的数据集
	 * @return 是否更新成功，true表示更新成功，false表示更新失败
	 */
	protected boolean uploadDatasetInformation(String urlDataset, DatasetVector dataset) {
		// Returns false only for null arguments. Otherwise it returns true whatever the upload
		// did, and JSON errors are only printed.
		if (urlDataset == null || dataset == null) {
			return false;
		} else {
			try {
				JSONObject jsonobj = new JSONObject();
				// String.valueOf turns a null description into the text "null" instead of leaving
				// the key out.
				jsonobj.put("description", String.valueOf(dataset.getDescription()));
				JSONObject prjCoordSys = new JSONObject();
				// Only the coordinate system's type is sent, as the toString of its type value.
				prjCoordSys.put("type", dataset.getPrjCoordSys().getType().toString());
				jsonobj.put("prjCoordSys", prjCoordSys);
				Message message = new Message();
				// The message passed in is local, so any failure text written by uploadJSONObject
				// is discarded.
				uploadJSONObject(urlDataset, "PUT", message, jsonobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * Sends an optional JSON body to a resource with a tunneled method. Returns the parsed reply
	 * on 200 or 201 and null otherwise.
	 */
	protected JSONObject uploadJSONObject(String url, String methodPrefix,
			Message message, JSONObject jsonObj) {
		// 链接超时
		HttpClient httpClient = null;
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				5 * 1000);

		HttpPost httpPost = new HttpPost();

		try {
			// For url d and PUT the target is d.json?_method=PUT. Unlike the feature helpers, no
			// /features segment is added.
			httpPost.setURI(new URI(url + ".json" + "?_method=" + methodPrefix));
			// A null jsonObj sends the request with no body at all.
			if (jsonObj != null) {
				StringEntity uploadData = new StringEntity(
						jsonObj.toString(), "UTF-8");
				httpPost.setEntity(uploadData);
			}

			HttpResponse httpResponse = httpClient.execute(httpPost);
			String httpEntity = EntityUtils.toString(
					httpResponse.getEntity(), "UTF-8");

			StatusLine statusLine = httpResponse.getStatusLine();

			if (statusLine.getStatusCode() == HttpStatus.SC_OK
					|| statusLine.getStatusCode() == 201) {
				return new JSONObject(httpEntity);
			} else {
				String msgError = new JSONObject(httpEntity).getJSONObject(
						"error").getString("errorMsg");
				message.what = Request_Faild;
				message.obj = msgError;
				return null;
			}
		} catch (Exception e) {
			// Exceptions put the exception in obj but leave what unchanged, so callers cannot tell
			// this null from a refused request by what alone.
			message.obj = e;
		}
		return null;

	}

	/**
	 * Follows newResourceLocation from the add response, reads that resource and cuts the new
	 * feature's id from it. It then posts the id to mHandle as AddFeature_Success.
	 */
	private void encodeChineseUrl(final String info){
		InputStream is;
		try {
			JSONObject jsonobj = new JSONObject(info);
			// A reply without newResourceLocation throws here. addFeature's catch then reports it,
			// and no success message is sent.
			String uri = jsonobj.getString("newResourceLocation");
			URL url = new URL(uri);
			URLConnection urledc = url.openConnection();
			is = urledc.getInputStream();
			
			BufferedInputStream bis = new BufferedInputStream(is);
			// 50 is only the starting capacity. The buffer grows as bytes are appended one at a
			// time until read returns -1.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			
			// The whole reply is decoded as UTF-8 before it is parsed as JSON.
			String content = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			
			JSONObject jsonObject = new JSONObject(content);
			String newUrl = (String)jsonObject.getString("featureUriList");
			// Takes the text between the last '/' and the last '"'. For ["a/b/17"] this gives 17.
			// If there is no '"', substring is given an end index of -1 and throws.
			featureId = newUrl.substring(newUrl.lastIndexOf("/") + 1, newUrl.lastIndexOf("\""));
			// The id is sent as a String in obj, before addFeature sends its own Request_Success.
			Message msg = mHandle.obtainMessage(AddFeature_Success);
			msg.obj = featureId;
			mHandle.sendMessage(msg);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original exception is thrown
		// unchanged. The RuntimeException return type exists only so callers can write throw
		// sneakyThrow(e), and the method never returns normally.
		throw (T) thrown;
	}
	
}
