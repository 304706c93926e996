/*
 * Mirrors a native layer group as a Java tree whose children are plain layers and nested groups,
 * so a map can show a collection of layers as one entry. The constructor reads the native children
 * once through loadLayers. After that, each add, insert, remove and group-creation call changes
 * the native group first and updates m_layersList only when the native call reports success.
 * Plain-layer changes go to this group's own listeners, while group changes are announced through
 * the shared Layers object m_layers. The dirty flag, together with each child's isModified,
 * records unsaved changes until clearModified resets the whole subtree.
 */
package com.torrerio.mapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>地图图层组类</p>
 * <p>LayerGroup 类为地图图层组。地图图层组是地图图层的集合，它同地图图层一样，也作为地图回显内容，即在地图窗口所显示内容的一部分。</p>
 * 
 * <p>图层组中的图层</p>
 * <p>图层组对象包含的对象可以为图层，同样也可以包含图层组。 </p>
 */
public class LayerGroup extends Layer {
    /**
     * Set after every successful insert, remove or group creation, and reset only by
     * clearModified; isModified also asks the children, so a false flag does not mean the subtree
     * is unchanged.
     */
    private boolean dirty = false;

	/**
	 * Java-side children in native index order, mixing Layer and LayerGroup objects; get, indexOf
	 * and getCount work on this list rather than asking the native side.
	 */
	protected ArrayList<Layer> m_layersList = new ArrayList<Layer>();
    /**
     * Both listener lists are created lazily on first registration and are transient, so they are
     * not written by Java serialization.
     */
    transient Vector<LayerAddedListener> layerAddedListeners;
    transient Vector<LayerRemovedListener> layerRemovedListeners;
    /**
     * Builds the whole subtree eagerly, because loadLayers constructs a LayerGroup for every
     * nested native group and each of those loads its own children in turn.
     */
    protected LayerGroup(long layerGroupHandle,LayerGroup parentGroup, Layers layers, Map map) {
        super(layerGroupHandle, 0, layers, map);
        this.parentGroup = parentGroup;
        loadLayers();
    }

    /**
     * Native items whose handle is 0 are skipped. Nested groups get this group as their parent
     * through their constructor, while plain layers get it through setParentGroup. getDataset is
     * called on each plain layer after it has been added to the list.
     */
    private void loadLayers() {
        int count = LayerGroupNative.jni_GetCount(getHandle());
        for (int i = 0; i < count; i++) {
        	long layerHandle = LayerGroupNative.jni_GetItemByIndex(getHandle(), i);
            if (layerHandle != 0) {
                if (LayerGroupNative.jni_IsLayerGroup(layerHandle)) {
                    LayerGroup group = new LayerGroup(layerHandle, this, m_layers, m_map);             
                    m_layersList.add(group);
                } else {
                	Layer layer = new Layer(layerHandle, 0, m_layers, m_map);
                    layer.setParentGroup(this);
                    m_layersList.add(layer);
                    layer.getDataset();
                }
            }
        }
    }

    @Override
    protected void clearHandle() {
        // The base handle is cleared first and then every child is cleared recursively. The list
        // is set to null only when it had entries, so an empty list stays allocated.
        super.clearHandle();
        if (m_layersList != null) {
            if (m_layersList.size() > 0) {
                for (int i = 0; i < m_layersList.size(); i++) {
                	Layer layer = m_layersList.get(i);
                    layer.clearHandle();
                }
                m_layersList.clear();
                m_layersList = null;
            }
        }
        // Dropping the parent reference detaches this group from the tree it came from.
        parentGroup = null;
    }

    /**
	 * <p>获取组中图层个数</p>
	 * @return 返回组中图层个数。
	 */
    public int getCount() {
        // The count is the size of the Java list, not a fresh native count.
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "getCount()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources"));
        }
        return m_layersList.size();
    }

    /**
	 * <p>根据图层名称获取图层。</p>
	 * @param layerName 欲查找的图层名称。
	 * @return 返回以图层名称获取的图层。
	 * 如果图层组下没有指定名称的图层，则方法返回空。
	 * @throws IllegalArgumentException 当图层名称为空时抛出异常。
	 * @throws IllegalStateException 当此对象已释放时抛出异常。
	 */
    public Layer getLayerByName(String layerName) {
        if (layerName == null) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentNull", "mapping_resources"));
        }
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "getLayerByName(String name)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources"));
        }

        Layer layer = null;
        // Searches only the direct children, not nested groups, using a case-sensitive equals on
        // getName; the first match wins, and the method returns null when nothing matches.
        if (m_layersList != null && m_layersList.size() > 0) {
            for (Layer item : m_layersList) {
                if (item.getName().equals(layerName)) {
                    layer = item;
                    break;
                }
            }
        }
        return layer;
    }

    /**
	 * <p>根据索引获取图层。</p>
	 * @param index 欲获取的图层的索引。
	 * @return 返回指定索引位置处的图层对象。
	 * @throws IndexOutOfBoundsException 索引越界。
	 * @throws IllegalStateException 此对象已经释放。
	 */
    public Layer get(int index) {
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "getItem(int index)", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources"));
        }
        // Valid indexes are 0 to count-1; with 3 children, index 3 throws.
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException(ResourceMessages.getMessage("index",
                    "Global_IndexOutOfBounds", "mapping_resources"));
        }
        return m_layersList.get(index);
    }

    /**
	 * <p>获取指定图层的图层索引。</p>
	 * @param layer 指向图层对象的指针。
	 * @return 如果该图层索引是有效值，则为尺寸为零以上的非负值；如果不包含该图层，则为 -1。
	 * @throws IllegalArgumentException 当参数为空时抛出异常。
	 */
    public int indexOf(Layer layer) {
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "getItem(int index)", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources"));
        }
        if (layer == null) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentNull", "mapping_resources"));
        }

        // A zero handle from GeometryHandles marks a disposed layer, which is rejected even though
        // it could otherwise be found in the list.
        if (GeometryHandles.getHandle(layer) == 0) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources"));
        }

        // Returns -1 when the layer is not a direct child of this group.
        return m_layersList.indexOf(layer);
    }

    /**
	 * <p>把图层添加到组中末尾。添加图层成功后会触发图层添加事件。</p>
	 * @param layer 欲添加的图层。
	 * @throws IllegalArgumentException 要添加的图层对象为空或图层对象已经释放时抛出异常。
	 */
    public void add(Layer layer) {
        if (layer == null) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentNull", "mapping_resources"));
        }
        long handle = GeometryHandles.getHandle(layer);
        if (handle == 0) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentObjectHasBeenDisposed", "mapping_resources"));
        }
        // Index -1 tells insertLayer and the native insert to append.
        insertLayer(-1,layer, handle);
    }

    /**
	 * <p>把图层插入到组中指定位置。添加图层成功后会触发图层添加事件。</p>
	 * @param index 欲插入的索引位置。
	 * @param layer 要添加的图层对象指针。
	 * @throws IllegalArgumentException 要添加的图层对象为空、图层对象已经释放或索引越界时抛出异常。
	 */
    public void insert(int index, Layer layer) {
        if (layer == null) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentNull", "mapping_resources"));
        }
        long handle = GeometryHandles.getHandle(layer);
        if (handle == 0) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources"));
        }
        // Unlike get, index equal to the count is allowed and means append; with 3 children, 3 is
        // accepted and 4 throws. Out-of-range indexes raise IllegalArgumentException here, not
        // IndexOutOfBoundsException.
        if (index < 0 || index > getCount()) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("index",
                    "Global_IndexOutOfBounds", "mapping_resources"));
        }
        insertLayer(index,layer, handle);
    }
    
    /**
     * Detaches the layer from its current container first, either its parent group or the
     * top-level Layers, with dispose false. This keeps the same Java object alive so it can be
     * reattached here.
     */
    private void insertLayer(int index, Layer layer, long handle) {
        if (layer.getParentGroup() != null) {
            layer.getParentGroup().removeLayer(layer, false);
        } else {
            m_layers.removeLayer(layer, false);
        }
        
    	// Only a successful native insert changes the Java list, the parent link, the events or
    	// the dirty flag.
    	if(LayerGroupNative.jni_Insert(getHandle(), handle,index)) {
    		layer.setParentGroup(this);
    		if (layer instanceof LayerGroup) {
                // An index inside 0..size-1 inserts at that position, and anything else, including
                // -1 or size, appends. For groups, the event is raised on m_layers and carries the
                // index as passed in, so an append reports -1.
                if (index >= 0 && index < m_layersList.size()) {
                    m_layersList.add(index, layer);
                } else {
                    m_layersList.add(layer);
                }
                LayerGroupAddedEvent groupAddedEvent = new LayerGroupAddedEvent(
                        m_layers, (LayerGroup) layer, this, index);
                m_layers.fireLayerGroupAdded(groupAddedEvent);
            } else {
                LayerAddedEvent addedEvent = null;
                // Plain layers notify this group's own listeners. Appends use the event
                // constructor without an index.
                if (index >= 0 && index < m_layersList.size()) {
                    m_layersList.add(index, layer);
                    addedEvent = new LayerAddedEvent(this, layer, index);
                } else {
                    m_layersList.add(layer);
                    addedEvent = new LayerAddedEvent(this, layer);
                }

                fireLayerAdded(addedEvent);
            }
    		dirty = true;
        }
    }

    /**
	 * <p>从图层组中删除图层。
	 * 清除成功后会触发图层移除事件。</p>
	 * @param layer 欲删除的图层指针。
	 * @return 如果删除成功返回真。
	 */
    public boolean remove(Layer layer) {
        return removeLayer(layer, true);
    }

    /**
	 * <p>删除图层组中指定图层，并控制是否释放图层。图层删除成功后会触发图层移除事件。</p>
	 * @param layer 欲移除的图层指针。
	 * @param dispose 是否释放内存。
	 * @return 如果移除成功则返回真。
	 * @throws IllegalArgumentException 要删除的图层对象为空或图层已经释放，则抛出异常。
	 */
    public boolean removeLayer(Layer layer, boolean dispose) {
        if (layer == null) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentNull", "mapping_resources"));
        }
        long handle = GeometryHandles.getHandle(layer);
        if (handle == 0) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("dataset",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources"));
        }
        // The index and name are captured before the native removal so the event can still report
        // them after the layer leaves the list or is disposed. The index is -1 if the layer was
        // not a direct child.
        int index = m_layersList.indexOf(layer);
        String caption = layer.getName();
        boolean result = LayerGroupNative.jni_Remove(getHandle(), handle, dispose);
        if (result) {
            m_layersList.remove(layer);
            layer.setParentGroup(null);
            if (layer instanceof LayerGroup) {
                LayerGroupRemovedEvent groupRemovedEvent = new LayerGroupRemovedEvent(
                        m_layers, (LayerGroup) layer, this, index);
                m_layers.fireLayerGroupRemoved(groupRemovedEvent);
            } else {
                LayerRemovedEvent
                        removedEvent = new LayerRemovedEvent(this, layer,
                        caption, index);
                fireLayerRemoved(removedEvent);
            }

            // The handle is cleared only after the events fire, so listeners still receive a live
            // layer.
            if (dispose) {
            	layer.clearHandle();
            }
        }

        if(result) {
        	dirty = true;
        }
        return result;
    }

    /**
	 * <p>创建新的图层组并插入在末尾。</p>
	 * @param groupName 图层组名称。
	 * @return 新创建的地图图层组。
	 * @throws IllegalStateException 此对象已经释放。
	 */
    public LayerGroup addGroup(String groupName) {
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "addGroup(String groupName)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources"));
        }
        // A null name is sent to the native side as an empty string.
        return createGroup(-1, groupName == null ? "" : groupName);
    }

    /**
   	 * <p>创建子图层组并插入到当前组中。</p>
   	 * @param index 子图层组插入的位置。
   	 * @param groupName 图层组名称。
   	 * @return 新创建的地图图层组。
   	 * @throws IllegalArgumentException 索引越界。
   	 * @throws IllegalStateException 此对象已经释放。
   	 */
    public LayerGroup insertGroup(int index, String groupName) {
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "insertGroup(int index, String groupName)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources"));
        }
        // Uses the same bounds as insert: 0 to count inclusive, where count means append.
        if (index < 0 || index > getCount()) {
            throw new IllegalArgumentException(ResourceMessages.getMessage("index",
                    "Global_IndexOutOfBounds", "mapping_resources"));
        }
        return createGroup(index, groupName == null ? "" : groupName);
    }

    private LayerGroup createGroup(int index, String groupName) {
    	// The native side creates the group and returns its handle; constructing the Java wrapper
    	// then loads whatever children the native group reports.
    	long layerGroupHandle = LayerGroupNative.jni_InsertGroup(getHandle(), groupName, index);
        LayerGroup layerGroup = new LayerGroup(layerGroupHandle,this, m_layers, m_map);
        layerGroup.setMap(m_map);
        if (index >=0 && index < m_layersList.size()) {
            m_layersList.add(index, layerGroup);
        } else {
            m_layersList.add(layerGroup);
            // For an append, the event index becomes the group's real position, e.g. 3 after adding
            // to a 3-item list.
            index = m_layersList.size() - 1;
        }

        // Unlike insertLayer, this event names this group as its source instead of m_layers.
        LayerGroupAddedEvent groupAddedEvent = new LayerGroupAddedEvent(this,
                layerGroup, this, index);
        m_layers.fireLayerGroupAdded(groupAddedEvent);
        dirty = true;
        return layerGroup;
    }

    /**
	 * <p>从组中删除指定的组。</p>
	 * @param group 欲删除的子图层组。
	 * @return 如果删除成功则返回真。
	 * @throws IllegalStateException 此对象已经释放。
	 */
    public boolean removeGroup(LayerGroup group) {
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources"));
        }
        // Only direct children are removed; anything else returns false without calling the native
        // side. A removed group is always disposed after the event fires.
        int index = m_layersList.indexOf(group);
        if (index < 0) {
            return false;
        }
        boolean result = LayerGroupNative.jni_Remove(getHandle(),group.getHandle(), true);
        if (result) {
            m_layersList.remove(group);
            LayerGroupRemovedEvent groupRemovedEvent = new LayerGroupRemovedEvent(
                    this, group, this, index);
            m_layers.fireLayerGroupRemoved(groupRemovedEvent);
            group.clearHandle();
        }

        if(result) {
        	dirty = true;
        }
        return result;
    }

    /**
	 * <p>解散当前组</p>
	 * @return 解散成功返回真。
	 * @throws IllegalStateException 图层对象已被释放。
	 */
    public boolean ungroup() {
        // The error message reuses the removeGroup signature text.
        if (getHandle() == 0) {
            throw new IllegalStateException(ResourceMessages.getMessage(
                    "removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources"));
        }

        Layer layer;
        // Children are moved from last to first, and each one is inserted at the group's own
        // index. For example, a group at index 2 holding A, B, C yields C at 2, then B at 2, then
        // A at 2, leaving A, B, C at 2..4 and the group at 5. Each insert detaches the child from
        // this group, and counting down keeps get(i) valid while the list shrinks from the end.
        // The emptied group is then removed and disposed.
        if (parentGroup != null) { 
            int targetIndex = parentGroup.indexOf(this);
            for (int i = getCount() - 1; i >= 0; i--) {
                layer = get(i);
                parentGroup.insert(targetIndex, layer);
            }
            parentGroup.remove(this);
        } else {
            // At the top level, the group's position is looked up by its name in Layers.
            int targetIndex = m_layers.indexOf(this.getName());
            for (int i = m_layersList.size() - 1; i >= 0; i--) {
                layer = m_layersList.get(i);
                m_layers.insertLayerAt(targetIndex, layer);
            }
            m_layers.remove(this);
        }

        // Returns true whenever no exception is thrown; failures of the individual inserts are not
        // checked.
        return true;
    }

    /**
	 * <p>添加图层添加事件</p>
	 * @param listener 图层添加事件监听器
	 */
    public synchronized void addLayerAddedListener(LayerAddedListener listener) {
        // Registration is synchronized and ignores a listener that is already present, so each
        // listener is called at most once per event.
        if (layerAddedListeners == null) {
            layerAddedListeners = new Vector();
        }
        if (!layerAddedListeners.contains(listener)) {
            layerAddedListeners.add(listener);
        }
    }

    /**
	 * <p>删除图层添加事件</p>
	 * @param listener 图层添加事件监听器
	 */
    public synchronized void removeLayerAddedListener(LayerAddedListener listener) {
        // Removing an unregistered listener, or removing one before any was added, does nothing.
        if (layerAddedListeners != null &&
                layerAddedListeners.contains(listener)) {
            layerAddedListeners.remove(listener);
        }
    }

    protected void fireLayerAdded(LayerAddedEvent evt) {
        if (layerAddedListeners != null) {
            // Dispatch runs over a copy of the listeners, so a listener that adds or removes
            // listeners during dispatch does not change the entries visited for this event.
            Vector listeners = (Vector) layerAddedListeners.clone();
            // The count is taken from the copy, so it stays fixed for the whole dispatch.
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
            	LayerAddedListener layerAddedListener = (LayerAddedListener) listeners.elementAt(i);
            	layerAddedListener.layerAdded(evt);
            }
        }
    }

    /**
	 * <p>添加图层删除事件</p>
	 * @param listener 图层删除事件监听器
	 */
    public synchronized void addLayerRemovedListener(LayerRemovedListener listener) {
        // Follows the same lazy, duplicate-free registration as the added-listener list.
        if (layerRemovedListeners == null) {
            layerRemovedListeners = new Vector();
        }
        if (!layerRemovedListeners.contains(listener)) {
            layerRemovedListeners.add(listener);
        }
    }

    /**
	 * <p>删除图层删除事件</p>
	 * @param listener 图层删除事件监听器
	 */
    public synchronized void removeLayerRemovedListener(LayerRemovedListener listener) {
        if (layerRemovedListeners != null &&
                layerRemovedListeners.contains(listener)) {
            layerRemovedListeners.remove(listener);
        }
    }

    protected void fireLayerRemoved(LayerRemovedEvent evt) {
        if (layerRemovedListeners != null) {
            // Dispatches from a cloned copy, in the same way as fireLayerAdded.
            Vector listeners = (Vector) layerRemovedListeners.clone();
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
            	LayerRemovedListener layerRemovedListener = (LayerRemovedListener) listeners.elementAt(i);
            	layerRemovedListener.layerRemoved(evt);
            }
        }
    }

    /**
     * Lets other classes in the package build a group without calling the protected constructor
     * directly.
     */
    protected static LayerGroup createInstance(long layerGroupHandle, LayerGroup layerGroup, Layers layers, Map map) {
        return new LayerGroup(layerGroupHandle,layerGroup, layers, map);
    }

    @Override
    boolean isModified() {
        // Checks this group's own flag first, then stops at the first modified child; nested
        // groups recurse through their own isModified.
        if (dirty) {
            return true;
        }
    	
        int count = m_layersList.size();
        for(int i =0; i<count; i++) {
        	if(m_layersList.get(i).isModified()) {
        		return true;
        	}
        }
        return false;
    }

    @Override
    void clearModified() {
        // Resets the flag on this group and on every descendant, so a following isModified returns
        // false until the next change.
        dirty = false;
        int count = m_layersList.size();
        for(int i =0; i<count; i++) {
        	m_layersList.get(i).clearModified();
        }
    }
}
