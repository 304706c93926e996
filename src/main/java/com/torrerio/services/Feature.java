/*
 * Holds one feature's geometry together with parallel arrays of field names and field values, and
 * writes them out as a JSON object string built by hand. toJson emits the two arrays only when
 * both are non-empty, then appends the geometry's own JSON. The getters hand back the stored
 * references.
 */
package com.torrerio.services;

import com.torrerio.data.Geometry;

/**
 * <p>
 * 要素（Feature）封装了地理要素的几何信息以及属性信息
 * 
 */
public class Feature {

	Geometry geometry;
	String[] fieldNames;
	String[] fieldValues;

	/**
	 * 构造函数
	 * 
	 * @param fieldName
	 *            属性名称集合
	 * @param fieldValues
	 *            所给属性名对应的注记值集合
	 * @param geometry
	 *            几何信息
	 */
	public Feature(String[] fieldName, String[] fieldValues, Geometry geometry) {
		this.geometry = geometry;
		// The arrays are kept by reference, so later changes by the caller show through the
		// getters and toJson.
		fieldNames = fieldName;
		this.fieldValues = fieldValues;
	}

	/**
	 * 获取 JSON 字符串
	 * 
	 * @return JSON 字符串
	 */
	public String toJson() {

		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// Both arrays must be non-null; if either is empty, both are left out, so names ["A"] with
		// values [] give just {} or {"geometry":...}.
		if (this.fieldNames.length > 0 && this.fieldValues.length > 0) {
			sb.append("\"fieldNames\":");
			sb.append("[");
			for (int i = 0; i < this.fieldNames.length; i++) {
				sb.append("\"" + this.fieldNames[i] + "\"");
				if (i != this.fieldNames.length - 1) {
					sb.append(",");
				}
			}
			sb.append("]");		
			sb.append(",\"fieldValues\":");
			sb.append("[");
			for (int i = 0; i < this.fieldValues.length; i++) {
				sb.append("\"" + this.fieldValues[i] + "\"");
				if (i != this.fieldValues.length - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
		}

		if (this.geometry != null) {
			// A length above 1 means something follows the opening brace, so the comma is written
			// only after the field arrays.
			if (sb.length() > 1) {
				sb.append(",");
			}
			sb.append("\"geometry\":");
			sb.append(this.geometry.toJson());
		}

		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取几何信息
	 * 
	 * @return 几何信息
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * 获取属性名称集合
	 * 
	 * @return 属性名称集合
	 */
	public String[] getFieldNames() {
		return fieldNames;
	}

	/**
	 * 获取属性名对应的注记值集合
	 * 
	 * @return 注记值集合
	 */
	public String[] getFieldValues() {
		return fieldValues;
	}

}
