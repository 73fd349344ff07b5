/*
 * Builds one DAO per table on a shared database. For each table, the constructor clones the
 * DaoConfig from the master's map, gives the clone an identity scope of the requested type,
 * creates the DAO on it and registers it under its entity class. Because the configs are cloned,
 * each session has its own entity caches while sharing the database. clear() empties those caches
 * only.
 */
package com.zenviria.workshop.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table of the schema, all on the same database.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; their identity scopes hold the entities this session has loaded.
     */
    private final DaoConfig lifeListBeanDaoConfig;
    private final DaoConfig lifeListItemBeanDaoConfig;
    private final DaoConfig textDataMsgBeanDaoConfig;
    private final DaoConfig quitSmokingProfileBeanDaoConfig;
    private final DaoConfig quitSmokingDailyRecordBeanDaoConfig;
    private final DaoConfig imageWorkshopHistoryBeanDaoConfig;
    private final DaoConfig heartRateRecordBeanDaoConfig;

    /**
     * Created once in the constructor; the getters always return these same instances.
     */
    private final LifeListBeanDao lifeListBeanDao;
    private final LifeListItemBeanDao lifeListItemBeanDao;
    private final TextDataMsgBeanDao textDataMsgBeanDao;
    private final QuitSmokingProfileBeanDao quitSmokingProfileBeanDao;
    private final QuitSmokingDailyRecordBeanDao quitSmokingDailyRecordBeanDao;
    private final ImageWorkshopHistoryBeanDao imageWorkshopHistoryBeanDao;
    private final HeartRateRecordBeanDao heartRateRecordBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache apart from other sessions built from the same master.
        // A DAO class missing from the map makes get return null, and the clone then throws
        // NullPointerException.
        lifeListBeanDaoConfig = daoConfigMap.get(LifeListBeanDao.class).clone();
        // Session keeps loaded entities per key, while None turns the cache off.
        lifeListBeanDaoConfig.initIdentityScope(type);

        lifeListItemBeanDaoConfig = daoConfigMap.get(LifeListItemBeanDao.class).clone();
        lifeListItemBeanDaoConfig.initIdentityScope(type);

        textDataMsgBeanDaoConfig = daoConfigMap.get(TextDataMsgBeanDao.class).clone();
        textDataMsgBeanDaoConfig.initIdentityScope(type);

        quitSmokingProfileBeanDaoConfig = daoConfigMap.get(QuitSmokingProfileBeanDao.class).clone();
        quitSmokingProfileBeanDaoConfig.initIdentityScope(type);

        quitSmokingDailyRecordBeanDaoConfig = daoConfigMap.get(QuitSmokingDailyRecordBeanDao.class).clone();
        quitSmokingDailyRecordBeanDaoConfig.initIdentityScope(type);

        imageWorkshopHistoryBeanDaoConfig = daoConfigMap.get(ImageWorkshopHistoryBeanDao.class).clone();
        imageWorkshopHistoryBeanDaoConfig.initIdentityScope(type);

        heartRateRecordBeanDaoConfig = daoConfigMap.get(HeartRateRecordBeanDao.class).clone();
        heartRateRecordBeanDaoConfig.initIdentityScope(type);

        // Every config is ready before any DAO is built, and each DAO receives this session.
        lifeListBeanDao = new LifeListBeanDao(lifeListBeanDaoConfig, this);
        lifeListItemBeanDao = new LifeListItemBeanDao(lifeListItemBeanDaoConfig, this);
        textDataMsgBeanDao = new TextDataMsgBeanDao(textDataMsgBeanDaoConfig, this);
        quitSmokingProfileBeanDao = new QuitSmokingProfileBeanDao(quitSmokingProfileBeanDaoConfig, this);
        quitSmokingDailyRecordBeanDao = new QuitSmokingDailyRecordBeanDao(quitSmokingDailyRecordBeanDaoConfig, this);
        imageWorkshopHistoryBeanDao = new ImageWorkshopHistoryBeanDao(imageWorkshopHistoryBeanDaoConfig, this);
        heartRateRecordBeanDao = new HeartRateRecordBeanDao(heartRateRecordBeanDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic insert, update, delete and
        // load calls find the right table.
        registerDao(LifeListBean.class, lifeListBeanDao);
        registerDao(LifeListItemBean.class, lifeListItemBeanDao);
        registerDao(TextDataMsgBean.class, textDataMsgBeanDao);
        registerDao(QuitSmokingProfileBean.class, quitSmokingProfileBeanDao);
        registerDao(QuitSmokingDailyRecordBean.class, quitSmokingDailyRecordBeanDao);
        registerDao(ImageWorkshopHistoryBean.class, imageWorkshopHistoryBeanDao);
        registerDao(HeartRateRecordBean.class, heartRateRecordBeanDao);
    }

    /**
     * Forgets cached entities in every table, so the next load builds fresh objects from the
     * database. No rows are deleted.
     */
    public void clear() {
        lifeListBeanDaoConfig.clearIdentityScope();
        lifeListItemBeanDaoConfig.clearIdentityScope();
        textDataMsgBeanDaoConfig.clearIdentityScope();
        quitSmokingProfileBeanDaoConfig.clearIdentityScope();
        quitSmokingDailyRecordBeanDaoConfig.clearIdentityScope();
        imageWorkshopHistoryBeanDaoConfig.clearIdentityScope();
        heartRateRecordBeanDaoConfig.clearIdentityScope();
    }

    /**
     * The getters expose the DAOs built in the constructor; nothing is created lazily.
     */
    public LifeListBeanDao getLifeListBeanDao() {
        return lifeListBeanDao;
    }

    public LifeListItemBeanDao getLifeListItemBeanDao() {
        return lifeListItemBeanDao;
    }

    public TextDataMsgBeanDao getTextDataMsgBeanDao() {
        return textDataMsgBeanDao;
    }

    public QuitSmokingProfileBeanDao getQuitSmokingProfileBeanDao() {
        return quitSmokingProfileBeanDao;
    }

    public QuitSmokingDailyRecordBeanDao getQuitSmokingDailyRecordBeanDao() {
        return quitSmokingDailyRecordBeanDao;
    }

    public ImageWorkshopHistoryBeanDao getImageWorkshopHistoryBeanDao() {
        return imageWorkshopHistoryBeanDao;
    }

    public HeartRateRecordBeanDao getHeartRateRecordBeanDao() {
        return heartRateRecordBeanDao;
    }
}
