package com.norbetro.valtetro.event;

/**
 * Posted when the user has accepted a shared device, so the home screens reload.
 */
public class AcceptAuthEvent {
}
