package com.valtetro.ydblecore.itf;

import com.valtetro.ydblecore.coreImpl.YDBaseLock;

/**
 * 一代锁的蓝牙管理接口
 */

public interface IYDBleManager extends IBaseBle {

    /**
     * 和锁蓝牙绑定
     *
     * @param bindCallback
     */
    void bindLock(YDBleCallback.BindCallback bindCallback);


    /**
     * 通过网关与锁绑定
     *
     * @param bindCallback
     */
    void bindLockWithGateway(YDBleCallback.BindCallback bindCallback);


    /**
     * 根据mac 创建设备
     *
     * @param mac
     * @return
     */
    YDBaseLock getDevice(String mac);

}
