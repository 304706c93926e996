/*
 * Keeps a map's native layer collection in step with a Java list, m_layersList, whose order must
 * match the native order index for index, because name and caption lookups get an index from
 * native code and then read the Java list at that index. Each mutating method checks the handle
 * and its arguments, calls the matching LayersNative function, and only on success applies the
 * same change to the list, notifies listeners and sets the modified flag. hasChanges and
 * clearModified combine that flag with each layer's own flag. Reordering, clear and range removal
 * stop map rendering before the native call. Listeners come in two kinds: stateListeners, which
 * are also registered on the Map, and four event registries created on first use.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.InternalHandle;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;

import java.util.ArrayList;
import java.util.Vector;

/**
 *<p>
 * 图层集合。
 *</p>
 */

public class Layers extends GeometryHandles {
	private boolean initialized = true;
	
	/**
	 * Private, so instances come only from createInstance. The handle is set before getCount runs,
	 * because getCount throws while the handle is 0. The map is set before the loop, because each
	 * wrapped layer receives it. The list is then filled from the native items, wrapping group
	 * handles as LayerGroup and all others as Layer. An item whose native handle is 0 adds no
	 * entry.
	 */
	private Layers(long handle, Map map) {
		super();
		this.modified = Boolean.FALSE;
		this.stateListeners = new Vector<LayersStateListener>();
		setHandle(handle);
		this.m_layersList = new ArrayList<Layer>();
		this.map = map;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			long nativeLayerHandle = LayersNative.jni_GetItemByIndex(this
					.getHandle(), i);
			long nativeDatasetHandle = LayersNative
					.jni_GetItemDatasetByIndex(this.getHandle(), i);
			if (nativeLayerHandle != 0) {
				if ((LayerGroupNative.jni_IsLayerGroup(nativeLayerHandle))) {
					LayerGroup group = new LayerGroup(nativeLayerHandle, null,
							this, this.map);
					this.m_layersList.add(group);
				} else {
					Layer layer = new Layer(nativeLayerHandle,
							nativeDatasetHandle, this, this.map);
					this.m_layersList.add(layer);
					layer.getDataset();
				}
			}
		}

	}

	/**
	 * Rebuilds the Java list from the native collection in the same way as the constructor. The
	 * list is cleared first, so no wrapper from before the rebuild is kept. Wrappers that were
	 * dropped do not have their handles cleared.
	 */
	void reloadLayers() {
		this.m_layersList.clear();
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			long nativeLayerHandle = LayersNative.jni_GetItemByIndex(this
					.getHandle(), i);
			long nativeDatasetHandle = LayersNative
					.jni_GetItemDatasetByIndex(this.getHandle(), i);
			if (nativeLayerHandle != 0) {
				if ((LayerGroupNative.jni_IsLayerGroup(nativeLayerHandle))) {
					LayerGroup group = new LayerGroup(nativeLayerHandle, null,
							this, this.map);
					this.m_layersList.add(group);
				} else {
					Layer layer = new Layer(nativeLayerHandle,
							nativeDatasetHandle, this, this.map);
					this.m_layersList.add(layer);
					layer.getDataset();
				}
			}
		}
	}

	/**
	 * Listeners registered through setLayersStateListener. Each one is also registered on the map,
	 * and layerAdded and layerRemoved are called on it directly from the dataset add, insert and
	 * index- or name-based remove methods.
	 */
	Vector<LayersStateListener> stateListeners;

	/**
	 * 为地图中的图层添加图层状态监听器。
	 * 图层状态监听器接口(LayersStateListener)主要用于当地图的结构发生变化时，进行相应的操作。
	 * @param listener 图层状态监听器
	 */
	public void setLayersStateListener(LayersStateListener listener) {
		// A null listener, or one already held, is ignored. Because of this check a listener is
		// never registered twice on the map.
		if (listener != null && !this.stateListeners.contains(listener)) {
			this.stateListeners.add(listener);
			this.map.addLayersStateListener(listener);
		}
	}

	/**
	 * stop render map
	 */
	protected void stopRenderMap() {
		// Every reorder, clear and range removal calls this before changing the native order, so
		// the map is not drawn while its layers are being rearranged. It throws
		// IllegalStateException once the handle is 0.
		if (this.getHandle() == 0) {
			String strError = ResourceMessages.getMessage(
					"setAddtionalSetting(LayerSetting layerSetting)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(strError);
		}
		LayersNative.jni_StopRenderMap(this.getHandle());
	}

	/**
	 * check whether the dataset compatible with theme or not
	 * @param dataset
	 * @param themeType
	 * @return
	 */
	private boolean isCompatible(Dataset dataset, ThemeType themeType) {

		// The theme type decides whether the dataset qualifies. Unique, graduated-symbol, range
		// and label themes need a vector dataset. Dot density needs a vector dataset of type
		// REGION. Grid range and grid unique themes need a GRID dataset. Any other theme type is
		// accepted. The IMAGE check runs last and overrides every branch. For example, a
		// DOTDENSITY theme on a LINE dataset gives false, and an IMAGE dataset is rejected even
		// for a theme type that would otherwise pass.
		DatasetType dataType = dataset.getType();

		boolean result;
		if (themeType.equals(ThemeType.UNIQUE)
				|| themeType.equals(ThemeType.GRADUATEDSYMBOL)
				|| themeType.equals(ThemeType.RANGE)
				|| themeType.equals(ThemeType.LABEL)) {
			result = DatasetFactory.isVectorDataset(dataset);
		} else if (themeType.equals(ThemeType.DOTDENSITY)) {
			result = DatasetFactory.isVectorDataset(dataset);
			if (!dataType.equals(DatasetType.REGION)) {
				result = false;
			}
		} else if (themeType.equals(ThemeType.GRIDRANGE)
				|| themeType.equals(ThemeType.GRIDUNIQUE)) {
			result = dataType.equals(DatasetType.GRID);

		} else {
			result = true;
		}
		if (dataType.equals(DatasetType.IMAGE)) {
			result = false;
		}
		return result;
	}

	/**
	 * 打开工作空间、数据源下的数据集，将该数据集加入到图层集合的顶部。
	 * @param datasource 要打开的图层数据集的数据源
	 * @param name 要打开的图层数据集名称
	 */
	public void add(Datasource datasource, String name) {

		// All work is done by the shared LayersLoader instance. This method performs none of the
		// handle or argument checks that the dataset overloads perform.
		LayersLoader context = LayersLoader.getInstance();

		context.add(this, datasource, name);
	}

	/**
	 * 添加数据集并指定专题图。
	 * @param dataset 要打开的图层数据集
	 * @param theme 打开的数据集所产生图层的专题图类型
	 * @param addToHead 是否将该数据集加入到图层集合的顶部
	 * @return 新创建的图层
	 */
	public Layer add(Dataset dataset, Theme theme, boolean addToHead) {

		// The checks run in a fixed order: disposed collection, null dataset, disposed dataset,
		// tabular dataset, and workspace mismatch. The mismatch check compares the native
		// workspace handles of the dataset and the map, not the Java objects. A null theme is only
		// dealt with after all of these checks.
		if (this.getHandle() == 0) {
			String CLASSNAME = "add(Dataset dataset, Theme theme, boolean addToHead)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		if (dataset == null) {
			String strError = ResourceMessages.getMessage("dataset",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		long datasetHandle = InternalHandle.getHandle(dataset);

		if (datasetHandle == 0) {
			String strError = ResourceMessages.getMessage("dataset",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		if ((dataset.getType()).equals(DatasetType.TABULAR)) {
			String strError = ResourceMessages.getMessage("dataset",
					"Layers_TheTypeOfDatasetCanNotBeTABULAR",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
		Workspace workspaceMap = this.map.getWorkspace();

		if (InternalHandle.getHandle(workspaceDataset) != InternalHandle
				.getHandle(workspaceMap)) {
			String strError = ResourceMessages.getMessage("dataset",
					"Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		if (theme == null) {
			// Without a theme, the call falls to the plain add, which repeats the checks and also
			// notifies stateListeners and restores the view bounds. The theme branch below does
			// neither.
			return this.add(dataset, addToHead);
		}

		long themeHandle = GeometryHandles.getHandle(theme);
		if (themeHandle == 0) {
			String strError = ResourceMessages.getMessage("theme",
					"Layers_InvalidTheme", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		ThemeType themeType = theme.getType();

		boolean isCompatible = this.isCompatible(dataset, themeType);

		if (!isCompatible) {
			String strError = ResourceMessages
					.getMessage("dataset || theme",
							"Layers_TheTypeOfDatasetIsNotMatchingWithTheTheme",
							"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// The native layer receives the clone's handle, not the handle of the caller's theme. The
		// clone is marked as not disposable and is checked again for a zero handle before use.
		Theme themeClone = Theme.clone(theme);

		DisposableHandles.setIsDisposable(themeClone, false);

		long themecloneHandle = GeometryHandles.getHandle(themeClone);

		if (themecloneHandle == 0) {
			String strError = ResourceMessages.getMessage("theme",
					"Layers_InvalidTheme", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		long m_handle = LayersNative.jni_AddLayerWithTheme(this.getHandle(),
				datasetHandle, themecloneHandle, addToHead);
		Layer result = null;
		// A native handle of 0 means the layer was not created. The method then returns null, yet
		// map.opened and modified are still set below.
		if (m_handle != 0) {
			result = new Layer(m_handle, datasetHandle, this, this.map);
			result.reset();
			if (addToHead) {
				// Index 0 is the top of the collection, so a head insert goes to the front of the
				// list to match the native order.
				this.m_layersList.add(0, result);
			} else {
				this.m_layersList.add(result);
			}
		}

		map.opened = true;

		this.modified = true;

		return result;
	}

	/**
	 * 移除图层状态监听器。
	 * @param listener 不再进行监听的图层状态监听器
	 */
	public boolean removeLayersStateListener(LayersStateListener listener) {
		if (listener != null) {
			// The method returns true only when the listener was found. A found listener is
			// removed both here and from the map.
			int n = this.stateListeners.indexOf(listener);
			if (n != -1) {
				this.stateListeners.remove(n);
				this.map.removeLayersStateListener(listener);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 添加数据集并指定是否添加到集合顶部。
	 * @param dataset 要打开的图层数据集
	 * @param addToHead 是否将该数据集加入到图层集合的顶部
	 * @return 新创建的图层
	 */
	public Layer add(Dataset dataset, boolean addToHead) {

		if (this.getHandle() == 0) {
			String CLASSNAME = "add(Dataset dataset, boolean addToHead)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		if (dataset == null) {
			String strError = ResourceMessages.getMessage("dataset",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// The view bounds are captured before the layer is added, so the current view can be put
		// back afterwards.
		Rectangle2D viewBounds = map.getViewBounds();

		long datasetHandle = InternalHandle.getHandle(dataset);

		if (datasetHandle == 0) {
			String strError = ResourceMessages.getMessage("dataset",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		if ((dataset.getType()).equals(DatasetType.TABULAR)) {
			String strError = ResourceMessages.getMessage("dataset",
					"Layers_TheTypeOfDatasetCanNotBeTABULAR",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
		Workspace workspaceMap = this.map.getWorkspace();

		if (InternalHandle.getHandle(workspaceDataset) != InternalHandle
				.getHandle(workspaceMap)) {
			String strError = ResourceMessages.getMessage("dataset",
					"Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// The map is marked as no longer closed before the native add, and as opened after it,
		// whether or not the add succeeded.
		map.closed = false;

		long m_handle = LayersNative.jni_AddLayer(this.getHandle(),
				datasetHandle, addToHead);
		Layer result = null;
		if (m_handle != 0) {
			result = new Layer(m_handle, datasetHandle, this, this.map);
			result.reset();
			if (addToHead) {
				this.m_layersList.add(0, result);
			} else {
				this.m_layersList.add(result);
			}
			// Listeners are notified only after the layer has been placed in the list, so a
			// listener that looks up the collection finds it at its new position.
			result.getDataset();

			if (this.stateListeners != null) {
				for (LayersStateListener listener : this.stateListeners) {
					listener.layerAdded(result);
				}

			}

		}

		map.opened = true;

		// An all-zero rectangle is taken to mean the map had no view yet. In that case viewEntire
		// zooms to the full extent, for example after the first layer is added. Otherwise the
		// bounds captured before the add are restored, so adding a layer does not move the view.
		if (viewBounds.equals(new Rectangle2D(0.0, 0.0, 0.0, 0.0))) {
			map.viewEntire();
		} else {
			map.setViewBounds(viewBounds);
		}

		this.modified = true;

		return result;
	}

	/**
	 * 在指定位置插入图层。
	 * @param index 插入图层的位置
	 * @param dataset 要被打开的图层数据集
	 * @return 图层
	 */
	public Layer insert(int index, Dataset dataset) {

		if (this.getHandle() == 0) {
			String CLASSNAME = "insert(int index, Dataset dataset)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// Index may equal the count, which appends. For example, with 3 layers the valid indices
		// are 0 to 3. Unlike remove, an out-of-range index here throws IllegalArgumentException.
		if (index < 0 || index > this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		if (dataset == null) {
			String strError = ResourceMessages.getMessage("dataset",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		long datasetHandle = InternalHandle.getHandle(dataset);

		if (datasetHandle == 0) {
			String strError = ResourceMessages.getMessage("dataset",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		if ((dataset.getType()).equals(DatasetType.TABULAR)) {
			String strError = ResourceMessages.getMessage("dataset",
					"Layers_TheTypeOfDatasetCanNotBeTABULAR",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
		Workspace workspaceMap = this.map.getWorkspace();

		if (InternalHandle.getHandle(workspaceDataset) != InternalHandle
				.getHandle(workspaceMap)) {
			String strError = ResourceMessages.getMessage("dataset",
					"Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// The native insert and the Java list insert use the same index, which keeps both orders
		// aligned. Unlike add, this method does not set the modified flag.
		long m_handle = LayersNative.jni_Insert(this.getHandle(), datasetHandle,
				index);
		Layer result = null;
		if (m_handle != 0) {
			result = new Layer(m_handle, datasetHandle, this, this.map);
			result.reset();
			// 更新数组列表
			this.m_layersList.add(index, result);
			result.getDataset();
			for (LayersStateListener listener : this.stateListeners) {
				listener.layerAdded(result);
			}

		}

		map.opened = true;
		return result;
	}

	/**
	 * 根据指定位置删除图层，并返回是否成功删除图层。
	 * @param index 图层在图层集合中的索引
	 * @return 是否删除成功
	 */
	public boolean remove(int index) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "remove(int index)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		if (index < 0 || index >= this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}

		// The layer at the index is read before the native call. Its result is not used.
		this.m_layersList.get(index).getName();

		// The native function reports success as 1. Any other value leaves the Java list and the
		// listeners untouched and returns false.
		int result = LayersNative.jni_RemoveByIndex(this.getHandle(), index);

		boolean flag = false;
		if (result == 1) {

			// Listeners receive the layer while it is still in the list and still has its handle.
			// Only after that is it removed and its handle cleared.
			Layer temp = this.m_layersList.get(index);
			if (this.stateListeners != null) {
				for (LayersStateListener listener : this.stateListeners) {

					listener.layerRemoved(temp);
				}

			}
			this.m_layersList.remove(index);
			temp.clearHandle();
			flag = true;
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * Removes up to count layers starting at startIndex and returns how many the native call
	 * actually removed.
	 */
	public int removeRange(int startIndex, int count) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "removeRange(int startIndex, int count)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		int totalCount = this.getCount();
		if (startIndex < 0 || startIndex >= totalCount) {
			String strError = ResourceMessages.getMessage("startIndex",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}
		// The endIndex < startIndex test rejects a negative count and also an int overflow of
		// startIndex + count. For example, with 5 layers, start 2 and count 3 give endIndex 5,
		// which is accepted, while count 4 gives 6, which is rejected. A count of 0 passes and
		// removes nothing.
		int endIndex = startIndex + count;
		if (endIndex < startIndex || endIndex > totalCount) {
			String strError = ResourceMessages.getMessage("count",
					"Layers_TheCountIsInvalid", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		this.stopRenderMap();
		int realRemovedCount = LayersNative.jni_RemoveRange(this.getHandle(),
				startIndex, count);
		// The loop walks backwards from the last removed index, so each removal leaves the lower
		// indices still to be visited unchanged. For example, start 2 with 3 removed visits 4,
		// then 3, then 2. The Java list trusts the native removed count, not the requested count.
		int index = startIndex + realRemovedCount - 1;
		for (; index >= startIndex; index--) {

			Layer temp = this.m_layersList.get(index);
			if (this.stateListeners != null) {
				for (LayersStateListener listener : this.stateListeners) {
					listener.layerRemoved(temp);
				}
			}
			this.m_layersList.remove(index);
			temp.clearHandle();
		}

		if (realRemovedCount > 0) {
			this.modified = true;
		}

		return realRemovedCount;
	}

	/**
	 * 根据图层名称删除图层，并返回是否成功删除图层。
	 * @param name 图层的名称，但并不一定是图层的标题
	 * @return 是否删除成功
	 */
	public boolean remove(String name) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "remove(String name)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		boolean flag = false;
		if (name != null) {
			// The index comes from the native name lookup and is then used both for the native
			// removal and for the Java list. A null or unknown name returns false without calling
			// native code.
			int index = this.indexOf(name);
			if (index != -1) {
				int result = LayersNative.jni_RemoveByIndex(this.getHandle(),
						index);
				if (result == 1) {

					Layer temp = this.m_layersList.get(index);
					if (this.stateListeners != null) {
						for (LayersStateListener listener : this.stateListeners) {
							listener.layerRemoved(temp);
						}
					}
					this.m_layersList.remove(index);
					temp.clearHandle();
					flag = true;
				}

			}
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * 返回该图层集合中是否包含指定名称的图层。
	 * @param name 图层的名称，但并不一定是图层的标题
	 * @return 图层集合中包含该图层，返回true，否则，返回false
	 */
	public boolean contains(String name) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "contains(String name)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		boolean result = false;
		if (name != null) {
			// A null name returns false without a native call. The search is made in the native
			// collection by name, which may differ from the caption.
			result = LayersNative.jni_Contains(this.getHandle(), name);
		}

		return result;
	}

	/**
	 * 将指定位置的图层移动到图层集合的顶部。
	 * @param index 待移动图层的索引
	 * @return 是否移动成功
	 */
	public boolean moveToTop(int index) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "moveToTop(int index)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		if (index < 0 || index >= this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}

		boolean flag = false;
		// Index 0 is already the top, so this reports success without a native call and still sets
		// modified.
		if (index == 0) {
			flag = true;
		} else {
			// The Java list is reordered before the native call. If the native move returns false,
			// the list stays reordered and modified is not set.
			Layer temp = this.m_layersList.remove(index);
			this.m_layersList.add(0, temp);
			stopRenderMap();
			flag = LayersNative.jni_MoveToTop(this.getHandle(), index);
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * 将指定索引的图层移动到图层集合的底部。
	 * @param index 待移动图层的索引
	 * @return 是否移动成功
	 */
	public boolean moveToBottom(int index) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "moveToBottom(int index)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		int count = this.getCount();
		if (index < 0 || index >= count) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}

		boolean flag = false;
		// The last index is already the bottom, so this returns true at once.
		if (index == count - 1) {
			flag = true;
		} else {
			Layer temp = this.m_layersList.remove(index);
			this.m_layersList.add(temp);
			stopRenderMap();
			flag = LayersNative.jni_MoveBottom(this.getHandle(), index);
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * 将指定索引的图层向图层集合的顶部移动一个位置。
	 * @param index 待移动图层的索引
	 * @return 是否移动成功
	 */
	public boolean moveUp(int index) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "moveUp(int index)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		if (index < 0 || index >= this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}

		boolean flag = false;
		if (index == 0) {
			flag = true;
		} else {
			// Swaps the layer with its upper neighbour. For example, in [A,B,C] index 2 removes C
			// and reinserts it at 1, giving [A,C,B].
			Layer temp = this.m_layersList.remove(index);
			this.m_layersList.add(index - 1, temp);
			stopRenderMap();
			flag = LayersNative.jni_MoveUp(this.getHandle(), index);
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * 将指定索引的图层向图层集合的底部移动一个位置。
	 * @param index 待移动图层的索引
	 * @return 是否移动成功
	 */
	public boolean moveDown(int index) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "moveDown(int index)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		int count = this.getCount();
		if (index < 0 || index >= count) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}

		boolean flag = false;
		if (index == count - 1) {
			flag = true;
		} else {
			// The layer below is taken out and put back at index, which swaps the two. For
			// example, in [A,B,C] index 1 removes C (index 2) and inserts it at 1, giving [A,C,B],
			// so B has moved down one place.
			Layer temp = this.m_layersList.remove(index + 1);
			this.m_layersList.add(index, temp);
			stopRenderMap();
			flag = LayersNative.jni_MoveDown(this.getHandle(), index);
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * 将指定索引的图层移动到指定索引。
	 * @param srcIndex 待被移动图层的索引
	 * @param desIndex 图层目标位置的索引
	 * @return 是否移动成功
	 */
	public boolean moveTo(int srcIndex, int desIndex) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "moveTo(int srcIndex, int desIndex)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		int count = this.getCount();
		if (srcIndex < 0 || srcIndex >= count) {
			String strError = ResourceMessages.getMessage("srcIndex",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}
		// Both indices must name an existing layer, so desIndex cannot equal the count.
		if (desIndex < 0 || desIndex >= count) {
			String strError = ResourceMessages.getMessage("desIndex",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}

		boolean flag = false;
		if (srcIndex == desIndex) {
			flag = true;
		} else {
			// Removing first and then inserting makes desIndex the layer's final position. For
			// example, in [A,B,C,D] a move from 0 to 2 gives [B,C,D] and then [B,C,A,D].
			Layer temp = this.m_layersList.remove(srcIndex);
			this.m_layersList.add(desIndex, temp);
			stopRenderMap();
			flag = LayersNative.jni_MoveTo(this.getHandle(), srcIndex, desIndex);
		}

		if (flag) {
			this.modified = true;
		}

		return flag;
	}

	/**
	 * 清除图层集合中的所有图层信息。
	 */
	public void clear() {
		if (this.getHandle() == 0) {
			String CLASSNAME = "clear()";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		stopRenderMap();
		// Rendering is stopped first, the native collection is emptied, and then every wrapper's
		// handle is cleared before the Java list is emptied. No remove listeners are notified.
		LayersNative.jni_Clear(this.getHandle());

		if (m_layersList != null) {
			int count = m_layersList.size();
			for (int i = 0; i < count; i++) {
				m_layersList.get(i).clearHandle();
			}

			m_layersList.clear();
			this.modified = true;
		}
	}

	/**
	 * 返回图层集合中图层的个数。
	 * @return 图层集合中图层的个数
	 */
	public int getCount() {
		if (this.getHandle() == 0) {
			String CLASSNAME = "getCount()";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// The count always comes from native code. Every bounds check in this class uses it, not
		// the Java list size.
		return LayersNative.jni_GetCount(this.getHandle());
	}

	/**
	 * 根据图层标题获取指定的图层。
	 * @param caption 图层的标题
	 * @return 图层，若不存在该图层，则发回null
	 */
	public Layer getByCaption(String caption) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "getByCaption(String caption)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// 传入null时按空字符串处理
		if (caption == null) {
			// A null caption becomes "" and is then resolved through indexOfByCaption. If no layer
			// has that caption, the result is null.
			caption = "";
		}
		int index = this.indexOfByCaption(caption);

		if (index != -1) {
			return this.m_layersList.get(index);
		}
		return null;
	}

	/**
	 * 根据图层名称获取图层。
	 * @param name 图层名称
	 * @return 图层，若按指定名称不能检索到相应的图层，则返回null
	 */
	public Layer get(String name) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "getItem(String name)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// 传入null时按空字符串处理
		if (name == null) {
			// After this null-to-"" step, indexOf resolves the index natively, and the wrapper is
			// read from the Java list at that index.
			name = "";
		}
		int index = this.indexOf(name);

		if (index != -1) {
			return this.m_layersList.get(index);
		}
		return null;
	}

	/**
	 * 获取指定索引的图层。
	 * @param index 图层在图层集合中的索引
	 * @return 图层
	 */
	public Layer get(int index) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "getItem(int index)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// The bounds check uses the native count, while the element is read from the Java list.
		if (index < 0 || index >= this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}
		return this.m_layersList.get(index);
	}

	/**
	 * 采用构造器的方式创建Layers。
	 * @param handle Layers对象的句柄
	 * @param map Layers所属的Map对象
	 * @return Layers
	 */
	protected static Layers createInstance(long handle, Map map) {
		// The only way to construct a Layers, because the constructor is private.
		return new Layers(handle, map);
	}

	/**
	 * 根据图层标题获取该图层在图层集合中的索引。
	 * @param caption 图层的标题
	 * @return 图层的索引，若该图层不存在，则返回-1
	 */
	public int indexOfByCaption(String caption) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "indexOfByCaption(String caption)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		int result = -1;
		// A null caption returns -1 without a native call.
		if (caption != null) {
			result = LayersNative
					.jni_IndexOfByCaption(this.getHandle(), caption);
		}
		return result;
	}

	/**
	 * 获取指定图层名称的图层索引，取不到则返回-1。
	 * @param name 索引对应图层的名称，但不一定为图层集合中图层的标题
	 * @return 如果存在该图层，返回索引，否则，返回-1
	 */
	public int indexOf(String name) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "indexOf(String name)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		int result = -1;
		// A null name returns -1 without a native call. Matching is done by layer name, not
		// caption.
		if (name != null) {
			result = LayersNative.jni_IndexOf(this.getHandle(), name);
		}
		return result;
	}

	/**
	 * Returns the live list itself, so any change a caller makes to it changes this collection's
	 * view of the layers.
	 */
	ArrayList getLayerList() {
		return this.m_layersList;
	}

	/**
	 * Java wrappers in native order, with index 0 at the top. Every mutating method updates this
	 * list only after the native call succeeds.
	 */
	protected ArrayList<Layer> m_layersList;

	private Map map;

	/**
	 * 在图层集合与地图中添加新的图层分组。
	 * @param groupName 要添加的图层分组的名称
	 * @return 图层分组对象
	 */
	public LayerGroup addGroup(String groupName) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "addGroup(String groupName)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// 传入null时按空字符串处理
		if (groupName == null) {
			// A null name becomes "". Index -1 is passed on so the group is appended at the end.
			groupName = "";
		}

		return addGroupAt(-1, groupName);
	}

	/**
	 * 在图层集合的指定位置添加图层分组。
	 * @param index 添加图层分组的位置
	 * @param groupName 图层分组的名称
	 * @return 图层分组对象
	 */
	public LayerGroup insertGroup(int index, String groupName) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "insertGroup(int index, String groupName)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}

		// Index may equal the count, which appends. An out-of-range index throws
		// IllegalArgumentException.
		if (index < 0 || index > this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// 传入null时按空字符串处理
		if (groupName == null) {
			groupName = "";
		}

		return addGroupAt(index, groupName);
	}

	/**
	 * Creates the native group at index and wraps it with no parent group. The wrapper is given
	 * this collection and the map, placed in the list, and announced through fireLayerGroupAdded.
	 * The native handle returned is not checked for 0.
	 */
	private LayerGroup addGroupAt(int index, String groupName) {
		long nativeLayerGroup = LayersNative.jni_InsertGroup(this.getHandle(),
				groupName, index);
		LayerGroup group = new LayerGroup(nativeLayerGroup, null, this,
				this.map);
		group.setMap(this.map);
		group.m_layers = this;
		// An index of -1, or one at or past the end, appends; the event then carries the slot, e.g.
		// 3 for a fourth group.
		if (index < 0 || index >= m_layersList.size()) {
			m_layersList.add(group);
			index = m_layersList.size() - 1;
		} else {
			m_layersList.add(index, group);
		}
		fireLayerGroupAdded(new LayerGroupAddedEvent(this, group, null, index));
		this.modified = true;
		return group;
	}

	/**
	 * 将图层分组从图层集合与地图中移除。
	 * @param group 图层分组对象
	 * @return 如果移除成功，返回true，否则，返回false
	 */
	public boolean removeGroup(LayerGroup group) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "removeGroup(LayerGroup group)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		if (group == null) {
			String strError = ResourceMessages.getMessage("group", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (GeometryHandles.getHandle(group) == 0) {
			String strError = ResourceMessages.getMessage("group",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// Passing true also removes the native group and clears the wrapper's handle.
		return this.removeLayer(group, true);
	}

	/**
	 * 添加数据集到图层集合的顶部。
	 * @param layer 图层
	 * @return 如果指定图层已经在图层集合中，返回false，否则，返回true
	 */
	public boolean add(Layer layer) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "add(Layer layer)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		if (layer == null) {
			String strError = ResourceMessages.getMessage("layer",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (GeometryHandles.getHandle(layer) == 0) {
			String strError = ResourceMessages.getMessage("layer",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// Membership is decided by the Java list's indexOf. A layer already present returns false
		// and is not moved.
		int index = this.m_layersList.indexOf(layer);
		if (index >= 0) {
			// 图层集合中已存在这个图层
			return false;
		}

		return insertLayerAt(-1, layer);

	}

	/**
	 * Places the layer at index, which may run from 0 to the count. If the layer is already in the
	 * collection it is moved instead, and that move goes through moveTo, which throws when index
	 * equals the count.
	 */
	public boolean insert(int index, Layer layer) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "removeGroup(LayerGroup group)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		if (layer == null) {
			String strError = ResourceMessages.getMessage("layer",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (GeometryHandles.getHandle(layer) == 0) {
			String strError = ResourceMessages.getMessage("layer",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (index < 0 || index > this.getCount()) {
			String strError = ResourceMessages.getMessage("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		return insertLayerAt(index, layer);

	}

	/**
	 * 从图层集合中移除指定图层。
	 * @param layer 要移除的图层
	 * @return 是否移除成功
	 */
	public boolean remove(Layer layer) {
		if (this.getHandle() == 0) {
			String CLASSNAME = "removeGroup(LayerGroup group)";
			String strmessageID = "Handle_ObjectHasBeenDisposed";
			String strError = ResourceMessages.getMessage(CLASSNAME, strmessageID,
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		if (layer == null) {
			String strError = ResourceMessages.getMessage("layer",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (GeometryHandles.getHandle(layer) == 0) {
			String strError = ResourceMessages.getMessage("layer",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// True here means the native layer is removed and the wrapper's handle is cleared.
		return this.removeLayer(layer, true);
	}

	/**
	 * Works only on layers held in the Java list and returns false for any other layer.
	 * ifRemoveHandle is passed to the native removal and also decides whether the wrapper's handle
	 * is cleared. insertLayerAt calls a group's version of this with false, so the layer stays
	 * usable.
	 */
	public boolean removeLayer(Layer layer, boolean ifRemoveHandle) {
		int index = this.m_layersList.indexOf(layer);
		if (index < 0) {
			// 集合中不存在该图层对象
			return false;
		}

		long handle = GeometryHandles.getHandle(layer);
		// The name is read before the native removal, so the removed event carries it. The event
		// index is the position the layer held before removal.
		String caption = layer.getName();

		boolean result = LayersNative.jni_Remove(this.getHandle(), handle,
				ifRemoveHandle);

		if (result) {
			this.m_layersList.remove(layer);
			// A group gets a LayerGroupRemovedEvent and any other layer gets a LayerRemovedEvent.
			// Both are fired after the layer has left the list.
			if (layer instanceof LayerGroup) {
				this.fireLayerGroupRemoved(new LayerGroupRemovedEvent(this,
						(LayerGroup) layer, null, index));
			} else {
				this.fireLayerRemoved(new LayerRemovedEvent(this, layer,
						caption, index));
			}
			if (ifRemoveHandle) {
				layer.clearHandle();
			}
		}

		if (result) {
			this.modified = true;
		}

		return result;
	}

	/*
	 * 将图层放到集合的指定位置：已在集合中则移动，属于其他分组则先从该分组移出再加入。
	 */
	boolean insertLayerAt(int index, Layer layer) {
		// A layer already in the collection is only moved. An index equal to its current position
		// returns true with no native call.
		int position = this.m_layersList.indexOf(layer);

		if (position >= 0) {
			// 表明，图层存在图层集合中
			if (index == position) {
				return true;
			}
			// 需要移动到指定的位置
			return this.moveTo(position, index);
		}

		// A layer held by another group is first taken out of that group without clearing its
		// handle, and its parent is reset before the native add.
		if (layer.getParentGroup() != null) {
			// 表明，layer存在于另一个分组中，先将其从另一个分组中移除。
			layer.getParentGroup().removeLayer(layer, false);
			layer.setParentGroup(null);
		}

		long handle = GeometryHandles.getHandle(layer);
		// Index -1, or any index at or past the end of the list, appends on the Java side.
		boolean result = LayersNative.jni_AddLayerFromGroup(this.getHandle(),
				handle, index);
		if (result) {
			if (layer instanceof LayerGroup) {
				// The group event is built from the index as passed, so an append reports -1,
				// unlike addGroupAt, which reports the resolved slot.
				LayerGroupAddedEvent event = new LayerGroupAddedEvent(this,
						(LayerGroup) layer, null, index);

				if (index < 0 || index >= m_layersList.size()) {
					m_layersList.add(layer);
				} else {
					m_layersList.add(index, layer);
				}
				this.fireLayerGroupAdded(event);
			} else {
				LayerAddedEvent event = null;
				// An append fires the event form without an index. An insert fires the form
				// carrying the index.
				if (index < 0 || index >= m_layersList.size()) {
					m_layersList.add(layer);
					event = new LayerAddedEvent(this, layer);
				} else {
					m_layersList.add(index, layer);
					event = new LayerAddedEvent(this, layer, index);
				}
				this.fireLayerAdded(event);
			}
		}

		if (result) {
			this.modified = true;
		}

		return result;

	}

	/**
	 * Created on the first registration. The field is transient, so it is not written during Java
	 * serialization.
	 */
	transient Vector<LayerGroupAddedListener> groupAddedListeners;

	public synchronized void addLayerGroupAddedListener(
			LayerGroupAddedListener listener) {
		if (this.groupAddedListeners == null) {
			this.groupAddedListeners = new Vector<LayerGroupAddedListener>();
		}

		// A listener already held is not added a second time, so each event reaches it once.
		if (!this.groupAddedListeners.contains(listener)) {
			this.groupAddedListeners.add(listener);
		}
	}

	public synchronized void removeLayerGroupAddedListener(
			LayerGroupAddedListener listener) {
		if (this.groupAddedListeners == null) {
			return;
		}

		if (this.groupAddedListeners.contains(listener)) {
			this.groupAddedListeners.remove(listener);
		}
	}

	protected void fireLayerGroupAdded(LayerGroupAddedEvent e) {
		// if we have no listeners, do nothing
		if (this.groupAddedListeners != null) {
			// Dispatch runs on a copy of the listener Vector, so a listener can register or
			// unregister during the callback without changing the current loop.
			Vector<LayerGroupAddedListener> targets = (Vector<LayerGroupAddedListener>) this.groupAddedListeners.clone();
			int count = targets.size();
			for (int i = 0; i < count; i++) {
				LayerGroupAddedListener target = targets.elementAt(i);
				target.layerGroupAdded(e);
			}
		}
	}

	/**
	 * Receives group removals made through removeLayer. Like the other registries, it is created
	 * on the first registration.
	 */
	transient Vector<LayerGroupRemovedListener> groupRemovedListeners;

	public synchronized void addLayerGroupRemovedListener(
			LayerGroupRemovedListener listener) {
		if (this.groupRemovedListeners == null) {
			this.groupRemovedListeners = new Vector<LayerGroupRemovedListener>();
		}

		if (!this.groupRemovedListeners.contains(listener)) {
			this.groupRemovedListeners.add(listener);
		}
	}

	public synchronized void removeLayerGroupRemovedListener(
			LayerGroupRemovedListener listener) {
		if (this.groupRemovedListeners == null) {
			return;
		}

		if (this.groupRemovedListeners.contains(listener)) {
			this.groupRemovedListeners.remove(listener);
		}
	}

	protected void fireLayerGroupRemoved(LayerGroupRemovedEvent e) {
		// if we have no listeners, do nothing
		if (this.groupRemovedListeners != null) {
			// A copy of the listener Vector is iterated, so this dispatch does not change if
			// listeners are added or removed during it.
			Vector<LayerGroupRemovedListener> targets = (Vector<LayerGroupRemovedListener>) this.groupRemovedListeners.clone();
			int count = targets.size();
			for (int i = 0; i < count; i++) {
				LayerGroupRemovedListener target = targets.elementAt(i);
				target.layerGroupRemoved(e);
			}
		}
	}

	/**
	 * Notified by insertLayerAt when a plain layer is added. The dataset add methods notify only
	 * stateListeners.
	 */
	transient Vector<LayerAddedListener> layerAddedListeners;

	public synchronized void addLayerAddedListener(LayerAddedListener listener) {
		if (this.layerAddedListeners == null) {
			this.layerAddedListeners = new Vector<LayerAddedListener>();
		}

		if (!this.layerAddedListeners.contains(listener)) {
			this.layerAddedListeners.add(listener);
		}
	}

	public synchronized void removeLayerAddedListener(
			LayerAddedListener listener) {
		if (this.layerAddedListeners == null) {
			return;
		}

		if (this.layerAddedListeners.contains(listener)) {
			this.layerAddedListeners.remove(listener);
		}
	}

	protected void fireLayerAdded(LayerAddedEvent e) {
		// if we have no listeners, do nothing
		if (this.layerAddedListeners != null) {
			// The copy makes this loop independent of listener changes made while it runs.
			Vector<LayerAddedListener> targets = (Vector<LayerAddedListener>) this.layerAddedListeners.clone();
			int count = targets.size();
			for (int i = 0; i < count; i++) {
				LayerAddedListener target = targets.elementAt(i);
				target.layerAdded(e);
			}
		}
	}

	/**
	 * Notified by removeLayer for layers that are not groups. The index- and name-based removes go
	 * through stateListeners instead.
	 */
	transient Vector<LayerRemovedListener> layerRemovedListeners;

	public synchronized void addLayerRemovedListener(
			LayerRemovedListener listener) {
		if (this.layerRemovedListeners == null) {
			this.layerRemovedListeners = new Vector<LayerRemovedListener>();
		}

		if (!this.layerRemovedListeners.contains(listener)) {
			this.layerRemovedListeners.add(listener);
		}
	}

	public synchronized void removeLayerRemovedListener(
			LayerRemovedListener listener) {
		if (this.layerRemovedListeners == null) {
			return;
		}

		if (this.layerRemovedListeners.contains(listener)) {
			this.layerRemovedListeners.remove(listener);
		}
	}

	protected void fireLayerRemoved(LayerRemovedEvent e) {
		// if we have no listeners, do nothing
		if (this.layerRemovedListeners != null) {
			// Listeners are called in the order they were registered, on a copy of the registry.
			Vector<LayerRemovedListener> targets = (Vector<LayerRemovedListener>) this.layerRemovedListeners.clone();
			int count = targets.size();
			for (int i = 0; i < count; i++) {
				LayerRemovedListener target = targets.elementAt(i);
				target.layerRemoved(e);
			}
		}
	}

	// 图层的添加、移除或移动使集合发生了变化
	private boolean modified = false;

	/**
	 * Returns true when the collection itself changed, or otherwise when any layer reports its own
	 * change. It walks the native count and reads the Java list at each index.
	 */
	boolean hasChanges() {
		if (!modified) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (this.m_layersList.get(i).isModified()) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Resets the collection flag and the flag of every layer. After this call hasChanges returns
	 * false until something changes again.
	 */
	void clearModified() {
		modified = false;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			this.m_layersList.get(i).clearModified();
		}
	}
}
