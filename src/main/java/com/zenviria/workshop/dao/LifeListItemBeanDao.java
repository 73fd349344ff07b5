/*
 * Maps LifeListItemBean objects to rows of the LIFE_LIST_ITEM_BEAN SQLite table for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, loads, updates or deletes items.
 * createTable lays out thirteen columns, the bindValues overloads copy an entity's fields into
 * statement parameters, and readKey and the readEntity overloads copy a cursor row back. Every
 * method uses the same column order, given by the Property ordinals: column i binds at parameter
 * i+1 and reads at cursor index offset+i. Booleans travel as 0 or 1 integers and the Date as epoch
 * milliseconds. updateKeyAfterInsert writes the new row id back so that later updates and deletes
 * can find the row.
 */
package com.zenviria.workshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "{@link LifeListItemBean}".
 */
public class LifeListItemBeanDao extends AbstractDao<LifeListItemBean, Long> {

    /**
     * Table name shared with the quoted name in createTable and dropTable; renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "LIFE_LIST_ITEM_BEAN";

    /**
     * Properties of entity LifeListItemBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; its column _id is the one that readKey, getKey
         * and hasKey deal with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property UniqueTime = new Property(2, String.class, "uniqueTime", false, "UNIQUE_TIME");
        /**
         * Boolean.class rather than boolean.class marks this column as nullable, unlike
         * MHasReminder.
         */
        public final static Property IsDone = new Property(3, Boolean.class, "isDone", false, "IS_DONE");
        /**
         * A Date property, stored in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property MToDoDate = new Property(4, java.util.Date.class, "mToDoDate", false, "M_TO_DO_DATE");
        public final static Property MHasReminder = new Property(5, boolean.class, "mHasReminder", false, "M_HAS_REMINDER");
        public final static Property ItemCompleteTime = new Property(6, String.class, "itemCompleteTime", false, "ITEM_COMPLETE_TIME");
        public final static Property ItemOtherFunction = new Property(7, String.class, "itemOtherFunction", false, "ITEM_OTHER_FUNCTION");
        public final static Property ItemOtherFunction1 = new Property(8, String.class, "itemOtherFunction1", false, "ITEM_OTHER_FUNCTION1");
        public final static Property ItemOtherFunction2 = new Property(9, String.class, "itemOtherFunction2", false, "ITEM_OTHER_FUNCTION2");
        /**
         * The two int properties map to NOT NULL columns, while the Long at ordinal 12 allows
         * NULL.
         */
        public final static Property ItemOtherIntFunction1 = new Property(10, int.class, "itemOtherIntFunction1", false, "ITEM_OTHER_INT_FUNCTION1");
        public final static Property ItemOtherIntFunction2 = new Property(11, int.class, "itemOtherIntFunction2", false, "ITEM_OTHER_INT_FUNCTION2");
        public final static Property ItemOtherLongFunction = new Property(12, Long.class, "itemOtherLongFunction", false, "ITEM_OTHER_LONG_FUNCTION");
    }


    public LifeListItemBeanDao(DaoConfig config) {
        super(config);
    }

    public LifeListItemBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE and UNIQUE_TIME are NOT NULL text, while IS_DONE and M_TO_DO_DATE are nullable
        // INTEGERs that hold 0 or 1 and epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"LIFE_LIST_ITEM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT NOT NULL ," + // 1: title
                "\"UNIQUE_TIME\" TEXT NOT NULL ," + // 2: uniqueTime
                "\"IS_DONE\" INTEGER," + // 3: isDone
                "\"M_TO_DO_DATE\" INTEGER," + // 4: mToDoDate
                "\"M_HAS_REMINDER\" INTEGER NOT NULL ," + // 5: mHasReminder
                "\"ITEM_COMPLETE_TIME\" TEXT," + // 6: itemCompleteTime
                "\"ITEM_OTHER_FUNCTION\" TEXT," + // 7: itemOtherFunction
                "\"ITEM_OTHER_FUNCTION1\" TEXT," + // 8: itemOtherFunction1
                "\"ITEM_OTHER_FUNCTION2\" TEXT," + // 9: itemOtherFunction2
                "\"ITEM_OTHER_INT_FUNCTION1\" INTEGER NOT NULL ," + // 10: itemOtherIntFunction1
                "\"ITEM_OTHER_INT_FUNCTION2\" INTEGER NOT NULL ," + // 11: itemOtherIntFunction2
                "\"ITEM_OTHER_LONG_FUNCTION\" INTEGER);"); // 12: itemOtherLongFunction
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIFE_LIST_ITEM_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LifeListItemBean entity) {
        // Clearing first makes each parameter skipped below for a null field SQL NULL, rather than
        // a value left over from the previous entity bound to this statement.
        stmt.clearBindings();

        // When id is null, parameter 1 stays NULL and SQLite picks the next AUTOINCREMENT id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Title and uniqueTime are bound without a null check, matching their NOT NULL columns, so
        // both have to be set on the entity before it is inserted or updated.
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUniqueTime());

        // A null isDone leaves IS_DONE NULL; true and false are stored as 1 and 0.
        Boolean isDone = entity.getIsDone();
        if (isDone != null) {
            stmt.bindLong(4, isDone ? 1L: 0L);
        }

        // Stored as Date.getTime(): for example, a Date 1500 ms after the epoch is written as
        // 1500.
        java.util.Date mToDoDate = entity.getMToDoDate();
        if (mToDoDate != null) {
            stmt.bindLong(5, mToDoDate.getTime());
        }
        // The primitive boolean is always bound, as 1 or 0, to match its NOT NULL column.
        stmt.bindLong(6, entity.getMHasReminder() ? 1L: 0L);

        String itemCompleteTime = entity.getItemCompleteTime();
        if (itemCompleteTime != null) {
            stmt.bindString(7, itemCompleteTime);
        }

        String itemOtherFunction = entity.getItemOtherFunction();
        if (itemOtherFunction != null) {
            stmt.bindString(8, itemOtherFunction);
        }

        String itemOtherFunction1 = entity.getItemOtherFunction1();
        if (itemOtherFunction1 != null) {
            stmt.bindString(9, itemOtherFunction1);
        }

        String itemOtherFunction2 = entity.getItemOtherFunction2();
        if (itemOtherFunction2 != null) {
            stmt.bindString(10, itemOtherFunction2);
        }
        // The int fields are always bound, and an entity that never set them writes 0.
        stmt.bindLong(11, entity.getItemOtherIntFunction1());
        stmt.bindLong(12, entity.getItemOtherIntFunction2());

        // Of the numeric extras, only this Long is null-checked, so a null value leaves
        // ITEM_OTHER_LONG_FUNCTION NULL.
        Long itemOtherLongFunction = entity.getItemOtherLongFunction();
        if (itemOtherLongFunction != null) {
            stmt.bindLong(13, itemOtherLongFunction);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LifeListItemBean entity) {
        // Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement; a
        // column change has to be made in both overloads.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUniqueTime());

        Boolean isDone = entity.getIsDone();
        if (isDone != null) {
            stmt.bindLong(4, isDone ? 1L: 0L);
        }

        java.util.Date mToDoDate = entity.getMToDoDate();
        if (mToDoDate != null) {
            stmt.bindLong(5, mToDoDate.getTime());
        }
        stmt.bindLong(6, entity.getMHasReminder() ? 1L: 0L);

        String itemCompleteTime = entity.getItemCompleteTime();
        if (itemCompleteTime != null) {
            stmt.bindString(7, itemCompleteTime);
        }

        String itemOtherFunction = entity.getItemOtherFunction();
        if (itemOtherFunction != null) {
            stmt.bindString(8, itemOtherFunction);
        }

        String itemOtherFunction1 = entity.getItemOtherFunction1();
        if (itemOtherFunction1 != null) {
            stmt.bindString(9, itemOtherFunction1);
        }

        String itemOtherFunction2 = entity.getItemOtherFunction2();
        if (itemOtherFunction2 != null) {
            stmt.bindString(10, itemOtherFunction2);
        }
        stmt.bindLong(11, entity.getItemOtherIntFunction1());
        stmt.bindLong(12, entity.getItemOtherIntFunction2());

        Long itemOtherLongFunction = entity.getItemOtherLongFunction();
        if (itemOtherLongFunction != null) {
            stmt.bindLong(13, itemOtherLongFunction);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is column
        // offset plus 0; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LifeListItemBean readEntity(Cursor cursor, int offset) {
        // Values are passed in constructor order. Title and uniqueTime skip the NULL check because
        // their columns are NOT NULL. isDone turns NULL into null and any nonzero value into true.
        // The date column becomes a new Date of that many milliseconds.
        LifeListItemBean entity = new LifeListItemBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // title
                cursor.getString(offset + 2), // uniqueTime
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isDone
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // mToDoDate
                cursor.getShort(offset + 5) != 0, // mHasReminder
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // itemCompleteTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // itemOtherFunction
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // itemOtherFunction1
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // itemOtherFunction2
                cursor.getInt(offset + 10), // itemOtherIntFunction1
                cursor.getInt(offset + 11), // itemOtherIntFunction2
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // itemOtherLongFunction
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LifeListItemBean entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructing
        // overload, so the two have to stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setUniqueTime(cursor.getString(offset + 2));
        // NULL stays null here, so a stored NULL is not read back as false.
        entity.setIsDone(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        // A stored 1500 becomes a Date 1500 ms after the epoch, the inverse of the getTime()
        // binding.
        entity.setMToDoDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setMHasReminder(cursor.getShort(offset + 5) != 0);
        entity.setItemCompleteTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setItemOtherFunction(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setItemOtherFunction1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setItemOtherFunction2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setItemOtherIntFunction1(cursor.getInt(offset + 10));
        entity.setItemOtherIntFunction2(cursor.getInt(offset + 11));
        entity.setItemOtherLongFunction(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LifeListItemBean entity, long rowId) {
        // rowId is SQLite's id for the row just inserted; writing it into the entity lets the same
        // object be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LifeListItemBean entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LifeListItemBean entity) {
        // Only entities that have an id, whether from an insert or set by the caller, report a
        // key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
