/*
 * Base type for command messages, plus the dispatcher that turns a received command id and its
 * tag-to-bytes map into a reply object. parseCommand picks a reply class per id, for 0x81 and 0x86
 * looking inside params to choose between two classes, and returns null for unknown ids. cmdid and
 * l1_header_transport_flag are static, so they are shared by all instances, and the transport flag
 * must be set before a 0x01 reply is parsed.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCommand extends BleMessage{

    private static final String TAG = BleCommand.class.getSimpleName();
    public byte[] nonce;
    public int lockInfoType;
    public byte[] data;
    public byte[] through_data;

    public int l1_header_version;
    /**
     * Static and read by parseCommand for id 0x01; a value of 0x01 makes the caller's object come
     * back unchanged.
     */
    public static int l1_header_transport_flag;
    public int l2_header_version;
    public int l2_header_direction;

    //命令 id
    public static int cmdid;

    public BleCommand(){
        msgType = MSG_TYPE_CMD;
    }
    public BleCommand(int seqId){
        super(seqId);
        msgType = MSG_TYPE_CMD;
    }


    /**
     * Example: cmd 0x86 with tag 10 = {0x2D} gives a BleCmdIntelligentKeyInfoRet, while tag 10 =
     * {0x30} or no tag 10 gives a BleCmdPostDeviceRet. Ids 0x81 and 0x86 read params without a
     * null check, so params must be non-null for them.
     */
    public static BleCommand parseCommand(int cmd, BleCommand bleCommand, HashMap<Integer, byte[]> params, int seqid){
        MyLogger.ddLog(TAG).d("parseCommand: command id = " + cmd + ", seqId = " + seqid);
        cmdid = cmd;
        switch (cmd) {
            case 0x01:
                // keep the passed command when the transport flag is set
                if(l1_header_transport_flag != 0x01){
                    bleCommand = new BleCmdRequestConfigRet(seqid, params);
                }
                break;
            case 0x02:
                bleCommand = new BleCmdEncryptRet(0x02, seqid, params);
                break;
            case 0x03:
                bleCommand = new BleCmdEncryptRet(0x03, seqid, params);
                break;
            case 0x04:
                bleCommand = new BleCmdUnlockRet(seqid, params);
                break;
            case 0x05:
                bleCommand = new BleCmdUuidRet(seqid, params);
                break;
            case 0x81:
                // Tag 1 present marks a send-uuid reply with lockInfoType 1; otherwise the body is
                // parsed as a config reply with lockInfoType 2.
                if(params.containsKey(1)){
                    bleCommand = new BleCmdSendUuidRet(seqid,params);
                    bleCommand.lockInfoType =1;
                    MyLogger.ddLog(TAG).d("发送uuid返回");
                }else {
                    bleCommand = new BleCmdRequestConfigRet(seqid, params);
                    bleCommand.lockInfoType =2;
                }
                break;
            case 0x86:
                if(isGetIntelligentKeyInfo(params)){
                    bleCommand = new BleCmdIntelligentKeyInfoRet(seqid, params);
                }else {
                    bleCommand = new BleCmdPostDeviceRet(seqid,params);
                }

                break;
            case 0x8B:
                bleCommand = new BleCmdEncryptRet(0x8B, seqid, params);
                break;
            case 0x90:
                bleCommand = new BleCmdPostSnRet(seqid,params);
                break;
            case 0x91:
                bleCommand = new BleCmdEncryptRet(0x91,seqid,params);
                break;
            case 0xA0:
                bleCommand = new BleCmdPostBindStepRet(seqid,params);
                break;
            case 0xA1:
                bleCommand = new BleCmdSignErrorRet(seqid,params);
                break;

            default:
                // Unknown ids discard the passed command and return null.
                bleCommand = null;
                break;
        }


        return bleCommand;
    }

    private static boolean isGetIntelligentKeyInfo(HashMap<Integer, byte[]> params){
        boolean isGetIntelligentKeyInfo = false;

        if(params.containsKey(10)){
            byte[] cmd = params.get(10);
            if(cmd!=null && cmd.length>0){
                // Only the first byte of tag 10 is compared, against a fixed set of nine values.
                int ble_cmd = cmd[0] & 0xff;
                MyLogger.ddLog(TAG).d("ble_cmd:" + ble_cmd);
                if(ble_cmd == 0x2D || ble_cmd == 0x2C || ble_cmd == 0x2E ||ble_cmd == 0x36
                        || ble_cmd == 0x45 || ble_cmd == 0x46 || ble_cmd == 0x47
                        || ble_cmd == 0x4A || ble_cmd == 0x4B){
                    isGetIntelligentKeyInfo = true;
                }

            }

        }

        return isGetIntelligentKeyInfo;
    }


}
