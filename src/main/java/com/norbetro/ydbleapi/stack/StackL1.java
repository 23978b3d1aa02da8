/*
 * Frames outgoing payloads and unframes incoming data using an 8-byte header: magic 0xab, a flag
 * byte, a two-byte payload length, a two-byte CRC16 of the payload, and a two-byte sequence id.
 * The two request builders differ only in the flag byte (0x00 or 0x40) and in logging, and they
 * share one static sequence counter. constructAck emits a header-only frame with flag bit 3 set,
 * which parseMsg recognises and returns as a BleAck. All other frames are checked for length and
 * CRC, and they come back as a generic BleCommand holding the raw payload in data.
 */
package com.norbetro.ydbleapi.stack;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

public class StackL1 {
	private static final String TAG = "StackL1";
	
    public static final int L1_HEADER_LENGTH = 8;

    public static final int L1_HEADER_RET_CODE_ERROR = -1;
    public static final int L1_HEADER_RET_CODE_ACK = 1;
    public static final int L1_HEADER_RET_CODE_REQ = 2;

    public static final int L1_MAGIC_NUMBER = 0xab;

    private static final int PAYLOAD_OFFSET = 8;

    /**
     * Shared by both request builders: each request writes the current value into bytes 6..7, then
     * advances it by one.
     */
    private static int seqId = 0;

    public static byte[] constructRequest(byte[] payload) {
        int size = payload.length;
        // Example: a 3-byte payload gives an 11-byte frame, with the payload at offsets 8..10 and
        // the length bytes encoding 3.
        byte[] request = new byte[L1_HEADER_LENGTH + size];
        byte flag = (byte) 0x00;
        request[0] = (byte) L1_MAGIC_NUMBER;
        request[1] = flag;
        System.arraycopy(BytesUtilsBE.shortBytes(size), 0, request, 2, 2);
        // The CRC covers only the payload, not the header, which matches the check in parseMsg.
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(payload)), 0, request, 4, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(seqId), 0, request, 6, 2);
        // seqid 自增1
        seqId ++;

        System.arraycopy(payload, 0, request, PAYLOAD_OFFSET, payload.length);
        return request;
    }
    
    public static byte[] constructRequest_redcard(byte[] payload) {
        int size = payload.length;
        byte[] request = new byte[L1_HEADER_LENGTH + size];
        // Apart from logging, this flag value is the only difference from constructRequest.
        byte flag = (byte) 0x40;
        request[0] = (byte) L1_MAGIC_NUMBER;
        request[1] = flag;
        System.arraycopy(BytesUtilsBE.shortBytes(size), 0, request, 2, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(payload)), 0, request, 4, 2);
        System.arraycopy(BytesUtilsBE.shortBytes(seqId), 0, request, 6, 2);
        // seqid 自增1
        seqId ++;

        System.arraycopy(payload, 0, request, PAYLOAD_OFFSET, payload.length);
        
        MyLogger.ddLog(TAG).d("constructL2RequestConfig_redcard-l1: " + DingTextUtils.convertToHexString(request));
        
        return request;
    }

    public static BleMessage parseMsg(byte[] data){
		MyLogger.ddLog(TAG).d("StackL1 BleMessage data: " + DingTextUtils.convertToHexString(data));

    	// Null input, or input shorter than the header, returns null before any field is read.
    	if(data != null && data.length >= PAYLOAD_OFFSET){
    		int magic = data[0] & 0xff;

    		if(magic != StackL1.L1_MAGIC_NUMBER){
    			MyLogger.ddLog(TAG).w("StackL1 parseMsg magic error: " + magic);

    			return null;
    		}

    		int flag = data[1] & 0xff;
    		//判断是ACK包 (1000)
    		int ackFlag = (flag >> 3) & 0x01;
    		MyLogger.ddLog(TAG).d("StackL1 data[6]: " + (data[6] & 0xff));
    		MyLogger.ddLog(TAG).d("StackL1 data[7]: " + (data[7] & 0xff));
    		
    		int seqId = BytesUtilsBE.getShort(data[6], data[7]);
    		MyLogger.ddLog(TAG).d("StackL1 BleMessage seqId: " + seqId);
    		MyLogger.ddLog(TAG).d("StackL1 ackFlag: " + ackFlag);
    		// An ack carries only its seqId; its length and CRC bytes are not checked.
    		if(ackFlag == StackL1.L1_HEADER_RET_CODE_ACK){
    			return new BleAck(seqId);
    		} else{
    			BleCommand cmd = new BleCommand();

    			int dataLen = BytesUtilsBE.getShort(data[2], data[3]);


				// Error handle
                if((data.length - (dataLen + StackL1.L1_HEADER_LENGTH)) < 0){
                    // Bytes beyond the declared length are accepted and ignored; e.g. dataLen 5
                    // needs at least 13 bytes in total.
                    MyLogger.ddLog(TAG).w("StackL1 parseMsg len error, payloadLen len=" + dataLen + ", data len=" + data.length);
                    return null;
                }


                // Parse payload
                byte[] payload = new byte[dataLen];
				System.arraycopy(data, PAYLOAD_OFFSET, payload, 0, dataLen);

				// Compute CRC
				int expectedCRC = BytesUtilsBE.getShort(data[4], data[5]);
				int calculatedCRC = CRC16.getCrc(payload);
				if(expectedCRC != calculatedCRC){
					MyLogger.ddLog(TAG).w("StackL1 parseMsg crc error, crcIn=" + expectedCRC + ", crcCalculate=" + calculatedCRC);
					// On a mismatch the command is returned with errorCode set and data still
					// null, so callers must check errorCode before using data.
					cmd.errorCode = BleMessage.ERROR_CODE_CRC_ERROR;
					return cmd;
				}

				cmd.data = payload;
    			// Same value as the local seqId above, read again from bytes 6 and 7.
    			cmd.seqId = BytesUtilsBE.getShort(data[6], data[7]);

    			MyLogger.ddLog(TAG).d("StackL1 cmd.seqId: " + cmd.seqId + ", cmd.msgtype: " + cmd.msgType);
    			return cmd;
    		}
    	}else{
    		return null;
    	}
    }

    /**
     * Builds an 8-byte frame with flag 0x08, which parseMsg reads as an ack. The length and CRC
     * bytes stay zero, and the shared request counter is not touched; the caller supplies the
     * seqId being acknowledged.
     */
    public static byte[] constructAck(int seqId, boolean ackOk){
        byte[] ack = new byte[L1_HEADER_LENGTH];
        int flag = 0x08;
        ack[0] = (byte) L1_MAGIC_NUMBER;
        ack[1] = (byte) flag;
        System.arraycopy(BytesUtilsBE.shortBytes(seqId), 0, ack, 6, 2);
        return ack;
    }

}
