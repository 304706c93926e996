/*
 * Sends map queries to a REST map service and turns the JSON reply into a FeatureSet. query copies
 * the query geometry on the caller's thread and enqueues a Runnable on ThrottledRunner. That
 * Runnable POSTs the parameters, geometry and mode and reports back through mHandle. A failure
 * sends Request_Faild carrying an error message or exception. A success sends Request_Success and
 * then Rosponse_Success carrying the FeatureSet. Every exit of the Runnable calls onTaskFinished.
 * parseFeatureSet reads only the first recordset of the reply, building the schema from parallel
 * arrays and converting each value to the wrapper class the FeatureSet getters expect.
 */
package com.torrerio.services;

import android.os.Message;
import android.util.Log;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.imb.jsonlib.SiJsonArray;
import com.torrerio.imb.jsonlib.SiJsonObject;

import java.net.URI;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 地图查询服务类
 * <p>
 * 本类对云服务中的数据查询服务提供支持。
 * <p>
 * 密集的查询请求通过<code>ThrottledRunner</code>类来控制。
 * 
 */
public class QueryService extends ServiceBase {

	public QueryService(String url) {
		super(url);
	}

	/**
	 * 全URL地图查询，对于 REST 服务地图的查询，需要传入完整的地址，因此形如
	 * "http://localhost:8092/iserver
	 * /services/myrestservice/rest/maps/map1"的URL地址将适用于这个方法
	 * <p>
	 * 密集的查询请求通过<code>ThrottledRunner</code>类来控制
	 * 
	 * @param url
	 *            查询所用的地址
	 * @param parameter
	 *            地图查询的参数集
	 * @param mode
	 *            查询模式
	 */
	public void query(final String url, final ServiceQueryParameter parameter,
			final QueryMode mode) {
		if (parameter == null || url == null || mode == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		Geometry queryGeom;
		if (parameter.getQueryGeomety() == null) {
			queryGeom = null;
		} else {
			// The clone gives the Runnable its own geometry, which it disposes after serializing,
			// apart from the parameter's geometry.
			queryGeom = parameter.getQueryGeomety().clone();
		}

		final Geometry geometry = queryGeom;
		Runnable runner = new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					// Timeouts are in milliseconds: 60 s waiting for data and 25 s to connect.
					client.getParams().setIntParameter("http.socket.timeout",
							60000);
					client.getParams().setIntParameter(
							"http.connection.timeout", 25000);

					HttpPost post = new HttpPost();
					post.setURI(new URI(url
							+ "/queryResults.json?returnPostAction=true&getMethodForm=true&returnContent=true"));

					SiJsonObject jsonObj = new SiJsonObject(parameter.toJson());
					if (geometry != null) {
						jsonObj.put("geometry", geometry.toJson());
						geometry.dispose();
					}

					String temp = "";
					// A mode not in this chain is sent as an empty queryMode string.
					if (mode == QueryMode.BoundsQuery) {
						temp = "BoundsQuery";
					} else if (mode == QueryMode.DistanceQuery) {
						temp = "DistanceQuery";
					} else if (mode == QueryMode.FindNearest) {
						temp = "FindNearest";
					} else if (mode == QueryMode.SpatialQuery) {
						temp = "SpatialQuery";
					} else if (mode == QueryMode.SqlQuery) {
						temp = "SqlQuery";
					}
					jsonObj.put("queryMode", temp);

					StringEntity entity = new StringEntity(jsonObj.toString(),
							"UTF-8");

					jsonObj.dispose();

					post.setEntity(entity);
					HttpResponse response = client.execute(post);

					StatusLine statusLine = response.getStatusLine();
					String responseStr = EntityUtils.toString(
							response.getEntity(), "utf-8");

					// Any status other than 200 or 201 is read as an error body with
					// error.errorMsg. If that body cannot be parsed, the catch below reports the
					// exception instead.
					if (statusLine.getStatusCode() != HttpStatus.SC_OK
							&& statusLine.getStatusCode() != HttpStatus.SC_CREATED) {
						SiJsonObject sijosn = new SiJsonObject(responseStr);
						String errorMsg = sijosn.getJsonObject("error")
								.getString("errorMsg");
						Message msg = mHandle
								.obtainMessage(Request_Faild);
						msg.obj = errorMsg;
						mHandle.sendMessage(msg);

						sijosn.dispose();
						// Inside the anonymous class, this is the Runnable that was enqueued, so
						// the finished task matches the queued one.
						ThrottledRunner.getInstance().onTaskFinished(this);
						return;
					} else {

						boolean hasAttribute = false;
						boolean hasGeometry = false;

						// The query option decides which parts of the reply are parsed; an option
						// outside these three parses neither.
						if (parameter.getQueryOption() == QueryOption.ATTRIBUTE) {
							hasAttribute = true;
						} else if (parameter.getQueryOption() == QueryOption.GEOMETRY) {
							hasGeometry = true;
						} else if (parameter.getQueryOption() == QueryOption.ATTRIBUTEANDGEOMETRY) {
							hasAttribute = true;
							hasGeometry = true;
						}
						// This is null when the reply's currentCount is 0, so Rosponse_Success can
						// carry a null obj.
						FeatureSet recordset = parseFeatureSet(responseStr,
								hasAttribute, hasGeometry);
						Message msg = mHandle
								.obtainMessage(Request_Success);
						msg.sendToTarget();
						msg = mHandle.obtainMessage(Rosponse_Success);
						msg.obj = recordset;
						mHandle.sendMessage(msg);
						ThrottledRunner.getInstance().onTaskFinished(this);
					}

				} catch (Exception ex) {
					Message msg = mHandle.obtainMessage(Request_Faild);
					msg.obj = ex;
					mHandle.sendMessage(msg);
					ThrottledRunner.getInstance().onTaskFinished(this);
				}
			}

		};

		ThrottledRunner.getInstance().enqueue(runner);
	}

	/**
	 * 查询地图，此次查询基于 REST 的地图服务
	 * <p>
	 * 密集的查询请求通过<code>ThrottledRunner</code>类来控制
	 * 
	 * @param parameter
	 *            参数集
	 * @param mode
	 *            查询模式
	 */
	public void query(ServiceQueryParameter parameter, QueryMode mode) {
		if (parameter == null) {
			throw new NullPointerException(" The param is null.");
		}
		// With mUrl "U", service "S" and map "M", the address is "U/services/S/maps/M", to which
		// query then adds the queryResults path.
		String url = mUrl + "/services/" + parameter.getQueryServiceName()
				+ "/maps/" + parameter.getQueryMapName();

		query(url, parameter, mode);
	}

	private FeatureSet parseFeatureSet(String json, boolean hasFields,
			boolean hasGeometry) {
		SiJsonObject sijosn = new SiJsonObject(json);
		int currentCount = sijosn.getInt("currentCount");
		// An empty result yields null rather than an empty FeatureSet.
		if (currentCount == 0) {
			Log.i("QueryService", "nothing to be queryed");
			sijosn.dispose();
			return null;
		}
		SiJsonArray recordSet = sijosn.getJsonArray("recordsets");
		SiJsonObject recordObj = recordSet.getJsonObject(0);
		SiJsonArray features = recordObj.getJsonArray("features");

		FieldInfos fields = new FieldInfos();
		SiJsonArray fieldTypes = null;
		SiJsonArray fieldCaptions = null;
		SiJsonArray fieldArray = null;
		if (hasFields) {
			fieldArray = recordObj.getJsonArray("fields");
			fieldTypes = recordObj.getJsonArray("fieldTypes");
			fieldCaptions = recordObj.getJsonArray("fieldCaptions");
			// Names, types and captions are read at the same index, so the three arrays must be in
			// the same order and of at least equal length.
			for (int i = 0; i < fieldArray.getArraySize(); i++) {
				FieldInfo fieldInfo = new FieldInfo();
				String name = fieldArray.getString(i);
				String type = fieldTypes.getString(i);
				String caption = fieldCaptions.getString(i);
				fieldInfo.setName(name);
				fieldInfo.setType((FieldType) FieldType.parse(FieldType.class,
						type));
				fieldInfo.setCaption(caption);
				fields.add(fieldInfo);
			}
		}

		FeatureSet rdset = new FeatureSet(fields);
		// The loop trusts currentCount, so the features array must hold at least that many
		// entries.
		for (int i = 0; i < currentCount; ++i) {

			SiJsonObject feature = features.getJsonObject(i);

			FeatureSet.FeatureRecord record = new FeatureSet.FeatureRecord();
			SiJsonArray fieldNames = null;
			SiJsonArray fieldValues = null;
			if (hasFields) {
				fieldNames = feature.getJsonArray("fieldNames");
				fieldValues = feature.getJsonArray("fieldValues");

				// The value's type is taken from fieldTypes at the same index j, which assumes
				// each feature lists its fields in schema order.
				for (int j = 0; j < fieldNames.getArraySize(); ++j) {
					String fieldname = fieldNames.getString(j);
					FieldInfo fi = fields.get(fieldname);

					String mfieldValue = fieldValues.getString(j);
					Object value = mfieldValue;

					// Blank values stay "", which the FeatureSet getters read as 0, false or the
					// current time.
					if (value.equals("")) {
						value = "";
					} else {
						String type = fieldTypes.getString(j);
						if (type.equals("INT16")) {
							value = Short.valueOf(mfieldValue.toString());
						} else if (type.equals("INT32")) {
							value = Integer.valueOf(mfieldValue.toString());
						} else if (type.equals("INT64")) {
							value = Long.valueOf(mfieldValue.toString());
						} else if (type.equals("SINGLE")) {
							value = Float.valueOf(mfieldValue.toString());
						} else if (type.equals("DOUBLE")) {
							value = Double.valueOf(mfieldValue.toString());
						} else if (type.equals("DATETIME")) {
							// Stored as a Date, the type getDateTime reads.
							value = new Date(Date.parse(mfieldValue.toString()));
						} else if (type.equals("TEXT")) {
							value = mfieldValue.toString();
						} else if (type.equals("BYTE")) {
							value = Byte.valueOf(mfieldValue.toString());
						} else if (type.equals("BOOLEAN")) {
							value = Boolean.valueOf(mfieldValue.toString());
						} else if (type.equals("WTEXT")) {
							 value = mfieldValue;
						} else if (type.equals("CHAR")) {
							value = mfieldValue.toString();
						} else {
							value = "";
						}
					}

					record.put(fi, value);
				}

				fieldNames.dispose();
				fieldValues.dispose();
			}

			// Without fields the FeatureSet's schema is empty and records carry only geometry.
			if (hasGeometry) {
				SiJsonObject geoJson = feature.getJsonObject("geometry");
				String strType = geoJson.getString("type");
				Geometry geo = null;
				if (strType.equals("POINT")) {
					geo = new GeoPoint();
				} else if (strType.equals("LINE")) {
					geo = new GeoLine();
				} else if (strType.equals("REGION")) {
					geo = new GeoRegion();
				} else if (strType.equals("TEXT")) {
					geo = new GeoText();
				}
				// The 3D checks run after the chain; their type strings differ from the earlier
				// ones, so at most one branch assigns geo.
				if (strType.equals("POINT3D")) {
					geo = new GeoPoint3D();
				}
				if (strType.equals("LINE3D")) {
					geo = new GeoLine3D();
				}
				if (strType.equals("REGION3D")) {
					geo = new GeoRegion3D();
				}

				// A geometry that fails fromJson is not attached, and the record keeps a null
				// geometry.
				if (geo.fromJson(geoJson)) {
					record.setGeometry(geo);
				}
				geoJson.dispose();
			}

			// addRecord drops a record equal to one already added, so the set can hold fewer than
			// currentCount features.
			rdset.addRecord(record);
			feature.dispose();
		}

		if (fieldCaptions != null) {
			fieldCaptions.dispose();
		}

		if (fieldArray != null) {
			fieldArray.dispose();
		}

		if (fieldTypes != null) {
			fieldTypes.dispose();
		}

		recordObj.dispose();
		features.dispose();
		recordSet.dispose();
		sijosn.dispose();

		return rdset;
	}
}
