/*
 * Wraps greenDAO queries and writes on the LifeListItemBean table. Each call reaches it through
 * the shared session from SqlEnu.Local.cn(). Lookups match the UniqueTime column exactly
 * (findByName, findName, findByUniqueTimeIsLocal) or as a substring (findLikesData). The substring
 * lookup also gates both delete methods. Only insert wraps its write in an explicit transaction.
 */
package com.zenviria.workshop.dao;

import com.zenviria.base.LogUtils;

import java.util.List;

public class LifeListItemBeanDaoDt {

    //按 UniqueTime 模糊查询
    public List<LifeListItemBean> findLikesData(String name) {
        // The argument is wrapped in % on both sides, so "12" matches any UniqueTime containing 12
        // anywhere. A % or _ inside the argument also acts as a wildcard, and no order is set.
        List<LifeListItemBean> allUsers = SqlEnu.Local.cn().getLifeListItemBeanDao()
                .queryBuilder()
                .where(LifeListItemBeanDao.Properties.UniqueTime.like("%" + name + "%"))
                .build()
                .list();
        return allUsers;
    }

    //查询
    public List<LifeListItemBean> findByName(String userName) {
        List<LifeListItemBean> allUsers = SqlEnu.Local.cn().getLifeListItemBeanDao()
                .queryBuilder()
                .where(LifeListItemBeanDao.Properties.UniqueTime.eq(userName))
                .orderAsc(LifeListItemBeanDao.Properties.Id)
                .list();
        return allUsers;
    }

    public boolean findByUniqueTimeIsLocal(String uniqueTime){
        List<LifeListItemBean> allUsers = SqlEnu.Local.cn().getLifeListItemBeanDao()
                .queryBuilder()
                .where(LifeListItemBeanDao.Properties.UniqueTime.eq(uniqueTime))
                .orderAsc(LifeListItemBeanDao.Properties.Id)
                .list();
        // True when at least one row has exactly this UniqueTime; the ordering has no effect on
        // the answer.
        return  allUsers != null && !allUsers.isEmpty();
    }

    //查询
    public LifeListItemBean findName(String userName) {
        List<LifeListItemBean> allUsers = SqlEnu.Local.cn().getLifeListItemBeanDao()
                .queryBuilder()
                .where(LifeListItemBeanDao.Properties.UniqueTime.eq(userName))
                .list();
        // With several exact matches, the first row in the query's unspecified order wins; no
        // match gives null.
        if (allUsers.size()>0){
            return allUsers.get(0);
        }else {
            return null;
        }
    }

    //查询全表
    public List<LifeListItemBean> getAll() {
        // Highest Id first.
        List<LifeListItemBean> allUsers = SqlEnu.Local.cn().getLifeListItemBeanDao().
                queryBuilder().
                orderDesc(LifeListItemBeanDao.Properties.Id).
                build().
                list();
        return allUsers;
    }

    //单条插入
    public void insert(LifeListItemBean user) {
        try {
            SqlEnu.Local.cn().getDatabase().beginTransaction();
            SqlEnu.Local.cn().getLifeListItemBeanDao().insert(user);
            // If insert throws, this line is skipped, so endTransaction in the finally block rolls
            // the insert back. The exception is only logged and never reaches the caller.
            SqlEnu.Local.cn().getDatabase().setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.Sming("  printStackTrace  11 22 "+e.toString());
        } finally {
            SqlEnu.Local.cn().getDatabase().endTransaction();
        }
    }

    //修改
    public static void update(LifeListItemBean person) {
        SqlEnu.Local.cn().getLifeListItemBeanDao().update(person);
    }

    //删除单条数据
    public void delete(LifeListItemBean user) {
        // The substring lookup only gates the delete; the row removed is the one keyed by user
        // itself, not the rows found.
        List<LifeListItemBean> person1 = findLikesData(user.getUniqueTime());
        if (person1 != null) {
            SqlEnu.Local.cn().getLifeListItemBeanDao().delete(user);
        }

    }

    //删除所有匹配的数据
    public void deleteAll(String uniqueTime) {
        // Because matching uses LIKE, every row whose UniqueTime contains the argument is deleted,
        // with one DAO delete per row.
        List<LifeListItemBean> person1 = findLikesData(uniqueTime);
        if (person1 != null && person1.size()>0) {
            for (LifeListItemBean bean: person1) {
                SqlEnu.Local.cn().getLifeListItemBeanDao().delete(bean);
            }
        }
    }

    //删除表数据
    public void deleteAll() {
        SqlEnu.Local.cn().getLifeListItemBeanDao().deleteAll();
    }
}
