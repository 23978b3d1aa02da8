package com.norbetro.ydbleapi.otaDfu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.MyLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.io.IOException;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * One firmware update of a lock's BLE chip through the Nordic DFU service (DfuService): set the
 * file, the signature and the address of the lock in DFU mode, then init() and startOTA().
 * Progress arrives at the listeners registered with DfuServiceListenerHelper.
 * <p>
 * A .zip package carries its own init packet. Any other file is sent as the application image,
 * and a signature string (hex: hash followed by the signature parts) is sent as its init packet.
 */
public class Dfu {

    private static final String TAG = "Dfu";

    private Context mContext;
    private String mFilePath;
    private String mSignVerifyStr;
    private String mDeviceAddress;
    private DfuServiceInitiator mInitiator;
    private DfuServiceController mController;

    public Dfu(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setSignVerifyStr(String signVerifyStr) {
        mSignVerifyStr = signVerifyStr;
    }

    public void setDeviceAddress(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    /**
     * Builds the DFU request from the address and file set before.
     */
    public void init() {
        mInitiator = new DfuServiceInitiator(mDeviceAddress)
                .setKeepBond(false)
                .setForeground(false)
                .setDisableNotification(true)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        if (mFilePath != null && mFilePath.toLowerCase().endsWith(".zip")) {
            mInitiator.setZip(mFilePath);
        } else {
            mInitiator.setBinOrHex(DfuBaseService.TYPE_APPLICATION, mFilePath);
            if (!TextUtils.isEmpty(mSignVerifyStr)) {
                String initPath = mFilePath + ".dat";
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(initPath);
                    out.write(BytesUtilsBE.hexStringToBytes(mSignVerifyStr));
                    mInitiator.setInitFile(initPath);
                } catch (IOException e) {
                    MyLogger.ddLog(TAG).e("write init packet failed: " + e);
                    mInitiator = null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the DFU service with the request built by init().
     */
    public void startOTA() {
        if (mInitiator == null) {
            init();
        }
        if (mInitiator == null) {
            MyLogger.ddLog(TAG).e("dfu request not ready " + mDeviceAddress);
            Intent error = new Intent(DfuBaseService.BROADCAST_ERROR);
            error.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
            error.putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_IO_EXCEPTION);
            error.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(error);
            return;
        }
        MyLogger.ddLog(TAG).i("start dfu " + mDeviceAddress + " file " + mFilePath);
        mController = mInitiator.start(mContext, DfuService.class);
    }

    /**
     * Called once the service has completed, aborted or failed: drops this update's request, so a
     * new update starts from setFilePath again.
     */
    public void onDestroy() {
        mController = null;
        mInitiator = null;
    }
}
