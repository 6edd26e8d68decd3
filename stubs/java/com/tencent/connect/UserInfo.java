// Stand-in for the QQ SDK's UserInfo: answers, posted to the main thread, with the result a test set in
// Tencent.loginResult (it carries the nickname), else "cancelled".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class UserInfo {
    public UserInfo(Context context, Tencent token) {
    }

    /**
     * Nothing is fetched over the network, and onError is never called.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject result = Tencent.loginResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) listener.onComplete(result); else listener.onCancel();
        });
    }
}
