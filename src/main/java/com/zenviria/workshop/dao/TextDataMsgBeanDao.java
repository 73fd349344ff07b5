/*
 * Maps TextDataMsgBean objects to the single-column table TEXT_DATA_MSG_BEAN through greenDAO's
 * AbstractDao. The static createTable and dropTable run the schema SQL and match the static
 * (Database, boolean) signature that DatabaseUpdateHelp looks up by reflection. The bindValues
 * pair writes an entity's dataMsg into insert and update statements, and the readEntity pair turns
 * a cursor row back into an entity. The key type is Void, so every key method returns null or
 * false and rows cannot be looked up by key.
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
 * DAO for table "TEXT_DATA_MSG_BEAN".
 */
public class TextDataMsgBeanDao extends AbstractDao<TextDataMsgBean, Void> {

    public static final String TABLENAME = "TEXT_DATA_MSG_BEAN";

    /**
     * Properties of entity TextDataMsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the column that readEntity reads at offset + 0. createTable declares DATA_MSG
         * as UNIQUE, so two rows cannot hold the same non-null text.
         */
        public final static Property DataMsg = new Property(0, String.class, "dataMsg", false, "DATA_MSG");
    }


    public TextDataMsgBeanDao(DaoConfig config) {
        super(config);
    }

    public TextDataMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEXT_DATA_MSG_BEAN\" (" + //
                "\"DATA_MSG\" TEXT UNIQUE );"); // 0: dataMsg
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXT_DATA_MSG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TextDataMsgBean entity) {
        // Bindings are cleared first because greenDAO reuses statements. A null dataMsg leaves
        // index 1 unbound, and SQLite stores an unbound parameter as NULL.
        stmt.clearBindings();

        String dataMsg = entity.getDataMsg();
        if (dataMsg != null) {
            stmt.bindString(1, dataMsg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TextDataMsgBean entity) {
        // Same binding as the DatabaseStatement overload, written for the raw Android statement
        // type.
        stmt.clearBindings();

        String dataMsg = entity.getDataMsg();
        if (dataMsg != null) {
            stmt.bindString(1, dataMsg);
        }
    }

    /**
     * There is no primary key to read, so this always returns null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public TextDataMsgBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. A NULL column becomes a
        // null dataMsg.
        TextDataMsgBean entity = new TextDataMsgBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // dataMsg
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TextDataMsgBean entity, int offset) {
        // Refills an existing entity in place, with the same null handling as the overload that
        // builds a new entity.
        entity.setDataMsg(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TextDataMsgBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(TextDataMsgBean entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TextDataMsgBean entity) {
        // Always false, because the entity carries no key value.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
