/*
 * Keeps the app's bound devices in four in-memory lists: locks, base stations, sensors and
 * camera-type devices. Each list is mirrored to its own private file through Java object
 * serialization. A single shared instance is built on the first getInstance call that has a
 * non-null context, and its constructor loads all four files. The add, replace, delete and clear
 * methods change a list and then call syncDevicesToFile, which rewrites all four files. Several
 * getters call syncDevicesFromFile first, so the file contents replace memory on those reads. The
 * getters hand out the live lists, and edits made through them reach disk only on the next write.
 */
package com.norbetro.valtetro.Manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Description: 绑定设备信息管理
 */
public class DeviceInfoManager {

    private static final String TAG = "DeviceInfoManager";

    /**
     * Role codes compared with getRole(); getManagerRoleDeviceCnt counts only entries equal to
     * ROLE_MASTER.
     */
    public static final int ROLE_MASTER = 1;
    public static final int ROLE_SLAVER = 2;
    /**
     * Once created, this instance is returned to every caller, whatever context they pass.
     */
    private static DeviceInfoManager mManager;
    /**
     * Application context is what openFileInput and openFileOutput are called on.
     */
    private Context mContext;
    /**
     * Held in ascending getTime order after addLockerInfo; replaceLockList and replaceLockerInfo
     * keep whatever order they are given.
     */
    private ArrayList<LockInfo> mLockers = new ArrayList<>();
    private ArrayList<CenterInfo> mCenters = new ArrayList<>();
    private ArrayList<SensorInfo> mSensors = new ArrayList<>();

    /**
     * Holds CatCameraInfo entries, persisted under FILE_DOOR_MIRROR_DATA.
     */
    private ArrayList<CatCameraInfo> mDoorMirrors = new ArrayList<>();

    /**
     * Names of files in app-private storage; each file holds one serialized ArrayList of its
     * device type.
     */
    private static final String FILE_LOCKER_DATA = "lockers";
    private static final String FILE_CENTER_DATA = "centers";
    private static final String FILE_SENSOR_DATA = "sensors";
    private static final String FILE_DOOR_MIRROR_DATA = "door_mirrors";

    private DeviceInfoManager(Context c) {
        // Taking the application context means the singleton holds no reference to the caller's
        // own context.
        mContext = c.getApplicationContext();
        // When no files exist yet, every read fails and all four lists stay empty.
        syncDevicesFromFile();
    }

    /**
     * 获取调用句柄
     * @return DeviceInfoManager
     */
    public static DeviceInfoManager getInstance(Context c) {
        // A null context only matters before the instance exists; afterwards it is ignored.
        if(mManager == null) {
            if (c == null) {
                // Callers must handle null here when nothing was created yet and no context was
                // given.
                return null;
            } else {
                mManager = new DeviceInfoManager(c);
            }
        }
        return mManager;
    }

    //以下是门锁设备数据管理操作
    public class LockerComparator implements Comparator<LockInfo> {

        @Override
        public int compare(LockInfo o1, LockInfo o2) {
            // Orders lockers ascending by getTime. For example, times 5 and 3 return 1, so the
            // locker with time 3 sorts first.
            if (o1.getTime() > o2.getTime()) {
                return 1;
            } else if (o1.getTime() < o2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 添加门锁设备到缓存（内存和文件缓存）
     * @param lockerInfo 门锁信息
     */
    public synchronized void addLockerInfo(LockInfo lockerInfo) {
        // No uuid duplicate check, so adding the same lock twice keeps two entries. The list is
        // sorted before the write, so the file stores time order.
        mLockers.add(lockerInfo);
        //排序
        sortByCreateTime();
        syncDevicesToFile();
    }

    /**
     * 替换门锁列表（同步服务器数据到内存）
     * @param infoList 门锁列表
     */
    public synchronized void replaceLockList(ArrayList<LockInfo> infoList) {
        // The list is cleared before the copy, so a null infoList throws at the loop with memory
        // already empty.
        mLockers.clear();
        for (LockInfo info : infoList) {
            mLockers.add(info);
        }

        // No sort here, so the server's order is what gets stored.
        syncDevicesToFile();
    }

    /**
     * 删除绑定门锁(同时会更新缓存)
     * @param uuid 门锁uuid
     */
    public synchronized void deleteLockerInfo(String uuid) {
        // The list can only be null after setmLockers(null).
        if (mLockers == null) {
            return;
        }

        // Only the first entry with a matching uuid is removed.
        for (int i = 0; i < mLockers.size(); i++) {
            if (TextUtils.equals(mLockers.get(i).getUuid(), uuid)) {
                Log.d(TAG, "delete LockerInfo");
                mLockers.remove(i);
                break;
            }
        }

        // The files are written even when no uuid matched.
        syncDevicesToFile();
    }

    public synchronized void replaceLockerInfo(LockInfo lockerInfo) {
        MyLogger.ddLog(TAG).e("mLockers:"+mLockers);
        // Reloads from file first, so changes made to the in-memory list and not yet written are
        // dropped before the replacement.
        syncDevicesFromFile();
        if (mLockers == null) {
            return;
        }

        for (int i = 0; i < mLockers.size(); i++) {
            // Matching ignores case here, unlike deleteLockerInfo. An entry with a null uuid
            // throws here.
            if (mLockers.get(i).getUuid().equalsIgnoreCase(lockerInfo.getUuid())) {
                Log.d(TAG, "delete LockerInfo");
                mLockers.remove(i);
                // Putting the new entry back at the same index keeps the list's order.
                mLockers.add(i, lockerInfo);
                break;
            }
        }

        syncDevicesToFile();
    }

    /**
     * 获取门锁信息
     * @param uuid 门锁uuid
     * @return 门锁信息结构
     */
    public synchronized LockInfo getLockerInfo(String uuid) {
        // Each call deserializes fresh objects, so two lookups of the same uuid return different
        // instances.
        syncDevicesFromFile();
        if (mLockers != null) {
            for (LockInfo info:mLockers) {
                if (TextUtils.equals(info.getUuid(), uuid)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * 获取门锁个数
     * @return 门锁个数
     */
    public synchronized int getLockerCount() {
        // Counts memory only, with no file reload, unlike getLockerInfo.
        return mLockers.size();
    }

    //以下是基站设备数据管理操作

    /**
     * 添加基站到缓存（内存和文件缓存）
     * @param centerInfo 基站信息
     */
    public synchronized void addCenterInfo(CenterInfo centerInfo) {
        // Centers are not sorted and not checked for duplicates.
        mCenters.add(centerInfo);
        syncDevicesToFile();
    }

    public synchronized void replaceCenterList(ArrayList<CenterInfo> infoList) {
        mCenters.clear();
        for (CenterInfo info : infoList) {
            mCenters.add(info);
        }
        syncDevicesToFile();
    }

    public synchronized void deleteCenterInfo(String uuid) {
        if (mCenters == null) {
            return;
        }
        // Only the first matching center is removed, and the files are rewritten either way.
        for (int i = 0; i < mCenters.size(); i++) {
            if (TextUtils.equals(mCenters.get(i).getUuid(), uuid)) {
                Log.d(TAG, "delete LockerInfo");
                mCenters.remove(i);
                break;
            }
        }

        syncDevicesToFile();
    }

    public synchronized void replaceCenterInfo(CenterInfo centerInfo) {
        if (mCenters == null) {
            return;
        }
        for (int i = 0; i < mCenters.size(); i++) {
            CenterInfo ci = mCenters.get(i);
            if (TextUtils.equals(centerInfo.getUuid(), ci.getUuid())) {
                Log.d(TAG, "replace CenterInfo");
                // The match is removed and the new info appended, so a replaced center moves to
                // the end of the list. With no match, the list is unchanged but still written.
                mCenters.remove(i);
                mCenters.add(centerInfo);
                break;
            }
        }

        syncDevicesToFile();
    }

    /**
     * Searches memory only, with no file reload.
     */
    public synchronized CenterInfo getCenterInfo(String uuid) {
        if (mCenters != null) {
            for (CenterInfo info : mCenters) {
                if (TextUtils.equals(info.getUuid(), uuid)) {
                    return info;
                }
            }
        }

        return null;
    }

    public synchronized int getCenterCount() {
        return mCenters.size();
    }

    /**
     * 判断门锁是否有数据变更
     * @param lockers 门锁数据
     * @return 有变更则返回true
     */
    private synchronized boolean isLockerDataChanged(ArrayList<LockInfo> lockers) {

        // getmLockers reloads from file, so the comparison is against disk contents.
        ArrayList<LockInfo> devices = getmLockers();

        // Different sizes already mean a change. Otherwise each incoming locker must equal some
        // stored one: stored [A] against incoming [A with a new nickname] passes the size test but
        // fails findLockerInfo, so the result is true.
        if (lockers.size() !=  devices.size()) {
            return true;
        }

        for (LockInfo l : lockers) {
            if(!findLockerInfo(l)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在列表中查找门锁数据
     * @param lockInfo
     * @return
     */
    public synchronized boolean findLockerInfo(LockInfo lockInfo) {
        // Linear scan of memory; any stored entry that lockerInfoEqual accepts counts as a hit.
        for (LockInfo li: mLockers) {
            if (lockerInfoEqual(lockInfo, li)) {
                return true;
            }
        }
        //如果查不到，则代表列表已经被更新
        return false;
    }

    /**
     * 判断lockerInfo是否相等
     * @param li1
     * @param li2
     * @return
     */
    private boolean lockerInfoEqual(LockInfo li1, LockInfo li2) {
        Log.e(TAG, "lockerInfoEqual");
        // Only uuid, settings nickname and role are compared, so changes to any other field are
        // not detected. A null getSettings() on either side throws.
        if (!TextUtils.equals(li1.getUuid(), li2.getUuid())) {
            return false;
        }

        if (!TextUtils.equals(li1.getSettings().getNickname(), li2.getSettings().getNickname())) {
            return false;
        }

        if (li1.getRole() != li2.getRole()) {
            return false;
        }

        return true;
    }

    //传感器

    /**
     * 添加传感器到缓存（内存和文件缓存）
     * @param sensorInfo 传感器信息
     */
    public synchronized void addSensorInfo(SensorInfo sensorInfo) {
        // No duplicate check; mergeSensorInfo relies on this for sensors it did not find.
        mSensors.add(sensorInfo);
        syncDevicesToFile();
    }

    /**
     * 替换传感器列表（保留缓存中的在家状态、硬件、地理和网络信息，同时更新到文件）
     * @param sensorInfos 传感器列表
     */
    public synchronized void replaceSensorList(ArrayList<SensorInfo> sensorInfos) {
        MyLogger.ddLog(TAG).e("sensorInfos size before:"+sensorInfos.size());
        // For each incoming sensor, the cached sensor with the same uuid (ignoring case) lends its
        // local-only values. at_home is copied only when nonzero, while hardware info, geo and
        // inet are always copied, even when null in the cache. Example: cached at_home 2 with
        // incoming 0 gives 2; cached 0 keeps the incoming value.
        for (SensorInfo sensorInfo:sensorInfos) {
            for (SensorInfo sensorInfo1 : mSensors) {
                if (sensorInfo.getUuid().equalsIgnoreCase(sensorInfo1.getUuid())) {
                    if (sensorInfo1.getAt_home()!=0) {
                        sensorInfo.setAt_home(sensorInfo1.getAt_home());
                    }
                    sensorInfo.setHardware_info(sensorInfo1.getHardware_info());
                    sensorInfo.setGeo(sensorInfo1.getGeo());
                    sensorInfo.setInet(sensorInfo1.getInet());
                    break;
                }
            }
        }

        MyLogger.ddLog(TAG).e("sensorInfos size:"+sensorInfos.size());
        // The caller's list object itself becomes the cache, so later edits to it by the caller
        // change the cache too.
        mSensors = sensorInfos;
        MyLogger.ddLog(TAG).e("mSensors size:"+sensorInfos.size());
        syncDevicesToFile();
    }

    /**
     * 删除传感器(更新缓存)
     * @param uuid 传感器uuid
     */
    public synchronized void deleteSensorInfo(String uuid) {
        if (mSensors == null) {
            return;
        }

        // Removes only the first uuid match, then writes all files.
        for (int i = 0; i < mSensors.size(); i++) {
            if (TextUtils.equals(mSensors.get(i).getUuid(), uuid)) {
                Log.d(TAG, "delete sensorInfo");
                mSensors.remove(i);
                break;
            }
        }

        syncDevicesToFile();
    }

    /**
     * 根据传感器更新情况，替换缓存中对应的传感器信息
     * @param sensorInfo 传感器信息
     */
    public synchronized void replaceSensorInfo(SensorInfo sensorInfo) {
        if (mSensors == null) {
            return;
        }

        for (int i = 0; i < mSensors.size(); i++) {
            if (TextUtils.equals(mSensors.get(i).getUuid(), sensorInfo.getUuid())) {
                Log.d(TAG, "delete sensorInfo");
                mSensors.remove(i);
                // Appended after removal, so a replaced sensor moves to the end; with no match
                // nothing changes but the files are rewritten.
                mSensors.add(sensorInfo);
                break;
            }
        }

        syncDevicesToFile();
    }

    /**
     * 将传感器信息合并到缓存中对应的传感器，缓存中没有则添加
     * @param sensorInfo 传感器信息
     */
    public synchronized void mergeSensorInfo(SensorInfo sensorInfo) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Fills only fields that are null or zero in the cached sensor from the incoming one, so
        // existing cached values win. Example: cached lqi 30 with incoming 50 stays 30; cached lqi
        // 0 becomes 50.
        if (mSensors == null) {
            return;
        }

        SensorInfo sensor = null;
        boolean old = false;
        // There is no break, so every cached entry whose uuid matches (ignoring case) is merged.
        // After the loop, sensor is the last element scanned, not necessarily a match.
        for (int i = 0; i < mSensors.size(); i++) {
            sensor = mSensors.get(i);
            if (mSensors.get(i).getUuid().equalsIgnoreCase(sensorInfo.getUuid())) {
                if (mSensors.get(i).getMaster() == null) {
                    mSensors.get(i).setMaster(sensorInfo.getMaster());
                }
                if (mSensors.get(i).getModel() == null) {
                    mSensors.get(i).setModel(sensorInfo.getModel());
                }
                if (mSensors.get(i).getName() == null) {
                    mSensors.get(i).setName(sensorInfo.getName());
                }
                if (mSensors.get(i).getNickname() == null) {
                    mSensors.get(i).setNickname(sensorInfo.getNickname());
                }
                if (mSensors.get(i).getParent() == null) {
                    mSensors.get(i).setParent(sensorInfo.getParent());
                }
                if (mSensors.get(i).getUserid() == null) {
                    mSensors.get(i).setUserid(sensorInfo.getUserid());
                }
                if (mSensors.get(i).getSn() == null) {
                    mSensors.get(i).setSn(sensorInfo.getSn());
                }
                if (mSensors.get(i).getBrand() == null) {
                    mSensors.get(i).setBrand(sensorInfo.getBrand());
                }
                // Zero in a numeric field is treated as unset, so a genuine zero reading is
                // overwritten by the incoming value.
                if (mSensors.get(i).getLqi() == 0) {
                    mSensors.get(i).setLqi(sensorInfo.getLqi());
                }
                if (mSensors.get(i).getAccepted() == 0) {
                    mSensors.get(i).setAccepted(sensorInfo.getAccepted());
                }
                if (mSensors.get(i).getDev_pos() == 0) {
                    mSensors.get(i).setDev_pos(sensorInfo.getDev_pos());
                }
                if (mSensors.get(i).getDf() == 0) {
                    mSensors.get(i).setDf(sensorInfo.getDf());
                }
                if (mSensors.get(i).getLow_power() == 0) {
                    mSensors.get(i).setLow_power(sensorInfo.getLow_power());
                }
                if (mSensors.get(i).getOpen_state() == 0) {
                    mSensors.get(i).setOpen_state(sensorInfo.getOpen_state());
                }
                if (mSensors.get(i).getPower() == 0) {
                    mSensors.get(i).setPower(sensorInfo.getPower());
                }
                if (mSensors.get(i).getRole() == 0) {
                    mSensors.get(i).setRole(sensorInfo.getRole());
                }
                if (mSensors.get(i).getBind_time() == 0) {
                    mSensors.get(i).setBind_time(sensorInfo.getBind_time());
                }
                if (mSensors.get(i).getCtime() == 0) {
                    mSensors.get(i).setCtime(sensorInfo.getCtime());
                }
                if (mSensors.get(i).getDecive_type() == 0) {
                    mSensors.get(i).setDecive_type(sensorInfo.getDecive_type());
                }
                if (mSensors.get(i).getDf_refreshtime() == 0) {
                    mSensors.get(i).setDf_refreshtime(sensorInfo.getDf_refreshtime());
                }
                if (mSensors.get(i).getLow_power_time() == 0) {
                    mSensors.get(i).setLow_power_time(sensorInfo.getLow_power_time());
                }
                if (mSensors.get(i).getLqi_refreshtime() == 0) {
                    mSensors.get(i).setLqi_refreshtime(sensorInfo.getLqi_refreshtime());
                }
                if (mSensors.get(i).getOnoff_line() == 0) {
                    mSensors.get(i).setOnoff_line(sensorInfo.getOnoff_line());
                }
                if (mSensors.get(i).getOnoff_time() == 0) {
                    mSensors.get(i).setOnoff_time(sensorInfo.getOnoff_time());
                }
                if (mSensors.get(i).getOpen_state_time() == 0) {
                    mSensors.get(i).setOpen_state_time(sensorInfo.getOpen_state_time());
                }
                if (mSensors.get(i).getPower_refreshtime() == 0) {
                    mSensors.get(i).setPower_refreshtime(sensorInfo.getPower_refreshtime());
                }
                if (mSensors.get(i).getTime() == 0) {
                    mSensors.get(i).setTime(sensorInfo.getTime());
                }
                // Unlike the fields above, hardware info, inet and geo are taken from the incoming
                // sensor whenever it supplies them.
                if (sensorInfo.getHardware_info() != null) {
                    mSensors.get(i).setHardware_info(sensorInfo.getHardware_info());
                }
                if (sensorInfo.getInet() != null) {
                    mSensors.get(i).setInet(sensorInfo.getInet());
                }
                if (sensorInfo.getGeo() != null) {
                    MyLogger.ddLog(TAG).e("sensorInfo.getGeo().getLat():"+sensorInfo.getGeo().getLat());
                    mSensors.get(i).setGeo(sensorInfo.getGeo());
                }
                old = true;
            }
        }
        if (sensor != null) {
            Log.d(TAG, "Lqi refresh time:"+sensor.getCtime());
        }
        // An unmatched sensor is appended through addSensorInfo, which writes the files; the sync
        // below then writes them again.
        if (!old) {
            addSensorInfo(sensorInfo);
        }
        syncDevicesToFile();
    }

    /**
     * 获取传感器信息
     * @param uuid 传感器uuid
     * @return 传感器对象
     */
    public synchronized SensorInfo getSensorInfo(String uuid) {
        if (mSensors != null) {
            for (SensorInfo info : mSensors) {
                if (TextUtils.equals(info.getUuid(), uuid)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * 获取缓存中传感器对象个数
     * @return 传感器对象个数
     */
    public synchronized int getSensorCount() {
        // Reloads from file before counting, unlike getLockerCount and getCenterCount.
        syncDevicesFromFile();
        return mSensors.size();
    }

    public synchronized ArrayList<SensorInfo> getmSensors() {
        syncDevicesFromFile();
        // Returns the live list; changes through it persist only when a later method writes the
        // files.
        return mSensors;
    }

    //猫眼
    public synchronized CatCameraInfo getCatCameraInfo(String uuid) {
        if (mDoorMirrors != null) {
            for (CatCameraInfo info : mDoorMirrors) {
                if (TextUtils.equals(info.getUuid(), uuid)) {
                    return info;
                }
            }
        }

        return null;
    }

    public synchronized void replaceCatCameraList(ArrayList<CatCameraInfo> catCameraInfos) {
        MyLogger.ddLog(TAG).e("catCameraInfos size before:"+catCameraInfos.size());
        // Same merge as replaceSensorList: at_home is kept when the cached value is nonzero, and
        // hardware info, geo and inet always come from the cached camera with a matching uuid.
        for (CatCameraInfo catCameraInfo:catCameraInfos) {
            for (CatCameraInfo catCameraInfo1:mDoorMirrors) {
                if (catCameraInfo.getUuid().equalsIgnoreCase(catCameraInfo1.getUuid())) {
                    if (catCameraInfo1.getAt_home()!=0) {
                        catCameraInfo.setAt_home(catCameraInfo1.getAt_home());
                    }
                    catCameraInfo.setHardware_info(catCameraInfo1.getHardware_info());
                    catCameraInfo.setGeo(catCameraInfo1.getGeo());
                    catCameraInfo.setInet(catCameraInfo1.getInet());
                    break;
                }
            }
        }

        MyLogger.ddLog(TAG).e("catCameraInfos size:"+catCameraInfos.size());
        // The caller's list becomes the cache object itself.
        mDoorMirrors = catCameraInfos;
        MyLogger.ddLog(TAG).e("catCameraInfos size:"+catCameraInfos.size());
        syncDevicesToFile();
    }

    public synchronized ArrayList<CatCameraInfo> getCatCameras() {
        // Reloads from file, then returns the live list.
        syncDevicesFromFile();
        return mDoorMirrors;
    }

    /**
     * 从缓存文件中读取绑定设备信息到内存，读取失败时保留内存中的数据
     * @return 总是返回true
     */
    private synchronized boolean syncDevicesFromFile() {
        // Each file is read on its own. A list is cleared only after readObject succeeds, so a
        // missing or unreadable file, or any exception, leaves that list's memory as it was. The
        // return value is always true.
        ArrayList<LockInfo> lockerArray = new ArrayList<>();
        try {
            FileInputStream fis = mContext.openFileInput(FILE_LOCKER_DATA);
            ObjectInputStream ois = new ObjectInputStream(fis);
            lockerArray = (ArrayList<LockInfo>)ois.readObject();
            // clear plus addAll fills the existing list object instead of swapping the reference,
            // so lists handed out earlier see the reloaded data. That includes a caller's list
            // adopted by replaceSensorList or replaceCatCameraList.
            mLockers.clear();
            mLockers.addAll(lockerArray);
            Log.d(TAG, "取出门锁信息到"+mLockers.size());
            ois.close();
            fis.close();
        } catch (Exception e) {
        }

        ArrayList<CenterInfo> centerArray = new ArrayList<>();
        try {
            FileInputStream fis = mContext.openFileInput(FILE_CENTER_DATA);
            ObjectInputStream ois = new ObjectInputStream(fis);
            centerArray = (ArrayList<CenterInfo>)ois.readObject();
            mCenters.clear();
            mCenters.addAll(centerArray);
            ois.close();
            fis.close();
        } catch (Exception e) {
        }

        ArrayList<SensorInfo> sensorArray = new ArrayList<>();
        try {
            FileInputStream fis = mContext.openFileInput(FILE_SENSOR_DATA);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sensorArray = (ArrayList<SensorInfo>)ois.readObject();
            mSensors.clear();
            mSensors.addAll(sensorArray);
            ois.close();
            fis.close();
        } catch (Exception e) {
        }

        ArrayList<CatCameraInfo> catArray = new ArrayList<>();
        try {
            FileInputStream fis = mContext.openFileInput(FILE_DOOR_MIRROR_DATA);
            ObjectInputStream ois = new ObjectInputStream(fis);
            catArray = (ArrayList<CatCameraInfo>)ois.readObject();
            mDoorMirrors.clear();
            mDoorMirrors.addAll(catArray);
            ois.close();
            fis.close();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 清空绑定设备数据
     */
    public synchronized void clear() {
        // Writing the emptied lists means the next load from file also yields empty lists.
        mLockers.clear();
        mCenters.clear();
        mSensors.clear();
        mDoorMirrors.clear();
        syncDevicesToFile();
    }

    /**
     * 缓存绑定设备到Android文件缓存中
     */
    private synchronized void syncDevicesToFile() {
           //缓存门锁列表
            if (mLockers != null) {
                // Every call rewrites all four files, even when one list changed. MODE_PRIVATE
                // replaces each file's old contents, and an IOException on one file is only
                // printed, so the remaining files are still written.
                Log.d(TAG, "保存门锁信息到文件"+mLockers.size());
                try {
                    FileOutputStream fos = mContext.openFileOutput(FILE_LOCKER_DATA, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(mLockers);
                    oos.close();
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //缓存基站列表
            if (mCenters != null) {
                try {
                    FileOutputStream fos = mContext.openFileOutput(FILE_CENTER_DATA, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(mCenters);
                    oos.close();
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //缓存传感器列表
            if (mSensors != null) {
                MyLogger.ddLog(TAG).e("save mSensors:"+mSensors.size());
                try {
                    FileOutputStream fos = mContext.openFileOutput(FILE_SENSOR_DATA, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(mSensors);
                    oos.close();
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //缓存猫眼等设备列表
            if (mDoorMirrors != null) {
                MyLogger.ddLog(TAG).e("save mDoorMirrors:"+mDoorMirrors.size());
                try {
                    FileOutputStream fos = mContext.openFileOutput(FILE_DOOR_MIRROR_DATA, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(mDoorMirrors);
                    oos.close();
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }

    public synchronized void sortByCreateTime() {
        // Sorting is skipped for zero or one entry.
        if (mLockers != null && mLockers.size() > 1) {
            LockerComparator c = new LockerComparator();
            Collections.sort(mLockers, c);
        }
    }

    /**
     * Counts master-role entries across locks and base stations only; sensors and cameras are not
     * counted. Example: two master locks plus one master center gives 3.
     */
    public synchronized int getManagerRoleDeviceCnt() {
        int count = 0;
        if (mLockers != null && mLockers.size()> 0) {
            for (LockInfo lockInfo : mLockers) {
                if (lockInfo.getRole() == ROLE_MASTER) {
                    count++;
                }
            }
        }

        if (mCenters != null && mCenters.size() > 0) {
            for (CenterInfo centerInfo : mCenters) {
                if (centerInfo.getRole() == ROLE_MASTER) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Swaps the reference without writing files, so the next syncDevicesFromFile fills this new
     * list from disk if the centers file reads.
     */
    public void setmCenters(ArrayList<CenterInfo> mCenters) {
        this.mCenters = mCenters;
    }

    public ArrayList<CenterInfo> getmCenters() {
        // Reloads from file, then returns the live list.
        syncDevicesFromFile();
        return mCenters;
    }

    public ArrayList<LockInfo> getmLockers() {
        // Reloads from file, then returns the live list; isLockerDataChanged depends on this
        // reload.
        syncDevicesFromFile();
        return mLockers;
    }

    public void setmLockers(ArrayList<LockInfo> mLockers) {
        // Swaps the reference without writing files, and unlike most methods here it is not
        // synchronized. Passing null makes the null guards in deleteLockerInfo and
        // replaceLockerInfo take effect.
        this.mLockers = mLockers;
    }
}
