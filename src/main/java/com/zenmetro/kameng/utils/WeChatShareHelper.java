/*
 * Process-wide helper that sends a web-page link to WeChat through the WeChat SDK. register
 * creates and registers the API object once. Both share methods go through share, differing only
 * in scene: chat session or Moments timeline. register must be called first, or api is still null.
 */
package com.zenmetro.kameng.utils;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or to Moments.
 */
public class WeChatShareHelper {

    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static WeChatShareHelper instance;
    private IWXAPI api;

    public static synchronized WeChatShareHelper getInstance() {
        if (instance == null) instance = new WeChatShareHelper();
        return instance;
    }

    public void register(Context context) {
        if (api == null) {
            // The true argument turns on the SDK's signature check.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
    }

    public void shareToWeChat(String title, String description, String url) {
        share(title, description, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToMoments(String title, String description, String url) {
        share(title, description, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void share(String title, String description, String url, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based tag gives each request its own transaction id; two requests in the same
        // millisecond would share one.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
