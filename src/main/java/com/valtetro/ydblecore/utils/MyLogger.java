/*
 * Sends each message to both Android logcat and XLog under one static tag, prefixed with the
 * caller's thread, file, line and method, which are found by walking the current stack trace.
 * ddLog lazily creates a single shared instance and overwrites the static tag on every call, so
 * the tag from the most recent call applies to every later message from any holder. A static
 * switch set by enableLog silences or restores all output at once.
 */
package com.valtetro.ydblecore.utils;

import android.util.Log;

import com.elvishew.xlog.XLog;

import java.util.Hashtable;

public class MyLogger {

    /**
     * Public and static, so every holder of the instance logs under whatever tag ddLog or outside
     * code set last.
     */
    public static String TAG = "PixelWind";
    private static boolean logFlag = true;
    private static final int logLevel = 2;

    private static MyLogger sInstance;
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<>();


    private MyLogger() {

    }

    /**
     * Returns the same object after the first call; only the tag changes, for all callers.
     */
    public static MyLogger ddLog(String tag){
        if(sInstance == null){
            sInstance = new MyLogger();
        }
        TAG = tag;
        return sInstance;
    }

    /**
     * 开启log
     *
     * @param flag true 开启 flase 关闭
     */
    public void enableLog(boolean flag) {
        logFlag = flag;
    }

    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return "[线程：" + Thread.currentThread().getName() + "  文件名："
                    + st.getFileName() + " 行号：" + st.getLineNumber()
                    + " 方法名：" + st.getMethodName() + " ]";
        }
        return null;
    }

    /**
     * With a caller string, str is joined by concatenation; without one, str.toString() is logged
     * directly. The d, v, w and e(Object) variants below follow the same pattern at their own
     * levels.
     */
    public void i(Object str) {
        if (logFlag) {
            String name = getFunctionName();
            if (name != null) {
                Log.i(TAG, name + " - " + str);
                XLog.i(null, TAG, name + " - " + str);
            } else {
                Log.i(TAG, str.toString());
                XLog.i(null, TAG, str.toString());
            }
        }
    }

    public void d(Object str) {
        if (logFlag) {
            String name = getFunctionName();
            if (name != null) {
                Log.d(TAG, name + " - " + str);
                XLog.d(null, TAG,  name + " - " + str);
            } else {
                Log.d(TAG, str.toString());
                XLog.d(null, TAG, str.toString());
            }
        }
    }

    public void v(Object str) {
        if (logFlag) {
            String name = getFunctionName();
            if (name != null) {
                Log.v(TAG, name + " - " + str);
                XLog.v(null, TAG, name + " - " + str);
            } else {
                Log.v(TAG, str.toString());
                XLog.v(null, TAG, str.toString());
            }
        }
    }

    public void w(Object str) {
        if (logFlag) {
            String name = getFunctionName();
            if (name != null) {
                Log.w(TAG, name + " - " + str);
                XLog.w(null, TAG, name + " - " + str);
            } else {
                Log.w(TAG, str.toString());
                XLog.w(null, TAG, str.toString());
            }
        }
    }

    public void e(Object str) {
        if (logFlag) {
            String name = getFunctionName();
            if (name != null) {
                Log.e(TAG, name + " - " + str);
                XLog.e(null, TAG, name + " - " + str);
            } else {
                Log.e(TAG, str.toString());
                XLog.e(null, TAG, str.toString());
            }
        }
    }

    /**
     * Logs the fixed text "error" plus the exception's stack trace, without the caller prefix.
     */
    public void e(Exception ex) {
        if (logFlag) {
            Log.e(TAG, "error", ex);
            XLog.e(null, TAG, "error", ex);
        }
    }

    /**
     * Wraps the thread name in braces and the caller string in brackets, then appends a newline.
     * If no caller frame is found, the text "null" appears in the brackets.
     */
    public void e(String log, Throwable tr) {
        if (logFlag) {
            String line = getFunctionName();
            Log.e(TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + line + ":] " + log + "\n", tr);
            XLog.e(null, TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + line + ":] " + log + "\n", tr);
        }
    }
}
