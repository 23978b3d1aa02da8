/*
 * Runs a multi-step lock firmware update from one zip package: the constructor unpacks it beside
 * itself and parses MI_META.txt into firmware entries, then getLockVersion reads the lock's
 * versions over BLE, picks the next matching entry and calls startOta, which hands the file to
 * YDBleManager through updateFirmware. After each transfer succeeds the link is dropped, a
 * per-type delay passes and getLockVersion runs again, repeating until no entry matches. The run
 * ends by reporting versions to the server, for some models after writing the target version to
 * the lock, then deleting the package files.
 */
package com.norbetro.ydblesdk.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbetro.ydblesdk.bean.Constants;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.bean.OTA_meta_info;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.openapi.YDCallback;
import com.norbetro.ydblesdk.openapi.YDCode;
import com.norbetro.ydblesdk.openapi.YDStage;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.FileUtil;
import com.norbetro.ydblesdk.util.MyLogger;
import com.norbetro.ydblesdk.util.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenApiOtaManager {

    private static final String TAG = OpenApiOtaManager.class.getSimpleName();
    private Context mContext;
    /**
     * Entries parsed from MI_META.txt; VersionUtils matches them against the lock's versions on
     * every round.
     */
    private List<OTA_meta_info> mMetaInfoList;
    private String mNotificationName;
    /**
     * Set when the meta file is missing or unparsable; getLockVersion checks it first and fails
     * with OTA_FILE_EXCEPTION.
     */
    private boolean mOtaFileException;
    /**
     * Full path of the entry file chosen for the current round, built from the unzip folder plus
     * the entry's file name; empty until getLockVersion finds a match.
     */
    private String mOtaFilePath;
    /**
     * Full list of OTA types planned for this run, computed once on the first getLockVersion call
     * and kept until initOtaParams clears it, so later rounds can tell how far along they are.
     */
    private List<Integer> mOtaSort;
    private OTA_meta_info mOtaTarget;
    /**
     * Folder the zip was unpacked into, which is the zip's own parent folder with a trailing
     * separator.
     */
    private String mOtaUpZipFilePath;
    private String mOtaZipFilePath;
    private String mTargetFirmwareVersion;
    private String mLockModel;
    /**
     * Overall progress across all planned steps; setOtaPercentByPriority updates it, and
     * getLockVersion's error path treats 99 or more as a finished transfer.
     */
    private float mInAllPercent;
    /**
     * Latest raw step percentage, recorded only for logging.
     */
    private float mCurPercent;
    /**
     * Position in mOtaSort of the step now running, i.e. planned steps minus steps still pending.
     */
    private int mOtaIndex;

    public OpenApiOtaManager(Context context, final String zipFilePath, String notificationName, String lockModel, String targetFwVer){
        mMetaInfoList = new ArrayList<>();
        mOtaFileException = false;
        mNotificationName = "Lock OTA";
        mContext = context;
        mNotificationName = notificationName;
        mLockModel = lockModel;
        mTargetFirmwareVersion = targetFwVer;
        // Reset runs before readOtaFile so that a parse failure flagged there is not cleared
        // afterwards.
        initOtaParams();
        readOtaFile(new File(zipFilePath));
    }

    /**
     * Requires getLockVersion to have set mOtaFilePath and mOtaTarget first; zipFilePath is not
     * used for the transfer and is only passed on to the next getLockVersion round.
     */
    public void updateFirmware(final String uuid, final String zipFilePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback){

        MyLogger.ddLog(TAG).e("app ota file is: " + mOtaFilePath);
        if(TextUtils.isEmpty(mOtaFilePath)){
            MyLogger.ddLog(TAG).e("file not found  ");
            bleCallback.onFailure(YDCode.OTHER_ERROR_OTA_FILE_EXCEPTION, YDCode.toString(YDCode.OTHER_ERROR_OTA_FILE_EXCEPTION));
            return;
        }
        YDBleManager.getInstance().updateFirmwareForOpenApi(mContext, uuid, mOtaFilePath, mOtaTarget, mNotificationName,mLockModel, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                // A finished transfer moves to re-reading the lock versions, so the next step, or
                // the final sync, is chosen from what the lock now reports.
                YDStage<Integer> stage = new YDStage<>(YDStage.OTA_STAGE_GET_LOCK_VERSION);
                stage.object = YDStage.OTA_STAGE_GET_LOCK_VERSION;
                bleCallback.onStage(stage);
                // The connection is dropped and the re-read waits getDelayTime, which depends on
                // mOtaTarget's type, for the lock to apply the image before it is queried.
                YDBleManager.getInstance().disBleConnect();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getLockVersion(uuid, zipFilePath, bleCallback);
                    }
                },getDelayTime());
            }

            @Override
            public void onProgress(int state, String msg) {
                // Stays null for progress codes that have no public stage; those are only logged.
                YDStage<Integer> _stage = null;
                if (state == Constants.YD_BLE_PROGRESS_CODE_LOCK_ENTER_BLE_OTA_MODE) {
                    _stage = new YDStage<>(YDStage.OTA_STAGE_LOCK_ENTER_BLE_OTA_MODE);
                    _stage.object = YDStage.OTA_STAGE_LOCK_ENTER_BLE_OTA_MODE;
                } else if (state == Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT) {
                    _stage = new YDStage<>(YDStage.OTA_STAGE_DATA_UPDATE_PERCENT);
                    // The raw per-step percentage from msg is turned into an overall figure across
                    // all planned steps before it reaches the caller.
                    _stage.object = setOtaPercentByPriority(Integer.parseInt(msg));
                } else if (state == Constants.YD_BLE_PROGRESS_CODE_OTA_UPDATE_PERCENT_FINISH) {
                    _stage = new YDStage<>(YDStage.OTA_STAGE_DATA_UPDATE_FINISH);
                    _stage.object = setOtaPercentByPriority(100);
                } else if (state == Constants.YD_BLE_PROGRESS_CODE_CONNECT_SUCCESS) {
                    _stage = new YDStage<>(YDStage.BLE_STAGE_CONNECTED);
                    _stage.object = YDStage.BLE_STAGE_CONNECTED;
                } else if (state == Constants.YD_BLE_PROGRESS_CODE_SCANNING) {
                    _stage = new YDStage<>(YDStage.BLE_STAGE_SCANNING);
                    _stage.object = YDStage.BLE_STAGE_SCANNING;
                } else if (state == Constants.YD_BLE_PROGRESS_CODE_CONNECT) {
                    _stage = new YDStage<>(YDStage.BLE_STAGE_FOUND);
                    _stage.object = YDStage.BLE_STAGE_FOUND;
                } else if (state == Constants.YD_BLE_PROGRESS_CODE_SEND_START_OTA) {
                    // This code produces no stage; it only asks the BLE manager to send the
                    // start-OTA command, and the null stage below is logged.
                    YDBleManager.getInstance().sendLockStartOtaCmd();
                }
                if (_stage != null){
                    bleCallback.onStage(_stage);
                }else {
                    MyLogger.ddLog(TAG).e("lock ota progress stage: " + state + ", msg: " + msg);
                }
            }

            @Override
            public void onError(int code, String err) {
                MyLogger.ddLog(TAG).i("updateFirmware onError code: " + code + ", error: " + err);
                // Both a disconnect mid-transfer and a failed connection are reported as
                // BLE_ERROR_DISCONNECTED.
                if (code == Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_UPDATING_BLE_DISCONNECT){
                    bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                }else if(code == Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED){
                    bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                }else if (code == Constants.YD_BLE_PROGRESS_CODE_BLE_OTA_FAIL){
                    bleCallback.onFailure(YDCode.OTHER_ERROR_LOCK_BLE_UPDATE_FAIL, YDCode.toString(YDCode.OTHER_ERROR_LOCK_BLE_UPDATE_FAIL));
                }else if (code == Constants.YD_BLE_ERROR_LOCK_LOW_BATTERY){
                    bleCallback.onFailure(YDCode.OTHER_ERROR_LOCK_LOW_BATTERY, YDCode.toString(YDCode.OTHER_ERROR_LOCK_LOW_BATTERY));
                }else if(code == 4007) {
                    bleCallback.onFailure(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID, YDCode.toString(YDCode.NET_ERROR_ACCESS_TOKEN_INVALID));
                }else if(code == 4018) {
                    bleCallback.onFailure(YDCode.NET_ERROR_LOGIN_OCCUPIED, YDCode.toString(YDCode.NET_ERROR_LOGIN_OCCUPIED));
                }else {
                    bleCallback.onFailure(YDCode.NET_ERROR_SERVER_RETURN, YDCode.toString(YDCode.NET_ERROR_SERVER_RETURN));
                }
            }
        });

    }



    /**
     * isCallbackLasterVerions selects how success ends the run: true reports
     * OTHER_ERROR_LOCK_LATEST_VERSION through onFailure, false calls onSuccess(null).
     */
    private void syncLockVersionToServer(String uuid, LockVersionInfo lockVersionInfo,final boolean isCallbackLasterVerions, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        MyLogger.ddLog(TAG).i("syncLockVersionToServer pv: "+lockVersionInfo.getProtocol_version());
        //上传固件信息到服务器
        HttpMethod4C.syncToServerLockVersionInfo(mContext, uuid, lockVersionInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... value) {
                //流程结束，但还要回调升级结果
                if (isCallbackLasterVerions){
                    bleCallback.onFailure(YDCode.OTHER_ERROR_LOCK_LATEST_VERSION,YDCode.toString(YDCode.OTHER_ERROR_LOCK_LATEST_VERSION));
                }else {
                    bleCallback.onSuccess(null);
                }
                //删除ota解压文件夹
                FileUtil.deleteDir(mOtaZipFilePath);
                // mOtaUpZipFilePath is the zip's parent folder, so that whole folder is passed to
                // deleteDir.
                FileUtil.deleteDir(mOtaUpZipFilePath);
            }

            @Override
            public void onError(int errcode, String errdesc) {
                bleCallback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_TO_SERVER,errdesc);
            }

            @Override
            public void onWrong(String msg) {
                bleCallback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_TO_SERVER,msg);
            }
        });
    }


    /**
     * Called from the constructor; it fills mMetaInfoList or sets mOtaFileException, and every
     * later step depends on that outcome.
     */
    public void readOtaFile(File zipFilePath) {
        Gson gsonJson = new Gson();
        String _filePath = zipFilePath.getAbsolutePath();
        // Strips the file name to get its folder, e.g. /sdcard/ota/fw.zip gives /sdcard/ota/,
        // which becomes the unzip target and the base for entry file names.
        String otaUpZipFilePath = _filePath.replace(zipFilePath.getName(), "");
        mOtaZipFilePath =  _filePath;
        mOtaUpZipFilePath = otaUpZipFilePath;
        MyLogger.ddLog(TAG).e("upzip Path is: " + otaUpZipFilePath);
        FileUtil.createDir(otaUpZipFilePath);
        FileUtil.upZipFile(_filePath, otaUpZipFilePath);
        // The package is expected to carry this meta file at its root; without it the whole run
        // fails at the first getLockVersion.
        final String metaFilePath = otaUpZipFilePath + "MI_META.txt";
        if (FileUtil.isExist(new File(metaFilePath))) {
            try {
                String metaJson = FileUtil.readFile(metaFilePath);
                MyLogger.ddLog(TAG).e("metaJson is: " + metaJson);
                // Any exception from reading or parsing, including a JSON shape mismatch, lands in
                // the catch below and flags the file as unusable.
                mMetaInfoList = gsonJson.fromJson(metaJson, new TypeToken<List<OTA_meta_info>>() {}.getType());
                MyLogger.ddLog(TAG).e("mMetaInfoList is: " + mMetaInfoList.toString());
                // Transfer state on the BLE manager is cleared only once the meta list parsed.
                YDBleManager.getInstance().setTransOtaData(false);
            } catch (Exception e) {
                mOtaFileException = true;
                MyLogger.ddLog(TAG).e("meta 文件解析异常e: " + e);
            }
        } else {
            MyLogger.ddLog(TAG).e("meta 文件不存在");
            mOtaFileException = true;
        }
    }

    /**
     * Entry point for each round; it is called first by the caller and again from updateFirmware's
     * success path after each transfer, so mOtaSort and mOtaIndex must survive between calls.
     */
    public void getLockVersion(final String uuid, final String filePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        if (mOtaFileException) {
            bleCallback.onFailure(YDCode.OTHER_ERROR_OTA_FILE_EXCEPTION,YDCode.toString(YDCode.OTHER_ERROR_OTA_FILE_EXCEPTION));
            return;
        }
        File _file = new File(filePath);
        if(!_file.exists()){
            return;
        }
        String _filePath = _file.getAbsolutePath();
        // Same folder derivation as readOtaFile, so entry file names resolve inside the unpacked
        // package.
        _filePath = _filePath.replace(_file.getName(), "");
        final String otaPath = _filePath;
        YDBleManager.getInstance().getLockInfoForVersions(mContext,uuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... value) {
                LockVersionInfo lockVersionInfo = (LockVersionInfo) value[0];
                MyLogger.ddLog(TAG).i("getDeviceVersions lockVersionInfo: " + lockVersionInfo.toString());
                // A null match means no entry fits the lock's current versions, which is taken
                // below as the run being complete.
                mOtaTarget = VersionUtils.matchOtaFile(mMetaInfoList, lockVersionInfo);
                if (mOtaTarget != null) {
                    mOtaFilePath = otaPath + mOtaTarget.getFilename();
                }

                // Only the first round builds the plan; an empty plan there means the lock needs
                // nothing, so the run goes straight to syncing with the latest-version result.
                if(mOtaSort == null){
                    //* 获取本次OTA升级流程，和升级次数
                    mOtaSort = VersionUtils.getOtaSort(lockVersionInfo,mMetaInfoList);
                    MyLogger.ddLog(TAG).i("本回OTA流程："+new Gson().toJson(mOtaSort)+"  总共ota："+mOtaSort.size()+"次");
                    //无需升级
                    if (mOtaSort.size() == 0){
                        if(DingUtils.isSyncFirmwareVersion(mLockModel)){
                            syncFirmwareVersionToLock(uuid,lockVersionInfo,true,bleCallback);
                        }else {
                            syncLockVersionToServer(uuid,lockVersionInfo,true,bleCallback);
                        }
                        return;
                    }
                }
                //当前还有几次需要升级
                List<Integer> upgradeSort = VersionUtils.getOtaSort(lockVersionInfo,mMetaInfoList);
                int upgradeNum = upgradeSort.size();
                if(mOtaSort !=null){
                    //当前正在升级index
                    mOtaIndex = mOtaSort.size() - upgradeNum;
                }else {
                    mOtaIndex = 0;
                }

                //上传服务器最新固件信息
                if(mOtaTarget == null){
                    if(DingUtils.isSyncFirmwareVersion(mLockModel)){
                        syncFirmwareVersionToLock(uuid,lockVersionInfo,false,bleCallback);
                    }else {
                        syncLockVersionToServer(uuid,lockVersionInfo,false,bleCallback);
                    }
                }else {
                    // The next step starts only while the BLE link from this version read is still
                    // up.
                    if(YDBleManager.getInstance().isConnect()){
                        startOta(mOtaTarget,uuid, filePath,bleCallback);
                    }
                }

            }
            @Override
            public void onError(int i, String s) {
                // Progress of 99 or more means the last transfer finished, so a failed read-back
                // is reported as a sync failure after a successful OTA rather than as a BLE error.
                if (mInAllPercent>=99){
                    bleCallback.onFailure(YDCode.OTHER_ERROR_OTA_SUCCESS_SYNC_VERSION_FROM_LOCK_FAIL, YDCode.toString(YDCode.OTHER_ERROR_OTA_SUCCESS_SYNC_VERSION_FROM_LOCK_FAIL));
                }else if (i == 5022){
                    bleCallback.onFailure(YDCode.BLE_ERROR_DEVICE_NOT_FIND, YDCode.toString(YDCode.BLE_ERROR_DEVICE_NOT_FIND));
                }else if (i == Constants.YD_BLE_PROGRESS_CODE_CONNECT_FAILED){
                    bleCallback.onFailure(YDCode.BLE_ERROR_DISCONNECTED, YDCode.toString(YDCode.BLE_ERROR_DISCONNECTED));
                }else {
                    bleCallback.onFailure(YDCode.OTHER_ERROR_SYNC_VERSION_FROM_LOCK, YDCode.toString(YDCode.OTHER_ERROR_SYNC_VERSION_FROM_LOCK));
                }
            }
            @Override
            public void onProgress(int i, String s) { }
        });
    }

    /**
     * Overwrites the firmware version read from the lock with the target version given to the
     * constructor, writes it to the lock, and on success syncs that same object to the server.
     */
    private void syncFirmwareVersionToLock(final String uuid, final LockVersionInfo lockVersionInfo, final boolean isCallbackLasterVerions, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        MyLogger.ddLog(TAG).i("sync fw version to lock："+ mTargetFirmwareVersion);
        lockVersionInfo.setFirmware_version(mTargetFirmwareVersion);
        YDBleManager.getInstance().syncLockFirmwareVersionToLock(lockVersionInfo.getFirmware_version(), new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                syncLockVersionToServer(uuid,lockVersionInfo,isCallbackLasterVerions,bleCallback);
            }

            @Override
            public void onError(int i, String s) {
                bleCallback.onFailure(YDCode.BLE_ERROR_SYNC_FIRMWARE_VERSION_FAIL, s);
            }

            @Override
            public void onProgress(int i, String s) { }
        });
    }

    /**
     * Each supported type (1, 6, 7, 10 and 12) goes through the same updateFirmware path; any
     * other type starts nothing and calls no callback.
     */
    public void startOta(final OTA_meta_info ota_meta_info, final String mac_uuid, final String filePath, final YDCallback.BleCallback<Void, YDStage<Integer>> bleCallback) {
        int otaType = ota_meta_info.getOta_type();
        MyLogger.ddLog(TAG).i("startOta ota type:"+otaType);
        //根据type 升级
        if (otaType == 1) {//主控
            updateFirmware(mac_uuid, filePath,bleCallback);
        } else if (otaType == 6) {//蓝牙
            updateFirmware(mac_uuid, filePath,bleCallback);
        } else if (otaType == 10) {//差分包
            updateFirmware(mac_uuid, filePath,bleCallback);
        } else if (otaType == 7) {//指纹
            updateFirmware(mac_uuid, filePath,bleCallback);
        } else if(otaType == 12){//蓝牙boot
            updateFirmware(mac_uuid, filePath,bleCallback);
        }
    }

    /**
     * Wait before re-reading versions after a transfer, 20 seconds unless the target type sets
     * another value; e.g. type 1 waits 30 seconds and type 12 waits 10.
     */
    private int getDelayTime() {
        int delayTime = 20*1000;
        int otaType = mOtaTarget.getOta_type();
        switch (otaType) {
            case 6://蓝牙升级
                delayTime = 20*1000;
                break;
            case 1://主控升级
                delayTime = 30*1000;
                break;
            case 10://差分包升级
                delayTime = 20*1000;
                break;
            case 7://指纹升级
                delayTime = 11*1000;
                break;
            case 9:
                delayTime = 30*1000;
                break;
            case 12://蓝牙boot升级
                delayTime = 10*1000;
                break;
        }
        MyLogger.ddLog(TAG).d("delayTime: "+delayTime);
       return delayTime;
    }

    /**
     * 清空各种升级参数
     */
    public void initOtaParams(){
        mOtaSort = null;
        mCurPercent = 0;
        mInAllPercent = 0;
        mOtaFileException = false;
    }

    /**
     * 根据优先级 设置OTA 百分比
     * 蓝牙boot(6)>差分包(5)>指纹(4)>主控(3)>蓝牙(1)
     */
    public int setOtaPercentByPriority(float percent) {
        // With no plan there is nothing to weight against, so 0 is returned.
        if (mOtaSort != null && mOtaSort.size() != 0){
            //当前升级类型
            int otaType = mOtaSort.get(mOtaIndex);
            MyLogger.ddLog(TAG).i("ota流程 ："+new Gson().toJson(mOtaSort)+"  当前otaType："+otaType+"   当前otaIndex:"+mOtaIndex);
            //获取当前升级的类型优先级
            int priorityId = -1;
            if (otaType==1){//主控
                priorityId = 3;
            }else if (otaType==6){//蓝牙
                priorityId = 1;
            }else if (otaType==7){//指纹
                priorityId = 4;
            }else if (otaType==10){//差分包
                priorityId = 5;
            }else if (otaType==12){//蓝牙boot
                priorityId = 6;
            }
            //优先级总数
            int prioritySum = 0;
            //ota 总次数
            int otaTimes = mOtaSort.size();
            //当前进度
            mCurPercent = percent;
            //如果是none 默认1/n次均分
            if (priorityId == -1){
                // Unweighted types split progress evenly between steps; e.g. from 0 with three
                // planned steps, a report of 30 gives 0 + 30 / 3 = 10.
                mInAllPercent = (mInAllPercent / (100/otaTimes) * (100/otaTimes)) + (percent / otaTimes);
                MyLogger.ddLog(TAG+"_ota").i( "mCurPercent:"+ mCurPercent+"  mOtaTimes:"+ otaTimes);
                MyLogger.ddLog(TAG+"_ota").i( "mInAllPercent:"+ mInAllPercent);
                if (mInAllPercent > 100 && mInAllPercent<= 100){
                    mInAllPercent = 99;
                }
                return (int) mInAllPercent;
            }else {
                //获取总优先级总次数总和
                for (int mOta:mOtaSort){
                    if (mOta==6){
                        prioritySum = prioritySum+1;
                    }else if (mOta==1){
                        prioritySum = prioritySum+3;
                    }else if (mOta==7){
                        prioritySum = prioritySum+4;
                    }else if (mOta==10){
                        prioritySum = prioritySum+5;
                    }else if (mOta==12){
                        prioritySum = prioritySum+6;
                    }
                }
                //计算得到每个单位的百分比
                float pWeigh = 100.0f / prioritySum;
                // For later steps the total is rebuilt from scratch as the truncated shares of all
                // finished steps plus the rounded share of the current one; e.g. plan [1, 6] gives
                // a sum of 4 and pWeigh 25, so step 1 at 40% gives (int)(3 * 25) + round(40 * 25 *
                // 1 / 100) = 75 + 10 = 85.
                if (mOtaIndex > 0){
                    //清零
                    mInAllPercent = 0;
                    //获取当前整个优先级完成的百分之多少
                    for (int index = 0; index < mOtaIndex; index++){
                        //获取当前升级的类型优先级
                        int ot = -1;
                        int otaTypeIndex = mOtaSort.get(index);
                        if (otaTypeIndex==6){//蓝牙
                            ot = (int)(1 * pWeigh);
                            MyLogger.ddLog(TAG).i( "已经ota了蓝牙 所占百分比："+ot);
                        }else if (otaTypeIndex==1){//主控
                            ot = (int)(3 * pWeigh);
                            MyLogger.ddLog(TAG).i( "已经ota了主控 所占百分比："+ot);
                        }else if (otaTypeIndex==7){//指纹
                            ot = (int)(4 * pWeigh);
                            MyLogger.ddLog(TAG).i( "已经ota了指纹 所占百分比："+ot);
                        }else if (otaTypeIndex==10){//差分包
                            ot = (int)(5 * pWeigh);
                            MyLogger.ddLog(TAG).i( "已经ota了差分包 所占百分比："+ot);
                        }else if(otaTypeIndex == 12){//蓝牙Boot
                            ot = (int)(6 * pWeigh);
                            MyLogger.ddLog(TAG).i( "已经ota了蓝牙boot 所占百分比："+ot);
                        }
                        //累加
                        if (ot != -1){
                            mInAllPercent = mInAllPercent + ot;
                        }
                    }

                    mInAllPercent = mInAllPercent + (Math.round(percent*pWeigh*priorityId / 100));
                }else {
                    //如果Index是0
                    mInAllPercent = Math.round(percent*pWeigh*priorityId / 100);
                }

                MyLogger.ddLog(TAG+"_ota").i( "priority mCurPercent:"+ mCurPercent+"  mOtaTimes:"+ otaTimes);
                MyLogger.ddLog(TAG+"_ota").i( "priority mInAllPercent:"+ mInAllPercent);
                if (mInAllPercent > 100 && mInAllPercent<= 100){
                    mInAllPercent = 99;
                }

                return (int) mInAllPercent;
            }
        }else {
            return 0;
        }
    }
}
