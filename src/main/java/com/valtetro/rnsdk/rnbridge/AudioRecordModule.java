/*
 * Exposes audio recording and playback to React Native JavaScript as promise-returning methods,
 * passing the actual work to recorder and player helper objects held in fields. startRecord and
 * startPlay each stop whichever helper is current before building a new one, so at most one
 * recorder and one player are active at a time. The matching stop methods act on those same
 * fields. Playback through the AudioTrack path reports start and finish to JavaScript as device
 * events that carry the caller's audioPlayerUid.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.utils.AudioRecordHelper;
import com.valtetro.rnsdk.utils.AudioTrackHelper;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.MediaPlayerHelper;

public class AudioRecordModule extends ReactContextBaseJavaModule{
    private static final String TAG = "AudioRecordModule";
    private static final String MODULE_NAME = "BridgeAudio";
    private ReactContext mReactContext;  //用来发送事件的ReactContext，而不是上下文
    private Context mContext;
    /**
     * Current recorder. It is replaced on every startRecord and left in place after stopRecord, so
     * a later stopRecord calls stop on the same helper again.
     */
    private AudioRecordHelper mAudioRecordHelper;
    /**
     * After startPlay at most one of these two players is non-null, because startPlay clears both
     * before it picks one by playerType.
     */
    private AudioTrackHelper mAudioTrackHelper;
    private MediaPlayerHelper mMediaPlayerHelper;

    /**
     * Event names that JavaScript listens for. Both events carry a map holding the audioPlayerUid
     * from the startPlay config.
     */
    private final static String NATIVE_EVENT_FINISH_PLAYING = "audioPlayerDidFinishPlaying";  //native 层事件
    private final static String NATIVE_EVENT_START_PLAYING = "audioPlayerDidStartPlaying";  //native 层事件

    public AudioRecordModule(Context context, ReactApplicationContext reactContext){
        mContext = context;
        mReactContext = reactContext;
    }

    /**
     * The promise resolves with null on success and rejects with code "-1" when the helper reports
     * that recording did not start.
     */
    @ReactMethod
    public void startRecord(String fileName, ReadableMap config, Promise promise){
        String RecordType = "";
        String AVFormatIDKey = "";
        // These defaults apply only when config is null. With a config, every key is read from it.
        int AVSampleRateKey = 44100;
        int AVNumberOfChannelsKey = 2;
        int AVLinearPCMBitDepthKey = 16;
        if(config != null){
            RecordType = config.getString("RecordType");
            AVFormatIDKey = config.getString("AVFormatIDKey");
            AVSampleRateKey = config.getInt("AVSampleRateKey");
            AVNumberOfChannelsKey = config.getInt("AVNumberOfChannelsKey");
            AVLinearPCMBitDepthKey = config.getInt("AVLinearPCMBitDepthKey");
        }
        // Stopping the previous recorder first keeps one recording at a time. The old helper is
        // then dropped by the reassignment below.
        if(mAudioRecordHelper != null){
            mAudioRecordHelper.stopRecord();
        }
        mAudioRecordHelper = new AudioRecordHelper(mContext, AVFormatIDKey, AVSampleRateKey, AVNumberOfChannelsKey,
                AVLinearPCMBitDepthKey, fileName);

        if(mAudioRecordHelper.startRecord()){
            promise.resolve(null);
        }else {
            String code = String.valueOf(-1);
            promise.reject(code, "startRecord fail");
        }

    }

    /**
     * Resolves with null when no recorder exists yet, so calling stop without a prior start is not
     * an error.
     */
    @ReactMethod
    public void stopRecord(Promise promise){
        if(mAudioRecordHelper != null){
            if(mAudioRecordHelper.stopRecord()){
                promise.resolve(null);
            }else {
                String code = String.valueOf(-1);
                promise.reject(code, "stopRecord fail");
            }
        }else {
            promise.resolve(null);
        }

    }

    /**
     * Unlike startRecord, every key here is optional and falls back to the default above when
     * absent. For example, a config holding only playerType "audioRecord" plays at 44100 Hz, 2
     * channels and 16 bits with an empty audioPlayerUid.
     */
    @ReactMethod
    public void startPlay(String fileName, ReadableMap config, Promise promise){
        String playerType = "mediaPlayer";      //mediaPlayer / audioRecord
        String AVFormatIDKey = "";
        int AVSampleRateKey = 44100;
        int AVNumberOfChannelsKey = 2;
        int AVLinearPCMBitDepthKey = 16;
        String audioPlayerUid = "";
        if(config != null){
            playerType = config.hasKey("playerType") ? config.getString("playerType") : playerType;
            AVFormatIDKey = config.hasKey("AVFormatIDKey") ? config.getString("AVFormatIDKey") : AVFormatIDKey;
            AVSampleRateKey = config.hasKey("AVSampleRateKey") ? config.getInt("AVSampleRateKey") : AVSampleRateKey;
            AVNumberOfChannelsKey = config.hasKey("AVNumberOfChannelsKey") ? config.getInt("AVNumberOfChannelsKey") : AVNumberOfChannelsKey;
            AVLinearPCMBitDepthKey = config.hasKey("AVLinearPCMBitDepthKey") ? config.getInt("AVLinearPCMBitDepthKey") : AVLinearPCMBitDepthKey;
            audioPlayerUid = config.hasKey("audioPlayerUid") ? config.getString("audioPlayerUid") : audioPlayerUid;
        }
        // Both players are stopped and cleared before either is built, so switching from one
        // playerType to the other never leaves the old player running.
        if(mAudioTrackHelper != null){
            mAudioTrackHelper.stopPlay();
            mAudioTrackHelper = null;
        }
        if(mMediaPlayerHelper != null){
            mMediaPlayerHelper.stopPlay();
            mMediaPlayerHelper = null;
        }
        boolean isSuc = false;
        // Only the exact string "audioRecord" selects the AudioTrack path. Any other value,
        // including the default "mediaPlayer", uses MediaPlayerHelper, which receives only
        // fileName. On that path the format keys and audioPlayerUid are not used and no start or
        // finish events are sent.
        if("audioRecord".equals(playerType)){
            mAudioTrackHelper = new AudioTrackHelper(mContext, AVFormatIDKey, AVSampleRateKey, AVNumberOfChannelsKey,
                    AVLinearPCMBitDepthKey, fileName, audioPlayerUid, new AudioTrackHelper.AudioPlayerDidListener() {
                @Override
                public void finishPlaying(String audioPlayerUid) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("audioPlayerUid", audioPlayerUid);
                    sendEvent(mReactContext, NATIVE_EVENT_FINISH_PLAYING, writableMap);
                }

                @Override
                public void startPlaying(String audioPlayerUid) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("audioPlayerUid", audioPlayerUid);
                    sendEvent(mReactContext, NATIVE_EVENT_START_PLAYING, writableMap);
                }
            });
            isSuc = mAudioTrackHelper.startPlay();
        }else {  //默认使用 MediaPlayer
            mMediaPlayerHelper = new MediaPlayerHelper(mContext, fileName);
            isSuc = mMediaPlayerHelper.startPlay();
        }

        if(isSuc){
            promise.resolve(null);
        }else {
            String code = String.valueOf(-1);
            promise.reject(code, "startPlay fail");
        }
    }

    /**
     * Checks the AudioTrack player first. A helper is cleared only when its stop succeeds, so
     * after a failed stop the same helper stays and a retry reaches it again. With neither player
     * present, the promise resolves with null.
     */
    @ReactMethod
    public void stopPlay(Promise promise){
        if(mAudioTrackHelper != null){
            if(mAudioTrackHelper.stopPlay()){
                mAudioTrackHelper = null;
                promise.resolve(null);
            }else {
                String code = String.valueOf(-1);
                promise.reject(code, "stopPlay fail");
            }
        }else if(mMediaPlayerHelper != null){
            if(mMediaPlayerHelper.stopPlay()){
                mMediaPlayerHelper = null;
                promise.resolve(null);
            }else {
                String code = String.valueOf(-1);
                promise.reject(code, "stopPlay fail");
            }
        }else {
            promise.resolve(null);
        }
    }

    /**
     * 发送事件到 js
     * @param reactContext
     * @param eventName
     * @param params
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params){
        Logger.getInstance().d(TAG, "sendEvent",eventName);
        // Emits through RCTDeviceEventEmitter, so JavaScript receives params by subscribing to
        // eventName.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * React Native registers the module under this name, so JavaScript reaches it as BridgeAudio.
     */
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
