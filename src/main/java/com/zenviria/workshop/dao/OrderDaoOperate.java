/*
 * Static helpers that save, list and clear TextDataMsgBean rows through the shared session from
 * SqlEnu.Local.cn().
 */
package com.zenviria.workshop.dao;

import java.util.List;

public class OrderDaoOperate {

    //保存文本数据
    public static void saveTextDataMsgBean(List<TextDataMsgBean> textDataMsgBean) {
        DaoSession daoSession = SqlEnu.Local.cn();
        // Writes the whole list in one transaction, replacing any row with the same key instead of
        // failing.
        daoSession.getTextDataMsgBeanDao().insertOrReplaceInTx(textDataMsgBean, true);
    }

    public static List<TextDataMsgBean> queryTextDataMsgBean(){
        DaoSession daoSession = SqlEnu.Local.cn();
        List<TextDataMsgBean> classNoteBeanList = daoSession.getTextDataMsgBeanDao().queryBuilder().orderDesc().list();
        return classNoteBeanList;
    }

    public static void clearData(){
        DaoSession daoSession = SqlEnu.Local.cn();
        daoSession.getTextDataMsgBeanDao().deleteAll();
    }

}
