package com.zenviria.workshop.dbupdate;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public final class TableInfoUtils {

    /**
     * Get table list (execute the PRAGMA sql)
     * Exec sql returns table structure and constraints
     * cid, name, type, notnull, dfltValue, pk
     */
    public static List<TableInfo> getTableInfo(Database db, String tableName) {
        String sql = "PRAGMA table_info(`" + tableName + "`)";
        Cursor c = db.rawQuery(sql, null);
        if (c == null) {
            return new ArrayList<>();
        }
        List<TableInfo> columns = new ArrayList<>();
        while (c.moveToNext()) {
            TableInfo item = new TableInfo();
            item.setCid(c.getInt(0));
            item.setName(c.getString(1));
            item.setType(c.getString(2));
            // notnull comes back as the integer 0 or 1 and is turned into a boolean here.
            item.setNotnull(c.getInt(3) == 1);
            item.setDefaultValue(c.getString(4));
            item.setPk(c.getInt(5) == 1);
            columns.add(item);
        }
        c.close();
        return columns;
    }
}
