/*
 * Callback for a downloaded video conversion: start, progress percentage, output path on
 * completion, or an error code.
 */
package com.valtetro.ydvideo.listener;

public interface IDownloadVideoTransformProgressListener {
    void onProgress(float percent);

    void onStart();

    void onComplete(String outputPath);

    void onError(int errorCode);
}
