/*
 * Shows the user's account balances on one screen. onCreate posts a single signed request, and on
 * a raw success WalletCallback reads the "accountMoneyInfoBean" object and appends six read-only
 * labelled rows, one per balance field, to groupView. The plain onSuccess path does nothing, so
 * the rows come only from onRawSuccess.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class MyWalletActivity extends BaseActivity {
    /**
     * Container the callback appends balance rows to; it is never cleared, so each load adds a
     * fresh set of six.
     */
    private LinearLayout groupView;
    private int margin;
    protected LinearLayout.LayoutParams layoutParams;

    /**
     * The request carries only userMess, and the signature is the md5 of that value alone.
     */
    private void loadAccountMoney() {
        HashMap<String, String> params = new HashMap<String, String>();
        ContactDetail user = UserInfoStore.getUserInfo(MyWalletActivity.this);
        params.put("userMess", user.getUserMess());
        params.put("sign", VerifyTool.md5(user.getUserMess()));
        String url = user.getUrl() + getResources().getString(R.string.myAccountMoneyUrl);
        OkHttpUtil.post(MyWalletActivity.this, url, new WalletCallback(), params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mywallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupView = (LinearLayout) findViewById(R.id.groupView);
        ((TextView) findViewById(R.id.top_title)).setText("我的钱包");
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletActivity.this.finish();
            }
        });
        // setMargins takes pixels, so 16 is raw pixels on the left, top and right, with none at
        // the bottom.
        margin = 16;
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, 0);

        // Called once from onCreate, which keeps groupView to a single set of rows.
        loadAccountMoney();
    }


    class WalletCallback extends OkHttpUtil.Callback {

        /**
         * Shows the text after the last "]" in a long toast, e.g. "[1001]text" shows "text"; a
         * null message shows nothing.
         */
        @Override
        public void onFailure(Exception e, String msg) {
            if (msg != null) {
                Toast.makeText(MyWalletActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The balance rows are built only on this path.
         */
        @Override
        public void onRawSuccess(Object response) {
            showAccountInfo((JSONObject) response);
        }

        public void ignoreResult(JSONObject response) {

        }

        /**
         * Routes to a method with an empty body, so this callback path leaves the screen
         * unchanged.
         */
        @Override
        public void onSuccess(Object response) {
            ignoreResult((JSONObject) response);
        }


        /**
         * Each block inflates the same row layout, sets its label, fills a disabled EditText with
         * one string field of the response and appends the row; missing fields come back from
         * optString as an empty string.
         */
        public void showAccountInfo(JSONObject response) {
            JSONObject jb = response.optJSONObject("accountMoneyInfoBean");
            EditText ed;
            TextView textView;
            // Inflated without a parent, so the row gets groupView's default layout params when
            // added.
            View custom = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.product_detail_custom, null);
            textView = (TextView) custom.findViewById(R.id.name);
            textView.setText("冻结金额：");
            ed = (EditText) custom.findViewById(R.id.ed_content);
            // Disabled so the value is shown but cannot be edited.
            ed.setEnabled(false);
            ed.setText(jb.optString("freezeMoney"));
            ed.setTextColor(getResources().getColor(R.color.tab_unselector));
            ed.setTextSize(20);
            groupView.addView(custom);
            custom = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.product_detail_custom, null);
            textView = (TextView) custom.findViewById(R.id.name);
            textView.setText("未还欠款：");
            ed = (EditText) custom.findViewById(R.id.ed_content);
            ed.setEnabled(false);
            ed.setText(jb.optString("notReturnMoney"));
            ed.setTextColor(getResources().getColor(R.color.tab_unselector));
            ed.setTextSize(20);
            groupView.addView(custom);
            custom = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.product_detail_custom, null);
            textView = (TextView) custom.findViewById(R.id.name);
            textView.setText("销售提成：");
            ed = (EditText) custom.findViewById(R.id.ed_content);
            ed.setEnabled(false);
            ed.setText(jb.optString("levelMoney"));
            ed.setTextColor(getResources().getColor(R.color.tab_unselector));
            ed.setTextSize(20);
            groupView.addView(custom);
            custom = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.product_detail_custom, null);
            textView = (TextView) custom.findViewById(R.id.name);
            textView.setText("账户总额：");
            ed = (EditText) custom.findViewById(R.id.ed_content);
            ed.setEnabled(false);
            ed.setText(jb.optString("allMoney"));
            ed.setTextColor(getResources().getColor(R.color.tab_unselector));
            ed.setTextSize(20);
            groupView.addView(custom);
            custom = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.product_detail_custom, null);
            textView = (TextView) custom.findViewById(R.id.name);
            textView.setText("可用余额：");
            ed = (EditText) custom.findViewById(R.id.ed_content);
            ed.setEnabled(false);
            ed.setText(jb.optString("useMoney"));
            ed.setTextColor(getResources().getColor(R.color.tab_unselector));
            ed.setTextSize(20);
            groupView.addView(custom);
            custom = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.product_detail_custom, null);
            textView = (TextView) custom.findViewById(R.id.name);
            textView.setText("未转金额：");
            ed = (EditText) custom.findViewById(R.id.ed_content);
            ed.setEnabled(false);
            ed.setText(jb.optString("notTurnMoney"));
            ed.setTextColor(getResources().getColor(R.color.tab_unselector));
            ed.setTextSize(20);
            groupView.addView(custom);
        }
    }
}
