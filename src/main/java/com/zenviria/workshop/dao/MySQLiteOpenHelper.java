/*
 * Opens the app database through the greenDAO open helper and upgrades older schemas step by step,
 * with each block keyed to the versions it spans. For example, going from 2 to 5 runs all four
 * blocks in order, while 3 to 4 runs only the block that creates ImageWorkshopHistoryBeanDao's
 * table.
 */
package com.zenviria.workshop.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenviria.workshop.dbupdate.DatabaseUpdateHelp;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper  extends DaoMaster.OpenHelper{
    public MySQLiteOpenHelper(Context context,String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if(oldVersion <= 2 && newVersion > oldVersion){//升级的时候要修改的表
            DatabaseUpdateHelp.onUpgrade(db, LifeListItemBeanDao.class);
        }
        if (oldVersion < 3 && newVersion >= 3) {//只增不减：创建该版本新增的表
            // Passing true adds IF NOT EXISTS, so a table that already exists is left alone
            // instead of failing the upgrade.
            QuitSmokingProfileBeanDao.createTable(db, true);
            QuitSmokingDailyRecordBeanDao.createTable(db, true);
        }
        if (oldVersion < 4 && newVersion >= 4) {//只增不减：创建该版本新增的表
            ImageWorkshopHistoryBeanDao.createTable(db, true);
        }
        if (oldVersion < 5 && newVersion >= 5) {//只增不减：创建该版本新增的表
            HeartRateRecordBeanDao.createTable(db, true);
        }

    }
}
