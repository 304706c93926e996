package com.torrerio.services;

import android.util.Log;

import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SpatialQueryMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询参数类。
 * <p>
 * ServiceQueryParameter 用于获取或者设置与REST服务交互的参数，包括查询字段，排序地理特征要求和查询参数等。
 * <p>
 *
 */
public class ServiceQueryParameter {

	private String queryMapName = ""; // 查询的地图名称
	/**
	 * An empty string is the default. toJson does not read this field or queryMapName.
	 */
	private String queryServiceName = "";

	// 查询起始位置,从0开始。
	private int queryRecordStart = 0;
	// 预期要获取的记录数
	private int expectRecordCount = 10;
	private Geometry queryGeometry = null;
	private QueryOption queryOption = QueryOption.ATTRIBUTE;
	private String queryLayerName = ""; // 查询的图层名
	/**
	 * -1 marks "not set". setQueryDistance ignores negative values, so the field can never be
	 * reset back to -1.
	 */
	private double queryDistance = -1;
	private Rectangle2D queryBounds = null;

	private SpatialQueryMode spatialQueryMode = SpatialQueryMode.NONE;
	private String attributeFilter = "";// 属性过滤条件
	/**
	 * These three fields stay null until set. toFilterJson skips null or empty arrays.
	 */
	String[] orderBy;// 排序条件
	String[] groupBy;// 查询分组条件
	String[] resultFields; // 查询结果返回字段
	/**
	 * 获取查询的地图名称。
	 * 
	 * @return String 返回地图名称。
	 */
	public String getQueryMapName() {
		return queryMapName;
	}

	/**
	 * 设置查询的地图名称， 默认为空。
	 * 
	 * @param queryMapName
	 *            String 要查询的地图名称
	 */
	public void setQueryMapName(String queryMapName) {
		this.queryMapName = queryMapName;
	}

	/**
	 * 返回查询服务名称。
	 * 
	 * @return String 返回查询服务名称
	 */
	public String getQueryServiceName() {
		return queryServiceName;
	}

	/**
	 * 设置查询服务的名称。
	 * 
	 * @param queryServiceName
	 *            String 要查询的服务名称
	 */
	public void setQueryServiceName(String queryServiceName) {
		this.queryServiceName = queryServiceName;
	}

	/**
	 * 获取查询开始的记录的位置，默认起始值为 0。
	 * 
	 * @return int 查询开始的记录的位置
	 */
	public int getQueryRecordStart() {
		return queryRecordStart;
	}

	/**
	 * 设置查询开始的记录的位置，默认起始值为 0。
	 * 
	 * @param queryRecordStart
	 *            int 查询开始的记录的位置
	 */
	public void setQueryRecordStart(int queryRecordStart) {
		this.queryRecordStart = queryRecordStart;
	}

	/**
	 * 返回预期要获取的记录数。
	 * 
	 * @return int 预期要获取的记录数
	 */
	public int getExpectRecordCount() {
		return expectRecordCount;
	}

	/**
	 * 设置预期要获取的记录数。
	 * 
	 * @param expectRecordCount
	 *            int 预期要获取的记录数
	 */
	public void setExpectRecordCount(int expectRecordCount) {
		this.expectRecordCount = expectRecordCount;
	}

	/**
	 * 设置周边查询的距离。
	 * 
	 * @param queryDistance
	 *            double 周边查询的距离
	 */
	public void setQueryDistance(double queryDistance) {
		// Negative distances are ignored silently, and the previous value is kept.
		if (queryDistance >= 0)
			this.queryDistance = queryDistance;
	}

	/**
	 * 返回周边查询的距离。
	 * 
	 * @return double 周边查询的距离
	 */
	public double getQueryDistance() {
		return queryDistance;
	}

	/**
	 * 设置要查询的几何对象。
	 * 
	 * @param queryGeometry
	 *            Geometry 要查询的几何对象
	 */
	public void setQueryGeomety(Geometry queryGeometry) {
		// A null geometry is ignored, so a geometry once set cannot be cleared through this
		// setter.
		if (queryGeometry != null)
			this.queryGeometry = queryGeometry;
	}
	
	/**
	 * 获取要查询的几何对象。
	 * 
	 * @return 返回要查询的几何对象
	 */
	public Geometry getQueryGeomety() {
		return queryGeometry;
	}

	/**
	 * 返回查询类型。
	 * 
	 * @return QueryOption 返回
	 */
	public QueryOption getQueryOption() {
		return queryOption;
	}

	/**
	 * 设置查询类型。
	 * 
	 * @param queryOption
	 *            QueryOption 查询类型
	 */
	public void setQueryOption(QueryOption queryOption) {
		this.queryOption = queryOption;
	}

	/**
	 * 获取查询参数要查询的图层名称。
	 * 
	 * @return 返回查询图层名称
	 */
	public String getQueryLayerName() {
		return queryLayerName;
	}

	/**
	 * 设置查询参数要查询的图层名称。
	 * 
	 * @param queryLayerName 查询图层名称
	 */
	public void setQueryLayerName(String queryLayerName) {
		this.queryLayerName = queryLayerName;
	}

	/**
	 * 作为查询过滤条件的空间范围。
	 * 
	 * @param queryBounds
	 *            Rectangle2D 查询范围
	 */
	public void setQueryBounds(Rectangle2D queryBounds) {
		this.queryBounds = queryBounds;
	}
	
	/**
	 * 返回作为查询过滤条件的空间范围。
	 * 
	 * @return 返回查询范围
	 */
	public Rectangle2D getQueryBounds() {
		return queryBounds;
	}

	/**
	 *  该属性表示空间查询的方式，默认值为 SpatialQueryMode.NONE 表示无空间查询。
	 * 
	 * @return 返回空间查询方式
	 */
	public SpatialQueryMode getSpatialQueryMode() {
		return spatialQueryMode;
	}

	/**
	 * 设置空间查询的方式 。
	 * @param spatialQueryMode SpatialQueryMode 空间查询模式
	 */
	public void setSpatialQueryMode(SpatialQueryMode spatialQueryMode) {
		// Null is rejected because toJson calls toString() on this value.
		if (spatialQueryMode == null) {
			throw new NullPointerException("value");
		}
		this.spatialQueryMode = spatialQueryMode;
	}

	/**
	 * 获取SQL查询过滤条件。
	 * 
	 * @return 返回SQL查询过滤条件
	 */
	public String getAttributeFilter() {
		return attributeFilter;
	}

	/**
	 * 设置SQL查询过滤条件。
	 * 
	 * @param attributeFilter 查询过滤条件
	 */
	public void setAttributeFilter(String attributeFilter) {
		this.attributeFilter = attributeFilter;
	}

	/**
	 * 获取查询结果的排序字段名称。
	 * 
	 * @return 返回查询结果的排序字段名称。
	 */
	public String[] getOrderBy() {
		return orderBy;
	}

	/**
	 * 设置查询结果的排序字段名称。
	 * 
	 * @param orderBy 查询结果的排序字段名称
	 */
	public void setOrderBy(String[] orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * 获取矢量数据查询结果分组字段名称。
	 * 
	 * @return 返回查询结果分组字段名称
	 */
	public String[] getGroupBy() {
		return groupBy;
	}

	/**
	 * 设置矢量数据查询结果分组字段名称。
	 * 
	 * @param groupBy String[] 查询结果分组字段名称
	 */
	public void setGroupBy(String[] groupBy) {
		this.groupBy = groupBy;
	}

	/**
	 * 获取查询结果要返回的字段名称。
	 * 
	 * @return 返回查询结果要返回的字段名称
	 */
	public String[] getResultFields() {
		return resultFields;
	}

	/**
	 *  设置查询结果要返回的字段名称。
	 * 
	 * @param resultFields String[] 查询结果要返回的字段名称
	 */
	public void setResultFields(String[] resultFields) {
		this.resultFields = resultFields;
	}
	
	/**
	 * 转为json格式化字符串。
	 * 
	 * @return JSON 格式化字符串
	 */
	public String toJson(){
		StringBuilder result = new StringBuilder();
		result.append("{");
		// If toFilterJson fails to parse, the "queryParams" entry is left out but the rest of the
		// object is still written.
		result.append(" \"queryParameters\" :" + toQueryParamsJson() + ",");
		
		if(getQueryBounds() != null){
			result.append(" \"bounds\" :" + getQueryBounds().toJson() + ",");
		}
		result.append(" \"spatialQueryMode\" :\"" + getSpatialQueryMode().toString() + "\",");
	
		result.append(" \"distance\" :" + queryDistance);
		
		result.append("}");
		return result.toString();
	}
	
	private String toQueryParamsJson(){
		StringBuilder queryParams = new StringBuilder();
		queryParams.append("{");
		try {
			// The hand-built filter is re-parsed here so "name" can be added.
			JSONObject queryParamObj = new JSONObject(toFilterJson());
			queryParamObj.put("name", queryLayerName);
			queryParams.append(" \"queryParams\" :[" + queryParamObj.toString() + "],");
		} catch (JSONException e) {
			Log.e("QueryService", "转换查询参数时发生错误");
		}
		queryParams.append(" \"expectCount\" :" + expectRecordCount + ",");
		// The resample count is always sent as 100. No setter controls it.
		queryParams.append(" \"resampleExpectCount\" :100,");
		queryParams.append(" \"queryOption\" :\"" + queryOption.toString() + "\",");
		queryParams.append(" \"startRecord\" :" + queryRecordStart);
		queryParams.append("}");
		return queryParams.toString();
	}
	
	private String toFilterJson(){
		
		StringBuilder filter = new StringBuilder();
		filter.append("{");
		
		// A null attributeFilter is written as the literal string "null" in quotes, not as JSON
		// null.
		filter.append(" \"attributeFilter\" : " + quote(getAttributeFilter()) + ",");
		//分组参数解析
		String[] groupBy = getGroupBy();
		if(groupBy != null && groupBy.length > 0){
			String groupbyItems = "";
			for (int i = 0; i < groupBy.length; i++) {
				groupbyItems += quote(groupBy[i]) ;
				if(i != groupBy.length -1){
					groupbyItems += ",";
				}
			}
			filter.append(" \"groupBy\" : [" + groupbyItems + "],");
		}
		//排序参数解析
		String[] orderBy = getOrderBy();
		if(orderBy != null && orderBy.length > 0){
			String orderbyItems = "";
			for (int i = 0; i < orderBy.length; i++) {
				orderbyItems += quote(orderBy[i]) ;
				if(i != orderBy.length -1){
					orderbyItems += ",";
				}
			}
			filter.append(" \"orderBy\" : [" + orderbyItems + "],");
		}
		//字段解析
		String fields = "";
		String[] resultFields = getResultFields();
		if(resultFields != null && resultFields.length > 0){
			for (int i = 0; i < resultFields.length; i++) {
				fields += quote(resultFields[i]);
				if(i != resultFields.length -1){
					fields += ",";
				}
			}
			filter.append(" \"fields\": [" + fields + "]");
		}
		// Strips the trailing comma left when "fields" is not written last. For example, with only
		// groupBy set the result is {"attributeFilter":"x","groupBy":["a"]}.
		if(filter.toString().endsWith(",")){
			filter.deleteCharAt(filter.length()-1);
		}
		filter.append("}");
		return filter.toString();
	}
	
	/**
	 * Quotes the value as a JSON string, escaping quotes and backslashes. A null str becomes "\"null\"".
	 */
	private String quote(String str){
		return JSONObject.quote(String.valueOf(str));
	}
}
