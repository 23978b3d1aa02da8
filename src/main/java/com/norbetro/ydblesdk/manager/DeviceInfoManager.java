/*
 * Keeps the app's cache of bound locks, gateways and Bluetooth keys, and stores lock data as
 * Java-serialized files in the app's private storage through Context.openFileInput and
 * openFileOutput. The lock list lives in one shared file. Passwords, unlock history and
 * fingerprints are kept per lock in files named from the lock uuid starting at index 10. Bluetooth
 * keys go in a file per user. Getters such as getLockerList, getLockerInfo and getBleKey reload
 * from file before reading, and editors read the whole file, change the list and rewrite it. Many
 * methods are synchronized on the single instance, so they take turns on the shared lists.
 * getInstance must first be called with a non-null context, and updateLockList is the path that
 * reconciles the cache with a server list.
 */
package com.norbetro.ydblesdk.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.GatewayInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.LockerInfo;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.util.FileUtils;
import com.norbetro.ydblesdk.util.MyLogger;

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
import java.util.Set;

/**
 * 用户维护已绑定的设备
 */
public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";
    /**
     * Lazily created singleton; it stays null until getInstance gets a non-null context.
     */
    private static DeviceInfoManager mManager; //实例
    /**
     * Always the application context, so the singleton does not hold on to an Activity.
     */
    private Context mContext; //app的上下文

    public static final int NET_CONNECT_TIME_OUT = 3;

    public static final int NET_STATUS_ONLINE = 1;
    /**
     * Evaluates to 3 - 1 = 2, which differs from NET_STATUS_ONLINE (1).
     */
    public static final int NET_STATUS_OFFLINE = NET_CONNECT_TIME_OUT - 1;

    public static final int ROLE_MASTER = 1;
    public static final int ROLE_SLAVER = 2;

    /**
     * Lock cache. syncDevicesFromFile clears it and refills it in place, so callers holding the
     * list returned by getLockerList see each reload.
     */
    private ArrayList<LockerInfo> mLockers = new ArrayList<>(); //缓存锁体数据
    /**
     * Gateway cache held in memory. setCenterList replaces it and getCenterList hands it out
     * directly.
     */
    private ArrayList<GatewayInfo> mCenters = new ArrayList<>();  //缓存网关数据
    /**
     * In-memory copy of the per-user key file. Most key methods reload it from file before use, so
     * edits that are not written back are lost on the next reload.
     */
    private ArrayList<BleKeyInfo> mBleKeyList = new ArrayList<>(); //临时存放蓝牙密钥

    /**
     * uuid-to-address map: fingAddrByUuid matches keys against a uuid and returns the value.
     */
    private HashMap<String, String> mAddrs = new HashMap<>();  //缓存mac地址数据
    /**
     * Prefix of the per-user key file and of the address map file. If the constructor skips it,
     * string concatenation yields "null" as the prefix.
     */
    private String mUserName;

    /**
     * Starts as NET_STATUS_OFFLINE (2) and changes only through setNetStatus.
     */
    private int mNetStatus = NET_STATUS_OFFLINE;

    /**
     * Name of the single lock file. The password and history names are suffixes appended to
     * uuid.substring(10), giving one file per lock.
     */
    private static final String FILE_LOCKER_DATA = "lockers";
    private static final String FILE_CENTER_DATA = "centers";
    private static final String FILE_PWD_DATA = "pwds";
    private static final String FILE_HISTORY_DATA = "historys";


    /**
     * Orders locks by ascending createTime. For example, times 300, 100, 200 sort to 100, 200,
     * 300. Locks with equal times compare as 0, and Collections.sort keeps them in their existing
     * order.
     */
    public class LockerComparator implements Comparator<LockerInfo> {
        @Override
        public int compare(LockerInfo device1, LockerInfo device2) {
            if (device1.getCreateTime() > device2.getCreateTime())
                return 1;
            else if (device1.getCreateTime() < device2.getCreateTime())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Lists with zero or one entry are already sorted, so the method returns early. It sorts
     * mLockers in place, and addLockerInfo relies on this after each append.
     */
    public synchronized void sortByCreateTime() {
        if (mLockers == null || mLockers.size() <= 1)
            return;

        Comparator comp = new LockerComparator();
        Collections.sort(mLockers, comp);
    }

    /**
     * Returns true only if a cached lock matches on every field lockerInfoEqual checks. For
     * example, a lock whose power changed yields false even though its uuid is cached.
     */
    public synchronized boolean findLockerInfo(LockerInfo di) {

        for (LockerInfo od : mLockers) {
            if (lockerInfoEqual(di, od))
                return true;
        }

        return false;
    }

    public synchronized boolean findCenterInfo(GatewayInfo di) {

        for (GatewayInfo od : mCenters) {
            if (centerInfoEqual(di, od))
                return true;
        }

        return false;
    }

    /**
     * Matches the uuid exactly with equals on each cached lock's uuid. It does not reload from
     * file first.
     */
    public synchronized boolean findLockInfoById(String uuid) {
        for (LockerInfo di : mLockers) {
            if (di.getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Compares uuid, power, online, role, accepted, parent and createTime, then the Bluetooth
     * keys. Keys count as equal when both are the same reference (including both null), or when
     * both are present with equal token and aesSecret. If only one key is null, the locks are
     * unequal.
     */
    private boolean lockerInfoEqual(LockerInfo device1, LockerInfo device2) {
        MyLogger.ddLog(TAG).e("lockerInfoEqual");

        if (!TextUtils.equals(device1.getUuid(), device2.getUuid()))
            return false;

        if (device1.getPower() != device2.getPower())
            return false;

        if (device1.getOnline() != device2.getOnline())
            return false;

        if (device1.getRole() != device2.getRole())
            return false;

        if (device1.getAccepted() != device2.getAccepted())
            return false;

        if (!TextUtils.equals(device1.getParent(), device2.getParent()))
            return false;

        if (device1.getCreateTime() != device2.getCreateTime())
            return false;

        //增加判断蓝牙模块是否有返回蓝牙秘钥
        BleKeyInfo bleKey1 = device1.getBleKey();
        BleKeyInfo bleKey2 = device2.getBleKey();
        if (bleKey1 != bleKey2 && (bleKey1 == null || bleKey2 == null
                || !TextUtils.equals(bleKey1.getToken(), bleKey2.getToken())
                || !TextUtils.equals(bleKey1.getAesSecret(), bleKey2.getAesSecret()))) {
            MyLogger.ddLog(TAG).d("蓝牙钥匙发生改变");
            return false;
        }

        return true;
    }

    /**
     * Gateways count as equal when uuid, online state and nickname all match. Other fields are
     * ignored.
     */
    private boolean centerInfoEqual(GatewayInfo device1, GatewayInfo device2) {
        if (!TextUtils.equals(device1.getUuid(), device2.getUuid()))
            return false;

        if (device1.getOnline() != device2.getOnline())
            return false;

        if (!TextUtils.equals(device1.getNickname(), device2.getNickname()))
            return false;

        return true;
    }


    /**
     * The user name is read only on devices that report Bluetooth LE support. The lock cache is
     * then filled from the lock file, so the first getInstance call already has the stored locks.
     */
    private DeviceInfoManager(Context context) {
        mContext = context.getApplicationContext();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mUserName = YDBleManager.getInstance().getPhoneNum();
        }

        syncDevicesFromFile();
    }

    /**
     * Returns null only when no instance exists yet and context is null. Once the instance is
     * created, later calls ignore the context argument.
     */
    public static DeviceInfoManager getInstance(Context context) {
        if (mManager == null) {
            if (context == null)
                return null;
            mManager = new DeviceInfoManager(context.getApplicationContext());
        }
        return mManager;
    }

    /**
     * Re-reads the phone number so the per-user key and address files follow the current user.
     * Call it after the user changes, before touching keys.
     */
    public void setUserName() {
        this.mUserName = YDBleManager.getInstance().getPhoneNum();
    }

    /**
     * True only when the lock is cached and its parent equals "GOD", ignoring case. Each
     * getLockerInfo call reloads the lock file.
     */
    public boolean lockIsNoCenter(String uuid) {
        if (getLockerInfo(uuid) != null && getLockerInfo(uuid).getParent() != null && getLockerInfo(uuid).getParent().equalsIgnoreCase("GOD")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the lock's password list from "<uuid from index 10>pwds". For example, uuid
     * "ABCDEFGHIJ1234" reads "1234pwds". A missing file, a read failure or a uuid shorter than 10
     * characters is caught, and the method returns a new empty list.
     */
    public ArrayList<LockPasswordInfo> syncPwdFromFile(String uuid) {

        ArrayList<LockPasswordInfo> lockPasswords = new ArrayList<>();
        try {
            MyLogger.ddLog(TAG).e("uuid.substring(10):" + uuid.substring(10));
            try (FileInputStream fis = mContext.openFileInput(uuid.substring(10) + FILE_PWD_DATA);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                lockPasswords = (ArrayList<LockPasswordInfo>) ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lockPasswords;
    }

    /**
     * Overwrites the password file with the whole list. A uuid shorter than 10 characters throws
     * StringIndexOutOfBoundsException, which the I/O catches do not handle, so it reaches the
     * caller.
     */
    public void syncPwdToFile(ArrayList<LockPasswordInfo> lockPasswords, String uuid) {
        try (FileOutputStream fos = mContext.openFileOutput(uuid.substring(10) + FILE_PWD_DATA, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(lockPasswords);
            oos.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the stored password entries by reading the file. A missing file counts as 0.
     */
    public int getPwdCount(String uuid) {
        ArrayList<LockPasswordInfo> pwdList = syncPwdFromFile(uuid);
        return pwdList.size();
    }

    /**
     * Counts stored passwords whose userid is null or empty. For example, userids null, "", "u2"
     * give 1 + 1 + 0 = 2.
     */
    public int getTempCount(String uuid) {
        int count = 0;

        ArrayList<LockPasswordInfo> lockPasswords = syncPwdFromFile(uuid);

        for (LockPasswordInfo lp : lockPasswords) {
            if (lp.getUserid() == null || lp.getUserid().isEmpty()) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Replaces the first password with the given id at the same position. When no id matches, the
     * list is unchanged but the file is still rewritten.
     */
    public synchronized void updatePwd(String uuid, int pwdid, LockPasswordInfo lockPassword) {
        ArrayList<LockPasswordInfo> lockPasswords = syncPwdFromFile(uuid);
        for (int i = 0; i < lockPasswords.size(); i++) {
            if (lockPasswords.get(i).getId() == pwdid) {
                lockPasswords.remove(i);
                lockPasswords.add(i, lockPassword);
                break;
            }
        }
        syncPwdToFile(lockPasswords, uuid);
    }

    /**
     * Upsert: the first entry with the same id is replaced in place. Otherwise the password is
     * appended. The file is then rewritten.
     */
    public synchronized void addPwd(String uuid, LockPasswordInfo lockPassword) {
        ArrayList<LockPasswordInfo> lockPasswords = syncPwdFromFile(uuid);
        if (lockPasswords == null) {
            return;
        }
        boolean hasPassword = false;
        for (int i = 0; i < lockPasswords.size(); i++) {
            if (lockPasswords.get(i).getId() == lockPassword.getId()) {
                lockPasswords.remove(i);
                lockPasswords.add(i, lockPassword);
                hasPassword = true;
                break;
            }
        }
        if (!hasPassword) {
            lockPasswords.add(lockPassword);
        }
        syncPwdToFile(lockPasswords, uuid);
    }

    /**
     * Returns the first stored password whose id matches, or null if none does or the file is
     * missing.
     */
    public synchronized LockPasswordInfo findPwd(String uuid, int pwId) {
        LockPasswordInfo lockPassword = null;
        List<LockPasswordInfo> lockPasswords = syncPwdFromFile(uuid);
        for (int i = 0; i < lockPasswords.size(); i++) {
            lockPassword = lockPasswords.get(i);
            if (lockPassword.getId() == pwId) {
                MyLogger.ddLog(TAG).d("find lockpassword");
                return lockPassword;
            }
        }
        return null;
    }


    /**
     * Removes stored passwords whose id matches in one index loop, then rewrites the file.
     */
    public synchronized void deletePwd(String uuid, int pwdId) {
        ArrayList<LockPasswordInfo> lockPasswords = syncPwdFromFile(uuid);
        for (int i = 0; i < lockPasswords.size(); i++) {
            if (lockPasswords.get(i).getId() == pwdId) {
                MyLogger.ddLog(TAG).d("delete lockpassword");
                lockPasswords.remove(i);
            }
        }
        syncPwdToFile(lockPasswords, uuid);
    }

    /**
     * Merges by id, and the incoming list wins conflicts. For example, incoming ids {1, 2} and
     * stored ids {2, 3} give incoming 1, incoming 2 and stored 3. The output order follows HashMap
     * iteration, not either input's order.
     */
    public void updatePwdLocal(ArrayList<LockPasswordInfo> lockPasswords, String uuid) {
        ArrayList<LockPasswordInfo> localList = new ArrayList<>();

        ArrayList<LockPasswordInfo> readList = syncPwdFromFile(uuid);

        Map<Integer, LockPasswordInfo> maps = new HashMap<Integer, LockPasswordInfo>();
        // Incoming entries go in first. If the incoming list repeats an id, the later entry
        // overwrites the earlier one.
        for (LockPasswordInfo item : lockPasswords) {
            maps.put(item.getId(), item);
        }
        // Stored entries fill only ids the incoming list lacks.
        for (LockPasswordInfo item : readList) {
            if (maps.containsKey(item.getId())) {
                continue;
            } else {
                maps.put(item.getId(), item);
            }
        }

        Set set = maps.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapentry = (Map.Entry) iterator.next();
            localList.add((LockPasswordInfo) mapentry.getValue());
        }

        syncPwdToFile(localList, uuid);
    }

    /**
     * Reads the lock's unlock history from "<uuid from index 10>historys". Any failure, including
     * a missing file, is swallowed silently and the method returns an empty list.
     */
    public ArrayList<OpenDoorHistoryInfo> syncHistoryFromFile(String uuid) {

        ArrayList<OpenDoorHistoryInfo> lockHistorys = new ArrayList<>();
        try (FileInputStream fis = mContext.openFileInput(uuid.substring(10) + FILE_HISTORY_DATA);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            lockHistorys = (ArrayList<OpenDoorHistoryInfo>) ois.readObject();

            ois.close();
            fis.close();

        } catch (Exception e) {
        }

        return lockHistorys;
    }

    /**
     * Overwrites the history file with the whole list. Only I/O exceptions are caught here.
     */
    public void syncHistoryToFile(ArrayList<OpenDoorHistoryInfo> lockHistorys, String uuid) {

        try (FileOutputStream fos = mContext.openFileOutput(uuid.substring(10) + FILE_HISTORY_DATA, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(lockHistorys);
            oos.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges history keyed by time, so two records with the same time collapse into one, with
     * incoming records taking priority over stored ones. The result is then sorted newest first
     * and written back.
     */
    public void updateHistoryLocal(ArrayList<OpenDoorHistoryInfo> lockHistorys, String uuid) {
        ArrayList<OpenDoorHistoryInfo> localList = new ArrayList<>();

        ArrayList<OpenDoorHistoryInfo> readList = syncHistoryFromFile(uuid);

        Map<Long, OpenDoorHistoryInfo> maps = new HashMap<Long, OpenDoorHistoryInfo>();
        for (OpenDoorHistoryInfo item : lockHistorys) {
            maps.put(item.getTime(), item);
        }
        for (OpenDoorHistoryInfo item : readList) {
            if (maps.containsKey(item.getTime())) {
                continue;
            } else {
                maps.put(item.getTime(), item);
            }
        }

        Set set = maps.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapentry = (Map.Entry) iterator.next();
            localList.add((OpenDoorHistoryInfo) mapentry.getValue());
        }

        // Sorts descending by time. For example, times 100, 300, 200 become 300, 200, 100.
        Collections.sort(localList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                OpenDoorHistoryInfo lhsObj = (OpenDoorHistoryInfo) lhs;
                OpenDoorHistoryInfo rhsObj = (OpenDoorHistoryInfo) rhs;

                if (lhsObj.getTime() < rhsObj.getTime()) {
                    return 1;
                } else if (lhsObj.getTime() == rhsObj.getTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        for (int i = 0; i < localList.size(); i++) {
            OpenDoorHistoryInfo tmpInfo = localList.get(i);
        }

        syncHistoryToFile(localList, uuid);
    }


    /**
     * Loads the map from the "<user>_uuid_addr" file through FileUtils and replaces the mAddrs
     * reference with it.
     */
    private void syncAddrFromFile() {
        mAddrs = (HashMap<String, String>) FileUtils.syncHashMapFromFile(mContext, mUserName + "_uuid_addr");
    }

    private void syncAddrToFile() {
        if (mAddrs != null) {
            try (FileOutputStream fos = mContext.openFileOutput("blueAddress.data", Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(mAddrs);
                oos.close();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the entire lock cache to the shared lock file, replacing its previous contents. A
     * null list writes nothing.
     */
    private synchronized void syncDevicesToFile() {
        if (null != mLockers) {
            MyLogger.ddLog(TAG).d("保存门锁信息到文件" + mLockers.size());
            try (FileOutputStream fos = mContext.openFileOutput(FILE_LOCKER_DATA, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(mLockers);
                oos.close();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the cache contents only after a successful read. On any failure the cache keeps
     * what it had, and the method returns true either way. Clearing and refilling the same list
     * object keeps earlier references to mLockers current.
     */
    private synchronized boolean syncDevicesFromFile() {
        ArrayList<LockerInfo> lockList = new ArrayList<>();
        try (FileInputStream fis = mContext.openFileInput(FILE_LOCKER_DATA);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            lockList = (ArrayList<LockerInfo>) ois.readObject();
            mLockers.clear();
            mLockers.addAll(lockList);

            ois.close();
            fis.close();

        } catch (Exception e) {
        }
        return true;
    }

    public int getNetStatus() {
        return mNetStatus;
    }

    public void setNetStatus(int status) {
        mNetStatus = status;
    }

    /**
     * Reconciles the cache with the server list, which is treated as the source of truth. For
     * example, server [A, B] and cache [B, C] give the following: C is removed along with its
     * keys, A is appended, and then A and B are replaced with the server objects and their keys
     * upserted.
     */
    public synchronized void updateLockList(ArrayList<LockerInfo> lockerInfos) {
        MyLogger.ddLog(TAG).d("lockerInfos size:" + lockerInfos.size());

        //清理掉服务器上不存在的缓存设备，以服务器上的数据为准
        ArrayList<String> inDevUuids = new ArrayList<>(); //存放服务器上的设备uuid
        ArrayList<String> locUuids = new ArrayList<>(); //存放设备缓存中的设备uuid

        //获取服务器上设备uuid
        for (int i = 0; i < lockerInfos.size(); i++) {
            if (!inDevUuids.contains(lockerInfos.get(i).getUuid())) {
                inDevUuids.add(lockerInfos.get(i).getUuid());
            }
        }
        //移除服务器上不存在的缓存设备
        for (int i = 0; i < mLockers.size(); i++) {
            if (!inDevUuids.contains(mLockers.get(i).getUuid())) {
                String uuid = mLockers.get(i).getUuid();
                removeLockerInfo(uuid);
                // Also drops the removed lock's Bluetooth key from the per-user key file.
                clearUpBleKey(uuid); //清理掉对应的密钥
                i--;
            }
        }

        //获取设备缓存中uuid
        for (int i = 0; i < mLockers.size(); i++) {
            if (!locUuids.contains(mLockers.get(i).getUuid())) {
                locUuids.add(mLockers.get(i).getUuid());
            }
        }

        //以服务器上的设备数据为准添加进设备缓存
        for (int i = 0; i < lockerInfos.size(); i++) {
            if (!locUuids.contains(lockerInfos.get(i).getUuid())) {
                addLockerInfo(lockerInfos.get(i));
            }
        }

        // Replaces each cached lock with the server copy, even if it was just appended. Its key is
        // merged through addBleKey, which ignores a null key.
        Iterator<LockerInfo> iter = lockerInfos.iterator();
        while (iter.hasNext()) {
            LockerInfo lockerItem = iter.next();
            updateLock(lockerItem);
            if (YDBleManager.getInstance() != null) {
                addBleKey(lockerItem.getBleKey());
            }
        }
    }

    /**
     * Replaces the first cached lock with the same uuid, compared null-safe. It writes the lock
     * file only when a match was found, so unknown locks are neither added nor saved.
     */
    public synchronized void updateLock(LockerInfo devInfo) {
        MyLogger.ddLog(TAG).d("更新门锁信息");
        boolean findLocker = false;
        ArrayList<String> locUuids = new ArrayList<>(); //存放设备缓存中的设备uuid
        for (int i = 0; i < mLockers.size(); i++) {
            LockerInfo info = mLockers.get(i);
            if (!locUuids.contains(info.getUuid())) {
                locUuids.add(info.getUuid());
            }
            if (TextUtils.equals(info.getUuid(), devInfo.getUuid())) {
                mLockers.set(i, devInfo);
                findLocker = true;
                break;
            }
        }
        if (findLocker) {
            syncDevicesToFile();
        }
    }


    /**
     * Overwrites "<user>blekey.data" with the whole key list. For example, user "u1" gives
     * "u1blekey.data".
     */
    private synchronized void syncBleKeysToFile() {
        if (mBleKeyList != null) {
            try (FileOutputStream fos = mContext.openFileOutput(mUserName + "blekey.data", Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(mBleKeyList);
                oos.close();
                fos.close();

            } catch (FileNotFoundException e) {
                MyLogger.ddLog(TAG).e("syncBleKeysToFile e： " + e);
                e.printStackTrace();
            } catch (IOException e) {
                MyLogger.ddLog(TAG).e("syncBleKeysToFile e： " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * On success the cache is replaced with the file's contents. A missing file empties the cache,
     * and other errors leave it unchanged. The return value is the list that was read, or a new
     * empty list on failure, not mBleKeyList itself.
     */
    private synchronized ArrayList<BleKeyInfo> syncBleKeysFromFile() {
        if (this.mBleKeyList == null) {
            this.mBleKeyList = new ArrayList<>();
        }

        ArrayList<BleKeyInfo> keyList = new ArrayList<>();
        try (FileInputStream fis = mContext.openFileInput(mUserName + "blekey.data");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            keyList = (ArrayList<BleKeyInfo>) ois.readObject();
            mBleKeyList.clear();
            mBleKeyList.addAll(keyList);

            ois.close();
            fis.close();

        } catch (FileNotFoundException e) {
            mBleKeyList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyList;
    }

    /**
     * With a non-empty uuid, the method reloads the keys, keeps those whose uuid differs, and
     * writes the result. With an empty uuid, only the in-memory list is reset and the method
     * returns before writing, so the file keeps its keys and the next reload brings them back.
     */
    public synchronized void clearUpBleKey(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            syncBleKeysFromFile();
            ArrayList<BleKeyInfo> newBlekeys = new ArrayList<>();
            if (this.mBleKeyList != null) {
                for (BleKeyInfo key : mBleKeyList) {
                    if (TextUtils.equals(uuid, key.getUuid())) {
                        continue;
                    } else {
                        newBlekeys.add(key);
                    }
                }
                this.mBleKeyList = newBlekeys;
            }
        } else {
            this.mBleKeyList = new ArrayList<>();
            return;
        }

        syncBleKeysToFile();
    }

    /**
     * Reloads from file and returns the live cached list, not a copy.
     */
    public synchronized ArrayList<BleKeyInfo> getmBleKeyList() {
        syncBleKeysFromFile();
        return mBleKeyList;
    }

    //同步更新或者新增蓝牙密钥
    public synchronized void addBleKey(BleKeyInfo bleKey) {
        if (bleKey == null)
            return;

        syncBleKeysFromFile();

        ArrayList<BleKeyInfo> keyList = new ArrayList<>();
        if (this.mBleKeyList != null) {
            int index = 0;
            boolean isExisting = false;
            for (int i = 0; i < mBleKeyList.size(); i++) {
                BleKeyInfo key = mBleKeyList.get(i);
                if (TextUtils.equals(bleKey.getUuid(), key.getUuid())) {
                    isExisting = true;
                    index = i;
                    break;
                }
            }

            if (isExisting) {
                BleKeyInfo oldKey = mBleKeyList.get(index);

                String address = oldKey.getAddress();
                String transKey = oldKey.getTransKey();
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

    /**
     * Reloads the keys and returns the first key whose address equals addr and whose token is
     * non-empty. A matching key without a token is passed over and the search continues. An empty
     * addr returns null.
     */
    public synchronized BleKeyInfo getBleKeyByAddr(String addr) {
        if (TextUtils.isEmpty(addr))
            return null;
        syncBleKeysFromFile();

        if (mBleKeyList != null) {
            for (BleKeyInfo key : mBleKeyList) {
                if (TextUtils.equals(addr, key.getAddress())) {
                    if(!TextUtils.isEmpty(key.getToken())){
                        return key;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getBleKeyByAddr, but matching on uuid. Keys with an empty token are never
     * returned.
     */
    public synchronized BleKeyInfo getBleKey(String uuid) {
        if (TextUtils.isEmpty(uuid))
            return null;
        syncBleKeysFromFile();

        if (mBleKeyList != null) {
            for (BleKeyInfo key : mBleKeyList) {
                if (TextUtils.equals(uuid, key.getUuid())) {
                    if(!TextUtils.isEmpty(key.getToken())){
                        return key;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Replaces the first cached gateway with the same uuid. If none matches, the list is left as
     * it was.
     */
    public synchronized void updateCenter(GatewayInfo devInfo) {
        boolean findCenter = false;

        for (int i = 0; i < mCenters.size(); i++) {
            if (TextUtils.equals(mCenters.get(i).getUuid(), devInfo.getUuid())) {
                mCenters.set(i, devInfo);
                findCenter = true;
                break;
            }
        }

        if (findCenter)
            syncDevicesToFile();
    }

    /**
     * Checks only the in-memory caches without reloading. It is true when at least one lock or
     * gateway is cached.
     */
    public boolean hasDevice() {
        if (mLockers != null && mLockers.size() > 0)
            return true;
        if (mCenters != null && mCenters.size() > 0)
            return true;

        return false;
    }

    /**
     * Checks the in-memory lock cache only. It does not reload the lock file.
     */
    public boolean hasLocker() {
        if (mLockers != null && mLockers.size() > 0) {
            return true;
        }
        return false;
    }



    /**
     * Reloads the address map from the current user's file and returns it.
     */
    public HashMap<String, String> getAddrList() {
        syncAddrFromFile();
        return mAddrs;
    }

    public synchronized void setAddrList(HashMap<String, String> addrs) {
        this.mAddrs = addrs;
    }

    /**
     * Matches keys case-insensitively, so "ab12" finds "AB12". It returns "" when no key matches.
     */
    public String fingAddrByUuid(String uuid) {
        String addr = "";
        getAddrList();
        Set set = mAddrs.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapentry = (Map.Entry) iterator.next();
            if (((String) mapentry.getKey()).equalsIgnoreCase(uuid)) {
                addr = (String) mapentry.getValue();
                break;
            }
        }

        return addr;
    }


    /**
     * Reloads from the lock file, then returns the live cache list.
     */
    public synchronized ArrayList<LockerInfo> getLockerList() {
        syncDevicesFromFile();
        return mLockers;
    }

    /**
     * Replaces the cache reference. The next reload clears this new list and fills it with the
     * file's contents.
     */
    public synchronized void setLockerList(ArrayList<LockerInfo> list) {
        this.mLockers = list;
    }


    /**
     * Appends without checking for an existing uuid, re-sorts by createTime, and writes the lock
     * file. updateLockList calls it only for uuids not yet cached.
     */
    public synchronized void addLockerInfo(LockerInfo locker) {
        mLockers.add(locker);
        sortByCreateTime();
        syncDevicesToFile();
    }

    /**
     * index counts loop steps, so on a match it holds that lock's position. Only the first lock
     * with the uuid is removed, and the lock file is written only when one was found.
     */
    public synchronized void removeLockerInfo(String uuid) {
        if (mLockers == null || mLockers.size() == 0)
            return;
        int index = -1;
        boolean found = false;
        for (LockerInfo locker : mLockers) {
            index = index + 1;
            if (TextUtils.equals(uuid, locker.getUuid())) {
                found = true;
                break;
            }
        }
        if (!found || index < 0 || index >= mLockers.size()) {
            return;
        }

        mLockers.remove(index);
        syncDevicesToFile();
    }

    /**
     * Returns the live gateway list without any reload.
     */
    public synchronized ArrayList<GatewayInfo> getCenterList() {
        return mCenters;
    }

    public synchronized void setCenterList(ArrayList<GatewayInfo> list) {
        this.mCenters = list;
    }


    public synchronized int getLockerCount() {
        return mLockers.size();
    }

    public synchronized int getCenterCount() {
        return mCenters.size();
    }

    /**
     * Removes the first gateway with the given uuid, using the same position counting as
     * removeLockerInfo.
     */
    public synchronized void removeCenterInfo(String uuid) {
        if (mCenters == null || mCenters.size() == 0)
            return;
        int index = -1;
        boolean found = false;
        for (GatewayInfo locker : mCenters) {
            index = index + 1;
            if (TextUtils.equals(uuid, locker.getUuid())) {
                found = true;
                break;
            }
        }
        if (!found || index < 0 || index >= mCenters.size()) {
            return;
        }

        mCenters.remove(index);
        syncDevicesToFile();
    }


    /**
     * Returns 1 when a key for the uuid exists and its address was set, otherwise 0. The key file
     * is reloaded before the empty-argument check. The file is rewritten whenever both arguments
     * are non-empty, even if no key matched.
     */
    public synchronized int initialBleKey(String uuid, String address) {
        syncBleKeysFromFile();

        int ret = 0;

        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(address)) {
            return ret;
        }

        if (this.mBleKeyList != null) {
            for (BleKeyInfo key : this.mBleKeyList) {
                if (TextUtils.equals(uuid, key.getUuid())) {
                    key.setAddress(address);
                    ret = 1;
                    break;
                }
            }
        }

        syncBleKeysToFile();

        return ret;
    }

    /**
     * Reloads the lock file and returns the first lock whose uuid matches, using null-safe
     * comparison. A null uuid matches a lock whose uuid is null.
     */
    public synchronized LockerInfo getLockerInfo(String uuid) {
        syncDevicesFromFile();

        if(mLockers!=null){
            for (LockerInfo di : mLockers) {
                if (TextUtils.equals(di.getUuid(), uuid))
                    return di;
            }
        }


        return null;
    }

    /**
     * In-memory lookup only. Returns the first gateway with the matching uuid, or null.
     */
    public synchronized GatewayInfo getCenterInfo(String uuid) {
        if(mCenters!=null){
            for (GatewayInfo di : mCenters) {
                if (TextUtils.equals(di.getUuid(), uuid))
                    return di;
            }
        }


        return null;
    }


    /**
     * Changes only the name of the cached lock, in place, keeping all its other fields. The file
     * is written only when the uuid was found.
     */
    public synchronized void updateLockerName(LockerInfo locker) {
        boolean findLocker = false;

        for (int i = 0; i < mLockers.size(); i++) {
            LockerInfo tmpLock = mLockers.get(i);
            if (TextUtils.equals(tmpLock.getUuid(), locker.getUuid())) {
                tmpLock.setName(locker.getName());
                findLocker = true;
                break;
            }
        }

        if (findLocker)
            syncDevicesToFile();
    }


    /**
     * Overwrites "<uuid from index 10>fingprint.data" with the whole fingerprint list.
     */
    public void syncFingerPrintListToFile(ArrayList<FingerPrint> fingerPrintList, String uuid) {
        try (FileOutputStream fos = mContext.openFileOutput(uuid.substring(10) + "fingprint.data", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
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
     * Returns a new empty list when the file is missing or unreadable, after printing the stack
     * trace.
     */
    public ArrayList<FingerPrint> syncFingerPrintListFromFile(String uuid) {

        ArrayList<FingerPrint> fingerPrintList = new ArrayList<>();
        try (FileInputStream fis = mContext.openFileInput(uuid.substring(10) + "fingprint.data");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            fingerPrintList = (ArrayList<FingerPrint>) ois.readObject();

            ois.close();
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fingerPrintList;
    }

    /**
     * For each incoming fingerprint with a non-empty name, copies that name onto every stored
     * fingerprint with the same id. Incoming ids that are not stored are not added.
     */
    public synchronized void replaceFingerPrintListName(String uuid, ArrayList<FingerPrint> newfingerPrintList) {
        ArrayList<FingerPrint> fingerPrintList = syncFingerPrintListFromFile(uuid);
        if (fingerPrintList == null) {
            return;
        }

        for (int i = 0; i < newfingerPrintList.size(); i++) {

            for (int j = 0; j < fingerPrintList.size(); j++) {
                if (fingerPrintList.get(j).getId() == newfingerPrintList.get(i).getId()
                        && !newfingerPrintList.get(i).getName().isEmpty()) {
                    fingerPrintList.get(j).setName(newfingerPrintList.get(i).getName());
                }
            }
        }

        syncFingerPrintListToFile(fingerPrintList, uuid);
    }

    /**
     * Replaces the first fingerprint with the given id at the same position. If none matches, the
     * list is rewritten unchanged.
     */
    public synchronized void replaceFingerPrint(String uuid, int fingerPrintId, FingerPrint fingerPrint) {
        ArrayList<FingerPrint> fingerPrintList = syncFingerPrintListFromFile(uuid);
        if (fingerPrintList == null) {
            return;
        }


        for (int i = 0; i < fingerPrintList.size(); i++) {
            FingerPrint fingerPrint1 = fingerPrintList.get(i);
            MyLogger.ddLog(TAG).d("fingerPrint1.id old:" + fingerPrint1.getId());

            if (fingerPrint1.getId() == fingerPrintId) {
                MyLogger.ddLog(TAG).d("start update fingerPrint1");
                fingerPrintList.remove(i);
                fingerPrintList.add(i, fingerPrint);
                break;
            }
        }

        syncFingerPrintListToFile(fingerPrintList, uuid);
    }

    /**
     * Returns the first stored fingerprint whose id matches, or null.
     */
    public synchronized FingerPrint findFingerPrint(String uuid, int fingerPrintId) {
        List<FingerPrint> fingerPrintList = syncFingerPrintListFromFile(uuid);
        if (fingerPrintList == null) {
            return null;
        }
        FingerPrint fingerPrint = null;
        for (int i = 0; i < fingerPrintList.size(); i++) {
            fingerPrint = fingerPrintList.get(i);
            if (fingerPrint.getId() == fingerPrintId) {
                MyLogger.ddLog(TAG).d("find fingerPrint");
                return fingerPrint;
            }
        }
        return null;
    }

    /**
     * Upsert: the loop does not stop at the first match, so every stored entry with the id is
     * replaced by this object. If none matches, the fingerprint is appended. Removing and
     * re-adding at i keeps the list size, so the loop bounds hold.
     */
    public synchronized void addFingerPrint(String uuid, FingerPrint fingerPrint) {
        ArrayList<FingerPrint> fingerPrintList = syncFingerPrintListFromFile(uuid);
        if (fingerPrintList == null) {
            return;
        }
        boolean hasFingerPrint = false;
        for (int i = 0; i < fingerPrintList.size(); i++) {
            if (fingerPrintList.get(i).getId() == fingerPrint.getId()) {
                fingerPrintList.remove(i);
                fingerPrintList.add(i, fingerPrint);
                hasFingerPrint = true;
            }
        }
        if (!hasFingerPrint) {
            fingerPrintList.add(fingerPrint);
        }
        syncFingerPrintListToFile(fingerPrintList, uuid);
    }


    /**
     * Removes stored fingerprints whose id matches in one index loop, then rewrites the file.
     */
    public synchronized void deleteFingerPrint(String uuid, int fingerPrintId) {
        ArrayList<FingerPrint> fingerPrintList = syncFingerPrintListFromFile(uuid);
        if (fingerPrintList == null) {
            return;
        }
        for (int i = 0; i < fingerPrintList.size(); i++) {
            if (fingerPrintList.get(i).getId() == fingerPrintId) {
                MyLogger.ddLog(TAG).d("delete fingerPrint");
                fingerPrintList.remove(i);
            }
        }
        syncFingerPrintListToFile(fingerPrintList, uuid);
    }


    /**
     * Reads the "<phoneNumber>_uuid_addr" map directly and does an exact, case-sensitive key
     * lookup. It does not touch mAddrs.
     */
    public String getAddressByUuid(String uuid, String phoneNumber) {
        HashMap<String, String> uuidAndAddress = (HashMap<String, String>) FileUtils.syncHashMapFromFile(mContext, phoneNumber + "_uuid_addr");
        return uuidAndAddress.get(uuid);
    }

    /**
     * Returns the key of the first entry whose value equals address, in HashMap order, or "" if no
     * entry matches.
     */
    public String getUuidByAddress(String address, String phoneNumber) {
        String uuid = "";
        HashMap<String, String> uuidAndAddress = (HashMap<String, String>) FileUtils.syncHashMapFromFile(mContext, phoneNumber + "_uuid_addr");
        Iterator iterator = uuidAndAddress.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            if (entry.getValue().equals(address)) {
                uuid = entry.getKey();
                break;
            }
        }

        return uuid;
    }

    /**
     * Empties the key cache and overwrites the current user's key file with an empty list.
     */
    public synchronized void clear() {
        mBleKeyList.clear();
        syncBleKeysToFile();
    }

}
