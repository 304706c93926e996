/*
 * Sets up the greenDAO schema for the app database. The constructors register both DAO classes,
 * and newSession builds sessions from the configs those registrations produce. OpenHelper opens
 * the file at SCHEMA_VERSION and creates the tables only when the file is new.
 */
package com.torrerio.sharingplatformchaoyang.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the app database: creates the tables of FtpFileInfo and SearchRecord and opens
 * sessions over them.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Given both to OpenHelper and to the base class, which use it as the schema version of the
     * database.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, existing tables are left alone; with false, CREATE TABLE fails if a
     * table is already there.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FtpFileInfoDao.createTable(db, ifNotExists);
        SearchRecordDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new org.greenrobot.greendao.database.StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each DAO must be registered here, or sessions have no config for it.
        registerDaoClass(FtpFileInfoDao.class);
        registerDaoClass(SearchRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, a row loaded twice in one session gives back the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database file is new.
     */
    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only for a new file, so no table exists yet and plain CREATE TABLE is enough.
            createAllTables(db, false);
        }
    }
}
