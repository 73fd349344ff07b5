/*
 * Maps HeartRateRecordBean to its table. createTable and dropTable run the DDL, bindValues writes
 * an entity's fields into an insert statement, and readKey and readEntity read them back from a
 * cursor. Column order is fixed across all of them: id, bpm and createdAt are property ordinals 0
 * to 2, bind positions 1 to 3 and cursor offsets offset+0 to offset+2.
 */
package com.zenviria.workshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HEART_RATE_RECORD_BEAN".
 */
public class HeartRateRecordBeanDao extends AbstractDao<HeartRateRecordBean, Long> {

    public static final String TABLENAME = "HEART_RATE_RECORD_BEAN";

    /**
     * Properties of entity HeartRateRecordBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id property maps to the _id column and is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bpm = new Property(1, int.class, "bpm", false, "BPM");
        public final static Property CreatedAt = new Property(2, long.class, "createdAt", false, "CREATED_AT");
    }


    public HeartRateRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public HeartRateRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True gives CREATE TABLE IF NOT EXISTS, which does nothing when the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign ids that are never reused after deletion; the other
        // two columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_RATE_RECORD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BPM\" INTEGER NOT NULL ," + // 1: bpm
                "\"CREATED_AT\" INTEGER NOT NULL );"); // 2: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_RATE_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HeartRateRecordBean entity) {
        // Statements are reused, so old bindings are cleared first. With a null id, position 1
        // stays NULL and SQLite assigns the id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Positions are one-based, so bpm is 2 and createdAt is 3.
        stmt.bindLong(2, entity.getBpm());
        stmt.bindLong(3, entity.getCreatedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HeartRateRecordBean entity) {
        // Same bindings for the platform statement type; the two overloads must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBpm());
        stmt.bindLong(3, entity.getCreatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 unless columns of
        // other tables come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HeartRateRecordBean readEntity(Cursor cursor, int offset) {
        // bpm and createdAt are NOT NULL columns, so they are read without null checks.
        HeartRateRecordBean entity = new HeartRateRecordBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // bpm
                cursor.getLong(offset + 2) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HeartRateRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBpm(cursor.getInt(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(HeartRateRecordBean entity, long rowId) {
        // Stores the SQLite row id in the entity; for example, the first insert into an empty
        // table gives id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HeartRateRecordBean entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HeartRateRecordBean entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets update() write changed entities back by id.
        return true;
    }

}
