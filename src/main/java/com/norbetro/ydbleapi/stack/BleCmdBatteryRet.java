/*
 * Holds a device reply with command id 145, and the map constructor fills its fields from a
 * tag-to-bytes map. Tag 3 goes through BytesUtilsBE.byteInt into timeStamp, while tags 1 and 16
 * each take only their first byte as an unsigned value from 0 to 255. A tag that is missing, null
 * or empty leaves its field at the default, so errorCode and battery stay -1 and timeStamp stays
 * 0.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.norbetro.ydbleapi.util.DingTextUtils;

import java.util.HashMap;

public class BleCmdBatteryRet extends BleCommand {
    private static final String TAG = "BleCmdBatteryRet";

    /**
     * -1 can only mean "not reported", because a parsed value is masked into the range 0 to 255
     * and so can never be -1.
     */
    public int errorCode = -1;
    public int battery = -1;
    public long timeStamp;

    public BleCmdBatteryRet() {
        super();
        this.cmdid = 145;
    }

    public BleCmdBatteryRet(int seqId) {
        super();
        this.seqId = seqId;
        this.cmdid = 145;
    }

    public BleCmdBatteryRet(int seqId, HashMap<Integer, byte[]> map) {
        super(seqId);
        this.cmdid = 145;
        if (map != null) {
            if (map.containsKey(3)) {
                byte[] timeStampBer = map
                        .get(3);
                if (timeStampBer != null && timeStampBer.length > 0) {
                    Log.d(TAG, "timeStamp: "
                            + DingTextUtils.convertToHexString(timeStampBer));
                    timeStamp = BytesUtilsBE.byteInt(timeStampBer);
                }
            }
            if (map.containsKey(1)) {
                byte[] errorCodeBer = map
                        .get(1);
                if (errorCodeBer != null && errorCodeBer.length > 0) {
                    Log.d(TAG, "errorCode: "
                            + DingTextUtils.convertToHexString(errorCodeBer));
                    errorCode = errorCodeBer[0] & 0xFF;
                }
            }
            if (map.containsKey(16)) {
                byte[] batteryBer = map
                        .get(16);
                if (batteryBer != null && batteryBer.length > 0) {
                    Log.d(TAG, "battery: "
                            + DingTextUtils.convertToHexString(batteryBer));
                    battery = batteryBer[0] & 0xFF;
                }
            }
        }
    }
}
