/*
 * Wraps the greenDAO session from DaoManager to store, change, delete and read DtuInfo records.
 * Write methods return a boolean: most print any exception and return false, while insertDtu
 * compares the returned row id with -1 and lets exceptions through. queryDtuInfo looks up the
 * record for one DTU number and device index and never returns null.
 */
package com.meltetro.lairunfish.dao;

import android.content.Context;

import com.star.dao.DtuInfoDao;
import com.star.entity.DtuInfo;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 增删改查操作类
 */
public class DtuDao {
    private DaoManager manager;

    public DtuDao(Context context) {
        manager = DaoManager.getInstance(context);
    }

    /**
     * 插入一条纪录
     *
     * @param info
     * @return
     */
    public boolean insertDtu(DtuInfo info) {
        boolean flag = false;
        if (manager.getDaoSession().insert(info) != -1) {
            flag = true;
        }
        return flag;
    }

    /**
     * 在一个事务中插入多条数据
     *
     * @param infos
     * @return
     */
    public boolean insertMultDtu(final List<DtuInfo> infos) {
        boolean flag = false;

        try {
            // One transaction covers the whole list, so a failure partway through keeps none of
            // the rows. insertOrReplace overwrites any existing row that has the same key.
            manager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DtuInfo info : infos) {
                        manager.getDaoSession().insertOrReplace(info);
                    }
                }
            });

            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 修改一条数据
     *
     * @param info
     * @return
     */
    public boolean updateDtu(DtuInfo info) {
        boolean flag = false;
        try {
            manager.getDaoSession().update(info);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除单条记录
     *
     * @param info
     * @return
     */
    public boolean deleteDtu(DtuInfo info) {
        boolean flag = false;
        try {
            //按照id删除
            manager.getDaoSession().delete(info);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除所有记录
     *
     * @return
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            manager.getDaoSession().deleteAll(DtuInfo.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有记录
     *
     * @return
     */
    public List<DtuInfo> listAll() {
        return manager.getDaoSession().loadAll(DtuInfo.class);
    }

    /**
     * 根据主键id查询记录
     *
     * @param key
     * @return
     */
    public DtuInfo listOneDtu(long key) {
        // Returns null when no row has this key.
        return manager.getDaoSession().load(DtuInfo.class, key);
    }

    public DtuInfo queryDtuInfo(String dtu, int index) {
        // The two where calls are combined with AND. unique() gives null when nothing matches and
        // throws when more than one row matches.
        QueryBuilder<DtuInfo> queryBuilder = manager.getDaoSession().queryBuilder(DtuInfo.class);
        DtuInfo info = queryBuilder.where(DtuInfoDao.Properties.DtuNumber.eq(dtu))
                .where(DtuInfoDao.Properties.DeviceIndex.eq(index)).unique();
        // When nothing matches, for example an unknown DTU number, the caller gets an empty new
        // DtuInfo instead of null, so it must check that object's fields to tell a miss from a
        // hit.
        return info == null ? new DtuInfo() : info;
    }
}
