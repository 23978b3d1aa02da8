/*
 * Single entry point that hands a built YDBleRequest to a device.
 */
package com.valtetro.ydblecore.itf;

public interface IYDBaseBleDevice {

    void executeRequest(YDBleRequest request);
}
