/*
 * Decodes a command-145 message from a map of integer tags to byte arrays into public fields: tag
 * 3 feeds timeStamp, tag 1 feeds errorCode and tag 16 feeds battery. Each tag is read only when
 * present with a non-empty value. Otherwise the field keeps its initial value: -1 for errorCode
 * and battery, 0 for timeStamp.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdBatteryRet extends BleCommand {
    private static final String TAG = "BleCmdBatteryRet";

    public int errorCode = -1;
    public int battery = -1;
    public long timeStamp;

    public BleCmdBatteryRet() {
        this.cmdid = 145;
    }

    public BleCmdBatteryRet(int seqId) {
        this.seqId = seqId;
        this.cmdid = 145;
    }

    /**
     * The params map is only read, never changed. A null map leaves every field at its default.
     */
    public BleCmdBatteryRet(int seqId, HashMap<Integer, byte[]> params) {
        super(seqId);
        this.cmdid = 145;

        if (params != null) {

            if (params.containsKey(3)) {
                byte[] byteArray = params.get(3);
                if (byteArray != null && byteArray.length > 0) {
                    MyLogger.ddLog(TAG).d("timeStamp: " + DingTextUtils.convertToHexString(byteArray));
                    timeStamp = BytesUtilsBE.byteInt(byteArray);
                }
            }

            if (params.containsKey(1)) {
                byte[] byteArray = params.get(1);
                if (byteArray != null && byteArray.length > 0) {
                    MyLogger.ddLog(TAG).d("errorCode: " + DingTextUtils.convertToHexString(byteArray));
                    // Only the first byte is used, masked with 0xFF so it reads as 0 to 255. For
                    // example, byte 0xC8 gives 200 rather than -56.
                    errorCode = byteArray[0] & 0xFF;
                }
            }

            //电池电量
            if (params.containsKey(16)) {
                byte[] byteArray = params.get(16);
                if (byteArray != null && byteArray.length > 0) {
                    MyLogger.ddLog(TAG).d("battery: " + DingTextUtils.convertToHexString(byteArray));
                    battery = byteArray[0] & 0xFF;
                }
            }
        }
    }
}
