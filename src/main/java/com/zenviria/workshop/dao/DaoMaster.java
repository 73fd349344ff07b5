/*
 * Describes the whole greenDAO schema. createAllTables and dropAllTables run each table's DDL, and
 * the constructor registers every DAO class so the base class builds their configs. newSession
 * turns those configs into a DaoSession, and the nested OpenHelper creates all tables on a fresh
 * database at SCHEMA_VERSION. Adding a table means adding it to all three lists here and to
 * DaoSession.
 */
package com.zenviria.workshop.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to the open helper. Raising it makes the helper treat existing databases as needing an
     * upgrade.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE fails if the table is already there.
        LifeListBeanDao.createTable(db, ifNotExists);
        LifeListItemBeanDao.createTable(db, ifNotExists);
        TextDataMsgBeanDao.createTable(db, ifNotExists);
        QuitSmokingProfileBeanDao.createTable(db, ifNotExists);
        QuitSmokingDailyRecordBeanDao.createTable(db, ifNotExists);
        ImageWorkshopHistoryBeanDao.createTable(db, ifNotExists);
        HeartRateRecordBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes DROP TABLE fail.
        LifeListBeanDao.dropTable(db, ifExists);
        LifeListItemBeanDao.dropTable(db, ifExists);
        TextDataMsgBeanDao.dropTable(db, ifExists);
        QuitSmokingProfileBeanDao.dropTable(db, ifExists);
        QuitSmokingDailyRecordBeanDao.dropTable(db, ifExists);
        ImageWorkshopHistoryBeanDao.dropTable(db, ifExists);
        HeartRateRecordBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The base class builds one DaoConfig per registered DAO class into daoConfigMap, which
        // each new session clones.
        super(db, SCHEMA_VERSION);
        registerDaoClass(LifeListBeanDao.class);
        registerDaoClass(LifeListItemBeanDao.class);
        registerDaoClass(TextDataMsgBeanDao.class);
        registerDaoClass(QuitSmokingProfileBeanDao.class);
        registerDaoClass(QuitSmokingDailyRecordBeanDao.class);
        registerDaoClass(ImageWorkshopHistoryBeanDao.class);
        registerDaoClass(HeartRateRecordBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // IdentityScopeType.None skips that cache.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only when the database file is new, so no existing tables are expected and
            // false is used.
            createAllTables(db, false);
        }
    }
}
