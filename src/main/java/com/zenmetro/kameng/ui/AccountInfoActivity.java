/*
 * Shows the signed-in user's account details. onCreate binds fourteen TextViews and then posts
 * userMess and its MD5 sign to the account-detail URL. When the JSON reply arrives,
 * AccountDetailCallback copies fields from its "accountInfoBean" object into those views. Only the
 * back button acts on taps.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AccountInfoActivity extends BaseActivity implements OnClickListener {
    /**
     * Written only by AccountDetailCallback.parseAccountInfo; they stay null until onCreate binds
     * them.
     */
    private TextView accountNameView, accountIdView, accountSmView, phoneView, emailView, userNoView, companyView, levelView, addressView,
            trueNameView, idCardView, qqView, loginNameView, addTimeView;

    class AccountDetailCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception e, String message) {
            // Toasts the text after the last ']', or the whole message when there is none; a null
            // or empty message shows nothing.
            if (message != null && message.length() > 0) {
                Toast.makeText(AccountInfoActivity.this, message.substring(message.lastIndexOf("]") + 1,
                        message.length()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object response) {
            // The cast assumes the reply is a JSONObject.
            JSONObject obj = (JSONObject) response;
            parseAccountInfo(obj);
        }

        @Override
        public void onRawSuccess(Object response) {
            // Raw replies reach an empty hook, so the views stay as they are.
            onAccountInfoLoaded((JSONObject) response);
        }

        public void parseAccountInfo(JSONObject obj) {
            // optString yields "" for a missing key, so an absent field shows as blank instead of
            // failing.
            JSONObject ob = obj.optJSONObject("accountInfoBean");
            // The phone number fills both the account-name row and the phone row; userNo likewise
            // fills both the ID row and the number row.
            accountNameView.setText(ob.optString("phone"));
            accountIdView.setText(ob.optString("userNo"));
            accountSmView.setText(ob.optString(""));
            phoneView.setText(ob.optString("phone"));
            emailView.setText(ob.optString("email"));
            userNoView.setText(ob.optString("userNo"));
            companyView.setText(ob.optString("company"));
            levelView.setText(ob.optString("userLevel"));
            addressView.setText(ob.optString("registerAdd"));
            trueNameView.setText(ob.optString("userName"));
            idCardView.setText(ob.optString("codeNo"));
            qqView.setText(ob.optString("qq"));
            loginNameView.setText(ob.optString("loginName"));
            addTimeView.setText(ob.optString("addTime"));
        }

        public void onAccountInfoLoaded(JSONObject obj) {
        }
    }

    private void loadAccountInfo() {

        // Reads the stored session on each call; sign is the MD5 of the same userMess.
        ContactDetail contactDetail = UserInfoStore.getUserInfo(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userMess", contactDetail.getUserMess());
        params.put("sign", VerifyTool.md5(contactDetail.getUserMess()));
        OkHttpUtil.post(this, contactDetail.getUrl()
                        + getResources().getString(R.string.accountDetailMessageUrl),
                new AccountDetailCallback(), params);
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.accountinfo;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Every row is sent to onClick, though only btn_goback has a case there.
        findViewById(R.id.accountName).setOnClickListener(this);
        findViewById(R.id.btn_goback).setOnClickListener(this);
        findViewById(R.id.accountId).setOnClickListener(this);
        findViewById(R.id.accountSM).setOnClickListener(this);
        findViewById(R.id.accountPhone).setOnClickListener(this);
        findViewById(R.id.accountEmail).setOnClickListener(this);
        findViewById(R.id.accountNO).setOnClickListener(this);
        findViewById(R.id.accountGS).setOnClickListener(this);
        findViewById(R.id.accountLevel).setOnClickListener(this);
        findViewById(R.id.accountAddr).setOnClickListener(this);
        findViewById(R.id.accountTrueName).setOnClickListener(this);
        findViewById(R.id.accountSFZNO).setOnClickListener(this);
        findViewById(R.id.accountQQ).setOnClickListener(this);
        findViewById(R.id.accountLogin).setOnClickListener(this);
        findViewById(R.id.accountTime).setOnClickListener(this);

        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("个人资料");

        accountNameView = (TextView) findViewById(R.id.tv_accountName);
        accountIdView = (TextView) findViewById(R.id.tv_accountId);
        accountSmView = (TextView) findViewById(R.id.tv_accountSM);
        phoneView = (TextView) findViewById(R.id.tv_accountPhone);
        emailView = (TextView) findViewById(R.id.tv_accountEmail);
        userNoView = (TextView) findViewById(R.id.tv_accountNO);
        companyView = (TextView) findViewById(R.id.tv_accountGS);
        levelView = (TextView) findViewById(R.id.tv_accountLevel);
        addressView = (TextView) findViewById(R.id.tv_accountAddr);
        trueNameView = (TextView) findViewById(R.id.tv_accountTrueName);
        idCardView = (TextView) findViewById(R.id.tv_accountSFZNO);
        qqView = (TextView) findViewById(R.id.tv_accountQQ);
        loginNameView = (TextView) findViewById(R.id.tv_accountLogin);
        addTimeView = (TextView) findViewById(R.id.tv_accountTime);
        // Called last so that the fields the callback writes into are bound before any reply.
        loadAccountInfo();
    }

    @Override
    public void onClick(View view) {
        // Any other registered row falls through with no action.
        switch (view.getId()) {
            case R.id.btn_goback:
                this.finish();
                break;
        }
    }
}
