/*
 * Submits a topology check job for one source dataset to the distributed analysis REST service on
 * a background thread. A rule from the nested RuleType enum is stored as its constant name, and
 * the tolerance is sent as a JSON number. execute logs in if needed and requires both a source
 * dataset and a rule. It then posts the analyst and input JSON and passes a succeeded reply to the
 * inherited getMapAddr. Other outcomes go to postError, apart from a failed login, which is only
 * logged.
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
 * 拓扑检查
 */
public class TopologyValidatorOnline extends DistributeAnalyst {

	private final String tag = TopologyValidatorOnline.class.getSimpleName();

	private String datasetSource             = "";    // 源数据集名称
	/**
	 * Starts as null and is sent as it stands, since run does not check it.
	 */
	private String datasetTopology       = null;      // 拓扑规则检查数据集名称
	/**
	 * Null until setRule is called, and run stops with an error while it is still null.
	 */
	private String rule               = null;         // 拓扑检查规则
	/**
	 * The default is 1E-6, and the value goes into the JSON as a number rather than text.
	 */
	private double tolerance              = 1E-006d; // 限差值

	/**
	 * <p>
	 * 功能：设置源数据集。
	 * </p>
	 * 
	 * @param DatasetSource
	 *            源数据集名称。
	 */
	public void setDatasetSource(String DatasetSource) {
		if (DatasetSource != null) {
			this.datasetSource = DatasetSource;
		}
	}

	/**
	 * <p>
	 * 功能：设置拓扑规则检查数据集名称。
	 * </p>
	 * 
	 * @param DatasetTopology
	 *            拓扑规则检查数据集名称。
	 */
	public void setDatasetTopology(String DatasetTopology) {
		this.datasetTopology = DatasetTopology;
	}

	/**
	 * <p>
	 * 功能：设置拓扑规则。
	 * </p>
	 * 
	 * @param Rule
	 *            预置拓扑规则。
	 */
	public void setRule(RuleType Rule) {
		// Rule must not be null, because toString is called on it. The enum has no toString of its
		// own, so this stores the constant name, such as LINENOOVERLAP.
		this.rule = Rule.toString();
	}

	/**
	 * <p>
	 * 功能：设置限差值。 拓扑检查过程中的参数之一，若两点在空间上的距离小于该值，就认为两点是重合的。
	 * </p>
	 * 
	 * @param Tolerance
	 *            拓扑检查的容限。
	 */
	public void setTolerance(double Tolerance) {
		this.tolerance = Tolerance;
	}

	/* 新开线程执行拓扑检查 */
	@Override
	public void execute() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!mBLogin&&!login())
				{
					Log.e(tag, "login failed!!!");
					return;
				}
				Log.i(tag, "login successful!!!");
				// TextUtils.isEmpty is true for both null and an empty string, so either one stops
				// the job before any request is built.
				if ((datasetSource == null || TextUtils.isEmpty(datasetSource)) ) {
					Log.e(tag, ":DatasetSource don't set");
					postError(tag + ":DatasetSource don't set");
					return;
				}
				// setRule always stores a constant name, so this check only fails when setRule was
				// never called.
				if ( (rule == null || TextUtils.isEmpty(rule))) {
					Log.e(tag, ":RuleType don't set");
					postError(tag + ":RuleType don't set");
					return;
				}
				HttpPost httpPost = null;
				try {
					JSONObject jsonObject = new JSONObject();
					/*拼接json字符串*/
					JSONObject analystJ = new JSONObject();
					analystJ.put("datasetTopology", datasetTopology);  //拓扑规则检查数据集名
					analystJ.put("rule", rule); //预置拓扑规则
					analystJ.put("tolerance", tolerance); //容限
					
					JSONObject inputJ = new JSONObject();
					inputJ.put("datasetName", datasetSource);
					jsonObject.put("analyst", analystJ);
					jsonObject.put("input", inputJ);
					String url = "http://" + mIp + ":" + mPort + "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/topologyvalidator.json";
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
					// The connect and socket timeouts are 5000 milliseconds each, and a timeout
					// ends in the catch block.
					httpClient.getParams().setParameter("http.connection.timeout", 5000);
					httpClient.getParams().setParameter("http.socket.timeout", 5000);
					HttpResponse response = httpClient.execute(httpPost);
					// 判断请求是否成功
					if (response.getStatusLine().getStatusCode() != 200) {
						content = EntityUtils.toString(response.getEntity(),
								"utf-8");
						jsonObject = new JSONObject(content);
						// A non-200 body must parse as JSON. When its text contains error
						// anywhere, the error member is posted; otherwise the whole body is.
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

					// A missing or non-boolean succeed makes getBoolean throw, which the catch
					// block reports.
					boolean b = jsonObject.getBoolean("succeed");
					if (!b) {
						Log.e(tag, "execute failed!!!");
						postError(tag+" execute failed!!!");
						return;
					}
					getMapAddr(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
					// A null exception message is passed on as the text null.
					Log.e(tag, String.valueOf(e.getMessage()));
					postError(String.valueOf(e.getMessage()));
					return;
				}
				finally
				{
					if(httpPost!=null)
					{
						// Abort runs on every path once the request exists, including after the
						// reply body has been read.
						httpPost.abort();
					}
				}
			}
		}).start();
	}

	/* 规则枚举 */
	public enum RuleType {
		/**
		 * The seven constants are the rules that can be chosen, and the request carries the chosen
		 * constant's name.
		 */
		REGIONNOOVERLAP, 		/* 面无重叠 */
		REGIONNOOVERLAPWITH, 	/* 面无重叠于 */
		REGIONCONTAINEDBYREGION, /* 面被面包含于 */
		REGIONCOVEREDBYREGION, 	/* 面被面覆盖于  */
		LINENOOVERLAP, 			/*线无重叠*/
		LINENOOVERLAPWITH, 		/*线无重叠于*/
		POINTNOIDENTICAL 		/*结点无重复*/
	}
}
