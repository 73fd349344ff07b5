/*
 * Rebuilds greenDAO tables during a schema upgrade while keeping their rows. onUpgrade runs four
 * passes over the given DAO classes in a fixed order: it copies each existing table into a
 * temporary _TEMP table, drops the tables, and recreates them through each DAO's static
 * createTable. It then copies back the shared columns and drops the temp tables. DAO classes are
 * driven only by reflection on their static dropTable and createTable methods. Table and column
 * lists come from sqlite_master, sqlite_temp_master and TableInfoUtils.
 */
package com.zenviria.workshop.dbupdate;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.zenviria.base.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DatabaseUpdateHelp {

    /**
     * Temporary Table
     */
    private static final String SQLITE_TEMP_MASTER = "sqlite_temp_master";

    /**
     * Table Structure
     */
    private static final String SQLITE_MASTER = "sqlite_master";

    /**
     * The order of the passes matters. Temp copies must exist before dropAllTables removes the
     * originals, and restoreData needs the new tables to exist before it inserts. A table that did
     * not exist before the upgrade gets no temp copy and is created empty.
     */
    @SafeVarargs
    public static void onUpgrade(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {


        // 1. 临时表生成
        generateTempTables(db, daoClasses);
        // 2. 删除所有表
        dropAllTables(db, daoClasses);
        // 3. 新表创建
        createAllTables(db, daoClasses);
        // 4. 恢复数据到新表
        restoreData(db, daoClasses);

        LogUtils.Sming("onUpgrade complete");
    }

    @SafeVarargs
    private static void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {

            // A DaoConfig is built only to read the table name of each DAO class.
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);

            String tablename = daoConfig.tablename;
            // A table missing from sqlite_master is new in this schema and has no rows to save.
            if (!isTableExists(db, false, tablename)) {
                LogUtils.Sming("generateTempTables New Table " + tablename);
                continue;
            }

            try {
                String tempTableName = daoConfig.tablename.concat("_TEMP");
                // A leftover temp table with the same name would make CREATE TEMPORARY TABLE fail,
                // so it is dropped first.
                db.execSQL("DROP TABLE IF EXISTS " + tempTableName + ";");

                StringBuilder insertTableStringBuilder = new StringBuilder();
                // CREATE TABLE AS SELECT copies rows and column names but, in SQLite, not
                // constraints such as UNIQUE or NOT NULL. The copy lives in the temp schema, which
                // is why restoreData checks for it with isTemp true.
                insertTableStringBuilder.append("CREATE TEMPORARY TABLE ")
                        .append(tempTableName).append(" AS ");
                insertTableStringBuilder.append("SELECT * FROM `").append(tablename).append("`;");

                db.execSQL(insertTableStringBuilder.toString());
            } catch (SQLException e) {
                // The error is rethrown. Without a temp copy the table must not be dropped, so
                // the upgrade stops here.
                e.printStackTrace();
                LogUtils.Sming("Failed to generate temp table" + tablename);
                throw e;
            }
        }
    }

    /**
     * Query if the table exists in DB
     *
     */
    private static boolean isTableExists(Database db, boolean isTemp, String tableName) {
        // A null database or an empty name counts as "table not present".
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        // Temporary tables are listed in sqlite_temp_master, not sqlite_master. restoreData
        // therefore passes isTemp true for its _TEMP tables.
        String dbName = isTemp ? SQLITE_TEMP_MASTER : SQLITE_MASTER;
        String sql = "SELECT COUNT(*) FROM `" + dbName + "` WHERE type = ? AND name = ?";
        Cursor c = null;
        int count = 0;
        try {
            c = db.rawQuery(sql, new String[]{"table", tableName});
            if (c == null) {
                return false;
            }
            if (!c.moveToFirst()) {
                return false;
            }
            // COUNT(*) always yields one row. Any query error is printed and leaves count at 0, so
            // a failure reads as "table does not exist".
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count > 0;
    }

    @SafeVarargs
    private static void dropAllTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClass) {
        // isExists true makes each DAO issue DROP TABLE IF EXISTS, so a DAO whose table never
        // existed does not throw.
        reflectMethod(db, "dropTable", true, daoClass);
    }

    @SafeVarargs
    private static void createAllTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClass) {
        // createTable runs without IF NOT EXISTS. This relies on dropAllTables having removed
        // every table just before.
        reflectMethod(db, "createTable", false, daoClass);
    }

    /**
     * dao class already define the sql exec method, so just invoke it
     */
    @SafeVarargs
    private static void reflectMethod(Database db, String methodName, boolean isExists, Class<? extends AbstractDao<?, ?>>... daoClass) {
        if (daoClass.length < 1) {
            return;
        }
        try {
            for (Class cls : daoClass) {
                // getDeclaredMethod finds only methods declared on that exact class, and invoke
                // with a null receiver requires the method to be static. Any reflection failure is
                // wrapped in a RuntimeException and stops the whole upgrade.
                Method method = cls.getDeclaredMethod(methodName, Database.class, boolean.class);
                method.invoke(null, db, isExists);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @SafeVarargs
    private static void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        //begin restore data
        for (int i = 0; i < daoClasses.length; i++) {

            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);

            String tableName = daoConfig.tablename;

            String tempTableName = daoConfig.tablename.concat("_TEMP");

            // Only tables copied in generateTempTables have a temp table. New tables are skipped
            // here and stay empty.
            if (!isTableExists(db, true, tempTableName)) {
                continue;
            }

            try {
                // get the columns of the new table and of the temp table
                List<TableInfo> newColumns = TableInfoUtils.getTableInfo(db, tableName);
                List<TableInfo> oldColumns = TableInfoUtils.getTableInfo(db, tempTableName);
                List<String> insertColumns = new ArrayList<>(newColumns.size());
                List<String> selectColumns = new ArrayList<>(newColumns.size());

                // Each old column that newColumns.contains matches is copied under the same name.
                // Old columns with no match are lost when the temp table is dropped.
                for (TableInfo column : oldColumns) {
                    if (newColumns.contains(column)) {
                        String columnName = '`' + column.getName() + '`';
                        insertColumns.add(columnName);
                        selectColumns.add(columnName);
                    }
                }
                // A new NOT NULL column with no match in the old table still needs a value. It
                // gets its declared default in quotes, or an empty string if there is none. For
                // example, a column `level` with default 0 adds '0' AS `level` to the select list.
                // New nullable columns are left out and get NULL or their table default.
                for (TableInfo column : newColumns) {
                    if (column.isNotnull() && !oldColumns.contains(column)) {
                        String columnName = '`' + column.getName() + '`';
                        insertColumns.add(columnName);
                        String defaultValue = column.getDefaultValue();
                        String defaultStr = (defaultValue != null) ? "'" + defaultValue + "' AS " : "'' AS ";
                        selectColumns.add(defaultStr + columnName);
                    }
                }
                // where we finally restore the data
                if (insertColumns.size() != 0) {
                    StringBuilder insertTableStringBuilder = new StringBuilder();
                    // When a row conflicts with a UNIQUE or primary key constraint, REPLACE INTO
                    // deletes the existing row and inserts the new one. Duplicate values in the
                    // old data therefore leave only the last row instead of aborting the copy.
                    insertTableStringBuilder.append("REPLACE INTO `").append(tableName).append("` (");
                    insertTableStringBuilder.append(TextUtils.join(",", insertColumns));
                    insertTableStringBuilder.append(") SELECT ");
                    insertTableStringBuilder.append(TextUtils.join(",", selectColumns));
                    insertTableStringBuilder.append(" FROM ").append(tempTableName).append(";");
                    db.execSQL(insertTableStringBuilder.toString());
                }

                // Drop table temp after restore data
                StringBuilder dropTableStringBuilder = new StringBuilder();
                dropTableStringBuilder.append("DROP TABLE ").append(tempTableName);
                db.execSQL(dropTableStringBuilder.toString());
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtils.Sming(e.toString());
            }
        }
    }
}
