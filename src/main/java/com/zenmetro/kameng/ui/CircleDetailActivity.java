/*
 * Shows one news post or message that arrives as a serialized OrderRecord extra, fetches its full
 * title, time and HTML body from the server, and renders the body in a WebView. onCreate fills the
 * header from the extra. It picks the news or message endpoint by whether the record's tag is
 * null, then posts a signed request. CircleDetailCallback overwrites the header and stores the
 * title and content in fields, which onShare later reads; a share chosen before the response
 * arrives therefore sends empty strings. Every exit path returns RESULT_OK with the launching
 * intent so the caller can mark the same record read.
 */
package com.zenmetro.kameng.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.ShareDialogFragment;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.OrderRecord;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.QqShareHelper;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.zenmetro.kameng.utils.WeChatShareHelper;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class CircleDetailActivity extends BaseActivity implements ShareDialogFragment.OnShareListener {


    /**
     * Record passed in under the "Circle" extra; its id keys both the detail request and the share
     * link.
     */
    private OrderRecord circle;
    private WebView contentView2;
    /**
     * Filled by showDetail from the server response; these start empty and are what the share
     * targets receive.
     */
    private String title = "";
    private String content = "";
    private QqShareHelper qqShareHelper;
    private ShareDialogFragment shareDialog;
    private WeChatShareHelper shareHelper;

    @Override
    public void onShare(ShareDialogFragment.SharePlatform platform) {
        // The share link is the user's server base URL plus a fixed path with the record id
        // appended, e.g. id "42" ends the link with "?infoId=42".
        String url = UserInfoStore.getUserInfo(this).getUrl()+"/app/viewAnnouncementInfoApp.app?infoId="+circle.getId();
        Log.e("CircleDetailActivity","开始分享==="+platform);
        switch (platform){
            case BTN_CICLE://朋友圈分享
                // The WeChat targets call register on every share, while the QQ helper is
                // registered once in onCreate.
                shareHelper.register(this);
                shareHelper.shareToMoments(title, title, url);
                break;
            case BTN_WEIXN://微信分享
                shareHelper.register(this);
                shareHelper.shareToWeChat(title, title, url);
                break;
            case BTN_QQ://qq分享
                qqShareHelper.shareToQq(this, title, content, url, "");
                break;
            case BTN_QQZONE:
                qqShareHelper.shareToQzone(this, title, content, url, "");
                break;

        }
        // The dialog is closed after any platform, including one that matches no case.
        if (shareDialog != null) shareDialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The later getTitle, getTime and getId calls require this extra to be present.
        circle = (OrderRecord) getIntent().getSerializableExtra("Circle");
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText("详情");
        ((TextView) findViewById(R.id.title)).setText(circle.getTitle());
        contentView2 = (WebView) findViewById(R.id.content);
        // JavaScript is enabled so scripts inside the returned HTML body can run.
        contentView2.getSettings().setJavaScriptEnabled(true);
        contentView2.setWebViewClient(new DetailWebViewClient());
        contentView2.setWebChromeClient(new WebChromeClient());
        ((TextView) findViewById(R.id.info)).setText("发布时间：" + circle.getTime());
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back buttons and the hardware back key return the unchanged launching
                // intent, which still carries the "Circle" extra; CircleListActivity reads that
                // extra back to flag the record read.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        findViewById(R.id.shared).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialogFragment();
                    shareDialog.setListener(CircleDetailActivity.this);
                }
                shareDialog.show(getFragmentManager(), "SharedFragmentDialog");
            }
        });
        ContactDetail detail = UserInfoStore.getUserInfo(this);
        String url; HashMap<String, String> params = new HashMap<>();
        String mob= detail.getUserMess();
        params.put("userMess",mob);
        // A null tag marks a news item and a non-null tag marks a message, which matches how
        // CircleListActivity builds its records; each endpoint takes its own id parameter name.
        if (circle.getTag() == null) {
            url = detail.getUrl() + getResources().getString(R.string.newsDetailUrl);
            params.put("id", circle.getId());

        } else {
            url = detail.getUrl() + getResources().getString(R.string.messageDetailUrl);
            params.put("messId", circle.getId());

        }
        // The signature is the MD5 of the user string followed by the record id, e.g. userMess
        // "u1" and id "42" hash "u142".
        params.put("sign", VerifyTool.md5(mob +circle.getId()));
        OkHttpUtil.post(this, url, new CircleDetailCallback(), params);
        shareHelper=WeChatShareHelper.getInstance();
        // QQ registration happens once here, before the share dialog can be opened.
        qqShareHelper = QqShareHelper.getInstance();
        qqShareHelper.register(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish, and super still receives the event afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public class DetailWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every link tapped in the body is loaded inside this same WebView instead of being handed
         * to another app; returning true tells WebView the load was handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            contentView2.loadUrl(url);
            return true;
        }
    }

    private class CircleDetailCallback extends OkHttpUtil.Callback {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                URL url;
                try {
                    url = new URL(source);
                    drawable = Drawable.createFromStream(url.openStream(), "");
                } catch (Exception e) {
                    return drawable;
                }
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };

        public void onSuccessJson(JSONObject json) {
        }

        @Override
        public void onRawSuccess(Object data) {
            onSuccessJson((JSONObject) data);
        }

        @Override
        public void onSuccess(Object data) {
            showDetail((JSONObject) data);
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Text up to and including the last "]" is dropped, e.g. "[1001]No data" shows "No
            // data"; a message with no "]" is shown whole because lastIndexOf returns -1.
            if (msg != null)
                Toast.makeText(CircleDetailActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_SHORT).show();
        }

        public void showDetail(JSONObject json) {
            // A message response wraps the record in "mib" with an "addTime" field, while a news
            // response uses "newsDetail" with "time"; whether "mib" is present decides which shape
            // is read.
            JSONObject root = json.optJSONObject("mib");
            String time;
            if (root == null) {
                root = json.optJSONObject("newsDetail");
                time = root.optString("time");
            } else {
                time = root.optString("addTime");
            }
            String title = root.optString("title");
            CircleDetailActivity.this.title = title;
            String content = root.optString("content");
            CircleDetailActivity.this.content = content;
            Logger.log("CircleDetailActivity", content);
            ((TextView) CircleDetailActivity.this.findViewById(R.id.title)).setText(title);
            ((TextView) CircleDetailActivity.this.findViewById(R.id.info)).setText("发布时间：" + time);
            // The body is loaded as UTF-8 HTML with a null base URL, so relative links in it have
            // no page address to resolve against.
            CircleDetailActivity.this.contentView2.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
        }
    }
}
