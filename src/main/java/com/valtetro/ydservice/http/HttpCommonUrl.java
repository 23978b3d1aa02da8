package com.valtetro.ydservice.http;

/**
 * Base addresses of the v2 (SaaS) API and its websocket, taken from the server setting
 * (HttpUrl.SERVER_URL), so one setting points every client at one server.
 */
public class HttpCommonUrl {

    /** The SaaS base without a trailing "/". */
    public static String getSaasServerUrl() {
        String url = HttpUrl.SERVER_URL;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The websocket base (ws:// or wss:// on the same server), without a trailing "/". */
    public static String getSaasWebSocketUrl() {
        String url = getSaasServerUrl();
        if (url.startsWith("https://")) {
            return "wss://" + url.substring("https://".length());
        } else if (url.startsWith("http://")) {
            return "ws://" + url.substring("http://".length());
        }
        return url;
    }
}
