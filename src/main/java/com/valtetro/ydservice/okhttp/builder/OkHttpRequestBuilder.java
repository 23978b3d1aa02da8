/*
 * Base of the fluent builders: each setter stores a field and returns this cast to the subclass
 * type, so chains keep the subclass, and a subclass's build turns the stored fields into a
 * RequestCall.
 */
package com.valtetro.ydservice.okhttp.builder;

import com.valtetro.ydservice.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/** Common parts of a request: url, tag, headers, parameters and the id handed to the callback. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, Object> params;
    /**
     * 0 unless set; it is handed to every Callback method so one callback can tell its requests
     * apart.
     */
    protected int id;

    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public T addHeader(String key, String val) {
        if (this.headers == null) {
            // Created only on the first addHeader; after headers(map), entries are added to the
            // caller's own map.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
