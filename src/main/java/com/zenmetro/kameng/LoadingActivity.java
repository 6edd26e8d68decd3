/*
 * Chooses the launch route from the stored ContactDetail. With no record, it shows a three-second
 * splash and then opens LoginActivity. With a stored login name and password, it runs a background
 * password login through AutoLoginCallback. Anything else goes straight to LoginActivity. A
 * successful auto-login refreshes userMess in the stored record before opening MainActivity, and
 * any failure falls back to LoginActivity.
 */
package com.zenmetro.kameng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout buttonGroup;
    ContactDetail userInfo = null;

    /**
     * The Handler is created with the activity on the main thread, so the message sent from the
     * sleeping worker thread is handled there, where starting an activity is allowed.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonGroup = (LinearLayout) findViewById(R.id.bottom_btn_group);

        /** 1. 获取UserInfo对象，如果为null，去登陆
         *  2. 获取UserInfo对象，如果不为null，自动登陆，转向mainActivity
         */
        userInfo = UserInfoStore.getUserInfo(this);
        if (userInfo==null){
            new Thread(){
                @Override
                public void run() {
                    try {
                        // Waits 3000 ms off the main thread, so the splash layout stays visible
                        // without blocking the UI.
                        Thread.sleep(3000);
                        splashHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else if(userInfo.getPassword()!=null&&userInfo.getLoginName()!=null){
            Map<String, String> params = new HashMap<>();
            params.put("loginName",userInfo.getLoginName());
            params.put("passWord",userInfo.getPassword());
            // Signs the same way LoginActivity does for a manual login: MD5 of the login name
            // followed by the password, so name a and password b give md5 of ab.
            params.put("sign",VerifyTool.md5(userInfo.getLoginName()+userInfo.getPassword()));
            // The stored url is the server base that LoginActivity saved; the login path from
            // resources is appended to it.
            String login_url = userInfo.getUrl()+getResources().getString(R.string.UserLogin);
            OkHttpUtil.post(this,login_url,new AutoLoginCallback(),params);
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
        // Runs after any click, including ids not matched above, so this activity always closes
        // once tapped.
        finish();
    }

    class AutoLoginCallback extends OkHttpUtil.Callback{

        @Override
        public void onSuccess(Object o) {
            onIgnored((JSONObject)o);
        }

        @Override
        public void onRawSuccess(Object o) {
            handleResponse((JSONObject)o);
        }

        public void onIgnored(JSONObject response){

        }

        public void handleResponse(JSONObject response) {
            super.onRawSuccess(response);
            // userInfo is non-null on this path because the request is only posted when it was
            // non-null. Only userMess is replaced; the stored url and credentials are kept.
            if (userInfo!=null){
                userInfo.setUserMess(response.optString("userMess"));
                UserInfoStore.saveUserInfo(LoadingActivity.this, userInfo);

                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onFailure(Exception exception, String msg) {
            // The failure message is shown as given, unlike LoginActivity, which strips the
            // bracketed code first.
            if (msg!=null)
                Toast.makeText(LoadingActivity.this, msg, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
