package com.valtetro.ydblecore.itf;

import com.valtetro.ydblecore.protocol.KLV;

import java.util.List;

/**
 * 锁通信协议栈，负责对协议的打包和解析
 */
public interface ProtocolStack {

    /**
     * 将数据包装成发送的数据
     * @param commandId
     * @param klvs
     * @return
     */
    byte[] packet(int commandId, List<KLV> klvs);


    /**
     * 解析从锁返回的数据
     * @param data
     * @return
     */
    YDBleResponse unpack(byte[] data);
}
