/*
 * Maps FtpFileInfo objects to rows of the FTP_FILE_INFO SQLite table on top of greenDAO's
 * AbstractDao with a Long key. Properties fixes each field's ordinal and column name; createTable
 * and dropTable manage the schema; the bindValues pair write an entity's fields into a statement
 * at index ordinal plus one; the readEntity pair rebuild fields from a cursor at offset plus
 * ordinal; and after an insert updateKeyAfterInsert stores the assigned row id back into the
 * entity. These positions must stay in step across all of these methods and the table definition.
 */
package com.torrerio.sharingplatformchaoyang.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FtpFileInfoDao extends AbstractDao<FtpFileInfo, Long> {

    public static final String TABLENAME = "FTP_FILE_INFO";

    /**
     * Properties of entity FtpFileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the field's ordinal, Java type, field name, whether it is the
         * primary key, and the column name; several column names differ from the field name, e.g.
         * ftpFileTime is FTP_TIME, Url is MAP_URL and ftpFilePath is the lower-case ftp_file_path,
         * so queries must use these constants rather than field names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property RootPath = new Property(1, String.class, "rootPath", false, "ROOT_PATH");
        public final static Property ParentPath = new Property(2, String.class, "parentPath", false, "PARENT_PATH");
        public final static Property AreaMapParent = new Property(3, String.class, "areaMapParent", false, "AREA_MAP_PARENT");
        public final static Property Name = new Property(4, String.class, "Name", false, "NAME");
        public final static Property Alias = new Property(5, String.class, "alias", false, "ALIAS");
        public final static Property FileSize = new Property(6, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property FtpFileTime = new Property(7, long.class, "ftpFileTime", false, "FTP_TIME");
        public final static Property LocalFileTime = new Property(8, long.class, "localFileTime", false, "LOCAL_TIME");
        public final static Property FtpFilePath = new Property(9, String.class, "ftpFilePath", false, "ftp_file_path");
        public final static Property LocalFilePath = new Property(10, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
        public final static Property ImageId = new Property(11, int.class, "imageId", false, "IMAGE_ID");
        public final static Property HasUpdate = new Property(12, boolean.class, "hasUpdate", false, "HAS_UPDATE");
        public final static Property Url = new Property(13, String.class, "Url", false, "MAP_URL");
        public final static Property ImageUrl = new Property(14, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property IsSelected = new Property(15, boolean.class, "isSelected", false, "IS_SELECTED");
        public final static Property IsOffLine = new Property(16, boolean.class, "isOffLine", false, "IS_OFF_LINE");
    }

    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form below.
     */
    public FtpFileInfoDao(DaoConfig config) {
        super(config);
    }

    public FtpFileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FTP_FILE_INFO\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROOT_PATH\" TEXT NOT NULL ," + // 1: rootPath
                "\"PARENT_PATH\" TEXT," + // 2: parentPath
                "\"AREA_MAP_PARENT\" TEXT," + // 3: areaMapParent
                "\"NAME\" TEXT," + // 4: Name
                "\"ALIAS\" TEXT NOT NULL UNIQUE ," + // 5: alias
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 6: fileSize
                "\"FTP_TIME\" INTEGER NOT NULL ," + // 7: ftpFileTime
                "\"LOCAL_TIME\" INTEGER NOT NULL ," + // 8: localFileTime
                "\"ftp_file_path\" TEXT," + // 9: ftpFilePath
                "\"LOCAL_FILE_PATH\" TEXT," + // 10: localFilePath
                "\"IMAGE_ID\" INTEGER NOT NULL ," + // 11: imageId
                "\"HAS_UPDATE\" INTEGER NOT NULL ," + // 12: hasUpdate
                "\"MAP_URL\" TEXT," + // 13: Url
                "\"IMAGE_URL\" TEXT," + // 14: imageUrl
                "\"IS_SELECTED\" INTEGER NOT NULL ," + // 15: isSelected
                "\"IS_OFF_LINE\" INTEGER NOT NULL );"); // 16: isOffLine
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement becomes DROP TABLE IF EXISTS, so dropping a table that
        // is absent does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FTP_FILE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FtpFileInfo entity) {
        // Clearing first matters because nullable fields are bound only when non-null: a value
        // left over from a previous entity would otherwise be written in place of this row's NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 unbound, so SQLite's AUTOINCREMENT assigns the key;
        // updateKeyAfterInsert then copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // rootPath and alias are bound without a null check; both columns are NOT NULL, so callers
        // must set them before saving.
        stmt.bindString(2, entity.getRootPath());

        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(3, parentPath);
        }

        String areaMapParent = entity.getAreaMapParent();
        if (areaMapParent != null) {
            stmt.bindString(4, areaMapParent);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(5, Name);
        }
        stmt.bindString(6, entity.getAlias());
        stmt.bindLong(7, entity.getFileSize());
        stmt.bindLong(8, entity.getFtpFileTime());
        stmt.bindLong(9, entity.getLocalFileTime());

        String ftpFilePath = entity.getFtpFilePath();
        if (ftpFilePath != null) {
            stmt.bindString(10, ftpFilePath);
        }

        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(11, localFilePath);
        }
        stmt.bindLong(12, entity.getImageId());
        // Booleans are stored as 1 or 0 in INTEGER columns; readEntity turns them back with != 0.
        stmt.bindLong(13, entity.getHasUpdate() ? 1L : 0L);

        String Url = entity.getUrl();
        if (Url != null) {
            stmt.bindString(14, Url);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(15, imageUrl);
        }
        stmt.bindLong(16, entity.getIsSelected() ? 1L : 0L);
        stmt.bindLong(17, entity.getIsOffLine() ? 1L : 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload but for a raw Android SQLiteStatement; any
     * column change must be made identically in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FtpFileInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getRootPath());

        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(3, parentPath);
        }

        String areaMapParent = entity.getAreaMapParent();
        if (areaMapParent != null) {
            stmt.bindString(4, areaMapParent);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(5, Name);
        }
        stmt.bindString(6, entity.getAlias());
        stmt.bindLong(7, entity.getFileSize());
        stmt.bindLong(8, entity.getFtpFileTime());
        stmt.bindLong(9, entity.getLocalFileTime());

        String ftpFilePath = entity.getFtpFilePath();
        if (ftpFilePath != null) {
            stmt.bindString(10, ftpFilePath);
        }

        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(11, localFilePath);
        }
        stmt.bindLong(12, entity.getImageId());
        stmt.bindLong(13, entity.getHasUpdate() ? 1L : 0L);

        String Url = entity.getUrl();
        if (Url != null) {
            stmt.bindString(14, Url);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(15, imageUrl);
        }
        stmt.bindLong(16, entity.getIsSelected() ? 1L : 0L);
        stmt.bindLong(17, entity.getIsOffLine() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first, since getLong cannot report a NULL and a Long key may be absent.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FtpFileInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity positionally: column offset plus n feeds constructor argument n, so
        // with offset 3 the id comes from column 3 and isOffLine from column 19. Nullable text
        // columns are checked with isNull; rootPath, alias and the numeric columns are read
        // directly because the schema marks them NOT NULL.
        FtpFileInfo entity = new FtpFileInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // rootPath
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentPath
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // areaMapParent
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Name
                cursor.getString(offset + 5), // alias
                cursor.getLong(offset + 6), // fileSize
                cursor.getLong(offset + 7), // ftpFileTime
                cursor.getLong(offset + 8), // localFileTime
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ftpFilePath
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localFilePath
                cursor.getInt(offset + 11), // imageId
                cursor.getShort(offset + 12) != 0, // hasUpdate
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Url
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // imageUrl
                cursor.getShort(offset + 15) != 0, // isSelected
                cursor.getShort(offset + 16) != 0 // isOffLine
        );
        return entity;
    }

    /**
     * Refreshes an existing object in place with the same column offsets as the constructor form,
     * so holders of that reference see the new values; the two readEntity methods must read the
     * same columns.
     */
    @Override
    public void readEntity(Cursor cursor, FtpFileInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRootPath(cursor.getString(offset + 1));
        entity.setParentPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAreaMapParent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlias(cursor.getString(offset + 5));
        entity.setFileSize(cursor.getLong(offset + 6));
        entity.setFtpFileTime(cursor.getLong(offset + 7));
        entity.setLocalFileTime(cursor.getLong(offset + 8));
        entity.setFtpFilePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocalFilePath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImageId(cursor.getInt(offset + 11));
        // Any non-zero value reads as true, e.g. a stored 2 gives hasUpdate true.
        entity.setHasUpdate(cursor.getShort(offset + 12) != 0);
        entity.setUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImageUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsSelected(cursor.getShort(offset + 15) != 0);
        entity.setIsOffLine(cursor.getShort(offset + 16) != 0);
    }

    /**
     * Writes the row id SQLite returned into the entity and returns it as the key; e.g. inserting
     * an entity with a null id that lands as row 7 leaves getId() returning 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(FtpFileInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity or for one not yet inserted.
     */
    @Override
    public Long getKey(FtpFileInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, expects a non-null entity; true only once an id is set, by the caller or by
     * an insert.
     */
    @Override
    public boolean hasKey(FtpFileInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
