/*
 * Queries and saves FtpFileInfo rows with greenDAO through the app's DaoSession. Every query
 * matches properties by equality. Three public queries hand their arguments unchanged to the
 * two-condition query, and two update methods hand theirs to save.
 */
package com.torrerio.sharingplatformchaoyang.db;

import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;

import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * Reads and writes the FTP_FILE_INFO rows.
 */
public class FtpFileDbHelper {

    /**
     * The DAO is fetched from App's session on every call rather than kept in a field.
     */
    private static FtpFileInfoDao dao() {
        return App.getDaoSession().getFtpFileInfoDao();
    }

    /**
     * The rows where both properties equal the given values.
     */
    public static List<FtpFileInfo> queryByConditions(Property p1, Object v1, Property p2, Object v2) {
        // Both conditions must hold because where joins them with AND; no match gives an empty
        // list.
        return dao().queryBuilder().where(p1.eq(v1), p2.eq(v2)).list();
    }

    public static List<FtpFileInfo> queryFtpFiles(Property p1, Object v1, Property p2, Object v2) {
        return queryByConditions(p1, v1, p2, v2);
    }

    public static List<FtpFileInfo> queryOffLineFtpFiles(Property p1, Object v1, Property p2, Object v2) {
        return queryByConditions(p1, v1, p2, v2);
    }

    /**
     * Returns the same rows as queryByConditions and writes nothing.
     */
    public static List<FtpFileInfo> updateWhere(Property p1, Object v1, Property p2, Object v2) {
        return queryByConditions(p1, v1, p2, v2);
    }

    /**
     * Same two-condition filter, with rows sorted ascending by orderBy.
     */
    public static List<FtpFileInfo> queryFtpFilesOrdered(Property p1, Object v1, Property p2, Object v2, Property orderBy) {
        return dao().queryBuilder().where(p1.eq(v1), p2.eq(v2)).orderAsc(orderBy).list();
    }

    public static List<FtpFileInfo> queryFiles(Property property, Object value) {
        return dao().queryBuilder().where(property.eq(value)).list();
    }

    /**
     * Inserts a new row or updates the stored one with the same id.
     */
    public static void save(FtpFileInfo info) {
        dao().save(info);
    }

    /**
     * updateFile and updateFtpFile both go through save, so a row without an id is inserted.
     */
    public static void updateFile(FtpFileInfo info) {
        save(info);
    }

    public static void updateFtpFile(FtpFileInfo info) {
        save(info);
    }
}
