/*
 * Process-wide helper that builds share requests for the Tencent QQ SDK. register creates the
 * Tencent client once, and both share methods use it, so register must run before any share call.
 * Each share method starts from the same bundle of request type, title, summary and target URL,
 * then adds the image in the form its destination expects.
 */
package com.zenmetro.kameng.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a link to a QQ chat or to Qzone. Results are not used.
 */
public class QqShareHelper {

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    private static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    private static QqShareHelper instance;
    private Tencent tencent;
    /**
     * One listener is shared by every share. Its callbacks are empty, so callers cannot tell
     * success, error and cancel apart.
     */
    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    };

    public static synchronized QqShareHelper getInstance() {
        if (instance == null) instance = new QqShareHelper();
        return instance;
    }

    public void register(Context context) {
        // Built from the application context so the singleton holds no activity; later calls keep
        // the first client.
        if (tencent == null) tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
    }

    public void shareToQq(Activity activity, String title, String summary, String targetUrl, String imageUrl) {
        Bundle bundle = bundle(SHARE_TO_QQ_TYPE_DEFAULT, title, summary, targetUrl);
        if (!TextUtils.isEmpty(imageUrl)) bundle.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, bundle, listener);
    }

    public void shareToQzone(Activity activity, String title, String summary, String targetUrl, String imageUrl) {
        Bundle bundle = bundle(SHARE_TO_QZONE_TYPE_IMAGE_TEXT, title, summary, targetUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            // Qzone takes a list of image URLs under the same key, whereas the QQ path puts a
            // single string.
            bundle.putStringArrayList("imageUrl", imageUrls);
        }
        tencent.shareToQzone(activity, bundle, listener);
    }

    private Bundle bundle(int type, String title, String summary, String targetUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", type);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        return bundle;
    }
}
