/*
 * Holds one process-wide listener and forwards package lifecycle notifications to it. Callers
 * fetch the shared instance with getInstance, register a listener with onRegisterListener, then
 * call the on* methods; each of these reaches the listener only if one is registered and otherwise
 * does nothing. The entry-info string is stored and read only through its own getter and setter.
 * onEventChange does not store anything: it forwards only its argument.
 */
package com.valtetro.rnsdk.utils;

public class PackageEventManager {
    private PackageEventListener mPackageEventListener;
    private String mEntryInfo;

    public interface PackageEventListener {
        void onEntryEvent(String entryInfo);

        void packageWillPause();

        void packageDidResume();

        void packageWillExit();
        void packageWillStopAndroid();
    }

    private PackageEventManager() {
    }

    private static PackageEventManager mInstance;

    public static PackageEventManager getInstance() {
        if (mInstance == null) {
            synchronized (PackageEventManager.class) {
                if (mInstance == null) {
                    mInstance = new PackageEventManager();
                }
            }

        }
        return mInstance;
    }

    /**
     * Only one listener is held, so this replaces any earlier one. Passing null turns every
     * forwarding method into a no-op.
     */
    public void onRegisterListener(PackageEventListener listener) {
        this.mPackageEventListener = listener;
    }

    public void onEventChange(String entryInfo) {
        if (mPackageEventListener != null) {
            mPackageEventListener.onEntryEvent(entryInfo);
        }
    }
    public void onPackagePause(){
        if (mPackageEventListener != null) {
            mPackageEventListener.packageWillPause();
        }
    }

    public void onPackageResume(){
        if (mPackageEventListener != null) {
            mPackageEventListener.packageDidResume();
        }
    }

    public void onPackageWillExit(){
        if (mPackageEventListener != null) {
            mPackageEventListener.packageWillExit();
        }
    }

    public void onPackageWillStop(){
        if (mPackageEventListener != null) {
            mPackageEventListener.packageWillStopAndroid();
        }
    }

    public String getEntryInfo() {
        return mEntryInfo;
    }

    public void setEntryInfo(String entryInfo) {
        this.mEntryInfo = entryInfo;
    }
}
