/*
 * Builds one database session that owns the DAOs for FtpFileInfo and SearchRecord. The constructor
 * clones each table's DaoConfig from the shared map, gives the clone an identity scope of the
 * requested type, creates the DAO on it and registers it under its entity class; clear() empties
 * those scopes, and the getters hand out the DAOs created here.
 */
package com.torrerio.sharingplatformchaoyang.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig ftpFileInfoDaoConfig;
    private final DaoConfig searchRecordDaoConfig;

    private final FtpFileInfoDao ftpFileInfoDao;
    private final SearchRecordDao searchRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the shared config in the map; a missing
        // map entry makes get return null and the clone call fail.
        ftpFileInfoDaoConfig = daoConfigMap.get(FtpFileInfoDao.class).clone();
        ftpFileInfoDaoConfig.initIdentityScope(type);

        searchRecordDaoConfig = daoConfigMap.get(SearchRecordDao.class).clone();
        searchRecordDaoConfig.initIdentityScope(type);

        ftpFileInfoDao = new FtpFileInfoDao(ftpFileInfoDaoConfig, this);
        searchRecordDao = new SearchRecordDao(searchRecordDaoConfig, this);

        registerDao(FtpFileInfo.class, ftpFileInfoDao);
        registerDao(SearchRecord.class, searchRecordDao);
    }
    
    public void clear() {
        ftpFileInfoDaoConfig.clearIdentityScope();
        searchRecordDaoConfig.clearIdentityScope();
    }

    public FtpFileInfoDao getFtpFileInfoDao() {
        return ftpFileInfoDao;
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

}
