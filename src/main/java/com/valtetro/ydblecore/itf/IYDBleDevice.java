/*
 * Lock operations for enrolling a fingerprint or a password, without arguments.
 */
package com.valtetro.ydblecore.itf;

public interface IYDBleDevice {

    void addFingerPrint();
    void addPassword();
}
