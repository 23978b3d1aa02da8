/*
 * Connects the app to a camera device over the XP2P peer-to-peer service, and runs two-way voice
 * calls and commands over that link. connectToDevice starts an asynchronous chain: an HTTP lookup
 * of the device's product id, device name and xp2p info, then an HTTP wakeup request, then an XP2P
 * start on a worker thread. The outcome of the chain is reported through ConnectionListener. The
 * call and command methods use the fields that this chain fills, above all mId, so they expect a
 * connection to have been started first. disconnectToDevice sets a flag that stops a chain still
 * in progress from starting XP2P.
 */
package com.valtetro.ydvideo.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.valtetro.ydservice.entity.WakeupEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.manager.impl.NetDeviceVideoManager;
import com.valtetro.ydservice.model.DeviceStateInfo;
import com.valtetro.ydvideo.entity.Command;
import com.valtetro.ydvideo.entity.DevStatus;
import com.tencent.iot.video.link.util.audio.AudioRecordUtil;
import com.tencent.xnet.XP2P;
import com.tencent.xnet.XP2PCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class BridgeCameraApi implements XP2PCallback {

    private static final String PID_DEVICE_PRODUCT_ID = "iot_pid";
    private static final String PID_DEVICE_ID ="iot_did";
    private static final String PID_X2P_INFO = "xp2p_info";
    private static final String PID_DEVICE_WAKEUP_STATE = "wakeup_state";
    /**
     * Error code from the wakeup request that earns one retry instead of an immediate failure
     * report.
     */
    private static final int WAKEUP_TIMEOUT = 11002;
    /**
     * XP2P session key, built as productId + "/" + deviceName in initXP2P; every XP2P call here is
     * keyed by it, and it stays empty until a connection reaches that step.
     */
    private String mId = "";
    private boolean isCalling = false;
    private Context mContext;
    /**
     * Set by disconnectToDevice and cleared by connectToDevice; initXP2P checks it, so a wakeup
     * reply that arrives after a disconnect does not start the service.
     */
    private boolean alreadyDisconnect = false;
    /**
     * True once initXP2P has run, so disconnectToDevice stops only a service that was actually
     * started.
     */
    private boolean alreadyInitXP2P = false;
    private AudioRecordUtil mAudioRecordUtil;
    private ConnectionListener mConnectionListener;
    /**
     * Marks a reconnect: the worker thread stops the old session before starting a new one, and
     * the next event 1003 clears this flag and is dropped instead of being reported.
     */
    private boolean reconnect = false;
    private final Handler mMainHandler;
    /**
     * Voice pitch handed to each new AudioRecordUtil; it is reset to 0 on disconnect.
     */
    private int pitch = 0;
    private String mProductId, mDeviceName, mX2pInfo;
    /**
     * Counts wakeup retries after a timeout; connectToDevice resets it, and only one retry is
     * allowed.
     */
    private int mWakeupRetryTime = 0;
    /**
     * Set from the wakeup_state entry, where "1" means awake; the wakeup reply overwrites the
     * lookup's value only if the reply carries that entry.
     */
    private boolean isDeviceWakeup;

    public BridgeCameraApi(Context context) {
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void xp2pEventNotify(String identity, String msg, final int event) {
        Log.d("zc", "xp2pEventNotify: ---"+event);
        if (event == 1003) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (reconnect) {
                        reconnect = false;
                        return;
                    }
                    stopService();
                    mConnectionListener.connectionState(event);
                }
            });
        }
    }

    @Override
    public void commandRequest(String identity, String msg) {

    }

    @Override
    public void fail(String identity, final int errorid) {

    }

    @Override
    public void avDataRecvHandle(String identity, byte[] data, int len) {
    }

    @Override
    public String onDeviceMsgArrived(String identity, byte[] msg, int len) {
        return null;
    }

    @Override
    public void avDataCloseHandle(String identity, String msg, int len) {

    }

    // 获取设备信息
    public void connectToDevice(String uuid, boolean reconnect, ConnectionListener connectionListener) {
        // Resets the per-connection state before the lookup starts, so an earlier disconnect or a
        // spent wakeup retry does not carry over; the result arrives later through
        // connectionListener.
        Log.d("zc", "connectToDevice: ---"+uuid);
        this.mConnectionListener = connectionListener;
        this.alreadyDisconnect = false;
        this.alreadyInitXP2P = false;
        this.reconnect = reconnect;
        mWakeupRetryTime = 0;
        getXP2PInfo(uuid);
    }

    private void initXP2P() {
        // Does nothing once a disconnect has happened since connectToDevice; otherwise it
        // registers this object as the XP2P callback before the worker thread starts the service.
        if (!alreadyDisconnect) {
            this.mId = mProductId + "/" + mDeviceName;
            this.alreadyInitXP2P = true;
            Log.d("zc", "initXP2P: 00" + mId);
            XP2P.setCallback(this);
            startXP2PService();
        }
    }

    private void stopService() {
        XP2P.stopService(mId);
    }

    private void wakeupDevice(String uuid) {
        Log.d("zc", "wakeupDevice: ---->");
        NetDeviceVideoManager.wakeupDevice(uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onWrong(int status, String message) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // Retries once on a timeout: the first timeout sees a count of 0 and retries,
                // raising the count to 1; a second timeout, or any other error, reports -1.
                Log.d("zc", "onError: " + errorCode + " mWakeupRetryTime " + mWakeupRetryTime);
                if (errorCode == WAKEUP_TIMEOUT && mWakeupRetryTime < 1) {
                    wakeupDevice(uuid);
                    mWakeupRetryTime++;
                } else {
                    if (mConnectionListener != null) {
                        mConnectionListener.connectionState(-1);
                    }
                }
            }

            @Override
            public void onSuccess(Object... data) {
                // 成功
                WakeupEntity wakeupEntity = (WakeupEntity) data[0];
                // Takes the xp2p info and the wakeup flag from the reply, keeping the lookup's
                // values for any entry that is absent. XP2P starts only when the device reports
                // awake and the xp2p info is non-empty; otherwise no listener call follows.
                List<WakeupEntity.StateInfo.WakeupStatus> wakeupStatusList = wakeupEntity.getStateInfo().getWakeupStatus();
                if (wakeupStatusList != null) {
                    for (int i = 0; i < wakeupStatusList.size(); i++) {
                        if (PID_X2P_INFO.equals(wakeupStatusList.get(i).getPid())) {
                            mX2pInfo = wakeupStatusList.get(i).getValue();
                        } else if (PID_DEVICE_WAKEUP_STATE.equals(wakeupStatusList.get(i).getPid())) {
                            isDeviceWakeup = "1".equals(wakeupStatusList.get(i).getValue());
                        }
                    }
                    if (isDeviceWakeup) {
                        if (!TextUtils.isEmpty(mX2pInfo)) {
                            initXP2P();
                        }
                    }
                }
            }
        });
    }

    private void startXP2PService() {
        Log.d("zc", "startXP2PService: mId:" + mId + "  mProductId: " + mProductId + "  mDeviceName" + mDeviceName);
        // The listener is called from this new thread, not from the main thread.
        new Thread(() -> {
                // On a reconnect, the old session with the same mId is stopped before it is
                // started again.
                if (reconnect) {
                    stopService();
                }
                XP2P.startService(mId, mProductId, mDeviceName);
                // The return value of the setup is passed to the listener unchanged.
                int ret = XP2P.setParamsForXp2pInfo(mId, "", "", mX2pInfo);
                mConnectionListener.connectionState(ret);
        }).start();
    }

    public void disconnectToDevice(String id) {
        // Setting the flag first means a lookup or wakeup still in flight will not start XP2P
        // later.
        this.alreadyDisconnect = true;
        if (alreadyInitXP2P) {
            XP2P.stopService(mId);
            XP2P.setCallback(null);
        }
        // Pitch goes back to 0, so the next call starts with pitch 0.
        pitch = 0;
    }

    public boolean startCallWithDeviceName(int channel, String id) {
        // The recorder is built for 16 kHz mono 16-bit PCM with the current pitch and is bound to
        // mId; it is created before the device check, so mAudioRecordUtil exists even when the
        // call is refused.
        mAudioRecordUtil = new AudioRecordUtil(mContext, mId, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, pitch, true, true);
        byte[] ipcStatus = Command.Companion.getNvrIpcStatus(channel, Command.TYPE_VOICE).getBytes(StandardCharsets.UTF_8);
        // Synchronous request: the caller waits here for the device's JSON status reply.
        String result = XP2P.postCommandRequestSync(mId, ipcStatus, ipcStatus.length, 2000000);
        Log.d("BridgeCameraApiModule", "startCallWithDeviceName: ----" + result);
        if (!TextUtils.isEmpty(result)) {
            // The call starts only if the reply parses to exactly one DevStatus whose status is 0;
            // an empty reply, a list of any other size or a non-zero status returns false.
            List<DevStatus> devStatusList = JSONArray.parseArray(result, DevStatus.class);
            if (devStatusList.size() == 1) {
                DevStatus status = devStatusList.get(0);
                if (status.getStatus() != 0) {
                    return false;
                }
                // Opens the send stream with the two-way radio command and then starts the
                // recorder; isCalling lets stopCall and changeVoiceWithRole know that a call is
                // live.
                String cmd = Command.Companion.getTwoWayRadio(channel);
                XP2P.runSendService(mId, cmd, true);
                mAudioRecordUtil.start();
                isCalling = true;
                return true;
            }
        }
        return false;
    }

    public void changeVoiceWithRole(int pitch) {
        // Needs startCallWithDeviceName to have run first, since mAudioRecordUtil is created
        // there; the pitch is also kept in the field for the next recorder.
        this.pitch = pitch;
        mAudioRecordUtil.setPitch(pitch);
        // Restarts recording during a call so the new pitch takes effect.
        if (isCalling) {
            mAudioRecordUtil.stop();
            mAudioRecordUtil.start();
        }
    }

    public boolean sendP2PCommandToDevice(byte[] command) {
        // Same single-status rule as starting a call: returns true only for exactly one DevStatus
        // with status 0.
        String result = XP2P.postCommandRequestSync(mId, command, command.length, 2000000);
        Log.d("BridgeCameraApiModule", "sendP2PCommandToDevice: ----" + result);
        boolean ret = false;
        if(!TextUtils.isEmpty(result)) {
            List<DevStatus> devStatusList = JSONArray.parseArray(result, DevStatus.class);
            if (devStatusList.size() == 1) {
                DevStatus status = devStatusList.get(0);
                if (status.getStatus() == 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void stopCall() {
        // Guarded by isCalling, so a repeated call, or a call made when no call is active, does
        // nothing.
        if (isCalling) {
            isCalling = false;
            mAudioRecordUtil.stop();
            XP2P.stopSendService(mId, null);
        }
    }

    /**
     * Receives connection results: -1 for a failed HTTP step, the XP2P setup return value, or
     * event code 1003 from xp2pEventNotify.
     */
    public interface ConnectionListener {
        void connectionState(int state);
    }

    /**
     * First step of connectToDevice; an HTTP error here reports -1.
     */
    private void getXP2PInfo(String uuid) {
        Log.d("zc", "getXP2PInfo: ----");
        NetDeviceVideoManager.getDeviceX2PInfo(uuid, new HttpInterface.GeneralCallback() {

            @Override
            public void onWrong(int status, String message) {
            }

            @Override
            public void onError(int errorCode, String message) {

                if (mConnectionListener != null) {
                    mConnectionListener.connectionState(-1);
                }
            }

            @Override
            public void onSuccess(Object... data) {
                // Each status entry is matched by its pid; the product id and device name are also
                // published to VideoDeviceStateHelper.
                DeviceStateInfo deviceStateInfo = (DeviceStateInfo) data[0];
                List<DeviceStateInfo.StateInfo.DeviceStatus> deviceStatusList = deviceStateInfo.getDeviceStates().getDeviceStates();

                for (int i = 0; i < deviceStatusList.size(); i++) {
                    if (PID_X2P_INFO.equals(deviceStatusList.get(i).getPid())) {
                        mX2pInfo = deviceStatusList.get(i).getValue();
                    } else if (PID_DEVICE_ID.equals(deviceStatusList.get(i).getPid())) {
                        mDeviceName = deviceStatusList.get(i).getValue();
                        VideoDeviceStateHelper.getInstance().setDeviceName(mDeviceName);
                    } else if (PID_DEVICE_PRODUCT_ID.equals(deviceStatusList.get(i).getPid())) {
                        mProductId = deviceStatusList.get(i).getValue();
                        VideoDeviceStateHelper.getInstance().setProductId(mProductId);
                    } else if (PID_DEVICE_WAKEUP_STATE.equals(deviceStatusList.get(i).getPid())) {
                        isDeviceWakeup = "1".equals(deviceStatusList.get(i).getValue());
                    }
                }

                // Wakeup follows only when both the device name and the product id are set;
                // otherwise the chain stops with no listener call.
                if (!TextUtils.isEmpty(mDeviceName) && !TextUtils.isEmpty(mProductId)) {
                    wakeupDevice(uuid);
                }
            }
        });
    }
}
