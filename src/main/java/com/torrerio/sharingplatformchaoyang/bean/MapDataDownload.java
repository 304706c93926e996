/*
 * Holds the download state of one offline map package for display: its name, size and FTP address,
 * a set of independent boolean flags, an unzip progress value and the AbsEntity from the
 * com.arialyy.aria download library. It takes no constructor arguments and has no logic; every
 * field starts at null, 0 or false and changes only through its setter.
 */
package com.torrerio.sharingplatformchaoyang.bean;

import com.arialyy.aria.core.inf.AbsEntity;

/**
 * 离线地图包的下载信息
 */

public class MapDataDownload {

    //离线地图的状态
    public static final int
            NONE = 0,//未下载
            WAITING = 1, //等待中
            LOADING = 2,//下载中
            PAUSE = 3,//暂停
            ERROR = 4,//下载错误
            FINISH = 5;//下载完成

    //下载地图包的相关信息
    private String mapName;//地图名字
    /**
     * Kept as a long, like FtpFileInfo.fileSize, so sizes beyond the int range fit.
     */
    private long mapSize;//地图包大小
    private String mapFtp;//地图包Ftp上的地址

    //判断地图包是否下载
    private boolean isDownloaded;

    //判断地图包是否被选中
    private boolean isSelected;

    //判断地图包是否是正在下载的地图包
    private boolean isHead;

    //是否有更新
    private boolean hasUpdate;

    //地图包是否被选中
    private boolean mapSelected;

    //是否有本地地址
    private boolean hasLocalPath;

    /**
     * Stored exactly as given; neither accessor limits its range.
     */
    private int unZipProgress;

    /**
     * Null until setAbsEntity is called, so readers must handle null.
     */
    private AbsEntity absEntity;

    public AbsEntity getAbsEntity() {
        return absEntity;
    }

    public void setAbsEntity(AbsEntity absEntity) {
        this.absEntity = absEntity;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public long getMapSize() {
        return mapSize;
    }

    public void setMapSize(long mapSize) {
        this.mapSize = mapSize;
    }

    /**
     * isSelected and mapSelected are separate fields with separate accessors; setting one leaves
     * the other unchanged.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMapFtp() {
        return mapFtp;
    }

    public void setMapFtp(String mapFtp) {
        this.mapFtp = mapFtp;
    }

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isMapSelected() {
        return mapSelected;
    }

    public void setMapSelected(boolean mapSelected) {
        this.mapSelected = mapSelected;
    }

    public boolean isHasLocalPath() {
        return hasLocalPath;
    }

    public void setHasLocalPath(boolean hasLocalPath) {
        this.hasLocalPath = hasLocalPath;
    }

    public int getUnZipProgress() {
        return unZipProgress;
    }

    public void setUnZipProgress(int unZipProgress) {
        this.unZipProgress = unZipProgress;
    }
}
