/*
 * Thin wrapper over the ORMLite DAO for WifiInfo in the shared database: add, delete and update
 * pass the object straight through, and the queries return one row by numeric id or all rows. Each
 * SQLException is printed and swallowed, so a failure leaves the table unchanged and queries fall
 * back to null or an empty list.
 */
package com.norbetro.valtetro.sql;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valtetro.ydservice.model.WifiInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WifiDao {

    private DaoHelper dbHelper;
    private Dao<WifiInfo,Integer> wifiDao;

    public WifiDao(Context context) {
        try {
            dbHelper = DaoHelper.getDaoHelp(context);
            wifiDao = dbHelper.getDao(WifiInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(WifiInfo wifiInfo) {
        try {
            wifiDao.create(wifiInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void delete(WifiInfo wifi) {
        try {
            wifiDao.delete(wifi);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void update(WifiInfo wifi) {
        try {
            wifiDao.update(wifi);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Null both when no row has this id and when the query fails.
     */
    public WifiInfo queryForId(int id) {
        WifiInfo wifi = null;
        try {
            wifi = wifiDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return wifi;
    }
    public List<WifiInfo> queryForAll() {
        List<WifiInfo> infoList = new ArrayList<WifiInfo>();
        try {
            infoList = wifiDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infoList;
    }
}
