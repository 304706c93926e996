/*
 * Holds one FTP folder or map package record together with its local copy: paths, size, FTP and
 * local timestamps, a drawable image id, links and selection flags. FtpFileInfoDao fills it either
 * through the 17-argument constructor, whose parameter order matches the table's column order, or
 * through the no-argument constructor and the setters, and it reads the fields back through the
 * getters when binding a statement.
 */
package com.torrerio.sharingplatformchaoyang.bean;

public class FtpFileInfo {
    /**
     * Not part of the constructor and never read or written by FtpFileInfoDao, so its value lives
     * only in memory and appears only in toString.
     */
    private String bigone;

    /**
     * Null until the row is inserted; the DAO then copies the new row id in, and hasKey tests this
     * field for null.
     */
    private Long id;//id


    /**
     * Must be non-null before saving, since the DAO binds it unconditionally into a NOT NULL
     * column.
     */
    private String rootPath;//ftp根目录路径---路径下的/offline为最大的包的id

    private String parentPath;//mapmaping,map,cnavs
    private String areaMapParent;//影像类型（dom,dsm,etc）


    private String Name;//文件夹名字
    /**
     * Must be non-null and distinct across rows: its column is NOT NULL UNIQUE, so writing a
     * second record with the same alias is rejected by the database.
     */
    private String alias;//文件夹别名（Name）+文件夹时间构成

    /**
     * Primitive, so an object built with the no-argument constructor holds 0 here and in the two
     * time fields rather than null, matching their NOT NULL columns.
     */
    private long fileSize;//文件夹大小

    private long ftpFileTime;//FTP文件时间
    private long localFileTime;//本地文件时间

    private String ftpFilePath;//FTP上的文件路径
    private String localFilePath;//本地压缩包路径

    private int imageId;//存放在drawable中的图片的id
    private boolean hasUpdate;//是否有更新
    private String Url;//地图包链接

    private String imageUrl;

    /**
     * Stored in its own column like the other fields, so the selection state survives a save and
     * reload.
     */
    private boolean isSelected;//是否被选中---用于选择要下载的地图包
    private boolean isOffLine;//是否为离线地图目录

    /**
     * Parameter order mirrors the FtpFileInfoDao.Properties ordinals 0 to 16; readEntity passes
     * cursor columns positionally, so reordering parameters here without changing it there would
     * put values into the wrong fields.
     */
    public FtpFileInfo(Long id, String rootPath, String parentPath,
            String areaMapParent, String Name, String alias,
            long fileSize, long ftpFileTime, long localFileTime, String ftpFilePath,
            String localFilePath, int imageId, boolean hasUpdate, String Url,
            String imageUrl, boolean isSelected, boolean isOffLine) {
        this.id = id;
        this.rootPath = rootPath;
        this.parentPath = parentPath;
        this.areaMapParent = areaMapParent;
        this.Name = Name;
        this.alias = alias;
        this.fileSize = fileSize;
        this.ftpFileTime = ftpFileTime;
        this.localFileTime = localFileTime;
        this.ftpFilePath = ftpFilePath;
        this.localFilePath = localFilePath;
        this.imageId = imageId;
        this.hasUpdate = hasUpdate;
        this.Url = Url;
        this.imageUrl = imageUrl;
        this.isSelected = isSelected;
        this.isOffLine = isOffLine;
    }

    /**
     * Used when a record is built field by field; every reference field starts null and every
     * number and flag starts at 0 or false.
     */
    public FtpFileInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRootPath() {
        return this.rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getAreaMapParent() {
        return this.areaMapParent;
    }

    public void setAreaMapParent(String areaMapParent) {
        this.areaMapParent = areaMapParent;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFtpFileTime() {
        return this.ftpFileTime;
    }

    public void setFtpFileTime(long ftpFileTime) {
        this.ftpFileTime = ftpFileTime;
    }

    public long getLocalFileTime() {
        return this.localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    public String getFtpFilePath() {
        return this.ftpFilePath;
    }

    public void setFtpFilePath(String ftpFilePath) {
        this.ftpFilePath = ftpFilePath;
    }

    public String getLocalFilePath() {
        return this.localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getImageId() {
        return this.imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Returns the same field as getHasUpdate below; the DAO calls getHasUpdate.
     */
    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getUrl() {
        return this.Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getBigone() {
        return this.bigone;
    }

    public void setBigone(String bigone) {
        this.bigone = bigone;
    }

    public boolean getHasUpdate() {
        return this.hasUpdate;
    }

    public boolean getIsSelected() {
        return this.isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Prints all eighteen fields, including bigone, which the table does not store.
     */
    @Override
    public String toString() {
        return "FtpFileInfo{" +
                "id=" + id +
                ", rootPath='" + rootPath + '\'' +
                ", parentPath='" + parentPath + '\'' +
                ", areaMapParent='" + areaMapParent + '\'' +
                ", Name='" + Name + '\'' +
                ", alias='" + alias + '\'' +
                ", fileSize=" + fileSize +
                ", ftpFileTime=" + ftpFileTime +
                ", localFileTime=" + localFileTime +
                ", ftpFilePath='" + ftpFilePath + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                ", imageId=" + imageId +
                ", hasUpdate=" + hasUpdate +
                ", Url='" + Url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isSelected=" + isSelected +
                ", isOffLine=" + isOffLine +
                ", bigone='" + bigone + '\'' +
                '}';
    }

    public boolean getIsOffLine() {
        return this.isOffLine;
    }

    public void setIsOffLine(boolean isOffLine) {
        this.isOffLine = isOffLine;
    }
}
