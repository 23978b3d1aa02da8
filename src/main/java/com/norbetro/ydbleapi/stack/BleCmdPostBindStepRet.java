/*
 * Holds a device reply with command id 160. The map constructor reads only tag 172 and takes its
 * first byte as lock_bind_step_num, an unsigned value from 0 to 255 (byte 0x03 gives 3, byte 0xFF
 * gives 255).
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.norbetro.ydbleapi.util.DingTextUtils;

import java.util.HashMap;

public class BleCmdPostBindStepRet extends BleCommand {
    private static final String TAG = "BleCmdPostBindStepRet";

    public int errorCode = -1;
    /**
     * Stays 0 when tag 172 is missing, null or empty.
     */
    public int lock_bind_step_num;

    public BleCmdPostBindStepRet(){
        super();
        this.cmdid = 160;
    }

    public BleCmdPostBindStepRet(int seqId){
        super();
        this.seqId = seqId;
        cmdid = 160;
    }

    public BleCmdPostBindStepRet(int seqId, HashMap<Integer, byte[]> paramsMap ) {
        // There is no explicit super call, so the superclass no-argument constructor runs before
        // seqId is set.
        this.seqId = seqId;
        cmdid = 160;
        if(paramsMap != null){
            if(paramsMap.containsKey(172)) {
                byte[] bind_number_data = paramsMap.get(172);
                if (bind_number_data != null && bind_number_data.length > 0) {
                    Log.d(TAG, "device sn: " + DingTextUtils.convertToHexString(bind_number_data));
                    lock_bind_step_num = bind_number_data[0] & 0xFF;
                    Log.d(TAG, "lock_bind_step_num:" + lock_bind_step_num);
                }
            }
        }
    }
}
