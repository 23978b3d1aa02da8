/*
 * Holds one process-wide, mutable UserInfo4C instance in a static field.
 */
package com.norbetro.ydbleapi.common;

import com.valtetro.ydservice.model.ble.UserInfo4C;

public class GlobalParam {

    public static UserInfo4C mUserInfo4C = new UserInfo4C();
}
