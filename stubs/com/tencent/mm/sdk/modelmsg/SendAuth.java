// Stand-in for the WeChat SDK's SendAuth (not served by any registry): the login answer that
// carries the authorisation code (type 1).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
