/*
 * A singleton whose getDaoSession asks SqlEnu.Local.cn() on every call and keeps no session of its
 * own.
 */
package com.zenviria.workshop.dao;

/**
 * Hands out the app's one DaoSession: the one {@link SqlEnu#Local} opens on "WorkShopDB".
 */
public class GreenDaoHelper {

    private static final GreenDaoHelper INSTANCE = new GreenDaoHelper();

    /**
     * Private, so getInstance is the only way to reach it.
     */
    private GreenDaoHelper() {
    }

    public static GreenDaoHelper getInstance() {
        return INSTANCE;
    }

    public DaoSession getDaoSession() {
        return SqlEnu.Local.cn();
    }
}
