/*
 * Shows offline map rows grouped under header rows and keeps each row linked to its download task.
 * updateData and refreshEntities index tasks by url and rows by ftp path in two maps. They then
 * attach to each row the task whose url equals its ftp path, or an empty task marked not
 * downloaded. Task callbacks find the row through the ftp map and notify only that position;
 * onTaskComplete and onUnzipProgress also pass the row as a payload, so only progress and speed
 * text are redrawn. Selection mode and click reporting rely on tags set while binding.
 */
package com.torrerio.sharingplatformchaoyang.download.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.AbsEntity;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.bean.MapDataDownload;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;
import com.torrerio.sharingplatformchaoyang.widget.HorizontalProgressBarWithNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 数据下载Adapter 可用于刷新,设置选中模式,数据计数获取
 */

public class MapDownloadAdapter extends AbsRVAdapter implements View.OnClickListener {

    /**
     * 0 hides the select icon on every row; any other value shows it as checked or unchecked.
     */
    int selectMode = 0;
    /**
     * Task list last given to updateData or refreshEntities; urlPositions holds indexes into it.
     */
    List<AbsEntity> entities = new ArrayList<>();
    //保存地图数据
    private List<MapDataDownload> mapData;
    /**
     * Task url mapped to its index in entities; cleared and rebuilt on each update.
     */
    private Map<String, Integer> urlPositions = new ConcurrentHashMap<>();
    /**
     * Row ftp path mapped to its index in mapData; the task callbacks use it to find which row to
     * redraw.
     */
    private Map<String, Integer> ftpPositions = new ConcurrentHashMap<>();
    private OnItemClickListener itemClickListener = null;

    @Override
    protected AbsHolder newHolder(View v, int viewType) {
        return createSimpleHolder(v, viewType);
    }

    @Override
    protected void bindItem(AbsHolder holder, int position, Object data) {
        bindSimpleHolder((SimpleHolder) holder, position, (MapDataDownload) data);
    }

    @Override
    protected void bindItemWithPayloads(AbsHolder holder, int position, Object data, List payloads) {
        bindProgressPayload((SimpleHolder) holder, position, (MapDataDownload) data, payloads);
    }

    /**
     * Rows drawn and counted come from the list passed here, through the base class. mapData stays
     * null until updateData runs, and the entities argument is not kept; tasks arrive through
     * updateData.
     */
    public MapDownloadAdapter(Context context, List<MapDataDownload> data, List<AbsEntity> entities) {
        super(context, data);
    }

    /**
     * Only a DownloadEntity yields a url here; any other task kind gives the empty string.
     */
    private String urlOf(AbsEntity entity) {
        return entity instanceof DownloadEntity ? ((DownloadEntity) entity).getUrl() : "";
    }

    /**
     * 查找地图数据所在位置
     */
    private synchronized int findFtpPosition(String url) {
        // Linear scan over the keys; returns the stored index, or -1 when no row has that ftp
        // path.
        for (String key : ftpPositions.keySet()) {
            if (key.equals(url)) {
                return ftpPositions.get(key);
            }
        }
        return -1;
    }

    /**
     * Same lookup as findFtpPosition, but against task urls: an index into entities, or -1.
     */
    private synchronized int findUrlPosition(String url) {
        for (String key : urlPositions.keySet()) {
            if (key.equals(url)) {
                return urlPositions.get(key);
            }
        }
        return -1;
    }

    /**
     * @return 获取当前Adapter要显示Holder的类型
     */
    @Override
    public int getItemType(int position) {
        // Header rows map to view type 1 and all others to 2; these numbers must agree with
        // createSimpleHolder and getLayoutId.
        MapDataDownload data = (MapDataDownload) items.get(position);
        if (data.isHead()) {
            return 1;
        } else if (!data.isHead()) {
            return 2;
        }
        return -1;
    }

    protected SimpleHolder createSimpleHolder(View iv, int viewType) {
        // Only normal rows get the adapter as click listener, so headers are not clickable; an
        // unknown type yields null.
        if (viewType == 1) {
            return new HeadHolder(iv);
        } else if (viewType == 2) {
            iv.setOnClickListener(this);
            return new SimpleHolder(iv);
        }
        return null;
    }

    /**
     * 填充多种holder布局
     */
    protected void bindSimpleHolder(SimpleHolder holder, int position, MapDataDownload entity) {
        // HeadHolder extends SimpleHolder, so the header check has to come first.
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).tvHead.setText(entity.getMapName());
        } else {
            // onClick reports this tag as the row's position; it is set again on each bind because
            // holders are recycled.
            holder.itemView.setTag(position);
            //如果需要选择则显示选择图标
            if (selectMode == 0) {
                holder.mapSelect.setVisibility(View.GONE);
            } else {
                holder.mapSelect.setVisibility(View.VISIBLE);
                if (entity.isSelected()) {
                    holder.mapSelect.setImageResource(R.drawable.ic_checked);
                } else {
                    holder.mapSelect.setImageResource(R.drawable.ic_uncheck);
                }
            }
            // A row with no matching task shows only name, size and a fixed status, and its
            // progress bar is hidden.
            if (!entity.isDownloaded()) {
                holder.mapProgress.setVisibility(View.GONE);
                holder.mapSpeed.setText("未下载");
                holder.mapSpeed.setTextColor(Color.parseColor("#717171"));
                holder.mapName.setText(entity.getMapName());
                // The size is divided by 1000 before formatting, e.g. 2500000 is passed on as
                // 2500.
                holder.mapSize.setText(DisplayUtils.formatFileSize(entity.getMapSize() / 1000));
            } else {
                // A complete task counts as finished once a local path exists or its status string
                // reads as unzip done; otherwise the bar stays full at 100 while unzipping runs.
                if (entity.getAbsEntity().isComplete()) {
                    if (entity.isHasLocalPath() || entity.getAbsEntity().getStr().equals("解压完成")) {
                        holder.mapProgress.setVisibility(View.GONE);
                        holder.mapName.setText(entity.getMapName());
                        holder.mapSpeed.setText("下载完成");
                        holder.mapSpeed.setTextColor(Color.parseColor("#CCCCCC"));
                        holder.mapSize.setText(DisplayUtils.formatFileSize(entity.getMapSize() / 1000));
                    } else {
                        holder.mapProgress.setProgress(100);
                        holder.mapProgress.setVisibility(View.VISIBLE);
                        holder.mapName.setText(entity.getMapName());
                        holder.mapSpeed.setText("解压中...");
                        holder.mapSpeed.setTextColor(Color.parseColor("#515151"));
                        holder.mapSize.setText(DisplayUtils.formatFileSize(entity.getMapSize() / 1000));
                    }
                } else {
                    String str = "";
                    String speedColor = "#ff222222";
                    // Each state code picks the status text and colour. Codes 0 and 1 leave the
                    // progress bar's visibility as an earlier bind set it. Any other code keeps
                    // empty text in the default dark colour.
                    switch (entity.getAbsEntity().getState()) {
                        case 3:
                            str = "等待下载...";
                            speedColor = "#515151";
                            holder.mapProgress.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            str = "下载失败";
                            speedColor = "#FF0000";
                            break;
                        case 2:
                            str = "已暂停";
                            speedColor = "#F4A460";
                            holder.mapProgress.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            str = "完成";
                            break;
                        case 4:
                            str = entity.getAbsEntity().getConvertSpeed();
                            speedColor = "#515151";
                            holder.mapProgress.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    // 文件大小
                    long mapLen = entity.getMapSize();
                    long pCurLen = entity.getAbsEntity().getCurrentProgress();
                    // Percent is the task's progress against the row's size, e.g. 500 of 2000
                    // gives 25, with integer division truncating. A zero size gives 0 instead of
                    // dividing by zero.
                    int curPercent = mapLen == 0 ? 0 : (int) (pCurLen * 100 / mapLen);
                    holder.mapSize.setText(DisplayUtils.formatFileSize(entity.getMapSize() / 1000));
                    //地图名称
                    holder.mapName.setText(entity.getMapName());
                    holder.mapSpeed.setText(str);
                    holder.mapSpeed.setTextColor(Color.parseColor(speedColor));
                    holder.mapProgress.setProgress(curPercent);
                }
            }
        }
    }

    /**
     * 刷新速度百分比
     */
    protected void bindProgressPayload(SimpleHolder holder, int position, MapDataDownload entity, List<Object> payloads) {
        // Reached only with a non-empty payload list, which comes from onTaskComplete or
        // onUnzipProgress; just the first payload, a row object, is read.
        holder.itemView.setTag(position);
        MapDataDownload mapDataDownload = (MapDataDownload) payloads.get(0);
        holder.mapProgress.setProgress(mapDataDownload.getAbsEntity().getPercent());
        // At 100 percent the speed text shows the unzip progress instead, e.g. an unzip progress
        // of 40 shows the unzip label followed by 40%.
        if (mapDataDownload.getAbsEntity().getPercent() == 100) {
            holder.mapProgress.setVisibility(View.VISIBLE);
            holder.mapSpeed.setTextColor(Color.parseColor("#515151"));
            holder.mapSpeed.setText("解压中..." + mapDataDownload.getUnZipProgress() + "%");
        } else {
            holder.mapSpeed.setText(mapDataDownload.getAbsEntity().getConvertSpeed());
        }
    }

    /**
     * When append is false the given lists replace the current ones; when true the items are
     * appended, and the ftp indexes continue after the rows already held.
     */
    public void updateData(List<MapDataDownload> dataList, List<AbsEntity> entitys, boolean append) {
        // Replacing keeps the caller's own lists; appending adds to the existing mapData, which
        // must already be set.
        if (!append) {
            this.mapData = dataList;
            this.entities = entitys;

        } else {
            mapData.addAll(dataList);
        }
        // Task indexes are rebuilt before the linking loop below, which reads them.
        urlPositions.clear();
        int i = 0;
        for (AbsEntity entity : entitys) {
            urlPositions.put(urlOf(entity), i);
            i++;
        }

        // Appended rows continue after those already held, e.g. 5 held rows plus 3 new ones get
        // indexes 5, 6 and 7; without append the count starts at 0.
        int j = append ? mapData.size() - dataList.size() : 0;
        for (MapDataDownload mapDataDownload : dataList) {
            ftpPositions.put(mapDataDownload.getMapFtp(), j);
            j++;
        }

        // Only the rows in dataList are linked here: a row whose ftp path equals a task url gets
        // that task, and any other row gets an empty DownloadEntity and is marked not downloaded.
        for (MapDataDownload mapDataDownload : dataList) {
            int m = findUrlPosition(mapDataDownload.getMapFtp());
            if (m != -1) {
                mapDataDownload.setDownloaded(true);
                mapDataDownload.setAbsEntity(entitys.get(m));
            } else {
                mapDataDownload.setDownloaded(false);
                mapDataDownload.setAbsEntity(new DownloadEntity());
            }

        }
        notifyDataSetChanged();
    }

    /**
     * 设置选择模式
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * 获取地图数据,数组列表
     */
    public List<MapDataDownload> getMapData() {
        if (mapData == null) {
            mapData = new ArrayList<>();
        }
        return mapData;
    }

    /**
     * Counts the non-header rows of mapData, e.g. header, a, b, header, c gives 3.
     */
    public int getMapCount() {
        int mapCount = 0;
        for (int index = 0; index < getMapData().size(); index++) {
            if (!getMapData().get(index).isHead()) {
                mapCount++;
            }
        }
        return mapCount;
    }

    /**
     * Replaces the task list and re-links every row in mapData, so mapData must be set; then
     * redraws one position, or the whole list when position is -1.
     */
    public synchronized void refreshEntities(List<AbsEntity> data, int position) {
        entities = data;
        urlPositions.clear();
        int i = 0;
        for (AbsEntity entity : entities) {
            urlPositions.put(urlOf(entity), i);
            i += 1;
        }
        for (MapDataDownload mapDataDownload : mapData) {
            int m = findUrlPosition(mapDataDownload.getMapFtp());
            if (m != -1) {
                mapDataDownload.setDownloaded(true);
                mapDataDownload.setAbsEntity(entities.get(m));
            } else {
                mapDataDownload.setDownloaded(false);
                mapDataDownload.setAbsEntity(new DownloadEntity());
            }


        }
        if (position != -1) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 更新任务状态
     */

    public synchronized void onEntityUpdate(AbsEntity entity) {
        // State 7 removes the task, then refreshEntities rebuilds the url positions and row tasks.
        if (entity.getState() == 7) {
            // remove matches by equals, so the row loses its task only if the passed entity equals
            // the stored one.
            entities.remove(entity);
            //重新生成任务Url的对应位置关系
            refreshEntities(entities, -1);
        } else {
            // The task url is looked up among row ftp paths, and positions outside mapData are
            // ignored; no payload is sent, so the row is fully rebound.
            int position = findFtpPosition(urlOf(entity));
            if (position == -1 || position >= mapData.size()) {
                return;
            }
            MapDataDownload mapDataDownload = mapData.get(position);
            mapDataDownload.setAbsEntity(entity);
            mapData.set(position, mapDataDownload);
            notifyItemChanged(position);
        }
    }

    public synchronized void onTaskComplete(AbsEntity entity) {
        // Here the row is found by the task's key rather than by urlOf; passing the row as payload
        // sends the redraw to bindProgressPayload instead of a full bind.
        int position = findFtpPosition(entity.getKey());
        if (position == -1 || position >= mapData.size()) {
            return;
        }
        MapDataDownload mapDataDownload = mapData.get(position);
        mapDataDownload.setAbsEntity(entity);
        mapDataDownload.setDownloaded(true);
        mapData.set(position, mapDataDownload);
        notifyItemChanged(position, mapDataDownload);
    }

    /**
     * Stores the unzip percent on the row; bindProgressPayload shows it once the task percent
     * reads 100.
     */
    public synchronized void onUnzipProgress(AbsEntity entity, int unZipProgress) {
        int position = findFtpPosition(entity.getKey());
        if (position == -1 || position >= mapData.size()) {
            return;
        }
        MapDataDownload mapDataDownload = mapData.get(position);
        mapDataDownload.setAbsEntity(entity);
        mapDataDownload.setDownloaded(true);
        mapDataDownload.setUnZipProgress(unZipProgress);
        mapData.set(position, mapDataDownload);
        notifyItemChanged(position, mapDataDownload);
    }

    @Override
    public void onClick(View v) {//处理点击事件，在这里回调接口方法
        // Only normal rows carry this listener, and bindSimpleHolder gives each of them an Integer
        // tag.
        if (itemClickListener != null) {
            //点击条目
            itemClickListener.onItemClick(v, (Integer) v.getTag());//将接口成员回到出去，可以在外面实现抽象方法，接收这里的参数，进行操作
        }
    }

    /**
     * 设置OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;//得到在外面实现好的OnItemClickListener
    }

    /**
     * Type 1 gives the header layout and type 2 the row layout; any other type falls back to a
     * two-line platform list layout.
     */
    @Override
    protected int getLayoutId(int type) {
        //根据type加载不同的布局
        if (type == 1) {
            return R.layout.item_map_download_head;
        } else if (type == 2) {
            return R.layout.item_map_download;
        }
        return android.R.layout.simple_list_item_2;
    }

    /**
     * 自定义接口,用于处理点击事件
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

    }

    /**
     * Holder for a download row; AbsHolder's constructor fills its five fields through
     * ButterKnife.
     */
    class SimpleHolder extends AbsHolder {
        @BindView(R.id.bt_select)
        ImageView mapSelect;
        @BindView(R.id.data_name)
        TextView mapName;
        @BindView(R.id.data_size)
        TextView mapSize;
        @BindView(R.id.data_speed)
        TextView mapSpeed;
        @BindView(R.id.data_progress)
        HorizontalProgressBarWithNumber mapProgress;

        public SimpleHolder(View view) {
            super(view);
        }
    }

    /**
     * Header holder; it inherits the row fields, so its binding also looks those views up in the
     * header layout.
     */
    class HeadHolder extends SimpleHolder {
        @BindView(R.id.tv_head)
        TextView tvHead;

        public HeadHolder(View view) {
            super(view);
        }
    }
}
