// Stands in for Aria 3.3's AbsNormalEntity: an entity for one file.
package com.arialyy.aria.core.inf;

public abstract class AbsNormalEntity extends AbsEntity {
    private volatile long fileSize;

    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
}
