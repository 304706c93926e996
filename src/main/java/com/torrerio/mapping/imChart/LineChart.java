/*
 * Shows series of numbers as lines on a library LineChart and links each line to one map object
 * through its geoId. addData turns a LineChartData into a LineDataSet on the shared lineData. The
 * same call appends the item to mChartDatas and a legend item, so index i means the same line in
 * all three. Tapping a line leads to onChartHighLighted, which selects that line's geoId on
 * mLayer, draws its geometry on the tracking layer in the line's colour and pans the map to it.
 * Legend clicks and setHighLigtItem go the other way, from a legend index or a geoId to a chart
 * highlight. X labels are added on their own through addXLabel and must cover every point index
 * used by the lines.
 */
package com.torrerio.mapping.imChart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartHighLightListener;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;

import java.util.ArrayList;

/**
 * 
 * 折线图
 *
 */
public class LineChart extends ChartsView {
	/**
	 * The library chart created in initChart; every public setter reaches it, so it must exist
	 * before any of them is called.
	 */
	private com.github.mikephil.charting.charts.LineChart chart;
	/**
	 * The one LineData attached to the chart; data sets and x labels are both appended here, so
	 * the point at index k of each line sits under x label k.
	 */
	private LineData lineData;
	/**
	 * Position i matches data set i in lineData and legend item i; addData, remove and clear
	 * change all three together, and the highlight callback reads the geoId from here by data set
	 * index.
	 */
	protected ArrayList<LineChartData> mChartDatas;
	/**
	 * When set to 1, the next highlight callback skips the map selection once; the callback
	 * resets it to 0.
	 */
	int suppressHighlight = 0;


	/**
	 * Each constructor finishes with initView, so the chart, data and listeners are ready as soon
	 * as the view is built.
	 */
	public LineChart( Context context) {
		super(context);
		initView(context);
	}
	
	public LineChart( Context context,  AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	
	}
	
	public LineChart( Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		initLegendLayout(context);
		initChart(context);
		
	}

	private void  initLegendLayout(Context context){
	}
	
	 
	private void initChart(Context context){
	  if (isInEditMode()) {
		mTitleTextView.setText("LineChart");
	   }
	  // Created before any sample data is added, because addData appends to this list.
	  mChartDatas = new ArrayList<LineChartData>();

	  chart = new com.github.mikephil.charting.charts.LineChart(context);
	
	  chart.setDrawGridBackground(false);
	  chart.setDescription("");
	  chart.setNoDataTextDescription("");
	 
	
	  // enable touch gestures
      chart.setTouchEnabled(true);
      chart.setDragEnabled(true);
      chart.setScaleEnabled(true);
      chart.setPinchZoom(true);
      chart.setMarkerView(null);
     
      //设置值显示的样式
      lineData = new LineData();
      // -1 is the ARGB int 0xFFFFFFFF, opaque white, matching the white axis text set below.
      lineData.setValueTextColor(-1);
      lineData.setValueTextSize(9f);
      chart.setData(lineData);
      chart.setExtraOffsets(8, 8, 8, 8);
      
      //x 轴样式设置
      XAxis xAxis = chart.getXAxis();
      xAxis.setDrawGridLines(false);
      xAxis.setDrawAxisLine(true);
      //每间隔一个标签，绘制标签
      xAxis.setSpaceBetweenLabels(1);
      xAxis.setTextColor(-1);
      xAxis.setTextSize(12f);
      xAxis.setDrawLabels(true);
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      // Moves the first and last x labels inward so they are not clipped at the chart edges.
      xAxis.setAvoidFirstLastClipping(true);
      //y轴样式设置  
      YAxis leftAxis = chart.getAxisLeft();
      leftAxis.setTextColor(-1);
      leftAxis.setDrawGridLines(false);
      //右边的y 轴不显示
      YAxis rightAxis = chart.getAxisRight();
      rightAxis.setEnabled(false);
       
      //关闭legend 的显示
      Legend legend = chart.getLegend();
      legend.setEnabled(false); 
      // Only the layout preview gets sample lines and a y title; lineData is already attached, so
      // addData draws them.
      if (isInEditMode()) {
    	//设置样例数据
       	addSampleData(10, 30);
       	//设置y 轴的标题
       	setYAxisTitleVisible(true);
       	setYAxisTitle("YLineChart");
       }
          
      // The legend listener turns a tap on legend item i into a highlight of line i.
      LegendView legendView = getLegendView();
      legendView.setLegendClickListener(legendClickListener);
      legendView.setMarkerType(LegendItem.MarkerType.LINE);
      legendView.setColumnWidth(60);
      legendView.setPadding(50, 0, 0, 0); 
      setLegendViewPosition(LegendViewPosition.BOTTOM);
      reLayout();
      
      setChartView(chart);
      // Registered last, so setup and sample data do not reach the map selection code.
      chart.addChartHighLightListener(highlightListener);
  }

   /**
    * 
    * 生成编辑模式下预览用的两条样例折线
    * 
    * @param count 数据点个数
    * @param range 随机值的范围
    */
   private void addSampleData(int count, int range){
	   // Clears the legend first so that only the two sample lines are listed.
	   getLegendView().clear();
	   LineChartData line1 = new LineChartData();
	   line1.geoId = 9;
	   LineChartData line2 = new LineChartData();
	   line2.geoId = 8;
	   
	   ArrayList<String> xVals = new ArrayList<String>();
	   // Both branches give i - 9, so with count 10 the labels run from "-9" to "0".
	   for (int i = 0; i < count; i++) {
		   if (i < 10) {
			   xVals.add("" + (i - 9));
		   } else {
			   xVals.add("" + (i - 9));
		   }
	   }
	   
	   ArrayList<Entry> yVals1 = new ArrayList<Entry>();
	   for (int i = 0; i < count; i++) {
		   float val = (float) (Math.random() * (range / 2) + 50);
		   if (i % 3 == 0) {
			   val = -val;
		   }
		   yVals1.add(new Entry(val, i));
	   }
	   
	   ArrayList<Entry> yVals2 = new ArrayList<Entry>();
	   for (int i = 0; i < count; i++) {
		   float val = (float) (Math.random() * (range / 2) + 80);
		   if (i % 3 == 0) {
			   val = -val;
		   }
		   yVals2.add(new Entry(val, i));
	   }
	   
	   // Labels and values go in together, so x label i matches value i of both lines.
	   for (int i = 0; i < count; i++) {
		   addXLabel(xVals.get(i));
		   line1.addValue(yVals1.get(i).getVal());
		   line2.addValue(yVals2.get(i).getVal());
	   }
	   
	   line1.color = 0xFF00FFFF;
	   line1.lineWidth = 5;
	   line1.nodeColor = 0xFFFFFFFF;
	   line1.nodeRadius = 3;
	   line1.label = "Line1";
	   line2.color = 0xFFFF0000;
	   line2.lineWidth = 2;
	   line2.nodeColor = 0xFFFFFFFF;
	   line2.nodeRadius = 3;
	   line2.label = "Line2";
	   // line2 is added first, so it becomes data set 0 and legend item 0.
	   addData(line2);
	   addData(line1);
   }

   private ChartListener chartListener = new ChartListener(){
	   
   };
   
   /**
    * 
    *图表被点击，高亮显示对应的geo 对象 
    * 
    */
   private OnChartHighLightListener highlightListener = new OnChartHighLightListener() {
	
	// Runs only when a layer is set. A valid index that differs from selectedIndex selects its
	// geoId; any other index, including a second tap on the selected line, clears the selection
	// with -1.
	@Override
	public void onChartHighLighted(int dataSetIndex, int entryXIndex) {
		if(mLayer == null){
			return;
		}
		
		if(mChartDatas!=null && dataSetIndex<mChartDatas.size() && dataSetIndex>=0 && selectedIndex != dataSetIndex){
			   // A pending skip is used up here; returning early also leaves selectedIndex
			   // unchanged.
			   if( suppressHighlight ==1){
				  suppressHighlight =0;
				  return;
			   }
			   //设置选中的geoID
			   mLayer.setSelectedGeoID(mChartDatas.get(dataSetIndex).geoId);
		       // Builds the map style: the line's own colour as fill at opacity rate 70, with a
		       // thin outline in colour (0, 0, 200).
		       int color = mChartDatas.get(dataSetIndex).color;
		       GeoStyle style =  new GeoStyle();
		       style.setFillForeColor(new com.torrerio.data.Color(color));
		       style.setFillOpaqueRate(70);
		       style.setLineWidth(0.5);
		       style.setLineSymbolID(0);
		       style.setLineColor(new com.torrerio.data.Color(0, 0, 200));
		       
		       if( mcontrol!=null){
		          //设置选中的geo 对象的样式 
			  	  Recordset rs = ((DatasetVector)mLayer.getDataset()).getRecordset(false, CursorType.STATIC);
				  // seekID moves the cursor to the record with this geoId; the result decides
				  // below whether the map is panned.
				  boolean getRecordset =rs.seekID(mChartDatas.get(dataSetIndex).geoId);
				  Geometry geometry = rs.getGeometry();
				  geometry.setStyle(style);
				  // Clearing first keeps exactly one highlighted geometry on the tracking layer.
				  mcontrol.getMap().getTrackingLayer().clear();
				  mcontrol.getMap().getTrackingLayer().add(geometry, "tag");
				  //更改选中的geo 的位置到中心位置
				  if(getRecordset){
					    // The centre is the mean of each field pair: SmSdriW 100 and SmSdriE 120
					    // give x 110, SmSdriN 40 and SmSdriS 30 give y 35.
					    float smSdriW = (Float)rs.getFieldValue("SmSdriW");
					    float smSdriN = (Float)rs.getFieldValue("SmSdriN");
					    float smSdriE = (Float)rs.getFieldValue("SmSdriE");
					    float smSdriS = (Float)rs.getFieldValue("SmSdriS");
					    Point2D point2D = new Point2D((smSdriW+smSdriE)/2, (smSdriN+smSdriS)/2);
					    mcontrol.panTo(point2D, 1);
				  }
				  // The recordset, geometry and style are disposed only after the geometry has
				  // been added and the map panned.
				  rs.dispose();
				  geometry.dispose();
				  style.dispose();
	       }
		}else{
			mLayer.setSelectedGeoID(-1);
		}
	   
		// Stored even when the else branch ran, so the next callback compares against this index.
		selectedIndex = dataSetIndex;
		
	}
};

   /**
    * -1 means no line is selected; the highlight callback and the legend listener both read and
    * write it.
    */
   private int selectedIndex=-1;
   private LegendClickListener legendClickListener = new LegendClickListener(){
	  // Highlights x index 0 of the line at the clicked legend position; a click on the item
	  // already in selectedIndex does nothing.
	  @Override
	  public void onItemClick(int index){
		  if(selectedIndex != index){
			  Highlight highlight = new Highlight(0, index);
			  chart.highLight(highlight, true);
			  selectedIndex = index;
		  }
	   }
   
    };
   
   /***
    * 
    *设置x ,y坐标上坐标的字体大小
    * 
    * @param textSize 设置的字体大小
    */
   public void setAxisTextSize(float textSize){
	   // Only the x axis and the left y axis are changed, because the right axis is disabled in
	   // initChart.
	   chart.getXAxis().setTextSize(textSize);
	   chart.getAxisLeft().setTextSize(textSize);
   }
   
   
   /**
    * 
    * 设置x轴y轴坐标上字体的颜色
    * 
    * @param color 字体颜色
    */
   public void setAxisTextColor(int color){
	   chart.getXAxis().setTextColor(color);
	   chart.getAxisLeft().setTextColor(color);
	   
   }
   
   /***
    * 
    *数据点超过maxCount，就不会绘制这个点的值了
    * 
    * @param maxCount 最多显示值的个数，
    */
   public void setMaxVisibleValueCount(int maxCount){
	   chart.setMaxVisibleValueCount(maxCount);
   }
   
   /***
    * 
    *数据点处值的大小(相对)
    * 
    * @param size  设置lineValuesTextSize 的大小
    */
   public void setValueTextSize(float size){
	  // The marker size is changed with the value text so that both keep the same size.
	  lineData.setValueTextSize(size);
	  chart.setMarkerSize(size);
   }
   
   /***
    * 
    * 数据点处颜色
    * 
    * @param color 数据点处颜色
    */
   public void setValueTextColor(int color){
	  lineData.setValueTextColor(color);
	  chart.setMarkerColor(color);
   }
   
   /**
    * 
    * 增加多条折线数据，这个需要保证x 轴对应的坐标要都设置啊
    * 
    * @param lineDatas 多条折线的数据
    */
   public void addDatas(ArrayList<LineChartData> lineDatas)
   {
	   // Lines are added in list order, so list position i becomes data set and legend index i
	   // once the chart is empty.
	   if(lineDatas == null){
		   return;
	   }
	   
	   for( int i=0 ;i<lineDatas.size(); i++){
		   addData(lineDatas.get(i));
	   }
   }
   
   
   /***
    * 
    * 增加一条折线数据
    * 
    * @param lineData 一条折线的数据
    */
   public void addData(LineChartData lineData)
   {
	   // A null line is skipped, so nothing is added to lineData, mChartDatas or the legend.
	   if(lineData == null){
		   return;
	   }
	   
	   ArrayList<Entry> entrys = new ArrayList<Entry>();
	   for(int i = 0; i < lineData.values.size(); i++){
		   // The x index of each entry is its position in values, and the double is narrowed to
		   // float: three values put points at x 0, 1 and 2.
		   entrys.add(new Entry((float) lineData.values.get(i).doubleValue(), i));
	   }
	   
	   LineDataSet set = new LineDataSet(entrys, lineData.label);
	   //该数据与Y轴左侧绘制关联
	   set.setAxisDependency(YAxis.AxisDependency.LEFT);
	   set.setColor(lineData.color);
	   //设置线宽
	   set.setLineWidth(lineData.lineWidth);
	   //设置特征点圆圈颜色
	   set.setCircleColor(lineData.nodeColor);
	   //设置特征点圆圈半径
	   set.setCircleRadius(lineData.nodeRadius);
	   //设置圆点是否有洞 ， 如果样式是填充，这里就应当划为false
	   set.setDrawCircleHole(false);
	   // this is needed because the parameter lineData hides the chart's LineData field.
	   this.lineData.addDataSet(set);
 
	   // Appended right after the data set and before the legend item, keeping the shared index in
	   // step.
	   mChartDatas.add(lineData);
	   getLegendView().addItem(lineData.label, lineData.color);
   }
	
	   
   /**
    * 
    *设置对应的x 轴数据, 组合啊
    *
    *@param label 　对应的横坐标标签
    */
   public void addXLabel(String label){
	   // A null label is skipped rather than taking a slot, so later labels each move one point to
	   // the left.
	   if(label == null ){
		   return;
	   }
	   lineData.addXValue(label);
   }

	   
	@Override
	public void clear() {
		 // Clears the base view, then the stored lines, then the chart's values, so no index is
		 // left pointing at old data.
		 super.clear();
		 mChartDatas.clear();
		 lineData.clearValues();
	}
	
	/**
	 * 
	 * 移除某一条折线的数据
	 * 
	 * @param idx 移除某条数据的id
	 */
	public boolean remove(int idx){
	   // Out-of-range indexes return false; the stored line and legend item are removed only when
	   // the library reports the data set removed.
	   boolean removed = false;
	   if( idx < 0 || idx >= lineData.getDataSetCount()){
		   return removed;
	   }
	   
	   removed = lineData.removeDataSet(idx);
	   if(removed){
		 mChartDatas.remove(idx);
		 mLegendView.remove(idx);
	   }
	   
	   return removed;
	}

	 
	/** 根据传入的ID值进行地图地物（Geometry）高亮
	 * @param itemId ID 值
	 */
	@Override
	public void setHighLigtItem(int itemId){
		// Clears the tracking layer first, then searches for the first line whose geoId matches.
		// Line j is shown at Highlight(j, j), x index j of data set j. With geoIds [8, 9], itemId
		// 9 highlights j = 1, and itemId 5 reaches the last index and clears the highlight.
		if(mcontrol!=null){
			mcontrol.getMap().getTrackingLayer().clear();
		}
		if(mChartDatas==null||mChartDatas.size()<=0)
			return;
		int size = mChartDatas.size();
		for(int j=0;j<size;j++){
			if(mChartDatas.get(j).geoId == itemId){
				Highlight highlight = new Highlight(j, j);
				chart.highLight(highlight, false);
				// highLight with false does not call the listener, so no later callback is skipped.
				suppressHighlight =0;
				break;
			}
			//表示没有找到需要高亮的id
			if(j == size-1){
				chart.highLight(null, false);
			}
		}
	}

}
