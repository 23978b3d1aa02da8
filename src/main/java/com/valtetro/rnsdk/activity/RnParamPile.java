/*
 * Passes one RnBundle from whoever starts the screen to ReactNativeNewActivity through a
 * process-wide singleton. offer empties the queue before adding, so at most one bundle waits and a
 * newer one replaces an older one. poll removes it, or returns a fresh empty RnBundle when nothing
 * waits. Neither method is synchronized.
 */
package com.valtetro.rnsdk.activity;

import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.utils.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class RnParamPile {

    private Queue<RnBundle> mQueue = new LinkedList<>();

    private RnParamPile() {
    }

    /**
     * The holder class is loaded only on first access, so the single instance is created lazily
     * and once, guarded by class initialization.
     */
    public static RnParamPile getInstance() {
        return RnParamPileHolder.mInstance;
    }

    /**
     * 实现跳转的方法必须要立即实现调用offer，否则会出现poll取不到值的情况
     * 只保留最新放入的一个RnBundle
     */
    public void offer(RnBundle rnBundle) {
        Logger.getInstance().i("调试跳转", "RnParamPile offer", rnBundle.appKey, "queue size:" + mQueue.size());
        mQueue.clear();
        mQueue.add(rnBundle);
    }

    public RnBundle poll() {
        RnBundle rnBundle = mQueue.poll();
        if (rnBundle == null) {
            // Callers get a default bundle instead of null, so they must handle empty fields
            // rather than null checks.
            return new RnBundle();
        }
        Logger.getInstance().i("调试跳转", "RnParamPile poll", rnBundle.appKey, "queue size:" + mQueue.size());
        return rnBundle;
    }

    public static class RnParamPileHolder {
        private static RnParamPile mInstance = new RnParamPile();
    }
}
