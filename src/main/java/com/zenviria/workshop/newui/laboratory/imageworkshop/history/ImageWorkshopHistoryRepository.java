/*
 * Stores and reads history rows for the image tools through a GreenDao DAO that is taken from the
 * shared helper when the repository is constructed. Each inserted row is stamped with the current
 * time, and reads return the newest rows first.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.history;

import com.zenviria.workshop.dao.GreenDaoHelper;
import com.zenviria.workshop.dao.ImageWorkshopHistoryBean;
import com.zenviria.workshop.dao.ImageWorkshopHistoryBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ImageWorkshopHistoryRepository {

    private final ImageWorkshopHistoryBeanDao dao = GreenDaoHelper.getInstance().getDaoSession().getImageWorkshopHistoryBeanDao();

    public void insert(String toolType, String summary) {
        ImageWorkshopHistoryBean bean = new ImageWorkshopHistoryBean();
        bean.setToolType(toolType);
        bean.setSummary(summary);
        // The value is in wall-clock milliseconds, so the ordering in loadRecent follows the
        // device clock at insert time.
        bean.setCreatedAt(System.currentTimeMillis());
        dao.insert(bean);
    }

    public List<ImageWorkshopHistoryBean> loadRecent(int limit) {
        QueryBuilder<ImageWorkshopHistoryBean> qb = dao.queryBuilder();
        qb.orderDesc(ImageWorkshopHistoryBeanDao.Properties.CreatedAt);
        // At most limit rows are returned, newest first.
        qb.limit(limit);
        return qb.list();
    }
}
