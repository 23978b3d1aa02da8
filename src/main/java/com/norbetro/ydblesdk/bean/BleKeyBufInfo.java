package com.norbetro.ydblesdk.bean;

import java.io.Serializable;

/**
 * The key buffer the server returns with a BLE token.
 */
public class BleKeyBufInfo implements Serializable {

    private int type;
}
