/*
 * Wraps a native map layer handle and exposes its display, selection, editing and styling
 * properties to Java callers. Almost every public method first checks that the handle is nonzero,
 * throwing IllegalStateException with a localized message if not, and then delegates to
 * LayerNative. Wrapper objects for the dataset, selection, theme, display filter and additional
 * setting are built lazily from native handles and cached in fields; clearHandle drops or releases
 * these and zeroes the handle. Setters that change stored properties raise the modified flag,
 * which isModified combines with the additional setting's own flag and clearModified resets.
 * Caption, visibility and editability changes also notify the listeners held by the owning Layers
 * collection.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.InternalHandle;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.QueryParameter;

/**
 * The handle kept by InternalHandle is the native layer pointer; zero means the layer is disposed,
 * which is what isDisposed reports and what the guard at the top of each method tests.
 */
public class Layer extends InternalHandle {

	/**
	 * Back-references to the owning collection and map, set in the constructor and set to null by
	 * clearHandle; listener loops and snapping checks read m_layers, while dataset, hit testing
	 * and refresh calls go through m_map.
	 */
	protected Layers m_layers = null;
	protected Map m_map = null;
	/**
	 * Layer 所属的一个分组
	 */
	LayerGroup parentGroup;

	private Selection selection = null;
	private Dataset dataset = null;
	private LayerSetting additionalSetting = null;
	/**
	 * Built only when the dataset type is VECTORCACHE and bound to that dataset's handle;
	 * setDataset resets it to null so the next getLayerSettingVectorCache call builds it again for
	 * the new dataset.
	 */
	LayerSettingVectorCache layerSettingVectorCache;
	private Theme theme = null;
	/**
	 * Owned by this layer: clearHandle disposes it through GeometryDisposer and sets it to null.
	 */
	private GeoRegion geoRegion = null;
	/**
	 * Native event handle released with jni_DeleteSelfEventHandle in clearHandle when nonzero,
	 * then reset to zero so it is not released twice.
	 */
	private long selfEventHandle = 0;
	private QueryParameter displayFilter = null;

	// 标识图层是否已改变，如风格、注记等样式属性以及其余一些属性
	private boolean modified = false;
	
	//当前高亮的geo
	private int selectedGeoID  = -1;

	/**
	 * Package-private, so layers are created by code in this package; offlineMapHandle is accepted
	 * but not stored.
	 */
	Layer(long handle, long offlineMapHandle, Layers layers, Map map) {
		setHandle(handle);
		this.m_map = map;
		this.m_layers = layers;
	}

    void setMap(Map map) {
        this.m_map = map;
    }

	/**
	 * Asks the native layer to stop rendering; it needs a live handle and throws
	 * IllegalStateException once the layer is disposed.
	 */
	void stopRenderMap() {
		if (this.getHandle() == 0) {
			String info = MappingResources.getMessage(
					"setAddtionalSetting(LayerSetting layerSetting)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		LayerNative.jni_StopRenderMap(this.getHandle());
			
	}

	/**
	 * 设置图层附加属性
	 * 
	 * @param layerSetting
	 *            静态图层附加属性。LayerSettingVector对象，LayerSettingGrid对象或
	 *            LayerSettingImage对象。
	 */
	public void setAdditionalSetting(LayerSetting layerSetting) {
		// Validation order is disposed handle, then support for an additional setting, then a null
		// argument, then a matching setting type; the first failure decides which exception the
		// caller sees.
		if (this.getHandle() == 0) {
			String info = MappingResources.getMessage(
					"setAddtionalSetting(LayerSetting layerSetting)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// A null result means the layer has a theme or a dataset that is not exactly vector, grid
		// or image, so there is no setting object to copy into.
		if (this.getAdditionalSetting() == null) {
			String info = MappingResources
					.getMessage("setAddtionalSetting(LayerSetting layerSetting)",
							"Layer_UnsupportedOperationOfSetAdditionalSetting",
							"mapping_resources");
			throw new UnsupportedOperationException(info);
		}

		if (layerSetting == null) {
			String info = MappingResources.getMessage("layerSetting", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		LayerSettingType type = this.getAdditionalSetting().getType();
		// The new setting must have the same LayerSettingType as the existing one; a grid setting
		// passed to a vector layer is rejected before any cast.
		if (!type.equals(layerSetting.getType())) {
			String info = MappingResources.getMessage("layerSetting",
					"Layer_TheArgumentOfLayerSettingIsInvalidLayerSettingType",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// Values are copied into the existing additionalSetting rather than replacing it, so the
		// cached object created for this layer stays the one that is reused. For vectors only the
		// style is copied.
		if (type.equals(LayerSettingType.VECTOR)) {
			LayerSettingVector layerSettingVectorTemp = (LayerSettingVector) layerSetting;
			((LayerSettingVector) additionalSetting)
					.setStyle(layerSettingVectorTemp.getStyle());
		} else if (type.equals(LayerSettingType.GRID)) {
			LayerSettingGrid layerSettingVectorTemp = (LayerSettingGrid) layerSetting;
			((LayerSettingGrid) additionalSetting)
					.setSpecialValueColor(layerSettingVectorTemp
							.getSpecialValueColor());
			// 未设置特殊值时，使用网格数据集的无值作为特殊值
			if (layerSettingVectorTemp.specialValueSet
					|| layerSettingVectorTemp.specialValueModified) {
				((LayerSettingGrid) additionalSetting)
						.setSpecialValue(layerSettingVectorTemp.getSpecialValue());
			} else {
				double noValue = ((DatasetGrid) this.getDataset()).getNoValue();
				((LayerSettingGrid) additionalSetting).setSpecialValue(noValue);
			}
			((LayerSettingGrid) additionalSetting)
					.setSpecialValueTransparent(layerSettingVectorTemp
							.isSpecialValueTransparent());
		} else if (type.equals(LayerSettingType.IMAGE)) {

			LayerSettingImage layerSettingVectorTemp = (LayerSettingImage) layerSetting;
			((LayerSettingImage) additionalSetting)
					.setTransparent(layerSettingVectorTemp.isTransparent());
			((LayerSettingImage) additionalSetting)
					.setTransparentColor(layerSettingVectorTemp
							.getTransparentColor());
			((LayerSettingImage) additionalSetting)
					.setTransparentColorTolerance(layerSettingVectorTemp
							.getTransparentColorTolerance());

		}

		// Marked modified whatever the type, so isModified reports true after any successful call.
		modified = true;

	}

	/**
	 * 返回附加属性设置。
	 * 
	 * @return 附加属性设置
	 */
	public LayerSetting getAdditionalSetting() {
		if (this.getHandle() == 0) {
			String info = MappingResources.getMessage("getAddtionalSetting()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// A setting object is built only when the native layer has no theme and none is cached
		// yet; a themed layer with nothing cached gets null.
		if (!(LayerNative.jni_GetTheme(this.getHandle()) != 0)
				&& !(additionalSetting != null)) {

			Dataset dataset = this.getDataset();
			// Creating the vector-cache setting here is a side effect, so
			// getLayerSettingVectorCache later returns this same object instead of building a new
			// one.
			if(dataset != null && dataset.getType().equals(DatasetType.VECTORCACHE)){
				layerSettingVectorCache = new LayerSettingVectorCache();
				layerSettingVectorCache.setHandle(dataset.getHandle());
			}
			if (dataset != null && GeometryHandles.getHandle(dataset) != 0) {
				// Class.equals compares exact classes, so a subclass of DatasetVector, DatasetGrid
				// or DatasetImage matches none of the three branches and the result stays null.
				Class datasetClass = dataset.getClass();
				if (datasetClass.equals(DatasetVector.class)) {
					additionalSetting = new LayerSettingVector(this, m_layers);
				}
				if (datasetClass.equals(DatasetGrid.class)) {
					additionalSetting = new LayerSettingGrid(this, m_layers);
				}
				if (datasetClass.equals(DatasetImage.class)) {
					additionalSetting = new LayerSettingImage(this, m_layers);
				}

			}
		}

		return additionalSetting;

	}
	
	/**
	 * Lazily builds the vector-cache setting on first call; it returns null when the dataset type
	 * is not VECTORCACHE, and repeated calls return the cached object.
	 */
	public LayerSettingVectorCache getLayerSettingVectorCache(){
		
		if(layerSettingVectorCache == null){
			Dataset dataset = this.getDataset();
			if(dataset.getType().equals(DatasetType.VECTORCACHE)){
				layerSettingVectorCache = new LayerSettingVectorCache();
				layerSettingVectorCache.setHandle(dataset.getHandle());
			}
		}
		
		return layerSettingVectorCache;
	}

	/**
	 * 返回图层名称。
	 * 
	 * @return 图层名称
	 */
	public String getName() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getName()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetName(getHandle());
	}

	/**
	 * 返回当前图层的标题。
	 * 
	 * @return 标题
	 */
	public String getCaption() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getCaption()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetCaption(this.getHandle());
	}

	/**
	 * 设置是否卷帘显示
	 * 
	 * @param bSwipe
	 *            是否卷帘
	 */
	public void setIsSwipe(boolean bSwipe) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setIsSwipe((boolean bSwipe)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		LayerNative.jni_SetIsSwipe(getHandle(), bSwipe);
	}

	/**
	 * 获取卷帘显示设置
	 * 
	 * @return 是否卷帘
	 */
	public boolean getIsSwipe() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getIsSwipe()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetIsSwipe(getHandle());
	}

	/**
	 * 设置图层的标题
	 * 
	 * @param value
	 *            标题
	 */
	public void setCaption(String value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setCaption(String value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Blank text is rejected first, then any of the characters / \ < > : | " ? *; for example
		// "Roads/Main" is refused while "Roads Main" is accepted.
		if (value == null || value.trim().length() == 0) {
			String info = MappingResources.getMessage("value", "Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		} else if (value.indexOf("/") != -1 || value.indexOf("\\") != -1
				|| value.indexOf("<") != -1 || value.indexOf(">") != -1
				|| value.indexOf(":") != -1 || value.indexOf("|") != -1
				|| value.indexOf("\"") != -1 || value.indexOf("?") != -1
				|| value.indexOf("*") != -1) {
			String info = MappingResources.getMessage("value", "Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// The old caption is read before the native change, so listeners get both the old and the
		// new text; they are notified before jni_SetCaption applies it.
		String oldCaption = getCaption();
		if (m_layers.stateListeners != null) {
			for (LayersStateListener listener : m_layers.stateListeners) {
				listener.layerCaptionChanged(this, oldCaption, value);
			}
		}
		
		modified = true;

		LayerNative.jni_SetCaption(getHandle(), value);
	}

	/**
	 * 获取当前图层的选择集。
	 * 
	 * @return 当前图层的选择集。如果不存在选择集，则返回null。
	 */

	public Selection getSelection() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getSelection()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		Dataset dataset = getDataset();
		// The selection is fetched only for datasets that support selection and then cached, so
		// later calls return the same object until clearHandle releases it.
		if (DatasetFactory.supportsSelection(dataset) && selection == null) {
			long selectionHandle = LayerNative.jni_GetSelection(getHandle());

			if (selectionHandle != 0) {
				selection = new Selection(selectionHandle, this);
			}
		}

		return selection;
	}


	/**
	 * 返回图层描述。
	 * 
	 * @return 图层描述
	 */
	public String getDescription() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getDescription()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return LayerNative.jni_GetDescription(getHandle());
	}

	/**
	 * 设置图层描述。
	 * 
	 * @param value
	 *            图层描述
	 */
	public void setDescription(String value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setDescription(String value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// A null description is stored as an empty string rather than rejected.
		if (value == null) {
			value = "";
		}

		modified = true;

		LayerNative.jni_SetDescription(getHandle(), value);
	}

	/**
	 * 获取当前图层的Dataset对象。
	 * <p>
	 * 若当前图层中没有包含任何数据集，则返回null。
	 * 
	 * @return 当前图层的Dataset对象。
	 */
	public Dataset getDataset() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getDataset()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		// The dataset wrapper is created once against the map's workspace and cached; setDataset
		// later replaces the cached value directly.
		if (dataset == null) {
			long handle = LayerNative.jni_GetDataset(getHandle());
			if (handle != 0) {
				dataset = DatasetHandles.createInstance(m_map.getWorkspace(),handle);
			}
		}
		return dataset;
	}

	/**
	 * 获取图层的显示过滤属性。
	 * 
	 * @return 获取图层的显示过滤属性，即获取指定图层只显示指定属性过滤条件或几何对象裁剪范围内的图素。
	 */

	public QueryParameter getDisplayFilter() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getDisplayFilter()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Cached until setDisplayFilter clears it, so the next read after a set builds a fresh
		// wrapper from the native filter.
		if (displayFilter == null) {
			long queryParameterHandle = LayerNative.jni_GetDisplayFilter(getHandle());
			if (queryParameterHandle != 0) {
				displayFilter = QueryParameterHandles.createInstance(queryParameterHandle);
			}
		}

		return displayFilter;
	}

	/**
	 * 设置图层的显示过滤属性。
	 * 
	 * @param queryParameter
	 *            图层的显示过滤属性，即指定只显示指定属性过滤条件或几何对象裁剪范围内的图素。
	 * @see QueryParameter
	 */
	public void setDisplayFilter(QueryParameter queryParameter) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setDisplayFilter(QueryParameter value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		if (queryParameter == null) {
			String info = MappingResources.getMessage("queryParameter", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// The caller's parameter must still hold a native handle; a zero handle is reported as a
		// disposed argument before any copy is made.
		long displayFilterHandle = GeometryHandles
				.getHandle(queryParameter);

		if (displayFilterHandle == 0) {
			String info = MappingResources.getMessage("queryParameter",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// The filter is copied so later edits to the caller's QueryParameter do not affect the
		// layer. The cached displayFilter is cleared so the next read returns the applied filter.
		QueryParameter copyQueryParameter = new QueryParameter(queryParameter);
		displayFilterHandle = GeometryHandles
				.getHandle(copyQueryParameter);

		modified = true;

		LayerNative.jni_SetDisplayFilter(getHandle(), displayFilterHandle);
		displayFilter = null;
	}

	/**
	 * 获取当前图层是否可被选择。
	 * 
	 * @return 获取当前图层是否可被选择。 true表示可被选择,false表示不可被选择。
	 */
	public boolean isSelectable() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getIsSelectable()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetSelectable(getHandle());
	}

	/**
	 * 设置当前图层是否可被选择。
	 * 
	 * @param value
	 *            设置当前图层是否可被选择。 true表示可被选择,false表示不可被选择。
	 */
	public void setSelectable(boolean value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setIsSelectable(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		modified = true;
		LayerNative.jni_SetSelectable(getHandle(), value);
	}

	/**
	 * 获取当前图层是否可被捕捉。
	 * 
	 * @return 获取当前图层是否可被捕捉。 true表示可被捕捉,false表示不可被捕捉。
	 */
	public boolean isSnapable() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getIsSnapable()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Snapping can be read only while this layer is still in the owning collection's list; a
		// layer removed from it fails the same way a disposed one does.
		if (m_layers.getLayerList().indexOf(this) == -1) {
			String info = MappingResources.getMessage("getIsSnapable()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetIsSnapable(getHandle());
	}

	/**
	 * 设置当前图层是否可被捕捉。
	 * 
	 * @param value
	 *            设置当前图层是否可被捕捉。 true表示可被捕捉,false表示不可被捕捉。
	 */
	public void setSnapable(boolean value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setIsSnapable(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Same membership rule as isSnapable; changing snapping does not set the modified flag.
		if (m_layers.getLayerList().indexOf(this) == -1) {
			String info = MappingResources.getMessage("setIsSnapable(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		LayerNative.jni_SetIsSnapable(getHandle(), value);
	}

	/**
	 * 获取当前图层的符号是否随地图比例缩放。
	 * 
	 * @return 符号是否随地图比例缩放
	 */
	public boolean isSymbolScalable() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getIsSymbolScalable()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetIsSymbolScalable(getHandle());
	}

	/**
	 * 设置当前图层的符号是否随地图比例缩放。
	 * 
	 * @param value
	 *            符号是否随地图比例缩放
	 */
	public void setSymbolScalable(boolean value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setIsSymbolScalable(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		modified = true;
		LayerNative.jni_SetIsSymbolScalable(getHandle(), value);
	}

	/**
	 * 返回符号缩放比例。
	 * 
	 * @return 符号缩放比例
	 */
	public double getSymbolScale() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getSymbolScale()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetSymbolScale(getHandle());
	}

	/**
	 * 设置符号缩放比例。
	 * 
	 * @param value
	 *            符号缩放比例，不能为负数
	 */
	public void setSymbolScale(double value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setSymbolScale(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Zero is accepted and only negative values are rejected; this setter does not set the
		// modified flag.
		if (value < 0) {
			String info = MappingResources.getMessage("", "Layer_SymbolScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		LayerNative.jni_SetSymbolScale(getHandle(), value);
	}

	/**
	 * 获取当前图层是否可见。
	 * 
	 * @return 获取当前图层是否可见。如果可见,则返回true;否则返回false。
	 */
	public boolean isVisible() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getIsVisible()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetIsVisible(getHandle());
	}

	/**
	 * 设置当前图层是否可见。
	 * 
	 * @param value
	 *            当前图层是否可见
	 */
	public void setVisible(boolean value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setIsVisible(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		
		// Unlike setCaption, the native value is applied before listeners run, so a listener that
		// reads isVisible sees the new state.
		LayerNative.jni_SetIsVisible(getHandle(), value);
		if (m_layers.stateListeners != null) {
			for (LayersStateListener listener : m_layers.stateListeners) {
				listener.layerVisiableChanged(this, value);
			}
		}
		
		modified = true;
	}

	/**
	 * 返回图层中地图显示的最大比例尺。
	 * 
	 * @return 地图显示的最大比例尺
	 */
	public double getMaxVisibleScale() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getMaxVisibleScale()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetMaxVisibleScale(getHandle());
	}

	/**
	 * 设置图层中地图显示的最大比例尺。
	 * 
	 * @param value
	 *            为地图显示的最大比例尺，不能为负数
	 */
	public void setMaxVisibleScale(double value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setMaxVisibleScale(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Only negative scales are rejected; nothing here checks the maximum against the minimum
		// visible scale.
		if (value < 0) {
			String info = MappingResources.getMessage("value",
					"Layer_MaxVisibleScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		modified = true;
		LayerNative.jni_SetMaxVisibleScale(getHandle(), value);
	}

	/**
	 * 返回图层中地图显示的最小比例尺。
	 * 
	 * @return 地图显示的最小比例尺
	 */
	public double getMinVisibleScale() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getMinVisibleScale()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetMinVisibleScale(getHandle());
	}

	/**
	 * 设置地图显示的最小比例尺。
	 * 
	 * @param value
	 *            地图显示的最小比例尺，不能为负数
	 */
	public void setMinVisibleScale(double value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setMinVisibleScale(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		if (value < 0) {
			String info = MappingResources.getMessage("value",
					"Layer_MinVisibleScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		modified = true;
		LayerNative.jni_SetMinVisibleScale(getHandle(), value);
	}
	
	/**
	 * 返回指定的容差内的选择集。
	 * 
	 * @param point
	 *            待测试的点
	 * @param tolerance
	 *            容差，不能为负数
	 * @return 返回点容差范围内的选择集。如果不存在这种选择集，则返回null。
	 */

	public Selection hitTest(Point2D point, double tolerance) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("hitTest(Point2D point, double tolerance)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// This local shadows the cached field: each hit returns a new Selection marked disposable,
		// separate from the one getSelection caches.
		Selection selection = null;
		Dataset dataset = this.getDataset();
		if (DatasetFactory.supportsSelection(dataset)) {
			// Tolerance is validated only when the dataset supports selection; otherwise the
			// method returns null without checking it.
			if (tolerance < 0) {
				String info = MappingResources.getMessage("tolerance", "Layer_InvalidTolerance",
						"mapping_resources");
				throw new IllegalArgumentException(info);
			}
			long mapHandle = InternalHandle.getHandle(m_map);
			long selectionHandle = LayerNative.jni_HitTest(this.getHandle(),
					point.getX(), point.getY(), tolerance, mapHandle);
			if (selectionHandle != 0) {
				selection = new Selection(selectionHandle, this);
				DisposableHandles.setIsDisposable(selection, true);
			}
		}

		return selection;
	}

	/**
	 * 返回指定的像素容差内的选择集。
	 * 
	 * @param point
	 *            待测试的像素点
	 * @param tolerance
	 *            像素容差，不能为负数
	 * @return 返回点容差范围内的选择集。如果不存在这种选择集，则返回null。
	 */

	public Selection hitTestEx(Point point, int tolerance) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("hitTest(Point2D point, double tolerance)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		Selection selection = null;

		Dataset dataset = this.getDataset();
		if (DatasetFactory.supportsSelection(dataset)) {
			if (tolerance < 0) {
				String info = MappingResources.getMessage("tolerance", "Layer_InvalidTolerance",
						"mapping_resources");
				throw new IllegalArgumentException(info);
			}
			// The pixel tolerance becomes map units by mapping pixels (0,0) and (0,tolerance) and
			// taking the vertical distance; if one pixel spans 2.5 map units, a tolerance of 4
			// gives 10. Math.abs keeps it positive when map Y runs opposite to screen Y.
			Point2D pointDesk = m_map.pixelToMap(point);
			Point2D point00 = m_map.pixelToMap(new Point(0, 0));
			Point2D point0T = m_map.pixelToMap(new Point(0, tolerance));
			double mapTolerance = Math.abs(point0T.getY() - point00.getY());
			selection = this.hitTest(pointDesk, mapTolerance);
		}

		return selection;
	}

	/**
	 * 检测指定比例尺是否在当前图层的可视比例尺范围内。
	 * 
	 * @param dScale
	 *            //当前地图的比例尺
	 */
	public boolean isVisibleScale(double dScale) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("isVisibleScale(double dScale)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Whether dScale lies in the layer's visible range is decided by the native layer.
		return LayerNative.jni_IsVisibleScale(getHandle(), dScale);
	}

	/**
	 * 返回当前图层对象的对象释放状态。当Layer对象有效时，返回false;如果对象已经被释放，则返回true。
	 * 
	 * @return 返回当前图层对象的对象释放状态。当Layer对象有效时，返回false,否则返回true。
	 */
	public boolean isDisposed() {
		return getHandle() == 0;
	}

	/**
	 * Calls the native reset without the disposed-handle check used elsewhere.
	 */
	void reset(){
		LayerNative.jni_Reset(getHandle());
	}
	/**
	 * Releases the cached selection and region, drops the dataset, theme-independent
	 * back-references and event handle, and zeroes the handle last, so isDisposed becomes true
	 * only after cleanup. The theme is cleared natively but the field still holds the object.
	 */
	@Override
	protected void clearHandle() {
		if (selection != null) {
			selection.clearHandle();
			selection = null;
		}

		if (dataset != null) {
			dataset = null;
		}

		if (theme != null) {
			theme.clearHandle();
		}

		this.m_layers = null;
		this.m_map = null;

		if (selfEventHandle != 0) {
			LayerNative.jni_DeleteSelfEventHandle(selfEventHandle);
			selfEventHandle = 0;
		}

		if (geoRegion != null) {
			GeometryDisposer.dispose(geoRegion);
			geoRegion = null;
		}

		setHandle(0);

	}

	
	/**
	 * 获取当前图层是否可编辑。
	 * 
	 * @return 是否可编辑
	 */

	public boolean isEditable() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("isEditable()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetIsEditable(getHandle());
	}

	/**
	 * 设置当前图层是否可编辑。
	 */
	public void setEditable(boolean value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setEditable(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// The native call gets a fixed 0 as its middle argument along with the flag.
		LayerNative.jni_SetIsEditable(getHandle(), 0, value);
		
		if (m_layers.stateListeners != null) {
			for (LayersStateListener listener : m_layers.stateListeners) {
				listener.layerEditableChanged(this, value);
			}
		}
		
		// The map tracks one editable layer: enabling makes this the map's layer, replacing any
		// earlier one, while disabling clears the map's record only if this layer is the current
		// one.
		if(m_map != null){
			if (value) {
				m_map.layer = this;
				m_map.hasEditableLayer = true;
			}else{
				if (m_map.layer != null && m_map.layer.equals(this)) {
					m_map.hasEditableLayer = false;
					m_map.layer = null;
				}
			}
		}
		
		modified = true;
	}

	/**
	 * @deprecated 此方法过时了
	 */
	@Deprecated
	public Theme GetTheme() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("GetTheme()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (theme == null) {
			long objTHolder = LayerNative.jni_GetTheme(getHandle());
			if (objTHolder != 0) {
				theme = Theme.createInstance(objTHolder, this);
			}
		}

		return theme;
	}

	/**
	 * 返回当前图层的专题对象。
	 * 
	 * @return 当前图层的专题对象
	 */
	public Theme getTheme() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getTheme()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (theme == null) {
			long objTHolder = LayerNative.jni_GetTheme(getHandle());
			if (objTHolder != 0) {
				theme = Theme.createInstance(objTHolder, this);
			}
		}

		return theme;
	}

	/**
	 * Passes the rate straight to native code without the disposed check or the modified flag.
	 */
	public void setOpaqueRate(int value) {
		LayerNative.jni_SetOpaqueRate(getHandle(), value);
	}

	/**
	 * 返回当前Layer所属的LayerGroup。
	 */
	public LayerGroup getParentGroup() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getExternalInfo()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Returns the group stored by setParentGroup; it is null for a layer outside any group.
		return parentGroup;
	}


	void setParentGroup(LayerGroup value) {
		parentGroup = value;
	}

	/**
	 * 判断图层属性或附加属性是否已改变。
	 */
	boolean isModified() {

		// True if any layer property setter ran since the last clearModified, or if the additional
		// setting reports its own change.
		return (modified)
				|| (additionalSetting != null && additionalSetting.isModified());
	}

	/**
	 * Resets both flags that isModified reads, so the next isModified returns false until another
	 * change.
	 */
	void clearModified() {
		modified = false;
		if (additionalSetting != null) {
			additionalSetting.setModified(false);
		}
	}
	
	/**
	 * 设置图层对应的数据集
	 * @param dataset 目标数据集
	 */
	public void setDataset(Dataset dataset) {

		if (getHandle() == 0) {
			String info = MappingResources.getMessage(" setDataset(Dataset dataset)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		
		if(dataset == null){
			String info = MappingResources.getMessage("dataset", "Global_ArgumentNull",
					"mapping_resources");
			
			// A null dataset throws NullPointerException here, while a disposed one throws
			// IllegalArgumentException below.
			throw new NullPointerException(info);
		}
		
		long datasetHanle = GeometryHandles.getHandle(dataset);
		
		if(datasetHanle == 0) {
			String info = MappingResources.getMessage("dataset", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");

			throw new IllegalArgumentException(info);
		}
		
		boolean datasourceContain = true;
		// Workspaces are compared by reference, so the dataset must come from the exact workspace
		// object the map uses.
		datasourceContain = (dataset.getDatasource().getWorkspace() == m_map.getWorkspace())?true:false;
		if(!datasourceContain){
			String info = MappingResources.getMessage("setDataset(Dataset dataset)", "Layer_WorkspaceNoContainTheDataset(-100~100)",
					"mapping_resources");

			throw new IllegalArgumentException(info);
		}
		
		// The type check applies only if a dataset has already been cached; if getDataset was
		// never called, any type is accepted.
		if (this.dataset != null) {
			if (this.dataset.getType() != dataset.getType()) {
				String info = "The dataset type is different, the type must be '" + this.dataset.getType() + "'.";
				throw new IllegalArgumentException(info);
			}
		}

		// Rendering is stopped before the native dataset swap and the map refreshed afterwards, so
		// no draw runs against a half-replaced dataset.
		m_map.stopRenderMap(true);

        // The cached dataset wrapper is updated to the new dataset.
        LayerNative.jni_SetDataset(getHandle(), datasetHanle);
        this.dataset = dataset;
        layerSettingVectorCache = null;

        m_map.refresh();
	}

	/**
	 * Follows the same stop, change, refresh order as setDataset, with no disposed check first.
	 */
	public void removeCache() {
		m_map.stopRenderMap(true);
		LayerNative.jni_RemoveCache(getHandle());
		m_map.refresh();
	}

	/**
	 * 根据ID高亮
	 * @param geoID
	 */
	public void setSelectedGeoID(int geoID) {

		// The selection is created lazily by getSelection(). If the dataset does not support
		// selection it stays null, and nothing can be highlighted.
		if(selection == null){
			getSelection();
		} 
		if (selection == null) {
			return;
		}

		try{
			// Any earlier highlight is cleared first; an exception from clear is printed and
			// ignored so the new highlight is still applied.
			if (selectedGeoID != -1) {
				selection.clear();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Passing the ID already highlighted toggles it off: with 5 highlighted, calling with 5
		// leaves nothing selected and resets to -1, while calling with 7 clears 5 and highlights
		// 7.
		if (geoID !=  selectedGeoID && geoID != -1) {
			selectedGeoID = geoID;
			selection.add(geoID);
		} else {
			selectedGeoID = -1;
		}
		
		m_map.refresh();
	}
	
	/**
	 * 获取矢量图层渲染时几何对象的最小可视大小。
	 * @return  几何对象的最小可视大小
	 */
	public double getMinVisibleGeometrySize() {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("getMinVisibleGeometrySize()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		return LayerNative.jni_GetMinVisibleGeometrySize(getHandle());
	}
	
	/**
	 * 设置矢量图层中几何对象的最小可视大小。 
	 * @param value 几何对象的最小可视大小，不能为负数
	 */
	public void setMinVisibleGeometrySize(double value) {
		if (getHandle() == 0) {
			String info = MappingResources.getMessage("setMinVisibleGeometrySize(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// Zero is allowed and only negative sizes are rejected; this setter does not set the
		// modified flag.
		if (value < 0) {
			String info = MappingResources.getMessage("value",
					"Layer_MinVisibleGeometrySizeShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		LayerNative.jni_SetMinVisibleGeometrySize(getHandle(), value);
	}
}
