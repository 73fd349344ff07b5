/*
 * Maps LifeListBean objects to rows of the LIFE_LIST_BEAN SQLite table for greenDAO's AbstractDao,
 * which calls the hooks here when it inserts, loads, updates or deletes rows. createTable and
 * dropTable build or remove the table. The two bindValues overloads write an entity into a
 * prepared statement, and readKey and the readEntity overloads turn a cursor row back into one.
 * All of them share one column order, given by the Property ordinals, so column i is bind
 * parameter i+1 and cursor index offset+i. After an insert, updateKeyAfterInsert copies the new
 * row id into the entity, which later updates and deletes rely on through getKey.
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
 * DAO for table "{@link LifeListBean}".
 */
public class LifeListBeanDao extends AbstractDao<LifeListBean, Long> {

    /**
     * Table name used in the SQL strings below; it has to match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "LIFE_LIST_BEAN";  //表名*

    /**
     * Properties of entity LifeListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {  //属性*
        /**
         * Ordinal 0 with the primary-key flag makes _id the key column that readKey, getKey and
         * hasKey deal with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id"); //id*

        //类型，1-图片*
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Color = new Property(3, int.class, "color", false, "COLOR");
        public final static Property TitleName = new Property(4, String.class, "titleName", false, "TITLE_NAME");//内容*
        public final static Property UniqueTime = new Property(5, String.class, "uniqueTime", false, "UNIQUE_TIME"); //唯一标识(时间)*
        public final static Property TodoIdentifier = new Property(6, String.class, "todoIdentifier", false, "TODO_IDENTIFIER");//待办事项
        public final static Property IsImportant = new Property(7, boolean.class, "isImportant", false, "IS_IMPORTANT");//重要程度*
    }


    public LifeListBeanDao(DaoConfig config) {
        super(config);
    }

    public LifeListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {// 创建表
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns appear in Property ordinal order. The primitive fields type, color and
        // isImportant are NOT NULL, while the object fields allow NULL, and isImportant is stored
        // as an INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"LIFE_LIST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"COLOR\" INTEGER NOT NULL ," + // 3: color
                "\"TITLE_NAME\" TEXT," + // 4: titleName
                "\"UNIQUE_TIME\" TEXT," + // 5: uniqueTime
                "\"TODO_IDENTIFIER\" TEXT," + // 6: todoIdentifier
                "\"IS_IMPORTANT\" INTEGER NOT NULL );"); // 7: isImportant
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIFE_LIST_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LifeListBean entity) {
        // Clearing first means any field skipped below for being null is bound as SQL NULL, rather
        // than keeping the value from the previous entity that used this statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are the Property ordinal plus one because SQL parameters start at 1: type
        // has ordinal 1 and binds at 2, and titleName has ordinal 4 and binds at 5.
        stmt.bindLong(2, entity.getType());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
        stmt.bindLong(4, entity.getColor());

        String titleName = entity.getTitleName();
        if (titleName != null) {
            stmt.bindString(5, titleName);
        }

        String uniqueTime = entity.getUniqueTime();
        if (uniqueTime != null) {
            stmt.bindString(6, uniqueTime);
        }

        String todoIdentifier = entity.getTodoIdentifier();
        if (todoIdentifier != null) {
            stmt.bindString(7, todoIdentifier);
        }
        // Booleans are written as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getIsImportant() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LifeListBean entity) {
        // Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement; a
        // column change has to be made in both overloads.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
        stmt.bindLong(4, entity.getColor());

        String titleName = entity.getTitleName();
        if (titleName != null) {
            stmt.bindString(5, titleName);
        }

        String uniqueTime = entity.getUniqueTime();
        if (uniqueTime != null) {
            stmt.bindString(6, uniqueTime);
        }

        String todoIdentifier = entity.getTodoIdentifier();
        if (todoIdentifier != null) {
            stmt.bindString(7, todoIdentifier);
        }
        stmt.bindLong(8, entity.getIsImportant() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read at offset
        // plus 0; a NULL value yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LifeListBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order. NULL
        // text columns become null, while the NOT NULL primitive columns are read directly.
        LifeListBean entity = new LifeListBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
                cursor.getInt(offset + 3), // color
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // titleName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uniqueTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // todoIdentifier
                cursor.getShort(offset + 7) != 0 // isImportant
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LifeListBean entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the constructing
        // overload, so both have to change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.getInt(offset + 3));
        entity.setTitleName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUniqueTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTodoIdentifier(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsImportant(cursor.getShort(offset + 7) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LifeListBean entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets a later update or delete of
        // this same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LifeListBean entity) {
        // A null entity yields a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LifeListBean entity) {
        // False for an entity that was never inserted and never given an id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
