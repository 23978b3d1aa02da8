/*
 * Precomputed subscriber index for greenrobot EventBus, which lets it find each subscriber's
 * handler methods by table lookup instead of scanning classes. The static block fills one map from
 * subscriber class to its SimpleSubscriberInfo once, when the class loads, and getSubscriberInfo
 * answers EventBus's lookups from that map. Each entry lists method names with their event types,
 * and handlers given no ThreadMode use the library's default POSTING mode.
 */
package me.yokeyword.sample;

import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivityOld;
import com.norbetro.valtetro.ui.activity.CatCameraHistoryActivity;
import com.norbetro.valtetro.ui.activity.FamilyRecordActivity;
import com.norbetro.valtetro.ui.activity.LockOtaProgressActivity;
import com.norbetro.valtetro.ui.fragment.home.child.HomeFragment;
import com.norbetro.valtetro.ui.fragment.home.child.NewHomeFragment;
import com.norbetro.valtetro.ui.fragment.list.child.DeviceListFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class; the map is written only during static initialization and only
     * read afterward.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument tells EventBus to also check the subscriber's superclasses for indexed
        // methods.
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.AcceptAuthEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(DeviceListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.valtetro.ydservice.model.Author.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTabSelectedEvent", com.norbetro.valtetro.event.TabSelectedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(CatCameraHistoryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.VideoInfoUpdateEvent.class),
        }));

        // Two handlers share the name onEventMainThread as overloads and are told apart by their
        // event type.
        putIndex(new SimpleSubscriberInfo(CatCameraDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.ReleaseBVideoEvent.class),
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.VideoInfoUpdateEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(NewHomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.AcceptAuthEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(LockOtaProgressActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOtaPrepareEvent", com.norbetro.ydbleapi.ota.OtaPrepareEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaProgressEvent", com.norbetro.ydbleapi.ota.OtaProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBleConnectionEvent", com.norbetro.ydbleapi.ota.BleConnectionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaErrorEvent", com.norbetro.ydbleapi.ota.OtaErrorEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CatCameraDetailActivityOld.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.ReleaseBVideoEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(FamilyRecordActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.norbetro.valtetro.event.VideoInfoUpdateEvent.class),
        }));

    }

    /**
     * A later put for the same class would replace the earlier entry, so each subscriber class
     * must be registered once with all of its methods.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
