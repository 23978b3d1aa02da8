/*
 * Defines a stage report made of a negative integer stage code and an optional payload, plus a
 * fixed table that maps each code to a Chinese progress label. The codes are grouped in bands of
 * negative thousands: connection, binding, keypad key exchange and unbinding, history sync,
 * fingerprint enrolment, gateway polling, and lock and keypad OTA. Both static toString overloads
 * turn a code into its label through one switch, and the payload never takes part in that lookup.
 */
package com.norbetro.ydblesdk.openapi;

/**
 * Carrier for one progress event, where T is whatever extra data the sender attaches to the stage;
 * the class places no constraint on it.
 */
public class YDStage<T> {
    /**
     * Stage code, expected to be one of the constants below; the field is public and mutable, so
     * toString reads whatever value it holds at call time.
     */
    public int code;
    /**
     * Optional payload for the stage; stays null when the one-argument constructor is used.
     */
    public T object;

    /**
     * Builds a stage with only a code, leaving object at its default null, for stages that carry
     * no data.
     */
    public YDStage(int code) {
        this.code = code;
    }

    /**
     * Builds a stage with a code and its payload; passing a null object gives the same state as
     * the one-argument constructor.
     */
    public YDStage(int code, T object) {
        this.code = code;
        this.object = object;
    }

    /**
     * Bluetooth stages occupy -1000 to -1003, listed in the order scanning, found, lock connected,
     * keypad connected.
     */
    static public final int BLE_STAGE_SCANNING = -1000; // 正在扫描设备

    static public final int BLE_STAGE_FOUND = -1001; // 发现设备

    static public final int BLE_STAGE_CONNECTED = -1002; // 连接门锁成功

    static public final int BLE_STAGE_KEYPAD_CONNECTED = -1003; // 连接Keypad成功

    /**
     * Binding stages use the -2000 band; every value must differ from all other constants because
     * each one is a case label in the switch below, where equal values would fail to compile.
     */
    static public final int BIND_STAGE_INPUT_ADMIN_PASSWORD = -2000; // 请在门锁面板输入初始密码
    static public final int BIND_STAGE_GETTING_LOCK_INFO = -2001; // 正在获取设备信息
    static public final int BIND_STAGE_BINDING = -2002; // 正在绑定设备
    static public final int BIND_STAGE_SYNCHRONIZING_DATA = -2003; // 正在同步数据
    static public final int BIND_STAGE_REGISTER_FINISH = -2004; // 注册完成
    static public final int BIND_STAGE_CREATE_ADMIN_PASSWORD = -2005; // 请下发初始密码
    /**
     * The wrong-password stages count down: -2006 leaves two attempts, -2007 leaves one, -2008
     * leaves none, and -2009 marks a passed check.
     */
    static public final int BIND_STAGE_INPUT_PASSWORD_2_CHANCE = -2006; // 密码输入错误，还有两次机会
    static public final int BIND_STAGE_INPUT_PASSWORD_1_CHANCE = -2007; // 密码输入错误，还有一次机会
    static public final int BIND_STAGE_INPUT_PASSWORD_NO_CHANCE = -2008; // 密码输入错误
    static public final int BIND_STAGE_INPUT_PASSWORD_PASS = -2009; // 验证输入初始密码通过


    /**
     * Gateway binding stages continue the band from -2010; no constant is -2014, so the values
     * jump from -2013 to -2015.
     */
    static public final int BIND_STAGE_CHECK_CENTER = -2010; // 检测网关在线
    static public final int BIND_STAGE_BIND_CENTER = -2011; // 关联网关与用户关系
    static public final int BIND_STAGE_CENTER_REGISTER_FINISH = -2012; // 注册网关
    static public final int BIND_STAGE_NO_CENTER_INFO = -2013; // 暂时记录不存在
    static public final int BIND_STAGE_NO_ADMIN_PWD = -2015; // 门锁未设置初始密码
    static public final int BIND_STAGE_CONNECTING_CENTER = -2016; // 正在连接网关
    static public final int BIND_STAGE_REGISTERING_DEVICE_INFO = -2017; // 正在注册设备信息
    /**
     * Unlike the surrounding progress stages, this code stands for a consent question to the user,
     * and its label is the question text itself.
     */
    static public final int BIND_STAGE_BIND_CHANNEL_ASK = -2018; // 是否同意由鹿客和四川电信共同为您的居家安全提供数据服务

    /**
     * Key delivery to keypad and lock uses -5000 and -5001, while keypad removal uses -5011 and
     * -5012, keeping bind and unbind results apart in one band.
     */
    static public final int BIND_STAGE_SEND_KEY_TO_KEYPAD_SUCCESS = -5000; // 发送key到keypad成功
    static public final int BIND_STAGE_SEND_KEY_TO_LOCK_SUCCESS = -5001; // 发送key到门锁成功


    static public final int UNBIND_STAGE_DELETE_KEYPAD_FROM_LOCK_SUCCESS = -5011; // 从门锁删除keypad成功
    static public final int UNBIND_STAGE_DELETE_KEYPAD_FROM_SERVER_SUCCESS = -5012; // 解绑keypad成功


    /**
     * The label only names this stage and contains no count.
     */
    static public final int HISTORY_STAGE_CUR_COUNT = -4000; // 当前已同步到的历史纪录数量

    /**
     * Fingerprint prompts follow ADD_FP_STAGE_INPUT_n = -2999 - n for n from 0 to 12, so n = 0
     * gives -2999, n = 2 gives -3001 and n = 12 gives -3011.
     */
    static public final int ADD_FP_STAGE_INPUT_0 = -2999; // 开始录制指纹
    static public final int ADD_FP_STAGE_INPUT_1 = -3000; // 开始录制指纹
    static public final int ADD_FP_STAGE_INPUT_2 = -3001; // 请第2次录入指纹
    static public final int ADD_FP_STAGE_INPUT_3 = -3002; // 请第3次录入指纹
    static public final int ADD_FP_STAGE_INPUT_4 = -3003; // 请第4次录入指纹
    static public final int ADD_FP_STAGE_INPUT_5 = -3004; // 请第5次录入指纹
    static public final int ADD_FP_STAGE_INPUT_6 = -3005; // 请第6次录入指纹
    static public final int ADD_FP_STAGE_INPUT_7 = -3006; // 请第7次录入指纹
    static public final int ADD_FP_STAGE_INPUT_8 = -3007; // 请第8次录入指纹
    static public final int ADD_FP_STAGE_INPUT_9 = -3008; // 请第9次录入指纹
    static public final int ADD_FP_STAGE_INPUT_10 = -3009; // 请第10次录入指纹
    static public final int ADD_FP_STAGE_INPUT_11 = -3010; // 请第11次录入指纹
    static public final int ADD_FP_STAGE_INPUT_12 = -3011; // 请第12次录入指纹
    /**
     * Finish, current-step and name-input stages continue the fingerprint run at -3012, -3013 and
     * -3014, right after the twelfth prompt.
     */
    static public final int ADD_FP_STAGE_INPUT_FINISH = -3012; // 录制完成
    static public final int ADD_FP_STAGE_INPUT_CURRENT_STEP = -3013; // 录入指纹的当前步骤
    static public final int ADD_FP_INPUT_NAME = -3014; // 输入指纹名称

    /**
     * Gateway network-join polling stage, the only code in the -7000 band.
     */
    static public final int CENTER_IN_NET_STAGE_WAIT = -7000; //轮询检测网关是否入网成功

    /**
     * Lock OTA stages split into file handling (-6000, -6001) and transfer to the lock (-6010 to
     * -6014).
     */
    static public final int OTA_STAGE_FILE_DOWNLOAD_PERCENT = -6000; //蓝牙OTA文件下载进度 percent %
    static public final int OTA_STAGE_FILE_DOWNLOAD_VERIFY = -6001; //校验OTA升级文件
    static public final int OTA_STAGE_LOCK_ENTER_BLE_OTA_MODE = -6010; //门锁进入蓝牙OTA模式
    static public final int OTA_STAGE_DATA_UPDATE_PERCENT = -6011; //门锁OTA发送数据的进度 percent %
    static public final int OTA_STAGE_DATA_UPDATE_FINISH = -6012; //门锁OTA发送数据完成
    static public final int OTA_STAGE_GET_LOCK_VERSION = -6013; //门锁OTA获取版本
    static public final int OTA_STAGE_UPLODA_LOCK_VERSION = -6014; //更新门锁版本到服务器

    /**
     * Keypad OTA starts at -5029 and -5030 and then continues from -6031 to -6034, so its values
     * are not one contiguous block.
     */
    static public final int OTA_KEYPAD_STAGE_START_OTA_MODE = -5029; //启动Keypad OTA
    static public final int OTA_KEYPAD_STAGE_ENTER_OTA_MODE = -5030; //Keypad进入蓝牙OTA模式
    static public final int OTA_KEYPAD_STAGE_DATA_UPDATE_PERCENT = -6031; //Keypad OTA发送数据的进度 percent %
    static public final int OTA_KEYPAD_STAGE_DATA_UPDATE_FINISH = -6032; //Keypad OTA发送数据完成
    static public final int OTA_KEYPAD_STAGE_GET_VERSIONS = -6033; //Keypad OTA获取版本
    static public final int OTA_KEYPAD_STAGE_UPLODA_VERSIONS = -6034; //更新Keypad版本到服务器


    /**
     * Looks up the label by the stage's code only and ignores the payload; a null stage throws
     * NullPointerException when stage.code is read. The raw YDStage parameter accepts any type
     * argument.
     */
    static public final String toString(YDStage stage) {
        return toString(stage.code);
    }

    /**
     * Returns the label for a stage code and never returns null: each listed constant maps to a
     * fixed string, and any other int yields the English fallback text.
     */
    static public final String toString(int code) {
        String str;

        // A new stage code needs both a constant above and a case here, or toString sends it to
        // the default branch.
        switch (code) {
            case BLE_STAGE_SCANNING: // 正在扫描设备
                str = "正在扫描设备";
                break;
            case BLE_STAGE_FOUND: // 发现设备
                str = "发现设备";
                break;
            case BLE_STAGE_CONNECTED: // 连接门锁成功
                str = "连接门锁成功";
                break;
            case BLE_STAGE_KEYPAD_CONNECTED: // 连接Keypad成功
                str = "连接Keypad成功";
                break;
            case BIND_STAGE_INPUT_ADMIN_PASSWORD: // 请在门锁面板输入初始密码
                str = "请在门锁面板输入初始密码";
                break;
            case BIND_STAGE_GETTING_LOCK_INFO: // 正在获取设备信息
                str = "正在获取设备信息";
                break;
            case BIND_STAGE_BINDING: // 正在绑定设备
                str = "正在绑定设备";
                break;
            case BIND_STAGE_SYNCHRONIZING_DATA: // 正在同步数据
                str = "正在同步数据";
                break;
            case BIND_STAGE_REGISTER_FINISH: // 注册完成
                str = "注册完成";
                break;
            case BIND_STAGE_CREATE_ADMIN_PASSWORD: // 请下发初始密码
                str = "请下发初始密码";
                break;
            case BIND_STAGE_INPUT_PASSWORD_2_CHANCE: // 密码输入错误，还有两次机会
                str = "密码输入错误，还有两次机会";
                break;
            case BIND_STAGE_INPUT_PASSWORD_1_CHANCE: // 密码输入错误，还有一次机会
                str = "密码输入错误，还有一次机会";
                break;
            case BIND_STAGE_INPUT_PASSWORD_NO_CHANCE: // 密码输入错误
                str = "密码输入错误";
                break;
            case BIND_STAGE_INPUT_PASSWORD_PASS: // 验证输入初始密码通过
                str = "验证输入初始密码通过";
                break;
            case BIND_STAGE_CHECK_CENTER: // 检测网关在线
                str = "检测网关在线";
                break;
            case BIND_STAGE_BIND_CENTER: // 关联网关与用户关系
                str = "关联网关与用户关系";
                break;
            case BIND_STAGE_CENTER_REGISTER_FINISH: // 注册网关
                str = "注册网关";
                break;
            case BIND_STAGE_NO_CENTER_INFO: // 暂时记录不存在
                str = "暂时记录不存在";
                break;
            case BIND_STAGE_NO_ADMIN_PWD: // 门锁未设置初始密码
                str = "门锁未设置初始密码";
                break;
            case BIND_STAGE_CONNECTING_CENTER: // 正在连接网关
                str = "正在连接网关";
                break;
            case BIND_STAGE_REGISTERING_DEVICE_INFO: // 正在注册设备信息
                str = "正在注册设备信息";
                break;
            case BIND_STAGE_BIND_CHANNEL_ASK: // 是否同意由鹿客和四川电信共同为您的居家安全提供数据服务
                str = "是否同意由鹿客和四川电信共同为您的居家安全提供数据服务";
                break;
            case BIND_STAGE_SEND_KEY_TO_KEYPAD_SUCCESS:
                str = "发送key到keypad成功";
                break;
            case BIND_STAGE_SEND_KEY_TO_LOCK_SUCCESS:
                str = "发送key到门锁成功";
                break;
            case UNBIND_STAGE_DELETE_KEYPAD_FROM_LOCK_SUCCESS:
                str = "从门锁删除keypad成功";
                break;
            case UNBIND_STAGE_DELETE_KEYPAD_FROM_SERVER_SUCCESS:
                str = "解绑keypad成功";
                break;
            case HISTORY_STAGE_CUR_COUNT: // 当前已同步到的历史纪录数量
                str = "当前已同步到的历史纪录数量";
                break;
            // Fall-through gives -2999 and -3000 the same "start recording" label.
            case ADD_FP_STAGE_INPUT_0: // 开始录制指纹
            case ADD_FP_STAGE_INPUT_1: // 开始录制指纹
                str = "开始录制指纹";
                break;
            case ADD_FP_STAGE_INPUT_2: // 请第2次录入指纹
                str = "请第2次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_3: // 请第3次录入指纹
                str = "请第3次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_4: // 请第4次录入指纹
                str = "请第4次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_5: // 请第5次录入指纹
                str = "请第5次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_6: // 请第6次录入指纹
                str = "请第6次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_7: // 请第7次录入指纹
                str = "请第7次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_8: // 请第8次录入指纹
                str = "请第8次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_9: // 请第9次录入指纹
                str = "请第9次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_10: // 请第10次录入指纹
                str = "请第10次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_11: // 请第11次录入指纹
                str = "请第11次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_12: // 请第12次录入指纹
                str = "请第12次录入指纹";
                break;
            case ADD_FP_STAGE_INPUT_FINISH: // 录制完成
                str = "录制完成";
                break;
            case ADD_FP_STAGE_INPUT_CURRENT_STEP: // 录入指纹的当前步骤
                str = "录入指纹的当前步骤";
                break;
            case ADD_FP_INPUT_NAME: // 输入指纹名称
                str = "输入指纹名称";
                break;

            // The percent cases below return only the stage name, so any progress figure is not
            // part of the returned string.
            case CENTER_IN_NET_STAGE_WAIT:
                str = "轮询检测网关是否入网成功";
                break;
            case OTA_STAGE_FILE_DOWNLOAD_PERCENT:
                str = "蓝牙OTA文件下载进度";
                break;
            case OTA_STAGE_FILE_DOWNLOAD_VERIFY:
                str = "校验OTA升级文件";
                break;
            case OTA_STAGE_LOCK_ENTER_BLE_OTA_MODE:
                str = "门锁进入蓝牙OTA模式";
                break;
            case OTA_STAGE_DATA_UPDATE_PERCENT:
                str = "门锁OTA发送数据的进度";
                break;
            case OTA_STAGE_DATA_UPDATE_FINISH:
                str = "门锁OTA发送数据完成";
                break;
            case OTA_STAGE_GET_LOCK_VERSION:
                str = "门锁OTA获取版本";
                break;
            case OTA_STAGE_UPLODA_LOCK_VERSION:
                str = "更新门锁版本到服务器";
                break;
            // Keypad OTA cases are listed in a different order from their declarations; since each
            // code matches exactly one case, the order has no effect on the result.
            case OTA_KEYPAD_STAGE_GET_VERSIONS:
                str = "Keypad OTA获取版本";
                break;
            case OTA_KEYPAD_STAGE_DATA_UPDATE_FINISH:
                str = "Keypad OTA发送数据完成";
                break;
            case OTA_KEYPAD_STAGE_DATA_UPDATE_PERCENT:
                str = "Keypad OTA发送数据的进度";
                break;
            case OTA_KEYPAD_STAGE_UPLODA_VERSIONS:
                str = "更新Keypad版本到服务器";
                break;
            case OTA_KEYPAD_STAGE_ENTER_OTA_MODE:
                str = "Keypad进入蓝牙OTA模式";
                break;
            case OTA_KEYPAD_STAGE_START_OTA_MODE:
                str = "启动Keypad OTA";
                break;


            // Any unlisted code ends here, including positive values and gaps such as -2014; for
            // example, toString(0) returns "undefined stage code".
            default:
                str = "undefined stage code";
                break;
        }

        // str is assigned on every branch, including default, so the returned value is always one
        // of the literals above.
        return str;
    }
}
