package com.norbetro.valtetro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric the way the phone would. The application comes from
 * the manifest; the launcher activity is started from the launcher intent; each screen reached is
 * printed (activity, then each visible view's id name and text), and the activities the app starts
 * are followed, up to -Dstart.screens (default 8). -Dstart.click=id,id=text,… clicks those views
 * (or types text into them), by id name, on the screens that start nothing by themselves, as a
 * user would. Permissions are granted,
 * as a user who accepts them. Not part of the plain test run: {@code mvn -q test -Dtest=Start}
 * (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StartSupport.prepare();
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        java.util.Deque<String> clicks = new java.util.ArrayDeque<>(java.util.Arrays.asList(
                System.getProperty("start.click", "").split(",")));
        clicks.remove("");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, PackageManager.MATCH_ALL);
        Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        int screens = Integer.getInteger("start.screens", 8);
        for (int i = 0; i < screens && next != null; i++) {
            Activity activity = open(next);
            if (activity == null) {
                break;
            }
            next = nextScreen(activity);
            while (next == null && !clicks.isEmpty()) {
                String[] step = clicks.poll().split("=", 2);
                String id = step[0];
                View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                System.out.println("-> " + (step.length > 1 ? "type " + step[1] + " into " : "click ") + id
                        + (view == null ? ": not on this screen" : ""));
                if (view instanceof TextView && step.length > 1) {
                    ((TextView) view).setText(step[1]);
                } else if (view != null) {
                    view.performClick();
                    String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                    passTime(activity);
                    String now = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                    if (now != null && !now.equals(toast)) {
                        System.out.println("   toast \"" + now + "\"");
                    }
                    next = nextScreen(activity);
                }
            }
        }
    }

    /** The next activity of this app that the screen started; system intents are printed and passed over. */
    static Intent nextScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
            System.out.println("-> " + next);
        }
        return null;
    }

    static Activity open(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== " + name + ": not in the build");
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Activity activity;
        try {
            activity = controller.setup().get();
        } catch (RuntimeException e) {
            System.out.println("== " + name + ": failed to start: " + e);
            return null;
        }
        passTime(activity);
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView(), activity);
        return activity;
    }

    /** Lets the screen's timers run and the cloud stand-in answer, as time passes on the phone. */
    static void passTime(Activity activity) throws InterruptedException {
        for (int s = 0; s < 10 && shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing(); s++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
    }

    static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String id;
            try {
                id = activity.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = Integer.toHexString(view.getId());
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("   " + id + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), activity);
            }
        }
    }
}
