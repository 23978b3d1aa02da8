/*
 * Builds a request for whatever verb string it is given, storing an optional RequestBody, text
 * content and form parameters that OtherRequest later chooses among.
 */
package com.valtetro.ydservice.okhttp.builder;

import com.valtetro.ydservice.okhttp.request.OtherRequest;
import com.valtetro.ydservice.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

/** PUT, DELETE, PATCH: a given body, or a text body, or the parameters as a form. */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> implements HasParamsable {
    private RequestBody requestBody;
    private final String method;
    private String content;

    /**
     * The verb reaches OtherRequest unchanged; given "GET" or "HEAD", the body fields would be
     * ignored there.
     */
    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    @Override
    public RequestCall build() {
        // OtherRequest prefers requestBody, then content, then params, so with both requestBody
        // overloads set only the RequestBody is sent, and with nothing set the params go as a
        // form, an empty one if there are none.
        return new OtherRequest(requestBody, content, method, url, tag, params, headers, id).build();
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public OtherRequestBuilder requestBody(String content) {
        this.content = content;
        return this;
    }

    @Override
    public OtherRequestBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @Override
    public OtherRequestBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
