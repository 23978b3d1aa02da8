/*
 * Collects query parameters for a GET and hands them, with the inherited url, tag, headers and id,
 * to OtherRequest.
 */
package com.valtetro.ydservice.okhttp.builder;

import com.valtetro.ydservice.okhttp.request.OtherRequest;
import com.valtetro.ydservice.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/** GET: the parameters go into the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        // Null body and content make OtherRequest take its GET branch, which appends each param to
        // the url's query string.
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }

    @Override
    public GetBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            // Created lazily as a LinkedHashMap so parameters keep the order they were added;
            // after params(map) this writes into the caller's own map.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
