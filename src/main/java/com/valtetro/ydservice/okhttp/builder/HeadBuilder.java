/*
 * Keeps every setting GetBuilder collects and differs only in build. That method hands them to
 * OtherRequest with the method string HEAD and null for its first two arguments.
 */
package com.valtetro.ydservice.okhttp.builder;

import com.valtetro.ydservice.okhttp.request.OtherRequest;
import com.valtetro.ydservice.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
