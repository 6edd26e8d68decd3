// Stand-in for the QQ SDK's Tencent entry point. Not a sign-in: login answers "cancelled", posted to the main thread,
// unless a test has set loginResult; chats and shares are recorded here, not sent. It keeps no session: it is its
// own token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    public static JSONObject loginResult;
    public static final List<String> chats = new ArrayList<>();
    public static final List<Bundle> qqShares = new ArrayList<>();
    public static final List<Bundle> qzoneShares = new ArrayList<>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * The result code is ignored: a cancelled login still answers with loginResult when one is
     * set.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || data == null) return false;
        answer(listener);
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answer(listener);
        return 0;
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public Tencent getQQToken() {
        return this;
    }

    public int a(Activity activity, String type, String uin, String message) {
        chats.add(uin);
        return 0;
    }

    /**
     * Neither share calls its listener, while the SDK reports each share's outcome to it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        qqShares.add(params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        qzoneShares.add(params);
    }

    private static void answer(final IUiListener listener) {
        final JSONObject result = loginResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) listener.onComplete(result); else listener.onCancel();
        });
    }
}
