/*
 * Static helpers that run LifeListBean inserts, updates, queries and deletes through the
 * LifeListBeanDao obtained from SqlEnu.Local.cn(), and they keep no state of their own.
 * deleteImage removes stored image files but leaves the rows in place. A caller that needs both
 * the files and the rows gone therefore runs it before deleting the rows whose paths it reads.
 */
package com.zenviria.workshop.dao;

import android.text.TextUtils;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.ui.fragment.data.FileUtils;
import com.zenviria.workshop.utils.JsonUtils;

import java.util.List;

public class LifeListBeanDaoUtils {

    /**
     * 插入一条数据
     *
     * @param lifeListBean
     */
    public static void insert(LifeListBean lifeListBean) {
        SqlEnu.Local.cn()
                .getLifeListBeanDao().insert(lifeListBean);
    }

    /**
     * 更新语句
     * @param bean
     */
    public static void update(LifeListBean bean){
        SqlEnu.Local.cn()
                .getLifeListBeanDao().update(bean);
    }

    /**
     * The ids SQLite assigns under AUTOINCREMENT only grow, so ordering by id descending puts the
     * newest inserted rows first.
     */
    public static List<LifeListBean> findAllData(){
        return SqlEnu.Local.cn()
                .getLifeListBeanDao()
                .queryBuilder()
                .orderDesc(LifeListBeanDao.Properties.Id)
                .list();//倒叙输出*
    }

    public static void deleteImage() {
        List<LifeListBean> allData=findAllData();
        if(allData!=null){
            for(LifeListBean data:allData){
                // Only type 1 rows with a non-empty imageUrl are treated as having a file to
                // delete.
                if(data.getType()==1&&!TextUtils.isEmpty(data.getImageUrl())){
                    FileUtils.deleteFile(data.getImageUrl());//删除存储的图片
                }
            }
        }
    }

    /**
     * 删除本地数据
     * @param bean
     */
    public static void delete(LifeListBean bean){
        SqlEnu.Local.cn()
                .getLifeListBeanDao().delete(bean);//删除数据库数据
    }


    public static void deleteByTime(String time){
        LogUtils.Sming(" saveToFile  ***   "+ JsonUtils.toJson(time));
        // The pattern %time% matches any uniqueTime that contains time as a substring, so several
        // rows can match, and all of them are deleted in one transaction.
        List<LifeListBean> list=SqlEnu.Local.cn()
                .getLifeListBeanDao().queryBuilder()
                .where(LifeListBeanDao.Properties.UniqueTime.like("%" + time + "%")).list();//唯一标识值(时间)匹配*
        //删除查找的多个数据
        SqlEnu.Local.cn()
                .getLifeListBeanDao().deleteInTx(list);
    }

    /**
     * 根据id查询
     * @param id
     * @return
     */
    public static List<LifeListBean> findById(long id)
    {
        // id is the primary key, so the list holds one row or none.
        return SqlEnu.Local.cn()
                .getLifeListBeanDao().queryBuilder()
                .where(LifeListBeanDao.Properties.Id.eq(id))
                .list();
    }


}
