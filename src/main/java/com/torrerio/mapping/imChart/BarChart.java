/*
 * Shows a bar chart, built on the MPAndroidChart bar chart, whose bars are linked to geometries of
 * a map layer through each BarChartData's geoID. Data objects are kept in chartDataList in the
 * order added and are laid out in one of two ways. With valueAlongXAxis set, each object becomes
 * its own dataset; otherwise the first object defines one dataset per category and every object
 * fills the next column. A tap on a bar resolves to a chartDataList index, selects that geoID on
 * the layer, draws the geometry on the tracking layer and pans the map. Legend taps highlight a
 * series or a category, and setHighLigtItem highlights bars starting from a geoID.
 */
package com.torrerio.mapping.imChart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartHighLightListener;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends ChartsView {
	private com.github.mikephil.charting.charts.BarChart barChart;
	private BarData barData;
	
	private ArrayList<BarChartData> chartDataList;
	private ArrayList<BarDataSet> barDataSets;
	/**
	 * Set to 1 only while setHighLigtItem calls highlightValues; when the highlight listener sees
	 * 1 it resets the flag and returns before selecting or panning.
	 */
	int pendingHighlightSkip = 0;
		
	//默认提供12月份，如果点大于12个，依次循环
	String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Okt", "Nov", "Dec" };
	//默认提供26个政党名称
	String[] partyNames = { "Party A", "Party B", "Party C", "Party D", "Party E", "Party F", "Party G", "Party H",
            "Party I", "Party J", "Party K", "Party L", "Party M", "Party N", "Party O", "Party P",
            "Party Q", "Party R", "Party S", "Party T", "Party U", "Party V", "Party W", "Party X",
            "Party Y", "Party Z" };
	
	public BarChart(Context context) {
		super(context);
		initView(context);
	}
	
	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	private void initView(Context context){
		setupDefaults(context);
		setupChart(context);
	}
	private void setupDefaults(Context context){

	}
	/**
	 * Defaults to false, so data added before setValueAlongXAxis(true) uses the per-category
	 * layout.
	 */
	private boolean valueAlongXAxis=false;
	private void setupChart(Context context){
		// In the layout editor the view shows a placeholder title and, further down, random sample
		// bars.
		if (isInEditMode()) {
			mTitleTextView.setText("BarChart");
		}
		
		chartDataList=new ArrayList<BarChartData>();
		barDataSets=new ArrayList<BarDataSet>();
		
		ArrayList<String> xVals = new ArrayList<String>(); 
		ArrayList<BarEntry> yVals=new ArrayList<BarEntry>();			
     
		// Starts with no x labels and no datasets; addXLabel appends labels and addData appends
		// datasets or entries.
		barData = new BarData(xVals,yVals);	   	    
        barData.setValueTextSize(10f);
        barChart = new com.github.mikephil.charting.charts.BarChart(context);
        barChart.setData(barData);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setExtraOffsets(8, 8, 8, 8);
        
        XAxis xaxis = barChart.getXAxis();
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setDrawGridLines(false);
        xaxis.setSpaceBetweenLabels(2);
        xaxis.setTextColor(Color.WHITE);
		
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(2f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(Color.WHITE);

        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);

        LegendView legendView = getLegendView();
        legendView.setLegendClickListener(legendClickListener);
        legendView.setMarkerType(LegendItem.MarkerType.SQUARE);
        legendView.setColumnWidth(60);
        legendView.setPadding(50,0,0,0);
        setLegendViewPosition(LegendViewPosition.BOTTOM);//图标在底部显示
        reLayout();
        
        // Both listener fields are already set at this point, because field initializers run
        // before the constructor body calls initView.
        barChart.addChartHighLightListener(highlightListener);  
        
        this.addChartView(barChart);

		if (isInEditMode()) {
			fillSampleData(12,50);
			this.setYAxisTitleVisible(true);
        	this.setYAxisTitle("YBarChart");
		}
        
	}
	
	private void fillSampleData(int pointCount, int range) {
		//清空图例，并填充编辑模式下显示的示例数据
		getLegendView().clear();
		ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < pointCount; i++) {
        	// Labels cycle through the twelve names, so with 14 points the last label is
        	// monthNames[13 % 12], "Feb".
        	xVals.add(monthNames[i % 12]);
        	this.addXLabel(monthNames[i % 12]);
        }
        BarChartData data=new BarChartData();
		data.color = Color.CYAN;
		data.label = "Bar1";
		data.geoID = 4;
        for (int i = 0; i < pointCount; i++) {
			float val = (float) (Math.random() * (range + 1));
			data.addValue(val);
		}
        this.addData(data);
        
        data=new BarChartData();
        data.color = Color.MAGENTA;
        data.label = "Bar1";
        data.geoID = 8;
        for (int i = 0; i < pointCount; i++) {
			float val = (float) (Math.random() * (range + 1));
			data.addValue(val);
		}
        this.addData(data);
        
       
        for (int i = 0; i < pointCount; i++) {
        	if (valueAlongXAxis) {
				return;
			}
			data=new BarChartData();
			// Only the first three sample objects receive a geoID here: 4, 8 and 9.
			if (i==0) {
				data.setGeoID(4);
			}
			if (i==1) {
				data.setGeoID(8);
			}
			if (i==2) {
				data.setGeoID(9);
			}
			data.addData("Type1",Color.CYAN, (float) (Math.random() * range + 1));
			data.addData("Type2",Color.MAGENTA, (float) (Math.random() * range + 10));
			this.addData(data);
		}
		
	}

	public void setAxisTextSize(float textSize){
		barChart.getXAxis().setTextSize(textSize);
		barChart.getAxisLeft().setTextSize(textSize);
	}
	public void setAxisTextColor(int textColor){
		barChart.getXAxis().setTextColor(textColor);
		barChart.getAxisLeft().setTextColor(textColor);
	}
	public void setMaxVisibleValueCount(int count){
		barChart.setMaxVisibleValueCount(count);
	}
	public void setValueTextSize(float textSize){
		// The same size is also given to the chart's marker, just as setValueTextColor passes its
		// color to both.
		barData.setValueTextSize(textSize);
		barChart.setMarkerSize(textSize);
	}
	public void setValueTextColor(int color){
		barData.setValueTextColor(color);
		barChart.setMarkerColor(color);
	}
	
	/**
	 * 批量添加多组数据
	 */
	public void addDatas(ArrayList<BarChartData> chartDatas){
		// A null or empty list does nothing; items go through addData one by one in list order, so
		// its rules apply to each.
		if (chartDatas!=null) {
			int count=chartDatas.size();
			if (count<=0) {
				return;
			}else {
				for (int i = 0; i < count; i++) {
					addData(chartDatas.get(i));
				}
			}
		} 
	}
	
	/**
	 * 添加单组数据
	 * 值沿"X轴"显示时：一个BarChartData添加到一个BarDataSet,不同的 BarDataSet 用不同颜色表示
	 * 值沿"Y轴"显示时：每个类别一个 BarDataSet,
	 * 			     BarChartData 中的每个值添加到对应类别的 BarDataSet
	 */
	public void addData(BarChartData chartData){
		if (chartData==null) {
			return;
		}
		// Series layout: value i becomes the entry at x index i, so values [3, 5] give bars in
		// columns 0 and 1 in this object's color; an object with no values adds nothing, not even
		// to chartDataList.
		if (valueAlongXAxis) {
			if (chartData.values.size() == 0) {
				return;
			}
			ArrayList<BarEntry> values = new ArrayList<BarEntry>();
			for (int i = 0; i < chartData.values.size(); i++) {
				BarEntry e = new BarEntry((float) chartData.values.get(i).doubleValue(), i); 
				values.add(e);
			}
			
			BarDataSet set = new BarDataSet(values, chartData.label);
        	set.setBarSpacePercent(35f);
        	set.setColor(chartData.color);
        	set.setValueTextColor(Color.WHITE);
        
        	barData.addDataSet(set);
        	barDataSets.add(set);
        	chartDataList.add(chartData);
            getLegendView().addItem(chartData.label,chartData.color);
		}
        
		if (!valueAlongXAxis) {			
			int dataCount = chartData.values.size();    //数据个数 
			
			//如果是第一次新增数据
			if (barData.getDataSetCount()==0) {
				//如果颜色和 Label的数量和值的数量不一致
				if (dataCount!=chartData.colors.size() || dataCount!=chartData.labels.size()) {
					return;
				}
				//每个类别生成一个 BarDataSet
				for (int i = 0; i < dataCount; i++) {
					ArrayList<BarEntry> values = new ArrayList<BarEntry>();
					BarDataSet set = new BarDataSet(values, "DataSet"+i);
					set.setBarSpacePercent(35f);
					set.setColor(chartData.colors.get(i));
					set.setValueTextColor(Color.WHITE);
					
					barData.addDataSet(set);
					barDataSets.add(set);
					getLegendView().addItem(chartData.labels.get(i),chartData.colors.get(i));
				}
			}
			
			//将每个值添加到对应的BarDataSet
			for (int i = 0; i < dataCount; i++) {
				// The x index is the dataset's current entry count, so each added BarChartData
				// takes the next column. Values beyond the number of categories are ignored.
				if (i >= barDataSets.size()) {
					break;
				}
				BarEntry e = new BarEntry((float)chartData.values.get(i).doubleValue(), barDataSets.get(i).getEntryCount());
				barData.addEntry(e, i);
			}
			// The chartDataList index equals the column index, which the highlight listener and
			// setHighLigtItem use to map a column to its geoID.
			chartDataList.add(chartData);
		}
		
	}
	
	/**
	 * Null labels are skipped; the rest are appended in order, one per column, matching each
	 * entry's x index.
	 */
	public void addXLabel(String xLabel){
		if (xLabel!=null) {
			barData.addXValue(xLabel);
		}
	}
	@Override
	public void clear(){
		super.clear();
		chartDataList.clear();
		barData.clearValues();
		barDataSets.clear();
	}
	/**
	 * 删除某一组数据 ,值沿"X轴"显示时删除 BarDataSet，值沿"Y轴"显示时根据类别删除每组数据中对应的 Entry
	 * @param index 如果 valueAlongXAxis=true, index为 BarDataSet的索引
	 * 				如果 valueAlongXAxis=false, index为 类别值的索引
	 * @return
	 */
	public boolean remove(int index){	
		if (valueAlongXAxis) {
			if (index < 0 || index >= barData.getDataSetCount())
				return false;
			else {
				// Removing the dataset, its chartDataList object and its legend item at the same
				// index keeps the three aligned for later taps.
				boolean removed = barData.removeDataSet(index);
				if (removed) {
					chartDataList.remove(index);
					mLegendView.remove(index);
				}
				return removed;
			}
		}
		if (!valueAlongXAxis) {
			// Per-category layout: index is a column, removed from every dataset and from
			// chartDataList.
			boolean removed = removeEntryAt(index);
			if (removed) {
				chartDataList.remove(index);
			}
			return removed;
		}
		return false;
		
	}
	
	/**
	 * A negative index returns false. hasRemove is overwritten for each dataset holding at least
	 * index+1 entries, so the result is that of the last such dataset; the x label at index is
	 * removed even when no entry was.
	 */
	boolean removeEntryAt(int index){
		if (index < 0) {
			return  false;
		}
		boolean hasRemove=false;
		int count=barData.getDataSetCount();
		List<IBarDataSet> dataSets=barData.getDataSets();
		
		for (int i = 0; i < count; i++) {
			IBarDataSet set=dataSets.get(i);
			if (index < set.getEntryCount()) {
				hasRemove=set.removeEntry(index);
			}
		}
		barData.removeXValue(index);
		return hasRemove;
	}
	/**
	 * @param valueAlongXAxis 是否沿 X轴 绘制数值图
	 * 
	 */
	public void setValueAlongXAxis(boolean valueAlongXAxis) {
		// The datasets are rebuilt from chartDataList, which keeps all data added so far.
		//之前的数据需要先被清除
		barData.clearValues();
		barDataSets.clear();
		// The legend is cleared because addData adds its items again for the new layout.
		mLegendView.clear();
		this.valueAlongXAxis = valueAlongXAxis;
		// addData appends to chartDataList, so the items are re-added from a copy of the cleared list.
		ArrayList<BarChartData> datas = new ArrayList<BarChartData>(chartDataList);
		chartDataList.clear();
		this.addDatas(datas);
	}
	
	/**
	 * Last bar whose tap was acted on, stored as (xIndex, dataSetIndex); (-1, -1) means none.
	 */
	private Highlight currentHighlight = new Highlight(-1, -1);
	/**
	 * geoID currently selected from the chart, -1 when none; a tap that resolves to the same geoID
	 * does no map work.
	 */
	private int selectedGeoId = -1;
	private OnChartHighLightListener highlightListener=new OnChartHighLightListener(){
		
		@Override
		public void onChartHighLighted(int dataSetIndex, int xIndex) {
			if(mLayer == null){
				return;
			}
			if (valueAlongXAxis) {
				// In series layout each dataset is one chartDataList object, so the dataset index
				// picks the object.
				xIndex=dataSetIndex;
			}
			// Tapping the same bar again (in series layout, any bar of the same dataset) fails the
			// last condition and falls to the else branch, which clears the selection; an index
			// out of range or a geoID of zero or less does the same.
			if (chartDataList != null && xIndex < chartDataList.size() && xIndex >= 0 && chartDataList.get(xIndex).geoID > 0
					&& (dataSetIndex != currentHighlight.getDataSetIndex() || xIndex != currentHighlight.getXIndex())) {
				if (pendingHighlightSkip == 1) {
					pendingHighlightSkip = 0;
					// Returning here leaves currentHighlight and lastHighlightIndex unchanged.
					return;
				}
				currentHighlight = new Highlight(xIndex, dataSetIndex);
				// Example: in the per-category layout, tapping another category in the same column
				// updates currentHighlight but, with the geoID unchanged, returns before any map
				// work or lastHighlightIndex update.
				if (selectedGeoId == chartDataList.get(xIndex).geoID) {
					return;
				}
				selectedGeoId = chartDataList.get(xIndex).geoID;
				if(lastHighlightIndex != xIndex){
					mLayer.setSelectedGeoID(chartDataList.get(xIndex).geoID);
					int color = chartDataList.get(xIndex).color;
					GeoStyle geoStyle = new GeoStyle();
					geoStyle.setFillForeColor(new com.torrerio.data.Color(color));
					geoStyle.setFillOpaqueRate(70);
					geoStyle.setLineWidth(0.5);
					geoStyle.setLineSymbolID(0);
					geoStyle.setLineColor(new com.torrerio.data.Color(0, 0, 200));
					if (mcontrol != null) {
						Recordset recordset = ((DatasetVector)mLayer.getDataset()).getRecordset(false, CursorType.STATIC);
						boolean isSuccess = recordset.seekID(chartDataList.get(xIndex).geoID);
						// The tracking layer is cleared before the seek result is checked, so at
						// most one highlighted geometry is shown, and none if the geoID is not
						// found.
						mcontrol.getMap().getTrackingLayer().clear();
						if(isSuccess){
							Geometry geometry = recordset.getGeometry();
							geometry.setStyle(geoStyle);
							mcontrol.getMap().getTrackingLayer().add(geometry, "tag");
							float geoRefLeft = (Float) recordset.getFieldValue("SmSdriW");
							float geoRefTop = (Float) recordset.getFieldValue("SmSdriN");
							float geoRefRight = (Float) recordset.getFieldValue("SmSdriE");
							float geoRefBottom = (Float) recordset.getFieldValue("SmSdriS");
							// The four field values are read as Float; x is the midpoint of the
							// first and third, y of the second and fourth, so 100, 40, 110 and 30
							// give (105, 35).
							Point2D point2d = new Point2D((geoRefLeft + geoRefRight) / 2, (geoRefTop + geoRefBottom) / 2);
							mcontrol.panTo(point2d, 1);
							geometry.dispose();
						}
						// The style is disposed of only on this path, that is, only when mcontrol
						// exists.
						recordset.dispose();
						geoStyle.dispose();
					}
				}
			}else {
				mLayer.setSelectedGeoID(-1);
				currentHighlight = new Highlight(-1, -1);
				selectedGeoId = -1;
			}
			
			// Reached on every path except the early returns, so it records the column of the last
			// tap that was handled.
			lastHighlightIndex = xIndex;
		}		
	 };
	 
	 private int lastHighlightIndex = -1;
	 private LegendClickListener legendClickListener=new LegendClickListener(){

			@Override
			public void onLegendItemClick(int index) {
				//表示图例被点击，根据"点发生的位置"和类别值，找到对应的每一个Entry,highlight
				//1. 根据index和chartDataList中的值，找到highligt每一个Entry，组成的数组为ms[]
				//2. 给ChartView设置highlight数组
				
				 Highlight ms[] = null;
				 Highlight m   = null;
				if (valueAlongXAxis) {//值沿X轴显示
					// Series layout: every entry of the clicked dataset is highlighted, and the
					// first bar is also passed to highLight with true, but only when index differs
					// from lastHighlightIndex.
					int entryInBarDataSet = barData.getDataSetByIndex(index).getEntryCount();
					ms = new Highlight[entryInBarDataSet];
					for (int i = 0; i < ms.length; i++) {
						ms[i]=new Highlight(i, index);
					}
					m = new Highlight(0, index);
					if(lastHighlightIndex != index){
						barChart.highLight(m, true);
					}
					lastHighlightIndex = index;
				}else {//值沿Y轴显示
					// Per-category layout: the category is highlighted in each column; with five
					// stored objects and legend item 1, entries at x 0 to 4 of dataset 1 are
					// highlighted.
					int entryCount=chartDataList.size();
					ms = new Highlight[entryCount];
					for (int i=0;i<ms.length;i++ ) {
						ms[i]=new Highlight(i,index);
					}
					barChart.highLight(null, true);
				}
				
				barChart.highlightValues(ms);
				// Resetting the selection state lets the next bar tap act even on a geoID that was
				// selected before.
				selectedGeoId = -1;
				currentHighlight = new Highlight(-1, -1);
			}
	 };

	@Override
	public void setHighLigtItem(int GeoID) {
		if (mcontrol != null ) {
			mcontrol.getMap().getTrackingLayer().clear();
		}
		int count = chartDataList.size();
		Highlight ms[];
		for (int i = 0; i < count; i++) {
			BarChartData data=chartDataList.get(i);
			if (data.geoID != GeoID) {
				if (i == count-1) {
					barChart.highlightValues(null);
				}
				continue;
			}
			if (valueAlongXAxis) {//值沿X轴显示
				int entryCount = barData.getDataSetByIndex(i).getEntryCount();
				ms = new Highlight[entryCount];
				for (int j = 0; j < ms.length; j++) {
					ms[j]=new Highlight(j, i);
				}
			}else {//值沿Y轴显示
				int entryCount=barData.getDataSetCount();
				ms = new Highlight[entryCount];
				for (int j=0;j<ms.length;j++ ) {
					ms[j]=new Highlight(i,j);
				}
			}
			// The flag is set only while highlightValues runs, so an echo of this highlight skips
			// its map panning and the next tap does not.
			pendingHighlightSkip = 1;
			barChart.highlightValues(ms);
			pendingHighlightSkip = 0;
			return;
			
		}
	}
	
	
}
