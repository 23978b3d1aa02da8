/*
 * Keeps a local record of cloud video entries in the shared SQLite database through an ORMLite DAO
 * for VideoInfo, looked up by the video_id column and grouped by the uuid column. Lookups by
 * video_id back the add and delete paths, so a single insert is skipped when that id is already
 * stored, and a delete removes the row found for that id. Single add, update and delete report the
 * video id and an operation word to an optional change listener; bulk insertion through addList
 * does not. Database errors are caught and printed, so callers get null, an empty list or no
 * change instead of an exception.
 */
package com.norbetro.valtetro.sql;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.valtetro.ydservice.model.VideoInfo;
import com.norbetro.ydbleapi.util.MyLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/*
* 对本地SQL数据库做操作
* */
public class CloudVideoDao {
    public static final String TAG = "CloudVideoDao";

    private DaoHelper dbHelper;
    /**
     * Both come from the shared DaoHelper; if the DAO lookup throws, videoDao stays null.
     */
    private Dao<VideoInfo,Integer> videoDao;


    public CloudVideoDao(Context context) {
        try {
            dbHelper = DaoHelper.getDaoHelp(context);
            videoDao = dbHelper.getDao(VideoInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose video_id column equals the argument, or null when none matches
     * or the query throws; the whole result list is logged as JSON first.
     */
    public VideoInfo getVideoInfo(String video_id) {
        VideoInfo info = null;
        try {
            List<VideoInfo> list = videoDao.queryForEq("video_id", video_id);
            MyLogger.ddLog(TAG).i("get VideoInfo -list:" + new Gson().toJson(list));
            if (list != null && list.size() > 0) {
                info = list.get(0);
                MyLogger.ddLog(TAG).i("get VideoInfo: success");
            } else {
                MyLogger.ddLog(TAG).i("get VideoInfo: no exist");
            }
        } catch (Exception e) {
            MyLogger.ddLog(TAG).i("getVideoInfo exception");
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Inserts only when getVideoInfo finds no row with the same video_id, so a second add of id
     * "v1" does nothing and fires no listener; the listener gets "add" only after create succeeds.
     */
    public void add(VideoInfo videoInfo) {
        try {
            if(getVideoInfo(videoInfo.getVideo_id()) == null) {
                videoDao.create(videoInfo);
                MyLogger.ddLog(TAG).i("addNoExist VideoInfo: success");
                if (mIORMSQLiteOnChangeListener != null) {
                    mIORMSQLiteOnChangeListener.onChange(videoInfo.getVideo_id(), "add");
                }
            }
        } catch (SQLException e) {
            MyLogger.ddLog(TAG).i("addNoExist VideoInfo: exception");
            e.printStackTrace();
        }
    }

    /**
     * Loads the rows already stored for uuid once, then creates each incoming entry whose video_id
     * is not among them; with stored ids {a, b} and incoming {b, c}, only c is created. A failed
     * create is printed and the loop moves on to the next entry.
     */
    public void addList(List<VideoInfo> videoInfoList,String uuid) {
        //缓存获取到的数据
        List<VideoInfo> videoInfos = queryForAll(uuid);
        for (int i = 0; i < videoInfoList.size(); i++) {
            boolean exists = false;
            for (int j = 0; j < videoInfos.size(); j++) {
                if(videoInfos.get(j).getVideo_id().equals(videoInfoList.get(i).getVideo_id())){
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                //本地不存在请求获取到的视频数据，添加到本地
                try {
                    videoDao.create(videoInfoList.get(i));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ORMLite picks the row by the object's id field, not by video_id; the listener is told
     * "update" only when no exception is thrown.
     */
    public void update(VideoInfo videoInfo) {
        try {
            videoDao.update(videoInfo);
            if (mIORMSQLiteOnChangeListener != null) {
                mIORMSQLiteOnChangeListener.onChange(videoInfo.getVideo_id(), "update");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the row returned by getVideoInfo, so only the first match for that video_id is
     * removed; an unknown id is logged and the listener is not called.
     */
    public void delete(String video_id) {
        try {
            VideoInfo videoInfo = getVideoInfo(video_id);
            if(videoInfo != null) {
                videoDao.delete(videoInfo);
                MyLogger.ddLog(TAG).i("delete VideoInfo :success");
                if (mIORMSQLiteOnChangeListener != null) {
                    mIORMSQLiteOnChangeListener.onChange(video_id, "delete");
                }
            } else {
                MyLogger.ddLog(TAG).i("delete VideoInfo: no exist" + video_id);
            }
        }catch (Exception e) {
            MyLogger.ddLog(TAG).i("delete VideoInfo :exception");
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows whose uuid column equals the argument; if the query throws, the empty list
     * created first is returned.
     */
    public List<VideoInfo> queryForAll(String uuid) {
        List<VideoInfo> infoList = new ArrayList<>();
        try {
            infoList = videoDao.queryForEq("uuid", uuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infoList;
    }


    /**
     * operate is "add", "update" or "delete", as sent by the methods above.
     */
    public interface IORMSQLiteOnChangeListener{
        public void onChange(String video_id, String operate);
    }

    /**
     * Optional; while null, changes are not reported.
     */
    private CloudVideoDao.IORMSQLiteOnChangeListener mIORMSQLiteOnChangeListener;
    public void setIORMSQLiteOnChangeListener(CloudVideoDao.IORMSQLiteOnChangeListener onChangeListener) {
        mIORMSQLiteOnChangeListener = onChangeListener;
    }
}
