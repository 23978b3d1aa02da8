package com.norbetro.valtetro.event;

/**
 * Posted when the bottom tab at position is selected again, so its list can scroll up or refresh.
 */
public class TabSelectedEvent {

    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
