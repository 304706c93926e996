/*
 * Builds the download list for the view. On an io thread it reads the offline entries for three
 * parent paths from the local database and turns each entry into a row. On the main thread it
 * appends each non-empty group behind a named header row. When all three groups have arrived, the
 * filled list goes to showMapData. The stream is tied to the fragment's lifecycle through
 * bindLifecycle, so viewRef must be a MapDownloadFragment.
 */
package com.torrerio.sharingplatformchaoyang.download.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.torrerio.sharingplatformchaoyang.base.BasePresenter;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.bean.MapDataDownload;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.download.contract.MapDownloadContract;
import com.torrerio.sharingplatformchaoyang.download.ui.fragment.MapDownloadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 数据下载页面的Presenter层逻辑
 */

public class MapDownloadPresenter extends BasePresenter<MapDownloadContract.MapDownloadView, Object> {

    public void loadMapList(List<MapDataDownload> mapDataList) {
        // The caller's list is cleared at once but filled later on the main thread, so its
        // contents are complete only when showMapData is called.
        mapDataList.clear();
        // A single-element array lets the anonymous observer advance the group counter. The
        // counter also counts empty groups, which keeps header names in step with the query order.
        final int[] headIndex = {0};

        //创建被观察者
        Observable.create(new ObservableOnSubscribe<List<FtpFileInfo>>() {

            @Override
            public void subscribe(ObservableEmitter<List<FtpFileInfo>> emitter) {
                //从数据库拿到各个分类下被加入离线的数据(底图 地名 专题)
                List<FtpFileInfo> basemaps = FtpFileDbHelper.queryByConditions(FtpFileInfoDao.Properties.IsOffLine, true, FtpFileInfoDao.Properties.ParentPath, "map");

                List<FtpFileInfo> basemaps2 = FtpFileDbHelper.queryByConditions(FtpFileInfoDao.Properties.IsOffLine, true, FtpFileInfoDao.Properties.ParentPath, "queryData");
                List<FtpFileInfo> basemaps3 = FtpFileDbHelper.queryByConditions(FtpFileInfoDao.Properties.IsOffLine, true, FtpFileInfoDao.Properties.ParentPath, "theme");

                // The emission order decides which header each group gets: the first list gets the
                // first name, and so on.
                emitter.onNext(basemaps);
                emitter.onNext(basemaps2);
                emitter.onNext(basemaps3);

                emitter.onComplete();
            }
        }).map(new Function<List<FtpFileInfo>, List<MapDataDownload>>() {

            @Override
            public List<MapDataDownload> apply(List<FtpFileInfo> ftpFileInfos) {
                List<MapDataDownload> list = new ArrayList<>();
                for (FtpFileInfo ftpFileInfo : ftpFileInfos) {
                    MapDataDownload mapDataDownload = new MapDataDownload();
                    mapDataDownload.setMapSize(ftpFileInfo.getFileSize());
                    String fileName = ftpFileInfo.getName();
                    mapDataDownload.setHasUpdate(ftpFileInfo.getHasUpdate());
                    // The display name drops everything from the last dot, e.g. "base.zip" becomes
                    // "base"; a name with no dot is shown as it is.
                    mapDataDownload.setMapName(fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf(".")));
                    // The ftp path becomes the row key that the adapter matches against task urls.
                    mapDataDownload.setMapFtp(ftpFileInfo.getFtpFilePath());
                    mapDataDownload.setMapSelected(ftpFileInfo.getIsSelected());
                    // A stored local path marks the row as present on the device; the adapter then
                    // shows a completed task as finished rather than unzipping.
                    if (ftpFileInfo.getLocalFilePath() == null) {
                        mapDataDownload.setHasLocalPath(false);
                    } else {
                        mapDataDownload.setHasLocalPath(true);
                    }
                    list.add(mapDataDownload);
                }
                return list;
            }
        }).compose(((MapDownloadFragment) viewRef.getFragment()).bindLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object data) {
                // Runs on the main thread because of observeOn, so the shared list is changed only
                // there.
                addSection((List<MapDataDownload>) data);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Called once, after all three groups have been handled.
                viewRef.showMapData(mapDataList);
            }

            private void addSection(List<MapDataDownload> dataList) {

                // An empty group adds no header but still advances the counter, e.g. if the first
                // query finds nothing, the second group is still headed by the second name.
                if (dataList.size() > 0) {
                    MapDataDownload head = new MapDataDownload();
                    head.setHead(true);
                    switch (headIndex[0]) {
                        case 0:
                            head.setMapName("底图");
                            headIndex[0]++;
                            break;
                        case 1:
                            head.setMapName("地名");
                            headIndex[0]++;
                            break;
                        case 2:
                            head.setMapName("专题");
                            headIndex[0]++;
                            break;
                        default:
                            break;
                    }
                    // Headers need a non-null ftp path because the adapter stores every row's path
                    // as a key in a ConcurrentHashMap, which rejects null keys.
                    head.setMapFtp("");
                    mapDataList.add(head);
                    mapDataList.addAll(dataList);
                } else {
                    headIndex[0]++;
                }
            }
        });
    }
}
