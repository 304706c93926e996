/*
 * Wraps a native thematic map style behind a handle and forwards each operation to ThemeNative.
 * Before calling native code, these methods check that the handle is nonzero and otherwise throw
 * IllegalStateException with a localized disposed-object message. Memory data crosses to native
 * code as two parallel string arrays aligned by index. The static createInstance wraps a native
 * theme in the subclass for its type code, and clone dispatches on getType to the subclass copy
 * constructors.
 */
package com.torrerio.mapping;

import com.torrerio.data.InternalHandleDisposable;

import java.util.HashMap;

/**
 * <p>Title: Theme.java</p>
 * <p>专题图基类</p>
 */
public abstract class Theme extends InternalHandleDisposable {
	
	protected Theme() {	
	}
	
	@Override
	protected void clearHandle() {
	}
	
	/**
	 * 获取当前Theme对象的类型。
	 * @return ThemeType 专题图类型
	 */
	public ThemeType getType() {
		// A zero handle marks a disposed object, so the native call is skipped and the error is
		// raised here instead.
		if(getHandle() == 0) {
			String info = ResourceMessages.getMessage("getType()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return (ThemeType) EnumConverter.convert(ThemeType.class, ThemeNative.jni_GetType(getHandle()));
	}
	
	/**
	 * 获取额外存储的用以证明风格唯一的键值对数据
	 * @return java.util.Map<String, String> 返回用于证明风格唯一的键值对数据，没有数据时返回null
	 */
	public java.util.Map<String, String> getMemoryData() {
		if(getHandle() == 0) {
			String info = ResourceMessages.getMessage("getMemoryData()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// The count comes first so both arrays can be sized before native code fills them. A count
		// of zero or less leaves map null, so callers get null rather than an empty map.
		int count = ThemeNative.jni_GetMemoryDataCount(getHandle());
		java.util.Map<String, String> map = null;
		
		if(count > 0) {
			String[] keys = new String[count];
			String[] values = new String[count];
			// Native code fills keys and values in place, matched by index. With count 3 the map
			// gets keys[0..2] paired with values[0..2], and a repeated key keeps its last value
			// because HashMap.put overwrites.
			ThemeNative.jni_GetMemoryData(getHandle(), keys, values);
			map = new HashMap<String, String>();
			
			for(int i = 0; i < count; i++) {
				map.put(keys[i], values[i]);
			}
		}
		
		return map;
	}
	
	/**
	 * 停止地图专题图渲染
	 */
	protected void stopRenderMap() {
		if(getHandle() == 0) {
			String info = ResourceMessages.getMessage("setAddtionalSetting(LayerSetting layerSetting)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		ThemeNative.jni_StopRenderMap(getHandle());
	}
	
	/**
	 * 主题图的风格描述字符串。不同类型的主题图，可根据 ThemeType 进行区分。
	 * @return String 风格描述字符串
	 */
	@Override
	public abstract String toString();
	
	/**
	 * 设置额外存储的用以证明风格唯一的键值对数据。用户可以根据自己需要设置制定的风格。如果需要取消
	 * 地图专题图的记录设置，可为参数map赋值为null。
	 * @param map java.util.Map<?, ?> 用于证明风格唯一的键值对数据
	 * 
	 * @exception IllegalStateException
	 */
	public void setMemoryData(java.util.Map<String, String> map) {
		if(getHandle() == 0) {
			String info = ResourceMessages.getMessage("setMemoryData(java.util.Map<?, ?> map)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Passing null for both arrays is how the stored data is cleared.
		if(map == null) {
			ThemeNative.jni_SetMemoryData(getHandle(), null, null);
		}else {
			// Keys are taken once as an array and each value is looked up by that key, so keys[i]
			// and values[i] always belong to the same entry.
			Object[] keysObject = map.keySet().toArray();
			int count = keysObject.length;
			String[] keys = new String[count];
			String[] values = new String[count];
			
			for(int i = 0; i < count; i++) {
				keys[i] = (String) keysObject[i];
				values[i] = map.get(keys[i]);
			}
			ThemeNative.jni_SetMemoryData(getHandle(), keys, values);
		}
	}
	
	/**
	 * 从XML描述字符串中加载专题图并设置风格
	 * @param xml String 专题图风格的Xml描述字符串
	 * @return boolean 成功返回true，否则返回false
	 */
	public boolean fromXML(String xml) {
		if(getHandle() == 0) {
			String info = ResourceMessages.getMessage("fromXML(String xml)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Null, empty and whitespace-only strings return false without touching native code; for
		// example "  " trims to length 0.
		if (xml != null && xml.trim().length() != 0) {
			return ThemeNative.jni_FromXML(getHandle(), xml, 0);
		}
		
		return false;
	}
	
	/**
	 * 将当前对象的风格信息转换成 XML 描述字符串。
	 * @return String 返回当前对象的风格信息转换成 XML 描述字符串
	 */
	public String toXML() {
		if(getHandle() == 0) {
			String info = ResourceMessages.getMessage("toXML()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return ThemeNative.jni_ToXML(getHandle(), 0);
	}
	
	/** 
	 * 创建Theme实例
	 * @param handle Theme句柄
	 * @param layer 所属图层
	 * @return Theme 不支持的专题图类型返回null
	 */
	static final Theme createInstance(long handle, Layer layer) {
		if (handle == 0) {
			return null;
		}		
		Theme theme = null;
		int type = ThemeNative.jni_GetType(handle);
		ThemeType themeType = null;
		// The catch shows that a type code with no ThemeType constant makes convert throw; that
		// case prints a notice and returns null.
		try {
			themeType = (ThemeType) EnumConverter.convert(ThemeType.class, type);
		} catch (RuntimeException e) {
			System.out.println("暂不支持的专题图类型");
			return null;
		}
		
		// Only UNIQUE, LABEL and RANGE are wrapped here; any other recognised type leaves theme
		// null, and null is returned.
		if(themeType.equals(ThemeType.UNIQUE)){
			theme = new ThemeUnique(handle,false);
		}else if(themeType.equals(ThemeType.LABEL)){
			theme = new ThemeLabel(handle,false);
		}else if(themeType.equals(ThemeType.RANGE)){
			theme = new ThemeRange(handle,false);
		}

		return theme;
	}
	
	/**
	 * 为了专题图的clone方法
	 */
	static final Theme clone(Theme theme) {
		// getType throws IllegalStateException for a disposed source. Each cast relies on the
		// native type agreeing with the Java subclass, and a type outside the four listed gives
		// null.
		ThemeType themeType = theme.getType();
		Theme result = null;
		
		if(themeType.equals(ThemeType.LABEL)){
			result = new ThemeLabel((ThemeLabel)theme);
		}else if(themeType.equals(ThemeType.UNIQUE)){
			result = new ThemeUnique((ThemeUnique)theme);
		}else if(themeType.equals(ThemeType.RANGE)){
			result = new ThemeRange((ThemeRange)theme);
		}else if(themeType.equals(ThemeType.GRIDRANGE)) {
			result = new ThemeGridRange((ThemeGridRange)theme);
		}
		return result;
	}
}
