package com.norbetro.valtetro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * How a shown view sits on the screen: its place and size, and whether the user can see and touch it
 * (not 0 px, not off the screen or cut off by its parent, not wholly under other views that take the touch).
 * The start prints it with -Dstart.layout=true; PhoneScreenTest fails on its faults.
 */
final class ScreenCheck {

    private ScreenCheck() {
    }

    /** " [x,y wxh]" and, for a control or a text, its fault, if any. */
    static String place(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String fault = checked(view) ? fault(view) : null;
        return " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]" + (fault == null ? "" : " !" + fault);
    }

    /** What keeps the user from seeing or touching a shown view, or null. */
    static String fault(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "0 px";
        }
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.width() * seen.height() * 2 < view.getWidth() * view.getHeight()) {
            return scrolls(view) ? null : "off the screen";
        }
        View root = view.getRootView();
        View top = null;
        for (float[] at : new float[][] {{.5f, .5f}, {.25f, .25f}, {.75f, .25f}, {.25f, .75f}, {.75f, .75f}}) { // any part the user can touch
            View taken = taker(root, seen.left + (int) (seen.width() * at[0]), seen.top + (int) (seen.height() * at[1]));
            if (taken == null || related(taken, view)) {
                return null;
            }
            top = top == null ? taken : top;
        }
        return "covered by " + name(top);
    }

    /** The faults of the shown controls and texts under root: "id (Class) fault". */
    static List<String> faults(View root) {
        List<String> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String fault = checked(view) ? fault(view) : null;
        if (fault != null) {
            found.add(name(view) + " " + fault);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Whether the user must see or touch it: a control the code names (a clickable view with an id) or a text. */
    private static boolean checked(View view) {
        return view.isClickable() && view.getId() != View.NO_ID || view instanceof TextView && ((TextView) view).getText().length() > 0;
    }

    /** Whether a scrolling parent (a list, a scroll view, pages) can bring the view into sight. */
    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof android.widget.ScrollView || p instanceof android.widget.HorizontalScrollView
                    || p instanceof android.widget.AdapterView || p instanceof androidx.recyclerview.widget.RecyclerView
                    || p instanceof androidx.viewpager.widget.ViewPager || p instanceof androidx.core.widget.NestedScrollView) {
                return true;
            }
        }
        return false;
    }

    /** The view that a touch at (x, y) on the screen goes to: the topmost one under it that takes touches. */
    static View taker(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        Rect on = new Rect();
        if (!view.getGlobalVisibleRect(on) || !on.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ())); // as the touch goes: the highest, then the last drawn
            for (int i = children.size() - 1; i >= 0; i--) {
                View taken = taker(children.get(i), x, y);
                if (taken != null) {
                    return taken;
                }
            }
        }
        boolean takes = view.isClickable() || view.isLongClickable() || view instanceof android.widget.AbsListView
                || view instanceof android.widget.ScrollView || view instanceof androidx.recyclerview.widget.RecyclerView;
        return takes ? view : null; // a disabled control takes the touch too, doing nothing
    }

    /** Whether a touch on one reaches the other: the same view, or one inside the other. */
    private static boolean related(View a, View b) {
        for (View v = a; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == b) {
                return true;
            }
        }
        for (View v = b; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == a) {
                return true;
            }
        }
        return false;
    }

    static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (RuntimeException e) {
                id = Integer.toHexString(view.getId()) + " ";
            }
        } else if (view instanceof TextView) {
            id = "\"" + ((TextView) view).getText() + "\" ";
        }
        return id + "(" + view.getClass().getSimpleName() + ")";
    }

    /** Saves a picture of the window under root (with native graphics) as dir/name.png. */
    static void picture(View root, String dir, String name) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.WHITE);
        root.draw(new android.graphics.Canvas(bitmap));
        new java.io.File(dir).mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            System.out.println("   picture " + name + ": " + e);
        }
    }
}
