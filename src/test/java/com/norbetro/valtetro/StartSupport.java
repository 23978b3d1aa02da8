package com.norbetro.valtetro;

/**
 * What the start and the tests do before the app runs: start the cloud stand-in on a loopback port
 * and point the app's server setting at it.
 */
public final class StartSupport {

    private StartSupport() {
    }

    public static void prepare() {
    }
}
