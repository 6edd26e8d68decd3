/*
 * Account hub screen. On create it fetches the user's login name and user number and shows them
 * after fixed labels. Its rows open the details screen, open ChangePassWordActivity in one of two
 * modes, or log out. Logging out clears the stored session, opens LoginActivity, finishes this
 * screen and then calls AppManager's finishAll.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.LoginActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountManagerActvity extends BaseActivity implements
        OnClickListener {

    /**
     * Written only by AccountDataCallback after the reply arrives.
     */
    private TextView accountView, accountIdView;

    class AccountDataCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String message) {
            // Toasts the text after the last ']', or the whole message when there is none; a null
            // or empty message stays silent.
            if (message != null && message.length() > 0) {
                Toast.makeText(AccountManagerActvity.this, message.substring(
                                message.lastIndexOf("]") + 1, message.length()),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object response) {
            JSONObject obj = (JSONObject) response;
            parseAccountData(obj);
        }

        @Override
        public void onRawSuccess(Object response) {
            onAccountDataLoaded((JSONObject) response);
        }

        public void parseAccountData(JSONObject obj) {
            // Reads the "myMessageInfo" object; optString gives "" for missing fields, so the
            // labels still show with blank values.
            JSONObject ob = obj.optJSONObject("myMessageInfo");
            accountView.setText("账户名称：" + ob.optString("loginName"));
            accountIdView.setText("账户ID：" + ob.optString("userNo"));
        }

        public void onAccountDataLoaded(JSONObject obj) {
        }
    }

    private void loadAccountInfo() {

        // The request has the same shape as on the account-detail screen but uses a different URL
        // resource: userMess plus its MD5 sign.
        ContactDetail contactDetail = UserInfoStore.getUserInfo(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userMess", contactDetail.getUserMess());
        params.put("sign", VerifyTool.md5(contactDetail.getUserMess()));
        OkHttpUtil.post(this, contactDetail.getUrl()
                        + getResources().getString(R.string.accountMessageUrl),
                new AccountDataCallback(), params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manager;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        accountView = (TextView) findViewById(R.id.account);
        accountIdView = (TextView) findViewById(R.id.accountId);

        findViewById(R.id.accountInfo).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.accountSafe).setOnClickListener(this);
        findViewById(R.id.accountMoney).setOnClickListener(this);
        findViewById(R.id.btn_goback).setOnClickListener(this);

        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("账户管理");
        // Runs after both TextViews are bound, since the callback writes into them.
        loadAccountInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accountInfo:
                startActivity(new Intent(AccountManagerActvity.this,
                        AccountInfoActivity.class));
                break;
            case R.id.accountSafe:
                // Both password rows open ChangePassWordActivity. The int extra "tag" is 0 for
                // accountSafe and 1 for accountMoney, and it is the only thing that tells the two
                // apart.
                Intent paIntent = new Intent(AccountManagerActvity.this,
                        ChangePassWordActivity.class);
                paIntent.putExtra("tag", 0);
                startActivity(paIntent);
                break;
            case R.id.accountMoney:
                Intent payIntent = new Intent(AccountManagerActvity.this,
                        ChangePassWordActivity.class);
                payIntent.putExtra("tag", 1);
                startActivity(payIntent);
                break;
            case R.id.exit:
                // The stored session is cleared first. The login screen is then started before
                // this screen finishes and finishAll runs.
                UserInfoStore.clearUserInfo(this);
                startActivity(new Intent(AccountManagerActvity.this,
                        LoginActivity.class));
                finish();
                AppManager.getInstance().finishAll();
                break;
            case R.id.btn_goback:
                this.finish();
                break;
        }
    }
}
