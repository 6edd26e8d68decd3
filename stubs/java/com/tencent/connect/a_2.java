// Stand-in for the QQ SDK's UserInfo (obfuscated name): answers, posted to the main thread, with the result a test
// set in Tencent.loginResult (it carries the nickname), else "cancelled".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.b_2;
import com.tencent.tauth.c_2;

import org.json.JSONObject;

public class a_2 {
    public a_2(Context context, c_2 token) {
    }

    public void a(final b_2 listener) {
        final JSONObject result = Tencent.loginResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) listener.a((Object) result); else listener.a();
        });
    }
}
