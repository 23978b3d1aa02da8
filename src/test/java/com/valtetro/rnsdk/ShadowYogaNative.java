package com.valtetro.rnsdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native half of React Native's layout engine (Yoga), which can't load on the JVM:
 * a new config or node gets a distinct non-zero handle, as the native allocator gives, so the RN
 * root view can be attached. Every other native call is Robolectric's no-op (robolectric.properties
 * instruments com.facebook.yoga together with the rest of the RN runtime).
 */
@Implements(className = "com.facebook.yoga.YogaNative", isInAndroidSdk = false)
public class ShadowYogaNative {

    private static final AtomicLong HANDLES = new AtomicLong();

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(long config) {
        return HANDLES.incrementAndGet();
    }
}
