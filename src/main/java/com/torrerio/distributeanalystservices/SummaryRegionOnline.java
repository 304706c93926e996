/*
 * Builds a region or mesh summary job, sends it to the distributed analysis REST service, and
 * includes graduated-theme mapping parameters with it. The setters store values into fields, and
 * the two field-group setters also raise flags that decide which field groups go into the request.
 * execute starts a thread that logs in if needed and checks the required settings in order. It
 * then assembles an analyst object whose keys depend on summaryType, posts it with the input
 * dataset and the type, and passes a succeeded reply to the inherited getMapAddr. Failures inside
 * run are reported through postError, apart from a failed login and a false getMapAddr result.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.Rectangle2D;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行政区域汇总
 */
public class SummaryRegionOnline extends DistributeAnalyst {

	private String tag = SummaryRegionOnline.class.getSimpleName();

	/**
	 * Sent only for SUMMARYMESH, and it stays Meter when never set.
	 */
	private String meshSizeUnit = "Meter";			//网格尺寸单位
	/**
	 * Kept as text so that an empty string means unset. setMeshType(1) stores "1", and the
	 * SUMMARYMESH check in run rejects the empty default.
	 */
	private String meshType     = "";				  		    //网格类型	MeshType
	/**
	 * Like meshType this is text, so setResolution(500) stores "500". Run sends it without
	 * checking that it was set.
	 */
	private String resolution   = "";						    //网格大小
	private String regionDataset  = "";					        //参与运算的行政区数据
	private String standardFields = "";						    //参与运算的单个属性字段
	private String standardStatisticModes = "";					//参与运算的属性字段的统计类型
	/**
	 * Raised by setStandardFields and never cleared. Run needs either this flag or
	 * hasWeightedFields to be true.
	 */
	private boolean hasStandardFields  = false;					//是否选择StandardFields
	private String weightedFields = "";							//参与运算的单个属性字段
	private String weightedStatisticModes = "";   				//参与运算的属性字段的统计类型
	private boolean hasWeightedFields= false;					//是否选择WeightedField
	private String summaryType    = "";							/* 数据汇总类型 */
	/**
	 * Sent as sumShape, a JSON boolean.
	 */
	private boolean lengthOrArea = true;						/* 是否进行矢量汇总 */
	/**
	 * Holds the source dataset name given to setDatasetSource. While it is empty, run stops before
	 * building the request.
	 */
	private String datasetName = "";
	/**
	 * Optional; while it is null, run sends an empty query string instead of a rectangle.
	 */
	private com.torrerio.data.Rectangle2D bounds = null;

	/**
	 * Sent inside mappingParameters as text, so the default 1 goes out as "1".
	 */
	private int numericPrecision   =  1;						/*统计分级专题图时数值的精度，取整型数值，即可取1,2,3...*/
	private String rangeMode       =  "EQUALINTERVAL";	/*分级模式*/
	private String rangeCount   	= "";						/*字符型，所有自定义分段信息之间用逗号分隔，例如：5，6，14，19*/
	private String colorGradientType	= "GREENORANGEVIOLET";/* 渐变色类型 */

	/**
	 * </p>
	 * 功能：设置源数据集。
	 * </p>
	 * @param -DatasetSource:String类型
	 * 			  源数据集名称。
	 */
	public void setDatasetSource(String DatasetSource) {
		// Null is ignored, so datasetName keeps its previous value and never becomes null.
		if (DatasetSource != null) {
			this.datasetName = DatasetSource;
		}
	}

	/**
	 * 设置汇总范围
	 * @param bounds 矩形范围
	 */
	public void setBounds(com.torrerio.data.Rectangle2D  bounds)
	{
		// Null is ignored, so an earlier rectangle cannot be cleared through this setter.
		if (bounds!=null)
		{
			this.bounds = bounds;
		}
	}

	/**
	 * 设置统计结果值的精度值，只适用于统计分级专题图
	 * @param num 精度值
	 */
	public void setNumericPrecision(int num)
	{
		numericPrecision = num;
	}

	/**
	 * 设置参与运算的行政区数据集。
	 * @param RegionDataset
	 * 		  参与运算的行政区数据集名称，当SummaryType 设置为SUMMARYMESH 时，不需要设置。
	 */
	public void setRegionDataset(String RegionDataset)
	{
		regionDataset = RegionDataset;
	}

	/**
	 * 设置数据汇总类型。
	 * @param SummaryType
	 * 		  数据汇总类型，SUMMARYMESH 为生成网格统计数据，SUMMARYREGION 为生成行政区统计数据。
	 */
	public void setSummaryType(String SummaryType)
	{
		summaryType = SummaryType;
	}

	/**
	 * 设置数据网格类型。
	 * @param MeshType
	 * 	值为：
	 * 	1：表示四边形网格
	 * 	2：表示六边形网格
	 * 	3：表示三角形网格
	 */
	public void setMeshType(int MeshType)
	{
		meshType = ""+MeshType;
	}

	/**
	 * 设置网格尺寸单位，默认为米。
	 * @param MeshSizeUnit
	 * 		  具体值包括：METER（米），SQUAREMETER（平方米），KILOMETER（千米），SQUAREKILOMETER（平方千米）。
	 * 		[@link setSummaryType]:当SummaryType 参数为SUMMARYMESH 时，才需要该参数。
	 */
	public void setMeshSizeUnit(String MeshSizeUnit)
	{
		meshSizeUnit = MeshSizeUnit;
	}

	/**
	 * 设置网格大小。
	 * @param Resolution
	 * 		  网格大小，单位是网格大小单位。
	 * 		[@link setSummaryType]:当SummaryType 参数为SUMMARYMESH 时，才需要该参数。
	 */
	public void setResolution(int Resolution)
	{
		resolution = "" + Resolution;
	}

	/**
	 * 设置是否进行矢量汇总，如果为True,则在处理过程中会产生汇总字段“Perimeter”或“Area”分别代表行政区的周长和面积。
	 * @param LengthOrArea
	 */
	public void setLengthOrArea(boolean LengthOrArea)
	{
		lengthOrArea = LengthOrArea;
	}

	/**
	 * 设置要参与运算的字段以及各字段对应的统计模式。
	 * 		该对象中的统计模式包括以下值：
	 * 			COUNT–统计字段参与统计的有效数据个数；
	 * 			MAX–求字段中的最大值；
	 * 			MIN–求字段中的最小值；
	 * 			AVERAGE–求字段中字段值的平均值；
	 * 			SUM–求字段中字段值的总和；
	 * 			STDDEVIATION–求字段中字段值的标准偏差，也叫均方差；
	 * 			VARIANCE–求字段中字段值的方差。
	 * @param StandardFields
	 * 		  要汇总的一般统计字段，可多选。
	 * @param StandardStatisticModes
	 * 		  字段统计类型，可多选，与StandardFields 中选择的字段一一对应。
	 */
	public void setStandardFields(String StandardFields,String StandardStatisticModes)
	{
		// The flag is raised even for null or empty arguments, so the check in run only proves
		// that this setter was called.
		hasStandardFields = true;
		standardFields = StandardFields;
		standardStatisticModes = StandardStatisticModes;
	}

	/**
	 * 设置要参与运算的字段以及各字段对应的统计模式。该属性中各个字段对应的运算模式包括以下值：
	 * 		ADJUSTCOEFFICIENTSUM   　　按汇总范围面积和网格或行政区面积加权；
	 * 		ADJUSTPERIMETER   　　    按汇总范围面积和网格或行政区周长加权；
	 * 		TOTAL   　　                按汇总范围长度或面积与网格或行政区相应面积加权。
	 * @param WeightedFields
	 * 		  要汇总的加权字段，可多选。可以是数值型数据。
	 * @param WeightedStatisticModes
	 * 		  字段加权统计类型，可多选，与WeightedFields 中选择的字段一一对应。
	 */
	public void setWeightedFields(String WeightedFields,String WeightedStatisticModes)
	{
		hasWeightedFields = true;
		weightedFields = WeightedFields;
		weightedStatisticModes = WeightedStatisticModes;
	}

	/**
	 * 设置分级模式。
	 * @param RangeMode
	 *  分级模式，此分级模式用于在创建分级专题图时进行数据分级。RangeMode 对象包括以下几种值：
	 *   EQUALINTERVAL：等距离分段方法。
	 *   QUANTILE：分位数分段方法。
	 *   SQUAREROOT：平方根分段方法。
	 *   STDDEVIATION :标准方差分段方法。
	 *   LOGARITHM:	对数等距分段。
	 */
	public void setRangeMode(String RangeMode)
	{
		rangeMode = RangeMode;
	}

	/**
	 * 设置分段值，即划分的段数，与RangeMode 对象相关，当 RangeMode 为等距离分段和平方根分
	 * 段时，该参数指的是分段的段数。
	 * @param RangeCount
	 * 	  分段信息，与RangeMode 相关，当 RangeMode 为分位数分段和标准方差分段时，
	 * 	  该参数为自定义的分段信息。
	 */
	public void setRangeCount(String RangeCount)
	{
		rangeCount = RangeCount;
	}

	/**
	 * 	设置渐变色类型。
	 * @param ColorGradientType
	 *    渐变色类型，包括：GREENORANGEVIOLET（绿－橙－紫渐变）
	 */
	public void setColorGradientType(String ColorGradientType)
	{
		colorGradientType = ColorGradientType;
	}

	/* 开启线程执行行政区汇总分析 */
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
				HttpPost httpPost = null;
				try {
					// The checks run in this order and stop at the first failure: dataset name,
					// summary type, mesh type for SUMMARYMESH, then at least one field group.
					if (TextUtils.isEmpty(datasetName)) {
						postError("DatasetName is null");
						Log.e(tag, " DatasetName is null");
						return;
					}
					if (TextUtils.isEmpty(summaryType)) {
						postError("SummaryType is null");
						Log.e(tag, " SummaryType is null");
						return;
					}
					if (summaryType.equals("SUMMARYMESH")  
							&&TextUtils.isEmpty(meshType)) {
						postError("MeshType is null");
						Log.e(tag, " MeshType is null");
						return;
					}
					if (!hasStandardFields&&!hasWeightedFields) {
						postError("The standardFields and weightedFields must have one");
						Log.e(tag, "The standardFields and weightedFields must have one");
						return;
					}
					JSONObject input = new JSONObject();
					input.put("datasetName", datasetName);
					JSONObject analyst = new JSONObject();
					if (bounds!=null)
					{
						// The rectangle is written as left, bottom, right, top joined by commas. A
						// rectangle with left 1, bottom 2, right 3 and top 4 gives those four
						// values in that order.
						analyst.put("query", bounds.getLeft()+","+bounds.getBottom()+","+bounds.getRight()+","+bounds.getTop());
					}
					else
					{
						analyst.put("query", "");
					}

					JSONObject mProperties = new JSONObject();
					mProperties.put("numericPrecision", numericPrecision+"");  /*数值精度，默认值为1*/
					mProperties.put("rangeMode", rangeMode);   /*分级模式*/
					mProperties.put("rangeCount", rangeCount);
					mProperties.put("colorGradientType", colorGradientType); /*渐变色类型*/

					analyst.put("mappingParameters", mProperties);
					// Only one group of keys is added: mesh type, size unit and resolution for
					// SUMMARYMESH, or regionDataset for SUMMARYREGION.
					if (summaryType.equals("SUMMARYMESH"))
					{
						analyst.put("meshType", SummaryRegionOnline.this.meshType);		//网格类型
						analyst.put("meshSizeUnit", meshSizeUnit); //网格尺寸单位
						analyst.put("resolution", SummaryRegionOnline.this.resolution);     //网格大小
					}else if (summaryType.equals("SUMMARYREGION"))
					{
						analyst.put("regionDataset", SummaryRegionOnline.this.regionDataset);
					}else
					{
						postError("SummaryType is error!!");
						Log.e(tag,  " SummaryType is error!!");
					}					
					analyst.put("sumShape", lengthOrArea);
					// The two boolean flags are always sent, while the field names and modes
					// follow only when their flag is true.
					analyst.put("standardSummaryFields", hasStandardFields);
					if (hasStandardFields)
					{
						analyst.put("standardFields", SummaryRegionOnline.this.standardFields);
						analyst.put("standardStatisticModes", SummaryRegionOnline.this.standardStatisticModes);
					}
					analyst.put("weightedSummaryFields", hasWeightedFields);
					if (hasWeightedFields)
					{
						analyst.put("weightedFields", SummaryRegionOnline.this.weightedFields);
						analyst.put("weightedStatisticModes", SummaryRegionOnline.this.weightedStatisticModes);
					}

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("analyst", analyst);
					jsonObject.put("input", input);
					// The summary type is sent again at top level, beside analyst and input.
					jsonObject.put("type", summaryType);

					String url = "http://" + mIp + ":" + mPort + "/iserver/services/distributedanalyst/rest/v1/jobs/spatialanalyst/summaryregion.json";
					httpPost = new HttpPost(url);
					Log.d(tag, "Body: "+jsonObject.toString());

					StringEntity se = new StringEntity(jsonObject.toString(),"UTF-8");

					httpPost.addHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					httpPost.addHeader("Cookie", m_jsessionid);
					httpPost.setEntity(se);
					HttpClient httpClient = new DefaultHttpClient();
					// This job allows 10000 milliseconds for both the socket and connection
					// timeouts.
					httpClient.getParams().setParameter("http.socket.timeout",
							10000);
					httpClient.getParams().setParameter("http.connection.timeout",
							10000);
					HttpResponse response = httpClient.execute(httpPost);
					// The error member is read whenever the text error appears anywhere in the
					// body. If the body parses but has no such member, get throws a JSONException
					// that the catch below reports.
					if (response.getStatusLine().getStatusCode() != 200) {
						String content = EntityUtils.toString(response.getEntity(),
								"utf-8");
						JSONObject jsonObject2 = new JSONObject(content);
						if (content.contains("error")) {
							Object error_Object = jsonObject2.get("error");
							content = error_Object.toString();
							postError(content);
							return;
						}
						postError(content);
						return;
					}
					String content = EntityUtils.toString(response.getEntity(),
							"utf-8");
					JSONObject jsonObject2 = new JSONObject(content);
					boolean b = jsonObject2.getBoolean("succeed");
					// A false "succeed" posts the response body as the error; a failed
					// getMapAddr returns with no postError here.
					if (!b) {
						postError(content);
						return;
					}
					if (!getMapAddr(jsonObject2))
					{
						return;
					}

				} catch (ClientProtocolException e) {
					// Each catch posts e.toString(), which carries the exception class name as
					// well as its message. The final Exception catch takes any other failure
					// raised in the block.
					postError(e.toString());
					e.printStackTrace();
					return;
				} catch (IOException e) {
					postError(e.toString());
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					postError(e.toString());
					e.printStackTrace();
					return;
				}
				catch (Exception e)
				{
					postError(e.toString());
					e.printStackTrace();
					return;
				}
				finally
				{
					if (httpPost!=null)
					{
						// Runs on every path once the request exists, including after a successful
						// read of the reply.
						httpPost.abort();
					}					
				}

			}


		}).start();
	}

}
