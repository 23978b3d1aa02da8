/*
 * Builds and parses the second layer of a Bluetooth lock protocol. Every outgoing packet starts
 * with a two-byte header: the command id, then 0xA3, or 0x73 for the ID2 variant. Tag-length-value
 * fields follow, with either one-byte or two-byte tags and always two-byte lengths. Incoming bytes
 * are split back into key-to-bytes maps through parseMap or parseMapIDSquare, and then into bean
 * objects such as LockPasswordInfo, OpenDoorHistoryInfo and LockStatusInfo; a version value of 7
 * picks the two-byte-key path. The decrypt methods first turn an encrypted payload into plain
 * bytes, using either an AES-derived XOR keystream or AES-CCM, and then hand them to BleStack to
 * be split into a map. All methods are static and share no state beyond three constants.
 */
package com.norbetro.ydblesdk.stack;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.LockThemeInfo;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.bean.PeriodicityInfo;
import com.norbetro.ydblesdk.bean.YDPermission;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙协议栈二级组包
 */

public class StackL2 {
    private static final String TAG = "StackL2";
    /**
     * Number of bytes in every header built by constructL2Header and constructL2HeaderIDSquare.
     * Builders copy the header using this count and start writing their first field at this
     * offset.
     */
    private static final int L2_HEADER_LENGTH = 2;
    private static final int PARAMS_OFFSET = 2;

    /**
     * Returns the two-byte header used by the non-ID2 builders. Byte 0 is the command id cut to
     * its low eight bits, so 145 becomes 0x91; byte 1 is always 0xA3. parseCmd splits that second
     * byte into a high-nibble version and a low-nibble direction, so 0xA3 reads back as version
     * 10, direction 3.
     */
    public static byte[] constructL2Header(int bleCmdId) {
        byte[] l2HeaderBytes1 = new byte[2];
        l2HeaderBytes1[0] = (byte) bleCmdId;
        l2HeaderBytes1[1] = (byte) 0xA3;
        return l2HeaderBytes1;
    }

    /**
     * Same layout as constructL2Header but with 0x73 in byte 1, which parseCmd splits into version
     * 7 and direction 3. Version 7 is the value that parseHistoryCmd, getLockStatusInfo,
     * getLockVersionInfo and parseThemeListIDSquare test for before choosing two-byte keys.
     */
    public static byte[] constructL2HeaderIDSquare(int bleCmdId) {
        byte[] l2HeaderBytes1 = new byte[2];
        l2HeaderBytes1[0] = (byte) bleCmdId;
        l2HeaderBytes1[1] = (byte) 0x73;
        return l2HeaderBytes1;
    }

    /**
     * 构建二级请求连接配置参数协议
     *
     * @param bleCmdId bleCmd 值
     * @return
     */
    public static byte[] constructL2RequestConfig(int bleCmdId) {
        // Eight bytes in all: two header bytes, a two-byte key 10, a two-byte length 2 and the
        // two-byte bleCmdId. The header always carries command 2 whatever the argument is; the
        // caller's id appears only in the value field. Unlike most non-ID2 builders here, the key
        // is written as two bytes.
        byte[] resultBytes = new byte[8];
        byte[] l2HeaderBytes = constructL2Header(2);
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int position = L2_HEADER_LENGTH;
        // key
        byte[] keyBytes = BytesUtilsBE.shortBytes(10);
        System.arraycopy(keyBytes, 0, resultBytes, position, keyBytes.length);
        position += keyBytes.length;

        // get len
        byte[] lengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(lengthBytes, 0, resultBytes, position, lengthBytes.length);
        position += lengthBytes.length;

        // bleCmd
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes(bleCmdId);
        System.arraycopy(bleCmdBytes, 0, resultBytes, position, bleCmdBytes.length);
        return resultBytes;
    }

    /**
     * 构建二级请求开锁协议
     *
     * @param blekeyId    锁获取的 bleKeyId
     * @param signResult  签名并加密的值
     * @param rssi        手机获取的蓝牙强弱
     * @param type        开锁方式
     * @param timeSeconds counter
     * @return
     */
    public static byte[] constructL2Unlock(int blekeyId, byte[] signResult, int rssi, int type, long timeSeconds) {
        // Fixed 61-byte packet. It holds the header (2), a counter field (tag 3, length 4, value:
        // 7), a client key id field (tag 5, length 2, value: 5), the crypt data tag and length
        // (3), 32 bytes of signResult, and three 4-byte fields with one-byte values tagged 0xAD,
        // 0xF4 and 0xF7. Total: 2+7+5+3+32+12 = 61.
        byte[] l2HeaderBytes = constructL2Header(4);
        byte[] l2Lock = new byte[61];

        // 拼 l2 header
        System.arraycopy(l2HeaderBytes, 0, l2Lock, 0, L2_HEADER_LENGTH);

        // key 为 counter 写 3
        l2Lock[2] = 3;
        // length 为 4
        byte[] counterLenghBytes = BytesUtilsBE.shortBytes(4);
        // The counter tag is the single byte 3 at offset 2, its two-byte length 4 sits at offsets
        // 3 and 4, and its value goes to offsets 5 to 8.
        System.arraycopy(counterLenghBytes, 0, l2Lock, 3, counterLenghBytes.length);
        // counter value
        byte[] counterBytes = BytesUtilsBE.intBytes((int)timeSeconds);
        System.arraycopy(counterBytes, 0, l2Lock, 5, counterBytes.length);

        //client keyid tag value
        l2Lock[9] = 5;

        //client keyid length
        byte[] clientkeyidLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientkeyidLengthBytes,0,l2Lock,10,clientkeyidLengthBytes.length);
        //client keyid value
        byte[] clientkeyidBytes = BytesUtilsBE.shortBytes(blekeyId);
        // The key id field has tag 5 at offset 9, length 2 at offsets 10 and 11, and the value at
        // 12 and 13. The crypt data tag 4 follows at offset 14 and its length 32 at 15 and 16, so
        // the signed data begins at 17.
        System.arraycopy(clientkeyidBytes,0,l2Lock,12,clientkeyidBytes.length);

        //cryptdata key
        l2Lock[14] = 4;

        //cryptdata length
        byte[] cryptdataLength = BytesUtilsBE.shortBytes(32);
        System.arraycopy(cryptdataLength,0,l2Lock,15,cryptdataLength.length);

        //cryptdata value
        int curPosition = 17;
        // signResult must be at most 32 bytes long, because curPosition jumps a fixed 32 after the
        // copy; shorter input leaves zeros in the rest of that slot. When signResult is null the
        // slot is skipped, the trailing fields start at offset 17 and the last 32 bytes stay zero,
        // while the length field still announces 32.
        if (signResult != null) {
            System.arraycopy(signResult, 0, l2Lock, curPosition, signResult.length);
            curPosition += 32;
        }

        // 拼 L2 RSSI
        l2Lock[curPosition] = (byte) 0xAD;
        curPosition += 1;
        // RSSI LENGTH
        byte[] rssiLengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(rssiLengthBytes, 0, l2Lock, curPosition, 2);
        curPosition += 2;
        //RSSI VALUE
        byte[] rssiBytes = BytesUtilsBE.shortBytes1(rssi);
        // The length is the first two bytes of shortBytes(1) and the value comes from shortBytes1,
        // copied at its own length. curPosition then moves by only 1, so the fixed 61-byte total
        // holds only when shortBytes1 yields one byte.
        System.arraycopy(rssiBytes, 0, l2Lock, curPosition, rssiBytes.length);
        curPosition += 1;

        // 拼 L2 开锁方式 0xF4
        l2Lock[curPosition] = (byte) 0xF4;
        curPosition += 1;
        // 拼 L2 开锁方式LENGTH
        byte[] openWayLengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(openWayLengthBytes, 0, l2Lock, curPosition, 2);
        curPosition += 2;
        // 拼 L2 开锁方式VALUE
        byte[] openWayBytes = BytesUtilsBE.shortBytes1(type);
        System.arraycopy(openWayBytes, 0, l2Lock, curPosition, openWayBytes.length);
        curPosition += 1;

        // 拼 L2 0xF7
        l2Lock[curPosition] = (byte) 0xF7;
        curPosition += 1;
        // 拼 L2 0xF7 LENGTH
        byte[] openUserLengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(openUserLengthBytes, 0, l2Lock, curPosition, 2);
        curPosition += 2;
        // 拼 L2 0xF7 VALUE
        byte[] openUserBytes = BytesUtilsBE.shortBytes1(1);
        // The 0xF7 field always carries the value 1, independent of any argument. It is the last
        // field and ends exactly at index 60.
        System.arraycopy(openUserBytes, 0, l2Lock, curPosition, openUserBytes.length);

        MyLogger.ddLog("StackL2").d("constructL2Unlock: " + DingTextUtils.convertToHexString(l2Lock));
        return l2Lock;
    }

    /**
     * 构建二级请求开锁协议
     *
     * @param blekeyId   锁获取的 bleKeyId
     * @param signResult 签名并加密的值
     * @param rssi       手机获取的蓝牙强弱
     * @param type       开锁方式
     * @return
     */
    public static byte[] constructL2UnlockNewProtocol(int blekeyId, byte[] signResult, int rssi, int type, long timeSeconds) {
        // A 38-byte variant without the counter field and with a 16-byte crypt slot. It holds the
        // header (2), the key id field (5), the crypt tag and length (3), 16 bytes of signResult,
        // then the 0xAD, 0xF4 and 0xF7 fields of 4 bytes each: 2+5+3+16+12 = 38. The key id tag
        // sits at offset 2, right after the header.
        byte[] l2HeaderBytes = constructL2Header(4);
        byte[] l2Lock = new byte[38];

        // 拼 l2 header
        System.arraycopy(l2HeaderBytes, 0, l2Lock, 0, L2_HEADER_LENGTH);

        //client keyid tag value
        l2Lock[2] = 5;

        //client keyid length
        byte[] clientkeyidLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientkeyidLengthBytes,0,l2Lock,3,clientkeyidLengthBytes.length);
        //client keyid value
        byte[] clientkeyidBytes = BytesUtilsBE.shortBytes(blekeyId);
        System.arraycopy(clientkeyidBytes,0,l2Lock,5,clientkeyidBytes.length);

        //cryptdata key
        l2Lock[7] = 4;

        //cryptdata length
        byte[] cryptdataLength = BytesUtilsBE.shortBytes(16);
        System.arraycopy(cryptdataLength,0,l2Lock,8,cryptdataLength.length);

        //cryptdata value
        int curPosition = 10;
        // As in constructL2Unlock, a null signResult moves the trailing fields forward to offset
        // 10 and leaves the last 16 bytes zero. A non-null value must be at most 16 bytes long,
        // because the position advances a fixed 16.
        if (signResult != null) {
            System.arraycopy(signResult, 0, l2Lock, curPosition, signResult.length);
            curPosition += 16;
        }

        // 拼 L2 RSSI
        l2Lock[curPosition] = (byte) 0xAD;
        curPosition += 1;
        // RSSI LENGTH
        byte[] rssiLengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(rssiLengthBytes, 0, l2Lock, curPosition, 2);
        curPosition += 2;
        //RSSI VALUE
        byte[] rssiBytes = BytesUtilsBE.shortBytes1(rssi);
        System.arraycopy(rssiBytes, 0, l2Lock, curPosition, rssiBytes.length);
        curPosition += 1;

        // 拼 L2 开锁方式 0xF4
        l2Lock[curPosition] = (byte) 0xF4;
        curPosition += 1;
        // 拼 L2 开锁方式LENGTH
        byte[] openWayLengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(openWayLengthBytes, 0, l2Lock, curPosition, 2);
        curPosition += 2;
        // 拼 L2 开锁方式VALUE
        byte[] openWayBytes = BytesUtilsBE.shortBytes1(type);
        System.arraycopy(openWayBytes, 0, l2Lock, curPosition, openWayBytes.length);
        curPosition += 1;

        // 拼 L2 0xF7
        l2Lock[curPosition] = (byte) 0xF7;
        curPosition += 1;
        // 拼 L2 0xF7 LENGTH
        byte[] openUserLengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(openUserLengthBytes, 0, l2Lock, curPosition, 2);
        curPosition += 2;
        // 拼 L2 0xF7 VALUE
        byte[] openUserBytes = BytesUtilsBE.shortBytes1(1);
        System.arraycopy(openUserBytes, 0, l2Lock, curPosition, openUserBytes.length);

        MyLogger.ddLog("StackL2").d("constructL2Unlock: " + DingTextUtils.convertToHexString(l2Lock));
        return l2Lock;
    }

    /**
     * 构建二级请求开锁协议 (ID2)
     *
     * @param counter    challenge random
     * @param blekeyId   锁获取的 bleKeyId
     * @param signResult 加密数据，末尾 4 字节为签名
     * @return
     */
    public static byte[] constructL2UnlockIDSquare(byte[] counter, String sn, int blekeyId, byte[] signResult) {
        MyLogger.ddLog("StackL2").d("constructL2UnlockIDSquare: " + "challenge_random:" +counter + ", sn: " + sn + ", cryptData: " + signResult);
        byte[] l2HeaderBytes = constructL2HeaderIDSquare(4);
        // The size is counter.length + sn.length() + signResult.length + 30. The 30 covers the
        // header (2), the counter key and length (4), the SN group (10), the client key id field
        // (6), the crypt data key and length (4) and the signature key and length (4). For an
        // 8-byte counter, a 10-character sn and 36 bytes of signResult, the packet is 84 bytes.
        byte[] l2Lock = new byte[counter.length + 30 + sn.length() + signResult.length];

        // 拼 l2 header
        System.arraycopy(l2HeaderBytes, 0, l2Lock, 0, L2_HEADER_LENGTH);

        //counter key
        byte[] counterKeyBytes = BytesUtilsBE.shortBytes(258);
        System.arraycopy(counterKeyBytes, 0, l2Lock, 2, counterKeyBytes.length);
        //counter length
        byte[] counterLengthBytes = BytesUtilsBE.shortBytes(8);
        // The counter length is always written as 8, while the copy below uses counter.length. The
        // announced length matches the bytes only when counter has exactly 8 bytes.
        System.arraycopy(counterLengthBytes, 0, l2Lock, 4, counterLengthBytes.length);
        //counter
        System.arraycopy(counter, 0, l2Lock, 6, counter.length);

        // From here on, every field is placed relative to curPosition, because the counter and SN
        // lengths vary.
        int curPosition = 6 + counter.length;

        //SN key
        byte[] snKeyBytes = BytesUtilsBE.shortBytes(260);
        // The SN group is nested. An outer key 260 with length 2 carries the two bytes 3 and 2,
        // followed by a separate key 35 whose length and value hold the SN text. Every ID2 builder
        // in this class repeats this exact sequence.
        System.arraycopy(snKeyBytes, 0, l2Lock, curPosition, snKeyBytes.length);
        curPosition += snKeyBytes.length;

        //SN length
        byte[] snLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(snLengthBytes, 0, l2Lock, curPosition, snLengthBytes.length);
        curPosition += snLengthBytes.length;

        //SN type
        l2Lock[curPosition] = 3;
        curPosition += 1;
        l2Lock[curPosition] = 2;
        curPosition += 1;

        //SN value key
        byte[] snValueKeyBytes = BytesUtilsBE.shortBytes(35);
        System.arraycopy(snValueKeyBytes, 0, l2Lock, curPosition, snValueKeyBytes.length);
        curPosition += snValueKeyBytes.length;

        //SN value
        byte[] snValueLengthBytes = BytesUtilsBE.shortBytes(sn.length());
        // The SN length field uses sn.length() but the copy uses sn.getBytes(), and the buffer was
        // sized with sn.length(). Both agree only when every character of sn encodes to a single
        // byte.
        System.arraycopy(snValueLengthBytes, 0, l2Lock, curPosition, snValueLengthBytes.length);
        curPosition += snValueLengthBytes.length;
        byte[] snValueBytes = sn.getBytes();
        System.arraycopy(snValueBytes, 0, l2Lock, curPosition, snValueBytes.length);
        curPosition += snValueBytes.length;

        //clientKeyId key
        byte[] clientKeyBytes = BytesUtilsBE.shortBytes(5);
        System.arraycopy(clientKeyBytes, 0, l2Lock, curPosition, clientKeyBytes.length);
        curPosition += clientKeyBytes.length;

        //clientKeyId length
        byte[] clientKeyLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientKeyLengthBytes, 0, l2Lock, curPosition, clientKeyLengthBytes.length);
        curPosition += clientKeyLengthBytes.length;

        //clientKeyId
        byte[] clientKeyValueBytes = BytesUtilsBE.shortBytes(blekeyId);
        MyLogger.ddLog("StackL2").d("blekey_id: " + blekeyId);
        MyLogger.ddLog("StackL2").d("bleKeyBytes: " + BytesUtilsBE.bytes2HexString(clientKeyValueBytes));

        System.arraycopy(clientKeyValueBytes, 0, l2Lock, curPosition, clientKeyValueBytes.length);
        // The position advances by a literal 2, matching the two-byte key id produced by
        // shortBytes.
        curPosition += 2;

        //cryptData key
        byte[] cryptDataKeyBytes = BytesUtilsBE.shortBytes(8);
        System.arraycopy(cryptDataKeyBytes, 0, l2Lock, curPosition, cryptDataKeyBytes.length);
        curPosition += cryptDataKeyBytes.length;

        //cryptData length
        byte[] cryptDataLengthBytes = BytesUtilsBE.shortBytes(signResult.length - 4);
        // The last four bytes of signResult are the signature, so the crypt data field gets
        // signResult.length - 4 bytes. With fewer than 4 bytes this length is negative, and the
        // copy below throws.
        System.arraycopy(cryptDataLengthBytes, 0, l2Lock, curPosition, cryptDataLengthBytes.length);
        curPosition += cryptDataLengthBytes.length;

        //cryptData
        System.arraycopy(signResult, 0, l2Lock, curPosition, signResult.length - 4);
        curPosition += signResult.length - 4;

        //cryptData signature key
        byte[] cryptDataSignatureKeyBytes = BytesUtilsBE.shortBytes(261);
        // The signature goes under key 261 with length 4. Its four bytes close the buffer exactly
        // at the size computed above.
        System.arraycopy(cryptDataSignatureKeyBytes, 0, l2Lock, curPosition, cryptDataSignatureKeyBytes.length);
        curPosition += cryptDataSignatureKeyBytes.length;

        //cryptData signature length
        byte[] cryptDataSignatureLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(cryptDataSignatureLengthBytes, 0, l2Lock, curPosition, cryptDataSignatureLengthBytes.length);
        curPosition += cryptDataSignatureLengthBytes.length;

        //cryptData signature
        System.arraycopy(signResult, signResult.length - 4, l2Lock, curPosition, 4);

        MyLogger.ddLog("StackL2").d("constructL2UnlockIDSquare: " + DingTextUtils.convertToHexString(l2Lock));
        return l2Lock;
    }

    /**
     * 构建二级获取 UUID 请求
     */
    public static byte[] constructL2GetUuid() {
        // Only the header, with command 5, is sent. The copy into a second array yields the same
        // two bytes that constructL2Header already returned.
        byte[] l2HeaderBytes = constructL2Header(5);
        byte[] l2RequestUuid = new byte[2];
        System.arraycopy(l2HeaderBytes, 0, l2RequestUuid, 0, L2_HEADER_LENGTH);
        return l2RequestUuid;
    }

    /**
     * 构建二级设置锁状态协议
     */
    public static byte[] constructL2SetDeviceStatus(int bleCmd) {
        // Allocates seven bytes for the header with command 145, a one-byte tag 10, a two-byte
        // length 1, and the bleCmd value from shortBytes1 copied at its full length.
        byte[] l2HeaderBytes = constructL2Header(145);
        byte[] l2RequestUuid = new byte[7];
        System.arraycopy(l2HeaderBytes, 0, l2RequestUuid, 0, L2_HEADER_LENGTH);

        int curPosition = L2_HEADER_LENGTH;
        // 拼 blecmd tag
        l2RequestUuid[curPosition] = 10;
        curPosition += 1;
        // 拼 blecmd length
        byte[] lengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(lengthBytes, 0, l2RequestUuid, curPosition, 2);
        curPosition += 2;
        // 拼 blecmd Value
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, l2RequestUuid, curPosition, bleCmdBytes.length);
        return l2RequestUuid;
    }

    /**
     * 构建二级设置锁状态协议
     */
    public static byte[] constructL2SetDeviceStatus(int bleCmd, HashMap<Integer, byte[]> keyValueMap) {
        // header + blecmd tag/length/value
        int l2SetDeviceStatusLength = L2_HEADER_LENGTH + 4;
        // The size is summed from BleStack.constructData for every entry, and the same calls are
        // repeated below for the copy, so constructData must return the same length both times.
        // The fixed part, header plus 4, covers the tag, the two-byte length and the one-byte
        // bleCmd value.
        for (Map.Entry<Integer, byte[]> l2SetDeviceStatusMap : keyValueMap.entrySet()) {
            l2SetDeviceStatusLength += BleStack.constructData(l2SetDeviceStatusMap.getKey(), l2SetDeviceStatusMap.getValue()).length;
        }

        byte[] statusL2HeaderBytes = constructL2Header(145);
        byte[] statusL2AllBytes = new byte[l2SetDeviceStatusLength];
        System.arraycopy(statusL2HeaderBytes, 0, statusL2AllBytes, 0, L2_HEADER_LENGTH);

        int curPosition = L2_HEADER_LENGTH;
        // 拼 blecmd tag
        statusL2AllBytes[curPosition] = 10;
        curPosition += 1;
        // 拼 blecmd length
        byte[] lengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(lengthBytes, 0, statusL2AllBytes, curPosition, 2);
        curPosition += 2;
        // 拼 blecmd Value
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, statusL2AllBytes, curPosition, bleCmdBytes.length);
        curPosition += 1;

        // Entries are appended in HashMap iteration order, which is not insertion order, so the
        // receiver must accept the fields in any order. An empty map leaves only the header and
        // the bleCmd field.
        for (Map.Entry<Integer, byte[]> l2SetDeviceStatusMap : keyValueMap.entrySet()) {
            byte[] statusBytes = BleStack.constructData(l2SetDeviceStatusMap.getKey(), l2SetDeviceStatusMap.getValue());
            System.arraycopy(statusBytes, 0, statusL2AllBytes, curPosition, statusBytes.length);
            curPosition += statusBytes.length;
        }
        MyLogger.ddLog("StackL2").d("constructL2SetDeviceStatus: " + DingTextUtils.convertToHexString(statusL2AllBytes));
        return statusL2AllBytes;
    }

    /**
     * 构建二级请求 SN 协议
     */
    public static byte[] constructL2RequestSn(int bleCmd) {
        // Same seven-byte layout as the single-argument constructL2SetDeviceStatus; only the
        // header command differs, 144 instead of 145.
        byte[] l2HeaderBytes = constructL2Header(144);
        byte[] l2RequestUuid = new byte[7];
        System.arraycopy(l2HeaderBytes, 0, l2RequestUuid, 0, L2_HEADER_LENGTH);

        int curPosition = L2_HEADER_LENGTH;
        // 拼 blecmd tag
        l2RequestUuid[curPosition] = 10;
        curPosition += 1;
        // 拼 blecmd length
        byte[] lengthBytes = BytesUtilsBE.shortBytes(1);
        System.arraycopy(lengthBytes, 0, l2RequestUuid, curPosition, 2);
        curPosition += 2;
        // 拼 blecmd Value
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, l2RequestUuid, curPosition, bleCmdBytes.length);
        return l2RequestUuid;
    }

    /**
     * 构建二级加密数据协议
     *
     * @param cryptData 加密数据
     * @return
     */
    public static byte[] constructL2EncryptData(int bleKeyCmd, byte[] cryptData, long timeSeconds) {
        // The size is cryptData.length + 12: header 2; counter tag 1, length 2 and value 4; data
        // tag 1 and length 2. The header carries the caller's bleKeyCmd. For 32 bytes of cryptData
        // the result is 44 bytes, with the ciphertext starting at offset 12.
        byte[] resultBytes = new byte[cryptData.length + 12];
        byte[] l2HeaderBytes = constructL2Header(bleKeyCmd);
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int position = L2_HEADER_LENGTH;
        // 拼 L2 counter tag
        resultBytes[position] = 3;
        position += 1;
        // 拼 L2 counter Length
        byte[] counterLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(counterLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 counter Value
        byte[] counterBytes = BytesUtilsBE.intBytes((int)timeSeconds);
        // Same int narrowing as in constructL2Unlock: only the low 32 bits of timeSeconds are
        // written.
        System.arraycopy(counterBytes, 0, resultBytes, position, counterBytes.length);
        position += 4;

        // 拼 L2 data tag
        resultBytes[position] = 8;
        position += 1;
        // 拼 L2 Length
        byte[] dataLengthBytes = BytesUtilsBE.shortBytes(cryptData.length);
        System.arraycopy(dataLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 Value
        System.arraycopy(cryptData, 0, resultBytes, position, cryptData.length);
        MyLogger.ddLog("StackL2").d("constructL2EncryptData: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级加密数据协议 (两字节 key)
     *
     * @param cryptData 加密数据
     * @return
     */
    public static byte[] constructL2EncryptDataNewProtocol(int bleKeyCmd, byte[] cryptData, long timeSeconds, int blekeyId) {
        // The size is cryptData.length + 20. It has the same counter and data fields as
        // constructL2EncryptData, but every tag is two bytes, plus a client key id field (tag 5,
        // length 2, value 2). Total overhead: 2 + 8 + 6 + 4 = 20.
        byte[] resultBytes = new byte[cryptData.length + 20];
        byte[] l2HeaderBytes = constructL2Header(bleKeyCmd);
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int position = L2_HEADER_LENGTH;
        // 拼 L2 counter tag
        byte[] counterTagBytes = BytesUtilsBE.shortBytes(3);
        // Because even the counter tag 3 is two bytes wide, the counter value lands at offsets 6
        // to 9 and the key id field starts at 10.
        System.arraycopy(counterTagBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 counter Length
        byte[] counterLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(counterLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 counter Value
        byte[] counterBytes = BytesUtilsBE.intBytes((int)timeSeconds);
        System.arraycopy(counterBytes, 0, resultBytes, position, counterBytes.length);
        position += 4;

        //client keyid tag value
        byte[] clientkeyidTagBytes = BytesUtilsBE.shortBytes(5);
        System.arraycopy(clientkeyidTagBytes, 0, resultBytes, position, 2);
        position += 2;
        //client keyid length
        byte[] clientkeyidLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientkeyidLengthBytes,0,resultBytes,position,2);
        position += 2;
        //client keyid value
        byte[] clientkeyidBytes = BytesUtilsBE.intBytes(blekeyId);
        // intBytes is copied from index 2 for length - 2 bytes, keeping its trailing two bytes,
        // and the position then moves by 2. This lines up only when intBytes returns four bytes,
        // which the counter copy above also relies on.
        System.arraycopy(clientkeyidBytes,2,resultBytes,position,clientkeyidBytes.length - 2);
        position += 2;

        // 拼 L2 data tag
        byte[] dataTagBytes = BytesUtilsBE.shortBytes(8);
        System.arraycopy(dataTagBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 Length
        byte[] dataLengthBytes = BytesUtilsBE.shortBytes(cryptData.length);
        System.arraycopy(dataLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 Value
        System.arraycopy(cryptData, 0, resultBytes, position, cryptData.length);
        MyLogger.ddLog("StackL2").d("constructL2EncryptData: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级加密数据协议 (ID2)
     *
     * @param cryptData 加密数据，末尾 4 字节为签名
     * @return
     */
    public static byte[] constructL2EncryptDataIDSquare(int bleKeyCmd, long counter, String sn, int blekeyId, byte[] cryptData) {
        byte[] l2HeaderBytes = constructL2HeaderIDSquare(bleKeyCmd);
        // The size is cryptData.length + sn bytes + 37. The 37 covers the header (2), the time key
        // 272 with length 7 and a seven-byte counter (11), the SN group (10), the client key id
        // (6), the crypt data key and length (4), and the signature key and length (4). A 10-byte
        // sn with 20 bytes of cryptData gives 67.
        byte[] resultBytes = new byte[sn.getBytes().length + 37 + cryptData.length];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int curPosition = 2;
        // 拼 time key
        byte[] bleKeyBytes = BytesUtilsBE.shortBytes(272);
        System.arraycopy(bleKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        // The length 7 announced after key 272 matches the seven bytes that long7Bytes is expected
        // to return.
        byte[] bleKeyLengthBytes = BytesUtilsBE.shortBytes(7);
        System.arraycopy(bleKeyLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        // 拼 counter Value
        byte[] counterBytes = BytesUtilsBE.long7Bytes(counter);
        // curPosition advances by the actual length of long7Bytes' output. Any length other than 7
        // shifts every later field away from the size computed at the top.
        System.arraycopy(counterBytes, 0, resultBytes, curPosition, counterBytes.length);
        curPosition += counterBytes.length;

        //SN key
        byte[] snKeyBytes = BytesUtilsBE.shortBytes(260);
        System.arraycopy(snKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN length
        byte[] snLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(snLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN type
        resultBytes[curPosition] = 3;
        curPosition += 1;
        resultBytes[curPosition] = 2;
        curPosition += 1;

        //SN value key
        byte[] snValueKeyBytes = BytesUtilsBE.shortBytes(35);
        System.arraycopy(snValueKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN value
        byte[] snValueLengthBytes = BytesUtilsBE.shortBytes(sn.length());
        System.arraycopy(snValueLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        byte[] snValueBytes = sn.getBytes();
        System.arraycopy(snValueBytes, 0, resultBytes, curPosition, snValueBytes.length);
        curPosition += snValueBytes.length;

        //clientKeyId key
        byte[] clientKeyBytes = BytesUtilsBE.shortBytes(5);
        System.arraycopy(clientKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //clientKeyId length
        byte[] clientKeyLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientKeyLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //clientKeyId
        byte[] clientKeyValueBytes = BytesUtilsBE.shortBytes(blekeyId);
        System.arraycopy(clientKeyValueBytes, 0, resultBytes, curPosition, clientKeyValueBytes.length);
        curPosition += 2;

        //CRYPTDATA key
        byte[] cryptKeyBytes = BytesUtilsBE.shortBytes(8);
        System.arraycopy(cryptKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //CRYPTDATA length
        byte[] cryptLengthBytes = BytesUtilsBE.shortBytes(cryptData.length - 4);
        // As in constructL2UnlockIDSquare, the last four bytes of cryptData are split off as the
        // signature under key 261. cryptData therefore needs at least four bytes.
        System.arraycopy(cryptLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //CRYPTDATA value
        System.arraycopy(cryptData, 0, resultBytes, curPosition, cryptData.length - 4);
        curPosition += cryptData.length - 4;

        //SIGNATURE key
        byte[] signatureKeyBytes = BytesUtilsBE.shortBytes(261);
        System.arraycopy(signatureKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //SIGNATURE length
        byte[] signatureLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(signatureLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //SIGNATURE value
        System.arraycopy(cryptData, cryptData.length - 4, resultBytes, curPosition, 4);
        MyLogger.ddLog("StackL2").d("constructL2EncryptDataIDSquare: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级未加密数据协议 (ID2)
     *
     * @return
     */
    public static byte[] constructL2UnencryptDataIDSquare(int bleKeyCmd, String sn, byte[] uncryptData) {
        byte[] l2HeaderBytes = constructL2HeaderIDSquare(bleKeyCmd);
        // The size is sn bytes + uncryptData.length + 20: header 2, a NET_FLAG field (key 256) 4,
        // the SN group 10, and a signature field (key 261) 4. Both the flag and the signature are
        // written with length 0 and carry no value bytes.
        byte[] resultBytes = new byte[sn.getBytes().length + 20 + uncryptData.length];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int curPosition = 2;

        // 拼 NET_FLAG key
        byte[] netFlagKeybytes = BytesUtilsBE.shortBytes(256);
        // The NET_FLAG key 256 with length 0 takes offsets 2 to 5, so the SN group begins at
        // offset 6.
        System.arraycopy(netFlagKeybytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        // 拼 NET_FLAG length
        byte[] netFlagLengthbytes = BytesUtilsBE.shortBytes(0);
        System.arraycopy(netFlagLengthbytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN key
        byte[] snKeyBytes = BytesUtilsBE.shortBytes(260);
        System.arraycopy(snKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN length
        byte[] snLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(snLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN type
        resultBytes[curPosition] = 3;
        curPosition += 1;
        resultBytes[curPosition] = 2;
        curPosition += 1;

        //SN value key
        byte[] snValueKeyBytes = BytesUtilsBE.shortBytes(35);
        System.arraycopy(snValueKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //SN value
        byte[] snValueLengthBytes = BytesUtilsBE.shortBytes(sn.length());
        System.arraycopy(snValueLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        byte[] snValueBytes = sn.getBytes();
        System.arraycopy(snValueBytes, 0, resultBytes, curPosition, snValueBytes.length);
        curPosition += snValueBytes.length;

        //DATA value
        System.arraycopy(uncryptData, 0, resultBytes, curPosition, uncryptData.length);
        // uncryptData is copied raw, with no key or length of its own. Callers must pass it
        // already encoded as fields for the packet to parse on the other side.
        curPosition += uncryptData.length;

        //SIGNATURE key
        byte[] signatureKeyBytes = BytesUtilsBE.shortBytes(261);
        System.arraycopy(signatureKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //SIGNATURE length
        byte[] signatureLengthBytes = BytesUtilsBE.shortBytes(0);
        System.arraycopy(signatureLengthBytes, 0, resultBytes, curPosition, 2);
        MyLogger.ddLog("StackL2").d("constructL2UnencryptDataIDSquare: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级配网添加服务协议
     *
     * @param cryptData 加密数据
     * @return
     */
    public static byte[] constructL2BLEAddService(byte[] cryptData, long timeSeconds) {
        // Same 12-byte overhead and field order as constructL2EncryptData, with the header command
        // fixed at 150.
        byte[] l2HeaderBytes = constructL2Header(150);
        byte[] resultBytes = new byte[cryptData.length + 12];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int position = L2_HEADER_LENGTH;
        // 拼 L2 counter tag
        resultBytes[position] = 3;
        position += 1;
        // 拼 L2 counter Length
        byte[] counterLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(counterLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 counter Value
        byte[] counterBytes = BytesUtilsBE.intBytes((int)timeSeconds);
        System.arraycopy(counterBytes, 0, resultBytes, position, counterBytes.length);
        position += 4;

        // 拼 L2 data tag
        resultBytes[position] = 8;
        position += 1;
        // 拼 L2 Length
        byte[] dataLengthBytes = BytesUtilsBE.shortBytes(cryptData.length);
        System.arraycopy(dataLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 Value
        System.arraycopy(cryptData, 0, resultBytes, position, cryptData.length);
        MyLogger.ddLog("StackL2").d("constructL2BLEAddService: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级配网添加服务协议
     *
     * @param cryptData 加密数据
     * @return
     */
    public static byte[] constructL2BLEAddServiceNewProtocol(byte[] cryptData, long timeSeconds, int blekeyId) {
        // The size is cryptData.length + 17: header 2; counter field with one-byte tag 7; client
        // key id field with one-byte tag 5, two-byte length and two-byte value (5); data tag and
        // length 3. Unlike constructL2EncryptDataNewProtocol, the tags here are single bytes.
        byte[] l2HeaderBytes = constructL2Header(150);
        byte[] resultBytes = new byte[cryptData.length + 17];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int position = L2_HEADER_LENGTH;
        // 拼 L2 counter tag
        resultBytes[position] = 3;
        position += 1;
        // 拼 L2 counter Length
        byte[] counterLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(counterLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 counter Value
        byte[] counterBytes = BytesUtilsBE.intBytes((int)timeSeconds);
        System.arraycopy(counterBytes, 0, resultBytes, position, counterBytes.length);
        position += 4;

        //client keyid tag value
        resultBytes[position] = 5;
        position += 1;
        //client keyid length
        byte[] clientkeyidLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientkeyidLengthBytes,0,resultBytes,position,2);
        position += 2;
        //client keyid value
        byte[] clientkeyidBytes = BytesUtilsBE.intBytes(blekeyId);
        // As in constructL2EncryptDataNewProtocol, only the trailing two bytes of the four-byte
        // intBytes(blekeyId) are kept.
        System.arraycopy(clientkeyidBytes,2,resultBytes,position,clientkeyidBytes.length - 2);
        position += 2;

        // 拼 L2 data tag
        resultBytes[position] = 8;
        position += 1;
        // 拼 L2 Length
        byte[] dataLengthBytes = BytesUtilsBE.shortBytes(cryptData.length);
        System.arraycopy(dataLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 Value
        System.arraycopy(cryptData, 0, resultBytes, position, cryptData.length);
        MyLogger.ddLog("StackL2").d("constructL2BLEAddServiceNewProtocol: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级配网添加服务协议 (ID2)
     *
     * @return
     */
    public static byte[] constructL2BLEAddServiceIDSquare(long counter, String sn, int blekeyId, byte[] cryptData) {
        byte[] l2HeaderBytes = constructL2HeaderIDSquare(150);
        // The buffer is sized with sn.length() but filled with sn.getBytes(), so sn must encode to
        // one byte per character. Offsets 2 to 22 are fixed: key 272 and length 7 at 2 and 4, the
        // counter at 6 to 12, SN key 260 and length 2 at 13 and 15, bytes 3 and 2 at 17 and 18,
        // key 35 and the SN length at 19 and 21, and the SN text from 23.
        byte[] resultBytes = new byte[cryptData.length + 37 + sn.length()];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);
        System.arraycopy(BytesUtilsBE.shortBytes(272), 0, resultBytes, 2, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(7), 0, resultBytes, 4, 2);
        // Exactly seven bytes are taken from long7Bytes; a shorter array makes this copy throw.
        System.arraycopy(BytesUtilsBE.long7Bytes(counter), 0, resultBytes, 6, 7);
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, resultBytes, 13, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, resultBytes, 15, 2);
        resultBytes[17] = 3;
        resultBytes[18] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, resultBytes, 19, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, resultBytes, 21, 2);
        System.arraycopy(sn.getBytes(), 0, resultBytes, 23, sn.getBytes().length);

        // From here the layout matches constructL2EncryptDataIDSquare: the client key id, then the
        // crypt data without its last four bytes, then those four bytes as the signature under key
        // 261.
        int curPosition = 23 + sn.getBytes().length;
        //clientKeyId key
        byte[] clientKeyBytes = BytesUtilsBE.shortBytes(5);
        System.arraycopy(clientKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //clientKeyId length
        byte[] clientKeyLengthBytes = BytesUtilsBE.shortBytes(2);
        System.arraycopy(clientKeyLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;

        //clientKeyId
        byte[] clientKeyValueBytes = BytesUtilsBE.shortBytes(blekeyId);
        System.arraycopy(clientKeyValueBytes, 0, resultBytes, curPosition, clientKeyValueBytes.length);
        curPosition += 2;

        //CRYPTDATA key
        byte[] cryptKeyBytes = BytesUtilsBE.shortBytes(8);
        System.arraycopy(cryptKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //CRYPTDATA length
        byte[] cryptLengthBytes = BytesUtilsBE.shortBytes(cryptData.length - 4);
        System.arraycopy(cryptLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //CRYPTDATA value
        System.arraycopy(cryptData, 0, resultBytes, curPosition, cryptData.length - 4);
        curPosition += cryptData.length - 4;

        //SIGNATURE key
        byte[] signatureKeyBytes = BytesUtilsBE.shortBytes(261);
        System.arraycopy(signatureKeyBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //SIGNATURE length
        byte[] signatureLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(signatureLengthBytes, 0, resultBytes, curPosition, 2);
        curPosition += 2;
        //SIGNATURE value
        System.arraycopy(cryptData, cryptData.length - 4, resultBytes, curPosition, 4);
        MyLogger.ddLog("StackL2").d("constructL2BLEAddServiceIDSquare: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级添加远程服务协议
     *
     * @param cryptData 加密数据
     * @return
     */
    public static byte[] constructL2RequestRemoteService(byte[] cryptData, long timeSeconds) {
        // Produces the same bytes as constructL2BLEAddService for equal inputs, including header
        // command 150; only the log label differs.
        byte[] l2HeaderBytes = constructL2Header(150);
        byte[] resultBytes = new byte[cryptData.length + 12];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);

        int position = L2_HEADER_LENGTH;
        // 拼 L2 counter tag
        resultBytes[position] = 3;
        position += 1;
        // 拼 L2 counter Length
        byte[] counterLengthBytes = BytesUtilsBE.shortBytes(4);
        System.arraycopy(counterLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 counter Value
        byte[] counterBytes = BytesUtilsBE.intBytes((int)timeSeconds);
        System.arraycopy(counterBytes, 0, resultBytes, position, counterBytes.length);
        position += 4;

        // 拼 L2 data tag
        resultBytes[position] = 8;
        position += 1;
        // 拼 L2 Length
        byte[] dataLengthBytes = BytesUtilsBE.shortBytes(cryptData.length);
        System.arraycopy(dataLengthBytes, 0, resultBytes, position, 2);
        position += 2;
        // 拼 L2 Value
        System.arraycopy(cryptData, 0, resultBytes, position, cryptData.length);
        MyLogger.ddLog("StackL2").d("constructL2RequestRemoteService: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * Seven bytes in all: the header with command 3, a one-byte tag 6, a two-byte length 2, and
     * the two-byte value 1 from shortBytes(1).
     */
    public static byte[] constructL2Disconnect() {
        byte[] l2HeaderBytes = constructL2Header(3);
        byte[] l2DisconnectBytes = new byte[7];
        System.arraycopy(l2HeaderBytes, 0, l2DisconnectBytes, 0, L2_HEADER_LENGTH);
        int curPosition = L2_HEADER_LENGTH;
        // 拼 bleRequest Cmd tag
        l2DisconnectBytes[curPosition] = 6;
        curPosition += 1;
        // 拼 bleRequest Cmd lenght
        byte[] l2DisconnectLength = BytesUtilsBE.shortBytes(2);
        System.arraycopy(l2DisconnectLength, 0, l2DisconnectBytes, curPosition, 2);
        curPosition += 2;
        // 拼 bleRequest Cmd value
        byte[] l2DisconnectValue = BytesUtilsBE.shortBytes(1);
        System.arraycopy(l2DisconnectValue, 0, l2DisconnectBytes, curPosition, l2DisconnectValue.length);
        MyLogger.ddLog("StackL2").d("constructL2Disconnect: " + DingTextUtils.convertToHexString(l2DisconnectBytes));
        return l2DisconnectBytes;
    }

    /**
     * Builds the 56-byte command-129 packet. The uuid field has tag 2 and length 32 plus 32 bytes
     * (35), and the initKey field has tag 7 and length 16 plus 16 bytes (19): 2 + 35 + 19 = 56.
     * Only the first 32 bytes of uuid and 16 of initKey are copied, and shorter strings make
     * System.arraycopy throw.
     */
    public static byte[] constructL2SendUuid(String uuid, String initKey) {
        byte[] l2HeaderBytes = constructL2Header(129);
        byte[] l2DisconnectBytes = new byte[56];
        System.arraycopy(l2HeaderBytes, 0, l2DisconnectBytes, 0, L2_HEADER_LENGTH);
        int curPosition = L2_HEADER_LENGTH;
        // 拼 uuid tag
        l2DisconnectBytes[curPosition] = 2;
        curPosition += 1;
        // 拼 uuid lenght
        byte[] l2DisconnectLength = BytesUtilsBE.shortBytes(32);
        System.arraycopy(l2DisconnectLength, 0, l2DisconnectBytes, curPosition, 2);
        curPosition += 2;
        // 拼 uuid Value
        System.arraycopy(uuid.getBytes(), 0, l2DisconnectBytes, curPosition, 32);
        curPosition += 32;
        // 拼 initKey tag
        l2DisconnectBytes[curPosition] = 7;
        curPosition += 1;
        // 拼 initKey lenght
        byte[] iv = BytesUtilsBE.shortBytes(16);
        System.arraycopy(iv, 0, l2DisconnectBytes, curPosition, 2);
        curPosition += 2;
        // 拼 initKey Value
        System.arraycopy(initKey.getBytes(), 0, l2DisconnectBytes, curPosition, 16);
        MyLogger.ddLog("StackL2").d("constructL2SendUuid: " + DingTextUtils.convertToHexString(l2DisconnectBytes));
        return l2DisconnectBytes;
    }

    /**
     * Uses the same 56-byte array and uuid field as constructL2SendUuid, but the initKey field is
     * replaced by the bytes BleStack.constructData(128, ...) builds from the time. The uuid field
     * ends at offset 37, leaving 19 bytes. A longer time encoding throws; a shorter one leaves
     * trailing zeros.
     */
    public static byte[] constructL2SendUuidNewProtocol(String uuid, long time) {
        byte[] l2HeaderBytes = constructL2Header(129);
        byte[] l2DisconnectBytes = new byte[56];
        System.arraycopy(l2HeaderBytes, 0, l2DisconnectBytes, 0, L2_HEADER_LENGTH);
        int curPosition = L2_HEADER_LENGTH;
        // 拼 uuid tag
        l2DisconnectBytes[curPosition] = 2;
        curPosition += 1;
        // 拼 uuid lenght
        byte[] l2DisconnectLength = BytesUtilsBE.shortBytes(32);
        System.arraycopy(l2DisconnectLength, 0, l2DisconnectBytes, curPosition, 2);
        curPosition += 2;
        // 拼 uuid Value
        System.arraycopy(uuid.getBytes(), 0, l2DisconnectBytes, curPosition, 32);
        curPosition += 32;

        DingUtils.getYear(time);
        DingUtils.getMonth(time);
        DingUtils.getDay(time);
        DingUtils.getHour(time);
        DingUtils.getMinute(time);
        DingUtils.getSecond(time);
        byte[] currentTimeBytes = BleStack.constructData(128, BytesUtilsBE.long2Bytes(time));

        // 拼 current time
        System.arraycopy(currentTimeBytes, 0, l2DisconnectBytes, curPosition, currentTimeBytes.length);
        MyLogger.ddLog("StackL2").d("constructL2SendUuidNewProtocol: " + DingTextUtils.convertToHexString(l2DisconnectBytes));
        return l2DisconnectBytes;
    }

    /**
     * 构建二级发送 UUID 协议 (ID2)
     *
     * @return
     */
    public static byte[] constructL2SendUuidIDSquare(String uuid, long time, String sn) {
        byte[] l2HeaderBytes = constructL2HeaderIDSquare(129);
        // The size is sn bytes + 60: header 2, the NET_FLAG field 4, the SN group 10, and a uuid
        // field with two-byte tag 2 and length 32 plus 32 bytes (36). That leaves 8 bytes for the
        // time field from BleStack.constructDataIDSquare. For a 12-byte sn the array is 72 bytes
        // and the time field starts at 64.
        byte[] resultBytes = new byte[sn.getBytes().length + 60];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);
        // Offsets 2 to 15 are fixed: NET_FLAG key 256 and length 0 at 2 and 4, SN key 260 and
        // length 2 at 6 and 8, bytes 3 and 2 at 10 and 11, and key 35 and the SN length at 12 and
        // 14. The SN text starts at 16.
        System.arraycopy(BytesUtilsBE.shortBytes(256), 0, resultBytes, 2, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, resultBytes, 4, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, resultBytes, 6, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, resultBytes, 8, 2);
        resultBytes[10] = 3;
        resultBytes[11] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, resultBytes, 12, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, resultBytes, 14, 2);
        System.arraycopy(sn.getBytes(), 0, resultBytes, 16, sn.getBytes().length);
        int curPosition = 16 + sn.getBytes().length;
        // 拼 uuid tag
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, resultBytes, curPosition, 2);
        curPosition += 2;
        // 拼 uuid lenght
        System.arraycopy(BytesUtilsBE.shortBytes(32), 0, resultBytes, curPosition, 2);
        curPosition += 2;
        // 拼 uuid Value
        System.arraycopy(uuid.getBytes(), 0, resultBytes, curPosition, 32);
        curPosition = curPosition + 32;
        // 拼 current time
        byte[] currentTimeBytes = BleStack.constructDataIDSquare(128, BytesUtilsBE.long2Bytes(time));
        System.arraycopy(currentTimeBytes, 0, resultBytes, curPosition, currentTimeBytes.length);
        MyLogger.ddLog("StackL2").d("constructL2SendUuidIDSquare: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 构建二级服务开始协议 (ID2)
     *
     * @return
     */
    public static byte[] constructL2SendIDSquareServiceStart(String sn, int ble_cmd) {
        byte[] l2HeaderBytes = constructL2HeaderIDSquare(145);
        // The size is sn.length() + 25: header 2, NET_FLAG 4, the SN group 10, a service start
        // field with two-byte tag 10, length 1 and one value byte (5), and a key 271 field with
        // length 0 (4). sn is copied for sn.length() bytes of its encoding, so it must encode to
        // one byte per character.
        byte[] resultBytes = new byte[sn.length() + 25];
        System.arraycopy(l2HeaderBytes, 0, resultBytes, 0, L2_HEADER_LENGTH);
        // Offsets 2 to 15 match constructL2SendUuidIDSquare exactly. Only the header command (145)
        // and the fields after the SN text differ.
        System.arraycopy(BytesUtilsBE.shortBytes(256), 0, resultBytes, 2, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, resultBytes, 4, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, resultBytes, 6, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, resultBytes, 8, 2);
        resultBytes[10] = 3;
        resultBytes[11] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, resultBytes, 12, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, resultBytes, 14, 2);
        System.arraycopy(sn.getBytes(), 0, resultBytes, 16, sn.length());
        int curPosition = 16 + sn.length();
        // 拼 service start tag
        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, resultBytes, curPosition, 2);
        curPosition += 2;
        // 拼 service start lenght
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, resultBytes, curPosition, 2);
        curPosition += 2;
        // 拼 service start type
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(ble_cmd);
        // The service start value is copied from shortBytes1 and the position moves by 1. Key 271
        // with length 0 and no value then fills the last four bytes.
        System.arraycopy(bleCmdBytes, 0, resultBytes, curPosition, bleCmdBytes.length);
        curPosition += 1;
        // 拼 send tag
        System.arraycopy(BytesUtilsBE.shortBytes(271), 0, resultBytes, curPosition, 2);
        curPosition += 2;
        // 拼 send lenght
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, resultBytes, curPosition, 2);
        MyLogger.ddLog("StackL2").d("constructL2SendIDSquareServiceStart: " + DingTextUtils.convertToHexString(resultBytes));
        return resultBytes;
    }

    /**
     * 二级解析指令
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static BleCommand parseCmd(BleCommand receiveCmd) {
        MyLogger.ddLog("StackL2").d("StackL2 parseCmd");
        // A payload under two bytes cannot hold the header, so the method gives null instead of a
        // command.
        if (receiveCmd.data == null || receiveCmd.data.length < 2) {
            return null;
        }
        int curPosition = 0;
        // The first byte is the command id, masked so that ids above 127 come out as 128 to 255
        // rather than negative.
        int cmdId = receiveCmd.data[curPosition] & 0xff;
        MyLogger.ddLog("StackL2").d("StackL2 cmd id: " + cmdId);
        curPosition += 1;
        // The second header byte is split into a high-nibble version and a low-nibble direction,
        // masked so both stay non-negative. 0x73 gives version 7, direction 3; 0xA3 gives version
        // 10, direction 3.
        int hv = receiveCmd.data[curPosition] & 0xff;
        int l2_header_version = (hv >> 4) & 0x0f;
        int l2_header_direction = (hv & 0x0f);
        MyLogger.ddLog("StackL2").d("l2 header version: " + l2_header_version + ", direction: " + l2_header_direction);
        curPosition += 1;
        HashMap<Integer, byte[]> parameters = new HashMap<>();
        try {
            //解析指令内容
            while (receiveCmd.data.length - curPosition > 0) {
                // Body fields always use a two-byte key and a two-byte length here, whatever the
                // version. Each value is copied into its own array, and a repeated key keeps its
                // last value.
                int key = BytesUtilsBE.getShort(receiveCmd.data[curPosition], receiveCmd.data[curPosition + 1]);
                curPosition += 2;
                int valueLength = BytesUtilsBE.getShort(receiveCmd.data[curPosition], receiveCmd.data[curPosition + 1]);
                curPosition += 2;
                byte[] value = new byte[valueLength];
                System.arraycopy(receiveCmd.data, curPosition, value, 0, valueLength);
                curPosition += valueLength;

                MyLogger.ddLog("StackL2").d("StackL2 parseCmd: key=" + key + ", len=" + valueLength + ", value="
                        + DingTextUtils.convertToHexString(value));
                parameters.put(key, value);
            }
        } catch (Exception e){
            // A length that runs past the end, or a trailing fragment shorter than four bytes,
            // throws inside the loop. The exception is only logged, and the fields parsed so far
            // still go to BleCommand.parseCommand.
            MyLogger.ddLog("StackL2").w("StackL2 parse params error: " + e);
        }
        // parseCommand receives the id, the original command, the field map and its seqId. Both
        // header nibbles are then stored on the command it returns.
        BleCommand resultCmd = BleCommand.parseCommand(cmdId, receiveCmd, parameters, receiveCmd.seqId);
        resultCmd.l2_header_version = l2_header_version;
        resultCmd.l2_header_direction = l2_header_direction;
        return resultCmd;
    }

    /**
     * 二级解析历史记录指令
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static BleCommand parseHistoryCmd(BleCommand receiveCmd) {
        MyLogger.ddLog("StackL2").d("StackL2 parseHistoryCmd");
        if (receiveCmd.data == null || receiveCmd.data.length < 2) {
            return null;
        }

        int curPosition = 0;
        int cmdId = receiveCmd.data[curPosition] & 0xff;
        MyLogger.ddLog("StackL2").d("StackL2 cmdid: " + cmdId);
        curPosition += 1;
        //l2 header (signed byte)
        int l2_header = receiveCmd.data[curPosition];
        // The header byte is read signed and masked only after the shift. 0x73 still yields 7, but
        // 0xA3 becomes -93, shifts to -6 and masks to 250. Only 7 selects the two-byte-key branch;
        // every other value takes the one-byte-key branch.
        int l2_header_version = (l2_header >> 4) & 0xff;
        MyLogger.ddLog("StackL2").d("l2 header version: " + l2_header_version);
        curPosition += 1;
        HashMap<Integer, byte[]> parameters = new HashMap<>();
        try {
            if(l2_header_version == 7){//ID2
                //解析指令内容
                while (receiveCmd.data.length - curPosition > 0) {
                    int key = BytesUtilsBE.getShort(receiveCmd.data[curPosition], receiveCmd.data[curPosition + 1]);
                    curPosition += 2;
                    int valueLength = BytesUtilsBE.getShort(receiveCmd.data[curPosition], receiveCmd.data[curPosition + 1]);
                    curPosition += 2;
                    byte[] value = new byte[valueLength];
                    System.arraycopy(receiveCmd.data, curPosition, value, 0, valueLength);
                    curPosition += valueLength;

                    MyLogger.ddLog("StackL2").d("StackL2 ID2 parseHistoryCmd: key=" + key + ", len=" + valueLength + ", value="
                            + DingTextUtils.convertToHexString(value));
                    parameters.put(key, value);
                }
            } else {//ID1
                //解析指令内容
                while (receiveCmd.data.length - curPosition > 0) {
                    // Non-ID2 history fields use a one-byte key followed by a two-byte length, the
                    // same layout parseMap reads.
                    int key = receiveCmd.data[curPosition] & 0xff;
                    curPosition += 1;
                    int valueLength = BytesUtilsBE.getShort(receiveCmd.data[curPosition], receiveCmd.data[curPosition + 1]);
                    curPosition += 2;
                    byte[] value = new byte[valueLength];
                    System.arraycopy(receiveCmd.data, curPosition, value, 0, valueLength);
                    curPosition += valueLength;

                    MyLogger.ddLog("StackL2").d("StackL2 parseHistoryCmd: key=" + key + ", len=" + valueLength + ", value="
                            + DingTextUtils.convertToHexString(value));
                    parameters.put(key, value);
                }
            }
        } catch (Exception e){
            MyLogger.ddLog("StackL2").w("StackL2 parse params error: " + e);
        }
        BleCommand resultCmd = BleCommand.parseCommand(cmdId, receiveCmd, parameters, receiveCmd.seqId);
        // Only the version is written back by this method; the direction nibble is not extracted
        // here.
        resultCmd.l2_header_version = l2_header_version;
        return resultCmd;
    }

    /**
     * 解析PwdId指令
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static List<Integer> parsePwdIdList(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("StackL2 parsePwdIdList");
        // Returns null only for null input or input under two bytes. Input whose first byte is not
        // 0x45 yields an empty list.
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        List<Integer> PwdIdList = new ArrayList<>();
        int curPosition = 0;
        // The first byte is masked to 0 to 255 before it is compared with 0x45.
        int key = receiveCmd[curPosition] & 0xff;
        if(key==0x45){
            // outer key + outer length + inner key
            curPosition += 4;
            // After the four skipped bytes, the inner length is read from offsets 4 and 5, and the
            // ids start at offset 6. The copy into value throws if the announced length exceeds
            // the input, and this method does not catch it.
            int valueLength = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
            curPosition += 2;
            byte[] value = new byte[valueLength];
            System.arraycopy(receiveCmd, curPosition, value, 0, valueLength);

            // Reads two-byte ids while both bytes lie inside the inner value, which ends at 6 +
            // valueLength. With valueLength 4, ids come from offsets 6 and 8 and the loop stops at
            // 10; with valueLength 3, only offset 6 is read, so a trailing odd byte is ignored.
            while (curPosition + 1 < 6 + valueLength) {
                int PwdId = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
                MyLogger.ddLog("StackL2").d("Id:" + PwdId);
                PwdIdList.add(PwdId);
                curPosition += 2;
            }
        }
        return PwdIdList;
    }

    /**
     * 解析PwdId指令
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static List<Integer> parsePwdIdListIDSquare(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("ID2 StackL2 parsePwdIdList");
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        List<Integer> PwdIdList = new ArrayList<>();
        int curPosition = 0;
        // The ID2 form uses two-byte keys, so the first two bytes must read 69 (0x45). The three
        // skips below pass the outer key, the outer length and the inner key, putting the inner
        // length at offsets 6 and 7 and the ids from offset 8.
        int key = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
        if(key==69){
            curPosition += 2;
            curPosition += 2;
            curPosition += 2;
            int valueLength = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
            curPosition += 2;
            byte[] value = new byte[valueLength];
            System.arraycopy(receiveCmd, curPosition, value, 0, valueLength);

            // Same bound as parsePwdIdList, shifted by two: ids are read while curPosition + 1 < 8
            // + valueLength, so a trailing odd byte is again ignored.
            while (curPosition + 1 < 8 + valueLength) {
                int PwdId = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
                MyLogger.ddLog("StackL2").d("ID2 Id:" + PwdId);
                PwdIdList.add(PwdId);
                curPosition += 2;
            }
        }
        return PwdIdList;
    }

    /**
     * 解析成HashMap
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static HashMap<Integer, byte[]> parseMap(byte[] receiveCmd) {
        // Null input or input under two bytes gives null. A nested call such as
        // parseMap(map.get(key)) on a missing key therefore returns null rather than an empty map.
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        int curPosition = 0;
        HashMap<Integer, byte[]> parameters = new HashMap<>();
        try {
            //解析指令内容
            while (receiveCmd.length - curPosition > 0) {
                // 1.key
                int key = receiveCmd[curPosition] & 0xff;
                curPosition += 1;

                // 2. len
                int valueLength = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
                curPosition += 2;

                // 3.value
                byte[] value = new byte[valueLength];
                // Each value is copied out by the length read just before it. If the two length
                // bytes read as 1, the bytes 4C 00 01 02 give key 0x4C with the one-byte value 02,
                // and the loop ends at offset 4.
                System.arraycopy(receiveCmd, curPosition, value, 0, valueLength);
                curPosition += valueLength;

                // Duplicate keys overwrite one another, so the last occurrence wins. Keys stay
                // within 0 to 255 because of the mask.
                parameters.put(key, value);
            }
        } catch (Exception e){
            // A truncated or overlong field ends parsing with the entries read so far, instead of
            // an error reaching the caller.
            MyLogger.ddLog("StackL2").w("parse params error: " + e);
        }
        return parameters;
    }

    /**
     * 解析成HashMap
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static HashMap<Integer, byte[]> parseMapIDSquare(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("ID2 StackL2 parseMapIDSquare");
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }

        // Works like parseMap but with two-byte keys, so keys can exceed 255. Each entry is logged
        // as it is read, and a truncated tail again returns the entries parsed so far.
        int curPosition = 0;
        HashMap<Integer, byte[]> parameters = new HashMap<>();
        try {
            //解析指令内容
            while (receiveCmd.length - curPosition > 0) {
                // 1.key
                int key = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
                curPosition += 2;

                // 2. len
                int valueLength = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
                curPosition += 2;

                // 3.value
                byte[] value = new byte[valueLength];
                System.arraycopy(receiveCmd, curPosition, value, 0, valueLength);
                MyLogger.ddLog("StackL2").d("parseMapIDSquare: key=" + key
                        + " len=" + valueLength
                        + " value=" + DingTextUtils.convertToHexString(value));
                curPosition += valueLength;

                parameters.put(key, value);
            }
        } catch (Exception e){
            MyLogger.ddLog("StackL2").w("ID2 parse params error: " + e);
        }
        return parameters;
    }

    /**
     * 解析PwdList指令
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static ArrayList<LockPasswordInfo> parsePwdList(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("stack2 pwdBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        ArrayList<LockPasswordInfo> resultCmd = new ArrayList<>();
        // The input is an outer map whose key 0x45 holds a nested map whose key 0x48 holds the
        // concatenated password records. Nothing here is wrapped in try, so a missing key or a
        // short record throws to the caller, unlike parsePasswordList.
        HashMap<Integer, byte[]> pwdInfos = parseMap(receiveCmd);
        pwdInfos = parseMap(pwdInfos.get(0x45));
        byte[] pwdLists = pwdInfos.get(0x48);
        int curPosition = 0;
        while (pwdLists.length - curPosition > 0) {
            LockPasswordInfo lockPasswordInfo = new LockPasswordInfo();
            // Every record field is a one-byte key plus a two-byte length. The code skips those
            // three bytes and reads the value at a fixed width instead of the stated length: id 2,
            // password 6, state 1, default flag 1.
            curPosition += 3;
            // id
            byte[] pwdId = new byte[2];
            System.arraycopy(pwdLists, curPosition, pwdId, 0, pwdId.length);
            lockPasswordInfo.setId(BytesUtilsBE.getShort(pwdId[0],pwdId[1]));
            curPosition += pwdId.length;

            // pwd_value
            curPosition += 3;
            byte[] pwdValue = new byte[6];
            System.arraycopy(pwdLists, curPosition, pwdValue, 0, pwdValue.length);

            // Each password byte is turned into hex text, and that text is read back as a decimal
            // number minus 30. If byte2HexStr renders 0x37 as "37", this gives 37 - 30 = 7. The
            // digits are concatenated, and a hex pair containing a letter makes Integer.valueOf
            // throw.
            String display[] = BytesUtilsBE.byte2HexStr(pwdValue).split(" ");

            MyLogger.ddLog("StackL2").d("pwdString:" + BytesUtilsBE.byte2HexStr(pwdValue));
            String pwdString = "";
            for(String x : display) {
                pwdString += (Integer.valueOf(x)-30);
            }

            lockPasswordInfo.setPwdValue(String.valueOf(pwdString));
            curPosition += pwdValue.length;

            // pwd_state
            curPosition += 3;
            byte[] pwdState = new byte[1];
            System.arraycopy(pwdLists, curPosition, pwdState, 0, pwdState.length);
            lockPasswordInfo.setPwd_state(pwdState[0] & 0xff);
            curPosition += pwdState.length;

            // is_default
            curPosition += 3;
            byte[] is_default = new byte[1];
            System.arraycopy(pwdLists, curPosition, is_default, 0, is_default.length);
            lockPasswordInfo.setIs_default(is_default[0] & 0xff);
            curPosition += is_default.length;
            // yd_permission
            // key
            curPosition += 1;
            // length
            int yd_permission_length = BytesUtilsBE.getShort(pwdLists[curPosition],pwdLists[curPosition + 1]);
            curPosition += 2;
            byte[] yd_permission = new byte[yd_permission_length];
            System.arraycopy(pwdLists, curPosition, yd_permission, 0, yd_permission.length);
            curPosition += yd_permission.length;
            HashMap<Integer, byte[]> value = parseMap(yd_permission);
            YDPermission ydPermission = new YDPermission();

            ydPermission.setStatus(value.get(0x4C)[0] & 0xff);
            MyLogger.ddLog("StackL2").i("date_beforeIf: " + pwdString + "|"+ydPermission.getStatus());
            // Only status 2 reads begin and end here. Each is six bytes (year, month, day, hour,
            // minute, second) joined into a yyyyMMddHHmmss-ordered string for
            // DingUtils.dateToTime. Month through second are padded to two digits; the year
            // follows a literal "20" without padding.
            if(ydPermission.getStatus()==2){
                int year_temp = value.get(0x4d)[0] & 0xff;
                int month_temp = value.get(0x4d)[1] & 0xff;
                int day_temp = value.get(0x4d)[2] & 0xff;
                int hour_temp = value.get(0x4d)[3] & 0xff;
                int minute_temp = value.get(0x4d)[4] & 0xff;
                int second_temp = value.get(0x4d)[5] & 0xff;
                String date_temp = "";
                if (month_temp < 10){//月份小于10
                    date_temp = "20" + year_temp + "0" + month_temp;
                }else {
                    date_temp = "20" + year_temp + month_temp;
                }
                if (day_temp < 10){//日小于10
                    date_temp = date_temp + "0" + day_temp;
                }else {
                    date_temp = date_temp + day_temp;
                }
                if (hour_temp < 10){//小时小于10
                    date_temp = date_temp + "0" + hour_temp;
                }else {
                    date_temp = date_temp + hour_temp;
                }
                // The zero case and the under-ten case give the same two characters: 0 becomes
                // "00" and 7 becomes "07".
                if (minute_temp == 0){
                    date_temp = date_temp + "00";
                } else if (minute_temp < 10){
                    date_temp = date_temp + "0" +minute_temp;
                } else {
                    date_temp = date_temp + minute_temp;
                }
                if (second_temp == 0){
                    date_temp = date_temp + "00";
                }else if (second_temp < 10){
                    date_temp = date_temp + "0" + second_temp;
                }else {
                    date_temp = date_temp + second_temp;
                }
                ydPermission.setBegin(DingUtils.dateToTime(date_temp));
                MyLogger.ddLog("StackL2").d("date_beginTime: " + DingUtils.dateToTime(date_temp) + "|"+ pwdString);
                // The end time repeats the same string building on the six bytes under 0x4E,
                // reusing the same variables.
                year_temp = value.get(0x4e)[0] & 0xff;
                month_temp = value.get(0x4e)[1] & 0xff;
                day_temp = value.get(0x4e)[2] & 0xff;
                hour_temp = value.get(0x4e)[3] & 0xff;
                minute_temp = value.get(0x4e)[4] & 0xff;
                second_temp = value.get(0x4e)[5] & 0xff;
                date_temp = "";
                if (month_temp < 10){
                    date_temp = "20" + year_temp + "0" + month_temp;
                }else {
                    date_temp = "20" + year_temp + month_temp;
                }
                if (day_temp < 10){
                    date_temp = date_temp + "0" + day_temp;
                }else {
                    date_temp = date_temp + day_temp;
                }
                if (hour_temp < 10){
                    date_temp = date_temp + "0" + hour_temp;
                }else {
                    date_temp = date_temp + hour_temp;
                }
                if (minute_temp == 0){
                    date_temp = date_temp + "00";
                } else if (minute_temp < 10){
                    date_temp = date_temp + "0" +minute_temp;
                } else {
                    date_temp = date_temp + minute_temp;
                }
                if (second_temp == 0){
                    date_temp = date_temp + "00";
                }else if (second_temp < 10){
                    date_temp = date_temp + "0" + second_temp;
                }else {
                    date_temp = date_temp + second_temp;
                }
                ydPermission.setEnd(DingUtils.dateToTime(date_temp));
            }
            lockPasswordInfo.setPermission(ydPermission);
            MyLogger.ddLog("StackL2").i(new Gson().toJson(ydPermission));
            // A periodicity block is looked for whenever bytes remain after the permission field.
            // If the next byte is not 217 (0xD9), curPosition stays put and the next loop pass
            // treats that byte as the start of a new record.
            if(curPosition<pwdLists.length){
                int periodicity_key = pwdLists[curPosition] & 0xff;
                MyLogger.ddLog("StackL2").e("pwd id: " + lockPasswordInfo.getId());
                MyLogger.ddLog("StackL2").e("periodicity key: " + periodicity_key);
                if(periodicity_key == 217){
                    PeriodicityInfo periodicityInfo = new PeriodicityInfo();
                    int length = BytesUtilsBE.getShort(pwdLists[curPosition + 1], pwdLists[curPosition + 2]);
                    MyLogger.ddLog("StackL2").e("periodicity length is: " + length);
                    curPosition += 3;
                    byte[] data = new byte[length];
                    System.arraycopy(pwdLists, curPosition, data, 0, data.length);
                    curPosition += data.length;
                    MyLogger.ddLog("StackL2").e("periodicity data is:" + BytesUtilsBE.byte2HexStr(data));
                    // The periodicity value is its own one-byte-key map: 0xDA type, 0xDB start
                    // hour and minute, 0xDC stop, 0xDD a valid-days bit mask and 0xDE interval.
                    // Start and stop are written unpadded as hour, minute and "00", so hour 8,
                    // minute 5 gives "8500".
                    HashMap<Integer, byte[]> periodicity = parseMap(data);
                    byte[] type = periodicity.get(0xDA);
                    periodicityInfo.setType(type[0] & 0xff);
                    byte[] starttime = periodicity.get(0xDB);
                    MyLogger.ddLog("StackL2").e("starttime is: " + BytesUtilsBE.byte2HexStr(starttime));
                    periodicityInfo.setBegin("" + (starttime[0] & 0xff) + (starttime[1] & 0xff) + "00");
                    byte[] stoptime = periodicity.get(0xDC);
                    MyLogger.ddLog("StackL2").e("stopTime is: " + BytesUtilsBE.byte2HexStr(stoptime));
                    periodicityInfo.setEnd("" + (stoptime[0] & 0xff) + (stoptime[1] & 0xff) + "00");

                    byte[] valid_days_temp = periodicity.get(0xDD);
                    int valid_days_total = BytesUtilsBE.byteInt(valid_days_temp);
                    int valid_days_length = 0;
                    // Bit i of the mask marks day i + 1, so a mask of 5 (binary 101) counts two
                    // days and yields [1, 3]. The first pass sizes the array and the second fills
                    // it in ascending order.
                    for(int i = 0;i<32;i++){
                        if(((valid_days_total>>i) & 1) == 1){
                            valid_days_length ++;
                        }
                    }
                    int[] valid_days = new int[valid_days_length];
                    int count = 0;
                    for(int i = 0;i<32;i++){
                        if(((valid_days_total>>i) & 1) == 1){
                            valid_days[count] = i + 1;
                            count ++;
                        }
                    }
                    periodicityInfo.setValid_days(valid_days);

                    byte[] interval = periodicity.get(0xDE);
                    periodicityInfo.setInterval(interval[0] & 0xff);
                    lockPasswordInfo.setPeriodicityInfo(periodicityInfo);
                }
            }
            resultCmd.add(lockPasswordInfo);
        }
        return resultCmd;
    }

    /**
     * 解析PwdList指令
     *
     * @param receiveCmd 接收的指令
     * @return 解析出错时返回已解析的部分
     */
    public static ArrayList<LockPasswordInfo> parsePasswordList(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("stack2 pwdBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        ArrayList<LockPasswordInfo> resultCmd = new ArrayList<>();
        // Walks the records the same way as parsePwdList, but inside a try. A malformed record
        // stops parsing, and the records completed before it are returned.
        try {
            HashMap<Integer, byte[]> pwdInfos = parseMap(receiveCmd);
            pwdInfos = parseMap(pwdInfos.get(0x45));
            byte[] pwdLists = pwdInfos.get(0x48);
            int curPosition = 0;
            while (pwdLists.length - curPosition > 0) {
                LockPasswordInfo lockPasswordInfo = new LockPasswordInfo();
                curPosition += 3;
                // id
                byte[] pwdId = new byte[2];
                System.arraycopy(pwdLists, curPosition, pwdId, 0, pwdId.length);
                lockPasswordInfo.setId(BytesUtilsBE.getShort(pwdId[0], pwdId[1]));
                curPosition += pwdId.length;

                // pwd_value
                curPosition += 3;
                byte[] pwdValue = new byte[6];
                System.arraycopy(pwdLists, curPosition, pwdValue, 0, pwdValue.length);
                // The six password bytes become a String through the platform default charset,
                // with no digit arithmetic.
                lockPasswordInfo.setPwdValue(new String(pwdValue));
                curPosition += pwdValue.length;

                // pwd_state
                curPosition += 3;
                byte[] pwdState = new byte[1];
                System.arraycopy(pwdLists, curPosition, pwdState, 0, pwdState.length);
                lockPasswordInfo.setPwd_state(pwdState[0] & 0xff);
                curPosition += pwdState.length;

                // is_default
                curPosition += 3;
                byte[] is_default = new byte[1];
                System.arraycopy(pwdLists, curPosition, is_default, 0, is_default.length);
                lockPasswordInfo.setIs_default(is_default[0] & 0xff);
                curPosition += is_default.length;


                // yd_permission
                // key
                curPosition += 1;
                // length
                int yd_permission_length = BytesUtilsBE.getShort(pwdLists[curPosition], pwdLists[curPosition + 1]);
                curPosition += 2;
                byte[] yd_permission = new byte[yd_permission_length];
                System.arraycopy(pwdLists, curPosition, yd_permission, 0, yd_permission.length);
                curPosition += yd_permission.length;
                HashMap<Integer, byte[]> value = parseMap(yd_permission);
                YDPermission ydPermission = new YDPermission();
                ydPermission.setStatus(value.get(0x4C)[0] & 0xff);
                MyLogger.ddLog("StackL2").i("permission status: " + ydPermission.getStatus());
                // Every status except 1 reads begin and end, each a seconds count from byteLong
                // multiplied by 1000 to give milliseconds; 100 becomes 100000.
                if (ydPermission.getStatus() != 1) {
                    long begin = BytesUtilsBE.byteLong(value.get(0x4d)) * 1000L;
                    ydPermission.setBegin(begin);
                    MyLogger.ddLog("StackL2").d("beginTime: " + begin);
                    long end = BytesUtilsBE.byteLong(value.get(0x4e)) * 1000L;
                    ydPermission.setEnd(end);
                    MyLogger.ddLog("StackL2").d("endTime: " + end);
                }
                lockPasswordInfo.setPermission(ydPermission);
                MyLogger.ddLog("StackL2").i(new Gson().toJson(ydPermission));
                // Periodicity is parsed only for status 4, reading the key byte at curPosition. If
                // no byte remains, the read throws, and the catch ends the list there.
                if (ydPermission.getStatus() == 4) {
                    int periodicity_key = pwdLists[curPosition] & 0xff;
                    MyLogger.ddLog("StackL2").e("periodicity key: " + periodicity_key);
                    if (periodicity_key == 217) {
                        PeriodicityInfo periodicityInfo = new PeriodicityInfo();
                        int length = BytesUtilsBE.getShort(pwdLists[curPosition + 1], pwdLists[curPosition + 2]);
                        MyLogger.ddLog("StackL2").e("periodicity length is: " + length);
                        curPosition += 3;
                        byte[] data = new byte[length];
                        System.arraycopy(pwdLists, curPosition, data, 0, data.length);
                        curPosition += data.length;
                        MyLogger.ddLog("StackL2").e("periodicity data is:" + BytesUtilsBE.byte2HexStr(data));
                        HashMap<Integer, byte[]> periodicity = parseMap(data);
                        byte[] type = periodicity.get(0xDA);
                        periodicityInfo.setType(type[0] & 0xff);
                        byte[] starttime = periodicity.get(0xDB);
                        MyLogger.ddLog("StackL2").e("starttime is: " + BytesUtilsBE.byte2HexStr(starttime));
                        // The start time is zero-padded to HHmm with "00" seconds, so hour 8,
                        // minute 5 gives "080500". The stop time reads a third byte for seconds
                        // and pads all three parts.
                        int hour = starttime[0] & 0xff;
                        int minute = starttime[1] & 0xff;
                        String hours = String.valueOf(hour);
                        String minutes = String.valueOf(minute);
                        if (hour < 10) {
                            hours = "0" + hours;
                        }
                        if (minute < 10) {
                            minutes = "0" + minutes;
                        }
                        periodicityInfo.setBegin(hours + minutes + "00");
                        byte[] stoptime = periodicity.get(0xDC);
                        MyLogger.ddLog("StackL2").e("stopTime is: " + BytesUtilsBE.byte2HexStr(stoptime));
                        int hours_stop = stoptime[0] & 0xff;
                        int minutes_stop = stoptime[1] & 0xff;
                        int seconds_stop = stoptime[2] & 0xff;
                        String hours_E = String.valueOf(hours_stop);
                        String minutes_E = String.valueOf(minutes_stop);
                        String seconds_E = String.valueOf(seconds_stop);
                        if (hours_stop < 10) {
                            hours_E = "0" + hours_E;
                        }
                        if (minutes_stop < 10) {
                            minutes_E = "0" + minutes_E;
                        }
                        if (seconds_stop < 10) {
                            seconds_E = "0" + seconds_E;
                        }
                        periodicityInfo.setEnd(hours_E + minutes_E + seconds_E);
                        byte[] valid_days_temp = periodicity.get(0xDD);
                        int valid_days_total = BytesUtilsBE.byteInt(valid_days_temp);
                        int valid_days_length = 0;
                        for (int i = 0; i < 32; i++) {
                            if (((valid_days_total >> i) & 1) == 1) {
                                valid_days_length++;
                            }
                        }
                        int[] valid_days = new int[valid_days_length];
                        int count = 0;
                        for (int i = 0; i < 32; i++) {
                            if (((valid_days_total >> i) & 1) == 1) {
                                valid_days[count] = i + 1;
                                count++;
                            }
                        }
                        periodicityInfo.setValid_days(valid_days);
                        byte[] interval = periodicity.get(0xDE);
                        periodicityInfo.setInterval(interval[0] & 0xff);
                        lockPasswordInfo.setPeriodicityInfo(periodicityInfo);
                    }
                }
                resultCmd.add(lockPasswordInfo);
            }
        } catch (Exception e) {
            MyLogger.ddLog("StackL2").w("parse pwd list error: " + e);
        }
        return resultCmd;
    }

    /**
     * 解析PwdList指令
     *
     * @param receiveCmd 接收的指令
     * @return
     */
    public static ArrayList<LockPasswordInfo> parsePwdListIDSquare(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("stack2 id2 pwdBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        ArrayList<LockPasswordInfo> resultCmd = new ArrayList<>();
        // ID2 version of parsePwdList. Keys are two bytes, so each field header skipped is four
        // bytes, and nested maps come from parseMapIDSquare. There is no try, so malformed input
        // throws to the caller.
        HashMap<Integer, byte[]> pwdInfos = parseMapIDSquare(receiveCmd);
        pwdInfos = parseMapIDSquare(pwdInfos.get(0x45));
        byte[] pwdLists = pwdInfos.get(0x48);
        int curPosition = 0;
        while (pwdLists.length - curPosition > 0) {
            LockPasswordInfo lockPasswordInfo = new LockPasswordInfo();
            curPosition += 4;
            // id
            byte[] pwdId = new byte[2];
            System.arraycopy(pwdLists, curPosition, pwdId, 0, pwdId.length);
            lockPasswordInfo.setId(BytesUtilsBE.getShort(pwdId[0],pwdId[1]));
            curPosition += pwdId.length;

            // pwd_value
            curPosition += 4;
            byte[] pwdValue = new byte[6];
            System.arraycopy(pwdLists, curPosition, pwdValue, 0, pwdValue.length);
            lockPasswordInfo.setPwdValue(new String(pwdValue));
            curPosition += pwdValue.length;

            // pwd_state
            curPosition += 4;
            byte[] pwdState = new byte[1];
            System.arraycopy(pwdLists, curPosition, pwdState, 0, pwdState.length);
            lockPasswordInfo.setPwd_state(pwdState[0] & 0xff);
            curPosition += pwdState.length;

            // is_default
            curPosition += 4;
            byte[] is_default = new byte[1];
            System.arraycopy(pwdLists, curPosition, is_default, 0, is_default.length);
            lockPasswordInfo.setIs_default(is_default[0] & 0xff);
            curPosition += is_default.length;

            // yd_permission
            // key
            curPosition += 2;
            // length
            int yd_permission_length = BytesUtilsBE.getShort(pwdLists[curPosition], pwdLists[curPosition + 1]);
            curPosition += 2;
            byte[] yd_permission = new byte[yd_permission_length];
            System.arraycopy(pwdLists, curPosition, yd_permission, 0, yd_permission.length);
            curPosition += yd_permission.length;
            HashMap<Integer, byte[]> value = parseMapIDSquare(yd_permission);
            YDPermission ydPermission = new YDPermission();
            ydPermission.setStatus(value.get(0x4C)[0] & 0xff);
            MyLogger.ddLog("StackL2").i("permission status: " + ydPermission.getStatus());
            // As in parsePasswordList, any status other than 1 carries second-based begin and end
            // times, stored in milliseconds.
            if(ydPermission.getStatus() != 1){
                long begin = BytesUtilsBE.byteLong(value.get(0x4d)) * 1000L;
                ydPermission.setBegin(begin);
                MyLogger.ddLog("StackL2").d("beginTime: " + begin);
                long end = BytesUtilsBE.byteLong(value.get(0x4e)) * 1000L;
                ydPermission.setEnd(end);
                MyLogger.ddLog("StackL2").d("endTime: " + end);
            }
            lockPasswordInfo.setPermission(ydPermission);
            MyLogger.ddLog("StackL2").i(new Gson().toJson(ydPermission));
            if(ydPermission.getStatus() == 4){
                // The periodicity key is read as two bytes and its length from the next two, so
                // the value starts four bytes on. Start and stop are then formatted without
                // padding, as in parsePwdList.
                int periodicity_key = BytesUtilsBE.getShort(pwdLists[curPosition], pwdLists[curPosition + 1]);
                MyLogger.ddLog("StackL2").e("periodicity key: " + periodicity_key);
                if(periodicity_key == 217){
                    PeriodicityInfo periodicityInfo = new PeriodicityInfo();
                    int length = BytesUtilsBE.getShort(pwdLists[curPosition + 2], pwdLists[curPosition + 3]);
                    MyLogger.ddLog("StackL2").e("periodicity length is: " + length);
                    curPosition += 4;
                    byte[] data = new byte[length];
                    System.arraycopy(pwdLists, curPosition, data, 0, data.length);
                    curPosition += data.length;
                    MyLogger.ddLog("StackL2").e("periodicity data is:" + BytesUtilsBE.byte2HexStr(data));
                    HashMap<Integer, byte[]> periodicity = parseMapIDSquare(data);
                    byte[] type = periodicity.get(0xDA);
                    periodicityInfo.setType(type[0] & 0xff);

                    byte[] starttime = periodicity.get(0xDB);
                    MyLogger.ddLog("StackL2").e("starttime is: " + BytesUtilsBE.byte2HexStr(starttime));
                    periodicityInfo.setBegin("" + (starttime[0] & 0xff) + (starttime[1] & 0xff) + "00");
                    byte[] stoptime = periodicity.get(0xDC);
                    MyLogger.ddLog("StackL2").e("stopTime is: " + BytesUtilsBE.byte2HexStr(stoptime));
                    periodicityInfo.setEnd("" + (stoptime[0] & 0xff) + (stoptime[1] & 0xff) + "00");

                    byte[] valid_days_temp = periodicity.get(0xDD);
                    int valid_days_total = BytesUtilsBE.byteInt(valid_days_temp);
                    int valid_days_length = 0;
                    for(int i = 0;i<32;i++){
                        if(((valid_days_total>>i) & 1) == 1){
                            valid_days_length ++;
                        }
                    }
                    int[] valid_days = new int[valid_days_length];
                    int count = 0;
                    for(int i = 0;i<32;i++){
                        if(((valid_days_total>>i) & 1) == 1){
                            valid_days[count] = i + 1;
                            count ++;
                        }
                    }
                    periodicityInfo.setValid_days(valid_days);

                    byte[] interval = periodicity.get(0xDE);
                    periodicityInfo.setInterval(interval[0] & 0xff);
                    lockPasswordInfo.setPeriodicityInfo(periodicityInfo);
                }
            }
            resultCmd.add(lockPasswordInfo);
        }
        return resultCmd;
    }

    public static ArrayList<OpenDoorHistoryInfo> parseHistoryList(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("stack2 PwdHistoryBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        // The outer one-byte-key map must contain key 0x72, whose value is a run of fixed 22-byte
        // records. A missing key throws a NullPointerException, and a length that is not a
        // multiple of 22 makes the last copy throw. 22 fits four one-byte-key fields with values
        // of 1, 1, 2 and 6 bytes (4 + 4 + 5 + 9).
        HashMap<Integer, byte[]> pwdRecords = parseMap(receiveCmd);
        // This value is cut into records below without checking its length first.
        byte[] pwdRecordBytes = pwdRecords.get(0x72);
        int length = 22;
        int curPos = 0;
        ArrayList<OpenDoorHistoryInfo> resultCmd = new ArrayList<>();

        while (pwdRecordBytes.length - curPos > 0) {
            byte[] pwdRecordBytes_temp = new byte[length];
            System.arraycopy(pwdRecordBytes, curPos, pwdRecordBytes_temp, 0, length);
            OpenDoorHistoryInfo lockPasswordInfo = new OpenDoorHistoryInfo();
            HashMap<Integer, byte[]> pwdRecord_temp = parseMap(pwdRecordBytes_temp);
            // parseMap returns null only for input under two bytes, so a 22-byte record always
            // yields a map. Each field is applied only when its key is present and its value
            // non-empty.
            if(pwdRecord_temp!=null){
                if(pwdRecord_temp.containsKey(0x75)){
                    byte[] event_id = pwdRecord_temp.get(0x75);
                    if(event_id!=null && event_id.length>0){
                        lockPasswordInfo.setEventid(event_id[0] & 0xff);
                    }
                }
                if(pwdRecord_temp.containsKey(0x74)){
                    byte[] source = pwdRecord_temp.get(0x74);
                    if(source!=null && source.length>0){
                        lockPasswordInfo.setSource(source[0] & 0xff);
                    }
                }
                if(pwdRecord_temp.containsKey(0x76)){
                    byte[] source_id = pwdRecord_temp.get(0x76);
                    if(source_id!=null && source_id.length>0){
                        lockPasswordInfo.setSourceid(BytesUtilsBE.getShort(source_id[0],source_id[1]));
                    }
                }
                if(pwdRecord_temp.containsKey(0x80)){
                    byte[] open_time_temp = pwdRecord_temp.get(0x80);
                    if(open_time_temp!=null&& open_time_temp.length>0){
                        // The time is six bytes, year through second. Every part but the year is
                        // padded to two digits, the year follows a literal "20", and the string is
                        // parsed with the pattern yyyyMMddHHmmss by DingUtils.date2TimeStamp.
                        int year_temp = open_time_temp[0] & 0xff;
                        int month_temp = open_time_temp[1] & 0xff;
                        String monthString = month_temp<10? "0"+month_temp : ""+month_temp;
                        int day_temp = open_time_temp[2] & 0xff;
                        String dayString = day_temp<10? "0"+day_temp : ""+ day_temp;
                        int hour_temp = open_time_temp[3] & 0xff;
                        String hourString = hour_temp<10? "0"+hour_temp : ""+ hour_temp;
                        int minute_temp = open_time_temp[4] & 0xff;
                        String minuteString = minute_temp<10? "0"+minute_temp : ""+ minute_temp;
                        int second_temp = open_time_temp[5] & 0xff;
                        String secondString = second_temp<10? "0"+second_temp : ""+ second_temp;
                        String open_time_string = "20" + year_temp + monthString + dayString + hourString + minuteString + secondString;
                        long open_time_long = DingUtils.date2TimeStamp(open_time_string, "yyyyMMddHHmmss");
                        lockPasswordInfo.setTime(open_time_long);
                    }
                }
            }

            resultCmd.add(lockPasswordInfo);
            // Records are consumed in fixed steps of 22, whatever lengths the fields inside them
            // announce.
            curPos += length;
        }
        return resultCmd;
    }

    public static ArrayList<OpenDoorHistoryInfo> parseLockHistoryList(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("stackL2 parseLockHistoryList byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        // Same walk as parseHistoryList, but with 20-byte records. That matches the time value
        // shrinking from six bytes to four (4 + 4 + 5 + 7).
        HashMap<Integer, byte[]> pwdRecords = parseMap(receiveCmd);
        byte[] pwdRecordBytes = pwdRecords.get(0x72);
        int length = 20;
        int curPos = 0;
        ArrayList<OpenDoorHistoryInfo> resultCmd = new ArrayList<>();

        while (pwdRecordBytes.length - curPos > 0) {
            byte[] pwdRecordBytes_temp = new byte[length];
            System.arraycopy(pwdRecordBytes, curPos, pwdRecordBytes_temp, 0, length);
            OpenDoorHistoryInfo lockPasswordInfo = new OpenDoorHistoryInfo();
            HashMap<Integer, byte[]> pwdRecord_temp = parseMap(pwdRecordBytes_temp);
            if(pwdRecord_temp!=null){
                if(pwdRecord_temp.containsKey(0x75)){
                    byte[] event_id = pwdRecord_temp.get(0x75);
                    if(event_id!=null && event_id.length>0){
                        lockPasswordInfo.setEventid(event_id[0] & 0xff);
                    }
                }
                if(pwdRecord_temp.containsKey(0x74)){
                    byte[] source = pwdRecord_temp.get(0x74);
                    if(source!=null && source.length>0){
                        lockPasswordInfo.setSource(source[0] & 0xff);
                    }
                }
                if(pwdRecord_temp.containsKey(0x76)){
                    byte[] source_id = pwdRecord_temp.get(0x76);
                    if(source_id!=null && source_id.length>0){
                        lockPasswordInfo.setSourceid(BytesUtilsBE.getShort(source_id[0],source_id[1]));
                    }
                }
                if(pwdRecord_temp.containsKey(0x80)){
                    byte[] open_time_temp = pwdRecord_temp.get(0x80);
                    if(open_time_temp!=null&& open_time_temp.length>0){
                        // The time is a seconds count from byteLong scaled by 1000 to
                        // milliseconds, not a date string.
                        long oepn_time_temp = BytesUtilsBE.byteLong(open_time_temp) * 1000L;
                        lockPasswordInfo.setTime(oepn_time_temp);
                    }
                }
            }

            resultCmd.add(lockPasswordInfo);
            curPos += length;
        }
        MyLogger.ddLog("StackL2").d("stackL2 parseLockHistoryList size:" + resultCmd.size());
        return resultCmd;
    }

    public static ArrayList<OpenDoorHistoryInfo> parseHistoryListIDSquare(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("ID2 stack2 PwdHistoryBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        // ID2 form: both the outer and the record maps use two-byte keys, so each field header
        // grows by one byte. Values of 1, 1, 2 and 4 bytes then take 5 + 5 + 6 + 8 = 24 bytes, and
        // the time is handled as in parseLockHistoryList.
        HashMap<Integer, byte[]> pwdRecords = parseMapIDSquare(receiveCmd);
        byte[] pwdRecordBytes = pwdRecords.get(0x72);
        int length = 24;
        int curPos = 0;
        ArrayList<OpenDoorHistoryInfo> resultCmd = new ArrayList<>();

        while (pwdRecordBytes.length - curPos > 0) {
            byte[] pwdRecordBytes_temp = new byte[length];
            System.arraycopy(pwdRecordBytes, curPos, pwdRecordBytes_temp, 0, length);
            OpenDoorHistoryInfo lockPasswordInfo = new OpenDoorHistoryInfo();
            HashMap<Integer, byte[]> pwdRecord_temp = parseMapIDSquare(pwdRecordBytes_temp);
            if(pwdRecord_temp!=null){
                if(pwdRecord_temp.containsKey(0x75)){
                    byte[] event_id = pwdRecord_temp.get(0x75);
                    if(event_id!=null && event_id.length>0){
                        lockPasswordInfo.setEventid(event_id[0] & 0xff);
                    }
                }
                if(pwdRecord_temp.containsKey(0x74)){
                    byte[] source = pwdRecord_temp.get(0x74);
                    if(source!=null && source.length>0){
                        lockPasswordInfo.setSource(source[0] & 0xff);
                    }
                }
                if(pwdRecord_temp.containsKey(0x76)){
                    byte[] source_id = pwdRecord_temp.get(0x76);
                    if(source_id!=null && source_id.length>0){
                        lockPasswordInfo.setSourceid(BytesUtilsBE.getShort(source_id[0],source_id[1]));
                    }
                }
                if(pwdRecord_temp.containsKey(0x80)){
                    byte[] open_time_temp = pwdRecord_temp.get(0x80);
                    if(open_time_temp!=null&& open_time_temp.length>0){
                        long oepn_time_temp = BytesUtilsBE.byteLong(open_time_temp) * 1000L;
                        lockPasswordInfo.setTime(oepn_time_temp);
                    }
                }
            }

            resultCmd.add(lockPasswordInfo);
            curPos += length;
        }
        return resultCmd;
    }

    public static HashMap<Integer, byte[]> decryptData(byte[] receiveCmd, String uuidHead, long curTime, String initkey){
        MyLogger.ddLog("StackL2").d("StackL2 decryptData");
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        // Rounds the length up to a multiple of 32 so the XOR loop works on whole blocks: 40 bytes
        // give ((40 - 1) / 32 + 1) * 32 = 64, and exactly 32 stays 32. The zero padding is cut off
        // again before parsing.
        int length32Bank = ((receiveCmd.length - 1) / 32 + 1) * 32;
        byte[] bufferData32Bank = new byte[length32Bank];
        for(int i = 0;i<length32Bank;i++){
            bufferData32Bank[i] = 0x00;
        }
        System.arraycopy(receiveCmd,
                0,
                bufferData32Bank,
                0,
                receiveCmd.length);

        HashMap<Integer, byte[]> returnData = new HashMap<>();
        // buffer starts empty, so a failed encryption leaves a value that the length check below
        // rejects.
        byte[] buffer = new byte[0];

        // The keystream is the AES-ECB encryption, under initkey, of the text uuidHead followed by
        // curTime written in decimal.
        String uuid_timeSeconds = uuidHead + curTime;
        try {
            buffer = AESUtil.encryptEbc(initkey, uuid_timeSeconds.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty keystream means nothing can be decrypted, so null is returned instead of
        // an empty map.
        if (null == buffer || buffer.length <= 0) {
            return null;
        }
        int bufferlen_temp = 0;
        // Every 32-byte block is XORed with the same first 32 bytes of buffer, so buffer must hold
        // at least 32 bytes or the inner loop throws. Because XOR undoes itself, the same
        // keystream applied to plaintext would give this ciphertext back.
        for(int i = 0;i<length32Bank/32;i++){
            for(int j = 0;j<32;j++){
                bufferData32Bank[bufferlen_temp + j] = (byte) ((int)bufferData32Bank[bufferlen_temp + j]^(int)buffer[j]);
            }
            if (null != buffer) {
                bufferlen_temp += 32;
            }
        }
        // packagelen trims the padding, so originalDataToMap sees only the received length of
        // decrypted bytes.
        int packagelen = receiveCmd.length;
        byte[] purePackage = new byte[packagelen];
        System.arraycopy(bufferData32Bank, 0, purePackage, 0, packagelen);
        returnData.putAll(BleStack.originalDataToMap(purePackage));
        return returnData;
    }

    public static HashMap<Integer, byte[]> decryptDataNewProtocol(byte[] receiveCmd, String uuidHead, long curTime, String bletoken){
        MyLogger.ddLog("StackL2").d("StackL2 decryptDataNewProtocol");
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        // Same scheme as decryptData, but with 16-byte blocks: a 20-byte input is padded to 32.
        int length32Bank = ((receiveCmd.length - 1) / 16 + 1) * 16;
        byte[] bufferData32Bank = new byte[length32Bank];
        for(int i = 0;i<length32Bank;i++){
            bufferData32Bank[i] = 0x00;
        }
        System.arraycopy(receiveCmd,
                0,
                bufferData32Bank,
                0,
                receiveCmd.length);

        HashMap<Integer, byte[]> returnData = new HashMap<>();
        byte[] buffer = new byte[0];

        try {
            // The keystream input is uuidHead after its first 16 characters, and the AES key is
            // bletoken after its first 16 characters. A string shorter than 16 characters makes
            // substring throw; that is caught, buffer stays empty, and the method returns null.
            String uuid_timeSeconds = uuidHead.substring(16);
            MyLogger.ddLog("StackL2").e("StackL2 decryptData" + " counter:" + uuid_timeSeconds);
            buffer = AESUtil.encryptEbc(bletoken.substring(16), uuid_timeSeconds.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == buffer || buffer.length <= 0) {
            return null;
        }
        int bufferlen_temp = 0;
        // Each 16-byte block is XORed with the first 16 bytes of buffer, which must therefore be
        // at least 16 bytes long.
        for(int i = 0;i<length32Bank/16;i++){
            for(int j = 0;j<16;j++){
                bufferData32Bank[bufferlen_temp + j] = (byte) ((int)bufferData32Bank[bufferlen_temp + j]^(int)buffer[j]);
            }
            if (null != buffer) {
                bufferlen_temp += 16;
            }
        }
        int packagelen = receiveCmd.length;
        byte[] purePackage = new byte[packagelen];
        System.arraycopy(bufferData32Bank, 0, purePackage, 0, packagelen);
        MyLogger.ddLog("StackL2").d("StackL2 decryptDataNewProtocol " + " decryptData:" + purePackage + ", decryptDataString:" + BytesUtilsBE.bytes2HexString(purePackage));
        // The decrypted bytes are parsed with originalDataToMapIDSquare here, whereas the 32-byte
        // variant uses originalDataToMap.
        returnData.putAll(BleStack.originalDataToMapIDSquare(purePackage));
        return returnData;
    }

    public static HashMap<Integer, byte[]> decryptData(byte[] receiveCmd, String counter, byte[] sessionKey){
        MyLogger.ddLog("StackL2").d("StackL2 decryptDataNewProtocol");
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        // Same 16-byte XOR scheme as decryptDataNewProtocol, except for the key and plaintext. The
        // AES key comes from BytesUtilsBE.byteSub applied to sessionKey, and the encrypted text is
        // counter after its first 16 characters.
        int length32Bank = ((receiveCmd.length - 1) / 16 + 1) * 16;
        byte[] bufferData32Bank = new byte[length32Bank];
        for(int i = 0;i<length32Bank;i++){
            bufferData32Bank[i] = 0x00;
        }
        System.arraycopy(receiveCmd,
                0,
                bufferData32Bank,
                0,
                receiveCmd.length);

        HashMap<Integer, byte[]> returnData = new HashMap<>();
        byte[] buffer = new byte[0];

        try {
            String uuid_timeSeconds = counter.substring(16);
            MyLogger.ddLog("StackL2").e("StackL2 decryptData" + " counter:" + uuid_timeSeconds);
            buffer = AESUtil.encryptEbc(BytesUtilsBE.byteSub(sessionKey, new byte[16]), uuid_timeSeconds.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == buffer || buffer.length <= 0) {
            return null;
        }
        int bufferlen_temp = 0;
        for(int i = 0;i<length32Bank/16;i++){
            for(int j = 0;j<16;j++){
                bufferData32Bank[bufferlen_temp + j] = (byte) ((int)bufferData32Bank[bufferlen_temp + j]^(int)buffer[j]);
            }
            if (null != buffer) {
                bufferlen_temp += 16;
            }
        }
        int packagelen = receiveCmd.length;
        byte[] purePackage = new byte[packagelen];
        System.arraycopy(bufferData32Bank, 0, purePackage, 0, packagelen);
        MyLogger.ddLog("StackL2").d("StackL2 decryptData " + " decryptData:" + purePackage + ", decryptDataString:" + BytesUtilsBE.bytes2HexString(purePackage));
        returnData.putAll(BleStack.originalDataToMapIDSquare(purePackage));
        return returnData;
    }

    public static HashMap<Integer, byte[]> decryptDataIDSquare(String bletoken, byte[] receiveCmd, byte[] signature, byte[] nonce){
        MyLogger.ddLog("StackL2").d("StackL2 decryptDataIDSquare");
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        byte[] decryptData = new byte[0];
        try {
            // The signature bytes are appended after the ciphertext, and that combined buffer goes
            // to decryptAESCCM with the bytes of bletoken after its first 16 characters and the
            // given nonce. Any exception, including a null signature or a bletoken shorter than 16
            // characters, returns null.
            byte[] encryptDataWithSignature = new byte[receiveCmd.length + signature.length];
            System.arraycopy(receiveCmd, 0, encryptDataWithSignature, 0, receiveCmd.length);
            System.arraycopy(signature, 0, encryptDataWithSignature, receiveCmd.length, signature.length);
            decryptData = AESUtil.decryptAESCCM(bletoken.substring(16).getBytes(), encryptDataWithSignature, nonce);
        } catch (Exception e) {
            e.printStackTrace();
            MyLogger.ddLog("StackL2").d("StackL2 decryptDataIDSquare e1:" + e);
            return null;
        }
        HashMap<Integer, byte[]> returnData = new HashMap<>();
        MyLogger.ddLog("StackL2").d("StackL2 decryptDataIDSquare " + " decryptData:" + decryptData + ", decryptDataString:" + BytesUtilsBE.bytes2HexString(decryptData));
        returnData.putAll(BleStack.originalDataToMapIDSquare(decryptData));
        return returnData;
    }

    /**
     * 构建二级数据信息
     *
     * @param
     * @return
     */
    public static byte[] constructL2Data(int cmd, HashMap<Integer, byte[]> keyValueMap) {
        // Generic builder: a header with cmd followed by the constructData encoding of each map
        // entry. The map is walked twice, once to size the buffer and once to copy, so
        // constructData must return the same length both times. An empty map gives just the two
        // header bytes.
        int l2DataLength = 0;
        for (Map.Entry<Integer, byte[]> l2DataMap : keyValueMap.entrySet()) {
            l2DataLength += BleStack.constructData(l2DataMap.getKey(), l2DataMap.getValue()).length;
        }

        byte[] statusL2HeaderBytes = constructL2Header(cmd);
        byte[] statusL2AllBytes = new byte[L2_HEADER_LENGTH + l2DataLength];
        System.arraycopy(statusL2HeaderBytes, 0, statusL2AllBytes, 0, L2_HEADER_LENGTH);

        int curPosition = L2_HEADER_LENGTH;
        // Fields follow HashMap iteration order, which does not follow insertion order.
        for (Map.Entry<Integer, byte[]> l2SetDeviceStatusMap : keyValueMap.entrySet()) {
            byte[] statusBytes = BleStack.constructData(l2SetDeviceStatusMap.getKey(), l2SetDeviceStatusMap.getValue());
            System.arraycopy(statusBytes, 0, statusL2AllBytes, curPosition, statusBytes.length);
            curPosition += statusBytes.length;
        }
        MyLogger.ddLog("StackL2").d("constructL2RequestRemoteServiceD: " + DingTextUtils.convertToHexString(statusL2AllBytes));
        return statusL2AllBytes;
    }

    /**
     * 构建二级设置锁状态协议
     */
    public static byte[] constructL2SetDeviceStatus(HashMap<Integer, byte[]> keyValueMap) {
        // Same as constructL2Data with the command fixed at 145. Unlike the two-argument overload,
        // no leading bleCmd field is written.
        int l2DataLength = 0;
        for (Map.Entry<Integer, byte[]> l2DataMap : keyValueMap.entrySet()) {
            l2DataLength += BleStack.constructData(l2DataMap.getKey(), l2DataMap.getValue()).length;
        }

        byte[] statusL2HeaderBytes = constructL2Header(145);
        byte[] statusL2AllBytes = new byte[L2_HEADER_LENGTH + l2DataLength];
        System.arraycopy(statusL2HeaderBytes, 0, statusL2AllBytes, 0, L2_HEADER_LENGTH);

        int curPosition = L2_HEADER_LENGTH;
        for (Map.Entry<Integer, byte[]> l2SetDeviceStatusMap : keyValueMap.entrySet()) {
            byte[] statusBytes = BleStack.constructData(l2SetDeviceStatusMap.getKey(), l2SetDeviceStatusMap.getValue());
            System.arraycopy(statusBytes, 0, statusL2AllBytes, curPosition, statusBytes.length);
            curPosition += statusBytes.length;
        }
        MyLogger.ddLog("StackL2").d("constructL2SetDeviceStatus: " + DingTextUtils.convertToHexString(statusL2AllBytes));
        return statusL2AllBytes;
    }

    /**
     * 构建二级设置锁状态返回信息
     *
     * @param
     * @return
     */
    public static LockStatusInfo getLockStatusInfo(byte[] decryptBytes , int ID2){
        // Null input gives null. Otherwise a bean is always returned, with only the fields whose
        // keys are present filled in.
        if (decryptBytes == null) return null;
        HashMap<Integer, byte[]> detailedLockInfo;
        // An ID2 of 7, the version nibble of the 0x73 header, selects originalDataToMapIDSquare;
        // any other value selects originalDataToMap.
        if(ID2 == 7){
            detailedLockInfo = BleStack.originalDataToMapIDSquare(decryptBytes);
        }else {
            detailedLockInfo = BleStack.originalDataToMap(decryptBytes);
        }
        LockStatusInfo lockStatusInfo = new LockStatusInfo();
        if(detailedLockInfo.get(254)!=null&&detailedLockInfo.get(254).length>0){
            // Single-byte settings are taken from the first value byte through byteToInt, after a
            // non-empty check.
            lockStatusInfo.setTrash_mode(BytesUtilsBE.byteToInt(detailedLockInfo.get(254)[0]));
        }
        if(detailedLockInfo.get(236)!=null&&detailedLockInfo.get(236).length>0){
            lockStatusInfo.setDoor_sensor(BytesUtilsBE.byteToInt(detailedLockInfo.get(236)[0]));
        }
        if(detailedLockInfo.get(194)!=null&&detailedLockInfo.get(194).length>0){
            lockStatusInfo.setVoice_size(BytesUtilsBE.byteToInt(detailedLockInfo.get(194)[0]));
        }
        if(detailedLockInfo.get(207)!=null&&detailedLockInfo.get(207).length>0){
            lockStatusInfo.setLocked_status(BytesUtilsBE.byteToInt(detailedLockInfo.get(207)[0]));
        }
        if(detailedLockInfo.get(191)!=null&&detailedLockInfo.get(191).length>0){
            lockStatusInfo.setLocal_warn(BytesUtilsBE.byteToInt(detailedLockInfo.get(191)[0]));
        }
        if(detailedLockInfo.get(224)!=null&&detailedLockInfo.get(224).length>0){
            lockStatusInfo.setBack_light(BytesUtilsBE.byteToInt(detailedLockInfo.get(224)[0]));
        }
        if(detailedLockInfo.get(119)!=null&&detailedLockInfo.get(119).length>0){
            lockStatusInfo.setHardlock(BytesUtilsBE.byteToInt(detailedLockInfo.get(119)[0]));
        }
        if(detailedLockInfo.get(120)!=null&&detailedLockInfo.get(120).length>0){
            lockStatusInfo.setDoor(BytesUtilsBE.byteToInt(detailedLockInfo.get(120)[0]));
        }
        if(detailedLockInfo.get(92)!=null&&detailedLockInfo.get(92).length>0){
            lockStatusInfo.setAuto_unlock(BytesUtilsBE.byteToInt(detailedLockInfo.get(92)[0]));
        }
        if(detailedLockInfo.get(190)!=null&&detailedLockInfo.get(190).length>0){
            lockStatusInfo.setAuto_lock(BytesUtilsBE.byteToInt(detailedLockInfo.get(190)[0]));
        }
        if(detailedLockInfo.get(106)!=null&&detailedLockInfo.get(106).length>0){
            lockStatusInfo.setEnable_state(BytesUtilsBE.byteToInt(detailedLockInfo.get(106)[0]));
        }
        if(detailedLockInfo.get(111)!=null&&detailedLockInfo.get(111).length>0){
            // Keys 111 and 215 are read as two-byte values after only a non-empty check, so their
            // values need at least two bytes. Key 230 below checks for two bytes explicitly.
            lockStatusInfo.setDoor_warn_time(BytesUtilsBE.getShort(detailedLockInfo.get(111)[0],detailedLockInfo.get(111)[1]));
        }
        if(detailedLockInfo.get(215)!=null&&detailedLockInfo.get(215).length>0){
            lockStatusInfo.setAuto_lock_time(BytesUtilsBE.getShort(detailedLockInfo.get(215)[0],detailedLockInfo.get(215)[1]));
        }
        if(detailedLockInfo.get(225)!=null&&detailedLockInfo.get(225).length>0){
            lockStatusInfo.setAjar_alarm(BytesUtilsBE.byteToInt(detailedLockInfo.get(225)[0]));
        }
        if(detailedLockInfo.get(230)!=null&&detailedLockInfo.get(230).length>1){
            lockStatusInfo.setInterior_light(BytesUtilsBE.getShort(detailedLockInfo.get(230)[0],detailedLockInfo.get(230)[1]));
        }
        if(detailedLockInfo.get(219)!=null){
            // Keys 219 and 220 are kept as text decoded with the platform default charset; an
            // empty value gives an empty string.
            lockStatusInfo.setStart_hour(new String(detailedLockInfo.get(219)));
        }
        if(detailedLockInfo.get(220)!=null){
            lockStatusInfo.setStop_hour(new String(detailedLockInfo.get(220)));
        }
        return lockStatusInfo;
    }

    public static LockVersionInfo getLockVersionInfo(HashMap<Integer, byte[]> originalLockVersionInfos,int ID2){
        // Versions live in a nested map under key 47. Without it, or with an empty value, an empty
        // LockVersionInfo is returned.
        byte[] versionInfos = originalLockVersionInfos.get(47);
        LockVersionInfo returnData = new LockVersionInfo();

        if(null != versionInfos && versionInfos.length > 0){
            HashMap<Integer, byte[]> detailedVersionInfo;

            // The nested map uses two-byte keys when ID2 is 7. A one-byte value under 47 makes
            // either parser return null, and the lookups below then throw.
            if(ID2 == 7){
                detailedVersionInfo = parseMapIDSquare(versionInfos);
            }else {
                detailedVersionInfo = parseMap(versionInfos);
            }

            if(detailedVersionInfo.get(51) != null && detailedVersionInfo.get(51).length > 0){
                // Each version is a string decoded with the platform default charset, set only
                // when its key is present and non-empty.
                returnData.setHardware_version(new String(detailedVersionInfo.get(51)));
            }
            if(detailedVersionInfo.get(52) != null && detailedVersionInfo.get(52).length > 0){
                returnData.setApp_version(new String(detailedVersionInfo.get(52)));
            }
            if(detailedVersionInfo.get(53) != null && detailedVersionInfo.get(53).length > 0){
                returnData.setZigbee_version(new String(detailedVersionInfo.get(53)));
            }
            if(detailedVersionInfo.get(40) != null && detailedVersionInfo.get(40).length > 0){
                returnData.setBle_version(new String(detailedVersionInfo.get(40)));
            }
            if(detailedVersionInfo.get(41) != null && detailedVersionInfo.get(41).length > 0){
                returnData.setFp_version(new String(detailedVersionInfo.get(41)));
            }
            if(detailedVersionInfo.get(42) != null && detailedVersionInfo.get(42).length > 0){
                returnData.setMedia_version(new String(detailedVersionInfo.get(42)));
            }
            if(detailedVersionInfo.get(46) != null && detailedVersionInfo.get(46).length > 0){
                returnData.setProtocol_version(new String(detailedVersionInfo.get(46)));
            }
            if(detailedVersionInfo.get(27) != null && detailedVersionInfo.get(27).length > 0){
                returnData.setBle_boot_version(new String(detailedVersionInfo.get(27)));
            }
            if(detailedVersionInfo.get(184) != null && detailedVersionInfo.get(184).length > 0){
                returnData.setFirmware_version(new String(detailedVersionInfo.get(184)));
            }
        }
        return returnData;
    }
    
    // ID2
    public static ArrayList<LockThemeInfo> parseThemeListIDSquare(byte[] receiveCmd, int ID2) {
        MyLogger.ddLog("StackL2").d("ID2 stack2 themeBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd) + ", l2_header_version: " + ID2);
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        ArrayList<LockThemeInfo> resultCmd = new ArrayList<>();
        // Both branches read the packet map, then key 0x45, then key 0xB5, whose value is a run of
        // theme records; each record holds an id field and a state field. Any exception is caught
        // and the themes read so far are returned.
        try {
            if(ID2 == 7){
                HashMap<Integer, byte[]> packageInfo = parseMapIDSquare(receiveCmd);
                HashMap<Integer, byte[]> themeInfos = parseMapIDSquare(packageInfo.get(0x45));
                byte[] themeLists = themeInfos.get(0xb5);
                int curPosition = 0;
                while (themeLists.length - curPosition > 0) {
                    LockThemeInfo lockThemeInfo = new LockThemeInfo();
                    // With two-byte keys, each field header is four bytes, so a record is 4 + 2
                    // for the id plus 4 + 1 for the state, 11 bytes in total.
                    curPosition += 4;
                    // id
                    byte[] themeId = new byte[2];
                    System.arraycopy(themeLists, curPosition, themeId, 0, themeId.length);
                    lockThemeInfo.setId(BytesUtilsBE.getShort(themeId[0],themeId[1]));
                    curPosition += themeId.length;

                    // theme_state
                    curPosition += 4;
                    byte[] theme_state = new byte[1];
                    System.arraycopy(themeLists, curPosition, theme_state, 0, theme_state.length);
                    lockThemeInfo.setState(theme_state[0] & 0xff);
                    curPosition += theme_state.length;

                    resultCmd.add(lockThemeInfo);
                }
            }else{
                HashMap<Integer, byte[]> packageInfo = parseMap(receiveCmd);
                HashMap<Integer, byte[]> themeInfos = parseMap(packageInfo.get(0x45));
                byte[] themeLists = themeInfos.get(0xb5);
                int curPosition = 0;
                while (themeLists.length - curPosition > 0) {
                    LockThemeInfo lockThemeInfo = new LockThemeInfo();
                    // With one-byte keys, the headers are three bytes, so a record is 3 + 2 + 3 +
                    // 1 = 9 bytes.
                    curPosition += 3;
                    // id
                    byte[] themeId = new byte[2];
                    System.arraycopy(themeLists, curPosition, themeId, 0, themeId.length);
                    lockThemeInfo.setId(BytesUtilsBE.getShort(themeId[0],themeId[1]));
                    curPosition += themeId.length;

                    // theme_state
                    curPosition += 3;
                    byte[] theme_state = new byte[1];
                    System.arraycopy(themeLists, curPosition, theme_state, 0, theme_state.length);
                    lockThemeInfo.setState(theme_state[0] & 0xff);
                    curPosition += theme_state.length;

                    resultCmd.add(lockThemeInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLogger.ddLog("StackL2").e("parseThemeListIDSquare e: " + e);
        }
        return resultCmd;
    }

    public static OpenDoorHistoryInfo parseLockEvent(String uuid, byte[] receiveCmd) {
        OpenDoorHistoryInfo event = new OpenDoorHistoryInfo();
        MyLogger.ddLog("StackL2").d("stackL2 parseLockEvent byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        try {
            // Decrypts with AES-ECB under uuid after its first 16 characters, then reads
            // positionally: byte 0 event id, byte 1 source, bytes 2 and 3 source id, and bytes 4
            // to 7 a seconds count. Any failure, such as a short uuid or fewer than 8 decrypted
            // bytes, returns null.
            byte[] decryptData = AESUtil.decryptEbc(uuid.substring(16), receiveCmd);
            MyLogger.ddLog("StackL2").d("stackL2 parseLockEvent decryptData:" + BytesUtilsBE.byte2HexStr(decryptData));
            int event_id = decryptData[0] & 0xff;
            int source = decryptData[1] & 0xff;
            int source_id = BytesUtilsBE.getShort(decryptData[2], decryptData[3]);
            byte[] time = new byte[4];
            System.arraycopy(decryptData, 4, time, 0, 4);
            // The four time bytes are read by byteLong as seconds and multiplied by 1000 to match
            // the millisecond times of the history parsers.
            long open_time_long = BytesUtilsBE.byteLong(time) * 1000L;
            event.setEventid(event_id);
            event.setSource(source);
            event.setSourceid(source_id);
            event.setTime(open_time_long);
            return event;
        } catch (Exception e) {
            MyLogger.ddLog("StackL2").d("stackL2 parseLockEvent e:" +e);
            return null;
        }
    }

    public static long parseStatusTime(byte[] decryptData) {
        try {
            // Bytes 1 to 4 hold a seconds count, returned in milliseconds. Input shorter than 5
            // bytes throws inside the try and yields 0.
            byte[] time = new byte[4];
            System.arraycopy(decryptData, 1, time, 0, 4);
            return BytesUtilsBE.byteLong(time) * 1000L;
        } catch (Exception e) {
            MyLogger.ddLog("StackL2").d("stackL2 parseStatusTime e:" +e);
            return 0L;
        }
    }

    public static boolean statusSignCheck(byte[] decryptData) {
        try {
            // Input of 14 bytes or fewer returns false. Otherwise bytes 11 to 15 are copied, so
            // exactly 15 bytes throws and is caught as false. The five bytes are decoded with the
            // platform charset and compared with a fixed literal through TextUtils.equals.
            if (decryptData.length > 14) {
                byte[] signBytes = new byte[5];
                System.arraycopy(decryptData, 11, signBytes, 0, 5);
                String sign = new String(signBytes);
                MyLogger.ddLog("StackL2").i("lock status sign: " + sign);
                return TextUtils.equals(sign, "valtetro");
            }
            return false;
        } catch (Exception e) {
            MyLogger.ddLog("StackL2").d("stackL2 parseStatusSign e:" +e);
            return false;
        }
    }

    // fingerprint
    public static ArrayList<FingerPrint> parseFpDetailsList(byte[] receiveCmd) {
        MyLogger.ddLog("StackL2").d("stack2 fpBytes byte:" + BytesUtilsBE.byte2HexStr(receiveCmd));
        if (receiveCmd == null || receiveCmd.length < 2) {
            return null;
        }
        
        // Here receiveCmd is itself the run of fingerprint records, without the outer maps the
        // password parsers unwrap. Each record is an id field (3-byte header, 2-byte value), a
        // state field (3-byte header, 1-byte value), a permission field and, for status 4, a
        // periodicity field. Nothing is caught, so malformed input throws to the caller.
        ArrayList<FingerPrint> resultCmd = new ArrayList<>();
        int curPosition = 0;
        while (receiveCmd.length - curPosition > 0) {
            FingerPrint fingerPrint = new FingerPrint();
            curPosition += 3;
            // id
            byte[] fpId = new byte[2];
            System.arraycopy(receiveCmd, curPosition, fpId, 0, fpId.length);
            fingerPrint.setId(BytesUtilsBE.getShort(fpId[0], fpId[1]));
            curPosition += fpId.length;

            // fp_state
            curPosition += 3;
            byte[] fpState = new byte[1];
            System.arraycopy(receiveCmd, curPosition, fpState, 0, fpState.length);
            fingerPrint.setFp_state(fpState[0] & 0xff);
            curPosition += fpState.length;


            // yd_permission
            // key
            curPosition += 1;
            // length
            int yd_permission_length = BytesUtilsBE.getShort(receiveCmd[curPosition], receiveCmd[curPosition + 1]);
            curPosition += 2;
            byte[] yd_permission = new byte[yd_permission_length];
            System.arraycopy(receiveCmd, curPosition, yd_permission, 0, yd_permission.length);
            curPosition += yd_permission.length;
            HashMap<Integer, byte[]> value = parseMap(yd_permission);
            YDPermission ydPermission = new YDPermission();
            ydPermission.setStatus(value.get(0x4C)[0] & 0xff);
            MyLogger.ddLog("StackL2").i("permission status: " + ydPermission.getStatus());
            // Any status other than 1 reads second-based begin and end times from keys 0x4D and
            // 0x4E and stores them in milliseconds.
            if (ydPermission.getStatus() != 1) {
                long begin = BytesUtilsBE.byteLong(value.get(0x4d)) * 1000L;
                ydPermission.setBegin(begin);
                MyLogger.ddLog("StackL2").d("beginTime: " + begin);
                long end = BytesUtilsBE.byteLong(value.get(0x4e)) * 1000L;
                ydPermission.setEnd(end);
                MyLogger.ddLog("StackL2").d("endTime: " + end);
            }
            fingerPrint.setPermission(ydPermission);
            MyLogger.ddLog("StackL2").i(new Gson().toJson(ydPermission));
            if(ydPermission.getStatus() == 4){
                int periodicity_key = receiveCmd[curPosition] & 0xff;
                MyLogger.ddLog("StackL2").e("periodicity key: " + periodicity_key);
                // period
                if(periodicity_key == 217){
                    PeriodicityInfo periodicityInfo = new PeriodicityInfo();
                    // 长度
                    int length = BytesUtilsBE.getShort(receiveCmd[curPosition + 1], receiveCmd[curPosition + 2]);
                    MyLogger.ddLog("StackL2").e("periodicity length is: " + length);
                    curPosition += 3;
                    byte[] data = new byte[length];
                    System.arraycopy(receiveCmd, curPosition, data, 0, data.length);
                    curPosition += data.length;
                    MyLogger.ddLog("StackL2").e("periodicity data is:" + BytesUtilsBE.byte2HexStr(data));
                    HashMap<Integer, byte[]> periodicity = parseMap(data);
                    byte[] type = periodicity.get(0xDA);
                    periodicityInfo.setType(type[0] & 0xff);
                    // The start is padded to HHmm plus "00", and the stop to HHmmss from three
                    // bytes, the same formatting parsePasswordList uses.
                    byte[] starttime = periodicity.get(0xDB);
                    MyLogger.ddLog("StackL2").e("starttime is: " + BytesUtilsBE.byte2HexStr(starttime));
                    // 有效时间
                    int hour = starttime[0] & 0xff;
                    int minute = starttime[1] & 0xff;
                    String hours = String.valueOf(hour);
                    String minutes = String.valueOf(minute);
                    if (hour < 10){
                        hours = "0" + hours;
                    }
                    if (minute < 10){
                        minutes = "0" + minutes;
                    }
                    periodicityInfo.setBegin("" + hours+ minutes + "00");
                    byte[] stoptime = periodicity.get(0xDC);
                    MyLogger.ddLog("StackL2").e("stopTime is: " + BytesUtilsBE.byte2HexStr(stoptime));
                    int hours_stop = stoptime[0] & 0xff;
                    int minutes_stop = stoptime[1] & 0xff;
                    int seconds_stop = stoptime[2] & 0xff;
                    String hours_E = String.valueOf(hours_stop);
                    String minutes_E = String.valueOf(minutes_stop);
                    String seconds_E = String.valueOf(seconds_stop);
                    if (hours_stop < 10){
                        hours_E = "0" + hours_E;
                    }
                    if (minutes_stop < 10){
                        minutes_E = "0" + minutes_E;
                    }
                    if (seconds_stop < 10){
                        seconds_E = "0" + seconds_E;
                    }
                    periodicityInfo.setEnd("" + hours_E+ minutes_E + seconds_E);
                    // 有效天数
                    byte[] valid_days_temp = periodicity.get(0xDD);
                    int valid_days_total = BytesUtilsBE.byteInt(valid_days_temp);
                    int valid_days_length = 0;
                    for(int i = 0; i < 32; i++){
                        if(((valid_days_total >> i) & 1) == 1){
                            valid_days_length ++;
                        }
                    }
                    int[] valid_days = new int[valid_days_length];
                    int count = 0;
                    for(int i = 0; i < 32; i++){
                        if(((valid_days_total >> i) & 1) == 1){
                            valid_days[count] = i + 1;
                            count ++;
                        }
                    }
                    periodicityInfo.setValid_days(valid_days);
                    // 间隔
                    byte[] interval = periodicity.get(0xDE);
                    periodicityInfo.setInterval(interval[0] & 0xff);

                    fingerPrint.setPeriod_info(periodicityInfo);
                }
            }
            // Every fingerprint returned has notify set to 1, whatever its fields held.
            fingerPrint.setNotify(1);
            resultCmd.add(fingerPrint);
        }
        return resultCmd;
    }
}
