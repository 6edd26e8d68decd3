// Stand-in for the WeChat SDK's WXAPIFactory. Not a sign-in or share: each request is recorded in sentRequests.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> sentRequests = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Nothing reaches WeChat and arguments go unchecked; no response ever comes back.
                return sentRequests.add(req);
            }
        };
    }
}
