package com.valtetro.ydservice.http;

/**
 * Addresses of the lock API clients (HttpMethod, HttpMethod4C). SERVER_URL is HttpUrl's own field
 * (inherited), so the server setting of the login page moves these clients too; the SaaS and
 * passport bases are read from the same setting.
 */
public class HttpBleUrl extends HttpUrl {

    /** SaaS base with a trailing "/" (callers append "appapi/..."). */
    public static String getSaasUrl() {
        return HttpCommonUrl.getSaasServerUrl() + "/";
    }

    /** Passport base with a trailing "/" (callers append "check_accesstoken"). */
    public static String getPassportUrl() {
        String url = HttpUrl.PASSPORT_SERVER_URL;
        return url.endsWith("/") ? url : url + "/";
    }
}
