/*
 * Builds and parses the second-layer byte packets exchanged with a lock over Bluetooth, as helpers
 * that hold no state besides constants. An outgoing packet starts with a two-byte header from
 * constructL2Header, constructL2HeaderIDSquare or constructL2Header_redcard. The second header
 * byte (0, 0x70 or 0x40) marks the element format, and the elements follow, written at
 * hand-computed offsets or produced by BleStack. Two element formats appear: the legacy one with a
 * one-byte tag and a two-byte length, and the ID2 one, used by the IDSquare methods, with a
 * two-byte tag and a two-byte length. Incoming packets go through parseCmd, which reads the upper
 * four bits of the second header byte to pick the format, gathers the elements into a map and
 * hands it to BleCommand.parseCommand. The list parsers, status readers and decrypt methods then
 * turn map values into model objects or decrypted maps.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.google.gson.Gson;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.LockThemeInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.PeriodicityInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.norbetro.ydbleapi.security.AESUtil;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stack L2
 */
public class StackL2 {

    /**
     * Log tag shared by the android.util.Log calls and the MyLogger calls in this class.
     */
    private static final String TAG = "StackL2";

    /**
     * Size of each L2 header built here: byte 0 is the command id and byte 1 the format marker.
     * Builders copy exactly this many header bytes, and parseCmd starts reading elements at this
     * offset.
     */
    private static final int L2_HEADER_LENGTH = 2;
    private static final int PARAMS_OFFSET = 2;

    /**
     * 解锁请求数据
     *
     * @return
     */
    public static byte[] constructL2Unlock(int blekey_id, byte[] bytestring, int Request_Lock_State, int Unlock_Attempt_Type, long timestamp) {
        // Legacy unlock packet of 61 bytes: the header, element 0x03 with the timestamp (value at
        // 5–8), element 0x05 with blekey_id (value at 12–13), element 0x04 with 32 bytes of
        // bytestring (value at 17–48), then one-byte elements 0xAD, 0xF4 and 0xF7. Each element is
        // a one-byte tag, a two-byte length and the value.
        byte[] header = constructL2Header(4);
        // The size sum lists every field in write order and totals 61. Changing a field means
        // changing both this sum and the fixed indexes that follow, because the first three
        // elements are written at literal positions.
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + 2 + 1 + 2 + 32 + 1 + 2 + 1 + 1 + 2 + 1 + 1 + 2 + 1];

        //行3
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        dest[2] = 0x03;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, 3, 2);
        // The cast keeps only the low 32 bits of the long timestamp, so larger values wrap before
        // they are written as the four bytes at 5–8.
        byte[] timestampByte = BytesUtilsBE.intBytes((int) timestamp);
        System.arraycopy(timestampByte, 0, dest, 5, timestampByte.length);
        //行2
        dest[9] = 0x05;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, 10, 2);
        // Only two bytes of blekey_id are written, matching the declared length 2, so any bits
        // above 16 are not sent.
        byte[] blekey_idBytes = BytesUtilsBE.shortBytes(blekey_id);
        System.arraycopy(blekey_idBytes, 0, dest, 12, blekey_idBytes.length);
        //行1
        dest[14] = 0x04;
        System.arraycopy(BytesUtilsBE.shortBytes(32), 0, dest, 15, 2);
        // From here on, positions depend on whether bytestring was given, so a running offset
        // replaces the literal indexes.
        int offset = 17;
        // bytestring is expected to be exactly 32 bytes. The copy uses its own length but the
        // offset advances by 32, so a longer array throws IndexOutOfBoundsException and a shorter
        // one leaves zero bytes in the slot. When it is null, the offset stays at 17 and the next
        // elements follow the length field directly.
        if (bytestring != null) {
            System.arraycopy(bytestring, 0, dest, offset, bytestring.length);
            offset += 32;
        }
        //行n
        dest[offset++] = (byte) 0xAD;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset, 2);
        offset += 2;
        //Type则是-83
        byte[] RequestLockStateBytes = BytesUtilsBE.shortBytes1(Request_Lock_State);
        // One byte is reserved for the value, so the step of 1 after this copy relies on
        // shortBytes1 returning a single byte.
        System.arraycopy(RequestLockStateBytes, 0, dest, offset, RequestLockStateBytes.length);
        offset += 1;
        //行n-1
        dest[offset++] = (byte) 0xF4;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset, 2);
        offset += 2;
        byte[] UnlockAttemptTypeBytes = BytesUtilsBE.shortBytes1(Unlock_Attempt_Type);
        System.arraycopy(UnlockAttemptTypeBytes, 0, dest, offset, UnlockAttemptTypeBytes.length);
        offset += 1;

        // The last element is written relative to offset without advancing it, because nothing
        // follows it. With a 32-byte bytestring, the tag lands at 57 and the value at 60, the
        // final index of the 61-byte array.
        dest[offset] = (byte) 0xF7;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset + 1, 2);
        //Value则是1
        byte[] UnlockTypeBytes = BytesUtilsBE.shortBytes1(1);
        System.arraycopy(UnlockTypeBytes, 0, dest, offset + 3, UnlockTypeBytes.length);

        Log.d(TAG, "constructL2Unlock: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 解锁请求数据新加密解密算法版本
     *
     * @return
     */
    public static byte[] constructL2UnlockNewProtocol(int blekey_id, byte[] bytestring, int Request_Lock_State, int Unlock_Attempt_Type, long timestamp, long currentTime) {
        // New-protocol unlock packet of 47 bytes: the header, element 0x05 with blekey_id (value
        // at 5–6), element 0x04 with 16 bytes of bytestring (value at 10–25), the one-byte
        // elements 0xAD, 0xF4 and 0xF7, and a closing time element. Unlike constructL2Unlock, no
        // 0x03 element is written.
        byte[] header = constructL2Header(4);
        // The sum totals 47. Its last nine bytes (1 + 2 + 6) are left for the time element from
        // BleStack.constructData, whose output must fit there.
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 2 + 1 + 2 + 16 + 1 + 2 + 1 + 1 + 2 + 1 + 1 + 2 + 1 + 1 + 2 + 6];

        //行3
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        dest[2] = 0x05;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, 3, 2);
        byte[] blekey_idBytes = BytesUtilsBE.shortBytes(blekey_id);
        System.arraycopy(blekey_idBytes, 0, dest, 5, blekey_idBytes.length);
        //行1
        dest[7] = 0x04;
        System.arraycopy(BytesUtilsBE.shortBytes(16), 0, dest, 8, 2);
        int offset = 10;
        // The same rule as the legacy builder applies, with a 16-byte slot: bytestring is expected
        // to be exactly 16 bytes, and null leaves the offset at 10.
        if (bytestring != null) {
            System.arraycopy(bytestring, 0, dest, offset, bytestring.length);
            offset += 16;
        }
        //行n
        dest[offset++] = (byte) 0xAD;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset, 2);
        offset += 2;
        //Type则是-83
        byte[] RequestLockStateBytes = BytesUtilsBE.shortBytes1(Request_Lock_State);
        System.arraycopy(RequestLockStateBytes, 0, dest, offset, RequestLockStateBytes.length);
        offset += 1;
        //行n-1
        dest[offset++] = (byte) 0xF4;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset, 2);
        offset += 2;
        byte[] UnlockAttemptTypeBytes = BytesUtilsBE.shortBytes1(Unlock_Attempt_Type);
        System.arraycopy(UnlockAttemptTypeBytes, 0, dest, offset, UnlockAttemptTypeBytes.length);
        offset += 1;

        // With a 16-byte bytestring, the offset is 34 here. Tag 0xF7 sits at 34, its length at
        // 35–36 and its value at 37.
        dest[offset] = (byte) 0xF7;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset + 1, 2);
        //Value则是1
        byte[] UnlockTypeBytes = BytesUtilsBE.shortBytes1(1);
        System.arraycopy(UnlockTypeBytes, 0, dest, offset + 3, UnlockTypeBytes.length);
        // Unlike the legacy builder, the offset moves past the 0xF7 element (to 38), because the
        // time element follows it.
        offset += 4;

        //增加当前时间
        byte[] currentTimeBytes = BleStack.constructData(128, new byte[]{
                (byte)DingUtils.getYear(currentTime),
                (byte)DingUtils.getMonth(currentTime),
                (byte)DingUtils.getDay(currentTime),
                (byte)DingUtils.getHour(currentTime),
                (byte)DingUtils.getMinute(currentTime),
                (byte)DingUtils.getSecond(currentTime)
        });
        // The six parts of currentTime from DingUtils are each cast to byte, keeping their low
        // eight bits, and wrapped as element 128 (0x80). The result fills the nine bytes from 38
        // to 46.
        System.arraycopy(currentTimeBytes, 0, dest, offset, currentTimeBytes.length);
        offset += currentTimeBytes.length;

        MyLogger.ddLog(TAG).d("constructL2Unlock: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * ID2 解锁请求数据
     *
     * @return
     */
    public static byte[] constructL2UnlockIDSquare(byte[] challenge_random, String sn, int blekey_id, byte[] cryptData) {
        // ID2 unlock built entirely from two-byte-tag elements: 258 with challenge_random, 260
        // with the bytes 03 02, 35 with the serial number, 5 with blekey_id, 8 with all but the
        // last four bytes of cryptData, and 261 with those last four bytes.
        MyLogger.ddLog(TAG).d("constructL2UnlockIDSquare: challenge_random:" + challenge_random
                + ", sn: " + sn + ", cryptData: " + cryptData);
        byte[] header = constructL2HeaderIDSquare(4);
        // Each element costs four bytes of tag and length plus its value. cryptData is split
        // across elements 8 and 261, which together take 4 + 4 + cryptData.length. For example, an
        // 8-byte challenge, a 10-character sn and a 20-byte cryptData give 2 + 12 + 6 + 14 + 6 +
        // 28 = 68 bytes.
        int len = header.length + 4 + challenge_random.length + 6 + 4 + sn.length() + 6 + 4 + 4 + cryptData.length;
        byte[] dest = new byte[len];
        int offset = 0;
        //行3
        System.arraycopy(header, 0, dest, offset, L2_HEADER_LENGTH);
        offset += header.length;
        System.arraycopy(BytesUtilsBE.shortBytes(258), 0, dest, offset, 2);
        offset += 2;
        // The length field is fixed at 8 while the copy below uses challenge_random.length, so the
        // challenge is expected to be exactly eight bytes.
        System.arraycopy(BytesUtilsBE.shortBytes(8), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(challenge_random, 0, dest, offset, challenge_random.length);
        offset += challenge_random.length;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        // Each ID2 builder in this class gives element 260 the value 03 02. On the receiving side,
        // parseCmd reads the first byte of an incoming 260 to decide whether to keep the raw
        // packet.
        dest[offset++] = 0x03;
        dest[offset++] = 0x02;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, dest, offset, 2);
        offset += 2;
        // The array size and this length field count sn.length(), but the copy below uses
        // sn.getBytes(). The two agree only when every character of sn encodes to a single byte in
        // the default charset; otherwise the copy runs past its slot.
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(sn.getBytes(), 0, dest, offset, sn.getBytes().length);
        offset += sn.getBytes().length;

        //ble_key_id
        System.arraycopy(BytesUtilsBE.shortBytes(5), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        MyLogger.ddLog(TAG).d("blekey_id: " + blekey_id);
        // Two bytes are reserved for blekey_id, so only its low 16 bits reach the packet.
        byte[] blekey_idBytes = BytesUtilsBE.shortBytes(blekey_id);
        MyLogger.ddLog(TAG).d("bleKeyBytes: " + BytesUtilsBE.bytes2HexString(blekey_idBytes));
        System.arraycopy(blekey_idBytes, 0, dest, offset, blekey_idBytes.length);
        offset += 2;
        //TYPE_DEVCRYPT
        System.arraycopy(BytesUtilsBE.shortBytes(8), 0, dest, offset, 2);
        offset += 2;
        // cryptData must hold at least four bytes. Its body without the last four goes into
        // element 8, and the last four go into element 261 below. For a 20-byte cryptData, element
        // 8 declares 16, and element 261 holds bytes 16–19. decryptDataIDSquare takes the same two
        // parts as ciphertext and tag.
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length - 4), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(cryptData, 0, dest, offset, cryptData.length - 4);
        offset += (cryptData.length - 4);
        //tag
        System.arraycopy(BytesUtilsBE.shortBytes(261), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(cryptData, cryptData.length - 4, dest, offset, 4);
        MyLogger.ddLog(TAG).d("constructL2UnlockIDSquare: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 获取UUID
     *
     * @return
     */
    public static byte[] constructL2GetUuid() {
        // The packet is only the two-byte header with command 5 and no elements. The copy gives an
        // array equal to header.
        byte[] header = constructL2Header(5);
        byte[] dest = new byte[L2_HEADER_LENGTH];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        return dest;
    }

    /**
     * 请求配置
     *
     * @param bleCmd 蓝牙命令字
     * @return
     */
    public static byte[] constructL2RequestConfig(int bleCmd) {
        // Seven-byte packet: the header with command 145 (0x91), then one legacy element 0x0A
        // whose length field says 1, with shortBytes1's output for bleCmd copied from index 5.
        byte[] header = constructL2Header(145);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 2];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x0a;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, 3, 2);
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, dest, 5, bleCmdBytes.length);
        return dest;
    }

    /**
     * 命令操作
     *
     * @param bleCmd 蓝牙命令字
     * @return
     */
    public static byte[] constructL2SetDeviceStatus(int bleCmd) {
        // Builds the same bytes as constructL2RequestConfig for the same bleCmd.
        byte[] header = constructL2Header(145);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 2];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x0a;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, 3, 2);
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, dest, 5, bleCmdBytes.length);
        return dest;
    }

    /**
     * 命令操作
     *
     * @param bleCmd 蓝牙命令字
     * @param dataMap 数据包
     * @return
     */
    public static byte[] constructL2SetDeviceStatus(int bleCmd, HashMap<Integer, byte[]> dataMap){
        // The map is walked twice, once to size the array and once to fill it. A HashMap keeps the
        // same iteration order while unchanged, so both passes agree, but the wire order follows
        // hash order, not insertion order. constructData runs twice per entry as a result.
        int allDataLength = 0;
        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            allDataLength += BleStack.constructData(entry.getKey(), entry.getValue()).length;
        }
        byte[] header = constructL2Header(145);
        // The fixed part ends with the one-byte bleCmd at index 5, so the map's elements start at
        // 6 (2 + 1 + 2 + 1).
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 1 + allDataLength];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        dest[2] = 0x0a;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, 3, 2);
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, dest, 5, bleCmdBytes.length);
        int offset = L2_HEADER_LENGTH + 1 + 2 + 1;

        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            byte[] requestData = BleStack.constructData(entry.getKey(), entry.getValue());
            System.arraycopy(requestData, 0, dest, offset, requestData.length);
            offset += requestData.length;
        }

        Log.d(TAG, "constructL2SetDeviceStatus: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 请求序列号和模块信息
     *
     * @param bleCmd 蓝牙命令字
     * @return
     */
    public static byte[] constructL2RequestSn(int bleCmd) {
        // Same shape as constructL2RequestConfig, only with command 144 (0x90) in the header.
        byte[] header = constructL2Header(144);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 2];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x0a;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, 3, 2);
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(bleCmd);
        System.arraycopy(bleCmdBytes, 0, dest, 5, bleCmdBytes.length);
        return dest;
    }

    /**
     * 加密数据
     *
     * @param cryptData data
     * @param timestamp time
     * @return
     */
    public static byte[] constructL2EncryptData(int commandId, byte[] cryptData, long timestamp) {
        // Legacy encrypted packet: the header with commandId, element 0x03 with the timestamp cut
        // to its low 32 bits, then element 0x08 whose length is cryptData.length and whose value
        // starts at index 12. A 16-byte cryptData gives a 28-byte packet with 16 in the length
        // field. The length must fit the two-byte field.
        byte[] header = constructL2Header(commandId);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + cryptData.length];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x03;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, 3, 2);
        byte[] timestampBytes = BytesUtilsBE.intBytes((int) timestamp);

        System.arraycopy(timestampBytes, 0, dest, 5, timestampBytes.length);
        dest[9] = 0x08;
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length), 0, dest, 10, 2);
        System.arraycopy(cryptData, 0, dest, L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2, cryptData.length);
        Log.d(TAG, "constructL2EncryptData: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 加密数据
     *
     * @param cryptData data
     * @param timestamp time
     * @return
     */
    public static byte[] constructL2EncryptDataNewProtocol(int commandId, byte[] cryptData, long timestamp, int blekey_id) {
        // Adds element 0x05 with the key id between the timestamp and the payload. The array grows
        // by five bytes, and cryptData starts at 17 instead of 12.
        byte[] header = constructL2Header(commandId);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + 2 + 1 + 2 + cryptData.length];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x03;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, 3, 2);
        byte[] timestampBytes = BytesUtilsBE.intBytes((int) timestamp);
        System.arraycopy(timestampBytes, 0, dest, 5, timestampBytes.length);

        dest[9] = 0x05;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, 10, 2);
        // blekey_id goes through intBytes, and only the bytes from index 2 on are copied. With a
        // four-byte result, that is its last two bytes, written to 12–13.
        byte blekey_idBytes[] = BytesUtilsBE.intBytes(blekey_id);
        System.arraycopy(blekey_idBytes, 2, dest, 12, blekey_idBytes.length - 2);

        // Element 0x08 now starts at index 14, its length at 15–16 and its value at 17.
        dest[14] = 0x08;
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length), 0, dest, 15, 2);
        System.arraycopy(cryptData, 0, dest, L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + 2 + 1 + 2, cryptData.length);
        Log.d(TAG, "constructL2EncryptData: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * ID2 加密数据
     *
     * @param cryptData data
     * @param timeStamp time
     * @return
     */
    public static byte[] constructL2EncryptDataIDSquare(int commandId, long timeStamp, String sn, int blekey_id, byte[] cryptData) {
        // ID2 encrypted packet: element 272 with a seven-byte time, 260 with 03 02, 35 with the
        // serial number, 5 with blekey_id, then cryptData split into element 8 (all but the last
        // four bytes) and element 261 (the last four).
        byte[] header = constructL2HeaderIDSquare(commandId);
        // The sum is the header plus 4 + 7 for element 272, 6 for 260, 4 plus the encoded sn for
        // 35, 6 for 5, and 4 + 4 + cryptData.length for elements 8 and 261. A 10-byte sn and a
        // 20-byte cryptData give 2 + 11 + 6 + 14 + 6 + 28 = 67.
        byte[] dest = new byte[L2_HEADER_LENGTH + 4 + 7 + 6 + 4 + sn.getBytes().length + 6 + 4 + 4 + cryptData.length];
        int offset = 0;
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        offset += L2_HEADER_LENGTH;
        System.arraycopy(BytesUtilsBE.shortBytes(272), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(7), 0, dest, offset, 2);
        offset += 2;
        // The six parts of timeStamp from DingUtils are each cut to eight bits by the cast. A
        // trailing zero byte brings the value to the declared length of 7.
        byte[] timestampBytes = new byte[]{
                (byte) DingUtils.getYear(timeStamp),
                (byte) DingUtils.getMonth(timeStamp),
                (byte) DingUtils.getDay(timeStamp),
                (byte) DingUtils.getHour(timeStamp),
                (byte) DingUtils.getMinute(timeStamp),
                (byte) DingUtils.getSecond(timeStamp),
                0
        };
        System.arraycopy(timestampBytes, 0, dest, offset, timestampBytes.length);
        offset += timestampBytes.length;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        dest[offset++] = 3;
        dest[offset++] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, dest, offset, 2);
        offset += 2;
        // The length field uses sn.length() while the size and the copy use the encoded bytes. The
        // field matches the content only when every character of sn encodes to one byte.
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(sn.getBytes(), 0, dest, offset, sn.getBytes().length);
        offset += sn.getBytes().length;
        System.arraycopy(BytesUtilsBE.shortBytes(5), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        byte[] bleKeyBytes = BytesUtilsBE.shortBytes(blekey_id);
        System.arraycopy(bleKeyBytes, 0, dest, offset, bleKeyBytes.length);
        offset += bleKeyBytes.length;
        System.arraycopy(BytesUtilsBE.shortBytes(8), 0, dest, offset, 2);
        offset += 2;
        // Same split as constructL2UnlockIDSquare: cryptData needs at least four bytes. Its body
        // goes in element 8, and the final four bytes go in element 261.
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length - 4), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(cryptData, 0, dest, offset, cryptData.length - 4);
        offset += cryptData.length - 4;
        System.arraycopy(BytesUtilsBE.shortBytes(261), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(cryptData, cryptData.length - 4, dest, offset, 4);
        MyLogger.ddLog(TAG).d("constructL2EncryptDataIDSquare: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    public static byte[] constructL2UnencryptDataIDSquare(int commandId, String sn, byte[] uncryptData) {
        // ID2 packet for plain data: an empty element 256, 260 with 03 02, 35 with the serial
        // number, then uncryptData copied as it is, without a tag or length of its own, and an
        // empty element 261.
        byte[] header = constructL2HeaderIDSquare(commandId);
        // Size: the header, 4 for element 256, 4 + 2 for 260, 4 plus the encoded sn for 35, the
        // data itself, and 4 for the empty 261. A 10-byte sn and 12 bytes of data give 2 + 4 + 6 +
        // 14 + 12 + 4 = 42.
        byte[] dest = new byte[L2_HEADER_LENGTH + 4 + 4 + 2 + 4 + sn.getBytes().length + uncryptData.length + 4];
        int offset = 0;
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        offset += L2_HEADER_LENGTH;
        System.arraycopy(BytesUtilsBE.shortBytes(256), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        dest[offset++] = 3;
        dest[offset++] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(sn.getBytes(), 0, dest, offset, sn.getBytes().length);
        offset += sn.getBytes().length;
        System.arraycopy(uncryptData, 0, dest, offset, uncryptData.length);
        offset += uncryptData.length;
        System.arraycopy(BytesUtilsBE.shortBytes(261), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, dest, offset, 2);
        offset += 2;

        MyLogger.ddLog(TAG).d("constructL2UnencryptDataIDSquare: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 加密数据
     *
     * @param cryptData data
     * @param timestamp time
     * @return
     */
    public static byte[] constructL2BLEAddService(byte[] cryptData, long timestamp) {
        // Same layout as constructL2EncryptData with the command fixed to 150 (0x96): a timestamp
        // element at 2, then element 0x08 at 9 with cryptData from index 12.
        byte[] header = constructL2Header(150);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + cryptData.length];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x03;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, 3, 2);
        byte[] timestampBytes = BytesUtilsBE.intBytes((int) timestamp);
        System.arraycopy(timestampBytes, 0, dest, 5, timestampBytes.length);
        dest[9] = 0x08;
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length), 0, dest, 10, 2);
        System.arraycopy(cryptData, 0, dest, L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2, cryptData.length);
        Log.d(TAG, "constructL2BLEAddService: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 加密数据
     *
     * @param cryptData data
     * @param timestamp time
     * @return
     */
    public static byte[] constructL2BLEAddServiceNewProtocol(byte[] cryptData, long timestamp, int blekey_id) {
        // Same layout as constructL2EncryptDataNewProtocol with command 150: the timestamp
        // element, element 0x05 with the last two bytes of intBytes(blekey_id), then element 0x08
        // with cryptData from index 17.
        byte[] header = constructL2Header(150);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + 2 + 1 + 2 + cryptData.length];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x03;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, 3, 2);
        byte[] timestampBytes = BytesUtilsBE.intBytes((int) timestamp);
        System.arraycopy(timestampBytes, 0, dest, 5, timestampBytes.length);

        dest[9] = 0x05;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, 10, 2);
        byte blekey_idBytes[] = BytesUtilsBE.intBytes(blekey_id);
        System.arraycopy(blekey_idBytes, 2, dest, 12, blekey_idBytes.length - 2);

        dest[14] = 0x08;
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length), 0, dest, 15, 2);
        System.arraycopy(cryptData, 0, dest, L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + 2 + 1 + 2, cryptData.length);
        Log.d(TAG, "constructL2BLEAddServiceNewProtocol: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * ID2 加密数据
     *
     * @param cryptData data
     * @param timeStamp time
     * @return
     */
    public static byte[] constructL2BLEAddServiceIDSquare(long timeStamp, String sn, int blekey_id, byte[] cryptData) {
        // Same layout as constructL2EncryptDataIDSquare with command 150. Here the array size
        // counts sn.length() rather than the encoded bytes. For a serial number whose characters
        // encode to one byte each, both counts give the same size.
        byte[] header = constructL2HeaderIDSquare(150);
        byte[] dest = new byte[L2_HEADER_LENGTH + 4 + 7 + 6 + 4 + sn.length() + 6 + 4 + 4 + cryptData.length];
        int offset = 0;
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        offset += L2_HEADER_LENGTH;
        System.arraycopy(BytesUtilsBE.shortBytes(272), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(7), 0, dest, offset, 2);
        offset += 2;
        byte[] timestampBytes = new byte[]{
                (byte) DingUtils.getYear(timeStamp),
                (byte) DingUtils.getMonth(timeStamp),
                (byte) DingUtils.getDay(timeStamp),
                (byte) DingUtils.getHour(timeStamp),
                (byte) DingUtils.getMinute(timeStamp),
                (byte) DingUtils.getSecond(timeStamp),
                0
        };
        System.arraycopy(timestampBytes, 0, dest, offset, timestampBytes.length);
        offset += timestampBytes.length;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        dest[offset++] = 3;
        dest[offset++] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, dest, offset, 2);
        offset += 2;
        // The array was sized with sn.length(), so a serial number that encodes to more bytes than
        // it has characters makes the copy below run past the end.
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(sn.getBytes(), 0, dest, offset, sn.getBytes().length);
        offset += sn.getBytes().length;
        System.arraycopy(BytesUtilsBE.shortBytes(5), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        byte[] bleKeyBytes = BytesUtilsBE.shortBytes(blekey_id);
        System.arraycopy(bleKeyBytes, 0, dest, offset, bleKeyBytes.length);
        offset += bleKeyBytes.length;
        System.arraycopy(BytesUtilsBE.shortBytes(8), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length - 4), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(cryptData, 0, dest, offset, cryptData.length - 4);
        offset += cryptData.length - 4;
        System.arraycopy(BytesUtilsBE.shortBytes(261), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(cryptData, cryptData.length - 4, dest, offset, 4);
        MyLogger.ddLog(TAG).d("constructL2BLEAddServiceIDSquare: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 请求远程服务
     *
     * @param cryptData data
     * @param timestamp time
     * @return
     */
    public static byte[] constructL2RequestRemoteService(byte[] cryptData, long timestamp) {
        // Produces the same bytes as constructL2BLEAddService for the same arguments: command 150,
        // the timestamp element, and element 0x08 carrying cryptData.
        byte[] header = constructL2Header(150);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2 + cryptData.length];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //请求配置固定报文
        dest[2] = 0x03;
        System.arraycopy(BytesUtilsBE.shortBytes(4), 0, dest, 3, 2);
        byte[] timestampBytes = BytesUtilsBE.intBytes((int) timestamp);
        System.arraycopy(timestampBytes, 0, dest, 5, timestampBytes.length);
        dest[9] = 0x08;
        System.arraycopy(BytesUtilsBE.shortBytes(cryptData.length), 0, dest, 10, 2);
        System.arraycopy(cryptData, 0, dest, L2_HEADER_LENGTH + 1 + 2 + 4 + 1 + 2, cryptData.length);
        Log.d(TAG, "constructL2RequestRemoteService: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 踢人
     *
     * @return
     */
    public static byte[] constructL2Disconnect() {
        // Seven-byte packet with command 3 and one legacy element 0x06, whose two-byte value is
        // the output of shortBytes(1).
        byte[] header = constructL2Header(3);
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 2];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //踢人固定报文
        dest[2] = 0x06;
        //长度
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, 3, 2);
        //固定值1
        byte[] valueOne = BytesUtilsBE.shortBytes(1);
        System.arraycopy(valueOne, 0, dest, 5, valueOne.length);
        Log.d(TAG, "constructL2Disconnect: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 把uuid和加密key发给门锁
     *
     * @param tempUUIDKey     uuidKey
     * @param unlockPlainText 加密Key
     * @return
     */
    public static byte[] constructL2SendUuid(String tempUUIDKey, String unlockPlainText) {
        // 56-byte packet with command 129: element 0x02 with the first 32 bytes of tempUUIDKey's
        // encoding at index 5, then element 0x07 at 37 with the first 16 bytes of
        // unlockPlainText's encoding at 40–55.
        byte[] header = constructL2Header(129); //0x81
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 32 + 1 + 2 + 16];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //固定的报文
        dest[2] = 0x02;
        //长度 32
        System.arraycopy(BytesUtilsBE.shortBytes(32), 0, dest, 3, 2);
        // tempUUIDKey must encode to at least 32 bytes, or arraycopy throws. Bytes beyond 32 are
        // dropped.
        System.arraycopy(tempUUIDKey.getBytes(), 0, dest, L2_HEADER_LENGTH + 1 + 2, 32);
        //固定的报文
        dest[L2_HEADER_LENGTH + 1 + 2 + 32] = 0x07;
        //长度 16
        System.arraycopy(BytesUtilsBE.shortBytes(16), 0, dest, L2_HEADER_LENGTH + 1 + 2 + 32 + 1, 2);
        // unlockPlainText must likewise encode to at least 16 bytes. Only its first 16 are sent.
        System.arraycopy(unlockPlainText.getBytes(), 0,
                dest, L2_HEADER_LENGTH + 1 + 2 + 32 + 1 + 2, 16);

        Log.d(TAG, "constructL2SendUuid: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 新加密解密算法，把uuid和当前时间发给门锁
     *
     * @param tempUUIDKey     uuidKey
     * @param currentTime 当前时间
     * @return
     */
    public static byte[] constructL2SendUuidNewProtocol(String tempUUIDKey, long currentTime) {
        // 46-byte packet: the same 0x02 element with 32 bytes of tempUUIDKey. In place of the 0x07
        // element, it carries a time element 128 built from six parts of currentTime.
        byte[] header = constructL2Header(129); //0x81
        byte[] dest = new byte[L2_HEADER_LENGTH + 1 + 2 + 32 + 1 + 2 + 6];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //固定的报文
        dest[2] = 0x02;
        //长度 32
        System.arraycopy(BytesUtilsBE.shortBytes(32), 0, dest, 3, 2);
        System.arraycopy(tempUUIDKey.getBytes(), 0, dest, L2_HEADER_LENGTH + 1 + 2, 32);
        //增加当前时间
        byte[] currentTimeBytes = BleStack.constructData(128, new byte[]{
                (byte)DingUtils.getYear(currentTime),
                (byte)DingUtils.getMonth(currentTime),
                (byte)DingUtils.getDay(currentTime),
                (byte)DingUtils.getHour(currentTime),
                (byte)DingUtils.getMinute(currentTime),
                (byte)DingUtils.getSecond(currentTime)
        });
        // The time element starts at index 37 and has nine bytes left in the array (1 + 2 + 6 in
        // the size sum). constructData's output must fit them.
        System.arraycopy(currentTimeBytes, 0, dest, L2_HEADER_LENGTH + 1 + 2 + 32, currentTimeBytes.length);
        Log.d(TAG, "constructL2SendUuidNewProtocol: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * ID2 把uuid和当前时间发给门锁
     *
     * @param tempUUIDKey     uuidKey
     * @return
     */
    public static byte[] constructL2SendUuidIDSquare(String tempUUIDKey, long timeStamp, String sn) {
        // ID2 variant: an empty element 256, 260 with 03 02, 35 with the serial number, element 2
        // with 32 bytes of tempUUIDKey, and time element 128 from BleStack.constructDataIDSquare.
        byte[] header = constructL2HeaderIDSquare(129); //0x81
        // The sum counts 4 for 256, 4 + 2 for 260, 4 plus the encoded sn for 35, 4 + 32 for the
        // UUID, and 4 + 6 for the time element, whose output must fit those ten bytes. A 10-byte
        // sn gives 2 + 4 + 6 + 14 + 36 + 10 = 72.
        byte[] dest = new byte[L2_HEADER_LENGTH + 4 + 4 + 2 + 4 + sn.getBytes().length + 4 + 32 + 4 + 6];
        int offset = 0;
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        offset += L2_HEADER_LENGTH;
        System.arraycopy(BytesUtilsBE.shortBytes(256), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        dest[offset++] = 3;
        dest[offset++] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, dest, offset, 2);
        offset += 2;
        // As in the other ID2 builders, this length field uses sn.length(). It matches the copied
        // bytes only for characters that encode to one byte.
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(sn.getBytes(), 0, dest, offset, sn.getBytes().length);
        offset += sn.getBytes().length;

        //uuid
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        //长度
        System.arraycopy(BytesUtilsBE.shortBytes(32), 0, dest, offset, 2);
        offset += 2;
        // tempUUIDKey must encode to at least 32 bytes, or arraycopy throws. Only the first 32 are
        // sent.
        System.arraycopy(tempUUIDKey.getBytes(), 0, dest, offset, 32);
        offset += 32;

        //增加当前时间
        byte[] currentTimeBytes = BleStack.constructDataIDSquare(128, new byte[]{
                (byte)DingUtils.getYear(timeStamp),
                (byte)DingUtils.getMonth(timeStamp),
                (byte)DingUtils.getDay(timeStamp),
                (byte)DingUtils.getHour(timeStamp),
                (byte)DingUtils.getMinute(timeStamp),
                (byte)DingUtils.getSecond(timeStamp)
        });
        System.arraycopy(currentTimeBytes, 0, dest, offset, currentTimeBytes.length);
        offset += currentTimeBytes.length;
        MyLogger.ddLog(TAG).d("constructL2SendUuidIDSquare: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * ID2 带序列号的服务开始命令
     *
     * @return
     */
    public static byte[] constructL2SendIDSquareServiceStart(String sn, int ble_cmd) {
        // ID2 service start with command 145: an empty element 256, 260 with 03 02, 35 with the
        // serial number, element 10 with the one-byte ble_cmd, and an empty element 271.
        byte[] header = constructL2HeaderIDSquare(145); //0x91
        // Size: 2 + 4 + 6 + (4 + sn.length()) + (4 + 1) + 4, so a 10-character sn gives 35 bytes.
        // Here both the size and the copy use sn.length(), so the copy takes that many leading
        // bytes of sn's encoding.
        byte[] dest = new byte[L2_HEADER_LENGTH + 4 + 4 + 2 + 4 + sn.length() + 4 + 1 + 4];
        int offset = 0;
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        offset += L2_HEADER_LENGTH;
        System.arraycopy(BytesUtilsBE.shortBytes(256), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        dest[offset++] = 3;
        dest[offset++] = 2;
        System.arraycopy(BytesUtilsBE.shortBytes(35), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(sn.length()), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(sn.getBytes(), 0, dest, offset, sn.length());
        offset += sn.length();

        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset, 2);
        offset += 2;
        //Content
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(ble_cmd);
        System.arraycopy(bleCmdBytes, 0, dest, offset, bleCmdBytes.length);
        offset += 1;

        System.arraycopy(BytesUtilsBE.shortBytes(271), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, dest, offset, 2);
        offset += 2;

        MyLogger.ddLog(TAG).d("constructL2SendIDSquareServiceStart: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * ID2 带数据包的服务开始命令
     *
     * @return
     */
    public static byte[] constructL2SendIDSquareServiceStartWithHashMap(int ble_cmd, HashMap<Integer, byte[]> dataMap)  {
        // Fixed 25-byte ID2 service start without a serial-number element: an empty element 256,
        // 260 with 03 02, element 10 with ble_cmd, then the bytes from
        // BleStack.constructOriginalData2IDSquare for dataMap.
        byte[] header = constructL2HeaderIDSquare(145); //0x91
        // The fixed part takes 2 + 4 + 6 + 5 = 17 bytes, so the encoded dataMap must be at most 8
        // bytes. Longer output makes the copy throw, and shorter output leaves zero bytes at the
        // end.
        byte[] dest = new byte[25];
        int offset = 0;
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        offset += L2_HEADER_LENGTH;
        System.arraycopy(BytesUtilsBE.shortBytes(256), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(0), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(260), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(2), 0, dest, offset, 2);
        offset += 2;
        dest[offset++] = 3;
        dest[offset++] = 2;

        System.arraycopy(BytesUtilsBE.shortBytes(10), 0, dest, offset, 2);
        offset += 2;
        System.arraycopy(BytesUtilsBE.shortBytes(1), 0, dest, offset, 2);
        offset += 2;
        //Content
        byte[] bleCmdBytes = BytesUtilsBE.shortBytes1(ble_cmd);
        System.arraycopy(bleCmdBytes, 0, dest, offset, bleCmdBytes.length);
        offset += 1;

        byte[] ivBytes = BleStack.constructOriginalData2IDSquare(dataMap);
        System.arraycopy(ivBytes, 0, dest, offset, ivBytes.length);
        offset += ivBytes.length;

        MyLogger.ddLog(TAG).d("constructL2SendIDSquareServiceStart: F4" + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 解析BleCommand
     *
     * @param bleCmd
     */
    public static BleCommand parseCmd(BleCommand bleCmd) {
        // Turns a received packet into a BleCommand. Byte 0 is the command id, the upper four bits
        // of byte 1 pick the element format, and the remaining bytes are read as back-to-back
        // elements into a map keyed by tag.
        MyLogger.ddLog(TAG).d("StackL2 parseCmd");
        BleCommand comObj = null;
        byte[] dataBytes = bleCmd.data;
        //判断数据合法性
        if (dataBytes == null || dataBytes.length < 2) {
            // A null packet, or one shorter than the two-byte header, gives null.
            return comObj;
        }
        int cmdid = dataBytes[0] & 0xFF;
        MyLogger.ddLog(TAG).d("StackL2 cmdid: " + cmdid);
        // The shift keeps the high four bits of byte 1: the ID2 header byte 0x70 gives 7, the
        // legacy 0 gives 0, and 0x40 gives 4. Only 7 switches to two-byte tags; any other value is
        // read in the legacy format.
        int l2_header_api = (dataBytes[1] >> 4) & 0xFF;
        MyLogger.ddLog(TAG).d("StackL2 data[1] >> 4: " + l2_header_api);
        //开始解析Params对应的key和数据
        HashMap<Integer, byte[]> params = new HashMap<>();
        int offset = L2_HEADER_LENGTH;
        try {
            // ID2 elements are a two-byte tag, a two-byte length and the value. For bytes 01 04 00
            // 02 03 02, the tag is 260, the length 2 and the value 03 02, and the offset moves 6.
            if(l2_header_api == 7){
                // The loop ends only when the offset reaches the end. A truncated element throws
                // an index or copy exception, which the catch below logs, leaving the map with the
                // elements read before it. A repeated tag keeps its last value.
                while (dataBytes.length - offset > 0) {
                    int key_api = BytesUtilsBE.getShort(dataBytes[offset], dataBytes[offset + 1]);
                    int length = BytesUtilsBE.getShort(dataBytes[offset + 2], dataBytes[offset + 3]);
                    byte[] value = new byte[length];
                    System.arraycopy(dataBytes, offset + 4, value, 0, length);
                    offset += length + 4;
                    MyLogger.ddLog(TAG).d("StackL2 ID2 parseCmd: key=" + key_api + ", len=" + length + ", value=" + DingTextUtils.convertToHexString(value));
                    params.put(key_api, value);
                }
            }else{
                // Legacy elements are a one-byte tag read unsigned and a two-byte length. For 0A
                // 00 01 05, the tag is 10, the length 1 and the value 05.
                while (dataBytes.length - offset > 0) {
                    int key = dataBytes[offset] & 0XFF;
                    int length = BytesUtilsBE.getShort(dataBytes[offset + 1], dataBytes[offset + 2]);
                    byte[] value = new byte[length];
                    System.arraycopy(dataBytes, offset + 3, value, 0, length);
                    offset += length + 3;
                    MyLogger.ddLog(TAG).d("StackL2 parseCmd: key=" + key + ", len=" + length + ", value=" + DingTextUtils.convertToHexString(value));
                    params.put(key, value);
                }
            }

        } catch (Exception e) {
            MyLogger.ddLog(TAG).w("StackL2 parse params error: " + e);
        }

        //开始解析最外层命令
        comObj = BleCommand.parseCommand(cmdid, params, bleCmd.seqId);
        MyLogger.ddLog(TAG).d("StackL2 comObj.type: " + comObj.msgType);
        // The format marker is kept on the command. getLockStatusInfo and parseThemeListIDSquare
        // take such a value to choose between the legacy and ID2 parsers.
        comObj.setL2_header_version(l2_header_api);
        // The first byte of element 260, read unsigned, becomes the control id. It stays 0 when
        // the element is missing or empty.
        byte[] ID2_BleEncryptionBytes = params.get(260);
        int control_id = 0;
        if( ID2_BleEncryptionBytes != null && ID2_BleEncryptionBytes.length > 0) {
            control_id = (ID2_BleEncryptionBytes[0] & 0XFF);
        }
        // Only an ID2 packet whose element 260 begins with 1 keeps the whole raw packet, header
        // included, as through data on the command.
        if(l2_header_api == 7 && control_id == 1){
            comObj.setThrough_data(dataBytes);
        }
        return comObj;
    }

    /**
     * 解析ID列表
     *
     * @param idBytes
     * @return
     */
    public static List<Integer> parsePwdIdList(byte[] idBytes) {
        // Reads a legacy ID list laid out as command byte 0x45, a two-byte result, a one-byte
        // status, a two-byte list length, and then two-byte IDs starting at index 6.
        MyLogger.ddLog(TAG).d("StackL2 parsePwdIdList");
        if (idBytes == null || idBytes.length < L2_HEADER_LENGTH) {
            // Null, or input under two bytes, returns null. Input whose first byte is not 0x45
            // returns an empty list.
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        int cmdid = idBytes[0] & 0XFF;
        if (cmdid == 0x45) {
            int result = BytesUtilsBE.getShort(idBytes[1], idBytes[2]);
            byte status = idBytes[3];
            int idListlength = BytesUtilsBE.getShort(idBytes[4], idBytes[5]);
            byte[] idlistBytes = new byte[idListlength];
            int loc = 6;
            // This copy throws when the array is shorter than 6 plus the declared length, so a
            // truncated list fails before any ID is read.
            System.arraycopy(idBytes, loc, idlistBytes, 0, idListlength);
            // IDs are read while a whole pair remains inside the declared length. A length of 4
            // reads the pairs at 6–7 and 8–9 and stops at 10; an odd length leaves its last byte
            // unread.
            while (loc + 1 < 6 + idListlength) {
                int id = BytesUtilsBE.getShort(idBytes[loc], idBytes[loc + 1]);
                MyLogger.ddLog(TAG).d("Id:" + id);
                ids.add(id);
                loc += 2;
            }
        }
        return ids;
    }

    /**
     * ID2 解析ID列表
     *
     * @param idBytes
     * @return
     */
    public static List<Integer> parsePwdIdListIDSquare(byte[] idBytes) {
        // ID2 variant: the command, status, result and list length are two bytes each, in that
        // order, so IDs start at index 8 and the loop stops at 8 plus the declared length. Its
        // null and non-0x45 rules match parsePwdIdList.
        MyLogger.ddLog(TAG).d("ID2 StackL2 parsePwdIdList");
        if (idBytes == null || idBytes.length < L2_HEADER_LENGTH) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        int offset = 0;
        int cmdid = BytesUtilsBE.getShort(idBytes[offset], idBytes[offset + 1]);
        if (cmdid == 0x45) {
            offset += 2;
            int status = BytesUtilsBE.getShort(idBytes[offset], idBytes[offset + 1]);
            offset += 2;
            int result = BytesUtilsBE.getShort(idBytes[offset], idBytes[offset + 1]);
            offset += 2;
            int idListlength = BytesUtilsBE.getShort(idBytes[offset], idBytes[offset + 1]);
            offset += 2;
            byte[] idlistBytes = new byte[idListlength];
            System.arraycopy(idBytes, offset, idlistBytes, 0, idListlength);
            while (offset + 1 < 8 + idListlength) {
                int id = BytesUtilsBE.getShort(idBytes[offset], idBytes[offset + 1]);
                MyLogger.ddLog(TAG).d("ID2 Id:" + id);
                ids.add(id);
                offset += 2;
            }
        }
        return ids;
    }

    /**
     * 解析参数表
     *
     * @param data
     */
    public static HashMap<Integer, byte[]> parseMap(byte[] data) {
        // Reads back-to-back legacy elements starting at index 0; unlike parseCmd, it has no
        // header to skip. For 48 00 02 01 02, the map gets 0x48 → 01 02. Null, or input under two
        // bytes, returns null.
        Log.d(TAG, "StackL2 parseCmd");
        if (data == null || data.length < 2) return null;

        int versionAndSessionId = data[0] & 0XFF;
        int offset = 0;
        //开始解析Params对应的key和数据
        HashMap<Integer, byte[]> params = new HashMap<>();
        try {
            while (data.length - offset > 0) {
                int key = data[offset] & 0XFF;
                int length = BytesUtilsBE.getShort(data[offset + 1], data[offset + 2]);
                byte[] value = new byte[length];
                // A length running past the end makes arraycopy throw, and the catch keeps the
                // elements read so far. A zero length stores an empty array, and a repeated tag
                // keeps its last value.
                System.arraycopy(data, offset + 3, value, 0, length);
                offset += length + 3;
                params.put(key, value);
            }
        } catch (Exception e) {
            Log.w(TAG, "parse params error: " + e);
        }

        return params;
    }

    /**
     * ID2 解析参数表
     *
     * @param data
     */
    public static HashMap<Integer, byte[]> parseMapIDSquare(byte[] data) {
        // ID2 counterpart of parseMap with a two-byte tag and a two-byte length per element, so 00
        // 48 00 02 01 02 yields 0x48 → 01 02. It follows the same null and partial-result rules.
        MyLogger.ddLog(TAG).d("ID2 StackL2 parseCmd");
        if (data == null || data.length < 2) return null;
        int versionAndSessionId = data[0] & 0XFF;
        int offset = 0;
        //开始解析Params对应的key和数据
        HashMap<Integer, byte[]> params = new HashMap<>();
        try {
            while (data.length - offset > 0) {
                int key = BytesUtilsBE.getShort(data[offset], data[offset + 1]);
                offset += 2;
                int length = BytesUtilsBE.getShort(data[offset], data[offset + 1]);
                offset += 2;
                byte[] value = new byte[length];
                System.arraycopy(data, offset, value, 0, length);
                offset += length;
                MyLogger.ddLog(TAG).d("parseCmd: key=" + key + " len=" + length + " value=" + DingTextUtils.convertToHexString(value));
                params.put(key, value);
            }
        } catch (Exception e) {
            MyLogger.ddLog(TAG).w("ID2 parse params error: " + e);
        }

        return params;
    }

    /**
     * 解析密码列表
     *
     * @param data
     * @return
     */
    public static ArrayList<LockPasswordInfo> parsePwdList(byte[] data) {
        // Unwraps two levels of legacy maps, the value of tag 0x45 and inside it the value of tag
        // 0x48, then walks that value as back-to-back password records. Nothing here catches
        // exceptions, so a missing tag at either level or a short record ends the call with an
        // exception rather than a partial list.
        MyLogger.ddLog(TAG).d("stack2" + " pwdBytes byte:" + BytesUtilsBE.byte2HexStr(data));
        if (data == null || data.length < 2) return null;
        byte[] setData = parseMap(parseMap(data).get(0x45)).get(0x48);
        ArrayList<LockPasswordInfo> lockPwdList = new ArrayList<>();
        int pwdLength;

        int offset = 0;
        // Each record is read by position, with tags skipped unchecked: ID (3 + 2 bytes), value (3
        // + 6), state (3 + 1), default flag (3 + 1), a permission element with its own length, and
        // an optional periodicity element. Fields in another order would be read into the wrong
        // places.
        while (setData.length - offset > 0) {
            LockPasswordInfo lockPwd = new LockPasswordInfo();
            int pwdIdKey = setData[offset] & 0XFF;
            // Skips the tag and its two-byte length. The ID is taken as two bytes whatever the
            // length field says.
            offset += 3;
            byte[] pwdIdLength = new byte[2];
            System.arraycopy(setData, offset, pwdIdLength, 0, 2);
            lockPwd.setId(BytesUtilsBE.getShort(pwdIdLength[0], pwdIdLength[1]));
            offset += 2;
            int pwdValueKey = setData[offset] & 0XFF;
            offset += 3;
            // The password value is taken as six bytes regardless of its length field.
            int pwdLength1 = 6;
            byte[] pwdValueLength = new byte[pwdLength1];
            System.arraycopy(setData, offset, pwdValueLength, 0, pwdLength1);

            String strRPwd = "";
            // Each byte is written as hex text, that text is parsed as a decimal number, and 30
            // (0x1e) is subtracted. Bytes 31 32 33 become "31", "32", "33", then 1, 2, 3, giving
            // "123". A byte whose hex text contains a letter, such as 3A, makes Integer.valueOf
            // throw.
            String[] strPwd = BytesUtilsBE.byte2HexStr(pwdValueLength).split(" ");
            for (String str :
                    strPwd) {
                strRPwd += (Integer.valueOf(str) - 0X1e);
            }
            lockPwd.setPwdValue(String.valueOf(strRPwd));
            offset += pwdLength1;

            int pwdStateKey = setData[offset] & 0XFF;
            offset += 3;
            byte[] pwdState = new byte[1];
            System.arraycopy(setData, offset, pwdState, 0, 1);
            lockPwd.setPwd_state(pwdState[0] & 0XFF);
            offset += 1;

            int pwdDefaultKey = setData[offset] & 0XFF;
            offset += 3;
            byte[] pwdDefault = new byte[1];
            System.arraycopy(setData, offset, pwdDefault, 0, 1);
            lockPwd.setIs_default(pwdDefault[0] & 0XFF);
            offset += 1;
            //permission
            int permissionKey = setData[offset] & 0XFF;
            offset++;

            byte[] permissionLenByte = new byte[2];
            System.arraycopy(setData, offset, permissionLenByte, 0, permissionLenByte.length);
            pwdLength = BytesUtilsBE.getShort(permissionLenByte[0], permissionLenByte[1]);
            offset += 2;

            byte[] permissionValueBytes = new byte[pwdLength];
            System.arraycopy(setData, offset, permissionValueBytes, 0, pwdLength);
            offset +=  pwdLength;

            HashMap<Integer, byte[]> permissionMapList = parseMap(permissionValueBytes);

            YDPermission permission = new YDPermission();
            // Tag 0x4C must be present in the nested map, or this line throws. Its first byte,
            // unsigned, becomes the permission status.
            permission.setStatus(permissionMapList.get(0x4C)[0] & 0XFF);

            MyLogger.ddLog(TAG).i("date_beforeIf: " + permission.getStatus());


            // Only status 2 carries a time window, read from tags 0x4D (begin) and 0x4E (end),
            // which must then both be present. For any other status, begin, end and
            // permission_state are not set here.
            if (permission.getStatus() == 2){
                byte[] mBeginTime = permissionMapList.get(0x4D);
                int year = mBeginTime[0] & 0XFF;
                int month = mBeginTime[1] & 0XFF;
                int day = mBeginTime[2] & 0XFF;
                int hour = mBeginTime[3] & 0XFF;
                int minute = mBeginTime[4] & 0XFF;
                int second = mBeginTime[5] & 0XFF;
                String date2 = "";
                // Each six-byte time becomes a yyyyMMddHHmmss string: "20", the year byte in
                // decimal as it is, then month, day, hour, minute and second padded to two digits.
                // For example, month 3 becomes 03 and minute 0 becomes 00.
                date2 = (month < 10) ? ("20" + year + "0" + month) : ("20" + year + month);
                date2 = (day < 10) ? (date2 + "0" + day) : (date2 + day);
                date2 = (hour < 10) ? (date2 + "0" + hour) : (date2 + hour);
                date2 = (minute == 0) ? (date2 + "00") : ((minute < 10) ? (date2 + "0" + minute) : (date2 + minute));
                date2 = (second == 0) ? (date2 + "00") : ((second < 10) ? (date2 + "0" + second) : (date2 + second));
                long first = DingUtils.dateToTime(date2);

                permission.setBegin(first);

                MyLogger.ddLog(TAG).d("date_beginTime: " + DingUtils.dateToTime(date2));
                byte[] mEndTime = permissionMapList.get(0x4E);
                int year1 = mEndTime[0] & 0XFF;
                int month1 = mEndTime[1] & 0XFF;
                int day1 = mEndTime[2] & 0XFF;
                int hour1 = mEndTime[3] & 0XFF;
                int minute1 = mEndTime[4] & 0XFF;
                int second1 = mEndTime[5] & 0XFF;
                String date3 = "";
                date3 = (month1 < 10) ? ("20" + year1 + "0" + month1) : ("20" + year1 + month1);
                date3 = (day1 < 10) ? (date3 + "0" + day1) : (date3 + day1);
                date3 = (hour1 < 10) ? (date3 + "0" + hour1) : (date3 + hour1);
                date3 = (minute1 == 0) ? (date3 + "00") : ((minute1 < 10) ? (date3 + "0" + minute1) : (date3 + minute1));
                date3 = (second1 == 0) ? (date3 + "00") : ((second1 < 10) ? (date3 + "0" + second1) : (date3 + second1));
                long endTime = DingUtils.dateToTime(date3);

                permission.setEnd(endTime);

                // The end string is converted again with date2TimeStamp and compared, in seconds,
                // with the current clock. An end already passed sets permission_state 1; otherwise
                // it is 2.
                if (DingUtils.date2TimeStamp(date3,"yyyyMMddHHmmss") < (System.currentTimeMillis()/1000)) {
                    lockPwd.setPermission_state(1);
                }else{
                    lockPwd.setPermission_state(2);
                }
            }
            lockPwd.setPermission(permission);

            Log.i("CEN", new Gson().toJson(permission));

            // Status 3, pwd_state 2 and operation 1 are set on each record, so the pwd_state read
            // from the record earlier is replaced.
            lockPwd.setStatus(3);
            lockPwd.setPwd_state(2);
            lockPwd.setOperation(1);

            // A periodicity element is read only when bytes remain and the next tag is 0xd9.
            // Otherwise the offset is left alone, and the next loop pass reads those bytes as the
            // start of the next record.
            if (offset < setData.length) {
                int periodicityKey = setData[offset] & 0XFF;
                MyLogger.ddLog(TAG).e("pwd id: " + lockPwd.getId());
                MyLogger.ddLog(TAG).e("periodicity key: " + periodicityKey);

                if (periodicityKey == 0xd9) {
                    PeriodicityInfo periodicity = new PeriodicityInfo();

                    int periodicityLen = BytesUtilsBE.getShort(setData[offset +1], setData[offset + 2]);
                    MyLogger.ddLog(TAG).e("periodicity length is: " + periodicityLen);
                    offset += 3;
                    byte[] periodicityBytes = new byte[periodicityLen];
                    System.arraycopy(setData, offset, periodicityBytes, 0, periodicityLen);
                    offset += periodicityLen;

                    MyLogger.ddLog(TAG).e("periodicity data is:" + BytesUtilsBE.byte2HexStr(periodicityBytes));

                    // The nested map must hold tags 0xda, 0xdb, 0xdc, 0xdd and 0xde, because each
                    // is dereferenced without a null check.
                    HashMap<Integer, byte[]> periodicityMap = parseMap(periodicityBytes);

                    periodicity.setType(periodicityMap.get(0xda)[0] & 0XFF);

                    byte[] startTime = periodicityMap.get(0xdb);
                    MyLogger.ddLog(TAG).e("starttime is: " + BytesUtilsBE.byte2HexStr(startTime));
                    // Begin and end are the two bytes in unpadded decimal followed by "00". For
                    // example, bytes 8 and 30 give "83000".
                    String date4 = "" + (startTime[0] & 0XFF) + (startTime[1] & 0XFF) + "00";

                    periodicity.setBegin(date4);

                    byte[] stopTime = periodicityMap.get(0xdc);
                    MyLogger.ddLog(TAG).e("stopTime is: " + BytesUtilsBE.byte2HexStr(stopTime));
                    String date5 = "" + (stopTime[0] & 0XFF) + (stopTime[1] & 0XFF) + "00";
                    periodicity.setEnd(date5);

                    byte[] validDay = periodicityMap.get(0xdd);
                    // The valid-day value is read as an int bit mask. First, the set bits among
                    // its lowest 32 are counted to size the array.
                    int  valid = BytesUtilsBE.byteInt(validDay);

                    //解析长度
                    int len = 0;
                    for (int index = 0; index < 32; index++) {
                        len += (valid >> index) & 1;
                    }
                    //解析具体值
                    int[] valid_days = new int[len];
                    int a = 0;
                    // Each set bit at position index adds day index + 1, in ascending order. Mask
                    // 5 (binary 101) gives length 2 and days {1, 3}.
                    for (int index = 0; index < 32; index++) {
                        if (((valid >> index) & 1) == 1) {
                            valid_days[a] = index + 1;
                            a++;
                        }
                    }
                    periodicity.setValid_days(valid_days);

                    byte[] interval = periodicityMap.get(0xde);
                    periodicity.setInterval(interval[0] & 0XFF);
                    lockPwd.setPeriodicityInfo(periodicity);

                }
            }
            lockPwdList.add(lockPwd);
        }
        return lockPwdList;
    }

    /**
     * ID2 解析密码列表
     *
     * @param data
     * @return
     */
    public static ArrayList<LockPasswordInfo> parsePwdListIDSquare(byte[] data) {
        // ID2 twin of parsePwdList: the same record order, fixed values and exception behaviour,
        // but each tag and length is two bytes, so each field header is four bytes. The nested
        // maps come from parseMapIDSquare.
        MyLogger.ddLog(TAG).d("ID2 stack2" + " pwdBytes byte:" + BytesUtilsBE.byte2HexStr(data));
        if (data == null || data.length < 2) return null;
        byte[] setData = parseMapIDSquare(parseMapIDSquare(data).get(0x45)).get(0x48);
        ArrayList<LockPasswordInfo> lockPwdList = new ArrayList<>();
        int pwdLength;
        int offset = 0;
        while (setData.length - offset > 0) {
            LockPasswordInfo lockPwd = new LockPasswordInfo();
            int pwdIdKey = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
            // Four bytes skip the two-byte tag and the two-byte length before the two-byte ID.
            offset += 4;
            byte[] pwdIdLength = new byte[2];
            System.arraycopy(setData, offset, pwdIdLength, 0, 2);
            lockPwd.setId(BytesUtilsBE.getShort(pwdIdLength[0], pwdIdLength[1]));
            offset += 2;
            int pwdValueKey = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
            offset += 4;
            int pwdLength1 = 6;
            byte[] pwdValueLength = new byte[pwdLength1];
            System.arraycopy(setData, offset, pwdValueLength, 0, pwdLength1);

            String strRPwd = "";
            String[] strPwd = BytesUtilsBE.byte2HexStr(pwdValueLength).split(" ");
            for (String str :
                    strPwd) {
                strRPwd += (Integer.valueOf(str) - 0X1e);
            }
            lockPwd.setPwdValue(String.valueOf(strRPwd));
            offset += pwdLength1;

            int pwdStateKey = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
            offset += 4;
            byte[] pwdState = new byte[1];
            System.arraycopy(setData, offset, pwdState, 0, 1);
            lockPwd.setPwd_state(pwdState[0] & 0XFF);
            offset += 1;

            int pwdDefaultKey = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
            offset += 4;
            byte[] pwdDefault = new byte[1];
            System.arraycopy(setData, offset, pwdDefault, 0, 1);
            lockPwd.setIs_default(pwdDefault[0] & 0XFF);
            offset += 1;
            //permission
            int permissionKey = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
            offset += 2;
            byte[] permissionLenByte = new byte[2];
            System.arraycopy(setData, offset, permissionLenByte, 0, permissionLenByte.length);
            pwdLength = BytesUtilsBE.getShort(permissionLenByte[0], permissionLenByte[1]);
            offset += 2;
            byte[] permissionValueBytes = new byte[pwdLength];
            System.arraycopy(setData, offset, permissionValueBytes, 0, pwdLength);
            offset +=  pwdLength;

            HashMap<Integer, byte[]> permissionMapList = parseMapIDSquare(permissionValueBytes);

            YDPermission permission = new YDPermission();
            // As in parsePwdList, tag 0x4C is required, and only status 2 reads the 0x4D and 0x4E
            // window and sets permission_state.
            permission.setStatus(permissionMapList.get(0x4C)[0] & 0XFF);
            MyLogger.ddLog(TAG).i("ID2 date_beforeIf: " + permission.getStatus());
            if (permission.getStatus() == 2){
                byte[] mBeginTime = permissionMapList.get(0x4D);
                int year = mBeginTime[0] & 0XFF;
                int month = mBeginTime[1] & 0XFF;
                int day = mBeginTime[2] & 0XFF;
                int hour = mBeginTime[3] & 0XFF;
                int minute = mBeginTime[4] & 0XFF;
                int second = mBeginTime[5] & 0XFF;
                String date2 = "";
                date2 = (month < 10) ? ("20" + year + "0" + month) : ("20" + year + month);
                date2 = (day < 10) ? (date2 + "0" + day) : (date2 + day);
                date2 = (hour < 10) ? (date2 + "0" + hour) : (date2 + hour);
                date2 = (minute == 0) ? (date2 + "00") : ((minute < 10) ? (date2 + "0" + minute) : (date2 + minute));
                date2 = (second == 0) ? (date2 + "00") : ((second < 10) ? (date2 + "0" + second) : (date2 + second));
                long first = DingUtils.dateToTime(date2);
                permission.setBegin(first);
                MyLogger.ddLog(TAG).d("ID2 date_beginTime: " + DingUtils.dateToTime(date2));
                byte[] mEndTime = permissionMapList.get(0x4E);
                int year1 = mEndTime[0] & 0XFF;
                int month1 = mEndTime[1] & 0XFF;
                int day1 = mEndTime[2] & 0XFF;
                int hour1 = mEndTime[3] & 0XFF;
                int minute1 = mEndTime[4] & 0XFF;
                int second1 = mEndTime[5] & 0XFF;
                String date3 = "";
                date3 = (month1 < 10) ? ("20" + year1 + "0" + month1) : ("20" + year1 + month1);
                date3 = (day1 < 10) ? (date3 + "0" + day1) : (date3 + day1);
                date3 = (hour1 < 10) ? (date3 + "0" + hour1) : (date3 + hour1);
                date3 = (minute1 == 0) ? (date3 + "00") : ((minute1 < 10) ? (date3 + "0" + minute1) : (date3 + minute1));
                date3 = (second1 == 0) ? (date3 + "00") : ((second1 < 10) ? (date3 + "0" + second1) : (date3 + second1));
                long endTime = DingUtils.dateToTime(date3);
                permission.setEnd(endTime);
                if (DingUtils.date2TimeStamp(date3,"yyyyMMddHHmmss") < (System.currentTimeMillis()/1000)) {
                    lockPwd.setPermission_state(1);
                }else{
                    lockPwd.setPermission_state(2);
                }
            }
            lockPwd.setPermission(permission);
            MyLogger.ddLog(TAG).i("CEN" + new Gson().toJson(permission));
            lockPwd.setStatus(3);
            lockPwd.setPwd_state(2);
            lockPwd.setOperation(1);

            // Same optional periodicity rule as the legacy parser, with a two-byte tag compared to
            // 0xd9.
            if (offset < setData.length) {
                int periodicityKey = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
                MyLogger.ddLog(TAG).e("pwd id: " + lockPwd.getId());
                MyLogger.ddLog(TAG).e("periodicity key: " + periodicityKey);

                if (periodicityKey == 0xd9) {
                    PeriodicityInfo periodicity = new PeriodicityInfo();

                    // The periodicity length sits at offset + 2 and offset + 3 because the tag
                    // takes two bytes. The offset then moves four to the value.
                    int periodicityLen = BytesUtilsBE.getShort(setData[offset + 2], setData[offset + 3]);
                    MyLogger.ddLog(TAG).e("periodicity length is: " + periodicityLen);
                    offset += 4;
                    byte[] periodicityBytes = new byte[periodicityLen];
                    System.arraycopy(setData, offset, periodicityBytes, 0, periodicityLen);
                    offset += periodicityLen;

                    MyLogger.ddLog(TAG).e("periodicity data is:" + BytesUtilsBE.byte2HexStr(periodicityBytes));

                    // The ID2 periodicity map uses the same tags, 0xda to 0xde, each required, and
                    // the same bit-mask decoding of valid days.
                    HashMap<Integer, byte[]> periodicityMap = parseMapIDSquare(periodicityBytes);
                    periodicity.setType(periodicityMap.get(0xda)[0] & 0XFF);

                    byte[] startTime = periodicityMap.get(0xdb);
                    MyLogger.ddLog(TAG).e("starttime is: " + BytesUtilsBE.byte2HexStr(startTime));
                    String date4 = "" + (startTime[0] & 0XFF) + (startTime[1] & 0XFF) + "00";
                    periodicity.setBegin(date4);

                    byte[] stopTime = periodicityMap.get(0xdc);
                    MyLogger.ddLog(TAG).e("stopTime is: " + BytesUtilsBE.byte2HexStr(stopTime));
                    String date5 = "" + (stopTime[0] & 0XFF) + (stopTime[1] & 0XFF) + "00";
                    periodicity.setEnd(date5);

                    byte[] validDay = periodicityMap.get(0xdd);
                    int  valid = BytesUtilsBE.byteInt(validDay);
                    //解析长度
                    int len = 0;
                    for (int index = 0; index < 32; index++) {
                        len += (valid >> index) & 1;
                    }
                    //解析具体值
                    int[] valid_days = new int[len];
                    int a = 0;
                    for (int index = 0; index < 32; index++) {
                        if (((valid >> index) & 1) == 1) {
                            valid_days[a] = index + 1;
                            a++;
                        }
                    }
                    periodicity.setValid_days(valid_days);

                    byte[] interval = periodicityMap.get(0xde);
                    periodicity.setInterval(interval[0] & 0XFF);
                    lockPwd.setPeriodicityInfo(periodicity);
                }
            }
            lockPwdList.add(lockPwd);
        }
        return lockPwdList;
    }

    /**
     * 解析开门记录
     *
     * @param data
     * @return
     */
    public static ArrayList<OpenDoorHistoryInfo> parseHistoryList(byte[] data) {
        // Takes the value of tag 0x72 from a legacy map and cuts it into fixed 22-byte records,
        // each parsed as its own legacy map. A missing 0x72 tag, or a length that is not a
        // multiple of 22, ends in an exception, since nothing here catches it.
        MyLogger.ddLog(TAG).d("stack2" + " PwdHistoryBytes byte:" + BytesUtilsBE.byte2HexStr(data));
        if (data == null || data.length < 2) return null;
        byte[] setHistoryData = parseMap(data).get(0x72);

        ArrayList<OpenDoorHistoryInfo> mDoorHistoryList = new ArrayList<>();
        int offset = 0;
        while (setHistoryData.length - offset > 0) {
            // 22 bytes fit four elements with three-byte headers and values of 1, 1, 2 and 6 bytes
            // (4 + 4 + 5 + 9), the sizes the fields below read.
            byte[] value = new byte[22];
            System.arraycopy(setHistoryData, offset, value, 0, 22);
            OpenDoorHistoryInfo openDoorHistoryInfo = new OpenDoorHistoryInfo();
            HashMap<Integer, byte[]> paramMap = parseMap(value);
            // Each field is set only when its tag is present and non-empty, so an absent field
            // keeps the model's default.
            if (paramMap != null) {
                if (paramMap.containsKey(0x75)) {
                    byte[] eventid = paramMap.get(0x75);
                    if (eventid != null && eventid.length > 0)
                        openDoorHistoryInfo.setEventid(eventid[0] & 0XFF);
                }

                if (paramMap.containsKey(0x74)) {
                    byte[] source = paramMap.get(0x74);
                    if (source != null && source.length > 0)
                        openDoorHistoryInfo.setSource(source[0] & 0XFF);
                }

                if (paramMap.containsKey(0x76)) {
                    byte[] sourceid = paramMap.get(0x76);
                    if (sourceid != null && sourceid.length > 0)
                        openDoorHistoryInfo.setSourceid(BytesUtilsBE.getShort(sourceid[0], sourceid[1]));
                }

                if (paramMap.containsKey(0x80)) {
                    byte[] time = paramMap.get(0x80);
                    if (time != null && time.length > 0) {
                        int year = time[0] & 0XFF;
                        int month = time[1] & 0XFF;
                        int day = time[2] & 0XFF;
                        int hour = time[3] & 0XFF;
                        int minute = time[4] & 0XFF;
                        int second = time[5] & 0XFF;
                        // The five strings, in declaration order, hold month, day, hour, minute
                        // and second padded to two digits. After "20" and the year byte, they form
                        // the yyyyMMddHHmmss text passed to date2TimeStamp.
                        String sHour = month < 10 ? "0" + month : "" + month;
                        String sMinute = day < 10 ? "0" + day : "" + day;
                        String sSecond = hour < 10 ? "0" + hour : "" + hour;
                        String sMillisecond = minute < 10 ? "0" + minute : "" + minute;
                        String second12 = second < 10 ? "0" + second : "" + second;

                        String date = "20" + year + sHour + sMinute + sSecond + sMillisecond + second12;

                        long timestamp = DingUtils.date2TimeStamp(date, "yyyyMMddHHmmss");
                        openDoorHistoryInfo.setTime(timestamp);
                    }
                }
            }
            offset += 22;
            mDoorHistoryList.add(openDoorHistoryInfo);
        }

        return mDoorHistoryList;
    }

    /**
     * ID2 解析开门记录
     *
     * @param data
     * @return
     */
    public static ArrayList<OpenDoorHistoryInfo> parseHistoryListIDSquare(byte[] data) {
        // ID2 twin of parseHistoryList. Records are 26 bytes, four more than the legacy 22 (one
        // more per element for the wider tag), and each record is parsed with parseMapIDSquare.
        MyLogger.ddLog(TAG).d("ID2 stack2" + " PwdHistoryBytes byte:" + BytesUtilsBE.byte2HexStr(data));
        if (data == null || data.length < 2) return null;
        byte[] setHistoryData = parseMapIDSquare(data).get(0x72);

        ArrayList<OpenDoorHistoryInfo> mDoorHistoryList = new ArrayList<>();
        int offset = 0;
        while (setHistoryData.length - offset > 0) {
            byte[] value = new byte[26];
            // A value whose length is not a multiple of 26 makes this copy throw on the last,
            // incomplete record.
            System.arraycopy(setHistoryData, offset, value, 0, 26);
            OpenDoorHistoryInfo openDoorHistoryInfo = new OpenDoorHistoryInfo();
            HashMap<Integer, byte[]> paramMap = parseMapIDSquare(value);
            if (paramMap != null) {
                if (paramMap.containsKey(0x75)) {
                    byte[] eventid = paramMap.get(0x75);
                    if (eventid != null && eventid.length > 0)
                        openDoorHistoryInfo.setEventid(eventid[0] & 0XFF);
                }

                if (paramMap.containsKey(0x74)) {
                    byte[] source = paramMap.get(0x74);
                    if (source != null && source.length > 0)
                        openDoorHistoryInfo.setSource(source[0] & 0XFF);
                }

                if (paramMap.containsKey(0x76)) {
                    byte[] sourceid = paramMap.get(0x76);
                    if (sourceid != null && sourceid.length > 0)
                        openDoorHistoryInfo.setSourceid(BytesUtilsBE.getShort(sourceid[0], sourceid[1]));
                }

                if (paramMap.containsKey(0x80)) {
                    byte[] time = paramMap.get(0x80);
                    if (time != null && time.length > 0) {
                        int year = time[0] & 0XFF;
                        int month = time[1] & 0XFF;
                        int day = time[2] & 0XFF;
                        int hour = time[3] & 0XFF;
                        int minute = time[4] & 0XFF;
                        int second = time[5] & 0XFF;
                        String sHour = month < 10 ? "0" + month : "" + month;
                        String sMinute = day < 10 ? "0" + day : "" + day;
                        String sSecond = hour < 10 ? "0" + hour : "" + hour;
                        String sMillisecond = minute < 10 ? "0" + minute : "" + minute;
                        String second12 = second < 10 ? "0" + second : "" + second;

                        String date = "20" + year + sHour + sMinute + sSecond + sMillisecond + second12;

                        long timestamp = DingUtils.date2TimeStamp(date, "yyyyMMddHHmmss");
                        openDoorHistoryInfo.setTime(timestamp);
                    }
                }
            }
            offset += 26;
            mDoorHistoryList.add(openDoorHistoryInfo);
        }

        return mDoorHistoryList;
    }

    /**
     * 解密数据
     *
     * @param EncryptionBytes
     * @param tempUUID
     * @param timestamp
     * @param key
     */
    public static HashMap<Integer, byte[]> decryptData(byte[] EncryptionBytes, String tempUUID, long timestamp, String key) {
        // Legacy decryption. The keystream is the output of AESUtil.encryptEbc on the text
        // tempUUID + timestamp under key, and each 32-byte block of the input is XORed with the
        // first 32 keystream bytes. The plain bytes are decoded into a map by
        // BleStack.originalDataToMap.
        MyLogger.ddLog(TAG).d("StackL2 decryptData");
        HashMap<Integer, byte[]> decryptionParams = null;
        if (EncryptionBytes == null || EncryptionBytes.length < 2) {
            // Null, or input under two bytes, returns null.
            return decryptionParams;
        }
        //首先分组，每个分组依次数据异或
        int block = 32;
        // The block count rounds up. 40 input bytes give (40 − 1) / 32 + 1 = 2 blocks and a
        // 64-byte buffer whose last 24 bytes are zero.
        int len = (EncryptionBytes.length - 1) / block + 1;//分组总数
        byte[] BodyBytes = new byte[len * block];
        for (int i = 0; i < BodyBytes.length; i++) {//初始化为0
            BodyBytes[i] = (byte) 0;
        }
        System.arraycopy(EncryptionBytes, 0, BodyBytes, 0, EncryptionBytes.length);
        decryptionParams = new HashMap<>();

        byte[] decryptedData = new byte[0]; //异或密钥
        // The text is tempUUID directly followed by the decimal digits of timestamp. getBytes
        // encodes it in the platform default charset.
        String count = tempUUID + timestamp; //count数据
        try {
            // A failure inside encryptEbc is printed and leaves the empty array, which sends the
            // method to the null return below.
            decryptedData = AESUtil.encryptEbc(key, count.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decryptedData != null && decryptedData.length > 0) {
            int offset = 0;
            // Each block is XORed with the same first 32 keystream bytes. The keystream must be at
            // least 32 bytes long, or the inner loop throws.
            for (int i = 0; i < BodyBytes.length / block; i++) {
                for (int j = 0; j < block; j++) {
                    BodyBytes[j + offset] ^= decryptedData[j];
                }
                if (decryptedData != null) {
                    offset += block;
                }
            }
        } else {
            return null;
        }
        // Only the first EncryptionBytes.length bytes are kept, dropping the XORed zero padding
        // before map decoding.
        byte[] destBody = new byte[EncryptionBytes.length];
        System.arraycopy(BodyBytes, 0, destBody, 0, destBody.length);

        decryptionParams.putAll(BleStack.originalDataToMap(destBody));
        return decryptionParams;
    }

    /**
     * 解密数据 新加密解密算法
     *
     * @param EncryptionBytes
     * @param tempUUID
     * @param timestamp
     * @param key
     */
    public static HashMap<Integer, byte[]> decryptDataNewProtocol(byte[] EncryptionBytes, String tempUUID, long timestamp, String key) {
        // Same XOR scheme as decryptData with 16-byte blocks and a different keystream input:
        // tempUUID from index 24, followed by the timestamp's decimal digits from index 2,
        // encrypted under key from character 16 on.
        MyLogger.ddLog(TAG).d("StackL2 decryptDataNewProtocol");
        HashMap<Integer, byte[]> decryptionParams = null;
        if (EncryptionBytes == null || EncryptionBytes.length < 2) {
            return decryptionParams;
        }
        //首先分组，每个分组依次数据异或
        int block = 16;
        int len = (EncryptionBytes.length - 1) / block + 1;//分组总数
        byte[] BodyBytes = new byte[len * block];
        for (int i = 0; i < BodyBytes.length; i++) {//初始化为0
            BodyBytes[i] = (byte) 0;
        }
        System.arraycopy(EncryptionBytes, 0, BodyBytes, 0, EncryptionBytes.length);
        decryptionParams = new HashMap<>();

        byte[] decryptedData = new byte[0]; //异或密钥
        // With a 32-character tempUUID and timestamp 1234567890, the text is the UUID's last eight
        // characters followed by "34567890", 16 characters. This line is outside the try, so a
        // tempUUID shorter than 24 characters throws to the caller. A key shorter than 16
        // characters fails inside the try and gives null.
        String count = tempUUID.substring(24) + String.valueOf(timestamp).substring(2); //count数据
        try {
            MyLogger.ddLog(TAG).e("StackL2 decryptData count:" + count);
            decryptedData = AESUtil.encryptEbc(key.substring(16), count.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keystream must now be at least 16 bytes. The block walk and the trimming follow
        // decryptData.
        if (decryptedData != null && decryptedData.length > 0) {
            int offset = 0;
            for (int i = 0; i < BodyBytes.length / block; i++) {
                for (int j = 0; j < block; j++) {
                    BodyBytes[j + offset] ^= decryptedData[j];
                }
                if (decryptedData != null) {
                    offset += block;
                }
            }
        } else {
            return null;
        }
        byte[] destBody = new byte[EncryptionBytes.length];
        System.arraycopy(BodyBytes, 0, destBody, 0, destBody.length);
        MyLogger.ddLog(TAG).d("StackL2 decryptDataNewProtocol  decryptData:" + destBody + ", decryptDataString:" + BytesUtilsBE.bytes2HexString(destBody));
        decryptionParams.putAll(BleStack.originalDataToMap(destBody));
        return decryptionParams;
    }

    /**
     * ID2 解密数据
     */
    public static HashMap<Integer, byte[]> decryptDataIDSquare(String key, byte[] ciphertext, byte[] tag, byte[] nonce) {
        // ID2 decryption through AESUtil.decryptAESCCM. Ciphertext and tag are joined in that
        // order, the key is the bytes of key from character 16 on, and nonce is passed through.
        // The plain bytes are decoded by BleStack.originalDataToMapIDSquare.
        MyLogger.ddLog(TAG).d("StackL2 decryptDataIDSquare");
        HashMap<Integer, byte[]> decryptionParams = null;
        if (ciphertext == null || ciphertext.length < 2) {
            // Null ciphertext, or ciphertext under two bytes, returns null before any decryption.
            return decryptionParams;
        }
        byte[] decryptData = new byte[0]; //解密数据
        try {
            byte[] ciphertextAndTag = new byte[ciphertext.length + tag.length];
            System.arraycopy(ciphertext, 0, ciphertextAndTag, 0, ciphertext.length);
            System.arraycopy(tag, 0, ciphertextAndTag, ciphertext.length, tag.length);
            // Any exception in this block, such as a null tag, a key string shorter than 16
            // characters or a failing decryptAESCCM, is printed and turns into a null result.
            decryptData = AESUtil.decryptAESCCM(key.substring(16).getBytes(), ciphertextAndTag, nonce);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        decryptionParams = new HashMap<>();
        MyLogger.ddLog(TAG).d("StackL2 decryptDataIDSquare  decryptData:" + decryptData + ", decryptDataString:" + BytesUtilsBE.bytes2HexString(decryptData));
        decryptionParams.putAll(BleStack.originalDataToMapIDSquare(decryptData));
        return decryptionParams;
    }

    /**
     * L2封装数据
     *
     * @param cmdid 命令字
     * @param dataMap 数据包
     * @return
     */
    public static byte[] constructL2Data(int cmdid, HashMap<Integer, byte[]> dataMap)  {
        // The header with cmdid is followed only by the map's entries, each encoded by
        // BleStack.constructData. The map is walked twice, for size and then for content, so it
        // must not change between the passes. The wire order follows HashMap iteration order.
        int allDataLength = 0;
        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            allDataLength += BleStack.constructData(entry.getKey(), entry.getValue()).length;
        }
        byte[] header = constructL2Header(cmdid);
        byte[] dest = new byte[L2_HEADER_LENGTH + allDataLength];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        //数据自头部之后写入
        int offset = L2_HEADER_LENGTH;
        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            byte[] data = BleStack.constructData(entry.getKey(), entry.getValue());
            System.arraycopy(data, 0, dest, offset, data.length);
            offset += data.length;
        }
        Log.d(TAG, "constructL2RequestRemoteServiceD: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 命令操作
     *
     * @param dataMap 数据包
     * @return
     */
    public static byte[] constructL2SetDeviceStatus(HashMap<Integer, byte[]> dataMap){
        // Same as constructL2Data with command 145. Unlike the other two
        // constructL2SetDeviceStatus overloads, it writes no 0x0A element.
        int allDataLength = 0;
        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            allDataLength += BleStack.constructData(entry.getKey(), entry.getValue()).length;
        }
        byte[] header = constructL2Header(145);
        byte[] dest = new byte[L2_HEADER_LENGTH + allDataLength];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        int offset = L2_HEADER_LENGTH;

        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            byte[] requestData = BleStack.constructData(entry.getKey(), entry.getValue());
            System.arraycopy(requestData, 0, dest, offset, requestData.length);
            offset += requestData.length;
        }

        Log.d(TAG, "constructL2SetDeviceStatus: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }


    /**
     * Decodes a status payload into a LockStatusInfo. l2_header_api 7 selects
     * BleStack.originalDataToMapIDSquare; any other value selects BleStack.originalDataToMap. Each
     * listed tag that is present with at least one byte sets one field from its first byte. Null
     * data gives null; otherwise a new object is returned in which missing tags leave fields at
     * their defaults.
     */
    public static LockStatusInfo getLockStatusInfo(byte[] data, int l2_header_api) {
        LockStatusInfo mLockStatusInfo = null;
        if(data == null){
            return mLockStatusInfo;
        }
        HashMap<Integer, byte[]> lockStatusInfos = null;
        if(l2_header_api == 7){
            lockStatusInfos = BleStack.originalDataToMapIDSquare(data);
        }else{
            lockStatusInfos = BleStack.originalDataToMap(data);
        }

        mLockStatusInfo = new LockStatusInfo();
        byte[] bytes = null;
        // Lookups use boxed int tags. Tags above 0xFF, such as 0x11C, 0x11D, 0x116 and
        // 0x121–0x123, only match when the decoder produced keys wider than one byte.
        if(lockStatusInfos.get(0xFE) != null && lockStatusInfos.get(0xFE).length > 0 ){
            //红外
            bytes = lockStatusInfos.get(0xFE);
            // The earlier tags go through BytesUtilsBE.byteToInt and the later ones through
            // bytes[0] & 0xFF. Both read only the first byte of the value.
            int infrared_status = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setInfrared_status(infrared_status);
        }
        if(lockStatusInfos.get(0xC0) != null && lockStatusInfos.get(0xC0).length > 0 ){
            //语音开关
            bytes = lockStatusInfos.get(0xC0);
            int voice_state = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setVoice_status(voice_state);
        }
        if(lockStatusInfos.get(0xC2) != null && lockStatusInfos.get(0xC2).length > 0 ){
            //音量
            bytes = lockStatusInfos.get(0xC2);
            int voice_size = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setVoice_size(voice_size);
        }
        if(lockStatusInfos.get(0xCF) != null && lockStatusInfos.get(0xCF).length > 0 ){
            //锁状态
            bytes = lockStatusInfos.get(0xCF);
            int locked_status = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setLocked_status(locked_status);
        }
        if(lockStatusInfos.get(0xBF) != null && lockStatusInfos.get(0xBF).length > 0 ){
            //报警状态
            bytes = lockStatusInfos.get(0xBF);
            int locked_status = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setLocal_warn(locked_status);
        }
        if(lockStatusInfos.get(0xB9) != null && lockStatusInfos.get(0xB9).length > 0 ){
            //本地警告状态
            bytes = lockStatusInfos.get(0xB9);
            int locked_status = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setLocal_warn_check( locked_status);
        }
        if(lockStatusInfos.get(0xE0) != null && lockStatusInfos.get(0xE0).length > 0 ){
            //背光状态
            bytes = lockStatusInfos.get(0xE0);
            int back_light_status = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setBack_light( back_light_status );
        }
        if(lockStatusInfos.get(0xF0) != null && lockStatusInfos.get(0xF0).length > 0 ){
            //乱码开关
            bytes = lockStatusInfos.get(0xF0);
            int chaotic_password_state = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setChaotic_password( chaotic_password_state );
        }
        if(lockStatusInfos.get(0x11C) != null && lockStatusInfos.get(0x11C).length > 0 ){
            bytes = lockStatusInfos.get(0x11C);
            int back_ir_enable = BytesUtilsBE.byteToInt(bytes[0]);
            mLockStatusInfo.setBack_ir_enable( back_ir_enable );
        }
        //0x73
        if(lockStatusInfos.get(0x73) != null && lockStatusInfos.get(0x73).length > 0 ){
            bytes = lockStatusInfos.get(0x73);
            mLockStatusInfo.setBacklock(bytes[0] & 0XFF);
        }
        //0x11D
        if(lockStatusInfos.get(0x11D) != null && lockStatusInfos.get(0x11D).length > 0 ){
            bytes = lockStatusInfos.get(0x11D);
            mLockStatusInfo.setMetal_touch_enable(bytes[0] & 0XFF);
        }
        if(lockStatusInfos.get(0x116) != null && lockStatusInfos.get(0x116).length > 0 ){
            bytes = lockStatusInfos.get(0x116);
            mLockStatusInfo.setLocke_error_fp_warn(bytes[0] & 0XFF);
        }
        if(lockStatusInfos.get(0x121) != null && lockStatusInfos.get(0x121).length > 0 ){
            //门未关好提示时间
            bytes = lockStatusInfos.get(0x121);
            mLockStatusInfo.setUnclosewarntime(bytes[0] & 0XFF);
        }
        if(lockStatusInfos.get(0x122) != null && lockStatusInfos.get(0x122).length > 0 ){
            //拉舌未归位提示时间
            bytes = lockStatusInfos.get(0x122);
            mLockStatusInfo.setUnlatchwarntime(bytes[0] & 0XFF);
        }
        if(lockStatusInfos.get(0x123) != null && lockStatusInfos.get(0x123).length > 0 ){
            //门锁唤醒模式
            bytes = lockStatusInfos.get(0x123);
            mLockStatusInfo.setWakeupmodel(bytes[0] & 0XFF);
        }
        return mLockStatusInfo;
    }

    /**
     * Reads version strings and a few flags from the nested map under tag 0x2F, parsed with
     * parseMapIDSquare for l2_header_api 7 and with parseMap otherwise. Returns a new
     * LockStatusInfo that stays empty when 0x2F is missing or empty. A null map throws on the
     * first lookup.
     */
    public static LockStatusInfo getLockStatusInfo(HashMap<Integer, byte[]> lockStatusInfos, int l2_header_api) {
        LockStatusInfo mLockStatusInfo = null;

        byte[] deviceinfobytes = lockStatusInfos.get(0x2F);
        mLockStatusInfo = new LockStatusInfo();
        HashMap<Integer, byte[]> deviceInfo = null;
        if(deviceinfobytes != null && deviceinfobytes.length > 0) {
            if(l2_header_api == 7){
                deviceInfo = parseMapIDSquare(deviceinfobytes);
            }else{
                deviceInfo = parseMap(deviceinfobytes);
            }

            byte[] bytes = null;
            if( deviceInfo.get(0x33) != null && deviceInfo.get(0x33).length > 0){
                bytes = deviceInfo.get(0x33);
                // Version fields are decoded with new String(bytes), which uses the platform
                // default charset.
                mLockStatusInfo.setHardware_version(new String(bytes));
            }
            if( deviceInfo.get(0x34) != null && deviceInfo.get(0x34).length > 0){
                bytes = deviceInfo.get(0x34);
                mLockStatusInfo.setApp_version(new String(bytes));
            }
            if( deviceInfo.get(0x35) != null && deviceInfo.get(0x35).length > 0){
                bytes = deviceInfo.get(0x35);
                mLockStatusInfo.setZigbee_version(new String(bytes));
            }
            if( deviceInfo.get(0x28) != null && deviceInfo.get(0x28).length > 0){
                bytes = deviceInfo.get(0x28);
                mLockStatusInfo.setBle_version(new String(bytes));
            }
            if( deviceInfo.get(0x29) != null && deviceInfo.get(0x29).length > 0){
                bytes = deviceInfo.get(0x29);
                mLockStatusInfo.setFp_version(new String(bytes));
            }
            if( deviceInfo.get(0x2A) != null && deviceInfo.get(0x2A).length > 0){
                bytes = deviceInfo.get(0x2A);
                mLockStatusInfo.setMedia_version(new String(bytes));
            }
            if( deviceInfo.get(0x2e) != null && deviceInfo.get(0x2e).length > 0){
                bytes = deviceInfo.get(0x2e);
                mLockStatusInfo.setProtocol_versiohn(new String(bytes));
            }
            // 0x73, 0x11D and 0x116 are read as in the byte-array overload, but from the nested
            // 0x2F map.
            if(deviceInfo.get(0x73) != null && deviceInfo.get(0x73).length > 0 ){
                bytes = deviceInfo.get(0x73);
                mLockStatusInfo.setBacklock(bytes[0] & 0XFF);
            }
            if(deviceInfo.get(0x11D) != null && deviceInfo.get(0x11D).length > 0 ){
                bytes = deviceInfo.get(0x11D);
                mLockStatusInfo.setMetal_touch_enable(bytes[0] & 0XFF);
            }
            if(deviceInfo.get(0x116) != null && deviceInfo.get(0x116).length > 0 ){
                bytes = deviceInfo.get(0x116);
                mLockStatusInfo.setLocke_error_fp_warn(bytes[0] & 0XFF);
            }

            if(deviceInfo.get(0x124) != null && deviceInfo.get(0x124).length > 0 ){
                //锁体版本
                bytes = deviceInfo.get(0x124);
                mLockStatusInfo.setLockbody_version(new String(bytes));
            }
        }
        return mLockStatusInfo;
    }

    /**
     * Reads theme records from the value of tag 0xB5 nested inside tag 0x45, in the format chosen
     * by l2_header_api. Each record is an ID element with a two-byte value and a state element
     * with a one-byte value, read by position with tags skipped. Any exception, including a
     * missing tag, is printed, and the records read so far are returned.
     */
    public static ArrayList<LockThemeInfo> parseThemeListIDSquare(byte[] data, int l2_header_api) {
        MyLogger.ddLog(TAG).d("ID2 stack2" + " themeBytes byte:" + BytesUtilsBE.byte2HexStr(data) + ", l2_header_version: " + l2_header_api);
        // Null, or input under two bytes, returns null rather than an empty list.
        if (data == null || data.length < 2) return null;
        ArrayList<LockThemeInfo> lockThemeInfoArrayList = new ArrayList<>();
        try{
            int offset = 0;
            if(l2_header_api == 7){
                byte[] setData = parseMapIDSquare(parseMapIDSquare(data).get(0x45)).get(0xB5);//0xb5
                while (setData.length - offset > 0) {
                    LockThemeInfo lockThemeInfo = new LockThemeInfo();
                    int themeid = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
                    // Four bytes skip the two-byte tag and two-byte length. The legacy branch
                    // below skips three.
                    offset += 4;
                    byte[] theme = new byte[2];
                    System.arraycopy(setData, offset, theme, 0, theme.length);
                    lockThemeInfo.setId(BytesUtilsBE.getShort(theme[0], theme[1]));
                    offset += 2;
                    int themestateinfo = BytesUtilsBE.getShort(setData[offset], setData[offset + 1]);
                    offset += 4;
                    byte[] valueLength = new byte[1];
                    System.arraycopy(setData, offset, valueLength, 0, valueLength.length);
                    lockThemeInfo.setState(valueLength[0] & 0xFF);
                    offset += 1;
                    lockThemeInfoArrayList.add(lockThemeInfo);
                }
            }else{
                byte[] setData = parseMap(parseMap(data).get(0x45)).get(0xB5);//0xb5
                while (setData.length - offset > 0) {
                    LockThemeInfo lockThemeInfo = new LockThemeInfo();
                    int themeid = setData[offset] & 0XFF;
                    offset += 3;
                    byte[] theme = new byte[2];
                    System.arraycopy(setData, offset, theme, 0, theme.length);
                    lockThemeInfo.setId(BytesUtilsBE.getShort(theme[0], theme[1]));
                    offset += 2;
                    int themestateinfo = setData[offset] & 0XFF;
                    offset += 3;
                    byte[] valueLength = new byte[1];
                    System.arraycopy(setData, offset, valueLength, 0, valueLength.length);
                    lockThemeInfo.setState(valueLength[0] & 0xFF);
                    offset += 1;
                    lockThemeInfoArrayList.add(lockThemeInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MyLogger.ddLog(TAG).e("parseThemeListIDSquare e: " + e);
        }

        return lockThemeInfoArrayList;
    }

    /**
     * Takes the value of tag 0x45 from an ID2 map, one level deep unlike the password and theme
     * lists, and cuts it into 26-byte records, each parsed with parseMapIDSquare. A missing 0x45
     * tag, or a length that is not a multiple of 26, throws.
     */
    public static ArrayList<NfcCardInfo> parseNfcListIDSquare(byte[] data) {
        MyLogger.ddLog(TAG).d("ID2 stack2 parseNfcListIDSquare" + " byte:" + BytesUtilsBE.byte2HexStr(data));
        if (data == null || data.length < 2) return null;
        byte[] setHistoryData = parseMapIDSquare(data).get(0x45);
        MyLogger.ddLog(TAG).d("ID2 stack2 parseNfcListIDSquare setData:" + BytesUtilsBE.byte2HexStr(setHistoryData));

        ArrayList<NfcCardInfo> mNfcCardInfoList = new ArrayList<>();
        int offset = 0;
        while (setHistoryData.length - offset > 0) {
            byte[] value = new byte[26];
            System.arraycopy(setHistoryData, offset, value, 0, 26);
            NfcCardInfo nfcCardInfo = new NfcCardInfo();
            HashMap<Integer, byte[]> paramMap = parseMapIDSquare(value);
            if (paramMap != null) {
                // Tag 0x49 gives a two-byte card id, and tag 0x11B a cid string in the platform
                // default charset. Absent tags leave the card's defaults.
                if (paramMap.containsKey(0x49)) {
                    byte[] id = paramMap.get(0x49);
                    if (id != null && id.length > 0){
                        nfcCardInfo.setId(BytesUtilsBE.getShort(id[0], id[1]));
                        MyLogger.ddLog(TAG).d("ID2 stack2 parseNfcListIDSquare card id=:" + BytesUtilsBE.getShort(id[0], id[1]));
                    }
                }
                if (paramMap.containsKey(0x11B)) {
                    byte[] cid = paramMap.get(0x11B);
                    if (cid != null && cid.length > 0) {
                        nfcCardInfo.setCid(new String(cid));
                        MyLogger.ddLog(TAG).d("ID2 stack2 parseNfcListIDSquare card cid=:" + new String(cid));
                    }
                }
            }
            offset += 26;
            mNfcCardInfoList.add(nfcCardInfo);
        }

        return mNfcCardInfoList;
    }
    public static byte[] constructL2RequestConfig_redcard(int cmd,HashMap<Integer, byte[]> dataMap) {
        // The header comes from constructL2Header_redcard, followed by the map's entries in legacy
        // element form via BleStack.constructData. It uses the same two-pass walk and hash-order
        // output as constructL2Data.
        byte[] header = constructL2Header_redcard(cmd);
        int allDataLength = 0;
        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            allDataLength += BleStack.constructData(entry.getKey(), entry.getValue()).length;
        }
        byte[] dest = new byte[L2_HEADER_LENGTH + allDataLength];
        System.arraycopy(header, 0, dest, 0, L2_HEADER_LENGTH);
        int offset = L2_HEADER_LENGTH;
        for (Map.Entry<Integer, byte[]> entry : dataMap.entrySet()) {
            byte[] requestData = BleStack.constructData(entry.getKey(), entry.getValue());
            System.arraycopy(requestData, 0, dest, offset, requestData.length);
            offset += requestData.length;
        }

        MyLogger.ddLog(TAG).d("constructL2RequestConfig_redcard: " + DingTextUtils.convertToHexString(dest));
        return dest;
    }

    /**
     * 构造L2头
     *
     * @param cmdid
     * @return
     */
    public static byte[] constructL2Header(int cmdid) {
        // The cast keeps the low eight bits of cmdid, so 145 is stored as 0x91 (the signed byte
        // −111), and parseCmd reads it back as 145 through & 0xFF. A zero second byte marks the
        // legacy format.
        byte[] data = new byte[L2_HEADER_LENGTH];
        data[0] = (byte) cmdid;
        data[1] = (byte) 0;
        return data;
    }

    /**
     * ID2 构造L2头
     *
     * @param cmdid
     * @return
     */
    public static byte[] constructL2HeaderIDSquare(int cmdid) {
        // Byte 1 is 0x70, whose upper four bits give the 7 that parseCmd treats as the ID2
        // two-byte-tag format.
        byte[] data = new byte[L2_HEADER_LENGTH];
        data[0] = (byte) cmdid;
        data[1] = (byte) 0x70;
        return data;
    }

    public static byte[] constructL2Header_redcard(int cmdid) {
        // Byte 1 is 0x40, upper four bits 4, a marker value that parseCmd reads with the legacy
        // one-byte tags.
        byte[] data = new byte[L2_HEADER_LENGTH];
        data[0] = (byte) cmdid;
        data[1] = (byte) 0x40;
        return data;
    }


    private byte[] constructL2ID2Common() {
        return null;
    }

}
