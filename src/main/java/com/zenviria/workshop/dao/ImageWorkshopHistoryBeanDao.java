package com.zenviria.workshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMAGE_WORKSHOP_HISTORY_BEAN".
 */
public class ImageWorkshopHistoryBeanDao extends AbstractDao<ImageWorkshopHistoryBean, Long> {

    public static final String TABLENAME = "IMAGE_WORKSHOP_HISTORY_BEAN";

    /**
     * Properties of entity ImageWorkshopHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ToolType = new Property(1, String.class, "toolType", false, "TOOL_TYPE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property CreatedAt = new Property(3, long.class, "createdAt", false, "CREATED_AT");
    }


    public ImageWorkshopHistoryBeanDao(DaoConfig config) {
        super(config);
    }

    public ImageWorkshopHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_WORKSHOP_HISTORY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOOL_TYPE\" TEXT," + // 1: toolType
                "\"SUMMARY\" TEXT," + // 2: summary
                "\"CREATED_AT\" INTEGER NOT NULL );"); // 3: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_WORKSHOP_HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImageWorkshopHistoryBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String toolType = entity.getToolType();
        if (toolType != null) {
            stmt.bindString(2, toolType);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
        stmt.bindLong(4, entity.getCreatedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImageWorkshopHistoryBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String toolType = entity.getToolType();
        if (toolType != null) {
            stmt.bindString(2, toolType);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
        stmt.bindLong(4, entity.getCreatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ImageWorkshopHistoryBean readEntity(Cursor cursor, int offset) {
        ImageWorkshopHistoryBean entity = new ImageWorkshopHistoryBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // toolType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
                cursor.getLong(offset + 3) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ImageWorkshopHistoryBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToolType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ImageWorkshopHistoryBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ImageWorkshopHistoryBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ImageWorkshopHistoryBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
