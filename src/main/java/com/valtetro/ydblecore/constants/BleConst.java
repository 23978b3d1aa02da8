/*
 * Groups the library's fixed values into nested classes: numeric BLE error codes, protocol command
 * ids, and UUID strings for the fingerprint and password services. The nested classes are inner
 * classes, but their members are compile-time constants. They can therefore be read as
 * BleConst.BleErrCode.UN_CONNECT without creating any instance.
 */
package com.valtetro.ydblecore.constants;

public class BleConst {

    /**
     * The codes run from 10001 to 10019 with no gaps, so a new code should take 10020 to keep
     * every value unique.
     */
    public class BleErrCode {
        /**
         * @Description: 未连接
         */
        public static final int UN_CONNECT = 10001;
        /**
         * @Description: 连接已断开
         */
        public static final int DISCONNECT = 10002;
        /**
         * @Description: 上一次调用未返回
         */
        public static final int ON_GOING = 10003;
        /**
         * @Description: 连接失败
         */
        public static final int CONNECT_FAIL = 10004;
        /**
         * @Description: 设置特征值通知失败
         */
        public static final int NOTIFY_FAIL = 10005;
        /**
         * @Description: 未发现制定特征值
         */
        public static final int CHARACTER_NO_LOAD = 10006;
        /**
         * @Description: 特征值读取失败
         */
        public static final int CHARACTER_READ_FAIL = 10007;
        /**
         * @Description: 特征值写入失败
         */
        public static final int CHARACTER_WRITE_FAIL = 10008;
        /**
         * @Description: 特征值、描述不可用
         */
        public static final int DISABLE = 10009;
        /**
         * @Description: 加密失败
         */
        public static final int ENCRYPT_FAIL = 10010;
        /**
         * @Description: 连接已断开，需重新建立连接
         */
        public static final int RESETED = 10011;
        /**
         * @Description: 搜索不到可用设备
         */
        public static final int FIND_NO_DEVICE = 10012;
        /**
         * @Description: 特征发现失败
         */
        public static final int CHARACTER_DISCOVER_FAIL = 10013;
        /**
         * @Description: 服务发现失败
         */
        public static final int SERVICE_DISCOVER_FAIL = 10014;
        /**
         * @Description: 解密失败
         */
        public static final int DECRYPT_FAIL = 10015;
        /**
         * @Description: 超时
         */
        public static final int TIME_OUT = 10016;
        /**
         * @Description: 收到错误的返回值
         */
        public static final int RECEIVE_DATA_WRONG = 10017;
        /**
         * @Description: 主动断开连接
         */
        public static final int DISCONNECT_ACTIVE = 10018;
        /**
         * @Description: 被动断开连接
         */
        public static final int DISCONNECT_PASSIVE = 10019;

    }


    /**
     * Command ids are given in hexadecimal.
     */
    public class CommandId {

        /**
         * @Description: 添加密码
         */
        public static final int ADD_PWD = 0x52;
    }


    /**
     * Each nested class pairs a service UUID with its characteristic UUIDs. PWD keeps the
     * characteristic used for writing apart from the one used for receiving.
     */
    public class ServiceChars {

        public class FP {
            public static final String service = "";
            public static final String char_0 = "";
        }

        public class PWD {
            public static final String service = "";
            public static final String char_write = "";
            public static final String char_receive = "";
        }
    }
}
