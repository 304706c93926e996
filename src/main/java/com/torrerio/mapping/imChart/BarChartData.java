/*
 * Holds one group of bar values, with colors and labels lists kept parallel to the inherited
 * values list, one entry per category. The inherited single color and label mirror the first entry
 * added; BarChart uses them for a whole series, and uses the lists for per-category colors and
 * legend labels.
 */
package com.torrerio.mapping.imChart;

import java.util.ArrayList;

public class BarChartData extends ChartData{
	ArrayList<Integer> colors;
	ArrayList<String>   labels;

	public BarChartData(){
	     colors=new ArrayList<Integer>();
	     labels=new ArrayList<String>();
	}
	
	void addValue(double yValue){
		values.add(yValue);
	}
	boolean removeValue(int index){
		if (index > -1 && index < values.size()) {
			return values.remove(index)!=null;
		}
		return false;
	}
	@Override
	public void setColor(int color) {
		this.colors.add(color);
		if (this.colors.size()==1) {
			this.color=color;
		}
	}
	
	@Override
	public void setLabel(String label){
		if (label==null) {
			return;
		}
		this.labels.add(label);
		if (this.labels.size()==1) {
			this.label=label;
		}
	}
	
	/**
	 * 添加一个数据
	 * @param type 数据类别值，即图例显示的值
	 * @param color 对应的数据在柱状图上的显示图形的颜色
	 * @param y 数据点的数值
	 */
	public void addData(String type,int color, double y){
		// A null type adds nothing to any list, so the three lists stay the same length.
		if (type==null) {
			return;
		}
		this.labels.add(type);
		colors.add(color);
		values.add(y);
		if (this.labels.size()==1) {
			this.label=type;
			this.color=color;
		}		
	}
	
	boolean removeColor(int index){
		if (index > -1 && index < colors.size()) {
			return colors.remove(index)!=null;
		}
		return false;
	}
	boolean removeLabel(int index){
		if (index > -1 && index < labels.size()) {
			return labels.remove(index)!=null;
		}
		return false;
	}
	public boolean remove(int index){
		// Non-short-circuit: the color, label and value at that index are all removed, so the
		// lists stay in step.
		return  removeColor(index)|removeLabel(index)|removeValue(index);
	}
	/**
	 * The single color and label fields keep their values.
	 */
	public void clear(){
		colors.clear();
		labels.clear();
		values.clear();
	}
	
	

	
	
}
