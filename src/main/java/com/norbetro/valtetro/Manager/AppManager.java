package com.norbetro.valtetro.Manager;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The stack of open screens: screens add themselves when created and remove themselves when
 * destroyed, so another screen can close one of them by class.
 */
public class AppManager {

    private static final Stack<Activity> sActivityStack = new Stack<>();
    private static final AppManager sInstance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        synchronized (sActivityStack) {
            sActivityStack.remove(activity);
            sActivityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (sActivityStack) {
            sActivityStack.remove(activity);
        }
    }

    /**
     * Finishes every open screen of the class and takes it off the stack.
     */
    public static void finishActivity(Class<?> cls) {
        synchronized (sActivityStack) {
            Iterator<Activity> it = sActivityStack.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                if (activity.getClass().equals(cls)) {
                    it.remove();
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }
}
