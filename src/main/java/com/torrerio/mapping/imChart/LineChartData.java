/*
 * Holds one line for LineChart: the y values go into the inherited values list, and width, node
 * radius and node colour (defaults 2, 3 and opaque white) are copied into a LineDataSet by
 * addData.
 */
package com.torrerio.mapping.imChart;

/**
 * 
 * 折线图的数据类型
 * 
 *
 */
public class LineChartData extends ChartData{
   float lineWidth = 2;
   float nodeRadius = 3;
   int nodeColor= 0xFFFFFFFF;
	
   public void addValue(double yValue ){
	   values.add(yValue);
   }
   
   /**
    * Returns true only for an index in range whose removed value is non-null; index 3 on a size-3
    * list returns false.
    */
   public boolean removeValue(int index){
	  boolean result = false;
	  if( index>-1 && index < values.size()){
	      Double value = values.remove(index);
		  if(value != null ){
			  result = true;
		  }
	  }
	  return result;
   }
   
   public void clearValues(){
	   values.clear();
   }
   
   public void setLineWidth( float lineWidth){
	   this.lineWidth = lineWidth;
   }
   
   public void setNodeRadius(float nodeRadius){
	   this.nodeRadius = nodeRadius;
   }
   
   public void setNodeColor(int color){
	   this.nodeColor = color;
   }
   


}
