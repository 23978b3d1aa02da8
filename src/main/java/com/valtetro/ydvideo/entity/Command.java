package com.valtetro.ydvideo.entity;

import java.util.Locale;

/**
 * Command strings of the camera's P2P signalling, sent with XP2P.postCommandRequestSync or as the
 * parameter of a send service. Used as Command.Companion.xxx(...).
 */
public class Command {

    public static final Companion Companion = new Companion();

    /** Stream types of a status query. */
    public static final int TYPE_LIVE = 0;
    public static final int TYPE_VOICE = 1;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Asks the device on channel whether it can take a stream of the given type (TYPE_LIVE or
         * TYPE_VOICE, the talk-back channel); the reply is a JSON array of DevStatus.
         */
        public String getNvrIpcStatus(int channel, int type) {
            String typeName = type == TYPE_VOICE ? "voice" : "live";
            return String.format(Locale.US, "action=inner_define&channel=%d&cmd=get_device_st&type=%s&quality=standard", channel, typeName);
        }

        /** Parameter of the send service that carries the phone's voice to channel. */
        public String getTwoWayRadio(int channel) {
            return String.format(Locale.US, "channel=%d", channel);
        }
    }
}
