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
 * user would; a step js:Module.method(args) makes a React method call as the RN page's JS would;
 * id=sms:PHONE types the last code the cloud stand-in sent to PHONE; id=picture types the code the open dialog's picture shows; "back" presses the back key; "launch" starts the app again
 * from the launcher; !id taps as soon as the screen shows, before its timers run; text:XYZ taps the view
 * showing XYZ (a list row by its text); wheel:N=V turns the N-th wheel (NumberPicker) of the dialog or screen to
 * value V, as a scroll does; id=hold:S presses and holds a view S seconds; id=drag:x y;x y;… draws a stroke through those points (fractions of
 * the view's size: a gesture pattern); wifi:SSID joins that network in the system's Wi-Fi settings and comes back;
 * wifi:-SSID: the phone goes out of that network's range; "wait" lets time pass while the screen works (a BLE exchange).
 * door:SN has someone come to that camera's door (it uploads a recording, which the cloud pushes); sensor:SN=open|close
 * opens or closes that door sensor (its gateway reports it), sensor:SN=pair puts it in pairing mode; testpush makes the
 * app's test push; "notifications" prints the notifications posted; notification:TEXT taps the one showing TEXT.
 * "pick" and "crop": the picture picker or crop app the screen opened hands back a picture (PhoneMedia).
 * After a click or a wait the toast shown and the stand-in locks' passwords and themes, when they changed, are
 * printed. A step's view is looked for in the dialog shown first; a list row its adapter has but the
 * list hasn't laid out yet is tapped all the same. When a screen closes, the one underneath comes
 * back, with the result it asked for. Permissions are granted,
 * as a user who accepts them. Not part of the plain test run: {@code mvn -q test -Dtest=Start}
 * (see README).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {Start.ToJs.class, PhoneMedia.FileDecoder.class, ShadowNumericAddress.class})
public class Start {

    /** Prints what native code sends to the page's JS (events such as CHARACTERISTIC_CHANGE). */
    @org.robolectric.annotation.Implements(className = "com.facebook.react.bridge.CatalystInstanceImpl", isInAndroidSdk = false)
    public static class ToJs {
        @org.robolectric.annotation.Implementation
        protected void jniCallJSFunction(String module, String method, com.facebook.react.bridge.NativeArray arguments) {
            System.out.println("   js event " + arguments);
        }
    }

    @Test
    public void start() throws Exception {
        StartSupport.prepare();
        if (Boolean.getBoolean("start.layout")) { // a phone's screen, whose views are printed with their places
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w360dp-h740dp"));
        }
        // The RN runtime asks for a frame on every frame while a page is shown, as on the phone:
        // frames come only as the clock is moved on, so that waiting for idle ends.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        grantedWithBle();
        // its location on, with a fix (a last known GPS location), as a phone's with location on has
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // its shared storage mounted, as a phone's is (Robolectric's starts "removed")
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PhoneMedia.install(); // with the folders a phone's storage has (DCIM/Camera …) and its media store
        java.util.Deque<String> clicks = new java.util.ArrayDeque<>(java.util.Arrays.asList(
                System.getProperty("start.click", "").split(",")));
        clicks.remove("");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, PackageManager.MATCH_ALL);
        Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Intent launcher = new Intent(next);
        int screens = Integer.getInteger("start.screens", 8);
        for (int i = 0; i < screens && next != null; i++) {
            Activity activity = open(next, !clicks.isEmpty() && clicks.peek().startsWith("!"));
            if (activity == null) {
                break;
            }
            next = nextScreen(activity);
            while (next == null && !clicks.isEmpty()) {
                if (activity.isFinishing() && shown.size() > 1) { // the screen closed: the one underneath comes back, with its result
                    activity = back();
                    next = nextScreen(activity);
                    continue;
                }
                String[] step = clicks.poll().split("=", 2);
                if (step.length > 1 && step[1].startsWith("sms:")) { // the code the cloud stand-in "sent" to that phone
                    step[1] = standin.cloud.CloudServer.shared().lastSmsCode(step[1].substring(4));
                }
                if (step.length > 1 && step[1].equals("picture")) { // the code the open dialog's picture shows, as the user reads it
                    step[1] = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "mImageCode");
                }
                String id = step[0].replace("!", "");
                if (id.equals("launch")) {
                    System.out.println("-> launch again");
                    next = new Intent(launcher);
                    continue;
                }
                if (id.equals("wait")) { // the user waits while the screen's work (a BLE exchange) goes on
                    System.out.println("-> wait");
                    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                    passTime(activity);
                    changes(toasts);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.equals("back")) { // the phone's back key
                    System.out.println("-> back");
                    activity.onBackPressed();
                    passTime(activity);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.startsWith("wifi:-")) { // the phone goes out of that network's range (its user leaves home)
                    System.out.println("-> leave Wi-Fi " + id.substring(6));
                    standin.camera.PhoneWifi.leave(id.substring(6));
                    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                    passTime(activity);
                    changes(toasts);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.startsWith("wifi:")) { // in the system's Wi-Fi settings the user joins that network, then comes back
                    ActivityController<?> top = (ActivityController<?>) shown.peek()[0];
                    top.pause().stop();
                    System.out.println("-> join Wi-Fi " + id.substring(5) + (standin.camera.PhoneWifi.join(id.substring(5)) ? "" : ": not on the air") + ", come back");
                    top.restart().resume();
                    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                    passTime(activity);
                    changes(toasts);
                    next = nextScreen(activity);
                    if (next == null) {
                        System.out.println("== " + activity.getClass().getName() + " (now)");
                        print(activity.getWindow().getDecorView(), activity);
                    }
                    continue;
                }
                if (id.startsWith("door:")) { // someone comes to that camera's door: it uploads what it recorded, the cloud pushes it
                    System.out.println("-> someone at the door of " + id.substring(5));
                    standin.cloud.CloudServer.shared().cameraRecords(id.substring(5), 15, "有人出现在门口", StartSupport.adImage());
                    passTime(activity);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.startsWith("sensor:")) { // that door sensor opens or closes (its gateway reports it), or is put in pairing mode
                    System.out.println("-> sensor " + id.substring(7) + ": " + step[1]);
                    if (step[1].equals("pair")) {
                        standin.cloud.CloudServer.shared().sensorPairs(id.substring(7));
                    } else {
                        standin.cloud.CloudServer.shared().sensorReports(id.substring(7), step[1].equals("open"));
                    }
                    passTime(activity);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.equals("pick") || id.equals("crop")) { // the picture picker or crop app the screen opened hands back its picture
                    ActivityController<?> top = (ActivityController<?>) shown.peek()[0];
                    top.pause().stop();
                    Intent result = PhoneMedia.answer(id, activity, systemApp);
                    top.restart();
                    if (result != null) {
                        shadowOf(activity).callOnActivityResult(systemApp.requestCode, Activity.RESULT_OK, result);
                        systemApp = null;
                    }
                    top.resume();
                    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                    passTime(activity);
                    changes(toasts);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.equals("testpush")) { // the app's test push (NetAppManager.testSendMessage), which no screen calls
                    System.out.println("-> test push");
                    com.valtetro.ydservice.manager.impl.NetAppManager.getInstance().testSendMessage(null);
                    passTime(activity);
                    next = nextScreen(activity);
                    continue;
                }
                if (id.equals("notifications")) { // the user pulls down the shade
                    printNotifications();
                    continue;
                }
                if (id.startsWith("notification:")) { // and taps the notification showing that text
                    next = tapNotification(id.substring(13));
                    continue;
                }
                if (id.startsWith("js:")) {
                    callJs(id.substring(3).replace(';', ','));
                    passTime(activity);
                    next = nextScreen(activity);
                    continue;
                }
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                if (id.startsWith("wheel:")) { // the user scrolls the N-th wheel of the dialog (or screen) to value V
                    java.util.List<android.widget.NumberPicker> wheels = new java.util.ArrayList<>();
                    wheels(top, wheels);
                    int n = Integer.parseInt(id.substring(6));
                    android.widget.NumberPicker wheel = n <= wheels.size() ? wheels.get(n - 1) : null;
                    if (wheel != null) { // a scroll settles through setValueInternal(value, true), which tells the change listener
                        org.robolectric.util.ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(step[1])),
                                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
                    }
                    System.out.println("-> turn wheel " + n + " to " + step[1] + (wheel == null ? ": not on this screen"
                            : wheel.getDisplayedValues() != null ? " (" + wheel.getDisplayedValues()[wheel.getValue() - wheel.getMinValue()] + ")" : ""));
                    continue;
                }
                View view = id.startsWith("text:") ? withText(top, id.substring(5))
                        : byId(top, activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                if (id.matches("\\w+#\\d+")) { // the N-th view of that id shown (a list row's, e.g. a member's picture)
                    java.util.List<View> all = new java.util.ArrayList<>();
                    withId(top, activity.getResources().getIdentifier(id.replaceAll("#.*", ""), "id", activity.getPackageName()), all);
                    int n = Integer.parseInt(id.replaceAll(".*#", ""));
                    view = n <= all.size() ? all.get(n - 1) : null;
                }
                if (view == null && top != activity.getWindow().getDecorView()) { // not in the dialog: on the screen under it
                    view = id.startsWith("text:") ? withText(activity.getWindow().getDecorView(), id.substring(5))
                            : activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                }
                android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (view == null && popup != null && popup.isShowing()) { // a menu popped up over the screen
                    view = id.startsWith("text:") ? withText(popup.getContentView(), id.substring(5))
                            : popup.getContentView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                }
                rowList = null;
                if (view == null && id.startsWith("text:")) { // a list row its adapter has, not laid out yet
                    view = row(activity.getWindow().getDecorView(), id.substring(5));
                }
                System.out.println("-> " + (step.length > 1 ? (step[1].matches("(drag|hold):.*") ? "" : "type ") + step[1] + " into " : "click ") + id
                        + (view == null ? ": not on this screen" : ""));
                if (view != null && step.length > 1 && step[1].startsWith("hold:")) { // press, hold S seconds, let go
                    long down = android.os.SystemClock.uptimeMillis();
                    touch(view, down, android.view.MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
                    for (int s = 0; s < Integer.parseInt(step[1].substring(5)); s++) {
                        Thread.sleep(1000);
                        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    touch(view, down, android.view.MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
                    passTime(activity);
                    next = nextScreen(activity);
                } else if (view != null && step.length > 1 && step[1].startsWith("drag:")) {
                    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                    drag(view, step[1].substring(5));
                    passTime(activity);
                    changes(toasts);
                    next = nextScreen(activity);
                } else if (view instanceof TextView && step.length > 1) {
                    ((TextView) view).setText(step[1]);
                } else if (view != null) {
                    for (int k = 0; step[0].startsWith("!") && k < 50 && !(view.isClickable() && view.isShown()); k++) {
                        Thread.sleep(100); // the screen's own work (an image loading) goes on; its timers wait
                        ShadowLooper.idleMainLooper();
                    }
                    while (!view.hasOnClickListeners() && view.getParent() instanceof View
                            && !(view.getParent() instanceof android.widget.AdapterView)) {
                        view = (View) view.getParent(); // a touch goes to the nearest clickable parent
                    }
                    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                    if (rowList != null) {
                        rowList.performItemClick(view, rowPosition, rowList.getItemIdAtPosition(rowPosition));
                        rowList = null;
                    } else if (!view.hasOnClickListeners() && view.getParent() instanceof android.widget.AdapterView) { // a list row
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                    passTime(activity);
                    changes(toasts);
                    next = nextScreen(activity);
                    if (next == null && !activity.isFinishing()) {
                        System.out.println("== " + activity.getClass().getName() + " (now)");
                        print(activity.getWindow().getDecorView(), activity);
                        printDialog(activity);
                    }
                }
            }
        }
    }

    /**
     * Stands in for the JS bundle, which can't run here: calls a bridge module's React method on the
     * running React context as the page's JS would, e.g. {@code js:HostModule.openFeedbackPage(DSL-C05)}
     * (';' separates arguments inside -Dstart.click; a map or array argument is JSON; a Callback or
     * Promise prints what it is given).
     */
    static void callJs(String call) throws Exception {
        String module = call.substring(0, call.indexOf('.'));
        String name = call.substring(call.indexOf('.') + 1).replaceAll("\\(.*", "");
        String inner = call.contains("(") ? call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) : "";
        java.util.List<String> args = inner.isEmpty() ? new java.util.ArrayList<>()
                : new java.util.ArrayList<>(java.util.Arrays.asList(inner.split(",(?![^{\\[]*[}\\]])")));
        com.facebook.react.bridge.ReactContext context = ((com.facebook.react.ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        System.out.println("-> js " + call + (context == null ? ": no React context" : ""));
        if (context == null) {
            return;
        }
        Object target = context.getCatalystInstance().getNativeModule(module);
        for (java.lang.reflect.Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(com.facebook.react.bridge.ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            java.util.Iterator<String> given = args.iterator();
            for (int i = 0; i < types.length; i++) {
                com.facebook.react.bridge.Callback print = answer -> System.out.println("   js got " + java.util.Arrays.toString(answer));
                if (types[i] == com.facebook.react.bridge.Callback.class) {
                    values[i] = print;
                } else if (types[i] == com.facebook.react.bridge.Promise.class) {
                    values[i] = new com.facebook.react.bridge.PromiseImpl(print, print);
                } else {
                    values[i] = jsValue(types[i], given.next());
                }
            }
            method.invoke(target, values);
            return;
        }
        System.out.println("   no React method " + name + " in " + module);
    }

    /** Prints the notifications posted (the shade): title, text, picture, and the screen a tap opens. */
    static void printNotifications() {
        System.out.println("== notifications");
        for (android.service.notification.StatusBarNotification posted : RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            Object picture = n.extras.get(android.app.Notification.EXTRA_PICTURE);
            Intent opens = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("   \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\""
                    + (picture instanceof android.graphics.Bitmap ? " picture " + ((android.graphics.Bitmap) picture).getWidth()
                    + "x" + ((android.graphics.Bitmap) picture).getHeight() : "")
                    + " -> " + (opens == null ? "nothing" : opens.getComponent() != null ? opens.getComponent().getClassName() : opens));
        }
    }

    /** Taps the posted notification whose title or text is text (gone from the shade if it cancels itself): the intent it holds. */
    static Intent tapNotification(String text) {
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
                System.out.println("-> tap notification " + text);
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                return n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        System.out.println("-> tap notification " + text + ": not in the shade");
        return null;
    }

    @SuppressWarnings("unchecked")
    static Object jsValue(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == com.facebook.react.bridge.ReadableMap.class) {
            return com.facebook.react.bridge.Arguments.makeNativeMap(new com.google.gson.Gson().fromJson(text, java.util.Map.class));
        } else if (type == com.facebook.react.bridge.ReadableArray.class) {
            return com.facebook.react.bridge.Arguments.makeNativeArray(new com.google.gson.Gson().fromJson(text, java.util.List.class));
        }
        return text;
    }

    /** The next activity of this app that the screen started; system intents are printed and passed over. */
    static Intent nextScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                request = started == null ? -1 : started.requestCode; // kept apart, in step with the started ones
                return next;
            }
            systemApp = started != null ? started : systemApp;
            System.out.println("-> " + next);
        }
        return null;
    }

    /** Prints a toast shown since toasts were counted, and the stand-in locks' passwords and themes when they changed. */
    static void changes(int toasts) {
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            System.out.println("   toast \"" + toastText(org.robolectric.shadows.ShadowToast.getLatestToast()) + "\"");
        }
        if (!lockPasswords().equals(lock)) {
            lock = lockPasswords();
            System.out.println("   " + lock);
        }
        for (standin.lock.StandInLock each : standin.lock.StandInLock.all()) {
            if (themes.getOrDefault(each.sn, 1) != each.theme()) {
                themes.put(each.sn, each.theme());
                System.out.println("   lock " + each.sn + " theme: " + each.theme());
            }
        }
    }

    /** The theme each stand-in lock shows, as last printed (1 until then): printed when a step changes it. */
    static final java.util.Map<String, Integer> themes = new java.util.HashMap<>();

    /** The stand-in locks' passwords as last printed: they are printed when a step changes them. */
    static String lock = "";

    static String lockPasswords() {
        String text = "";
        for (standin.lock.StandInLock each : standin.lock.StandInLock.all()) {
            text += (text.isEmpty() ? "" : "; ") + "lock " + each.sn + " passwords:";
            for (standin.lock.StandInLock.Password password : each.passwords()) {
                text += " " + password.id + "=" + password.value;
            }
            if (!each.cards().isEmpty()) { // the NFC cards it keeps (id=card id) and the wake-up mode set on it
                text += ", NFC cards: " + each.cards();
            }
            if (each.wakeUpMode() != 1) {
                text += ", wake-up mode " + each.wakeUpMode();
            }
        }
        return text;
    }

    /** The screens open, the top first, each with the request code it was started with (-1: none). */
    static final java.util.Deque<Object[]> shown = new java.util.ArrayDeque<>();
    static int request = -1;
    /** The last system app a screen opened for a result (the picture picker, the crop app), for pick and crop to answer. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult systemApp;

    /** The top screen has finished: it goes away and the one underneath comes back with its result. */
    @SuppressWarnings("unchecked")
    static Activity back() throws InterruptedException {
        Object[] top = shown.pop();
        ActivityController<? extends Activity> closed = (ActivityController<? extends Activity>) top[0];
        ActivityController<? extends Activity> under = (ActivityController<? extends Activity>) shown.peek()[0];
        closed.pause();
        if ((int) top[1] >= 0) {
            shadowOf(under.get()).callOnActivityResult((int) top[1], shadowOf(closed.get()).getResultCode(),
                    shadowOf(closed.get()).getResultIntent());
        }
        under.restart().resume();
        closed.stop().destroy();
        Activity activity = under.get();
        passTime(activity);
        System.out.println("== " + activity.getClass().getName() + " (back)");
        print(activity.getWindow().getDecorView(), activity);
        printDialog(activity);
        return activity;
    }

    static void printDialog(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), activity);
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) { // a menu popped up over the screen
            System.out.println("== popup");
            print(popup.getContentView(), activity);
        }
    }

    /** Draws a stroke on view through the points "x y;x y;…", each a fraction of its width and height. */
    static void drag(View view, String points) {
        String[] at = points.split(";");
        long down = android.os.SystemClock.uptimeMillis();
        float[] last = null;
        for (int i = 0; i < at.length; i++) {
            String[] xy = at[i].trim().split(" +");
            float[] point = {Float.parseFloat(xy[0]) * view.getWidth(), Float.parseFloat(xy[1]) * view.getHeight()};
            for (int k = 1; last != null && k <= 4; k++) { // the finger passes between the points
                touch(view, down, android.view.MotionEvent.ACTION_MOVE,
                        last[0] + (point[0] - last[0]) * k / 4, last[1] + (point[1] - last[1]) * k / 4);
            }
            if (i == 0) {
                touch(view, down, android.view.MotionEvent.ACTION_DOWN, point[0], point[1]);
            }
            last = point;
        }
        touch(view, down, android.view.MotionEvent.ACTION_UP, last[0], last[1]);
    }

    static void touch(View view, long down, int action, float x, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The wheels (NumberPickers) under view, in layout order. */
    static void wheels(View view, java.util.List<android.widget.NumberPicker> into) {
        if (view instanceof android.widget.NumberPicker) {
            into.add((android.widget.NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The list and position of the row that row() found. */
    static android.widget.AdapterView<?> rowList;
    static int rowPosition;

    /** A row showing text that a shown list's adapter has, made as the list would make it, or null. */
    static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) { // a row past the laid-out ones: bound as it would be on scrolling
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
                adapter.bindViewHolder(holder, p);
                if (withText(holder.itemView, text) != null) {
                    return withText(holder.itemView, text);
                }
            }
        }
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                View row = list.getAdapter().getView(p, null, list);
                if (withText(row, text) != null) {
                    rowList = list;
                    rowPosition = p;
                    return row;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown views of that id, in the order they are drawn. */
    static void withId(View view, int id, java.util.List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The view with that id the user sees (list rows repeat ids, some rows hiding theirs), else the first one with it. */
    static View byId(View top, int id) {
        View first = top.findViewById(id);
        if (first == null || first.isShown()) {
            return first;
        }
        java.util.List<View> shown = new java.util.ArrayList<>();
        withId(top, id, shown);
        return shown.isEmpty() ? first : shown.get(0);
    }

    /** The shown view whose text is text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent, boolean quick) throws Exception {
        String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== " + name + ": not in the build");
            return null;
        }
        Object[] task = singleTask(cls);
        int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        for (Object[] screen : shown) { // so does an open screen started again with CLEAR_TOP and SINGLE_TOP
            if (task == null && (intent.getFlags() & clearTop) == clearTop && ((ActivityController<?>) screen[0]).get().getClass() == cls
                    && !((ActivityController<?>) screen[0]).get().isFinishing()) {
                task = screen;
            }
        }
        if (task != null) { // an open singleTask screen comes back with the new intent; the screens above it close
            while (shown.peek() != task) {
                ((ActivityController<? extends Activity>) shown.pop()[0]).pause().stop().destroy();
            }
            ActivityController<? extends Activity> again = (ActivityController<? extends Activity>) task[0];
            again.restart().newIntent(intent).resume();
            passTime(again.get());
            System.out.println("== " + name + " (new intent)");
            print(again.get().getWindow().getDecorView(), again.get());
            return again.get();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Activity activity;
        try {
            if (!shown.isEmpty()) { // the screen underneath goes to the background, or away if it finished
                ActivityController<? extends Activity> under = (ActivityController<? extends Activity>) shown.peek()[0];
                under.pause().stop();
                if (under.get().isFinishing()) {
                    under.destroy();
                    shown.pop();
                }
            }
            shown.push(new Object[] {controller, request});
            request = -1;
            activity = controller.setup().get();
        } catch (RuntimeException e) {
            System.out.println("== " + name + ": failed to start: " + e);
            return null;
        }
        if (!quick) {
            passTime(activity);
        }
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView(), activity);
        return activity;
    }

    /** The open screen of cls when the manifest gives it launchMode singleTask, or null. */
    static Object[] singleTask(Class<? extends Activity> cls) {
        android.content.pm.ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Object[] screen : shown) {
            if (info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                    && ((ActivityController<?>) screen[0]).get().getClass() == cls && !((ActivityController<?>) screen[0]).get().isFinishing()) {
                return screen;
            }
        }
        return null;
    }

    /** Lets the screen's timers run and the cloud stand-in answer, as time passes on the phone. */
    static void passTime(Activity activity) throws InterruptedException {
        for (int s = 0; s < 10 && !startedOwnScreen(activity); s++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            StartSupport.services();
        }
    }

    /** Whether the app started one of its screens; system intents (a permission request) are printed and passed over. */
    static boolean startedOwnScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                && (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName()))) {
            System.out.println("-> " + next + (next.getData() != null ? " " + next.getData() : ""));
            shadowOf(activity).getNextStartedActivity();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            systemApp = started != null ? started : systemApp;
        }
        return next != null;
    }

    /** A toast's text: its own, or that of the TextViews in its custom view (the app's ToastCommon). */
    static String toastText(android.widget.Toast toast) {
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null || toast.getView() == null ? text : textIn(toast.getView());
    }

    static String textIn(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += textIn(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The app's permissions granted, as a user who accepts them, on a phone with Bluetooth LE (which Robolectric's package manager doesn't report by itself). */
    static void grantedWithBle() throws PackageManager.NameNotFoundException {
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** The view's place and size, and its fault, with -Dstart.layout=true; else nothing. */
    static String place(View view) {
        return Boolean.getBoolean("start.layout") ? ScreenCheck.place(view) : "";
    }

    /** The pictures saved so far (-Dstart.pictures). */
    static int pictures;

    static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getRootView() == view && System.getProperty("start.pictures") != null) { // a picture of the window
            ScreenCheck.picture(view, System.getProperty("start.pictures"), String.format("%02d-%s", ++pictures, activity.getClass().getSimpleName()));
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            if (view instanceof com.norbetro.valtetro.customview.ToggleButton) { // a switch shows its state
                text = ((com.norbetro.valtetro.customview.ToggleButton) view).isToggleOn() ? " on" : " off";
            }
            if (view instanceof android.widget.SeekBar) { // a slider shows its level
                text = " " + ((android.widget.SeekBar) view).getProgress() + "/" + ((android.widget.SeekBar) view).getMax();
            }
            System.out.println("   " + ScreenCheck.name(view) + text + place(view));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) { // a text without an id, which text: taps
            System.out.println("   (" + view.getClass().getSimpleName() + ") \"" + ((TextView) view).getText() + "\"" + place(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), activity);
            }
        }
    }
}
