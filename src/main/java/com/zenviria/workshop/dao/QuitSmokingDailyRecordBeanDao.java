/*
 * Maps QuitSmokingDailyRecordBean to the quit_smoking_daily table for greenDAO. Each Properties
 * ordinal gives a field's column position: bindValues writes it at ordinal plus one, and
 * readEntity reads it back at cursor offset plus ordinal. createTable builds the table and a
 * unique index. An unsaved entity has a null id; after insert, updateKeyAfterInsert stores the new
 * row id in it, and getKey and hasKey then report that id.
 */
package com.zenviria.workshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class QuitSmokingDailyRecordBeanDao extends AbstractDao<QuitSmokingDailyRecordBean, Long> {

    /**
     * Must match the table name that the SQL strings below repeat literally.
     */
    public static final String TABLENAME = "quit_smoking_daily";

    /**
     * Properties of entity QuitSmokingDailyRecordBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key; the same ordinal is the cursor offset read by readKey and
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProfileId = new Property(1, long.class, "profileId", false, "PROFILE_ID");
        public final static Property DateKey = new Property(2, int.class, "dateKey", false, "DATE_KEY");
        public final static Property HadRelapse = new Property(3, boolean.class, "hadRelapse", false, "HAD_RELAPSE");
        public final static Property CigarettesSmoked = new Property(4, int.class, "cigarettesSmoked", false, "CIGARETTES_SMOKED");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
    }


    public QuitSmokingDailyRecordBeanDao(DaoConfig config) {
        super(config);
    }
    
    public QuitSmokingDailyRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix applies to both the table and the index, so a repeat call with true
        // creates neither and does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"quit_smoking_daily\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 1: profileId
                "\"DATE_KEY\" INTEGER NOT NULL ," + // 2: dateKey
                "\"HAD_RELAPSE\" INTEGER NOT NULL ," + // 3: hadRelapse
                "\"CIGARETTES_SMOKED\" INTEGER NOT NULL ," + // 4: cigarettesSmoked
                "\"NOTE\" TEXT);"); // 5: note
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_quit_smoking_daily_PROFILE_ID_DATE_KEY ON \"quit_smoking_daily\"" +
                " (\"PROFILE_ID\" ASC,\"DATE_KEY\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"quit_smoking_daily\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuitSmokingDailyRecordBean entity) {
        // The statement may be reused, so this clear is needed. Without it, a field skipped below
        // as null would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProfileId());
        stmt.bindLong(3, entity.getDateKey());
        // Stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(4, entity.getHadRelapse() ? 1L: 0L);
        stmt.bindLong(5, entity.getCigarettesSmoked());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuitSmokingDailyRecordBean entity) {
        // Must bind the same indexes as the DatabaseStatement overload above, since greenDAO may
        // call either one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProfileId());
        stmt.bindLong(3, entity.getDateKey());
        stmt.bindLong(4, entity.getHadRelapse() ? 1L: 0L);
        stmt.bindLong(5, entity.getCigarettesSmoked());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a row whose _id is NULL, rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuitSmokingDailyRecordBean readEntity(Cursor cursor, int offset) {
        QuitSmokingDailyRecordBean entity = new QuitSmokingDailyRecordBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // profileId
            cursor.getInt(offset + 2), // dateKey
            cursor.getShort(offset + 3) != 0, // hadRelapse
            cursor.getInt(offset + 4), // cigarettesSmoked
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuitSmokingDailyRecordBean entity, int offset) {
        // Fills an existing instance from the same offsets as the constructor call above, so a
        // column change must be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProfileId(cursor.getLong(offset + 1));
        entity.setDateKey(cursor.getInt(offset + 2));
        entity.setHadRelapse(cursor.getShort(offset + 3) != 0);
        entity.setCigarettesSmoked(cursor.getInt(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QuitSmokingDailyRecordBean entity, long rowId) {
        // Called with the new row id after insert, so the caller's object holds the key that later
        // update and delete calls need.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuitSmokingDailyRecordBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QuitSmokingDailyRecordBean entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
