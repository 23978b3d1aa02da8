/*
 * Holds one parsed reply frame; fields stay at -1 or null until a parser such as BleStack.unpack
 * fills them.
 */
package com.valtetro.ydblecore.itf;

import com.valtetro.ydblecore.protocol.KLV;

import java.util.List;

public class YDBleResponse {

    /**
     * 返回包的序列号
     */
    public int ackSeqId = -1;

    /**
     * 当收到ack时设置为true
     */
    public boolean isAck;

    /**
     * 错误码
     */
    public int errCode = -1;
    public int commandId = -1;
    public List<KLV> klvs;

    public byte[] rawData;
}
