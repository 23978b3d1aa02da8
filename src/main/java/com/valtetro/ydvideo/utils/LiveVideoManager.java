/*
 * Process-wide holder for the current RCTLiveVideo view, giving other code render, volume,
 * snapshot and recording calls without a reference to the view. Each call forwards to the view
 * once setView has supplied one. Before that, calls do nothing, return false or return an empty
 * string. The bitrate listener is handed to the view only inside setView, so it must be set before
 * the view.
 */
package com.valtetro.ydvideo.utils;

import android.util.Log;

import com.valtetro.ydvideo.customview.RCTLiveVideo;
import com.valtetro.ydvideo.listener.IBpsDataReceiveListener;
import com.valtetro.ydvideo.listener.IRecordTimeListener;

public class LiveVideoManager {

    private static LiveVideoManager mInstance;
    private RCTLiveVideo mLiveVideo;
    private IBpsDataReceiveListener mIBpsDataReceiveListener;


    private LiveVideoManager(){
    }


    /**
     * Lazily creates the single instance, checking again under the class lock.
     */
    public static LiveVideoManager getInstance() {
        if (mInstance == null) {
            synchronized (LiveVideoManager.class) {
                if (mInstance == null) {
                    mInstance = new LiveVideoManager();
                }
            }
        }
        return mInstance;
    }

    public boolean startRender(String productId, String deviceName) {
        Log.d("zc", "startRender: ---->"+(mLiveVideo != null));
        if (mLiveVideo != null) {
            return mLiveVideo.startRender(productId, deviceName);
        } else {
            return false;
        }
    }

    public void stopRender() {
        if (mLiveVideo != null) {
            mLiveVideo.stopRender();
        }
    }

    public void startVolume() {
        if (mLiveVideo != null) {
            mLiveVideo.startVolume();
        }
    }

    public void closeVolume() {
        if (mLiveVideo != null) {
            mLiveVideo.closeVolume();
        }
    }

    public String snapShot(String name) {
        if (mLiveVideo != null) {
            return mLiveVideo.snapShot(name);
        } else {
            return "";
        }
    }

    /**
     * Returns the given path when the view reports 0, and an empty string for any other result or
     * when no view is set.
     */
    public String startRecord(String path, IRecordTimeListener listener) {
        if (mLiveVideo != null) {
           int ret = mLiveVideo.startRecord(path, listener);
           if (ret == 0) {
               return  path;
           } else {
               return "";
           }
        } else {
            return "";
        }
    }

    public String stopRecord() {
        if (mLiveVideo != null) {
            return mLiveVideo.stopRecord();
        } else {
            return "";
        }
    }

    public String justSnapShot(String path) {
        if (mLiveVideo != null) {
            return mLiveVideo.justSnapShot(path);
        } else {
            return "";
        }
    }

    /**
     * Only stored here; it reaches a view on the next setView call, so a view that is already set
     * keeps its previous listener.
     */
    public void setIBpsDataReceiveListener(IBpsDataReceiveListener IBpsDataReceiveListener) {
        this.mIBpsDataReceiveListener = IBpsDataReceiveListener;
    }
    //接受的码流大小
    public void setView(RCTLiveVideo liveVideo) {
        // liveVideo must be non-null, because the listener is set on it right away; a later call
        // replaces the view that every method forwards to.
        this.mLiveVideo = liveVideo;
        this.mLiveVideo.setBpsDataReceiveListener(mIBpsDataReceiveListener);
    }


}
