/*
 * Declares the view side of the download screen: beyond HostProvider, it must accept the finished
 * list of header and data rows.
 */
package com.torrerio.sharingplatformchaoyang.download.contract;

import com.torrerio.sharingplatformchaoyang.base.HostProvider;
import com.torrerio.sharingplatformchaoyang.bean.MapDataDownload;

import java.util.List;

/**
 * @Description: 数据下载契约类
 */

public interface MapDownloadContract {

    /**
     * 数据下载View层接口
     */
    interface MapDownloadView extends HostProvider {

        void showMapData(List<MapDataDownload> data);
    }
}
