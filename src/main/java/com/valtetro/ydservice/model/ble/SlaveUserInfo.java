/*
 * Serializable bean wrapping one YDPermission reference, null until setPermission runs; the getter
 * returns the same object.
 */
package com.valtetro.ydservice.model.ble;

import java.io.Serializable;

public class SlaveUserInfo implements Serializable {
    private YDPermission permission;

    public YDPermission getPermission() {
        return permission;
    }

    public void setPermission(YDPermission permission) {
        this.permission = permission;
    }

}
