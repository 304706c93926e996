/*
 * Keeps POI search keywords in a greenDAO table. saveRecord inserts a record only when no stored
 * row has the same keyword text. loadRecords wraps a full read in an RxJava Observable, and
 * clearRecords deletes every row.
 */
package com.torrerio.sharingplatformchaoyang.db;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecord;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecordDao;

import java.util.List;


/**
 * Keeps the POI search history; each keyword is stored once.
 */
public class SearchRecordDbHelper {

    private static SearchRecordDao dao() {
        return App.getDaoSession().getSearchRecordDao();
    }

    public static Observable<List<SearchRecord>> loadRecords() {
        // The read runs inside subscribe, so it happens on the subscriber's scheduler and afresh
        // for each subscription; one list is emitted, then completion.
        return Observable.create(new ObservableOnSubscribe<List<SearchRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchRecord>> emitter) {
                emitter.onNext(dao().loadAll());
                emitter.onComplete();
            }
        });
    }

    public static void saveRecord(SearchRecord record) {
        // Counts rows with the same keyword text first; saving "park" twice leaves a single "park"
        // row.
        if (dao().queryBuilder().where(SearchRecordDao.Properties.Record.eq(record.getRecord())).count() == 0) {
            dao().insert(record);
        }
    }

    public static void clearRecords() {
        dao().deleteAll();
    }
}
