/*
 * Registration screen that posts phone, password, QQ and invite code to the server whose base
 * address arrives as the "url" intent extra, then logs in with the same phone and password once
 * registration succeeds. A successful login, whether after registration or through QQ
 * authorization, stores a ContactDetail with login name, password, message and base address, then
 * opens MainActivity and closes this screen. The phone and password fields carry credentials from
 * submitRegister into RegisterCallback and LoginCallback. QQ login clears both fields. The WeChat
 * button sends an authorization request through the WeChat SDK.
 */
package com.zenmetro.kameng;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册页
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static String TAG = "RegisterActivity";
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText qqInput;
    private EditText inviteInput;
    private Button registerButton;
    private Button problemButton;
    private ImageButton qqButton;
    private ImageButton wxButton;
    private Button loginButton;
    /**
     * Created on the first QQ button press and reused afterwards.
     */
    private Tencent tencentAuth;

    /**
     * Created and registered on the first WeChat button press and reused afterwards.
     */
    private IWXAPI wxApi;

    /**
     * Shared by all requests. It is created right after a request is queued, and responses reach
     * the callbacks only later through the main looper, so the callbacks use it without a null
     * check.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Created in onCreate and passed both to the QQ login call and to the result forwarding in
     * onActivityResult.
     */
    QqLoginListener qqLoginListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK returns its result through this activity, so forwarding it here is what
        // delivers onComplete, onError or onCancel to qqLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }

    class QqLoginListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(RegisterActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(RegisterActivity.this, "ERROR:" + uiError, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object counts as a failed login; ret only ever
            // takes 0, or -4 to mark the empty case.
            if (response == null) {
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject obj = (JSONObject) response;
                if (obj != null) {
                    int ret = 0;
                    if (obj.length() == 0) {
                        ret = -4;
                    }
                    if (ret == -4) {
                        Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        //以openId登录，会话不存账号密码
                        phone = null;
                        // LoginCallback copies these fields into the stored ContactDetail, so
                        // after QQ login both are null there.
                        password = null;
                        // optString yields an empty string when openid is absent; the sign is the
                        // MD5 of the openId alone.
                        String openId = obj.optString("openid");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("openId", openId);
                        params.put("sign", VerifyTool.md5(openId));
                        OkHttpUtil.post(RegisterActivity.this,
                                url + getResources().getString(R.string.QQLoginUrl),
                                new LoginCallback(),
                                params);
                        // The loading dialog shows while the QQ login request is in flight;
                        // LoginCallback closes it.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(RegisterActivity.this);
                        }
                        loadingDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                submitRegister();
                break;

            case R.id.btn_QQ:
                if (tencentAuth == null) {
                    tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                // Requests the "all" scope; the result comes back through onActivityResult.
                tencentAuth.login(this, "all", qqLoginListener);
                break;

            case R.id.btn_WX:
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
                SendAuth.Req req = new SendAuth.Req();
                // Authorization is requested with the snsapi_userinfo scope.
                req.scope = "snsapi_userinfo";
                wxApi.sendReq(req);
                break;

            case R.id.btn_login:
                // Finishing keeps this screen off the back stack once the user switches to the
                // login screen.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Registration result. onRawSuccess starts the follow-up login, and onSuccess then runs and
     * closes the loading dialog while the login request continues.
     */
    class RegisterCallback extends OkHttpUtil.Callback<JSONObject> {
        @Override
        public void onSuccess(JSONObject data) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }


        @Override
        public void onRawSuccess(JSONObject data) {
            super.onRawSuccess(data);
            //开始登陆
            String url = getIntent().getStringExtra("url");
            MApplication.baseUrl = url;
            HashMap<String, String> params = new HashMap<>();
            params.put("loginName", phone);
            params.put("passWord", password);
            // Example: phone "123" and password "abc" sign the login with md5("123abc").
            params.put("sign", VerifyTool.md5(phone + password));
            Log.i(TAG, "login ===>url" + url);
            OkHttpUtil.post(RegisterActivity.this,
                    url + getResources().getString(R.string.UserLogin),
                    new LoginCallback(),
                    params);
        }


        @Override
        public void onFailure(Exception e, String msg) {
            Log.i(TAG, "onFailure===>" + msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // msg is null when the failure came from an exception, so only server-reported errors
            // are shown. "[3000]text" becomes "text" by cutting everything through the last
            // closing bracket.
            if (msg != null) {
                Toast.makeText(RegisterActivity.this,
                        msg.substring(msg.lastIndexOf("]") + 1, msg.length()),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private String phone;
    private String password;
    private String url;

    /**
     * Checks in order that the phone is present, that VerifyTool.isValidPassword accepts it and
     * that the password is present, and stops with a toast at the first failure. Only then is the
     * keyboard hidden and the request sent.
     */
    private void submitRegister() {
        phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(this, R.string.user_phone, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        boolean validPhone = VerifyTool.isValidPassword(phone);
        if (!validPhone) {
            Toast.makeText(this, R.string.user_phone_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        password = passwordInput.getText().toString().trim();
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.user_pass, Toast.LENGTH_SHORT).show();
            return;
        }
        //隐藏软键盘
        toggleSoftInput();

        // QQ and invite code are optional and are sent even when empty.
        String QQ = qqInput.getText().toString().trim();

        String agent = inviteInput.getText().toString().trim();
        // String concatenation, not arithmetic: phone "123" and password "abc" give "123abc1".
        String sign = phone + password + 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("loginName", phone);
        params.put("passWord", password);
        params.put("parentNo", agent);
        params.put("userQq", QQ);
        params.put("type", "1");
        params.put("sign", VerifyTool.md5(sign));
        // The base address read from the intent in onCreate is prefixed to the registration
        // endpoint.
        OkHttpUtil.post(this,
                url + getResources().getString(R.string.Register_volunteer),
                new RegisterCallback(),
                params);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(RegisterActivity.this);
        }
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneInput = (EditText) findViewById(R.id.ed_userPhone);
        phoneInput.setOnFocusChangeListener(this);
        passwordInput = (EditText) findViewById(R.id.ed_userPass);
        passwordInput.setOnFocusChangeListener(this);
        qqInput = (EditText) findViewById(R.id.ed_userQQ);
        qqInput.setOnFocusChangeListener(this);
        inviteInput = (EditText) findViewById(R.id.ed_NUM);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        problemButton = (Button) findViewById(R.id.btn_problem);
        problemButton.setOnClickListener(this);
        qqButton = (ImageButton) findViewById(R.id.btn_QQ);
        qqButton.setOnClickListener(this);
        wxButton = (ImageButton) findViewById(R.id.btn_WX);
        wxButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        qqLoginListener = new QqLoginListener();
        // Tapping the background toggles the soft keyboard.
        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSoftInput();
            }
        });
        // Base server address for every request this screen makes.
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A hint disappears while its field has focus and comes back when the field loses it.
        switch (v.getId()) {
            case R.id.ed_userPhone:
                if (hasFocus) {
                    phoneInput.setHint("");
                } else {
                    phoneInput.setHint(R.string.user_phone);
                }
                break;
            case R.id.ed_userPass:
                if (hasFocus) {
                    passwordInput.setHint("");
                } else {
                    passwordInput.setHint(R.string.user_pass);
                }
                break;
            case R.id.ed_userQQ:
                if (hasFocus) {
                    qqInput.setHint("");
                } else {
                    qqInput.setHint(R.string.userqq);
                }
            default:
                break;
        }
    }

    /**
     * 登录
     */
    class LoginCallback extends OkHttpUtil.Callback<JSONObject> {

        /**
         * onRawSuccess runs first and already finishes the screen; onSuccess then only closes the
         * dialog if it is still showing.
         */
        @Override
        public void onSuccess(JSONObject data) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Same dialog and message handling as RegisterCallback.onFailure.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (msg != null) {
                Toast.makeText(RegisterActivity.this,
                        msg.substring(msg.lastIndexOf("]") + 1, msg.length()),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void onRawSuccess(JSONObject data) {
            super.onRawSuccess(data);
            Log.i(TAG, "onSuccessWithJson===>" + data.toString());
            Log.i(TAG, "URL===>" + url);
            ContactDetail detail = new ContactDetail();
            // Uses the userMess field when present, otherwise the envelope's mb message. mb is
            // present here because OkHttpUtil calls onRawSuccess only after reading its code.
            detail.setUserMess(data.optString("userMess", data.optJSONObject("mb").optString("message")));
            detail.setLoginName(phone);
            detail.setPassword(password);
            detail.setUrl(url);
            // MainActivity's update check reads the base address back from this stored record, so
            // it is saved before MainActivity starts.
            UserInfoStore.saveUserInfo(RegisterActivity.this, detail);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            // Finishing removes this screen from the back stack.
            RegisterActivity.this.finish();
        }
    }
}
