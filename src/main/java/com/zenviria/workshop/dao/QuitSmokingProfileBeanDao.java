/*
 * Maps QuitSmokingProfileBean to the quit_smoking_profile table for greenDAO, with the same layout
 * as the daily record DAO. Each Properties ordinal is the column position: bindValues writes at
 * ordinal plus one, and readEntity reads at cursor offset plus ordinal. Ten columns are mapped,
 * and only reason and shareQuote may be NULL. createTable builds the table with no index, and
 * MySQLiteOpenHelper calls it when a database below version 3 is upgraded to 3 or later.
 */
package com.zenviria.workshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class QuitSmokingProfileBeanDao extends AbstractDao<QuitSmokingProfileBean, Long> {

    /**
     * Repeated literally inside the create and drop SQL, so a rename must change all three.
     */
    public static final String TABLENAME = "quit_smoking_profile";

    /**
     * Properties of entity QuitSmokingProfileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must equal the column order in createTable, the bind index minus one,
         * and the cursor offset in readEntity. Shifting one field without the others mixes up
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mode = new Property(1, int.class, "mode", false, "MODE");
        public final static Property StreakStartMillis = new Property(2, long.class, "streakStartMillis", false, "STREAK_START_MILLIS");
        public final static Property JourneyStartMillis = new Property(3, long.class, "journeyStartMillis", false, "JOURNEY_START_MILLIS");
        public final static Property BaselineCigarettesPerDay = new Property(4, int.class, "baselineCigarettesPerDay", false, "BASELINE_CIGARETTES_PER_DAY");
        public final static Property PricePerCigarette = new Property(5, double.class, "pricePerCigarette", false, "PRICE_PER_CIGARETTE");
        public final static Property Reason = new Property(6, String.class, "reason", false, "REASON");
        public final static Property BestStreakDays = new Property(7, int.class, "bestStreakDays", false, "BEST_STREAK_DAYS");
        public final static Property LastRelapseAtMillis = new Property(8, long.class, "lastRelapseAtMillis", false, "LAST_RELAPSE_AT_MILLIS");
        public final static Property ShareQuote = new Property(9, String.class, "shareQuote", false, "SHARE_QUOTE");
    }


    public QuitSmokingProfileBeanDao(DaoConfig config) {
        super(config);
    }
    
    public QuitSmokingProfileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, IF NOT EXISTS turns the call into a no-op on an existing table, so the
        // upgrade path can call it without checking first.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"quit_smoking_profile\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MODE\" INTEGER NOT NULL ," + // 1: mode
                "\"STREAK_START_MILLIS\" INTEGER NOT NULL ," + // 2: streakStartMillis
                "\"JOURNEY_START_MILLIS\" INTEGER NOT NULL ," + // 3: journeyStartMillis
                "\"BASELINE_CIGARETTES_PER_DAY\" INTEGER NOT NULL ," + // 4: baselineCigarettesPerDay
                "\"PRICE_PER_CIGARETTE\" REAL NOT NULL ," + // 5: pricePerCigarette
                "\"REASON\" TEXT," + // 6: reason
                "\"BEST_STREAK_DAYS\" INTEGER NOT NULL ," + // 7: bestStreakDays
                "\"LAST_RELAPSE_AT_MILLIS\" INTEGER NOT NULL ," + // 8: lastRelapseAtMillis
                "\"SHARE_QUOTE\" TEXT);"); // 9: shareQuote
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; with false, dropping a table that does not exist makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"quit_smoking_profile\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuitSmokingProfileBean entity) {
        // Clears leftovers from a reused statement, so a null reason or shareQuote below ends up
        // as NULL rather than the previous bean's text.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bound only when set. An explicit id such as SINGLE_PROFILE_ID becomes the key, while
            // null lets SQLite pick one.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMode());
        stmt.bindLong(3, entity.getStreakStartMillis());
        stmt.bindLong(4, entity.getJourneyStartMillis());
        stmt.bindLong(5, entity.getBaselineCigarettesPerDay());
        // bindDouble pairs with getDouble in readEntity, so a price such as 0.75 round-trips
        // unchanged.
        stmt.bindDouble(6, entity.getPricePerCigarette());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(7, reason);
        }
        stmt.bindLong(8, entity.getBestStreakDays());
        // Always written, since the field is a primitive and the column is NOT NULL.
        stmt.bindLong(9, entity.getLastRelapseAtMillis());
 
        String shareQuote = entity.getShareQuote();
        if (shareQuote != null) {
            stmt.bindString(10, shareQuote);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuitSmokingProfileBean entity) {
        // Twin of the overload above for the Android statement type; the two must bind identical
        // indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMode());
        stmt.bindLong(3, entity.getStreakStartMillis());
        stmt.bindLong(4, entity.getJourneyStartMillis());
        stmt.bindLong(5, entity.getBaselineCigarettesPerDay());
        stmt.bindDouble(6, entity.getPricePerCigarette());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(7, reason);
        }
        stmt.bindLong(8, entity.getBestStreakDays());
        stmt.bindLong(9, entity.getLastRelapseAtMillis());
 
        String shareQuote = entity.getShareQuote();
        if (shareQuote != null) {
            stmt.bindString(10, shareQuote);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null for a NULL _id, otherwise its long value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuitSmokingProfileBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor of QuitSmokingProfileBean, which matches the
        // column order; for example, offset + 5 is pricePerCigarette.
        QuitSmokingProfileBean entity = new QuitSmokingProfileBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // mode
            cursor.getLong(offset + 2), // streakStartMillis
            cursor.getLong(offset + 3), // journeyStartMillis
            cursor.getInt(offset + 4), // baselineCigarettesPerDay
            cursor.getDouble(offset + 5), // pricePerCigarette
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // reason
            cursor.getInt(offset + 7), // bestStreakDays
            cursor.getLong(offset + 8), // lastRelapseAtMillis
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // shareQuote
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuitSmokingProfileBean entity, int offset) {
        // Overwrites every field of an existing instance from the same offsets as the constructor
        // path above, so a column change must be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMode(cursor.getInt(offset + 1));
        entity.setStreakStartMillis(cursor.getLong(offset + 2));
        entity.setJourneyStartMillis(cursor.getLong(offset + 3));
        entity.setBaselineCigarettesPerDay(cursor.getInt(offset + 4));
        entity.setPricePerCigarette(cursor.getDouble(offset + 5));
        entity.setReason(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBestStreakDays(cursor.getInt(offset + 7));
        entity.setLastRelapseAtMillis(cursor.getLong(offset + 8));
        entity.setShareQuote(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QuitSmokingProfileBean entity, long rowId) {
        // Stores the insert's row id in the bean, so later update or delete calls on it find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuitSmokingProfileBean entity) {
        // Accepts a null entity and returns null for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QuitSmokingProfileBean entity) {
        // A bean without an id counts as not yet stored; this expects a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
