/*
 * Runs the login screen. The user chooses a server base URL through AddServerUrlActivity, then
 * signs in with phone and password, with QQ, or starts a WX auth request. Password login posts the
 * credentials, and PasswordLoginCallback saves them with the server URL so LoadingActivity can log
 * in automatically on the next launch. QQ login goes from tencentApi.login through
 * QqLoginListener, which stores the openId and hands off to qqLoginHandler to post it.
 * OpenIdLoginCallback then either saves the session and opens MainActivity or, on code 1002,
 * fetches the nickname and opens the role spinner to create or bind an account.
 */
package com.zenmetro.kameng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenmetro.kameng.database.RemindDao;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.NameValue;
import com.zenmetro.kameng.ui.CreateQQAndWXAccountActivity;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    private LoadingDialog progressDialog;
    private Button serverUrlButton;
    private ImageButton addUrlButton,qqButton,wxButton;
    private EditText phoneEdit,passwordEdit;
    private Button loginButton,findPasswordButton,registerButton;
    private Spinner roleSpinner;
    QqLoginListener qqListener;
    private com.tencent.tauth.Tencent tencentApi;

    private IWXAPI wxApi;
    /**
     * phone and password are kept in fields because PasswordLoginCallback reads them after the
     * request returns, to build the saved record.
     */
    private String loginUrl,phone,password;
    private String serverUrl;
    /**
     * Set by QqLoginListener.onComplete and later passed to CreateQQAndWXAccountActivity, along
     * with nickName and serverUrl.
     */
    private String openId;
    private String nickName;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so the
     * openId request and the dialog run there, whatever thread delivered the QQ result. The sign
     * is the MD5 of the openId alone.
     */
    private Handler qqLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String addurl = serverUrl+getResources().getString(R.string.QQLoginUrl);
            Map<String, String> params = new HashMap<>();
            params.put("openId",openId);
            params.put("sign",VerifyTool.md5(openId));
           OkHttpUtil.post(LoginActivity.this,addurl,new OpenIdLoginCallback(),params);
            if (progressDialog==null) progressDialog = new LoadingDialog(LoginActivity.this);
            progressDialog.show();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);

        serverUrlButton = (Button)findViewById(R.id.btn_url);
        serverUrlButton.setOnClickListener(this);
        addUrlButton = (ImageButton)findViewById(R.id.btn_addUrl);
        addUrlButton.setOnClickListener(this);

        phoneEdit = (EditText)findViewById(R.id.ed_userPhone);
        phoneEdit.setOnFocusChangeListener(this);
        passwordEdit = (EditText)findViewById(R.id.ed_userPass);
        passwordEdit.setOnFocusChangeListener(this);

        loginButton = (Button)findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        findPasswordButton = (Button)findViewById(R.id.btn_findPass);
        findPasswordButton.setOnClickListener(this);

        qqButton = (ImageButton)findViewById(R.id.btn_QQ);
        qqButton.setOnClickListener(this);
        wxButton = (ImageButton)findViewById(R.id.btn_WX);
        wxButton.setOnClickListener(this);

        registerButton = (Button)findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        qqListener = new QqLoginListener();

        roleSpinner = (Spinner)findViewById(R.id.userSpinner);
        List<String> list =  new ArrayList<>();
        // Index 0 is a prompt. onItemSelected acts only on the two later entries, so the initial
        // selection reported for index 0 does nothing.
        list.add("请选择：");
        list.add("新用户，自动创建账号");
        list.add("老用户，绑定一个账号");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roleSpinner.setAdapter(adapter);

        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //position从0开始的
                String select = parent.getSelectedItem().toString();
                // Matching is by the displayed text, so these strings must stay identical to the
                // entries added above. Entry 1 opens account creation (flag 0); entry 2 opens
                // binding (flag 1).
                if(select.equals("新用户，自动创建账号")){
                    openCreateAccount();
                }else if(select.equals("老用户，绑定一个账号")){
                    openBindAccount();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSoftInput();
            }
        });

    }

    /**
     * Identical to openCreateAccount except for flag 1. The receiver gets the QQ openId, any
     * nickname fetched so far, and the server base URL last read from the button.
     */
    private void openBindAccount() {
        Intent intent = new Intent(this, CreateQQAndWXAccountActivity.class);
        intent.putExtra("flag",1);
        intent.putExtra("openId",openId);
        intent.putExtra("nickName",nickName);
        intent.putExtra("url",serverUrl);
        startActivity(intent);
    }

    private void openCreateAccount() {
        Intent intent = new Intent(this, CreateQQAndWXAccountActivity.class);
        intent.putExtra("flag",0);
        intent.putExtra("openId",openId);
        intent.putExtra("nickName",nickName);
        intent.putExtra("url",serverUrl);
        startActivity(intent);
    }

    private void loginWithPassword() {
        // Checks run in order: server, phone, phone format, password. Each failure shows its own
        // toast and stops, so the request is sent only when all of them pass.
        serverUrl = serverUrlButton.getText().toString().trim();
        if (serverUrl.isEmpty()){
            Toast.makeText(LoginActivity.this,R.string.selector_url,Toast.LENGTH_LONG).show();
        }else{
            toggleSoftInput();
            phone = phoneEdit.getText().toString().trim();
            if (phone.isEmpty()){
                Toast.makeText(LoginActivity.this,R.string.user_phone,Toast.LENGTH_LONG).show();
            }else{
                // The phone number goes through VerifyTool.isValidPassword; a false result stops
                // the login.
                if (!VerifyTool.isValidPassword(phone)){
                    Toast.makeText(LoginActivity.this,R.string.user_phone_error,Toast.LENGTH_SHORT).show();
                }else{
                    password = passwordEdit.getText().toString().trim();
                    if (password.isEmpty()){
                        Toast.makeText(LoginActivity.this,R.string.user_pass,Toast.LENGTH_LONG).show();
                    }else{
                        loginUrl = serverUrl+getResources().getString(R.string.UserLogin);
                        Map<String, String> params = new HashMap<>();
                        params.put("loginName",phone);
                        params.put("passWord",password);
                        // Example: phone p and password q sign as md5 of pq; LoadingActivity
                        // rebuilds the same sign from the saved record.
                        params.put("sign",VerifyTool.md5(phone+password));
                        Logger.info("LoginActivity","login_url=="+loginUrl);
                        OkHttpUtil.post(this,loginUrl,new PasswordLoginCallback(),params);
                        // The dialog is created on first use and shared by every path in this
                        // activity; the callbacks rely on it existing because each path that posts
                        // a request creates it first.
                        if (progressDialog==null)progressDialog = new LoadingDialog(this);
                        progressDialog.show();
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first and for every result, so the Tencent SDK can deliver a QQ login result
        // to qqListener; the codes checked below are this activity's own requests.
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);

        if (resultCode == RESULT_OK){
            // 272 comes from the add button: a newly looked-up server is stored with
            // insertIfAbsent before being shown.
            if (requestCode == 272){
                NameValue nameValue = (NameValue) data.getSerializableExtra("URLBen");
                RemindDao.insertIfAbsent(this,nameValue);
                serverUrlButton.setText(nameValue.getValue());
            } else if(requestCode == 273){
                NameValue nameValue = (NameValue) data.getSerializableExtra("URLBen");
                serverUrlButton.setText(nameValue.getValue());
                Logger.info("LoginActivity","URL=="+nameValue.getValue());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()){
            case R.id.btn_login://服务器url,手机号码，密码都不为空
                loginWithPassword();
                break;
            case R.id.btn_register:
                // Register needs a chosen server; its URL is passed on as the url extra and this
                // screen closes.
                serverUrl = serverUrlButton.getText().toString().trim();
                if (serverUrl.isEmpty()){
                    Toast.makeText(LoginActivity.this,R.string.selector_url,Toast.LENGTH_LONG).show();
                }else{
                    intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("url",serverUrl);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btn_addUrl://添加服务器url
                intent = new Intent(this, AddServerUrlActivity.class);
                startActivityForResult(intent, 272);
                break;
            case R.id.btn_url://其他用户添加的服务器地址
                intent = new Intent(this, AddServerUrlActivity.class);
                intent.putExtra("Selector",true);
                startActivityForResult(intent, 273);
                break;
            case R.id.btn_QQ:
                serverUrl = serverUrlButton.getText().toString().trim();
                if (serverUrl.isEmpty()){
                    Toast.makeText(LoginActivity.this,R.string.selector_url,Toast.LENGTH_LONG).show();
                }else{
                    // The instance is created once and kept, because OpenIdLoginCallback later
                    // reads its QQ token to fetch the nickname.
                    if (tencentApi==null)tencentApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
                    tencentApi.login(this,"all",qqListener);
                    // QqLoginListener dismisses this dialog; qqLoginHandler shows it again when it
                    // posts the openId.
                    if (progressDialog==null)progressDialog = new LoadingDialog(this);
                    progressDialog.show();
                }
                break;
            case R.id.btn_WX:
                // Unlike the QQ path, this does not read or check the server button. It creates
                // and registers the WX API on each tap and sends an auth request with scope
                // snsapi_userinfo and a fixed state.
                wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
                wxApi.registerApp("YOUR_WX_APP_ID");

                SendAuth.Req req=new SendAuth.Req();
                req.scope="snsapi_userinfo";
                req.state="wxlogin_state";
                wxApi.sendReq(req);//发起登录请求
                Logger.info("LoginActivity","WEXlogin");
                break;
        }
    }

    class QqLoginListener implements com.tencent.tauth.IUiListener{

        @Override
        public void onCancel() {
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            Toast.makeText(LoginActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Toast.makeText(LoginActivity.this, "ERROR:" + uiError, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A null or empty response closes the dialog and stops without posting, leaving openId
            // unchanged.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() != 0) {
                openId = jsonResponse.optString("openid");
                // The token and expiry are stored on tencentApi, so the later UserInfo call in
                // OpenIdLoginCallback.onFailure can use getQQToken.
                tencentApi.setOpenId(jsonResponse.optString("openid"));
                tencentApi.setAccessToken(jsonResponse.optString("access_token"), jsonResponse.optString("expires_in"));
                qqLoginHandler.sendEmptyMessage(0);
            }
        }
    }

    class OpenIdLoginCallback extends OkHttpUtil.Callback{
        @Override
        public void onSuccess(Object o) {
            dismissDialog((JSONObject)o);
        }

        @Override
        public void onRawSuccess(Object o) {
            handleResponse((JSONObject)o);
        }

        public void dismissDialog(JSONObject response){
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        public void handleResponse(JSONObject response) {
            super.onRawSuccess(response);
            ContactDetail userInfo = new ContactDetail();

            // The session is built from the mb object's message plus the server button's URL.
            // Unlike the password path, no login name or password is set here.
            JSONObject object = response.optJSONObject("mb");
            userInfo.setUserMess(object.optString("message"));
            Logger.info("LoginActivity","userMess=="+object.optString("message"));
            userInfo.setUrl(serverUrlButton.getText().toString().trim());

            UserInfoStore.saveUserInfo(LoginActivity.this, userInfo);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            startActivity(new Intent(LoginActivity.this,MainActivity.class));
            finish();
        }

        @Override
        public void onFailure(Exception exception, String msg) {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (msg!=null){
                // Takes the text between the first character and the first ]; for example,
                // [1002]text gives 1002. That code switches to the create-or-bind choice instead
                // of showing the message.
                if (msg.substring(1,msg.indexOf("]")).equals("1002")){
                    com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(LoginActivity.this,tencentApi.getQQToken());
                    // The nickname arrives asynchronously: nickName is set only when this listener
                    // completes, and error or cancel leaves it as it was.
                    userInfo.getUserInfo(new com.tencent.tauth.IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            JSONObject jsonObject = (JSONObject)response;
                            if (jsonObject!=null)
                                nickName = jsonObject.optString("nickname");
                        }
                        @Override
                        public void onError(com.tencent.tauth.UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // Opens the role spinner's dropdown so the user picks create or bind, which
                    // leads to openCreateAccount or openBindAccount.
                    roleSpinner.performClick();//模拟点击事件
                }else {
                    // Other failures show only the text after the last ]; for example, [9]wrong
                    // shows wrong.
                    msg = msg.substring(msg.lastIndexOf("]")+1,msg.length());
                    Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    class PasswordLoginCallback extends OkHttpUtil.Callback{
        @Override
        public void onSuccess(Object o) {
            dismissDialog((JSONObject)o);
        }

        @Override
        public void onRawSuccess(Object o) {
            handleResponse((JSONObject)o);
        }

        public void dismissDialog(JSONObject response){
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        public void handleResponse(JSONObject response) {
            super.onRawSuccess(response);

            // Saves the credentials typed at submission, with the chosen server, so
            // LoadingActivity can repeat this login on the next start.
            ContactDetail userInfo = new ContactDetail();
            userInfo.setUserMess(response.optString("userMess"));
            userInfo.setLoginName(phone);
            userInfo.setPassword(password);
            userInfo.setUrl(serverUrl);

            UserInfoStore.saveUserInfo(LoginActivity.this, userInfo);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            startActivity(new Intent(LoginActivity.this,MainActivity.class));
            finish();
        }

        @Override
        public void onFailure(Exception exception, String msg) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (msg!=null){
                msg = msg.substring(msg.lastIndexOf("]")+1,msg.length());
                Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.ed_userPhone://账号

                // Clears the hint while the field has focus and restores its resource text when
                // focus leaves.
                if (hasFocus){
                    phoneEdit.setHint("");
                }else{
                    phoneEdit.setHint(R.string.user_phone);
                }

                break;
            case R.id.ed_userPass://密码
                if (hasFocus){
                    passwordEdit.setHint("");
                }else{
                    passwordEdit.setHint(R.string.user_pass);
                }

                break;
        }
    }

}
