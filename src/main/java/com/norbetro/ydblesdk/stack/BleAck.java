/*
 * Builds an acknowledgement message of type 1, with or without a sequence id.
 */
package com.norbetro.ydblesdk.stack;

public class BleAck extends BleMessage {
	public BleAck(){
		msgType = 1;
	}
	
	public BleAck(int seqId){
		this.msgType = 1;
		this.seqId = seqId;
	}
}
