/*
 * Builds an attribute summary job, sends it to a distributed analysis REST service, and does the
 * work on a background thread. The setters only store strings, and execute reads them later, so
 * each value must be set before execute is called. Only the source dataset is checked for
 * emptiness. The worker logs in if needed and posts a JSON body with analyst and input sections.
 * It then passes the parsed reply to the inherited getMapAddr, or reports a failure through
 * postError.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 属性汇总
 */
public class SummaryAttributesOnline extends DistributeAnalyst {

	private final String tag = SummaryAttributesOnline.class.getSimpleName();

	/**
	 * The empty default is what the emptiness check in run rejects. setDatasetSource ignores null,
	 * so this field never becomes null.
	 */
	private String datasetSource         = "";	    			 // 源数据集名称
	private String groupedField          = "";					 // 分组字段
	private String attributeField        = "";					 // 属性字段
	private String statisticModes        = "";					 // 字段统计模式

	/**
	 * </p>
	 * 功能：设置源数据集。
	 * </p>
	 * @param -DatasetSource:String类型
	 * 			  源数据集名称。
	 */
	public void setDatasetSource(String DatasetSource) {
		if (DatasetSource != null) {
			this.datasetSource = DatasetSource;
		}
	}

	/**
	 * </p>
	 * 功能：设置分组字段。
	 * </p>
	 * @param -GroupedField:String类型
	 * 				对应的参数是一个字段的名称，用于分组汇总。
	 */
	public void setGroupedField(String GroupedField) {
		this.groupedField = GroupedField;
	}

	/**
	 * </p>
	 * 功能：设置属性字段。
	 * </p>
	 * @param -AttributeField:String类型
	 * 				单个字段名称，只有字段类型为数值型才可参与运算。
	 */
	public void setAttributeField(String AttributeField) {
		this.attributeField = AttributeField;
	}

	/**
	 * </p>
	 * 功能：设置字段统计方式。
	 * </p>
	 * @param -StatisticModes:String类型
	 * 				参与运算的单个属性字段，其字段必须为数值型数据。
	 * 				当StatisticMode参数对象中有多个统计模式时，
	 * 				多个值之间以逗号相互隔开。
	 * 				具体包括如下值：
	 * 				MAX：最大值。
	 * 				MIN：最小值。
	 * 				AVERAGE：平均值。
	 * 				SUM：总和。
	 * 				STDDEVIATION：标准差。
	 * 				VARIANCE：方差。
	 */
	public void setStatisticModes(String StatisticModes) {
		this.statisticModes = StatisticModes;
	}

	/* 线程启动属性汇总分析 */
	@Override
	public void execute() {
		// The work runs on a new thread, so execute returns at once and every outcome is reported
		// from that thread rather than to the caller.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Short-circuit evaluation calls login only when the inherited flag shows no
				// session yet. A failed login returns with a log entry but no postError.
				if (!mBLogin&&!login())
				{
					Log.e(tag, "login failed!!!");
					return;
				}
				Log.i(tag, "login successful!!!");
				if (TextUtils.isEmpty(datasetSource)) {
					Log.e(tag, ":DatasetSource don't set");
					postError(tag + ":DatasetSource don't set");
					return;
				}
				HttpPost httpPost = null;
				try {
					JSONObject jsonObject = new JSONObject();
					/*拼接json字符串*/
					JSONObject analystJ = new JSONObject();
					analystJ.put("groupField", groupedField);  //分组字段
					analystJ.put("attributeField", attributeField); //属性字段
					analystJ.put("statisticModes", statisticModes+""); //统计模式
					JSONObject inputJ = new JSONObject();
					inputJ.put("datasetName", datasetSource);
					jsonObject.put("analyst", analystJ);
					jsonObject.put("input", inputJ);
					String url = "http://" + mIp + ":" + mPort + "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/summaryattributes.json";
					httpPost = new HttpPost(url);	

					// 设置请求头
					httpPost.addHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					httpPost.addHeader("Cookie", m_jsessionid);

					// 设置BODY

					String content = jsonObject.toString();
					Log.d(tag, "Body: "+jsonObject.toString());

					httpPost.setEntity(new StringEntity(content, "utf-8"));	            

					// 发送请求，获取返回结果
					HttpClient httpClient = new DefaultHttpClient();
					// Both the connect and socket timeouts are 5000 milliseconds, and a timeout
					// surfaces as an exception handled by the catch block.
					httpClient.getParams().setParameter("http.connection.timeout", 5000);
					httpClient.getParams().setParameter("http.socket.timeout", 5000);
					HttpResponse response = httpClient.execute(httpPost);

					// 判断请求是否成功
					if (response.getStatusLine().getStatusCode() != 200) {
						// A non-200 reply must have a JSON body, or the parse throws and the catch
						// block posts the parse message. If the text contains error anywhere, the
						// value of its error member is posted, so a body {"error":{"code":400}}
						// posts {"code":400}.
						content = EntityUtils.toString(response.getEntity(),
								"utf-8");
						jsonObject = new JSONObject(content);
						if (content.contains("error")) {
							Object error_Object = jsonObject.get("error");
							content = error_Object.toString();
							postError(content);
							return;
						}
						postError(content);
						return;
					}

					// 得到返回内容
					content = EntityUtils.toString(response.getEntity(),
							"utf-8");
					jsonObject = new JSONObject(content);

					// getBoolean throws when succeed is missing or not a boolean, so such a reply
					// also ends in the catch block.
					boolean b = jsonObject.getBoolean("succeed");
					if (!b) {
						Log.e(tag, "execute failed!!!");
						postError(tag+" execute failed!!!");
						return;
					}
					getMapAddr(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();					
					// String.valueOf turns a null exception message into the text null, so
					// postError gets a string here.
					Log.e(tag, String.valueOf(e.getMessage()));
					postError(String.valueOf(e.getMessage()));
					return;
				}
				finally
				{
					if(httpPost!=null)
					{
						// Abort runs on every path once the request was built, including success,
						// and after EntityUtils has already read the body.
						httpPost.abort();
					}
				}						
			}
		}).start();
	}

}
