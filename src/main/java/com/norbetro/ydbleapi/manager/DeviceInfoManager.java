/*
 * Keeps a phone's smart-lock data in one shared singleton that saves everything to app-private
 * files with Java object serialization. Lockers, gateways, Bluetooth keys and a uuid-to-address
 * map are held in fields. Lockers and keys are reloaded from their files by most readers, so each
 * file, not the field, decides what callers see. Passwords, open-door history, fingerprints and
 * NFC cards are not cached: each call reads the list for one lock, changes it and writes it back.
 * Their file names come from the lock uuid from index 10 onward plus a fixed suffix. Server data
 * enters through updateLockList, updatePwdLocal and updateHistoryLocal, which merge it with what
 * is stored.
 */
package com.norbetro.ydbleapi.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.GatewayInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";
    /**
     * Value codes for mNetStatus, which starts as NET_STATUS_OFFLINE and changes only through
     * setNetStatus.
     */
    public static final int NET_STATUS_ONLINE = 0x01;
    public static final int NET_STATUS_OFFLINE = 0x02;
    // 连接超时
    public static final int NET_CONNECT_TIME_OUT = 0x03;
    public static final int ROLE_MASTER = 1;
    public static final int ROLE_SLAVER = 2;
    private Context mContext;
    /**
     * Kept sorted by creation time by addLockerInfo and saved to FILE_LOCKER_DATA; getters refill
     * it from that file.
     */
    private ArrayList<LockerInfo> mLockers = new ArrayList<LockerInfo>();
    private ArrayList<GatewayInfo> mCenters = new ArrayList<GatewayInfo>();
    /**
     * Saved under a file named after mUserName, so each logged-in account has its own key list.
     */
    private ArrayList<BleKeyInfo> mBleKeyList = new ArrayList<BleKeyInfo>(); //本地蓝牙钥匙

    private HashMap<String, String> mAddrs = new HashMap<>();// 地址管理

    private String mUserName; // 用户登录账号
    private static DeviceInfoManager mManager;

    private static final String FILE_LOCKER_DATA = "lockers";
    private static final String FILE_CENTER_DATA = "centers";
    private static final String FILE_PWD_DATA = "pwds";
    private static final String FILE_HISTORY_DATA = "historys";

    // 服务器网络状态
    private int mNetStatus = NET_STATUS_OFFLINE;

    /**
     * The first call with a non-null context creates the instance from the application context;
     * later calls ignore the argument. Before that, a null context gives null. The check and
     * assignment are not synchronized.
     */
    public static DeviceInfoManager getInstance(Context context) {
        if (mManager == null) {
            if (context == null) {
                return null;
            }
            mManager = new DeviceInfoManager(context.getApplicationContext());
        }
        return mManager;
    }

    private DeviceInfoManager(Context context) {
        mContext = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        boolean isBleOpen = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // The account name is read only on devices that report Bluetooth LE support; otherwise
        // mUserName stays null until setUserName runs, and key file names start with the text
        // null.
        if (isBleOpen) {
            mUserName = YDBleManager.getInstance().getPhoneNum();
        }
        // Loads any saved lockers at once, so the list is filled before the first getter call.
        syncDevicesFromFile();
    }

    /**
     * Rereads the account name, which switches the key file that later key reads and writes use.
     */
    public void setUserName() {
        mUserName = YDBleManager.getInstance().getPhoneNum();
    }

    /**
     * Sorts and writes the whole list on every add, so the file always holds the list in
     * creation-time order.
     */
    public synchronized void addLockerInfo(LockerInfo di) {
        mLockers.add(di);
        sortByCreateTime();
        syncDevicesToFile();
    }

    /**
     * Orders lockers oldest first by createTime; ties return 0, and since Collections.sort is
     * stable, tied lockers keep their insertion order.
     */
    public class LockerComparator implements Comparator<LockerInfo> {
        @Override
        public int compare(LockerInfo device1, LockerInfo device2) {
            if (device1.getCreateTime() > device2.getCreateTime()) {
                return 1;
            }
            if (device1.getCreateTime() < device2.getCreateTime()) {
                return -1;
            }
            return 0;
        }
    }

    // 按照创建时间排序
    public synchronized void sortByCreateTime() {
        if (mLockers != null && mLockers.size() > 1) {
            LockerComparator lockerComparator = new LockerComparator();
            Collections.sort(mLockers, lockerComparator);
        }
    }


    /**
     * Returns true only when a stored locker matches on every field lockerInfoEqual compares, so a
     * changed power or online value makes it false even with the same uuid.
     */
    public synchronized boolean findLockerInfo(LockerInfo di) {
        for (LockerInfo tmp : mLockers) {
            if (lockerInfoEqual(di, tmp)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean findCenterInfo(GatewayInfo di) {
        for (GatewayInfo tmp : mCenters) {
            if (centerInfoEqual(di, tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike findLockerInfo, this matches on uuid alone and uses equals on the stored uuid, so a
     * stored locker with a null uuid throws here.
     */
    public synchronized boolean findLockInfoById(String id) {
        for (LockerInfo tmp : mLockers) {
            if (tmp.getUuid().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares uuid, power, online, role, accepted, parent, createTime and the key's token and AES
     * secret; other fields such as the name are not checked.
     */
    private boolean lockerInfoEqual(LockerInfo device1, LockerInfo device2) {
        Log.e(TAG, "lockerInfoEqual");
        if (!TextUtils.equals(device1.getUuid(), device2.getUuid())) {
            return false;
        }
        if (device1.getPower() != device2.getPower()) {
            return false;
        }
        if (device1.getOnline() != device2.getOnline()) {
            return false;
        }
        if (device1.getRole() != device2.getRole()) {
            return false;
        }
        if (device1.getAccepted() != device2.getAccepted()) {
            return false;
        }
        if (!TextUtils.equals(device1.getParent(), device2.getParent())) {
            return false;
        }
        if (device1.getCreateTime() != device2.getCreateTime()) {
            return false;
        }
        BleKeyInfo bleKey1 = device1.getBleKey();
        BleKeyInfo bleKey2 = device2.getBleKey();
        // Keys count as equal when both are the same object or both are non-null with equal token
        // and secret. One null and one set key, or a differing token, makes the lockers differ.
        if (bleKey1 != bleKey2 && (bleKey1 == null || bleKey2 == null
                || !TextUtils.equals(bleKey1.getToken(), bleKey2.getToken())
                || !TextUtils.equals(bleKey1.getAesSecret(), bleKey2.getAesSecret()))) {
            Log.d(TAG, "蓝牙钥匙发生改变");
            return false;
        }
        return true;
    }

    /**
     * Gateways match on uuid, online state and nickname only.
     */
    private boolean centerInfoEqual(GatewayInfo device1, GatewayInfo device2) {
        if (!TextUtils.equals(device1.getUuid(), device2.getUuid())) {
            return false;
        }
        if (device1.getOnline() != device2.getOnline()) {
            return false;
        }
        if (!TextUtils.equals(device1.getNickname(), device2.getNickname())) {
            return false;
        }
        return true;
    }

    // 该智能门锁是否没有绑定网关
    public boolean lockIsNoCenter(String lockerUuid) {
        // True when the stored locker's parent is the text GOD in any letter case; each
        // getLockerInfo call here reloads the locker file, so the file is read up to three times.
        return getLockerInfo(lockerUuid) != null && getLockerInfo(lockerUuid).getParent() != null
                && getLockerInfo(lockerUuid).getParent().equalsIgnoreCase("GOD");
    }

    // 密码管理
    public ArrayList<LockPasswordInfo> syncPwdFromFile(String uuidFront) {
        // Starts empty so a missing or unreadable file, or a uuid shorter than 10 characters,
        // yields an empty list rather than null.
        ArrayList<LockPasswordInfo> pwds = new ArrayList<LockPasswordInfo>();
        try {
            MyLogger.ddLog(TAG).e("uuid.substring(10):" + uuidFront.substring(10));
            // The file name is the uuid from index 10 on plus the suffix: a uuid ABCDEFGHIJ1234
            // reads 1234pwds.
            FileInputStream fis = mContext.openFileInput(uuidFront.substring(10) + FILE_PWD_DATA);
            ObjectInputStream ois = new ObjectInputStream(fis);
            pwds = (ArrayList<LockPasswordInfo>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pwds;
    }

    // / <summary>
    // / 同步密码管理列表到文件
    // / </summary>
    public void syncPwdToFile(ArrayList<LockPasswordInfo> pwds, String uuidFront) {
        // Each entry's password value is blanked before writing, so the saved list never holds
        // password values. This changes the caller's objects too, not just the file copy.
        if (pwds != null) {
            for (int i = 0; i < pwds.size(); i++) {
                pwds.get(i).setPwdValue("");
            }
        }
        try {
            // Here substring sits inside the try, but a too-short uuid throws
            // StringIndexOutOfBoundsException, which neither catch clause handles, so it reaches
            // the caller.
            FileOutputStream fos = mContext.openFileOutput(uuidFront.substring(10) + FILE_PWD_DATA, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pwds);
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file each call; 0 when the file is missing.
     */
    public int getPwdCount(String uuidFront) {
        return syncPwdFromFile(uuidFront).size();
    }

    public int getTempCount(String uuidFront) {
        int count = 0;
        ArrayList<LockPasswordInfo> pwds = syncPwdFromFile(uuidFront);
        for (LockPasswordInfo lockerPwd : pwds) {
            // Entries with no user id, null or empty, are counted as temporary passwords.
            if (lockerPwd.getUserid() == null || lockerPwd.getUserid().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces the first entry with this id at the same position; if none matches, the list is
     * written back unchanged.
     */
    public synchronized void updatePwd(String uuidFront, int pwdId, LockPasswordInfo lockerParsswordNTF) {
        ArrayList<LockPasswordInfo> pwds = syncPwdFromFile(uuidFront);
        for (int i = 0; i < pwds.size(); i++) {
            LockPasswordInfo lockpwd = pwds.get(i);
            if (lockpwd.getId() == pwdId) {
                pwds.remove(i);
                pwds.add(i, lockerParsswordNTF);
                break;
            }
        }
        syncPwdToFile(pwds, uuidFront);
    }

    /**
     * The read never returns null, so this guard does not fire; the method replaces the first
     * matching id in place or appends when no id matches.
     */
    public synchronized void addPwd(String uuidFront, LockPasswordInfo lockerParsswordNTF) {
        ArrayList<LockPasswordInfo> pwds = syncPwdFromFile(uuidFront);
        if (pwds == null) {
            return;
        }
        boolean find = false;
        for (int i = 0; i < pwds.size(); i++) {
            LockPasswordInfo lockpwd = pwds.get(i);
            if (lockpwd.getId() == lockerParsswordNTF.getId()) {
                pwds.remove(i);
                pwds.add(i, lockerParsswordNTF);
                find = true;
                break;
            }
        }
        if (!find) {
             pwds.add(lockerParsswordNTF);
        }
        syncPwdToFile(pwds, uuidFront);
    }

    /**
     * Returns an entry read from the file, so changes to it are not saved unless passed back
     * through updatePwd or addPwd.
     */
    public synchronized LockPasswordInfo findPwd(String uuidFront, int pwdId) {
        List<LockPasswordInfo> pwds = syncPwdFromFile(uuidFront);
        for (int i = 0; i < pwds.size(); i++) {
            LockPasswordInfo lockpwd = pwds.get(i);
            if (lockpwd.getId() == pwdId) {
                Log.d(TAG, "find lockpassword");
                return lockpwd;
            }
        }
        return null;
    }

    /**
     * Removes entries whose id matches and writes the list back, even when nothing was removed.
     */
    public synchronized void deletePwd(String uuidFront, int pwdId) {
        ArrayList<LockPasswordInfo> pwds = syncPwdFromFile(uuidFront);
        for (int i = 0; i < pwds.size(); i++) {
            LockPasswordInfo lockpwd = pwds.get(i);
            if (lockpwd.getId() == pwdId) {
                Log.d(TAG, "delete lockpassword");
                pwds.remove(i);
            }
        }
        syncPwdToFile(pwds, uuidFront);
    }

    // 密码本地更新
    public void updatePwdLocal(ArrayList<LockPasswordInfo> syncPwd, String uuidFront) {
        ArrayList<LockPasswordInfo> pwds = new ArrayList<LockPasswordInfo>();
        ArrayList<LockPasswordInfo> lPwds = syncPwdFromFile(uuidFront);
        Map<Integer, LockPasswordInfo> mapPwds = new HashMap<Integer, LockPasswordInfo>();
        for (LockPasswordInfo syncPwdTmp : syncPwd) {
            mapPwds.put(syncPwdTmp.getId(), syncPwdTmp);
        }
        for (LockPasswordInfo pwdTmp : lPwds) {
            if (mapPwds.containsKey(pwdTmp.getId())) {
                continue;
            }
            mapPwds.put(pwdTmp.getId(), pwdTmp);
        }
        Iterator iter = mapPwds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            pwds.add((LockPasswordInfo) entry.getValue());
        }
        // Written through syncPwdToFile, so merged entries lose their password values as well.
        syncPwdToFile(pwds, uuidFront);
    }

    // 历史记录管理
    public ArrayList<OpenDoorHistoryInfo> syncHistoryFromFile(String uuidFront) {
        // Any failure, including a missing file, is swallowed silently and gives an empty list.
        ArrayList<OpenDoorHistoryInfo> history = new ArrayList<OpenDoorHistoryInfo>();
        try {
            FileInputStream fis = mContext.openFileInput(uuidFront.substring(10) + FILE_HISTORY_DATA);
            ObjectInputStream ois = new ObjectInputStream(fis);
            history = (ArrayList<OpenDoorHistoryInfo>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {}
        return history;
    }

    // / <summary>
    // / 同步历史记录列表到文件
    // / </summary>
    public void syncHistoryToFile(ArrayList<OpenDoorHistoryInfo> history, String uuidFront) {
        try {
            FileOutputStream fos = mContext.openFileOutput(uuidFront.substring(10) + FILE_HISTORY_DATA,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(history);
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 历史记录本地更新
    public void updateHistoryLocal(ArrayList<OpenDoorHistoryInfo> syncHistory, String uuidFront) {
        ArrayList<OpenDoorHistoryInfo> historys = new ArrayList<OpenDoorHistoryInfo>();
        ArrayList<OpenDoorHistoryInfo> lHistorys = syncHistoryFromFile(uuidFront);
        Map<Integer, OpenDoorHistoryInfo> mapHistorys = new HashMap<Integer, OpenDoorHistoryInfo>();
        for (OpenDoorHistoryInfo syncHistoryTmp : syncHistory) {
            mapHistorys.put(syncHistoryTmp.getTime(), syncHistoryTmp);
        }
        for (OpenDoorHistoryInfo historyTmp : lHistorys) {
            if (mapHistorys.containsKey(historyTmp.getTime())) {
                continue;
            }
            mapHistorys.put(historyTmp.getTime(), historyTmp);
        }
        Iterator iter = mapHistorys.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            historys.add((OpenDoorHistoryInfo) entry.getValue());
        }

        // 按时间降序排序 -- 时间大的在列表上面
        Collections.sort(historys, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                OpenDoorHistoryInfo onlyOne = (OpenDoorHistoryInfo) arg0;
                OpenDoorHistoryInfo other = (OpenDoorHistoryInfo) arg1;
                if (onlyOne.getTime() < other.getTime()) {
                    return 1;
                } else if (onlyOne.getTime() == other.getTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        for (int i = 0; i < historys.size(); i++) {
            OpenDoorHistoryInfo his = historys.get(i);
        }

        syncHistoryToFile(historys, uuidFront);
    }

    // 从文件读取地址列表
    private void syncAddrFromFile() {
        // Replaces mAddrs with whatever FileUtils reads from the account's uuid-to-address map
        // file.
        mAddrs = FileUtils.syncHashMapFromFile(mContext, mUserName + "_uuid_addr");
    }

    // 地址本地更新
    private void syncAddrToFile() {
        try {
            if (mAddrs == null) {
                return;
            }
            FileOutputStream fos = mContext.openFileOutput("blueAddress.data", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mAddrs);
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole locker file from mLockers; the finally block closes the streams also when
     * writeObject throws, and closing an already closed stream again is harmless.
     */
    private synchronized void syncDevicesToFile() {
        if (mLockers != null) {
            Log.d(TAG, "保存门锁信息到文件" + mLockers.size());
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = mContext.openFileOutput(FILE_LOCKER_DATA, Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(mLockers);
                oos.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(oos);
                closeQuietly(fos);
            }
        }
    }

    // 从文件读取门锁列表
    private synchronized boolean syncDevicesFromFile() {
        ArrayList<LockerInfo> lockers = new ArrayList<LockerInfo>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput(FILE_LOCKER_DATA);
            ois = new ObjectInputStream(fis);
            lockers = (ArrayList<LockerInfo>) ois.readObject();
            // The list is refilled in place, not reassigned, so callers holding the list from
            // getLockerList see the reloaded contents.
            mLockers.clear();
            mLockers.addAll(lockers);
            ois.close();
            fis.close();
        } catch (Exception e) {
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }
        return true;
    }

    /**
     * Closes a stream and ignores both null and a failing close, so finally blocks can call it
     * without further handling.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    // 获取服务器网络状态
    public int getNetStatus() {
        return mNetStatus;
    }

    // 设置服务器网络状态
    public void setNetStatus(int status) {
        mNetStatus = status;
    }

    // 同步门锁列表
    public synchronized void updateLockList(ArrayList<LockerInfo> lockers) {
        Log.d(TAG, "lockerInfos size:" + lockers.size());
        ArrayList<String> uuidListSrc = new ArrayList<String>();
        ArrayList<String> uuidListLocal = new ArrayList<String>();
        // Server uuids with duplicates dropped, for fast membership checks below.
        for (int i = 0; i < lockers.size(); i++) {
            if (!uuidListSrc.contains(lockers.get(i).getUuid())) {
                uuidListSrc.add(lockers.get(i).getUuid());
            }
        }
        // 删除本地多余的门锁记录
        for (int i = 0; i < mLockers.size(); i++) {
            if (!uuidListSrc.contains(mLockers.get(i).getUuid())) {
                String removeUuid = mLockers.get(i).getUuid();
                // Drops the locker and its Bluetooth key. removeLockerInfo shifts the later
                // entries down by one, so i-- keeps the next locker from being skipped.
                removeLockerInfo(removeUuid);
                clearUpBleKey(removeUuid);
                i--;
            }
        }
        // 提取已经存储的门锁列表
        for (int i = 0; i < mLockers.size(); i++) {
            if (!uuidListLocal.contains(mLockers.get(i).getUuid())) {
                uuidListLocal.add(mLockers.get(i).getUuid());
            }
        }
        // 添加新的门锁记录
        for (int i = 0; i < lockers.size(); i++) {
            if (!uuidListLocal.contains(lockers.get(i).getUuid())) {
                addLockerInfo(lockers.get(i));
            }
        }
        // 更新门锁信息
        for (LockerInfo lockerInfo : lockers) {
            updateLock(lockerInfo);
            // 保存蓝牙钥匙
            if (YDBleManager.getInstance() != null) {
                addBleKey(lockerInfo.getBleKey());
            }
        }
    }

    // 更新门锁信息
    public synchronized void updateLock(LockerInfo devInfo) {
        Log.d(TAG, "更新门锁信息");
        ArrayList<String> uuidListLocal = new ArrayList<String>();
        boolean find = false;
        for (int i = 0; i < mLockers.size(); i++) {
            LockerInfo locker = mLockers.get(i);
            if (!uuidListLocal.contains(locker.getUuid())) {
                uuidListLocal.add(locker.getUuid());
            }
            if (TextUtils.equals(locker.getUuid(), devInfo.getUuid())) {
                mLockers.set(i, devInfo);
                find = true;
                break;
            }
        }
        if (find) {
            syncDevicesToFile();
        }
    }

    /**
     * Reloads from the key file and returns the live field list, so callers see and can change the
     * shared list.
     */
    public synchronized ArrayList<BleKeyInfo> getmBleKeyList() {
        syncBleKeysFromFile();
        return mBleKeyList;
    }

    // 本地蓝牙钥匙管理
    private synchronized void syncBleKeysToFile() {
        // When the list is null, nothing is written and the key file keeps its old contents.
        if (mBleKeyList != null) {
            MyLogger.ddLog(TAG).e("syncBleKeysToFile 写入mBleKeyList： " + mBleKeyList.size());
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = mContext.openFileOutput(mUserName + "blekey.data",
                        Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(mBleKeyList);
                oos.close();
                fos.close();
            } catch (FileNotFoundException e) {
                MyLogger.ddLog(TAG).e("syncBleKeysToFile e： " + e);
                e.printStackTrace();
            } catch (IOException e) {
                MyLogger.ddLog(TAG).e("syncBleKeysToFile e： " + e);
                e.printStackTrace();
            } finally {
                closeQuietly(oos);
                closeQuietly(fos);
            }
        }
    }

    /**
     * Refills mBleKeyList in place only after a successful read. The returned list is the one
     * read, or empty on failure, while the field keeps its old keys.
     */
    private synchronized ArrayList<BleKeyInfo> syncBleKeysFromFile() {
        MyLogger.ddLog(TAG).i("syncBleKeysFromFile -- >>");
        if (mBleKeyList == null) mBleKeyList = new ArrayList<BleKeyInfo>();
        ArrayList<BleKeyInfo> bphs = new ArrayList<BleKeyInfo>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput(mUserName + "blekey.data");
            ois = new ObjectInputStream(fis);
            bphs = (ArrayList<BleKeyInfo>) ois.readObject();
            mBleKeyList.clear();
            mBleKeyList.addAll(bphs);
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }
        return bphs;
    }

    // 清除失效的蓝牙密钥
    public synchronized void clearUpBleKey(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            syncBleKeysFromFile();
            ArrayList<BleKeyInfo> tmpBleKeys = new ArrayList<BleKeyInfo>();
            if (mBleKeyList != null) {
                for (BleKeyInfo bleKey : mBleKeyList) {
                    if (TextUtils.equals(uuid, bleKey.getUuid())) {
                        continue;
                    }
                    tmpBleKeys.add(bleKey);
                }
                mBleKeyList = tmpBleKeys;
            }
        } else {
            mBleKeyList = null;
        }
        syncBleKeysToFile();
    }

    /**
     * Merges one key into the key file by uuid: a match is replaced in place, and anything else is
     * appended.
     */
    public synchronized void addBleKey(BleKeyInfo bleKey) {
        MyLogger.ddLog(TAG).e("----------addBleKey--------");
        if (bleKey == null) {
            return;
        }
        MyLogger.ddLog(TAG).e("addBleKey--------bleKey id: " + bleKey.getId());
        syncBleKeysFromFile();
        ArrayList<BleKeyInfo> bphs = new ArrayList<BleKeyInfo>();
        if (mBleKeyList != null) {
            boolean find = false;
            int index = 0;
            for (index = 0; index < mBleKeyList.size(); index++) {
                BleKeyInfo bleKeyTmp = mBleKeyList.get(index);
                if (TextUtils.equals(bleKey.getUuid(), bleKeyTmp.getUuid())) {
                    find = true;
                    break;
                }
            }
            // The incoming key takes the stored address and trans key only where its own are null.
            // So a server key with no address keeps the address found earlier by a scan, while a
            // given value replaces the stored one.
            if (find) {
                BleKeyInfo bleKeyTmp = mBleKeyList.get(index);
                String address = bleKeyTmp.getAddress();
                String transKey = bleKeyTmp.getTransKey();
                if (bleKey.getAddress() == null) {
                    bleKey.setAddress(address);
                }
                if (bleKey.getTransKey() == null) {
                    bleKey.setTransKey(transKey);
                }
                mBleKeyList.set(index, bleKey);
            } else {
                mBleKeyList.add(bleKey);
            }
            syncBleKeysToFile();
        }
    }

    // 找到有效地的蓝牙钥匙
    public synchronized BleKeyInfo getBleKeyByAddr(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        syncBleKeysFromFile();
        if (mBleKeyList != null) {
            for (BleKeyInfo bleKeyTmp : mBleKeyList) {
                // token为空，也继续查找下一个钥匙
                if (TextUtils.equals(address, bleKeyTmp.getAddress()) && !TextUtils.isEmpty(bleKeyTmp.getToken())) {
                    return bleKeyTmp;
                }
            }
        }
        return null;
    }

    // 找到有效地的蓝牙钥匙
    public synchronized BleKeyInfo getBleKey(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        syncBleKeysFromFile();
        if (mBleKeyList != null) {
            for (BleKeyInfo bleKeyTmp : mBleKeyList) {
                // token为空，也继续查找下一个钥匙
                if (TextUtils.equals(uuid, bleKeyTmp.getUuid()) && !TextUtils.isEmpty(bleKeyTmp.getToken())) {
                    MyLogger.ddLog(TAG).e("getBleKey--------bleKey id: " + bleKeyTmp.getId());
                    return bleKeyTmp;
                }
            }
        }
        return null;
    }

    // 更新网关信息
    public synchronized void updateCenter(GatewayInfo devInfo) {
        boolean find = false;
        for (int i = 0; i < mCenters.size(); i++) {
            GatewayInfo center = mCenters.get(i);
            if (TextUtils.equals(center.getUuid(), devInfo.getUuid())) {
                mCenters.set(i, devInfo);
                find = true;
                break;
            }
        }
        if (find) {
            syncDevicesToFile();
        }
    }

    // 是否有设备
    public boolean hasDevice() {
        if (mLockers != null && mLockers.size() > 0) return true;
        if (mLockers == null || mLockers.size() <= 0) return true;
        return false;
    }

    // 门锁
    public boolean hasLocker() {
        if (mLockers == null || mLockers.size() <= 0) return true;
        return true;
    }

    // 取出地址列表 （只从文件读取）
    public HashMap<String, String> getAddrList() {
        syncAddrFromFile();
        return mAddrs;
    }

    // 设置地址列表
    public synchronized void setAddrList(HashMap<String, String> addrs) {
        mAddrs = addrs;
    }

    /**
     * Finds the address for a uuid with a case-insensitive key match; returns an empty string, not
     * null, when no key matches.
     */
    public String fingAddrByUuid(String uuid) {
        String str = "";
        getAddrList();
        Iterator iterator = mAddrs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getKey()).equalsIgnoreCase(uuid)) {
                str = (String) entry.getValue();
                break;
            }
        }
        return str;
    }

    // 取出门锁列表
    public synchronized ArrayList<LockerInfo> getLockerList() {
        syncDevicesFromFile();
        return mLockers;
    }

    // 设置门锁列表
    public synchronized void setLockerList(ArrayList<LockerInfo> lockers) {
        mLockers = lockers;
    }

    // 移除门锁信息
    public synchronized void removeLockerInfo(String uuid) {
        if (mLockers == null || mLockers.size() == 0) {
            return;
        }
        int index = -1;
        boolean find = false;
        // index is advanced before the check, so after the break it is the matching position;
        // without a match the loop ends with find still false.
        for (LockerInfo lockerinfo : mLockers) {
            index++;
            if (TextUtils.equals(uuid, lockerinfo.getUuid())) {
                find = true;
                break;
            }
        }
        if (find && index >= 0 && index < mLockers.size()) {
            mLockers.remove(index);
            syncDevicesToFile();
        }
    }


    // 取出网关列表
    public synchronized ArrayList<GatewayInfo> getCenterList() {
        return mCenters;
    }

    // 设置网关列表
    public synchronized void setCenterList(ArrayList<GatewayInfo> centers) {
        mCenters = centers;
    }

    public synchronized int getLockerCount() {
        return mLockers.size();
    }

    public synchronized int getCenterCount() {
        return mCenters.size();
    }

    // 移除网关信息
    public synchronized void removeCenterInfo(String uuid) {
        if (mCenters == null || mCenters.size() == 0) {
            return;
        }
        int index = -1;
        boolean find = false;
        for (GatewayInfo centerinfo : mCenters) {
            index++;
            if (TextUtils.equals(uuid, centerinfo.getUuid())) {
                find = true;
                break;
            }
        }
        if (find && index >= 0 && index < mCenters.size()) {
            mCenters.remove(index);
            syncDevicesToFile();
        }
    }

    /**
     * Reloads keys, then sets the address on the first key with this uuid. Returns 1 when one was
     * found and 0 otherwise, or for an empty uuid or address. The key file is rewritten in both
     * found and not-found cases.
     */
    public synchronized int initialBleKey(String uuid, String address) {
        syncBleKeysFromFile();
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(address)) {
            return 0;
        }
        int status = 0;
        if (mBleKeyList != null) {
            for (BleKeyInfo bleKey : mBleKeyList) {
                if (TextUtils.equals(uuid, bleKey.getUuid())) {
                    bleKey.setAddress(address);
                    status = 1;
                    break;
                }
            }
        }
        syncBleKeysToFile();
        return status;
    }

    /**
     * Reloads lockers from file, then returns the first one with an equal uuid, or null.
     */
    public synchronized LockerInfo getLockerInfo(String uuid) {
        syncDevicesFromFile();
        if (mLockers != null) {
            for (LockerInfo lockerInfo : mLockers) {
                if (TextUtils.equals(lockerInfo.getUuid(), uuid)) {
                    return lockerInfo;
                }
            }
        }
        return null;
    }

    public synchronized GatewayInfo getCenterInfo(String uuid) {
        if (mCenters != null) {
            for (GatewayInfo centerInfo : mCenters) {
                if (TextUtils.equals(centerInfo.getUuid(), uuid)) {
                    return centerInfo;
                }
            }
        }
        return null;
    }

    /**
     * Copies only the name onto the stored locker, keeping its other fields, and saves when found.
     */
    public synchronized void updateLockerName(LockerInfo lockerInfo) {
        boolean find = false;
        for (int i = 0; i < mLockers.size(); i++) {
            LockerInfo oldLockerInfo = mLockers.get(i);
            if (TextUtils.equals(oldLockerInfo.getUuid(), lockerInfo.getUuid())) {
                oldLockerInfo.setName(lockerInfo.getName());
                find = true;
                break;
            }
        }
        if (find) {
            syncDevicesToFile();
        }
    }

    public void syncFingerPrintListToFile(ArrayList<FingerPrint> fingerPrintList, final String uuidFront) {
        try {
            FileOutputStream fos = mContext.openFileOutput(uuidFront.substring(10) + "fingprint.data", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(fingerPrintList);
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole NFC result object per lock, not a list, under the uuid suffix plus
     * nfccard.data.
     */
    public void syncNfcCardListToFile(SyncNfcCardResult nfcCardInfo, final String uuidFront) {
        try {
            FileOutputStream fos = mContext.openFileOutput(uuidFront.substring(10) + "nfccard.data", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(nfcCardInfo);
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SyncNfcCardResult syncNfcCardListFromFile(final String uuidFront) {
        // Starts as a new empty result, so a read failure returns an empty object rather than
        // null.
        SyncNfcCardResult nfcCardInfo = new SyncNfcCardResult();
        try {
            FileInputStream fis = mContext.openFileInput(uuidFront.substring(10) + "nfccard.data");
            ObjectInputStream ois = new ObjectInputStream(fis);
            nfcCardInfo = (SyncNfcCardResult) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nfcCardInfo;
    }

    public ArrayList<FingerPrint> syncFingerPrintListFromFile(final String uuidFront) {
        ArrayList<FingerPrint> fingerPrints = new ArrayList<>();
        try {
            FileInputStream fis = mContext.openFileInput(uuidFront.substring(10) + "fingprint.data");
            ObjectInputStream ois = new ObjectInputStream(fis);
            fingerPrints = (ArrayList<FingerPrint>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fingerPrints;
    }

    /**
     * For each incoming fingerprint with a non-empty name, every stored fingerprint with the same
     * id takes that name; other fields and unmatched entries stay as stored.
     */
    public synchronized void replaceFingerPrintListName(String uuidFront, ArrayList<FingerPrint> fingerPrintList) {
        ArrayList<FingerPrint> fingerPrints = syncFingerPrintListFromFile(uuidFront);
        if (fingerPrints == null) {
            return;
        }
        for (int i = 0; i < fingerPrintList.size(); i++) {
            for (int j = 0; j < fingerPrints.size(); j++) {
                if (fingerPrints.get(j).getId() == fingerPrintList.get(i).getId() &&
                        !fingerPrintList.get(i).getName().isEmpty()) {
                    fingerPrints.get(j).setName(fingerPrintList.get(i).getName());
                }
            }
        }
        syncFingerPrintListToFile(fingerPrints, uuidFront);
    }

    /**
     * Replaces the first stored fingerprint with this id at the same position; if none matches,
     * the list is written back unchanged.
     */
    public synchronized void replaceFingerPrint(String uuidFront, int fingerPrintIndex, FingerPrint fingerPrint1) {
        ArrayList<FingerPrint> fingerPrints = syncFingerPrintListFromFile(uuidFront);
        if (fingerPrints == null) {
            return;
        }
        for (int i = 0; i < fingerPrints.size(); i++) {
            FingerPrint fingerPrint1Old = fingerPrints.get(i);
            Log.d(TAG, "fingerPrint1.id old:" + fingerPrint1Old.getId());
            if (fingerPrint1Old.getId() == fingerPrintIndex) {
                Log.d(TAG, "start update fingerPrint1");
                fingerPrints.remove(i);
                fingerPrints.add(i, fingerPrint1);
                break;
            }
        }
        syncFingerPrintListToFile(fingerPrints, uuidFront);
    }

    public synchronized FingerPrint findFingerPrint(String uuidFront, int fingerPrintIndex) {
        List<FingerPrint> fingerPrints = syncFingerPrintListFromFile(uuidFront);
        if (fingerPrints == null) {
            return null;
        }
        for (int i = 0; i < fingerPrints.size(); i++) {
            FingerPrint fingerPrint1 = fingerPrints.get(i);
            if (fingerPrint1.getId() == fingerPrintIndex) {
                Log.d(TAG, "find fingerPrint");
                return fingerPrint1;
            }
        }
        return null;
    }

    /**
     * Unlike addPwd there is no break, so every stored fingerprint with this id is replaced; the
     * new one is appended only when no id matched.
     */
    public synchronized void addFingerPrint(String uuidFront, FingerPrint fingerPrint1) {
        ArrayList<FingerPrint> fingerPrints = syncFingerPrintListFromFile(uuidFront);
        if (fingerPrints == null) {
            return;
        }
        boolean find = false;
        for (int i = 0; i < fingerPrints.size(); i++) {
            FingerPrint fingerPrint1Old = fingerPrints.get(i);
            if (fingerPrint1Old.getId() == fingerPrint1.getId()) {
                fingerPrints.remove(i);
                fingerPrints.add(i, fingerPrint1);
                find = true;
            }
        }
        if (!find) {
            fingerPrints.add(fingerPrint1);
        }
        syncFingerPrintListToFile(fingerPrints, uuidFront);
    }

    /**
     * Removes fingerprints with this id and writes back even when nothing matched.
     */
    public synchronized void deleteFingerPrint(String uuidFront, int fingerPrintIndex) {
        ArrayList<FingerPrint> fingerPrints = syncFingerPrintListFromFile(uuidFront);
        if (fingerPrints == null) {
            return;
        }
        for (int i = 0; i < fingerPrints.size(); i++) {
            FingerPrint fingerPrint1 = fingerPrints.get(i);
            if (fingerPrint1.getId() == fingerPrintIndex) {
                Log.d(TAG, "delete fingerPrint");
                fingerPrints.remove(i);
            }
        }
        syncFingerPrintListToFile(fingerPrints, uuidFront);
    }

    /**
     * Reads the address map for the given phone number, not mUserName, and looks the uuid up
     * exactly; null when absent.
     */
    public String getAddressByUuid(String uuid, String mPhoneNum) {
        Map<?, ?> hashMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
        if (hashMap.containsKey(uuid)) {
            String address = (String) hashMap.get(uuid);
            return address;
        }
        return null;
    }

    /**
     * Reverse lookup by exact address value; returns the first matching uuid in map order, or an
     * empty string.
     */
    public String getUuidByAddress(String address, String mPhoneNum) {
        Map<?, ?> hashMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
        for (Map.Entry entry:hashMap.entrySet()) {
            if (entry.getValue().equals(address)) {
                return (String) entry.getKey();
            }
        }
        return "";
    }

    /**
     * Empties the key list and writes the empty list, so the current account's saved keys are gone
     * too.
     */
    public synchronized void clear() {
        mBleKeyList.clear();
        syncBleKeysToFile();
    }
}
