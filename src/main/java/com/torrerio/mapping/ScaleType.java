package com.torrerio.mapping;

/** Text of the scale bar: international units ("1km") or Chinese ("1公里", "1 : 5万"). */
public enum ScaleType {
	Global, Chinese
}
