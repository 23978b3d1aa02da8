/*
 * Contract for builders that take parameters, either as a whole map or one key and value at a
 * time.
 */
package com.valtetro.ydservice.okhttp.builder;

import java.util.Map;

public interface HasParamsable {
    OkHttpRequestBuilder params(Map<String, Object> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
