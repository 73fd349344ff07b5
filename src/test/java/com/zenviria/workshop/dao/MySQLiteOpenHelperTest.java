package com.zenviria.workshop.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteOpenHelperTest {

    @Test
    public void upgradeFromVersion2KeepsMemoItems() {
        Context context = RuntimeEnvironment.getApplication();
        // A version 2 database: LIFE_LIST_ITEM_BEAN still without the ITEM_* columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("WorkShopDB"), null);
        old.execSQL("CREATE TABLE \"LIFE_LIST_ITEM_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"TITLE\" TEXT NOT NULL ,\"UNIQUE_TIME\" TEXT NOT NULL ,\"IS_DONE\" INTEGER,"
                + "\"M_TO_DO_DATE\" INTEGER,\"M_HAS_REMINDER\" INTEGER NOT NULL );");
        LifeListBeanDao.createTable(new StandardDatabase(old), false);
        TextDataMsgBeanDao.createTable(new StandardDatabase(old), false);
        old.execSQL("INSERT INTO LIFE_LIST_ITEM_BEAN (TITLE, UNIQUE_TIME, IS_DONE, M_TO_DO_DATE, M_HAS_REMINDER) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"买牛奶", "2020.01.01#10.00.00", 1, 1577844000000L, 1});
        old.execSQL("INSERT INTO LIFE_LIST_ITEM_BEAN (TITLE, UNIQUE_TIME, IS_DONE, M_TO_DO_DATE, M_HAS_REMINDER) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"取快递", "2020.01.01#10.00.00", 0, null, 0});
        old.setVersion(2);
        old.close();

        Database db = new MySQLiteOpenHelper(context, "WorkShopDB", null).getWritableDb();
        DaoSession session = new DaoMaster(db).newSession();

        List<LifeListItemBean> items = session.getLifeListItemBeanDao().queryBuilder()
                .orderAsc(LifeListItemBeanDao.Properties.Id).list();
        assertEquals(2, items.size());
        LifeListItemBean first = items.get(0);
        assertEquals("买牛奶", first.getTitle());
        assertEquals("2020.01.01#10.00.00", first.getUniqueTime());
        assertTrue(first.getIsDone());
        assertEquals(1577844000000L, first.getMToDoDate().getTime());
        assertTrue(first.getMHasReminder());
        assertNull(first.getItemOtherFunction());
        assertEquals(0, first.getItemOtherIntFunction1());
        assertEquals("取快递", items.get(1).getTitle());
        assertFalse(items.get(1).getIsDone());
        // The tables of versions 3 to 5 were made.
        session.getHeartRateRecordBeanDao().insert(new HeartRateRecordBean(null, 72, 1L));
        session.getImageWorkshopHistoryBeanDao().insert(new ImageWorkshopHistoryBean(null, "OCR", "x", 1L));
        assertEquals(0, session.getQuitSmokingProfileBeanDao().count());
        assertEquals(1, session.getHeartRateRecordBeanDao().count());
        db.close();
    }
}
