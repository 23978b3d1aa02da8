/*
 * Holds a device reply with command id 1 and sets seqId through one of three constructors.
 * errorCode starts at -1.
 */
package com.norbetro.ydbleapi.stack;

import java.util.HashMap;

public class BleCmdPostServerRet extends BleCommand {
    public int errorCode = -1;

    public BleCmdPostServerRet() {
        super();
        this.cmdid = 1;
    }

    public BleCmdPostServerRet(int seqId) {
        super();
        this.seqId = seqId;
        this.cmdid = 1;
    }

    public BleCmdPostServerRet(int seqId, HashMap<Integer, byte[]> map) {
        super(seqId);
        this.cmdid = 1;
    }
}
