// Stand-in for the QQ SDK's Tencent entry point (obfuscated name). Not a sign-in: login answers as Tencent does
// (cancelled unless a test set Tencent.loginResult). It keeps no session: it is its own token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class c_2 {
    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    public static boolean a(int requestCode, int resultCode, Intent data, b_2 listener) {
        if (requestCode != Tencent.REQUEST_LOGIN || data == null) return false;
        answer(listener);
        return true;
    }

    public int a(Activity activity, String scope, b_2 listener) {
        answer(listener);
        return 0;
    }

    public void a(String openId) {
    }

    public void a(String accessToken, String expiresIn) {
    }

    public c_2 b() {
        return this;
    }

    private static void answer(final b_2 listener) {
        final JSONObject result = Tencent.loginResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) listener.a((Object) result); else listener.a();
        });
    }
}
