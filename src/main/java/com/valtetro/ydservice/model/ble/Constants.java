package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

/** Error codes of the BLE lock calls. */
public class Constants implements Serializable {
    public static int YD_BLE_ERROR_CODE_TIMESTAMP_ERROR = 5003;

}
