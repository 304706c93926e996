/*
 * Shows a set of values as slices of a library PieChart and links each slice to one map object
 * through its geoId. All slices live in one PieDataSet. addData appends an entry, a colour, an x
 * label, a mChartDatas item and a legend item at one shared index, which remove and clear keep
 * aligned. Tapping a slice selects its geoId on mLayer, draws the geometry on the tracking layer
 * in the slice colour and pans the map to it. Legend clicks and setHighLigtItem highlight a slice
 * by index; setHighLigtItem raises suppressHighlight around its call so that a callback made
 * during it returns without touching the map.
 */
package com.torrerio.mapping.imChart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartHighLightListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;

import java.util.ArrayList;

/**
 * 
 * 
 *PieChart ( 饼图 )
 *
 */
public class PieChart extends ChartsView {
	  protected com.github.mikephil.charting.charts.PieChart mChart = null; //====饼图View 
	  private   PieData pieData;
	  /**
	   * The only data set on the chart; every slice's entry and colour are stored here by slice
	   * index.
	   */
	  private   PieDataSet pieDataSet ;
	  //ChartData list
	  protected ArrayList<PieChartData> mChartDatas;
	  /**
	   * Set to 1 only around the highlight call in setHighLigtItem; the callback resets it to 0
	   * when it skips.
	   */
	  int suppressHighlight = 0;

	
	public PieChart( Context context ) {
		super( context);
		initChart(context);
	}
	
	public PieChart( Context context,  AttributeSet attrs) {
		super(context, attrs);
		initChart(context);
	}
	
	public PieChart( Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChart(context);
	}
	
	/**
	 * Builds the chart with an empty data set and attaches it; edit-mode sample data comes after
	 * setData, so addData fills the live set.
	 */
	private void initChart(Context context) {
       if ( isInEditMode() ) {
	      mTitleTextView.setText("PieChart");
       }
         mChartDatas = new ArrayList<PieChartData>();
		 mChart = new com.github.mikephil.charting.charts.PieChart(context);
		 mChart.getLegend().setEnabled(false);
		 //设置 usePercentValues
		 mChart.setUsePercentValues(true);
		 //不设置描述
		 mChart.setDescription("");
		 mChart.setExtraOffsets(4 , 4, 4, 4 );
		 //设置中间洞的是否显示，设置为不显示
		 mChart.setDrawHoleEnabled(false);
		 mChart.setDrawHoleEnabled(false);
	     //旋转角度
		 mChart.setRotationAngle(0);
	     // enable rotation of the chart by touch
		 mChart.setRotationEnabled(false);
		 mChart.setHighlightPerTapEnabled(true);
		 
		 ArrayList<String> xValues = new ArrayList<String>();
		 ArrayList<Entry> yValues1 = new ArrayList<Entry>();
		 ArrayList<Integer> colors = new ArrayList<Integer>();
	
		 // Starts with no entries and an empty colour list; addData grows both in step.
		 pieDataSet = new PieDataSet(yValues1, "");
		 //距离各个部分的宽度，饼图的每个比例部分距离
		 pieDataSet.setSliceSpace(2);
		 //选中时，饼图的占比距离
		 pieDataSet.setSelectionShift(5);
		 //设置颜色列表
		 pieDataSet.setColors(colors);
		 pieData = new PieData(xValues, pieDataSet);
		 pieData.setDataSet(pieDataSet);
		//设置值的字体大小,颜色
		 pieData.setValueTextSize(11f);
		 // 0xFF000000 is opaque black, applied to both value text and marker.
		 setTextColor(0xFF000000);
		 //设置value的格式
		 pieData.setValueFormatter(new PercentFormatter());
		 // With percent values turned on, slices of 30 and 10 show as 75 % and 25 %.
		 mChart.setData(pieData);
		 // Starts with no slice highlighted.
		 mChart.highlightValues(null);
		 setChartView(mChart);
		 
		 //预览视图设置
		 if( isInEditMode() ){
		    setupEditPreview();
		    getLegendView().setColumnWidth(72);
		 }
		//设置图例的点击监听
	     getLegendView().setLegendClickListener(legendClickListener);
		 // Puts the legend at the bottom right, then lays out the view again.
		 setLegendViewPosition(LegendViewPosition.RIGHT_BOTTOM);
		 reLayout();
		 mChart.addChartHighLightListener(highlightListener);
	}
	
	private void setupEditPreview(){
		Legend legend = mChart.getLegend();
		 //设置样例数据
        addSampleData( 4, 100);
       
       //不显示图例
        legend.setEnabled(false);
	}
	
		/**
		 * Adds count sample slices to the live chart through addDatas; slice i takes colour i from
		 * the two library palettes joined together.
		 */
		private void addSampleData(int count, float range){
		    ArrayList<Entry> yVals1 = new ArrayList<Entry>();
	    
			  // pie chart
		      for (int i = 0; i < count ; i++) {
			     // Each value lies in [range / 5, range / 5 + range): with range 100, between 20
			     // and 120.
			     yVals1.add(new Entry((float)(Math.random() * range) + range / 5, i));
		      } 
			  String[] parties = new String[] {
		            "Party A", "Party B", "Party C", "Party D", "Party E", "Party F"
		      };
	      
		     ArrayList<String>xVals = new ArrayList<String>();
		      // Builds up to count + 1 labels, capped by the six names, but only the first count
		      // are read below.
		      for (int i = 0; i < count +1; i++) {
		            if ( i < parties.length)
		                xVals.add(parties[i % parties.length]);
		      }
		      PieDataSet dataSet = new PieDataSet(yVals1, "");
			  //距离各个部分的宽度，饼图的每个比例部分距离
			  dataSet.setSliceSpace(2);
			//选中时，饼图的占比距离
			  dataSet.setSelectionShift(5);
		    // add a lot of colors
		      ArrayList<Integer> colors = new ArrayList<Integer>();
		      for (int c : ColorTemplate.VORDIPLOM_COLORS)
		            colors.add(c);
		      for (int c : ColorTemplate.JOYFUL_COLORS)
		            colors.add(c);
	      
		      ArrayList<PieChartData> pieDatas = new ArrayList<PieChartData>();
		      for (int i =0; i < count; i++ ){
		    	  PieChartData pieData = new PieChartData();
		    	  pieData.color = colors.get(i);
		    	  pieData.label = xVals.get(i);
		    	  pieData.value = yVals1.get(i).getVal();
		          // The four sample slices get geoIds 4, 8, 11 and 9 in order.
		          if(i==0){
                      pieData.geoId = 4;
                  }
		          if(i ==1){
		        	  pieData.geoId =8;
		          }
		          
		          if(i==2){
		        	   pieData.geoId=11;
		          }
		          
		          if(i == 3){
		        	  pieData.geoId=9;
		          }
		        pieDatas.add( pieData );
		      }
	
		      // Clears the legend so that only the sample slices are listed.
		      getLegendView().clear();
		     //添加样例数据
              addDatas(pieDatas);
		 }
		 
		   
		  /***
		   * 
		   * @param pieDatas piechart 要显示的数据
		   * 
		   */
	      public void addDatas(ArrayList<PieChartData> pieDatas){
			    // A null or empty list adds nothing; otherwise slices are added in list order.
			    if( pieDatas == null){
			    	return;
			    }
			    int count =0;
			    count = pieDatas.size();
			    if( count <=0 ){
			    	return;
			    }
			    for( int i=0; i<count ;i++){
			    	PieChartData chartData = pieDatas.get(i);
			    	addData(chartData);
			    }
              
		  }
		  
		  public void addData(PieChartData pieData){
			  if( pieData == null ){
			      return;
			  }

			  // The x index is the current entry count, so slices are numbered in the order added:
			  // the third slice gets 2.
			  Entry entry = new Entry( (float)pieData.value, pieDataSet.getEntryCount());
			  pieDataSet.addEntry(entry);//增加点
			  pieDataSet.addColor(pieData.color);
			  // this is needed because the parameter pieData hides the chart's PieData field.
			  this.pieData.addXValue(pieData.label);
			  
			  //保存数据
			  mChartDatas.add(pieData);
			  getLegendView().addItem(pieData.label,  pieData.color);
         }
		
		  /***
		   * 
		   * 设置字体的大小
		   * 
		   * @param textSize 字体大小
		   */
		  public void setTextSize(float textSize){
			  // Value text and marker get the same size.
			  pieData.setValueTextSize(textSize);
			  mChart.setMarkerSize(textSize);
		  }
		
		  /***
		    * 
		    * 设置值的字符串颜色
		    * 
		    * @param color 字体颜色
		    */
		  public void setTextColor(int color){
			  pieData.setValueTextColor(color);
			  mChart.setMarkerColor(color);
		  }
		  
		  /***
		   * 
		   * 是否显示PieDataSet 的每个值的名称
		   * 
		   * @param enabled true 显示各部分标签名称，反之 不显示
		   */
		  public void setDrawLabelEnable(boolean enabled){
			  mChart.setDrawSliceText(enabled);
		  }
		  
		  
		  /***
		   * 
		   * 是否显示PieDataSet 值对象
		   * @param enabled true 就显示值,反之不显示
		   * 
		   */
		  public void setDrawValueEnable(boolean enabled){
			  pieDataSet.setDrawValues(enabled);
		  }
		  
		  
		  /**
		   * Indexes outside mChartDatas are ignored.
		   */
		  public void remove(int index){
			  if(index <0 || index >= mChartDatas.size()){
				  return;
			  }
			  // Entry, colour, x label, stored data and legend item are all removed at the same index
			  // to keep them aligned.
			  mChartDatas.remove(index);
			  pieDataSet.removeEntry(index);
			  pieDataSet.getColors().remove(index);
			  pieData.removeXValue(index);
			  mLegendView.remove(index);
		  }
		   
		  @Override
		  public void clear(){
			 // Besides the base view, clears stored slices, entries, colours, x labels and the
			 // title text.
			 super.clear();
			 mChartDatas.clear();
			 pieDataSet.clear();
			 pieDataSet.getColors().clear();
			 pieData.getXVals().clear();
			 mTitleTextView.setText("");
		  }
		   
		  private OnChartHighLightListener highlightListener = new OnChartHighLightListener() {
				
				// Uses index, the slice position, because there is only one data set. Unlike the
				// line chart there is no selectedIndex check, so tapping the same slice selects it
				// again.
				@Override
				public void onChartHighLighted(int dataSetIndex, int index) {
					if(mLayer == null){
				    	return;
				     }
					 
					if(mChartDatas!=null && index<mChartDatas.size() && index>=0){
				       // A pending skip from setHighLigtItem is used up here before any map work.
				       if(suppressHighlight == 1){
						  suppressHighlight = 0;
						  return;
					   }
				      //设置选择的值
					  mLayer.setSelectedGeoID(mChartDatas.get(index).geoId);
					  int color = mChartDatas.get(index).color;
					  // Same map style as the line chart: the slice colour as fill at opacity rate
					  // 70, with a thin outline in colour (0, 0, 200).
					  GeoStyle style =  new GeoStyle();
					  style.setFillForeColor(new com.torrerio.data.Color(color));
					  style.setFillOpaqueRate(70);
					  style.setLineWidth(0.5);
					  style.setLineSymbolID(0);
					  style.setLineColor(new com.torrerio.data.Color(0, 0, 200));
				      
					  if( mcontrol!=null){
					    	  Recordset rs = ((DatasetVector)mLayer.getDataset()).getRecordset(false, CursorType.STATIC);
							  boolean getRecordset =rs.seekID(mChartDatas.get(index).geoId);
							  Geometry geometry = rs.getGeometry();
							  geometry.setStyle(style);
							  mcontrol.getMap().getTrackingLayer().clear();
							  mcontrol.getMap().getTrackingLayer().add(geometry, "tag");
							  //更改选中的geo 的位置到中心位置
							  if(getRecordset){
								    // Pans to the mean of each field pair: SmSdriW 10 and SmSdriE
								    // 30 give x 20.
								    float smSdriW = (Float)rs.getFieldValue("SmSdriW");
								    float smSdriN = (Float)rs.getFieldValue("SmSdriN");
								    float smSdriE = (Float)rs.getFieldValue("SmSdriE");
								    float smSdriS = (Float)rs.getFieldValue("SmSdriS");
								    Point2D point2D = new Point2D((smSdriW+smSdriE)/2, (smSdriN+smSdriS)/2);
								    mcontrol.panTo(point2D, 1);
							  }
							  // Disposed only after the geometry is on the tracking layer and the
							  // map has been panned.
							  rs.dispose();
							  geometry.dispose();
							  style.dispose();
					  }
			       }else{
			    	 mLayer.setSelectedGeoID(-1);
				   }
				}
		  };
		  
		  private LegendClickListener legendClickListener = new LegendClickListener(){
				 
			      @Override
			      public void onItemClick( int index){
				      // Highlights x index equal to the legend position in data set 0, which is
				      // that slice.
				      Highlight highlight = new Highlight(index,0);
				      mChart.highLight(highlight); 
		        }
				   
		  };
		   
		/** 根据传入的ID值进行地图地物（Geometry）高亮
		 * @param itemId ID 值
		 */
		@Override
		public void setHighLigtItem(int itemId){
			// Clears the tracking layer, then highlights the first slice whose geoId matches. With
			// geoIds 4, 8, 11 and 9, itemId 11 highlights slice 2. With an empty list the loop
			// never runs, so the chart highlight is left as it was.
			if(mcontrol!=null){
				mcontrol.getMap().getTrackingLayer().clear();
			}
			for(int j=0;j<mChartDatas.size();j++){
				if(itemId == mChartDatas.get(j).geoId){
					Highlight highlight = new Highlight(j,0);
				    // The flag is set before and reset after the call, so a skip that is not used
				    // up cannot swallow a later tap.
				    suppressHighlight =1;
				    mChart.highLight(highlight);
				    suppressHighlight =0;
					break;
				}
				//表示没有找到需要高亮的id
				if(j == mChartDatas.size()-1){
					// Reached only on the last slice with no match, and clears the highlight.
					mChart.highLight(null);
				}
			}
		}

       
}
