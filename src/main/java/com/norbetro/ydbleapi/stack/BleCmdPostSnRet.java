/*
 * Holds a device reply with command id 144 whose map constructor reads four tags. Tag 35 is
 * decoded as text into device_sn, and tag 126 gives factoryState as an unsigned first byte from 0
 * to 255. Tags 144 and 156 keep the text that DingTextUtils.convertToHexString returns for their
 * bytes, rather than decoding them as characters. A missing, null or empty tag leaves its field
 * null or 0.
 */
package com.norbetro.ydbleapi.stack;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;

public class BleCmdPostSnRet extends BleCommand {

    private static final String TAG = "BleCmdPostSnRet";
    public int errorCode = -1;
    public String device_sn;
    public int factoryState;
    public String install_code;
    public String zigbee_addr;

    public BleCmdPostSnRet(){
        super();
        this.cmdid = 144;
    }

    public BleCmdPostSnRet(int seqId){
        super();
        this.seqId = seqId;
        this.cmdid = 144;
    }

    public BleCmdPostSnRet(int seqId, HashMap<Integer, byte[]> paramsMap) {
        // There is no explicit super call, so the superclass no-argument constructor runs first
        // and seqId is assigned afterwards.
        this.seqId = seqId;
        cmdid = 144;
        if (paramsMap != null) {
            if (paramsMap.containsKey(35)) {
                byte[] serialBer = paramsMap.get(35);
                if (serialBer != null && serialBer.length > 0) {
                    MyLogger.ddLog(TAG).d("device sn: "
                            + DingTextUtils
                            .convertToHexString(serialBer));
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    device_sn = new String(serialBer);
                    MyLogger.ddLog(TAG).d("sn:" + device_sn);
                }
            }

            if (paramsMap.containsKey(126)) {
                byte[] factoryStateBer = paramsMap.get(126);
                if (factoryStateBer != null && factoryStateBer.length > 0) {
                    factoryState = factoryStateBer[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("factoryState:" + factoryState);
                }
            }

            // Integer.valueOf(144) equals the key that autoboxing the literal 144 would give, so
            // this lookup behaves like the int-keyed checks above.
            if (paramsMap.containsKey(Integer.valueOf(144))) {
                byte[] installCodeBer = paramsMap.get(Integer.valueOf(144));
                if (installCodeBer != null && installCodeBer.length > 0) {
                    install_code = DingTextUtils.convertToHexString(installCodeBer);
                    MyLogger.ddLog(TAG).d("install_code:" + install_code);
                }
            }

            if (paramsMap.containsKey(Integer.valueOf(156))) {
                byte[] zigbeeAddrBer = paramsMap.get(Integer.valueOf(156));
                if (zigbeeAddrBer != null && zigbeeAddrBer.length > 0) {
                    zigbee_addr = DingTextUtils.convertToHexString(zigbeeAddrBer);
                    MyLogger.ddLog(TAG).d("zigbee_addr:" + zigbee_addr);
                }
            }
        }
    }
}
