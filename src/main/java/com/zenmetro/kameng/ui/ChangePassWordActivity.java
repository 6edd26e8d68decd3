/*
 * Lets the user change either the login password or the funds password, depending on the integer
 * "tag" extra: 0 means login, any other value means funds. onCreate chooses the title and endpoint
 * from that extra and loads the stored user. onClick checks the three input fields before
 * submitPassword posts the signed request. ChangePassWordCallback shows the server's error text,
 * or on success shows a confirmation and closes the screen.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
    ContactDetail user;
    /**
     * Read from the "tag" extra in onCreate; it picks both the endpoint and the names of the
     * parameters sent.
     */
    int passwordType = 0;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    /**
     * Set in onCreate together with user, so submitPassword can only work after onCreate has run.
     */
    String requestUrl;

    private void submitPassword(String oldPwd, String newPwd) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", user.getUserMess());
        // The signature covers userMess, the old password and the new password, concatenated in
        // that order, whichever password type is being changed.
        String sign = VerifyTool.md5(user.getUserMess() + oldPwd + newPwd);
        params.put("sign", sign);
        // The server gets the same values under different keys: oldPwd/newPwd for the login
        // password, oldSalePwd/newSalePwd for the funds password.
        if (passwordType == 0) {
            params.put("oldPwd", oldPwd);
            params.put("newPwd", newPwd);
        } else {
            params.put("oldSalePwd", oldPwd);
            params.put("newSalePwd", newPwd);
        }
        OkHttpUtil.post(this,
                requestUrl,
                new ChangePassWordCallback(), params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changepwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goback:
                finish();
                break;
            case R.id.btn_submit:
                // Inputs are trimmed, so a field of only spaces counts as empty, and spaces at
                // either end are never sent.
                String oldPwd = oldPwdInput.getText().toString().trim();
                if (oldPwd.length() <= 0) {
                    Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String newPwd = newPwdInput.getText().toString().trim();
                if (newPwd.length() <= 0) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String newPwdAgain = confirmPwdInput.getText().toString().trim();
                if (newPwdAgain.length() <= 0) {
                    Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirmation is compared only after all three fields are known to be
                // non-empty, so each missing field gets its own message first.
                if (!newPwd.equals(newPwdAgain)) {
                    Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitPassword(oldPwd, newPwd);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        passwordType = getIntent().getIntExtra("tag", 0);
        user = UserInfoStore.getUserInfo(this);
        if (passwordType == 0) {
            topTitle.setText("修改账号密码");
            requestUrl = user.getUrl() + getResources().getString(R.string.changeLoginPWDUrl);
        } else {
            topTitle.setText("修改资金密码");
            requestUrl = user.getUrl() + getResources().getString(R.string.changeSalePWDUrl);
        }
        findViewById(R.id.btn_goback).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        oldPwdInput = (EditText) findViewById(R.id.oldPWD);
        newPwdInput = (EditText) findViewById(R.id.newPWD);
        confirmPwdInput = (EditText) findViewById(R.id.newPWDAgain);
    }

    class ChangePassWordCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String errorMsg) {
            if (errorMsg != null && errorMsg.length() > 0) {
                // Shows the text after the last "]", so "[500]Wrong password" becomes "Wrong
                // password"; a message with no "]" is shown whole.
                Toast.makeText(ChangePassWordActivity.this, errorMsg.substring(errorMsg.lastIndexOf("]") + 1, errorMsg.length()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRawSuccess(Object data) {
            // handleEmpty has an empty body, so this path changes nothing on screen.
            handleEmpty((JSONObject) data);
        }

        public void handleEmpty(JSONObject response) {
        }

        public void handleSuccess(JSONObject response) {
            Toast.makeText(ChangePassWordActivity.this, "密码修改成功！", Toast.LENGTH_LONG).show();
            // Closes the screen only after a successful response; on failure the user stays here
            // with the inputs kept.
            finish();
        }

        @Override
        public void onSuccess(Object data) {
            JSONObject response = (JSONObject) data;
            handleSuccess(response);
        }
    }
}
