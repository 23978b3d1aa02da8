/*
 * Declares the abstract entry point of a Bluetooth lock SDK. Callers fetch one shared object from
 * getInstance and call operations on it, most of them addressed by a lock MAC string, with results
 * reported through a YDCallback interface rather than a return value. BleCallback<V, T> operations
 * deliver a typed result V to onSuccess, stage values T to onStage and failures with a code to
 * onFailure. CommonCallback operations instead split failures between onError, which has a code,
 * and onWrong, which has only a message. Only isInitialize and getBleConnectStatus return a value
 * directly.
 */
package com.norbetro.ydblesdk.openapi;

import android.content.Context;

import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.bean.VersionInfo;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydbleapi.ota.FileOtaInfo;

import java.util.List;

public abstract class YDBleOpenApi {

    /**
     * Created when the class is initialised, so every getInstance call returns this same
     * YDBleOpenApiImpl object. The field is protected and not final, so code in this package or in
     * a subclass can reassign it, and getInstance will then return the replacement.
     */
    protected static YDBleOpenApi sYDBleOpenApi = new YDBleOpenApiImpl();

    /**
     * Does no lazy creation or locking; it reads the static field that was filled in its
     * initialiser.
     */
    public static YDBleOpenApi getInstance() {
        return sYDBleOpenApi;
    }

    public abstract void enableLog(boolean enable);

    public abstract void setLogSavePath(String path);

    /**
     * Takes the application credentials and three access token strings in a single call. The
     * result type is Void, so success carries no data; only which of onSuccess, onError or onWrong
     * fires tells the caller the outcome.
     */
    public abstract void initialize(final Context context,
                                    final String appId,
                                    final String appSecret,
                                    final String accessToken,
                                    final String accessTokenApi,
                                    final String accessTokenExt,
                                    final YDCallback.CommonCallback<Void> callback);

    public abstract boolean isInitialize();

    public abstract void getFirmwareFile(String savePath, String mac,YDCallback.CommonCallback<Void> callback);

    public abstract void getFirmwareFileFromOther(String savePath, String mac, YDCallback.CommonCallback<Void> callback);

    public abstract void getKeypadFirmwareFile(String savePath, String keypadMac,YDCallback.CommonCallback<Void> callback);

    /**
     * Reports through BleCenterFoundCallback instead of a single result: onScanStart, then
     * onCenterFounded for each center found, then onScanStop. The timeout and pid are handed to
     * the implementation as given.
     */
    public abstract void scanBleCenter(int timeout, String pid, YDCallback.BleCenterFoundCallback centerFoundCallback);

    /**
     * Declares Void as the stage type, so onStage can only ever receive null for this operation;
     * syncLockVersion, uploadFingerPrintList and deleteFingerPrint do the same.
     */
    public abstract void getLockVersion(String mac, YDCallback.BleCallback<LockVersionInfo, Void> callback);

    /**
     * Unlike most operations here, its stage type is YDStage<Integer>, so each stage carries an
     * integer. Success delivers a DeviceRegistFinishRes object.
     */
    public abstract void bindLock(String mac, YDCallback.BleCallback<DeviceRegistFinishRes, YDStage<Integer>> callback);

    /**
     * Uses the raw YDStage type for stages, so onStage gets no type argument; most operations
     * below follow this pattern.
     */
    public abstract void getLockStatus(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void syncPasswordList(String mac, YDCallback.BleCallback<List<LockPasswordInfo>, YDStage> callback);

    public abstract void addPassword(String mac, LockPasswordInfo passwordInfo, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void openLock(String mac, int userId, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void closeLock(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void deleteKey(String mac, List<KeyInfo> list, YDCallback.BleCallback<Void, YDStage> callback);

    /**
     * Pairs an Integer result with YDStage<Integer> stages, the same stage shape used by bindLock
     * and both firmware updates.
     */
    public abstract void syncLockHistory(String mac, YDCallback.BleCallback<Integer, YDStage<Integer>> callback);

    public abstract void bleLogin(String mac, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void syncTime(String mac, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void resetLock(String mac, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setWifiConfig(String mac, String config, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void startLockCalibration(String mac, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setTrashMode(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setAutoLock(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setAutoUnlock(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setAutoLockTime(String mac, int sec, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setDoorSensor(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setLockVolume(String mac, int volume, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setLockTongueStretch(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void syncLockVersion(String mac, YDCallback.BleCallback<LockVersionInfo, Void> callback);

    public abstract void setLockStatus(String mac, int type, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setLockStatusListener(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void setLockEventListener(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void setDoorStatusListener(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void setUnlockAlarm(String mac, int type, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setElectronicLock(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void syncLockBattery(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void getLockBattery(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void getDoorStatus(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    /**
     * Takes no MAC-only form and no callback, and returns nothing, so a caller gets no report of
     * whether the switch took effect.
     */
    public abstract void switchLock(String lockNumber, String macAddress);

    public abstract void connectLock(String mac, YDCallback.BleCallback<Void, YDStage> callback);

    /**
     * Uses CommonCallback rather than BleCallback, so a failure may arrive either on onError with
     * a code or on onWrong with only a message.
     */
    public abstract void unbindLock(String mac, YDCallback.CommonCallback<Void> callback);

    public abstract void syncLockSettingStatus(String mac, YDCallback.BleCallback<LockStatusInfo, YDStage> callback);

    public abstract void addFingerPrint(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void uploadFingerPrintList(String mac, YDCallback.BleCallback<List<FingerPrint>, Void> callback);

    public abstract void deleteFingerPrint(String mac, int fingerprintId, YDCallback.BleCallback<Void, Void> callback);

    public abstract void updateKey(String mac, KeyUpdateInfo keyInfo, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void unfreezeKey(String mac, List<KeyInfo> list, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void freezeKey(String mac, List<KeyInfo> list, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void getKeypadVersion(String mac, YDCallback.BleCallback<VersionInfo, YDStage> callback);

    public abstract void bindKeypad(String mac, String keypad, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void unbindKeypad(String mac, String keypad, int flag, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void getKeypadBattery(String mac, String keypad, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void unfreezeKeypad(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void freezeKeypad(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void getLockOnOffStatus(String mac, YDCallback.BleCallback<Integer, YDStage> callback);

    public abstract void setLockCalibrationStatus(String mac, int status, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void setLockMotorRotation(String mac, int angle, YDCallback.BleCallback<Void, YDStage> callback);

    public abstract void cancelLockCalibration(String mac, YDCallback.BleCallback<Void, YDStage> callback);

    /**
     * Returns its FileOtaInfo through CommonCallback.onSuccess. The separate updateFirmware call
     * takes a firmware path string instead of this object, so the caller links the two steps.
     */
    public abstract void lockUpgradeCheck(String mac, YDCallback.CommonCallback<FileOtaInfo> callback);

    /**
     * Stages are typed YDStage<Integer>, giving the caller an integer with each stage; success
     * carries no data.
     */
    public abstract void updateFirmware(String mac, String firmwarePath, YDCallback.BleCallback<Void, YDStage<Integer>> callback);

    public abstract void keypadUpgradeCheck(String mac, YDCallback.CommonCallback<FileOtaInfo> callback);

    public abstract void updateKeypadFirmware(String mac, String firmwarePath, YDCallback.BleCallback<Void, YDStage<Integer>> callback);

    /**
     * One of the two synchronous queries here: the int comes straight back to the caller instead
     * of through a callback.
     */
    public abstract int getBleConnectStatus(String mac);

    /**
     * Takes a Context and a new token string, has no callback, and returns nothing, so the caller
     * gets no confirmation that the token was accepted.
     */
    public abstract void updateAccessToken(Context context, String accessToken);

    public abstract void setDoorAjarAlarm(String mac, int doorAjarAlarm, YDCallback.BleCallback<Void, YDStage> callback);

    /**
     * Takes no MAC and no callback, so it names no single lock or operation to act on.
     */
    public abstract void interruptBleOperation();
}
