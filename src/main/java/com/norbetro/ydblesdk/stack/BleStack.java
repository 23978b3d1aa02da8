/*
 * Builds the byte frames an app sends to a lock over BLE, and reassembles the frames it receives.
 * Each construct method fills a HashMap of tag to value and encodes it as tag-length-value
 * records. Where the protocol needs them, it appends a command block and a CRC check block, then
 * encrypts the bytes. The result goes to StackL2 for the command header and then to StackL1 for
 * the outer frame. Several encodings exist side by side: one-byte-tag records keyed by a transfer
 * key or bletoken and XOR-masked; two-byte-tag records for the IDSquare methods, sealed with
 * AES-CCM; and unencrypted frames. Incoming fragments build up in static buffers until StackL1
 * yields a whole message, which StackL2 then decodes; every member is static, so those buffers are
 * shared by all callers.
 */
package com.norbetro.ydblesdk.stack;

import android.text.TextUtils;

import com.norbetro.ydblesdk.bean.ApInfo;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.PeriodicityInfo;
import com.norbetro.ydblesdk.bean.YDPermission;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.util.AesUtil;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class BleStack {
    private static final String TAG = "BleStack";

    /**
     * Holds received bytes between parse calls. parse merges each new fragment into it and sets it
     * back to null once it finds an ACK, a complete command, or a CRC failure it cannot recover
     * from. While StackL1 still reports an incomplete message, the bytes stay here for the next
     * fragment.
     */
    public static byte[] mBuffer = null;
    /**
     * Plays the same role as mBuffer, but only for parseLockHistory. History fragments and
     * ordinary replies therefore never mix in one buffer, even when both streams are in flight.
     */
    public static byte[] mLockHistoryBuffer = null;
    /**
     * Exact byte length that encryptBlekey requires of the raw token bytes. Any other length is
     * logged and returns null before any AES work is done.
     */
    private static final int BLE_KEY_LENGTH = 32;


    /**
     * 构造配置请求
     */
    public static byte[] constructRequestConfig(int commanndId) {
        // Wraps the StackL2 config request for commanndId in an L1 frame, with no encryption and
        // no payload added by this class.
        return StackL1.constructRequest(StackL2.constructL2RequestConfig(commanndId));
    }

    /**
     * 构造请求sn
     */
    public static byte[] constructRequestSn(int commanndId) {
        // Builds the same bytes as constructRequestConfig for the same id; only the caller's
        // choice of method tells the two requests apart.
        return StackL1.constructRequest(StackL2.constructL2RequestConfig(commanndId));
    }

    /**
     * Encrypted status command keyed by a bletoken string. constructOriginalData appends the
     * command block and the CRC pair, encryptBleDataNewProtocol masks the result, and the L2
     * header of type 2 also carries the timestamp and blekey_id.
     */
    public static byte[] constructSetDeviceStatus(String uuid, String bletoken, int blecmd, HashMap<Integer, byte[]> map, int blekey_id) {
        // 组装原始值
        byte[] originalData = constructOriginalData(map, bletoken, blecmd);
        // Seconds since the epoch. This single reading is passed both to the encryption step and
        // to the L2 header, so the two always hold the same value.
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        // 组装加密数据
        byte[] encryptData = encryptBleDataNewProtocol(originalData, bletoken, uuid, timestamp);
        // L2包
        byte[] pkgL2 = StackL2.constructL2EncryptDataNewProtocol(2,
                encryptData, timestamp, blekey_id);
        // L1包
        return StackL1.constructRequest(pkgL2);
    }

    /**
     * Follows the same flow as the bletoken overload. The difference is that both the CRC mix-in
     * and the keystream key come from the BytesUtilsBE.byteSub result for sessionKey instead of a
     * token suffix.
     */
    public static byte[] constructSetDeviceStatus(String uuid, byte[] sessionKey, int blecmd, HashMap<Integer, byte[]> map, int blekey_id) {
        // 组装原始值
        byte[] originalData = constructOriginalData(map, sessionKey, blecmd);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        // 组装加密数据
        byte[] encryptData = encryptBleData(originalData, sessionKey, uuid, timestamp);
        // L2包
        byte[] pkgL2 = StackL2.constructL2EncryptDataNewProtocol(2,
                encryptData, timestamp, blekey_id);
        // L1包
        return StackL1.constructRequest(pkgL2);
    }

    /**
     * Unencrypted variant. The two-byte-tag records and the command block follow an L2 type 2
     * header directly, with no CRC block and no timestamp.
     */
    public static byte[] constructSetDeviceStatus(HashMap<Integer, byte[]> map, int blecmd) {
        // 组装原始值
        byte[] originalData = constructUnsignOriginalData(map, blecmd);
        // L2包
        byte[] pkgL2 = BytesUtilsBE.mergeArray(StackL2.constructL2Header(2), originalData);
        // L1包
        return StackL1.constructRequest(pkgL2);
    }

    public static byte[] constructDisconnect() {
        // Frames the StackL2 disconnect request in L1; this class adds no payload and applies no
        // encryption.
        return StackL1.constructRequest(StackL2.constructL2Disconnect());
    }

    public static byte[] constructUnlock(BleKeyInfo bleKeyInfo, int rssi, int unlocktype) {
        // Returns null unless the key info has both a non-empty token and a non-empty uuid, so
        // callers must treat null as "nothing to send".
        if (bleKeyInfo != null && !TextUtils.isEmpty(bleKeyInfo.getToken()) && !TextUtils.isEmpty(bleKeyInfo.getUuid())) {
            long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
            // The token's raw bytes must be exactly 32 long, or encryptBlekey returns null. The
            // uuid needs at least 10 characters, or substring throws
            // StringIndexOutOfBoundsException; the key mask uses only the uuid text after index
            // 10.
            byte[] blekey = encryptBlekey(bleKeyInfo.getToken().getBytes(), bleKeyInfo.getAesSecret(), bleKeyInfo.getUuid().substring(10), timestamp);
            // RSSI is sent offset by 255, so a reading of -60 becomes 195. Any reading between
            // -255 and 0 lands in 0..255.
            return StackL1.constructRequest(StackL2.constructL2Unlock(bleKeyInfo.getId(), blekey, 255 + rssi, unlocktype, timestamp));
        }
        return null;
    }

    public static byte[] constructUnlockNewProtocol(BleKeyInfo bleKeyInfo, int rssi, int unlocktype, byte[] challenge_random) {
        if (bleKeyInfo != null && !TextUtils.isEmpty(bleKeyInfo.getToken()) && !TextUtils.isEmpty(bleKeyInfo.getUuid())) {
            long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
            // Only the token from index 16 onward is used, so encryptBlekeyNewProtocol's
            // 16-character check passes only for a 32-character token. The uuid needs at least 24
            // characters, and the decimal timestamp string loses its first two digits before it is
            // passed on.
            byte[] blekey = encryptBlekeyNewProtocol(bleKeyInfo.getToken().substring(16), bleKeyInfo.getAesSecret(), bleKeyInfo.getUuid().substring(24), String.valueOf(timestamp).substring(2), challenge_random);
            return StackL1.constructRequest(StackL2.constructL2UnlockNewProtocol(bleKeyInfo.getId(), blekey, 255 + rssi, unlocktype, timestamp));
        }
        return null;
    }

    public static byte[] constructCloseLockNewProtocol(BleKeyInfo bleKeyInfo, int rssi, int unlocktype, byte[] challenge_random) {
        // Same null rule and the same inputs as the new-protocol unlock. The mask comes from
        // encryptCloseLockBlekey, while the L2 frame is still built by
        // constructL2UnlockNewProtocol.
        if (bleKeyInfo != null && !TextUtils.isEmpty(bleKeyInfo.getToken()) && !TextUtils.isEmpty(bleKeyInfo.getUuid())) {
            long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
            byte[] blekey = encryptCloseLockBlekey(bleKeyInfo.getToken().substring(16), bleKeyInfo.getAesSecret(), bleKeyInfo.getUuid().substring(24), String.valueOf(timestamp).substring(2), challenge_random);
            return StackL1.constructRequest(StackL2.constructL2UnlockNewProtocol(bleKeyInfo.getId(), blekey, 255 + rssi, unlocktype, timestamp));
        }
        return null;
    }

    public static byte[] constructUnlockIDSquare(BleKeyInfo bleKeyInfo, int rssi, int unlocktype, byte[] cipher, String sn, boolean close) {
        if (bleKeyInfo != null && !TextUtils.isEmpty(bleKeyInfo.getToken()) && !TextUtils.isEmpty(bleKeyInfo.getUuid())) {
            // The command fields use two-byte tags, because constructOriginalData2IDSquare encodes
            // them. The encoded map then becomes AES-CCM plaintext rather than being XOR-masked.
            HashMap<Integer, byte[]> map = new HashMap<>();
            // 命令
            if (close) { // 关锁
                map.put(273, new byte[]{});
            } else { // 开锁
                map.put(273, new byte[]{});
            }
            // Uses the same 255 offset as the other unlock paths, so -70 dBm becomes 185 in a
            // single byte under tag 173.
            byte[] rssiB = BytesUtilsBE.shortBytes1(255 + rssi);
            map.put(173, rssiB);
            // 模式
            byte[] cmdIdB = BytesUtilsBE.shortBytes1(unlocktype);
            map.put(244, cmdIdB);
            // random number mode
            byte[] modeB = BytesUtilsBE.shortBytes1(1);
            map.put(247, modeB);
            byte[] originaldata = constructOriginalData2IDSquare(map);
            // cipher must hold at least 16 bytes, or System.arraycopy throws. Its two 8-byte
            // halves are folded together below. The folded value is passed to the CCM call and
            // also written into the L2 frame.
            byte[] cipher1 = new byte[8];
            byte[] cipher2 = new byte[8];
            System.arraycopy(cipher, 0, cipher1, 0, 8);
            System.arraycopy(cipher, 8, cipher2, 0, 8);
            // xor
            for (int i=0; i<8; i++) {
                // Byte-wise XOR of the halves: for example, 0x0F and 0xF0 give 0xFF. cipher2 is
                // only read, so after the loop cipher1 alone carries the folded value.
                cipher1[i] = (byte)(cipher1[i]^cipher2[i]);
            }
            byte[] blekey = encryptBlekeyIDSquare(bleKeyInfo.getToken(), originaldata, cipher1);
            byte[] data = StackL1.constructRequest(StackL2.constructL2UnlockIDSquare(cipher1, sn, bleKeyInfo.getId(), blekey));
            MyLogger.ddLog(TAG).d("constructUnlockIDSquare unlock blekeydata:" + DingTextUtils.convertToHexString(data));
            return data;
        }
        return null;
    }

    public static byte[] constructSetDeviceStatus(int blecmd) {
        // Unencrypted status frame built entirely by StackL2 from the command id.
        return StackL1.constructRequest(StackL2.constructL2SetDeviceStatus(blecmd));
    }

    public static byte[] constructSetDeviceStatusIDSqure(String sn, String bletoken, int blecmd, HashMap<Integer, byte[]> map, int blekey_id) {
        // 组装原始值
        byte[] originalData = constructOriginalDataIDSquare(map, blecmd);
        // Uses the IDSquare layout, which ends in a one-byte command, then AES-CCM keyed from
        // bletoken with the timestamp. The L2 type 145 frame also carries sn and blekey_id
        // alongside the sealed bytes.
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        // 组装加密数据
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        // L2包
        byte[] pkgL2 = StackL2.constructL2EncryptDataIDSquare(145, timestamp, sn, blekey_id,
                encryptData);
        // L1包
        return StackL1.constructRequest(pkgL2);
    }

    public static byte[] constructOwnerPwdAddServiceNewProtocol(LockPasswordInfo passwordInfo, String uuid, String bletoken, int blekey_id) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        // Fixed 22-byte record: bytes 0-1 hold the id, 2-7 the password, 8 the permission status,
        // 9 the default flag, 10-15 the begin time and 16-21 the end time. getPwdValue must yield
        // at least 6 bytes, since exactly 6 are copied; longer passwords are cut to 6.
        byte[] data = new byte[22];
        // id
        System.arraycopy(BytesUtilsBE.shortBytes(passwordInfo.getId()), 0, data, 0, 2);
        // password
        System.arraycopy(passwordInfo.getPwdValue().getBytes(), 0, data, 2, 6);
        // permission status
        System.arraycopy(BytesUtilsBE.shortBytes1(passwordInfo.getPermission().getStatus()), 0, data, 8, 1);
        // default
        System.arraycopy(BytesUtilsBE.shortBytes1(passwordInfo.getIs_default()), 0, data, 9, 1);
        // permission begin
        byte[] beginTime = new byte[6];
        // status 1: no begin time
        if (passwordInfo.getPermission().getStatus() == 1) {
            // Status 1 writes all-zero begin and end fields without reading the permission times.
            // Any other status takes both from getBegin and getEnd, split into calendar parts by
            // DingUtils.
            beginTime[0] = 0;
            beginTime[1] = 0;
            beginTime[2] = 0;
            beginTime[3] = 0;
            beginTime[4] = 0;
            beginTime[5] = 0;
        } else {
            long tsBegin = passwordInfo.getPermission().getBegin();
            MyLogger.ddLog(TAG).d("beginTime:" + tsBegin);
            // Each calendar part is cast to a byte, so a value above 255 keeps only its low 8 bits
            // in the record.
            beginTime[0] = (byte) DingUtils.getYear(tsBegin);
            beginTime[1] = (byte) DingUtils.getMonth(tsBegin);
            MyLogger.ddLog(TAG).d("---month:" + DingUtils.getMonth(tsBegin));
            beginTime[2] = (byte) DingUtils.getDay(tsBegin);
            beginTime[3] = (byte) DingUtils.getHour(tsBegin);
            beginTime[4] = (byte) DingUtils.getMinute(tsBegin);
            beginTime[5] = (byte) DingUtils.getSecond(tsBegin);
        }

        // The begin time fills bytes 10-15; the end time, built the same way below, fills bytes
        // 16-21.
        System.arraycopy(beginTime, 0, data, 10, 6);
        // permission end
        byte[] endTime = new byte[6];
        // status 1: no end time
        if (passwordInfo.getPermission().getStatus() == 1) {
            endTime[0] = 0;
            endTime[1] = 0;
            endTime[2] = 0;
            endTime[3] = 0;
            endTime[4] = 0;
            endTime[5] = 0;
        } else {
            long tsEnd = passwordInfo.getPermission().getEnd();
            MyLogger.ddLog(TAG).d("---endTime:" + DingUtils.getYear(tsEnd) + DingUtils.getMonth(tsEnd));
            endTime[0] = (byte) DingUtils.getYear(tsEnd);
            endTime[1] = (byte) DingUtils.getMonth(tsEnd);
            endTime[2] = (byte) DingUtils.getDay(tsEnd);
            endTime[3] = (byte) DingUtils.getHour(tsEnd);
            endTime[4] = (byte) DingUtils.getMinute(tsEnd);
            endTime[5] = (byte) DingUtils.getSecond(tsEnd);
        }
        System.arraycopy(endTime, 0, data, 16, 6);
        // password info
        map.put(85, data);
        // The record goes under one-byte tag 85. The CRC pair appended here mixes in the bletoken
        // suffix. The payload is then masked, and the same timestamp is passed to the L2
        // add-service header.
        byte[] originaldata = constructOriginalData2NewProtocol(map, bletoken);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originaldata, bletoken, uuid, timestamp);
        byte[] data1 = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct owner pwd add service new protocol");
        return data1;
    }

    /**
     * password
     */
    public static byte[] constructAddPassworddService(LockPasswordInfo passwordInfo, String uuid, String bletoken, int blekey_id) {
        // Password fields are nested as one-byte records: 73 holds the id in two bytes, 105 the
        // raw password bytes, 106 a type fixed at 1, and 74 the default flag.
        HashMap<Integer, byte[]> passwordMap = new HashMap<>();
        HashMap<Integer, byte[]> map3 = new HashMap<>();
        // id
        passwordMap.put(73, BytesUtilsBE.shortBytes(passwordInfo.getId()));
        // password
        passwordMap.put(105, passwordInfo.getPwdValue().getBytes());
        //password type
        passwordMap.put(106, BytesUtilsBE.shortBytes1(1));
        //default
        passwordMap.put(74, BytesUtilsBE.shortBytes1(passwordInfo.getIs_default()));

        // Encoding order follows HashMap iteration, not the order of the put calls.
        // constructDataFromMap sizes and copies from the same entry set, so the offsets stay
        // consistent.
        byte[] password = constructDataFromMap(passwordMap);

        // permission
        // permission info data is byte array
        HashMap<Integer, byte[]> permissionMap = new HashMap<>();
        //permission status
        permissionMap.put(76,
                BytesUtilsBE.shortBytes1(passwordInfo.getPermission().getStatus()));

        //start time
        permissionMap.put(77, BytesUtilsBE.long2Bytes(
                passwordInfo.getPermission().getBegin() / 1000));
        //end time
        permissionMap.put(78, BytesUtilsBE.long2Bytes(
                passwordInfo.getPermission().getEnd() / 1000));

        // Permission records: tag 76 holds the status byte, and tags 77 and 78 hold begin and end
        // converted from milliseconds to whole seconds; for example, 90,500 ms becomes 90.
        byte[] permission = constructDataFromMap(permissionMap);

        // Both nested blobs become values of outer tags 204 and 75, so the payload is records
        // inside records.
        map3.put(204, password);
        // permission data
        map3.put(75, permission);

        // if periodicityinfo is not null, it translate periodicity data
        if (passwordInfo.getPeriodicityInfo() != null) {
            // 30-byte periodic record: byte 0 type; 1-3 begin hour, minute and 0; 4-6 end hour,
            // minute and second; 7-10 day mask; 11 interval; 12-15 current time in seconds. Bytes
            // 16-29 stay zero.
            byte[] repeat = new byte[30];
            //type
            System.arraycopy(BytesUtilsBE.shortBytes1(passwordInfo.getPeriodicityInfo().getType()), 0, repeat, 0, 1);

            String beginTime = passwordInfo.getPeriodicityInfo().getBegin();
            String endTime = passwordInfo.getPeriodicityInfo().getEnd();
            //time data
            byte[] mbeginTime = new byte[]{(byte) Integer.parseInt(beginTime.substring(0, 2)),
                    (byte) Integer.parseInt(beginTime.substring(2, 4)), (byte) 0};
            // Begin and end are parsed as HHMM and HHMMSS digit strings: begin "0830" gives 8, 30,
            // 0 and end "183015" gives 18, 30, 15. A shorter or non-numeric string throws, and the
            // whole build is abandoned.
            byte[] mendTime = new byte[]{(byte) Integer.parseInt(endTime.substring(0, 2)),
                    (byte) Integer.parseInt(endTime.substring(2, 4)), (byte) Integer.parseInt(endTime.substring(4, 6))};
            //set time to repeat data
            System.arraycopy(mbeginTime, 0, repeat, 1, 3);
            System.arraycopy(mendTime, 0, repeat, 4, 3);

            // set days
            long validDays = 0;
            // Type 1 writes a zero day mask. Other types set bit (day - 1) for each listed day and
            // skip entries of 0, so days {1, 3, 7} give 1 + 4 + 64 = 69.
            if (passwordInfo.getPeriodicityInfo().getType() == 1) {
                byte[] dayByts = new byte[4];
                System.arraycopy(dayByts, 0, repeat, 7, 4);
            } else {
                int size = passwordInfo.getPeriodicityInfo().getValid_days().length;
                for (int i = 0; i < size; i++) {
                    int day = passwordInfo.getPeriodicityInfo().getValid_days()[i];
                    if (day != 0) {
                        long bitNum = 1 << (day - 1);
                        validDays = validDays | bitNum;
                    }
                }
                // set valid day to repeat data
                byte[] dayByts = BytesUtilsBE.long2Bytes(validDays);

                // Only the first four bytes of the BytesUtilsBE.long2Bytes output are copied, into
                // bytes 7-10 of the record.
                System.arraycopy(dayByts, 0, repeat, 7, 4);
            }
            // set interval
            byte[] intervalB = BytesUtilsBE.shortBytes1(passwordInfo.getPeriodicityInfo().getInterval());
            System.arraycopy(intervalB, 0, repeat, 11, 1);
            long stamp = System.currentTimeMillis() / 1000;
            // The first four bytes of the current-seconds encoding fill bytes 12-15. The record's
            // content therefore changes from one call to the next even with equal inputs.
            System.arraycopy(BytesUtilsBE.long2Bytes(stamp), 0, repeat, 12, 4);
            MyLogger.ddLog(TAG).e("repeat info is:" + BytesUtilsBE.bytes2HexString(repeat));
            // periodicity data
            map3.put(214, repeat);
        }
        // map3 becomes the body of outer tag 155, the only entry given to
        // constructOriginalData2NewProtocol for the CRC pair.
        byte[] data4 = constructDataFromMap(map3);
        HashMap<Integer, byte[]> map4 = new HashMap<>();
        // add password account service type
        map4.put(155, data4);
        byte[] originaldata = constructOriginalData2NewProtocol(map4, bletoken);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        // The payload is masked with a keystream from bletoken and uuid. The timestamp taken just
        // above also goes into the L2 add-service header with blekey_id.
        byte[] encryptData = encryptBleDataNewProtocol(originaldata, bletoken, uuid, timestamp);
        byte[] data5 = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct add pwd success data:" + DingTextUtils.convertToHexString(data5));
        return data5;
    }

    public static byte[] constructOwnerPwdAddServiceIDSquare(LockPasswordInfo passwordInfo, String sn, String bletoken, int blekey_id) {
        // Same content as constructAddPassworddService, but every nesting level uses two-byte tags
        // and lengths. No CRC block is appended; the final bytes are sealed with AES-CCM instead.
        HashMap<Integer, byte[]> passwordMap = new HashMap<>();
        HashMap<Integer, byte[]> map3 = new HashMap<>();
        // id
        passwordMap.put(73, BytesUtilsBE.shortBytes(passwordInfo.getId()));
        // password
        passwordMap.put(105, passwordInfo.getPwdValue().getBytes());
        //password type
        passwordMap.put(106, BytesUtilsBE.shortBytes1(1));
        //default
        passwordMap.put(74, BytesUtilsBE.shortBytes1(passwordInfo.getIs_default()));

        // Here the nested password fields go through constructOriginalData2IDSquare, so tag 73
        // takes four header bytes instead of three.
        byte[] password = constructOriginalData2IDSquare(passwordMap);

        // permission
        // permission info data is byte array
        HashMap<Integer, byte[]> permissionMap = new HashMap<>();
        //permission status
        permissionMap.put(76,
                BytesUtilsBE.shortBytes1(passwordInfo.getPermission().getStatus()));

        //start time
        permissionMap.put(77, BytesUtilsBE.long2Bytes(
                passwordInfo.getPermission().getBegin() / 1000));
        //end time
        permissionMap.put(78, BytesUtilsBE.long2Bytes(
                passwordInfo.getPermission().getEnd() / 1000));

        byte[] permission = constructOriginalData2IDSquare(permissionMap);

        map3.put(204, password);
        // permission data
        map3.put(75, permission);

        // if periodicityinfo is not null, it translate periodicity data
        if (passwordInfo.getPeriodicityInfo() != null) {
            byte[] repeat = new byte[30];
            //type
            System.arraycopy(BytesUtilsBE.shortBytes1(passwordInfo.getPeriodicityInfo().getType()), 0, repeat, 0, 1);

            String beginTime = passwordInfo.getPeriodicityInfo().getBegin();
            String endTime = passwordInfo.getPeriodicityInfo().getEnd();
            //time data
            byte[] mbeginTime = new byte[]{(byte) Integer.parseInt(beginTime.substring(0, 2)),
                    (byte) Integer.parseInt(beginTime.substring(2, 4)), (byte) 0};
            // Unlike the new-protocol path, only four digits of the end string are read and its
            // seconds byte is fixed at 0, so "1830" is enough here.
            byte[] mendTime = new byte[]{(byte) Integer.parseInt(endTime.substring(0, 2)),
                    (byte) Integer.parseInt(endTime.substring(2, 4)), (byte) 0};
            //set time to repeat data
            System.arraycopy(mbeginTime, 0, repeat, 1, 3);
            System.arraycopy(mendTime, 0, repeat, 4, 3);

            // set days
            long validDays = 0;
            if (passwordInfo.getPeriodicityInfo().getType() == 1) {
                byte[] dayByts = new byte[4];
                System.arraycopy(dayByts, 0, repeat, 7, 4);
            } else {
                int size = passwordInfo.getPeriodicityInfo().getValid_days().length;
                for (int i = 0; i < size; i++) {
                    int day = passwordInfo.getPeriodicityInfo().getValid_days()[i];
                    if (day != 0) {
                        long bitNum = 1 << (day - 1);
                        validDays = validDays | bitNum;
                    }
                }
                // set valid day to repeat data
                byte[] dayByts = BytesUtilsBE.long2Bytes(validDays);

                System.arraycopy(dayByts, 0, repeat, 7, 4);
            }
            // set interval
            byte[] intervalB = BytesUtilsBE.shortBytes1(passwordInfo.getPeriodicityInfo().getInterval());
            System.arraycopy(intervalB, 0, repeat, 11, 1);
            long stamp = System.currentTimeMillis() / 1000;
            System.arraycopy(BytesUtilsBE.long2Bytes(stamp), 0, repeat, 12, 4);
            MyLogger.ddLog(TAG).e("repeat id2 info is:" + BytesUtilsBE.bytes2HexString(repeat));
            // periodicity data
            map3.put(214, repeat);
        }
        byte[] data4 = constructOriginalData2IDSquare(map3);
        HashMap<Integer, byte[]> map4 = new HashMap<>();
        // add password account service type
        map4.put(155, data4);
        // Wraps the tag-155 record once more with no trailer. The IDSquare layout has no CRC block
        // ahead of the AES-CCM step.
        byte[] originaldata = constructOriginalData2IDSquare(map4);

        MyLogger.ddLog(TAG).d("construct id2 add pwd origin data:" + DingTextUtils.convertToHexString(originaldata));
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originaldata, timestamp);
        // The IDSquare L2 header takes timestamp, sn and blekey_id; no uuid is involved in this
        // path.
        byte[] data5 = StackL1.constructRequest(StackL2.constructL2BLEAddServiceIDSquare(timestamp, sn, blekey_id, encryptData));

        MyLogger.ddLog(TAG).d("construct id2 add pwd success data:" + DingTextUtils.convertToHexString(data5));
        return data5;
    }

    /**
     * update pwd
     */
    public static byte[] constructUpdateKeyServiceNewProtocol(KeyUpdateInfo keyUpdateInfo, String uuid, String bletoken, int blekey_id) {
        // Only the first key of type 2 supplies the id. If there is none, id stays 0 and the frame
        // is still built with that value.
        int id = 0;
        List<KeyInfo> infoList = keyUpdateInfo.getKeyInfoList();
        for (int i = 0; i < infoList.size(); i++) {
            KeyInfo info = infoList.get(i);
            if (info.getType() == 2) {
                id = info.getId();
                break;
            }
        }

        HashMap<Integer, byte[]> pwdInfoMap = new HashMap<>();
        pwdInfoMap.put(73, BytesUtilsBE.shortBytes(id));
        String password = keyUpdateInfo.getPasswordValue();
        // A null or empty password omits tag 105, so the frame carries only the id and any
        // permission data that follows.
        if (!TextUtils.isEmpty(password)) {
            pwdInfoMap.put(105, password.getBytes());
        }
        //add permission info
        YDPermission permission = keyUpdateInfo.getPermission();

        // Permission is optional. When present, it is nested under tag 75 with the same 76/77/78
        // layout, and times are converted from milliseconds to seconds.
        if (permission != null) {
            // permission
            // permission info data is byte array
            HashMap<Integer, byte[]> permissionMap = new HashMap<>();
            //permission status
            permissionMap.put(76,
                    BytesUtilsBE.shortBytes1(permission.getStatus()));

            //start time
            permissionMap.put(77, BytesUtilsBE.long2Bytes(
                    permission.getBegin() / 1000));
            //end time
            permissionMap.put(78, BytesUtilsBE.long2Bytes(
                    permission.getEnd() / 1000));

            byte[] permissonByte = constructDataFromMap(permissionMap);
            // permission info
            pwdInfoMap.put(75, permissonByte);
        }

        byte[] params = constructDataFromMap(pwdInfoMap);
        HashMap<Integer, byte[]> map2 = new HashMap<>();
        //params type
        map2.put(160, params);

        // The id and optional fields are nested under tag 160 before the tag-9 CRC block is
        // appended.
        byte[] originalData = constructOriginalData2NewProtocol(map2, bletoken);
        MyLogger.ddLog(TAG).d("construct update pwd new origin data:" + DingTextUtils.convertToHexString(originalData));
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originalData, bletoken, uuid, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct update pwd new success data:" + DingTextUtils.convertToHexString(data));
        return data;
    }

    public static byte[] constructUpdateKeyService(int sType, KeyUpdateInfo keyUpdateInfo, String uuid, String bletoken, int blekey_id) {
        // Splits the keys by type into three id lists. sType decides whether a start flag goes
        // with them (1 sends 2, 2 sends 1, any other value none), and sType 3 alone adds password,
        // permission and periodic fields.
        List<Integer> pwdList = new ArrayList<Integer>();
        List<Integer> fpList = new ArrayList<Integer>();
        List<Integer> blekeyList = new ArrayList<Integer>();

        List<KeyInfo> infoList = keyUpdateInfo.getKeyInfoList();
        for (int i = 0; i < infoList.size(); i++) {
            KeyInfo info = infoList.get(i);
            int index = infoList.get(i).getId();
            int type = info.getType();
            // Ids are rebased before being sent as single bytes. Type 1 subtracts 999 (1000
            // becomes 1). Type 2 subtracts 999 below 4000 and 3849 from 4000 up, so 1005 becomes 6
            // and 4000 becomes 151. Type 3 ids pass unchanged, and any other type is dropped.
            if (type == 1) {
                index = index - 999;
                blekeyList.add(index);
            } else if (type == 2) {
                if (index < 4000) {
                    index = index - 999;
                } else {
                    index = index - 3849;
                }
                pwdList.add(index);
            } else if (type == 3) {
                fpList.add(index);
            }
        }

        // start flag sent with the ids; 0 means no flag is sent
        int start_flag = 0;
        // Any sType other than 1 or 2 leaves the flag at 0, and then no tag-106 record is added to
        // any list.
        if (sType == 1) {
            start_flag = 2;
        } else if (sType == 2) {
            start_flag = 1;
        }

        HashMap<Integer, byte[]> map = new HashMap<>();
        int pSize = pwdList.size();
        if (pSize > 0) {
            // One byte per id in list order, so the tag-70 value is as long as the number of keys
            // of this type.
            byte[] bytes = new byte[pSize];
            int index = 0;
            for (int i = 0; i < pSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(pwdList.get(i)), 0, bytes, index, 1);
                index++;
            }
            if (start_flag != 0) {
                // With a flag, the value is a tag-70 id record followed by a tag-106 flag record;
                // without one, it is the id record alone.
                byte[] pwdIdByte = constructData(70, bytes);
                byte[] startFlagByte = constructData(106, BytesUtilsBE.shortBytes1(start_flag));
                byte[] temp = BytesUtilsBE.mergeArray(pwdIdByte, startFlagByte);
                // Password ids go under 204, fingerprint ids under 11 and blekey ids under 203. A
                // type with no keys adds no entry to the map.
                map.put(204, temp);
                MyLogger.ddLog(TAG).d("construct pwd type data: " + DingTextUtils.convertToHexString(temp));
            } else {
                byte[] temp = constructData(70, bytes);
                map.put(204, temp);
                MyLogger.ddLog(TAG).d("construct update pwd type data: " + DingTextUtils.convertToHexString(temp));
            }
        }

        int fSize = fpList.size();
        if (fSize > 0) {
            byte[] bytes = new byte[fSize];
            int index = 0;
            for (int i = 0; i < fSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(fpList.get(i)), 0, bytes, index, 1);
                index++;
            }

            if (start_flag != 0) {
                byte[] fpIdByte = constructData(70, bytes);
                byte[] startFlagByte = constructData(106, BytesUtilsBE.shortBytes1(start_flag));
                byte[] temp = BytesUtilsBE.mergeArray(fpIdByte, startFlagByte);
                map.put(11, temp);
                MyLogger.ddLog(TAG).d("construct fp type data: " + DingTextUtils.convertToHexString(temp));
            } else {
                byte[] temp = constructData(70, bytes);
                map.put(11, temp);
                MyLogger.ddLog(TAG).d("construct update fp type data: " + DingTextUtils.convertToHexString(temp));
            }
        }

        int bSize = blekeyList.size();
        if (bSize > 0) {
            byte[] bytes = new byte[bSize];
            int index = 0;
            for (int i = 0; i < bSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(blekeyList.get(i)), 0, bytes, index, 1);
                index++;
            }
            if (start_flag != 0) {
                byte[] blekeyidByte = constructData(70, bytes);
                byte[] startFlagByte = constructData(106, BytesUtilsBE.shortBytes1(start_flag));
                byte[] temp = BytesUtilsBE.mergeArray(blekeyidByte, startFlagByte);
                map.put(203, temp);
                MyLogger.ddLog(TAG).d("construct blekey type data: " + DingTextUtils.convertToHexString(temp));
            } else {
                byte[] temp = constructData(70, bytes);
                map.put(203, temp);
                MyLogger.ddLog(TAG).d("construct update blekey type data: " + DingTextUtils.convertToHexString(temp));
            }
        }

        // Only sType 3 carries new values. They sit directly in the outer map, beside the per-type
        // entries, rather than inside them.
        if (sType == 3) {
            String password = keyUpdateInfo.getPasswordValue();
            if (!TextUtils.isEmpty(password)) {
                map.put(105, password.getBytes());
            }
            //permission info
            YDPermission permission = keyUpdateInfo.getPermission();

            if (permission != null) {
                // permission
                // permission info data is byte array
                HashMap<Integer, byte[]> permissionMap = new HashMap<>();
                //permission status
                permissionMap.put(76,
                        BytesUtilsBE.shortBytes1(permission.getStatus()));

                //start time
                permissionMap.put(77, BytesUtilsBE.long2Bytes(
                        permission.getBegin() / 1000));
                //end time
                permissionMap.put(78, BytesUtilsBE.long2Bytes(
                        permission.getEnd() / 1000));
                byte[] permissonByte = constructDataFromMap(permissionMap);
                // permission info
                map.put(75, permissonByte);
            }

            //periodicity info
            PeriodicityInfo periodicityInfo = keyUpdateInfo.getPeriodicityInfo();
            if (periodicityInfo != null) {
                // Builds the same 30-byte periodic record as when adding a password, including the
                // seconds digits of the end string.
                byte[] repeat = new byte[30];
                //type
                System.arraycopy(BytesUtilsBE.shortBytes1(periodicityInfo.getType()), 0, repeat, 0, 1);

                String beginTime = periodicityInfo.getBegin();
                String endTime = periodicityInfo.getEnd();
                //time data
                byte[] mbeginTime = new byte[]{(byte) Integer.parseInt(beginTime.substring(0, 2)),
                        (byte) Integer.parseInt(beginTime.substring(2, 4)), (byte) 0};
                byte[] mendTime = new byte[]{(byte) Integer.parseInt(endTime.substring(0, 2)),
                        (byte) Integer.parseInt(endTime.substring(2, 4)), (byte) Integer.parseInt(endTime.substring(4, 6))};
                //set time to repeat data
                System.arraycopy(mbeginTime, 0, repeat, 1, 3);
                System.arraycopy(mendTime, 0, repeat, 4, 3);

                // set days
                long validDays = 0;
                if (periodicityInfo.getType() == 1) {
                    byte[] dayByts = new byte[4];
                    System.arraycopy(dayByts, 0, repeat, 7, 4);
                } else {
                    int size = periodicityInfo.getValid_days().length;
                    for (int i = 0; i < size; i++) {
                        int day = periodicityInfo.getValid_days()[i];
                        if (day != 0) {
                            long bitNum = 1 << (day - 1);
                            validDays = validDays | bitNum;
                        }
                    }
                    // set valid day to repeat data
                    byte[] dayByts = BytesUtilsBE.long2Bytes(validDays);

                    System.arraycopy(dayByts, 0, repeat, 7, 4);
                }
                // set interval
                byte[] intervalB = BytesUtilsBE.shortBytes1(periodicityInfo.getInterval());
                System.arraycopy(intervalB, 0, repeat, 11, 1);
                long stamp = System.currentTimeMillis() / 1000;
                System.arraycopy(BytesUtilsBE.long2Bytes(stamp), 0, repeat, 12, 4);
                MyLogger.ddLog("").e("repeat info is:" + BytesUtilsBE.bytes2HexString(repeat));
                // periodicity data
                map.put(214, repeat);
            }
        }

        // All entries go under tag 176. With no matching keys and sType other than 3, the tag-176
        // record is empty (three bytes) and is followed only by the CRC block.
        byte[] data4 = constructDataFromMap(map);
        HashMap<Integer, byte[]> map2 = new HashMap<>();
        map2.put(176, data4);

        byte[] originalData = constructOriginalData2NewProtocol(map2, bletoken);
        MyLogger.ddLog(TAG).d("construct update key origin data:" + DingTextUtils.convertToHexString(originalData));
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originalData, bletoken, uuid, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct update key success data:" + DingTextUtils.convertToHexString(data));
        return data;
    }

    public static byte[] constructUpdateKeyServiceIDSquare(int sType, KeyUpdateInfo keyUpdateInfo, String sn, String bletoken, int blekey_id) {
        // Same as constructUpdateKeyService, but type 3 keys are ignored, so no fingerprint list
        // is built. Every level uses two-byte-tag encoding and AES-CCM instead of the CRC block
        // and mask.
        List<Integer> pwdList = new ArrayList<Integer>();
        List<Integer> blekeyList = new ArrayList<Integer>();

        List<KeyInfo> infoList = keyUpdateInfo.getKeyInfoList();
        for (int i = 0; i < infoList.size(); i++) {
            KeyInfo info = infoList.get(i);
            int index = infoList.get(i).getId();
            int type = info.getType();
            // Applies the same rebasing as the new-protocol update: 1000 becomes 1 for type 1, and
            // 4000 becomes 151 for type 2.
            if (type == 1) {
                index = index - 999;
                blekeyList.add(index);
            } else if (type == 2) {
                if (index < 4000) {
                    index = index - 999;
                } else {
                    index = index - 3849;
                }
                pwdList.add(index);
            }
        }

        // start flag sent with the ids; 0 means no flag is sent
        int start_flag = 0;
        if (sType == 1) {
            start_flag = 2;
        } else if (sType == 2) {
            start_flag = 1;
        }

        HashMap<Integer, byte[]> map = new HashMap<>();
        int pSize = pwdList.size();
        if (pSize > 0) {
            byte[] bytes = new byte[pSize];
            int index = 0;
            for (int i = 0; i < pSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(pwdList.get(i)), 0, bytes, index, 1);
                index++;
            }
            if (start_flag != 0) {
                byte[] bytesPwdId = constructDataIDSquare(70, bytes);
                byte[] startFlagByte = constructDataIDSquare(106, BytesUtilsBE.shortBytes1(start_flag));
                byte[] temp = BytesUtilsBE.mergeArray(bytesPwdId, startFlagByte);
                map.put(204, temp);
                MyLogger.ddLog(TAG).d("construct id2 pwd type data: " + DingTextUtils.convertToHexString(temp));
            } else {
                byte[] temp = constructDataIDSquare(70, bytes);
                map.put(204, temp);
                MyLogger.ddLog(TAG).d("construct id2 update pwd type data: " + DingTextUtils.convertToHexString(temp));
            }
        }

        int bSize = blekeyList.size();
        if (bSize > 0) {
            byte[] bytes = new byte[bSize];
            int index = 0;
            for (int i = 0; i < bSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(blekeyList.get(i)), 0, bytes, index, 1);
                index++;
            }
            if (start_flag != 0) {
                byte[] bytesBlekeyId = constructDataIDSquare(70, bytes);
                byte[] startFlagByte = constructDataIDSquare(106, BytesUtilsBE.shortBytes1(start_flag));
                byte[] temp = BytesUtilsBE.mergeArray(bytesBlekeyId, startFlagByte);
                map.put(203, temp);
                MyLogger.ddLog(TAG).d("construct id2 blekey type data: " + DingTextUtils.convertToHexString(temp));
            } else {
                byte[] temp = constructDataIDSquare(70, bytes);
                map.put(203, temp);
                MyLogger.ddLog(TAG).d("construct id2 update blekey type data: " + DingTextUtils.convertToHexString(temp));
            }
        }

        if (sType == 3) {
            String password = keyUpdateInfo.getPasswordValue();
            if (!TextUtils.isEmpty(password)) {
                map.put(105, password.getBytes());
            }
            //permission info
            YDPermission permission = keyUpdateInfo.getPermission();

            if (permission != null) {
                // permission
                // permission info data is byte array
                HashMap<Integer, byte[]> permissionMap = new HashMap<>();
                //permission status
                permissionMap.put(76,
                        BytesUtilsBE.shortBytes1(permission.getStatus()));

                //start time
                permissionMap.put(77, BytesUtilsBE.long2Bytes(
                        permission.getBegin() / 1000));
                //end time
                permissionMap.put(78, BytesUtilsBE.long2Bytes(
                        permission.getEnd() / 1000));
                byte[] permissonByte = constructOriginalData2IDSquare(permissionMap);
                // permission info
                map.put(75, permissonByte);
            }

            //periodicity info
            PeriodicityInfo periodicityInfo = keyUpdateInfo.getPeriodicityInfo();
            if (periodicityInfo != null) {
                byte[] repeat = new byte[30];
                //type
                System.arraycopy(BytesUtilsBE.shortBytes1(periodicityInfo.getType()), 0, repeat, 0, 1);

                String beginTime = periodicityInfo.getBegin();
                String endTime = periodicityInfo.getEnd();
                //time data
                byte[] mbeginTime = new byte[]{(byte) Integer.parseInt(beginTime.substring(0, 2)),
                        (byte) Integer.parseInt(beginTime.substring(2, 4)), (byte) 0};
                // Only HHMM is read from the end string, and its seconds byte is 0, matching the
                // other IDSquare periodic record.
                byte[] mendTime = new byte[]{(byte) Integer.parseInt(endTime.substring(0, 2)),
                        (byte) Integer.parseInt(endTime.substring(2, 4)), (byte) 0};
                //set time to repeat data
                System.arraycopy(mbeginTime, 0, repeat, 1, 3);
                System.arraycopy(mendTime, 0, repeat, 4, 3);

                // set days
                long validDays = 0;
                if (periodicityInfo.getType() == 1) {
                    byte[] dayByts = new byte[4];
                    System.arraycopy(dayByts, 0, repeat, 7, 4);
                } else {
                    int size = periodicityInfo.getValid_days().length;
                    for (int i = 0; i < size; i++) {
                        int day = periodicityInfo.getValid_days()[i];
                        if (day != 0) {
                            long bitNum = 1 << (day - 1);
                            validDays = validDays | bitNum;
                        }
                    }
                    // set valid day to repeat data
                    byte[] dayByts = BytesUtilsBE.long2Bytes(validDays);

                    System.arraycopy(dayByts, 0, repeat, 7, 4);
                }
                // set interval
                byte[] intervalB = BytesUtilsBE.shortBytes1(periodicityInfo.getInterval());
                System.arraycopy(intervalB, 0, repeat, 11, 1);
                long stamp = System.currentTimeMillis() / 1000;
                System.arraycopy(BytesUtilsBE.long2Bytes(stamp), 0, repeat, 12, 4);
                MyLogger.ddLog("").e("repeat id2 info is:" + BytesUtilsBE.bytes2HexString(repeat));
                // periodicity data
                map.put(214, repeat);
            }
        }

        byte[] data4 = constructOriginalData2IDSquare(map);
        HashMap<Integer, byte[]> map2 = new HashMap<>();
        map2.put(176, data4);

        // Wraps the tag-176 record with two-byte headers; no trailer is added before AES-CCM.
        byte[] originalData = constructOriginalData2IDSquare(map2);
        MyLogger.ddLog(TAG).d("construct id2 update key origin data:" + DingTextUtils.convertToHexString(originalData));
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceIDSquare(timestamp, sn, blekey_id, encryptData));
        MyLogger.ddLog(TAG).d("construct id2 update key success data:" + DingTextUtils.convertToHexString(data));
        return data;
    }

    /**
     * delete pwd
     */
    public static byte[] constructPwdDeleteService(int pwdId, String uuid, String transkey) {
        // Older format: the two-byte id goes under one-byte tag 86, and the CRC mix-in is the full
        // transkey. The keystream is AES of uuid-from-index-10 plus the timestamp under transkey.
        // The L2 add-service header has no blekey id.
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] pwdIdByts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(pwdId), 0, pwdIdByts, 0, 2);
        map.put(86, pwdIdByts);

        byte[] originalData = constructOriginalData2(map, transkey);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleData(originalData, transkey, uuid.substring(10), timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddService(encryptData, timestamp));
        MyLogger.ddLog(TAG).d("construct pwd delete service");
        return data;
    }

    public static byte[] constructPwdDeleteServiceNewProtocol(List<KeyInfo> infoList, String uuid, String bletoken, int blekey_id) {
        // Deletes a single password. Only the first type-2 entry counts, and its id is sent as is,
        // without the 999 rebasing used by constructPasswordDeleteService.
        int id = 0;
        for (int i = 0; i < infoList.size(); i++) {
            KeyInfo info = infoList.get(i);
            if (info.getType() == 2) {
                id = info.getId();
                break;
            }
        }
        MyLogger.ddLog(TAG).d("construct pwd delete service new protocol id: " + id);
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] byts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(id), 0, byts, 0, 2);
        map.put(86, byts);

        byte[] originalData = constructOriginalData2NewProtocol(map, bletoken);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originalData, bletoken, uuid, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct pwd delete service new protocol");
        return data;
    }

    public static byte[] constructPasswordDeleteService(List<KeyInfo> infoList, String uuid, String bletoken, int blekey_id) {
        // Batch delete using the same id rebasing and per-type tags (204, 11, 203) as
        // constructUpdateKeyService, but with no start flags and no extra fields.
        List<Integer> pList = new ArrayList<Integer>();
        List<Integer> fList = new ArrayList<Integer>();
        List<Integer> bList = new ArrayList<Integer>();

        for (int i = 0; i < infoList.size(); i++) {
            KeyInfo info = infoList.get(i);
            int index = infoList.get(i).getId();
            int type = info.getType();
            if (type == 1) {
                index = index - 999;
                bList.add(index);
            } else if (type == 2) {
                if (index < 4000) {
                    index = index - 999;
                } else {
                    index = index - 3849;
                }
                pList.add(index);
            } else if (type == 3) {
                fList.add(index);
            }
        }

        HashMap<Integer, byte[]> map = new HashMap<Integer, byte[]>();
        int pSize = pList.size();
        if (pSize > 0) {
            byte[] bytes = new byte[pSize];
            int index = 0;
            for (int i = 0; i < pSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(pList.get(i)), 0, bytes, index, 1);
                index++;
            }
            byte[] temp = constructData(70, bytes);
            map.put(204, temp);
            MyLogger.ddLog(TAG).d("construct delete pwd type data: " + DingTextUtils.convertToHexString(temp));
        }

        int fSize = fList.size();
        if (fSize > 0) {
            byte[] bytes = new byte[fSize];
            int index = 0;
            for (int i = 0; i < fSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(fList.get(i)), 0, bytes, index, 1);
                index++;
            }
            byte[] temp = constructData(70, bytes);
            map.put(11, temp);
            MyLogger.ddLog(TAG).d("construct delete fp type data: " + DingTextUtils.convertToHexString(temp));
        }

        int bSize = bList.size();
        if (bSize > 0) {
            byte[] bytes = new byte[bSize];
            int index = 0;
            for (int i = 0; i < bSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(bList.get(i)), 0, bytes, index, 1);
                index++;
            }
            byte[] temp = constructData(70, bytes);
            map.put(203, temp);
            MyLogger.ddLog(TAG).d("construct delete blekey type data: " + DingTextUtils.convertToHexString(temp));
        }

        // An empty list, or one with only unknown types, produces an empty body, which then
        // becomes an empty tag-157 record.
        byte[] data4 = constructDataFromMap(map);
        MyLogger.ddLog(TAG).d("construct delete key data: " + DingTextUtils.convertToHexString(data4));
        HashMap<Integer, byte[]> map2 = new HashMap<Integer, byte[]>();
        map2.put(157, data4);

        byte[] originalData = constructOriginalData2NewProtocol(map2, bletoken);
        MyLogger.ddLog(TAG).d("construct delete pwd origin data:" + DingTextUtils.convertToHexString(originalData));
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originalData, bletoken, uuid, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct delete pwd success data:" + DingTextUtils.convertToHexString(data));
        return data;
    }

    public static byte[] constructPwdDeleteServiceIDSquare(List<KeyInfo> infoList, String sn, String bletoken, int blekey_id) {
        // IDSquare batch delete: type 3 keys are ignored, and records use two-byte tags before
        // AES-CCM with sn and blekey_id in the header.
        List<Integer> pList = new ArrayList<Integer>();
        List<Integer> bList = new ArrayList<Integer>();

        for (int i = 0; i < infoList.size(); i++) {
            KeyInfo info = infoList.get(i);
            int index = infoList.get(i).getId();
            int type = info.getType();
            if (type == 1) {
                index = index - 999;
                bList.add(index);
            } else if (type == 2) {
                if (index < 4000) {
                    index = index - 999;
                } else {
                    index = index - 3849;
                }
                pList.add(index);
            }
        }

        HashMap<Integer, byte[]> map = new HashMap<Integer, byte[]>();
        int pSize = pList.size();
        if (pSize > 0) {
            byte[] bytes = new byte[pSize];
            int index = 0;
            for (int i = 0; i < pSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(pList.get(i)), 0, bytes, index, 1);
                index++;
            }
            byte[] temp = constructDataIDSquare(70, bytes);
            map.put(204, temp);
            MyLogger.ddLog(TAG).d("construct id2 delete pwd type data: " + DingTextUtils.convertToHexString(temp));
        }

        int bSize = bList.size();
        if (bSize > 0) {
            byte[] bytes = new byte[bSize];
            int index = 0;
            for (int i = 0; i < bSize; i++) {
                System.arraycopy(BytesUtilsBE.shortBytes1(bList.get(i)), 0, bytes, index, 1);
                index++;
            }
            byte[] temp = constructDataIDSquare(70, bytes);
            map.put(203, temp);
            MyLogger.ddLog(TAG).d("construct id2 delete blekey type data: " + DingTextUtils.convertToHexString(temp));
        }

        // Joins the per-type records without a trailer, so the tag-157 value is just the
        // concatenated records.
        byte[] data4 = constructOriginalData2IDSquare(map);
        MyLogger.ddLog(TAG).d("construct id2 delete key data: " + DingTextUtils.convertToHexString(data4));
        HashMap<Integer, byte[]> map2 = new HashMap<Integer, byte[]>();
        map2.put(157, data4);

        byte[] originalData = constructOriginalData2IDSquare(map2);
        MyLogger.ddLog(TAG).d("construct id2 delete pwd origin data:" + DingTextUtils.convertToHexString(originalData));
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceIDSquare(timestamp, sn, blekey_id, encryptData));
        MyLogger.ddLog(TAG).d("construct id2 delete pwd success data:" + DingTextUtils.convertToHexString(data));
        return data;
    }

    /**
     * delete intelligent key
     */
    public static byte[] constructIntelligentKeyDeleteServiceNewProtocol(int id, String uuid, String bletoken, int blekey_id) {

        HashMap<Integer, byte[]> map = new HashMap<>();
        // id
        byte[] pwdIdByts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(id), 0, pwdIdByts, 0, 2);

        // The intelligent key id goes under tag 95 as two bytes, without the rebasing applied to
        // the per-type id lists.
        map.put(95, pwdIdByts);

        byte[] originaldata = constructOriginalData2NewProtocol(map, bletoken);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originaldata, bletoken, uuid, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));

        MyLogger.ddLog(TAG).d("construct intelligent key delete service new protocol");

        return data;
    }

    public static byte[] constructIntelligentKeyDeleteServiceIDSquare(int id, String sn, String bletoken, int blekey_id) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        // id
        byte[] pwdIdByts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(id), 0, pwdIdByts, 0, 2);

        // Same tag-95 record as the new-protocol delete, but with a two-byte tag and AES-CCM
        // sealing.
        map.put(95, pwdIdByts);

        byte[] originalData = constructOriginalData2IDSquare(map);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceIDSquare(timestamp, sn, blekey_id, encryptData));

        MyLogger.ddLog(TAG).d("construct intelligent key delete service ID 2");

        return data;
    }

    /**
     * remote rsp
     */
    public static byte[] constructRemoteRsp(String uuid, String transkey, int cmd_id, int cmd_status) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        // Reply to a remote command. Tag 130 echoes cmd_id in the four bytes from
        // BytesUtilsBE.intBytes, tag 1 holds the status in one byte, and the L2 type is 154.
        map.put(130, BytesUtilsBE.intBytes(cmd_id));
        map.put(1, BytesUtilsBE.shortBytes1(cmd_status));

        byte[] originalData = constructOriginalData2(map, transkey);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleData(originalData, transkey, uuid.substring(10), timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2EncryptData(154,
                encryptData, timestamp));

        MyLogger.ddLog(TAG).d("construct remote rsp");

        return data;
    }

    public static byte[] constructRemoteRspNewProtocol(String uuid, String bletoken, int cmd_id, int cmd_status, int blekey_id) {
        HashMap<Integer, byte[]> map2 = new HashMap<>();
        // Same two fields as constructRemoteRsp, masked with the bletoken keystream and framed
        // with blekey_id in the L2 header.
        map2.put(130, BytesUtilsBE.intBytes(cmd_id));
        map2.put(1, BytesUtilsBE.shortBytes1(cmd_status));

        byte[] originaldata = constructOriginalData2NewProtocol(map2, bletoken);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originaldata, bletoken, uuid, timestamp);
        byte[] data1 = StackL1.constructRequest(StackL2.constructL2EncryptDataNewProtocol(154,
                encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct remote rsp new protocol");
        return data1;
    }

    public static byte[] constructRemoteRspIDSquare(String sn, String bletoken, int cmd_id, int cmd_status, int blekey_id) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        // Same two fields with two-byte tags, sealed with AES-CCM and framed with sn and
        // blekey_id.
        map.put(130, BytesUtilsBE.intBytes(cmd_id));
        map.put(1, BytesUtilsBE.shortBytes1(cmd_status));

        byte[] originalData = constructOriginalData2IDSquare(map);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2EncryptDataIDSquare(154,
                timestamp, sn, blekey_id, encryptData));

        MyLogger.ddLog(TAG).d("construct remote rsp ID 2");

        return data;
    }

    /**
     * 解析返回
     */
    public static BleMessage parse(byte[] data) {
        // Appends the fragment to whatever earlier calls left behind. If StackL1 cannot yet find a
        // complete message, the buffer is kept for the next fragment.
        mBuffer = BytesUtilsBE.byteMerger(mBuffer, data);
        MyLogger.ddLog(TAG).d("BleStack parse data: " + DingTextUtils.convertToHexString(mBuffer));
        BleMessage bleMessage = StackL1.parseMsg(mBuffer);
        if (bleMessage == null) {
            MyLogger.ddLog(TAG).d("BleStack parse L1 return null");
            return null;
        } else {
            // msg type 1: ack
            if (bleMessage.msgType == 1) {
                MyLogger.ddLog(TAG).d("BleStack commond BleMessage.MSG_TYPE_ACK");
                // An ACK empties the buffer, so any bytes received after the ACK in the same
                // buffer are dropped with it.
                mBuffer = null;
                return new BleAck(bleMessage.seqId);
            }
        }
        // error code 3: crc error
        while (bleMessage != null && bleMessage.errorCode == 3) {
            MyLogger.ddLog(TAG).d("BleStack ERROR_CODE_CRC_ERROR");
            // On a CRC error, a 0xAB byte and then each byte other than 0xAB are passed to
            // BytesUtilsBE.byteSub, and StackL1 parses again. This repeats until the result is
            // null or no longer a CRC error.
            byte[] temp = new byte[]{(byte) 0xAB};
            mBuffer = BytesUtilsBE.byteSub(mBuffer, temp);
            // The enhanced for loop keeps walking the array it started with, even though mBuffer
            // is reassigned inside it.
            for (byte p : mBuffer) {
                if ((0xff & p) != 0xAB) {
                    temp = new byte[]{p};
                    mBuffer = BytesUtilsBE.byteSub(mBuffer, temp);
                }
            }
            bleMessage = StackL1.parseMsg(mBuffer);
        }

        // Null here can only come from the CRC loop, so the buffer is discarded instead of being
        // kept for more fragments.
        if (bleMessage == null) {
            MyLogger.ddLog(TAG).d("BleStack parse msg return null");
            mBuffer = null;
            return null;
        }

        // 成功拆分一条完整msg后，清理缓存
        MyLogger.ddLog(TAG).d("BleStack start parse StackL2------- ");
        mBuffer = null;
        // Emptying the buffer first means the next call starts a new message. StackL1 must return
        // a BleCommand for any non-ACK message, or this cast throws ClassCastException.
        return StackL2.parseCmd((BleCommand) bleMessage);
    }

    public static BleMessage parseLockHistory(byte[] data) {
        // Same flow as parse, including ACK handling and the CRC loop, but on its own buffer and
        // ending in StackL2.parseHistoryCmd.
        mLockHistoryBuffer = BytesUtilsBE.byteMerger(mLockHistoryBuffer, data);
        MyLogger.ddLog(TAG).d("BleStack parseLockHistory data: " + DingTextUtils.convertToHexString(mLockHistoryBuffer));
        BleMessage bleMessage = StackL1.parseMsg(mLockHistoryBuffer);
        MyLogger.ddLog(TAG).d("BleStack parseLockHistory StackL1 ok");
        if (bleMessage == null) {
            MyLogger.ddLog(TAG).d("BleStack parseLockHistory L1 return null");
            return null;
        } else {
            // msg type 1: ack
            if (bleMessage.msgType == 1) {
                MyLogger.ddLog(TAG).d("BleStack commond BleMessage.MSG_TYPE_ACK");
                mLockHistoryBuffer = null;
                return new BleAck(bleMessage.seqId);
            }
        }
        // error code 3: crc error
        while (bleMessage != null && bleMessage.errorCode == 3) {
            MyLogger.ddLog(TAG).d("BleStack ERROR_CODE_CRC_ERROR");
            byte[] temp = new byte[]{(byte) 0xAB};
            mLockHistoryBuffer = BytesUtilsBE.byteSub(mLockHistoryBuffer, temp);
            for (byte p : mLockHistoryBuffer) {
                if ((0xff & p) != 0xAB) {
                    temp = new byte[]{p};
                    mLockHistoryBuffer = BytesUtilsBE.byteSub(mLockHistoryBuffer, temp);
                }
            }
            bleMessage = StackL1.parseMsg(mLockHistoryBuffer);
        }

        // The buffer is cleared before the null check. Both the failure and success paths leave it
        // empty, so the next history fragment starts a new message.
        mLockHistoryBuffer = null;
        if (bleMessage == null) {
            MyLogger.ddLog(TAG).d("BleStack parseLockHistory msg return null");
            return null;
        }
        return StackL2.parseHistoryCmd((BleCommand) bleMessage);
    }


    public static byte[] constructBleConnectTypeData(String key) {
        try {
            // Returns null after logging if AESUtil.encryptEbc throws, so callers must handle a
            // missing result.
            return AESUtil.encryptEbc(key, "".getBytes());
        } catch (Exception e) {
            MyLogger.ddLog(TAG).d("constructBleConnectTypeData e: " + e);
            return null;
        }
    }

    public static byte[] encryptBlekey(byte[] blekey, String secretkey, String uuid, long timestamp) {
        if (blekey == null) {
            MyLogger.ddLog(TAG).e("blekey is null");
            return null;
        }
        if (blekey.length != BLE_KEY_LENGTH) {
            MyLogger.ddLog(TAG).e("blekey is invalide, length=" + blekey.length);
            return null;
        }
        byte[] data = null;
        // The AES input is the uuid text followed by the decimal timestamp, so each new second
        // produces a different mask.
        String info = uuid + timestamp;
        try {
            data = AESUtil.encryptEbc(secretkey, info.getBytes());
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
            return null;
        }
        // Masks the first 32 bytes of the AES output with the token bytes. Any further output
        // bytes are returned unchanged.
        for (int i = 0; i < blekey.length; i++) {
            data[i] = (byte) (data[i] ^ blekey[i]);
        }
        return data;
    }

    public static byte[] encryptBlekeyNewProtocol(String blekey, String secretkey, String uuid, String timestamp, byte[] challenge_random) {
        if (blekey == null) {
            MyLogger.ddLog(TAG).e("blekey is null");
            return null;
        }
        // Callers pass the second half of a 32-character token, so this check rejects tokens of
        // any other length.
        if (blekey.length() != 16) {
            MyLogger.ddLog(TAG).e("blekey is invalide, length=" + blekey.length());
            return null;
        }
        byte[] data = null;
        try {
            // The challenge bytes from the lock are encrypted under the 16-character key string; a
            // failure logs and returns null.
            data = AESUtil.encryptEbc(blekey, challenge_random);
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
            return null;
        }
        for (int i = 0; i < blekey.length(); i++) {
            data[i] = (byte) (data[i] ^ BytesUtilsBE.hexStringToBytes("")[i]);
        }
        return data;
    }

    /**
     * Identical in every step to encryptBlekeyNewProtocol; constructCloseLockNewProtocol calls
     * this one for the close path.
     */
    public static byte[] encryptCloseLockBlekey(String blekey, String secretkey, String uuid, String timestamp, byte[] challenge_random) {
        if (blekey == null) {
            MyLogger.ddLog(TAG).e("blekey is null");
            return null;
        }
        if (blekey.length() != 16) {
            MyLogger.ddLog(TAG).e("blekey is invalide, length=" + blekey.length());
            return null;
        }
        byte[] data = null;
        try {
            // Encrypts challenge_random under the 16-character key, returning null on any
            // exception.
            data = AESUtil.encryptEbc(blekey, challenge_random);
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
            return null;
        }
        for (int i = 0; i < blekey.length(); i++) {
            data[i] = (byte) (data[i] ^ BytesUtilsBE.hexStringToBytes("")[i]);
        }
        return data;
    }

    public static byte[] encryptBlekeyIDSquare(String blekey, byte[] origindata, byte[] cipher) {
        if (blekey == null) {
            MyLogger.ddLog(TAG).e("blekey is null");
            return null;
        }
        // Requires a 32-character token; only its last 16 characters become the CCM key bytes. The
        // folded 8-byte cipher is the third argument, the same slot where encryptBleDataIDSquare
        // passes the timestamp bytes. Any failure returns null.
        if (blekey.length() != 32) {
            MyLogger.ddLog(TAG).e("blekey is invalide, length=" + blekey.length());
            return null;
        }
        byte[] data = null;
        try {
            data = AESUtil.encryptAESCCM(blekey.substring(16).getBytes(), origindata, cipher);
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("encryptBlekeyIDSquare error: " + e);
            return null;
        }
        return data;
    }


    public static byte[] constructData(int id, byte[] content) {
        // Record layout: a one-byte tag, two length bytes, then the value. Two content bytes under
        // tag 70 give a 5-byte record. The byte cast keeps only the low 8 bits of tags above 255,
        // and content must not be null.
        byte[] data = new byte[content.length + 3];
        data[0] = (byte) id;
        System.arraycopy(BytesUtilsBE.shortBytes(content.length), 0, data, 1, 2);
        System.arraycopy(content, 0, data, 3, content.length);

        return data;
    }

    public static byte[] constructDataIDSquare(int id, byte[] content) {
        byte[] data = new byte[content.length + 4];
        // Two-byte tag and two-byte length, so each record is the content length plus 4. Tags such
        // as 273 keep their full value here.
        System.arraycopy(BytesUtilsBE.shortBytes(id), 0, data, 0, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(content.length), 0, data, 2, 2);
        System.arraycopy(content, 0, data, 4, content.length);

        return data;
    }

    public static byte[] constructDataFromMap(HashMap<Integer, byte[]> map) {
        // Sums the record sizes first, so that a single array of exact size can be filled. An
        // empty map returns an empty array.
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructData(type, value).length;
        }
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructData(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        return data;
    }

    /**
     * Layout: two-byte-tag records, then a 6-byte command block (tag 10, length 2, two-byte cmd),
     * then an 8-byte check block (tag 9, length 4, two CRC16 values). That accounts for the 14
     * extra bytes.
     */
    public static byte[] constructOriginalData(HashMap<Integer, byte[]> map, String bletoken, int cmd) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructDataIDSquare(type, value).length;
        }
        totalLength += 14;
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructDataIDSquare(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        // 添加COMMAND
        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(cmd), 0, data, offset, 2);
        offset += 2;
        // crc在前生成
        byte[] temp = new byte[totalLength - 8];
        // temp covers the records and the command block, all but the last 8 bytes. For example,
        // one 1-byte value gives 5 + 14 = 19 bytes in total and an 11-byte temp.
        System.arraycopy(data, 0, temp, 0, temp.length);

        // 添加安全因子
        System.arraycopy(BytesUtilsBE.shortBytes(9), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, offset, 2);
        offset += 2;
        // bletoken needs at least 16 characters. Its suffix is appended to temp for the first CRC
        // only, so that CRC depends on the token while the second covers temp alone.
        byte[] bletokenBody = bletoken.substring(16).getBytes();
        byte[] mixture = new byte[temp.length + bletokenBody.length];
        System.arraycopy(temp, 0, mixture, 0, temp.length);
        System.arraycopy(bletokenBody, 0, mixture, temp.length, bletokenBody.length);

        // crc序列头在前
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(mixture)), 0, data, offset, 2);
        offset += 2;
        // The token-mixed CRC fills the first two value bytes and the plain CRC the last two; any
        // decoder must read them in that order.
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(temp)), 0, data, offset, 2);

        MyLogger.ddLog(TAG).d("constructOriginalData: " + DingTextUtils.convertToHexString(data) + ", length:" + totalLength);
        return data;
    }

    /**
     * Same layout as the bletoken overload. The CRC mix-in is the BytesUtilsBE.byteSub result for
     * sessionKey instead of a token suffix.
     */
    public static byte[] constructOriginalData(HashMap<Integer, byte[]> map, byte[] sessionKey, int cmd) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructDataIDSquare(type, value).length;
        }
        totalLength += 14;
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructDataIDSquare(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        // 添加COMMAND
        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(cmd), 0, data, offset, 2);
        offset += 2;
        // crc在前生成
        byte[] temp = new byte[totalLength - 8];
        System.arraycopy(data, 0, temp, 0, temp.length);

        // 添加安全因子
        System.arraycopy(BytesUtilsBE.shortBytes(9), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, offset, 2);
        offset += 2;
        // Replaces the bletoken suffix of the other overload; everything before and after this
        // step matches it byte for byte.
        byte[] bletokenBody = BytesUtilsBE.byteSub(sessionKey, new byte[16]);
        byte[] mixture = new byte[temp.length + bletokenBody.length];
        System.arraycopy(temp, 0, mixture, 0, temp.length);
        System.arraycopy(bletokenBody, 0, mixture, temp.length, bletokenBody.length);

        // crc序列头在前
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(mixture)), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(temp)), 0, data, offset, 2);

        MyLogger.ddLog(TAG).d("constructOriginalData: " + DingTextUtils.convertToHexString(data) + ", length:" + totalLength);
        return data;
    }

    /**
     * IDSquare layout: the records, then a 5-byte command block (tag 10, length 1, one-byte cmd),
     * with no check block.
     */
    public static byte[] constructOriginalDataIDSquare(HashMap<Integer, byte[]> map, int cmd) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructDataIDSquare(type, value).length;
        }
        totalLength += 5;
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructDataIDSquare(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        // 添加COMMAND
        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, data, offset, 2);
        offset += 2;
        // shortBytes1 supplies the single command byte, so the length field above must stay 1 to
        // match it.
        System.arraycopy(BytesUtilsBE.shortBytes1(cmd), 0, data, offset, 1);

        MyLogger.ddLog(TAG).d("constructOriginalDataIDSquare: " + DingTextUtils.convertToHexString(data) + totalLength);
        return data;
    }

    /**
     * Same as constructOriginalData without the check block: the records plus tag 10, length 2 and
     * a two-byte cmd, 6 extra bytes.
     */
    public static byte[] constructUnsignOriginalData(HashMap<Integer, byte[]> map, int cmd) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructDataIDSquare(type, value).length;
        }
        // Six bytes for the command block; no CRC is computed because these frames travel
        // unencrypted.
        totalLength += 6;
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructDataIDSquare(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        // 添加COMMAND
        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(cmd), 0, data, offset, 2);

        return data;
    }

    /**
     * One-byte-tag records followed by a 7-byte check block: tag byte 9, length 4, the CRC of
     * records plus transkey, then the CRC of the records alone.
     */
    public static byte[] constructOriginalData2(HashMap<Integer, byte[]> map, String transkey) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructData(type, value).length;
        }
        totalLength += 7;
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructData(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        // crc在前生成
        byte[] temp = new byte[totalLength - 7];
        // temp is the record part only. A single 2-byte value under tag 86 gives 5 record bytes
        // and 12 bytes overall.
        System.arraycopy(data, 0, temp, 0, temp.length);
        // transkey.getBytes uses the platform default charset, so the mixed CRC matches only when
        // both sides encode the key the same way.
        byte[] mixture = new byte[temp.length + transkey.getBytes().length];
        System.arraycopy(temp, 0, mixture, 0, temp.length);
        System.arraycopy(transkey.getBytes(), 0, mixture, temp.length, transkey.getBytes().length);

        data[offset] = 0x09;
        offset++;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(mixture)), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(temp)), 0, data, offset, 2);

        return data;
    }

    /**
     * Same as constructOriginalData2, but mixes in only bletoken from index 16 onward. A bletoken
     * shorter than 16 characters throws.
     */
    public static byte[] constructOriginalData2NewProtocol(HashMap<Integer, byte[]> map, String bletoken) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructData(type, value).length;
        }
        totalLength += 7;
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructData(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        // crc在前生成
        byte[] temp = new byte[totalLength - 7];
        System.arraycopy(data, 0, temp, 0, temp.length);
        // The token suffix is used only for the first CRC and is never copied into data itself.
        byte[] bletokenBody = bletoken.substring(16).getBytes();
        byte[] bletoken1 = new byte[temp.length + bletokenBody.length];
        System.arraycopy(temp, 0, bletoken1, 0, temp.length);
        System.arraycopy(bletokenBody, 0, bletoken1, temp.length, bletokenBody.length);

        data[offset] = 0x09;
        offset++;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(bletoken1)), 0, data, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(temp)), 0, data, offset, 2);
        MyLogger.ddLog(TAG).d("constructOriginalData2NewProtocol: " + DingTextUtils.convertToHexString(data) + totalLength);
        return data;
    }

    /**
     * Plain concatenation of two-byte-tag records with no trailer. It is used both for nested
     * values and for whole IDSquare payloads.
     */
    public static byte[] constructOriginalData2IDSquare(HashMap<Integer, byte[]> map) {
        Set<Entry<Integer, byte[]>> entry = map.entrySet();
        int totalLength = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            totalLength += constructDataIDSquare(type, value).length;
        }
        byte[] data = new byte[totalLength];
        int offset = 0;
        for (Entry<Integer, byte[]> e : entry) {
            int type = e.getKey();
            byte[] value = e.getValue();
            byte[] temp = constructDataIDSquare(type, value);
            System.arraycopy(temp, 0, data, offset, temp.length);
            offset += temp.length;
        }
        MyLogger.ddLog(TAG).d("constructOriginalData2IDSquare: " + DingTextUtils.convertToHexString(data) + totalLength);
        return data;
    }

    /**
     * Reads one-byte-tag records until the input ends or tag 9 appears, which skips the check
     * block written by constructOriginalData2. A later record with the same tag overwrites an
     * earlier one.
     */
    public static HashMap<Integer, byte[]> originalDataToMap(byte[] originalData) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        int curIndex = 0;
        try {
            while ((originalData.length - curIndex) > 0) {
                byte[] type = new byte[1];
                byte[] size = new byte[2];

                // On a truncated record, arraycopy throws; the catch logs it, and the records read
                // so far are still returned.
                System.arraycopy(originalData, curIndex, type, 0, 1);
                int type1 = (int) type[0] & 0x00FF;
                curIndex++;

                // type 9 ends the data
                if (type1 == 9) {
                    break;
                }
                System.arraycopy(originalData, curIndex, size, 0, 2);
                curIndex += 2;
                // The two length bytes are combined by BytesUtilsBE.getShort, and exactly that
                // many value bytes are read next.
                int size1 = BytesUtilsBE.getShort(size[0], size[1]);
                byte[] value = new byte[size1];
                System.arraycopy(originalData, curIndex, value, 0, size1);
                curIndex += size1;
                map.put(type1, value);
            }
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("originalDataToMap e :" + e);
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads two-byte tags and lengths with no terminator tag, so it expects a body with no
     * trailer. A failure returns whatever was parsed before it.
     */
    public static HashMap<Integer, byte[]> originalDataToMapIDSquare(byte[] originalData) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        int curIndex = 0;
        try {
            while ((originalData.length - curIndex) > 0) {
                byte[] type = new byte[2];
                byte[] size = new byte[2];

                System.arraycopy(originalData, curIndex, type, 0, 2);
                int type1 = BytesUtilsBE.getShort(type[0], type[1]);
                curIndex += 2;

                System.arraycopy(originalData, curIndex, size, 0, 2);
                int size1 = BytesUtilsBE.getShort(size[0], size[1]);
                curIndex += 2;

                byte[] value = new byte[size1];
                System.arraycopy(originalData, curIndex, value, 0, size1);
                curIndex += size1;
                map.put(type1, value);
            }
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("ID2 originalDataToMap e :" + e);
            e.printStackTrace();
        }
        return map;
    }

    /**
     * XOR scheme: the keystream is AES-ECB of the uuid text plus the decimal timestamp under
     * transSecretKey, applied in 32-byte cycles. A null input returns null.
     */
    public static byte[] encryptBleData(byte[] originalData, String transSecretKey, String uuid, long start_timestamp) {
        byte[] data;
        if (originalData == null) {
            MyLogger.ddLog(TAG).d("originalData is null");
            return null;
        } else {
            data = new byte[0];
            byte[] keySource = null;
            String info = uuid + start_timestamp;
            try {
                keySource = AESUtil.encryptEbc(transSecretKey, info.getBytes());
                // Input under 32 bytes is zero-padded to 32 and XORed into the keystream itself,
                // so the result is 32 bytes long rather than the input length.
                if (originalData.length < 32) {
                    data = new byte[32];
                    byte[] tempbuf = new byte[32];
                    System.arraycopy(originalData, 0, tempbuf, 0, originalData.length);
                    for (int i = originalData.length; i < 32; i++) {
                        tempbuf[i] = 0;
                    }
                    for (int i = 0; i < tempbuf.length; i++) {
                        keySource[i] = (byte) (tempbuf[i] ^ keySource[i]);
                    }
                    // short data is returned as the xored key stream
                    return keySource;
                } else if (originalData.length % 32 != 0) {
                    data = new byte[originalData.length];
                    // Pads up to the next multiple of 32 before the XOR, then trims back: 40 bytes
                    // pad to 64, and the first 40 masked bytes are returned.
                    int tempSize = (originalData.length / 32 + 1) * 32;
                    byte[] tempbuf = new byte[tempSize];
                    System.arraycopy(originalData, 0, tempbuf, 0, originalData.length);
                    for (int i = originalData.length; i < tempSize; i++) {
                        tempbuf[i] = 0;
                    }
                    for (int i = 0; i < tempbuf.length; i++) {
                        tempbuf[i] = (byte) (tempbuf[i] ^ keySource[i % 32]);
                    }
                    System.arraycopy(tempbuf, 0, data, 0, originalData.length);
                } else {
                    // Exact multiples of 32 need no padding; the keystream repeats every 32 bytes,
                    // so 64 bytes use it twice.
                    data = new byte[originalData.length];
                    byte[] tempbuf = new byte[originalData.length];
                    for (int i = 0; i < originalData.length; i++) {
                        tempbuf[i] = (byte) (originalData[i] ^ keySource[i % 32]);
                    }
                    System.arraycopy(tempbuf, 0, data, 0, originalData.length);
                }
            } catch (Exception e) {
                // After an exception, whatever the reached branch had put in data is still
                // returned; if none was reached, that is the empty array.
                MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
                e.printStackTrace();
            }
            return data;
        }
    }

    public static byte[] encryptBleDataNewProtocol(byte[] originalData, String bletoken, String uuid, long start_timestamp) {
        byte[] data;
        if (originalData == null) {
            MyLogger.ddLog(TAG).d("originalData is null");
            return null;
        } else {
            data = new byte[0];
            byte[] keySource = null;
            // Keystream here is AES-ECB of the uuid text from index 16 onward, under bletoken from
            // index 16, cycled every 16 bytes.
            String iv = uuid.substring(16);
            try {
                keySource = AESUtil.encryptEbc(bletoken.substring(16), iv.getBytes());
                // Input under 16 bytes returns the keystream XORed with the zero-padded input, so
                // 10 bytes in give 16 bytes out.
                if (originalData.length < 16) {
                    data = new byte[16];
                    byte[] tempbuf = new byte[16];
                    System.arraycopy(originalData, 0, tempbuf, 0, originalData.length);
                    for (int i = originalData.length; i < 16; i++) {
                        tempbuf[i] = 0;
                    }
                    for (int i = 0; i < tempbuf.length; i++) {
                        keySource[i] = (byte) (tempbuf[i] ^ keySource[i]);
                    }
                    // short data is returned as the xored key stream
                    data = keySource;
                } else if (originalData.length % 16 != 0) {
                    data = new byte[originalData.length];
                    // For example, 20 bytes pad to 32, all 32 are masked, and only the first 20
                    // are returned.
                    int tempSize = (originalData.length / 16 + 1) * 16;
                    byte[] tempbuf = new byte[tempSize];
                    System.arraycopy(originalData, 0, tempbuf, 0, originalData.length);
                    for (int i = originalData.length; i < tempSize; i++) {
                        tempbuf[i] = 0;
                    }
                    for (int i = 0; i < tempbuf.length; i++) {
                        tempbuf[i] = (byte) (tempbuf[i] ^ keySource[i % 16]);
                    }
                    System.arraycopy(tempbuf, 0, data, 0, originalData.length);
                } else {
                    data = new byte[originalData.length];
                    for (int i = 0; i < originalData.length; i++) {
                        data[i] = (byte) (originalData[i] ^ keySource[i % 16]);
                    }
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
                e.printStackTrace();
            }
            MyLogger.ddLog(TAG).e("encryptBleDataNewProtocol ret:" + DingTextUtils.convertToHexString(data));
            return data;
        }
    }

    public static byte[] encryptBleData(byte[] originalData, byte[] sessionKey, String uuid, long start_timestamp) {
        byte[] data;
        if (originalData == null) {
            MyLogger.ddLog(TAG).d("originalData is null");
            return null;
        } else {
            data = new byte[0];
            byte[] keySource = null;
            String iv = uuid.substring(16);
            try {
                // Same 16-byte scheme as encryptBleDataNewProtocol, keyed by the
                // BytesUtilsBE.byteSub result for sessionKey and the uuid from index 16.
                keySource = AESUtil.encryptEbc(BytesUtilsBE.byteSub(sessionKey, new byte[16]), iv.getBytes());
                if (originalData.length < 16) {
                    data = new byte[16];
                    byte[] tempbuf = new byte[16];
                    System.arraycopy(originalData, 0, tempbuf, 0, originalData.length);
                    for (int i = originalData.length; i < 16; i++) {
                        tempbuf[i] = 0;
                    }
                    for (int i = 0; i < tempbuf.length; i++) {
                        keySource[i] = (byte) (tempbuf[i] ^ keySource[i]);
                    }
                    // short data is returned as the xored key stream
                    data = keySource;
                } else if (originalData.length % 16 != 0) {
                    data = new byte[originalData.length];
                    int tempSize = (originalData.length / 16 + 1) * 16;
                    byte[] tempbuf = new byte[tempSize];
                    System.arraycopy(originalData, 0, tempbuf, 0, originalData.length);
                    for (int i = originalData.length; i < tempSize; i++) {
                        tempbuf[i] = 0;
                    }
                    for (int i = 0; i < tempbuf.length; i++) {
                        tempbuf[i] = (byte) (tempbuf[i] ^ keySource[i % 16]);
                    }
                    System.arraycopy(tempbuf, 0, data, 0, originalData.length);
                } else {
                    data = new byte[originalData.length];
                    for (int i = 0; i < originalData.length; i++) {
                        data[i] = (byte) (originalData[i] ^ keySource[i % 16]);
                    }
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
                e.printStackTrace();
            }
            MyLogger.ddLog(TAG).e("encryptBleDataNewProtocol ret:" + DingTextUtils.convertToHexString(data));
            return data;
        }
    }

    public static byte[] encryptBleDataIDSquare(String bletoken, byte[] originalData, long start_timestamp) {
        byte[] data;
        if (originalData == null) {
            MyLogger.ddLog(TAG).d("encryptBleDataIDSquare originalData is null");
            return null;
        } else {
            data = new byte[0];
            try {
                // AES-CCM with the last 16 characters of bletoken as key bytes and the timestamp
                // in seven bytes as the third argument. An exception leaves the empty array as the
                // result, while a null input returned null above.
                data = AESUtil.encryptAESCCM(bletoken.substring(16).getBytes(), originalData, BytesUtilsBE.long7Bytes(start_timestamp));
            } catch (Exception e) {
                MyLogger.ddLog(TAG).e("encryptBleDataIDSquare error: " + e);
                e.printStackTrace();
            }
            MyLogger.ddLog(TAG).e("encryptBleDataIDSquare ret:" + DingTextUtils.convertToHexString(data));
            return data;
        }
    }

    /**
     * 构造ack消息
     */
    public static byte[] constructAck(int seqId, boolean ok) {
        // Delegates entirely to StackL1; ok selects the positive or negative acknowledgement for
        // seqId.
        return StackL1.constructAck(seqId, ok);
    }

    /*
     * finger print delete service
     */
    public static byte[] constructFingerPrintDeleteService(int fingerPrintId, String uuid, String transkey) {
        // Older-format fingerprint delete: the two-byte id under tag 81, CRC mixed with transkey,
        // keystream from uuid after index 10.
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] fingerPrintIdByts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(fingerPrintId), 0, fingerPrintIdByts, 0, 2);
        map.put(81, fingerPrintIdByts);

        byte[] originalData = constructOriginalData2(map, transkey);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleData(originalData, transkey, uuid.substring(10), timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddService(encryptData, timestamp));
        MyLogger.ddLog(TAG).d("construct fingerPrint delete service");
        return data;
    }

    public static byte[] constructFingerPrintDeleteServiceNewProtocol(int id, String uuid, String bletoken, int blekey_id) {
        // Same tag-81 record, with the bletoken CRC and mask and blekey_id in the L2 header.
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] byts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(id), 0, byts, 0, 2);
        map.put(81, byts);

        byte[] originaldata = constructOriginalData2NewProtocol(map, bletoken);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originaldata, bletoken, uuid, timestamp);
        byte[] data1 = StackL1.constructRequest(StackL2.constructL2BLEAddServiceNewProtocol(encryptData, timestamp, blekey_id));
        MyLogger.ddLog(TAG).d("construct fingerPrint delete service new protocol");
        return data1;
    }

    public static byte[] constructFingerPrintDeleteServiceIDSquare(int id, String sn, String bletoken, int blekey_id) {
        // Same tag-81 record, with a two-byte tag, AES-CCM and sn in the L2 header.
        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] byts = new byte[2];
        System.arraycopy(BytesUtilsBE.shortBytes(id), 0, byts, 0, 2);
        map.put(81, byts);

        byte[] originalData = constructOriginalData2IDSquare(map);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        byte[] data = StackL1.constructRequest(StackL2.constructL2BLEAddServiceIDSquare(timestamp, sn, blekey_id, encryptData));
        MyLogger.ddLog(TAG).d("construct fingerPrint delete service ID 2");
        return data;
    }

    public static byte[] constructBleData(int cmdId, HashMap<Integer, byte[]> map) {
        // The map is encoded by StackL2 under cmdId; this class only adds the L1 frame.
        return StackL1.constructRequest(StackL2.constructL2Data(cmdId, map));
    }

    public static byte[] constructSetDeviceStatus(HashMap<Integer, byte[]> map) {
        return StackL1.constructRequest(StackL2.constructL2SetDeviceStatus(map));
    }

    /**
     * set device voice status
     */
    public static byte[] constructSetDeviceVoiceStatus(String uuid, String transkey, HashMap<Integer, byte[]> map) {
        // Older-format encrypted command of L2 type 145, using the transkey CRC and the mask from
        // uuid after index 10.
        byte[] originalData = constructOriginalData2(map, transkey);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleData(originalData, transkey, uuid.substring(10), timestamp);
        return StackL1.constructRequest(StackL2.constructL2EncryptData(145,
                encryptData, timestamp));
    }


    public static byte[] constructGetDeviceVoiceStatus(HashMap<Integer, byte[]> map, int blecmd) {
        // Unencrypted type-145 frame: two-byte-tag records and a command block appended directly
        // to the L2 header.
        byte[] originalData = constructUnsignOriginalData(map, blecmd);
        byte[] pkgL2 = BytesUtilsBE.mergeArray(StackL2.constructL2Header(145), originalData);
        return StackL1.constructRequest(pkgL2);
    }

    public static byte[] constructGetDeviceVoiceStatusIDSquare(String sn, HashMap<Integer, byte[]> map, int blecmd) {
        // IDSquare unencrypted frame: the one-byte-command layout, passed with sn to StackL2.
        return StackL1.constructRequest(StackL2.constructL2UnencryptDataIDSquare(145,
                sn, constructOriginalDataIDSquare(map, blecmd)));
    }

    public static byte[] constructFirmwareUpdateNewProtocol(String uuid, String bletoken, int blecmd, HashMap<Integer, byte[]> map, int blekey_id) {
        // Firmware update under L2 type 155. It uses the bletoken command layout with the CRC pair
        // and the 16-byte mask.
        byte[] originalData = constructOriginalData(map, bletoken, blecmd);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataNewProtocol(originalData, bletoken, uuid, timestamp);
        return StackL1.constructRequest(StackL2.constructL2EncryptDataNewProtocol(155,
                encryptData, timestamp, blekey_id));
    }

    public static byte[] constructFirmwareUpdateIDSquare(String sn, String bletoken, int blecmd, HashMap<Integer, byte[]> map, int blekey_id) {
        // Firmware update under L2 type 155 in the IDSquare layout, sealed with AES-CCM.
        byte[] originalData = constructOriginalDataIDSquare(map, blecmd);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        byte[] encryptData = encryptBleDataIDSquare(bletoken, originalData, timestamp);
        return StackL1.constructRequest(StackL2.constructL2EncryptDataIDSquare(155,
                timestamp, sn, blekey_id, encryptData));
    }

    public static byte[] constructFirmwareUpdate(HashMap<Integer, byte[]> map, int blecmd) {
        // Unencrypted firmware frame: the records and a two-byte command after a type-155 header.
        byte[] originalData = constructUnsignOriginalData(map, blecmd);
        byte[] pkgL2 = BytesUtilsBE.mergeArray(StackL2.constructL2Header(155), originalData);
        return StackL1.constructRequest(pkgL2);
    }

    public static byte[] constructFirmwareUpdateIDSquare(String sn, HashMap<Integer, byte[]> map, int blecmd) {
        // Unencrypted IDSquare firmware frame with sn and a one-byte command.
        return StackL1.constructRequest(StackL2.constructL2UnencryptDataIDSquare(155,
                sn, constructOriginalDataIDSquare(map, blecmd)));
    }

    public static byte[] constructPassThroughIDSquare(byte[] l2Data) {
        MyLogger.ddLog(TAG).d("constructPassThroughIDSquare ID2 L2: " + BytesUtilsBE.bytes2HexString(l2Data));
        // l2Data is sent as given; only the L1 frame is added around it.
        byte[] data = StackL1.constructRequest(l2Data);
        MyLogger.ddLog(TAG).d("constructPassThroughIDSquare ID2 L1: " + BytesUtilsBE.bytes2HexString(data));
        return data;
    }

    public static byte[] constructUpdateKaypValue(int value) {
        // Produces the same 4 bytes as constructData(106, shortBytes1(value)): tag 0x6a, length 1,
        // then the value. It returns a bare record, not a framed packet.
        byte[] data = new byte[4];
        data[0] = 0x6a;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, data, 1, 2);
        System.arraycopy(BytesUtilsBE.shortBytes1(value), 0, data, 3, 1);

        MyLogger.ddLog(TAG).d("constructUpdateKaypValue : " + BytesUtilsBE.bytes2HexString(data));
        return data;
    }

    // gateway
    public static byte[] constuctGetWifi() {
        // Gateway query: an empty value under tag 165 encodes to a 3-byte record after a type-148
        // header.
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(165, new byte[0]);

        byte[] data = constructDataFromMap(map);
        byte[] byte2 = StackL2.constructL2Header(148);

        byte[] byteAll = new byte[byte2.length + data.length];

        System.arraycopy(byte2, 0, byteAll, 0, byte2.length);
        // The record is copied starting at index 2, right after the first two header bytes.
        System.arraycopy(data, 0, byteAll, 2, data.length);

        return StackL1.constructRequest(byteAll);
    }

    public static byte[] constuctSetAPInfo(ApInfo info, String sn) {
        // ssid, pwd and masterServer go in as raw string bytes. serviceId must parse as an int, or
        // NumberFormatException escapes, since the parsing happens outside the try.
        HashMap<Integer, byte[]> maptemp = new HashMap<>();
        maptemp.put(160, info.ssid.getBytes());
        maptemp.put(161, info.pwd.getBytes());
        maptemp.put(162, BytesUtilsBE.intBytes(Integer.parseInt(info.serviceId)));
        maptemp.put(163, info.masterServer.getBytes());

        HashMap<Integer, byte[]> map = new HashMap<>();
        byte[] temp = constructDataFromMap(maptemp);
        try {
            // The inner record block is encrypted with AES in CFB128 mode without padding under
            // DingUtils.getSecretKey, with the sn bytes as the final argument. CFB without padding
            // keeps the input length.
            temp = AesUtil.encrypt("AES/CFB128/NoPadding", temp, DingUtils.getSecretKey(), sn.getBytes());
        } catch (Exception e) {
            MyLogger.ddLog(TAG).e(e.toString());
        }
        // The encrypted block becomes the value of one-byte tag 164 inside a type-145 frame that
        // adds no further encryption.
        map.put(164, temp);

        byte[] data = constructDataFromMap(map);
        byte[] byte2 = StackL2.constructL2Header(145);

        byte[] byteAll = new byte[byte2.length + data.length];

        System.arraycopy(byte2, 0, byteAll, 0, byte2.length);
        System.arraycopy(data, 0, byteAll, 2, data.length);


        return StackL1.constructRequest(byteAll);
    }

    public static byte[] constuctActivateNet() {
        // Network activation: an empty value under tag 167, framed like the gateway query but
        // under header type 145.
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(167, new byte[0]);

        byte[] data = constructDataFromMap(map);
        byte[] byte2 = StackL2.constructL2Header(145);

        byte[] byteAll = new byte[byte2.length + data.length];

        System.arraycopy(byte2, 0, byteAll, 0, byte2.length);
        System.arraycopy(data, 0, byteAll, 2, data.length);

        return StackL1.constructRequest(byteAll);
    }

    public static HashMap<Integer, byte[]> getAddFpMap(FingerPrint fp) {

        // Returns a map for a caller to encode, not bytes: permission under 75 and an optional
        // periodic record under 214. fp.getPermission must not be null.
        HashMap<Integer, byte[]> map2 = new HashMap<>();
        //permission info data is byte array
        HashMap<Integer, byte[]> permisionMap = new HashMap<>();
        //permission status
        permisionMap.put(76,
                BytesUtilsBE.shortBytes1(fp.getPermission().getStatus()));

        //start time
        permisionMap.put(77, BytesUtilsBE.long2Bytes(
                fp.getPermission().getBegin() / 1000));
        //end time
        permisionMap.put(78, BytesUtilsBE.long2Bytes(
                fp.getPermission().getEnd() / 1000));

        byte[] permissonByte = constructDataFromMap(permisionMap);

        map2.put(75, permissonByte);

        // periodicity
        PeriodicityInfo periodInfo = fp.getPeriod_info();
        if (periodInfo != null) {

            // Same 30-byte periodic layout as for passwords, including the seconds digits of the
            // end string.
            byte[] repeatDate = new byte[30];

            System.arraycopy(BytesUtilsBE.shortBytes1(periodInfo.getType()), 0, repeatDate, 0, 1);
            String begin = periodInfo.getBegin();
            String end = periodInfo.getEnd();
            byte[] beginByte = new byte[]{(byte) Integer.parseInt(begin.substring(0, 2)),
                    (byte) Integer.parseInt(begin.substring(2, 4)), (byte) 0};
            byte[] endByte = new byte[]{(byte) Integer.parseInt(end.substring(0, 2)),
                    (byte) Integer.parseInt(end.substring(2, 4)), (byte) Integer.parseInt(end.substring(4, 6))};
            System.arraycopy(beginByte, 0, repeatDate, 1, 3);
            System.arraycopy(endByte, 0, repeatDate, 4, 3);

            long srcDays = 0;
            if (periodInfo.getType() == 1) {
                byte[] dayByte = new byte[4];
                System.arraycopy(dayByte, 0, repeatDate, 7, 4);
            } else {
                int size = periodInfo.getValid_days().length;
                for (int i = 0; i < size; i++) {
                    int day = periodInfo.getValid_days()[i];
                    if (day != 0) {
                        srcDays = srcDays | 1 << (day - 1);
                    }
                }
                // For days {2, 5}, the mask is 2 + 16 = 18; only the first four bytes of its
                // encoding land in bytes 7-10.
                byte[] dayByte = BytesUtilsBE.long2Bytes(srcDays);
                System.arraycopy(dayByte, 0, repeatDate, 7, 4);
            }
            byte[] interValByte = BytesUtilsBE.shortBytes1(periodInfo.getInterval());
            System.arraycopy(interValByte, 0, repeatDate, 11, 1);
            long time = System.currentTimeMillis() / 1000;
            System.arraycopy(BytesUtilsBE.long2Bytes(time), 0, repeatDate, 12, 4);

            MyLogger.ddLog(TAG).e("repeat info is:" + BytesUtilsBE.bytes2HexString(repeatDate));
            map2.put(214, repeatDate);
        }

        return map2;
    }

}
