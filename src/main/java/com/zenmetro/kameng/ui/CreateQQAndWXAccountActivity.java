/*
 * Completes a third-party sign-in by either registering a new account or binding an existing one
 * to the openId carried in the launching Intent. onCreate reads openId, nickName, flag and a base
 * url from the Intent. When flag is 1 it masks the second field as a password and hides the QQ
 * row. A register tap validates the fields, builds a signed parameter map whose keys depend on
 * flag, posts it through OkHttpUtil and shows a loading dialog. BindCallback dismisses that dialog
 * on every outcome; on success it stores the returned user data, opens MainActivity and closes
 * both LoginActivity and this screen.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.LoginActivity;
import com.zenmetro.kameng.MainActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateQQAndWXAccountActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "CreateQQAndWXAccountActivity";
    private EditText qqEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button registerButton;

    private String openId;
    private String nickName;
    private int flag;    //0为新用户注册,1为绑定已有账号
    /**
     * Created lazily on the first register tap and reused on later taps; every BindCallback path
     * dismisses it if it is showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Base address that each endpoint path from resources is appended to; it is also saved with
     * the user info on success, where FeedBackActivity later reads it back through getUrl.
     */
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.qq_wx;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goback: {
                finish();
                break;
            }
            case R.id.btn_register: {
                String username = phoneEdit.getText().toString().trim();
                // The isEmpty test short-circuits, so isValidPhone is only called on non-empty
                // input.
                if (username.isEmpty() || !VerifyTool.isValidPhone(username)) {
                    Toast.makeText(this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same field means different things by mode: it is sent as "email" when flag
                // is 0 and as "password" when flag is 1.
                String password = passwordEdit.getText().toString().trim();
                if (password.isEmpty()) {
                    Toast.makeText(this, "请输入合法邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }

                // bindUrl and sign are set only for flag 0 or 1; any other flag leaves params
                // holding just openId and nickName.
                String bindUrl = null;
                HashMap<String, String> params = new HashMap<>();
                switch (flag) {
                    case 0: {
                        String qq = qqEdit.getText().toString().trim();
                        if (qq.isEmpty()) {
                            Toast.makeText(this, "请输入QQ号码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        bindUrl = this.url + getResources().getString(R.string.bindQqNewUserUrl);
                        params.put("mobile", username);
                        params.put("email", password);
                        params.put("qq",qq);
                        String sign = VerifyTool.md5(username + password + qq+openId);
                        params.put("sign", sign);
                    }
                    break;
                    case 1: {
                        bindUrl = this.url + getResources().getString(R.string.bindQqOldUserUrl);
                        params.put("username", username);
                        params.put("password", password);
                        // Binding signs username, password and openId concatenated in that order;
                        // no QQ number is involved.
                        String sign = VerifyTool.md5(username + password+openId);
                        params.put("sign", sign);
                    }
                    break;
                }
                // Added after the switch so both modes send them; a missing extra goes in as a
                // null value.
                params.put("openId", this.openId);
                params.put("nickName", this.nickName);
                OkHttpUtil.post(this, bindUrl, new BindCallback(), params);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                // The dialog is shown after the post is started and is dismissed only from
                // BindCallback.
                loadingDialog.show();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.openId = getIntent().getStringExtra("openId");
        this.nickName = getIntent().getStringExtra("nickName");
        // A missing flag defaults to 0, the new-user path.
        this.flag = getIntent().getIntExtra("flag", 0);
        this.url = getIntent().getStringExtra("url");

        Logger.debug(TAG, "flag==" + this.flag);
        Logger.debug(TAG, "opeinId==" + this.openId);
        Logger.debug(TAG, "nickname==" + this.nickName);

        phoneEdit = (EditText) findViewById(R.id.ed_userPhone);
        passwordEdit = (EditText) findViewById(R.id.ed_userPass);
        qqEdit = (EditText) findViewById(R.id.ed_userQQ);
        registerButton = (Button) findViewById(R.id.btn_register);

        registerButton.setOnClickListener(this);
        if (flag == 1) {
            passwordEdit.setHint("请输入密码");
            // TYPE_TEXT_VARIATION_PASSWORD only takes effect combined with TYPE_CLASS_TEXT;
            // INVISIBLE keeps the hidden QQ row's space in the layout.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            qqEdit.setVisibility(View.INVISIBLE);
            findViewById(R.id.qqline).setVisibility(View.INVISIBLE);
        }
    }

    class BindCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String error) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (error != null) {
                // Only the text after the last "]" is shown: "[500]busy" gives pos 4 and shows
                // "busy"; with no "]" pos is -1 and the whole string is shown.
                int pos = error.lastIndexOf("]");
                Toast.makeText(CreateQQAndWXAccountActivity.this, error.substring(pos + 1, error.length()), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onSuccess(Object result) {
            onBindSuccess((JSONObject) result);
        }

        public void hideLoading(JSONObject jsonObject) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * The raw-success path only hides the dialog; it does not store anything or navigate.
         */
        @Override
        public void onRawSuccess(Object result) {
            hideLoading((JSONObject)result);
        }

        /**
         * Stores the "message" field of the "mb" object as userMess, together with the base url,
         * so later screens can sign and address their requests.
         */
        public void onBindSuccess(JSONObject jo) {
            ContactDetail cd = new ContactDetail();
            JSONObject objc = jo.optJSONObject("mb");
            cd.setUserMess(objc.optString("message"));
            cd.setUrl(CreateQQAndWXAccountActivity.this.url);
            UserInfoStore.saveUserInfo(CreateQQAndWXAccountActivity.this, cd);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Intent intent = new Intent(CreateQQAndWXAccountActivity.this, MainActivity.class);
            startActivity(intent);
            //结束登录页面
            AppManager.getInstance().finishActivity(LoginActivity.class);
            finish();
        }

    }
}
