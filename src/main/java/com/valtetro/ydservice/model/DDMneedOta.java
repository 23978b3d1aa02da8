/*
 * Carries a single channel string, null until setChannel runs, with no other state or behaviour.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class DDMneedOta implements Serializable {
    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
