/*
 * Wraps the greenDAO session from DaoManager to store, change, delete and read DataInfo records.
 * Write methods report success as a boolean: most catch any exception, print it and return false,
 * while insertData checks the returned row id against -1. queryDataInfo bypasses the session, runs
 * raw SQL on the helper's database and copies the columns into a new DataInfo by hand.
 */
package com.meltetro.lairunfish.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.star.entity.DataInfo;

import java.util.List;

public class DataDao {
    private DaoManager manager;

    public DataDao(Context context) {
        manager = DaoManager.getInstance(context);
    }

    /**
     * 插入一条记录
     *
     * @param info
     * @return
     */
    public synchronized boolean insertData(DataInfo info) {
        boolean flag = false;
        // insert returns the new row id, and -1 means the row was not written; with no try block
        // here, any exception goes straight to the caller.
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
    public boolean insertMultData(final List<DataInfo> infos) {
        boolean flag = false;
        try {
            // All inserts run in one transaction, so if any one throws, none are kept and false is
            // returned. insertOrReplace overwrites a stored row that has the same key instead of
            // failing, and a null list throws inside the loop, which also yields false.
            manager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DataInfo info : infos) {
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
    public synchronized boolean updateData(DataInfo info) {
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
    public boolean deleteData(DataInfo info) {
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
            manager.getDaoSession().deleteAll(DataInfo.class);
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
    public List<DataInfo> listAll() {
        return manager.getDaoSession().loadAll(DataInfo.class);
    }

    /**
     * 根据主键id查询记录
     *
     * @param key
     * @return
     */
    public DataInfo listOneData(long key) {
        // Returns null when no row has this primary key.
        return manager.getDaoSession().load(DataInfo.class, key);
    }

    /**
     * 按DTU编号、设备序号和日期查询数据，无结果时返回null
     */
    public DataInfo queryDataInfo(String dtu, int index, String date) {
        Cursor c;
        int id, deviceIndex;
        String dtu_number, dat, result;
        SQLiteDatabase sqLiteDatabase = manager.getHelper().getWritableDatabase();
        String sql = "select * from DATA_INFO where DTU_NUMBER =?"
                + "and DATE =?"
                + "and DEVICE_INDEX =?";
        // Arguments must follow the order of the placeholders: DTU_NUMBER, then DATE, then
        // DEVICE_INDEX. index is bound as text, so 3 becomes "3", and a null dtu or date is bound
        // as the text "null".
        c = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(dtu), String.valueOf(date), String.valueOf(index)});
        DataInfo info = null;
        // Each matching row builds a new DataInfo that replaces the previous one, so with several
        // matches the last row read is returned; with no match, info stays null.
        while (c.moveToNext()) {
            // _id is read as an int and widened to long for setId.
            id = c.getInt(c.getColumnIndex("_id"));
            dtu_number = c.getString(c.getColumnIndex("DTU_NUMBER"));
            deviceIndex = c.getInt(c.getColumnIndex("DEVICE_INDEX"));
            dat = c.getString(c.getColumnIndex("DATE"));
            result = c.getString(c.getColumnIndex("RESULT"));
            info = new DataInfo();
            info.setId((long) id);
            info.setDtuNumber(dtu_number);
            info.setDeviceIndex(deviceIndex);
            info.setDate(dat);
            info.setResult(result);
        }
        // The cursor is closed only after every field has been copied out, so the returned object
        // does not depend on it.
        c.close();
        return info;
    }
}
