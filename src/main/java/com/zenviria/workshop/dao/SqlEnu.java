package com.zenviria.workshop.dao;

import com.zenviria.workshop.MyApplication;

import org.greenrobot.greendao.database.Database;

public enum SqlEnu {

    Local;

    private static final String DB_NAME = "WorkShopDB";

    private static MySQLiteOpenHelper helper_local;
    private static DaoSession mDaoSession_local;

    /**
     * The first call opens the writable database, which runs onCreate or onUpgrade, and builds the
     * session. Later calls reuse the static session. MyApplication.instance must be set before the
     * first call. A call whose open failed sets no helper, so the next call opens again.
     */
    public DaoSession cn() {
        switch (this) {
            case Local:
                if (helper_local == null) {
                    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(MyApplication.instance, DB_NAME, null);
                    Database db = helper.getWritableDb();
                    mDaoSession_local = new DaoMaster(db).newSession();
                    helper_local = helper;
                }
                return mDaoSession_local;
            default:
                break;
        }
        // Reached only for a constant other than Local.
        return null;
    }
}
