/*
 * Base for one lock command whose subclass supplies the command id, the KLVs built from input data
 * and the UUIDs to send and receive on. Construction runs init, which packs the full outgoing
 * frame through the protocol stack; reply chunks gather in a fixed buffer through receiveData,
 * which reparses it after each chunk.
 */
package com.valtetro.ydblecore.itf;

import com.valtetro.ydblecore.protocol.KLV;
import com.valtetro.ydblecore.protocol.stack.BleStack;

import java.util.List;

public abstract class YDBleRequest<D, R extends YDBleResponse, LR extends YDBleResponse> {

    /**
     * The two-argument constructor keeps REQUEST_TYPE_DEFAULT; the three-argument one sets type
     * before init runs.
     */
    public static final int REQUEST_TYPE_DEFAULT = 0X64;
    public static final int REQUEST_TYPE_FORCE = 0X65;
    public static final int REQUEST_TYPE_WAIT = 0X66;

    public List<KLV> sendDataKLV;

    public YDBleCallback.RequestCallback<R,LR> callback;
    public byte[] sendDataBuffer;
    public int sendSeqId = -1;
    public long createTime = -1L;
    public long sendTime = -1L;
    public int sendDataOffset = 0;
    public final static int DEFAULT_MTU = 20;
    public int mtu = DEFAULT_MTU;

    /**
     * A reply can total at most RESPONSE_MAX_SIZE bytes, since receiveData rejects any chunk that
     * would pass it.
     */
    public static final int RESPONSE_MAX_SIZE = 500;
    public int receiveDataLength = 0;
    public byte[] receiveDataBuffer = new byte[RESPONSE_MAX_SIZE];
    public List<KLV> receiveDataKLV;
    public int receiveSeqId = -1;
    public int type = REQUEST_TYPE_DEFAULT;

    protected YDBleRequest(D data, YDBleCallback.RequestCallback<R,LR> callback) {
        init(data, callback);
    }

    protected YDBleRequest(D data, int type, YDBleCallback.RequestCallback<R,LR> callback) {
        this.type = type;
        init(data, callback);
    }

    /**
     * Runs from the superclass constructor, so the subclass's getKLVs and getCommandId execute
     * before its own fields are initialized and must work from data and constants alone.
     */
    public void init(D data, YDBleCallback.RequestCallback<R,LR> callback) {
        createTime = System.currentTimeMillis();
        sendDataKLV = getKLVs(data);
        // The frame is built once; later edits to sendDataKLV leave sendDataBuffer as it was
        // unless init runs again.
        sendDataBuffer = getStacker().packet(getCommandId(), sendDataKLV);
        sendDataOffset = 0;
        this.callback = callback;
    }

    public ProtocolStack getStacker() {
        return BleStack.getInstance();
    }

    public static boolean isSameSendServiceChar(YDBleRequest r1, YDBleRequest r2) {

        return r1.getSendServiceUUID().equals(r2.getSendServiceUUID())
                && r1.getSendCharUUID().equals(r2.getSendCharUUID());
    }

    public static boolean isSameSendServiceChar(YDBleRequest r1, String serviceUUID, String charUUID) {
        return r1.getSendServiceUUID().equals(serviceUUID) && r1.getSendCharUUID().equals(charUUID);
    }


    public static boolean isSameSendServiceChar(String sServiceUUID, String sCharUUID, String rServiceUUID, String rCharUUID) {

        return sServiceUUID.equals(rServiceUUID) && sCharUUID.equals(rCharUUID);
    }

    public static boolean isSameCommand(YDBleRequest r1, YDBleRequest r2) {
        return r1.getSendServiceUUID().equals(r2.getSendServiceUUID())
                && r1.getSendCharUUID().equals(r2.getSendCharUUID())
                && r1.getCommandId() == r2.getCommandId();
    }


    /**
     * Returns null with the buffer untouched when value is null, the length is negative or the
     * chunk would overflow: holding 490 bytes, a 20-byte chunk exceeds the 10 left. Otherwise it
     * appends and unpacks the whole 500-byte array, unfilled tail included.
     */
    public static YDBleResponse receiveData(YDBleRequest request, byte[] value) {
        // append the received chunk to the receive buffer
        if (value == null || request.receiveDataLength < 0
                || value.length > request.receiveDataBuffer.length - request.receiveDataLength) {
            return null;
        }
        System.arraycopy(value, 0, request.receiveDataBuffer, request.receiveDataLength, value.length);
        request.receiveDataLength += value.length;
        return request.getStacker().unpack(request.receiveDataBuffer);
    }

    public abstract List<KLV> getKLVs(D data);

    public abstract int getCommandId();

    public abstract R parseKLVs(List<KLV> klvs);

    public abstract String getSendServiceUUID();

    public abstract String getSendCharUUID();

    public abstract boolean isWriteWithoutResponse();

    public abstract String getReceiveServiceUUID();

    public abstract String getReceiveCharUUID();

    /**
     * Gives the same text as toString, so a request's toString equals toMapKey of its send UUIDs.
     */
    public static String toMapKey(String serviceUUID, String charUUID) {
        return "YDBleRequest{" +
                "service:" + serviceUUID +
                ",char:" + charUUID +
                '}';
    }

    @Override
    public String toString() {
        return "YDBleRequest{" +
                "service:" + getSendServiceUUID() +
                ",char:" + getSendCharUUID() +
                '}';
    }
}
