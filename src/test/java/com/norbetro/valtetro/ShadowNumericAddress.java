package com.norbetro.valtetro;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * InetAddresses.isNumericAddress the phone's way: only an address written as one (IPv4 dotted, IPv6).
 * Robolectric resolves the name instead, so that a host name such as localhost counts as an IP
 * address, and the OSS SDK then refuses an https endpoint named by host ("endpoint should not be
 * format with https://ip.").
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddress {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return com.google.common.net.InetAddresses.isInetAddress(address);
    }
}
