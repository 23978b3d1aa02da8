/*
 * Opens the app's SQLite database through ORMLite and owns its schema: the VideoInfo and WifiInfo
 * tables are created when the database is first made, and any version change drops both tables and
 * creates them again, so stored rows do not survive an upgrade. One shared instance from
 * getDaoHelp backs the DAO classes. Exceptions while creating or dropping tables are caught and
 * discarded without logging.
 */
package com.norbetro.valtetro.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valtetro.ydservice.model.VideoInfo;
import com.valtetro.ydservice.model.WifiInfo;
import com.norbetro.ydbleapi.util.MyLogger;

public class DaoHelper extends OrmLiteSqliteOpenHelper {

    public static final String TAG = "DaoHelper";
    // 数据库名
    private static final String DATABASE_NAME = "sqlite-valtetro.db";
    // 数据库版本
    private static final int VERSION = 4;
    /**
     * Cached VideoInfo DAO for the no-argument getDao; cleared in close.
     */
    private Dao<VideoInfo , Integer> dao;
    private static DaoHelper daoHelp;
    /**
     * Private, so instances come only from getDaoHelp.
     */
    private DaoHelper(Context context){
        super(context, DATABASE_NAME, null, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            //表创建
            TableUtils.createTable(connectionSource,VideoInfo.class);
            TableUtils.createTable(connectionSource, WifiInfo.class);
            MyLogger.ddLog(TAG).i("--ormlite:--onCreate:");
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            //表删除
            TableUtils.dropTable(connectionSource,VideoInfo.class,true);
            TableUtils.dropTable(connectionSource, WifiInfo.class, true);
            //表创建
            TableUtils.createTable(connectionSource,VideoInfo.class);
            TableUtils.createTable(connectionSource, WifiInfo.class);

            MyLogger.ddLog(TAG).i("--ormlite:--onCreate:");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; only the
     * Context of the first call is used.
     */
    public static synchronized DaoHelper getDaoHelp(Context context) {
        if (daoHelp == null) {
            synchronized (DaoHelper.class) {
                if (daoHelp == null) {
                    daoHelp = new DaoHelper(context);
                }
            }
        }
        return daoHelp;
    }

    /**
     * Fetches the VideoInfo DAO once and reuses it; if ORMLite throws, the exception is dropped
     * and null is returned until a later call succeeds.
     */
    public Dao<VideoInfo ,Integer> getDao() {
        try {
            if(dao == null) {
                dao = super.getDao(VideoInfo.class);
            }
        } catch (Exception e){
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        MyLogger.ddLog(TAG).i("--ormlite:--close:");
        // Clearing the cache makes the next getDao fetch a new DAO from ORMLite.
        dao = null;
    }
}
