/*
 * Holds the base server addresses and request path strings that the app's HTTP code joins to form
 * request URLs; nothing here builds or sends a request. Bases are full scheme, host and port
 * strings. Paths come in three shapes: rooted ones such as "/api/lock/v1/info", relative ones such
 * as "v1/get_lock_info" or "login2", and ones ending in "/" that take a further segment. Some
 * fields are final, while others are plain public statics that any code may reassign at run time,
 * so what a caller reads depends on whether and when such a write happened. Several names hold
 * identical paths.
 */
package com.valtetro.ydservice.http;

/**
 * Has only static fields and no methods, so it is used through its fields alone; Java still
 * supplies a public no-argument constructor, but an instance adds nothing.
 */
public class HttpUrl {

    //以下为测试
    public static String SERVER_URL = "http://dev-gate.example:4085";
    /**
     * Starts equal to SERVER_URL, but both are non-final, so reassigning one leaves the other as
     * it was. A plain static field gives no happens-before edge, so a write made on one thread is
     * sure to be seen on another only through some other synchronization.
     */
    public static String PEEP_HOLE_SERVER_URL = "http://dev-gate.example:4085";

    /**
     * Ends in "/", unlike SERVER_URL, so a bare name such as METHOD_LOGIN appended by plain
     * concatenation gives exactly one slash: base + "login2" ends in "/login2". A rooted path such
     * as "/api/..." appended the same way would give "//".
     */
    public static String PASSPORT_SERVER_URL = "http://dev-gate.example:7080/";
    /**
     * Non-final, as are METHOD_LOGOUT and METHOD_GET_LOGIN_KEY, so the name sent for these steps
     * can change at run time.
     */
    public static String METHOD_LOGIN = "login2";
    public static final String METHOD_GET_CRYPT_SECRET = "/api/v1/crypt_secret";
    /**
     * This base already carries a path prefix ending in "/", so anything concatenated after it
     * lands under that prefix rather than at the host root.
     */
    public static final String VALTETRO_TRYOUT_SERVER_URL = "http://dev-gate.example:4067/activity/";
    public static final String METHOD_GET_LOCK_TRYOUT_STATUS = "/api/lock/v1/tryout_status";//在地址后面加device_sn


    public static String METHOD_LOGOUT = "logout";

    /**
     * Equal to METHOD_BIND_USER_DEVICE further down; both are final, so the two names always give
     * the same path.
     */
    public static final String METHOD_USER_REGISTER_CHECK = "/api/gateway/v1/operations/register_check";
    public static final String METHOD_REGIST_CHECK = "register_check";
    public static final String METHOD_REGISTER_FINISH = "register_finish";
    public static final String METHOD_CENTER_REGISTER_FINISH = "/api/gateway/v1/operations/register_finish";

    public static final String METHOD_GET_DESTROY_VERIFY_CODE = "/api/v1/apply_verification_code";
    public static final String METHOD_GET_CELLPHONE_IDENTIFIER = "/api/v1/cellphone_identifier";

    public static final String METHOD_DESTROY_APPLY = "/api/v1/destroy_apply_new";
    public static final String METHOD_CHECK_DESTROY_APPLY_STATUS = "/api/v1/check_destroy";
    //center接口


    public static final String METHOD_USER_DEVICE = "/api/gateway/v1/user_device";

    public static final String METHOD_GET_CENTER_DEVICE_INFO = "/api/gateway/v1/info";

    public static final String METHOD_UPDATE_CENTER_NICKNAME = "/api/gateway/v1/nickname";


    public static final String CAT_CAMERA_CLOUD_STORE_SERVER_URL = "http://ddm-dev.example:3050";
//公网测试环境
    public static final String APP_VERSION_CHECK_SERVER_URL = "http://dev-gate.example:4067";
    public static final String METHOD_GET_VERSION_CHECK = "/app/v1/version_check";
    //广告图接口
    public static final String METHOD_POST_ADVERTISES_ADS_LIST = "/api/v1/advertises/ads/list";

    public static final String METHOD_PUT_ADVERTISES_ADS_PHONE = "/api/v1/advertises/ads/phone";

    //phone app api


    public static final String METHOD_GET_MASTER_DEVICE_MEMBER = "/api/v1/device/member/";
    //    主人设备成员列表接口
    public static String METHOD_GET_MEMBERS = "/api/v1/member";
    /**
     * Equal to METHOD_GET_MEMBERS, so comparing path strings cannot tell these two calls apart.
     * Both are non-final, so reassigning one does not change the other.
     */
    public static String METHOD_ADD_MEMBER = "/api/v1/member";
    /**
     * This path has no leading slash, unlike most paths here; HttpManager puts in the "/" a base
     * without one needs.
     */
    public static String METHOD_LOGIN_WITH_SMS = "api/v1/login_with_sms";

    /**
     * The "v1/..." names here have no leading slash; HttpManager puts in the "/" a base without
     * one needs.
     */
    public static String METHOD_GET_LOCK_INFO = "v1/get_lock_info";

    public static String METHOD_SEARCH_HOME = "v1/search_home_quickly";
    public static String METHOD_USER_READ = "v1/role_read";
    //    手机端主人添加设备高灵敏度推送
    public static final String METHOD_SET_NOTIFY_STATUS = "/api/lock/v1/auth/notify";
    //    手机端推出push
    public static final String METHOD_PUSH_INFO = "/api/v1/push_info";
    public static final String METHOD_PUT_UNCLOSE_NOTIFY = "/api/lock/v1/unclosed_notify";
    public static final String METHOD_DELETE_PUSH_INFO = "/api/v1/delete_push_info";
    public static final String METHOD_PUSH_ACK = "/api/v1/push_ack";

    //    手机端门提醒接口
    public static final String METHOD_PUT_LOCK_NOTIFY = "/api/lock/v1/notify";


    /**
     * This path has no leading slash either, as METHOD_LOGIN_WITH_SMS.
     */
    public static String METHOD_SEND_VERIFY_SMS = "api/v1/send_verify_sms";

    /**
     * Rooted at "/api/v1", like the member and device paths, whereas the short names just below
     * carry no slash at all.
     */
    public static final String METHOD_JUDGE_USER_IS_REGISTER = "/api/v1/user";
    public static final String METHOD_REGISTER_OTHER_USER = "/api/v1/operations/regist_user";
    /**
     * These step names, like METHOD_LOGIN, have no slash of their own. Joined by concatenation to
     * a base ending in "/", such as PASSPORT_SERVER_URL, they give one separator; joined to one
     * without, they give none.
     */
    public static final String METHOD_GET_VERIFYCODE = "reg1";
    public static final String METHOD_REGISTER = "reg2";
    public static final String METHOD_FIND_PWD1 = "passwd1";
    public static final String METHOD_FIND_PWD2 = "passwd2";
    public static final String METHOD_VERTIFY_PWD1 = "verify_pw1";
    public static final String METHOD_VERTIFY_PWD2 = "verify_pw2";
    public static final String METHOD_RESET_PWD1 = "change_pw1";
    public static final String METHOD_RESET_PWD2 = "change_pw2";
    /**
     * Relative paths with an inner "api/" segment but no leading slash, so they need a separator
     * from whatever they are joined to.
     */
    public static final String METHOD_CHANGE_NICK_NAME = "api/edit_nickname";
    public static final String METHOD_CHANGE_HEAD_PICTURE = "api/upload_avatar";

    /**
     * Same string as METHOD_USER_DEVICE_LIST, but this field is mutable and that one is final.
     * Reassigning this one changes only what readers of this name get.
     */
    public static String METHOD_GET_DEVICES = "/api/v1/device";
    public static String METHOD_GET_EQUIPMENTS = "/api/v1/device/count";
    public static String METHOD_GET_PERSONS = "/api/v1/member/count";

    /**
     * Same stem as METHOD_GET_MEMBERS plus a trailing "/", so text concatenated after it becomes a
     * further path segment, e.g. + "abc" gives "/api/v1/member/abc".
     */
    public static String METHOD_USER_Member_LIST = "/api/v1/member/";
    public static final String METHOD_GET_MEMBER_AVATAR = "/api/v1/member/avatar";
    public static final String METHOD_UPDATE_MEMBER_NICKNAME = "/api/v1/member/nickname";

    /**
     * Bare names with no slash, in the same form as the login and register step names.
     */
    public static final String METHOD_FETCH_BLE_TOKEN = "fetch_ble_tokens";
    public static final String METHOD_ADD_BLE_TOKEN = "add_ble_token";

    public static final String METHOD_REGIST_SUB_DEVICE = "regist_subdevice";
    /**
     * Relative, like the "v1/..." names, but mutable, as is METHOD_MODIFY_DEVICE_NAME below.
     */
    public static String METHOD_UPLOAD_BATTERY = "device/battery";
    public static String METHOD_MODIFY_DEVICE_NAME = "/api/lock/v1/nickname";
    /**
     * Same string as METHOD_MODIFY_DEVICE_NAME, but final. A reassignment of that field does not
     * reach this one, so the two can then differ.
     */
    public static final String METHOD_NICKNAME = "/api/lock/v1/nickname";

    public static String METHOD_GET_DEVICE_INFO = "/api/lock/v1/info";
    public static String METHOD_GET_LOGIN_KEY = "login1";

    /**
     * Non-final, like the two member-operation paths after it. GET_FINGERPRINTS_PASSWORD_BLUETOOTH
     * differs from it only by a trailing "/".
     */
    public static String METHOD_GET_DEVICE_MEMBER = "/api/lock/v1/auth";
    public static String METHOD_ADD_MEMBER_4_DEVICE = "/api/lock/v1/auth/operations/add";
    public static String METHOD_DELETE_MEMBER = "/api/lock/v1/auth/operations/delete";
    public static String METHOD_GET_FAMILY_RECORD = "/api/v1/safety/family_record";
    /**
     * The trailing "/" lets a segment be concatenated directly after "auth".
     */
    public static final String GET_FINGERPRINTS_PASSWORD_BLUETOOTH = "/api/lock/v1/auth/";

    public static final String METHOD_SEND_SMS = "/api/lock/v1/pwd/operations/send_sms";
    public static final String METHOD_UPDATE_TEMP_PWD_NAME = "/api/lock/v1/pwd/nickname";
    public static final String METHOD_SAND_PERIODICITY_PWD = "/api/lock/v1/pwd/operations/add";
    /**
     * Ends in "/", unlike the other "/api/lock/v1/pwd" paths, so it is the one meant to take an
     * appended segment.
     */
    public static final String METHOD_GET_PWD_LIST_FROM_SERVER = "/api/lock/v1/pwd/";
    public static final String METHOD_POST_SYNCHRONIZE_NFCCARD = "/api/lock/v1/card/operations/synchronize";
    public static final String METHOD_GET_GETNFCCARDLIST = "/api/lock/v1/card";
    public static final String METHOD_PUT_UPDATE_NFC_NICKNAME = "/api/lock/v1/card/nickname";
    public static final String METHOD_UPDATE_PWD = "/api/lock/v1/pwd/operations/update";
    public static final String METHOD_GET_FP_LIST = "/api/lock/v1/fp";
    public static final String METHOD_PUT_UPDATE_FP_NAME = "/api/lock/v1/fp/nickname";
    public static final String METHOD_STRESS_FP = "/api/lock/v1/fp/in_danger";
    /**
     * Identical to METHOD_STRESS_FP; the two names give the same path.
     */
    public static final String METHOD_UPDATE_STRESS_FP = "/api/lock/v1/fp/in_danger";
    public static final String METHOD_DOORSENSOR_API_BIND_USER_DEVICE = "/api/dds/v1/user_device";
    public static final String METHOD_DOORSENSOR_API_REGISTER_CHECK = "/api/dds/v1/operations/register_check";
    public static final String METHOD_DOORSENSOR_API_REGISTER_FINISH = "/api/dds/v1/operations/register_finish";
    public static final String METHOD_DOORSENSOR_REGISTER_SUBDEVICE = "/api/dds/v1/operations/register";
    /**
     * The METHOPD_ spelling is part of these four field names and has to be matched exactly
     * wherever they are referenced.
     */
    public static final String METHOPD_DOORSENSOR_API_UNBIND = "/api/dds/v1/operations/unbind_device";
    public static final String METHOPD_DOORSENSOR_API_ADD_AUTH = "/api/dds/v1/auth/operations/add";
    public static final String METHOPD_DOORSENSOR_API_DELETE_AUTH = "/api/dds/v1/auth/operations/delete";
    public static final String METHOPD_DOORSENSOR_API_HISTORY = "/api/dds/v1/history";
    public static final String METHOD_DOORSENSOR_API_INFO = "/api/dds/v1/info";
    public static final String METHOD_DOORSENSOR_API_ADD_REMIND_TIME = "/api/dds/v1/remind_time";
    /**
     * Unlike its neighbours, this has no leading slash and no "/api/dds/v1" prefix, so it resolves
     * against whatever base it is joined to in a different way.
     */
    public static final String METHOD_DOORSENSOR_API_UPDATE_REMIDTIME = "doorsensorapi/update_remidtime";
    /**
     * These three door-sensor paths are non-final, while the rest of the "/api/dds/v1" group is
     * final.
     */
    public static String METHOD_MODIFY_SENSOR_AT_HOME = "/api/dds/v1/at_home";
    public static String METHOD_MODIFY_SENSOR_NAME = "/api/dds/v1/nickname";
    public static String METHOD_MODIFY_SENSOR_UPLOAD_GEO_AND_WIFI = "/api/dds/v1/geo";
    public static final String METHOD_GET_VOICE_UPLOAD = "/api/lock/v1/voice/operations/upload";
    public static final String METHOD_GET_VOICE_COUNT = "/api/lock/v1/voice/count";
    /**
     * The trailing "/" takes an appended segment; the other voice paths end in a word.
     */
    public static final String METHOD_GET_VOICE_LIST = "/api/lock/v1/voice/";
    public static final String METHOD_GET_VOICE_VOICE_DELETE = "/api/lock/v1/voice/operations/delete";
    public static final String METHOD_GET_VOICE_VOICE_LEFT = "/api/lock/v1/voice/voice_left";
    public static final String METHOD_GET_IS_SUPPORT_VOICE_SERVICE = "/api/lock/v1/voice/is_support";
    /**
     * A numeric-host base. The LINKAGE_ paths further down begin at "/v1/" with no "/api" prefix.
     */
    public static final String LINKAGE_VALTETRO_YEELIGHT = "http://203.0.113.20:5050";


    /*wifi cat camera*/
    public static final String METHOD_GET_CAT_CAMERA_DEVICE_INFO = "/api/ddm/v1/get_device_info";
    /**
     * Same string as METHOD_GET_CAT_CAMERA_DEVICE_INFO, so either name gives this path.
     */
    public static final String MEHTOD_DDM_HARDWARE_INFO = "/api/ddm/v1/get_device_info";

    //查询自动关门开启时间
    public static final String METHOD_GET_SAFEINFO = "/api/v1/safety/family_status";
    //编辑确认设置自动关门
    public static final String METHOD_MODIFY_CONFIRM_SAFE = "/api/v1/safety/operations/deal";


    public static final String METHOD_GET_OTA_FILE_PATH = "/api/lock/v1/ota_file";
    public static final String METHOD_GET_LOCK_OTA_INFO = "/api/lock/v1/ota_info";
    public static final String METHOD_GET_YUN_TOKEN = "/api/ddm/v1/get_yun_token";
    public static final String METHOD_GET_CAT_MEMBERS = "/api/ddm/v1/face/get_person_list";
    public static final String METHOD_REGISTER_PERSON = "/api/ddm/v1/face/person_regist";

    public static final String METHOD_GET_UNREAD_VIDEO_COUNT = "/api/ddm/v1/unread_video_count";
    public static final String METHOD_DEL_ONE_VIDEO = "/api/ddm/v1/del_one_video";
    /**
     * Identical to METHOD_PEEP_HOLE_UNBIND.
     */
    public static final String METHOD_DDM_UNBIND = "/api/ddm/v1/unbind_user_device";
    public static final String METHOD_DDM_DELETE_VIDEOS = "/api/ddm/v1/del_videos";
    public static final String METHOD_DDM_MODIFY_NAME = "/api/ddm/v1/set_device_name";
    public static final String METHOD_CAT_CAMERA_CHECK_SET_WIFI = "/api/ddm/v1/check_set_wifi";
    public static final String METHOD_LOCK_UPLOAD_GEO_INFO = "/api/lock/v1/geo_info";
    public static final String METHOD_LOCK_GEO_AUTOUNLOCK = "/api/lock/v1/lock/geo_autounlock";
    public static final String METHOD_LOCK_REGISTER_FINISH = "/api/lock/v1/operations/register_finish";

    public static final String METHOD_POST_CAT_CAMERA_CHECK_DEVICE_NETWORK = "/api/ddm/v1/check_device_network";
    public static final String METHOD_POST_CAT_CAMERA_CLOUE_SERVER_VALIDITY = "/api/ddm/v1/cloud/cloud_expire_time";
    /**
     * Equal to LINKAGE_SCENARIOS; LINKAGE_GET_SCENE adds only a trailing "/".
     */
    public static final String LINKAGE_SAVE_NEW_BUILD = "/v1/scenarios";

    /*端点续传  cat camera*/
    public static final String METHOD_DDM_GET_VIDEOS = "/api/ddm/v1/get_device_videos";
    /**
     * Differs from METHOD_DDM_GET_VIDEOS only by the "_sort" suffix, so swapping the two changes
     * the endpoint.
     */
    public static final String METHOD_DDM_GET_VIDEOS_Sort = "/api/ddm/v1/get_device_videos_sort";
    public static final String METHOD_DDM_GET_HAVE_VIDEO_DAY = "/api/ddm/v1/get_have_video_day";

    public static final String METHOD_POST_USER_DEVICE = "/api/ddm/v1/user_device";

    /**
     * The v1 and v2 status paths are distinct strings, and METHOD_PARSE_HTML_UTL shares the v2
     * prefix.
     */
    public static final String METHOD_PRIVACY_STATUS = "/privacy/v1/status";
    public static final String METHOD_PRIVACY_STATUS_NEW = "/privacy/v2/status";
    public static final String METHOD_PARSE_HTML_UTL = "/privacy/v2/html";

    /**
     * Holds the same string as APP_VERSION_CHECK_SERVER_URL. Both are final, so they cannot drift
     * apart at run time.
     */
    public static final String VALTETRO_PRIVACY_SERVER_URL = "http://dev-gate.example:4067";
    public static final String VALTETRO_START_AD_URL = "http://203.0.113.10:7002";

    /**
     * This starts with the same value as VALTETRO_START_AD_URL, but this field is mutable, so the two
     * can differ once it is reassigned.
     */
    public static String PMS_SERVER_URL = "http://203.0.113.10:7002";
    /**
     * Mutable like PMS_SERVER_URL, so a run-time reassignment changes the base for everything that
     * reads this field afterwards.
     */
    public static String ADD_VALUE_SERVER_URL = "http://203.0.113.10:8081";
    /**
     * The one base in this class with an "https" scheme.
     */
    public static String END_POINT = "https://oss-cn-qingdao.aliyuncs.com";

    public static final String METHOD_POST_BLE_OPERATIONS_RESET_TOKENS = "/api/lock/v1/ble/operations/reset_tokens";
    public static final String METHOD_PEEP_HOLE_REGISTER = "/api/ddm/v1/register";
    public static final String METHOD_PEEP_HOLE_CHECK_REGISTER = "/api/ddm/v1/check_register";
    /**
     * Same string as METHOD_DDM_UNBIND.
     */
    public static final String METHOD_PEEP_HOLE_UNBIND = "/api/ddm/v1/unbind_user_device";
    public static final String METHOD_PEEP_HOLE_GET_DEVICE_PD = "/api/ddm/v1/get_device_pd";
    public static final String METHOD_PEEP_HOLE_CHECK_VIDEO_IS_UPDATE = "/api/ddm/v1/check_vidoe_is_update";
    /**
     * Same string as METHOD_PEEP_HOLE_CHECK_VIDEO_IS_UPDATE, misspelled "vidoe" segment included;
     * the path must match that text exactly.
     */
    public static final String METHOD_POST_CHECK_VIDEO_IS_UPDATE = "/api/ddm/v1/check_vidoe_is_update";
    public static final String METHOD_PEEP_HOLE_GET_REGIST_ID = "/api/ddm/v1/get_regist_id";
    public static final String METHOD_PEEP_HOLE_CHECK_OTA = "/api/ddm/v1/check_ota";
    public static final String METHOD_USER_DEVICE_LIST = "/api/v1/device";
    /**
     * Non-final, whereas the camera counterpart METHOD_GET_CAT_GUARANTEE_INFO is final.
     */
    public static String METHOD_GET_GUARANTEE_INFO = "/api/v1/device/warranty";
    public static final String METHOD_GET_CAT_GUARANTEE_INFO = "/api/ddm/v1/get_device_warranty";
    public static final String METHOD_POST_DDM_UPDATE_DEVICE_CONFIG = "/api/ddm/v1/update_device_config";
    public static final String METHOD_GET_RELATION_LIST = "/api/ddm/v1/face/relation_list";
    public static final String METHOD_GET_PERSON_NUM = "/api/ddm/v1/face/person_count";
    public static final String METHOD_ADD_PERSON_FACE = "/api/ddm/v1/face/add_person_face";
    public static final String METHOD_EDIT_PERSON = "/api/ddm/v1/face/edit_person";
    public static final String METHOD_DEL_PERSON = "/api/ddm/v1/face/del_person";
    public static final String METHOD_UPLOAD_ADDRESS = "/api/v1/device/address";
    public static final String METHOD_PUT_SHARE_RECORD = "/api/lock/v1/his_open";
    public static final String METHOD_POST_ADD_MULTI_MEMBERS_TO_DEVICE = "/api/ddm/v1/multi_authorize_users";
    public static final String METHOD_GET_PUT_WX_NOTIFY = "/api/v1/wx_notify";
    public static final String METHOD_POST_WX_BIND = "/api/v1/wx_bind";
    public static final String METHOD_PUT_DEVICE_RANK = "/api/v1/device/rank";
    public static final String METHOD_GET_DDM_DEVICE_MEMBER = "/api/ddm/v1/device_user_list";
    public static final String METHOD_POST_PUT_LOCK_THEME = "/api/v1/appapi/theme";
    public static final String METHOD_GET_INTELLIGENT_KEY_OTA_INFO = "/api/blekey/v1/ota_info";//获取智能钥匙最新的版本信息
    public static final String METHOD_GET_SUBSCRIBED_STATUS = "/api/v1/subscribed_status";
    public static final String METHOD_GET_DEVICE_UNEVALUATED = "/api/v1/device/unevaluated";
    public static final String METHOD_GET_INTELLIGENT_KEY_OTA_FILE = "/api/blekey/v1/ota_file";//获取智能钥匙最新的文件路径
    public static final String METHOD_GET_INTELLIGENT_OTA_STATUS = "/api/blekey/v1/ota_status";//查看OTA状态
    public static final String METHOD_PUT_INTELLIGENT_KEY_VERSIONS_TO_SERVER = "/api/blekey/v1/versions";//升级后版本号,BINNO上传服务器
    public static final String METHOD_POST_UNBIND_INTELLIGENT_KEY = "/api/blekey/v1/unbind_device";//解绑智能密码钥匙
    public static final String METHOD_PUT_INTELLIGENT_KEY_NAME_MODIFY = "/api/blekey/v1/nickname";//修改智能密码钥匙名字
    public static final String METHOD_POST_SET_BACK_LOCK = "/api/lock/v1/enable_ele_rsvlock";//设置的反锁
    public static final String METHOD_POST_SAVE_BACK_LOCK_STATUS = "/api/lock/v1/status_sync";
    public static final String METHOD_GET_INTELLIGENT_KEY_INFO = "/api/blekey/v1/info";
    public static final String METHOD_POST_ACTIVATE_REDCARD = "/api/lock/v1/activate";
    public static final String METHOD_GET_ACTIVATED_STATUS_REDCARD = "/api/lock/v1/activated_status";
    public static final String METHOD_GET_MOB_EVENT = "/api/v1/mob_event";

    public static final String LINKAGE_LOGIN_XIAOMI = "/v1/oauth";
    public static final String LINKAGE_GOBACK_COAD = "/v1/oauth/callback";
    public static final String LINKAGE_GET_OAUTH_LIST = "/v1/oauth/list";
    public static final String LINKAGE_POST_UNBIND = "/v1/oauth/unbind";
    public static final String LINKAGE_ABILITIES_GENERAL = "/v1/abilities/general";
    public static final String LINKAGE_EQUIPMENT = "/v1/abilities";
    public static final String LINKAGE_SCENARIOS = "/v1/scenarios";
    /**
     * Ends in "/", so text concatenated after it becomes a segment under "scenarios".
     */
    public static final String LINKAGE_GET_SCENE = "/v1/scenarios/";

    /**
     * Identical to METHOD_USER_REGISTER_CHECK, so either name gives the same register_check path.
     */
    public static final String METHOD_BIND_USER_DEVICE = "/api/gateway/v1/operations/register_check";
    public static final String METHOD_POST_CENTER_UNBIND_DEVICE = "/api/gateway/v1/operations/unbind_device";
    public static final String METHOD_REFUSE = "/api/lock/v1/auth/operations/refuse";
    public static final String METHOD_ACCEPT = "/api/lock/v1/auth/operations/accept";
    /**
     * Rooted at "/ddm_pay_api", outside the "/api/..." tree used by the other camera paths.
     */
    public static final String METHOD_CHECK_HAVE_PAY_CLOUD = "/ddm_pay_api/checker_is_have_unuse_pay_cloud";
    /**
     * Same string as METHOD_MODIFY_CONFIRM_SAFE.
     */
    public static final String METHOD_DEL_EVENT = "/api/v1/safety/operations/deal";
    public static final String METHOD_ACCEPT_SENSOR = "/api/dds/v1/auth/operations/accept";
    public static final String METHOD_REFUSE_SENSOR = "/api/dds/v1/auth/operations/refuse";
    /**
     * The lock and door-sensor accept and refuse paths share the
     * "/auth/operations/{accept|refuse}" shape. Camera accept is "accepted_user" while camera
     * refuse follows that shape, so these four paths cannot all come from one template.
     */
    public static final String METHOD_ACCEPT_CATCAMERA = "/api/ddm/v1/accepted_user";
    public static final String METHOD_REFUSE_CATCAMERA = "/api/ddm/v1/auth/operations/refuse";
    public static final String METHOD_SET_CAT_CAMERA_NOTIFY_STATUS = "/api/ddm/v1/set_user_notify";
    public static final String METHOD_STOP_UPLOAD_VIDEO = "/api/ddm/v1/disconnect_device";
    public static final String METHOD_SYNC_VERSIONS = "/api/lock/v1/versions";
    public static final String METHOD_VIDEO_READ = "/api/ddm/v1/video_read";

    /**
     * Lock unbind sits under "/api/lock/v1/operations", alongside METHOD_LOCK_REGISTER_FINISH.
     */
    public static final String METHOD_UNBIND_DEVICE = "/api/lock/v1/operations/unbind_device";
}
