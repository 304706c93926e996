package com.torrerio.sharingplatformchaoyang.db;

import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecord;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecordDao;

import java.util.List;

import a.a.f_2;
import a.a.g_2;
import a.a.h_2;

/**
 * Keeps the POI search history; each keyword is stored once.
 */
public class SearchRecordDbHelper {

    private static SearchRecordDao dao() {
        return App.getDaoSession().getSearchRecordDao();
    }

    public static f_2<List<SearchRecord>> loadRecords() {
        return f_2.a(new h_2<List<SearchRecord>>() {
            @Override
            public void a(g_2<List<SearchRecord>> emitter) {
                emitter.onNext(dao().loadAll());
                emitter.onComplete();
            }
        });
    }

    public static void saveRecord(SearchRecord record) {
        if (dao().queryBuilder().where(SearchRecordDao.Properties.Record.eq(record.getRecord())).count() == 0) {
            dao().insert(record);
        }
    }

    public static void clearRecords() {
        dao().deleteAll();
    }
}
