/*
 * Reuses the InputMoneyActivity screen as a read-only order confirmation. It hides the
 * payment-method rows, shows the goods name and a fixed price, and sends the order when the submit
 * view is clicked. The "tag" extra picks the endpoint: "1" for flow and "0" for mobile. Both
 * requests carry userMess, the prebuilt submitInfo string and an MD5 sign over their
 * concatenation. PaymentCallback closes the screen only when the server's "mb" code is "1000".
 */
package com.zenmetro.kameng.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitMoneyActivity extends InputMoneyActivity {
    private TextView goodNameView;
    private String submitInfo;
    private String tag;
    private TextView titleView = null;


    @Override
    public void initViews() {
        // Runs the parent setup first, because the inherited submitButton and moneyInput are used
        // right after it.
        super.initViews();
        submitButton.setText("确定充值");
        findViewById(R.id.weixin).setVisibility(View.GONE);
        findViewById(R.id.zhifubao).setVisibility(View.GONE);
        findViewById(R.id.line01).setVisibility(View.GONE);
        findViewById(R.id.line02).setVisibility(View.GONE);
        goodNameView = (TextView)findViewById(R.id.content);
        goodNameView.setVisibility(View.VISIBLE);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText("实际支付");
        // These three calls make the amount field display-only, so the price taken from the intent
        // cannot be edited.
        moneyInput.setClickable(false);
        moneyInput.setFocusable(false);
        moneyInput.setKeyListener(null);

        // tag must be read before fillOrderInfo, which branches on it. A missing extra leaves tag
        // null, and tag.equals would then throw.
        tag = getIntent().getStringExtra("tag");
        fillOrderInfo();
    }

    public void fillOrderInfo() {
        // For any tag other than "0" or "1", the fields stay empty and submitInfo stays null.
        if (tag.equals("0")||tag.equals("1")) {
            // The price is shown with the unit appended, so "30" is displayed as "30元".
            moneyInput.setText(getIntent().getStringExtra("price")+"元");
            goodNameView.setText(getIntent().getStringExtra("goodName"));
            submitInfo = getIntent().getStringExtra("submitInfo");
        }
    }

    private String submitUrl;
    public void submitOrder() {
        ContactDetail userInfo = UserInfoStore.getUserInfo(this);
        // A tag other than "0" or "1" sends no request at all.
        if (tag.equals("1")){
            HashMap<String, String> params = new HashMap<String, String>();
            submitUrl = userInfo.getUrl() + "/app/submitFlowApp_android.app";
            params.put("userMess", userInfo.getUserMess());
            params.put("submitInfo", submitInfo);
            // The sign is the MD5 of userMess immediately followed by submitInfo, with no
            // separator between them.
            params.put("sign", VerifyTool.md5(userInfo.getUserMess() + submitInfo));
            try {
                OkHttpUtil.post(this, submitUrl, new PaymentCallback(), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tag.equals("0")) {
            submitUrl = userInfo.getUrl() + "/app/submitMobileApp_android.app";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userMess",userInfo.getUserMess());
            params.put("submitInfo", submitInfo);
            params.put("sign", VerifyTool.md5(userInfo.getUserMess()+submitInfo));
            // Logs only the parameter names, not their values.
            Logger.log("params========>"+params.keySet());
            try {
                OkHttpUtil.post(this, submitUrl, new PaymentCallback(), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // R.id.input triggers the order here; every other click is passed on to the parent's
            // handler.
            case R.id.input:
                submitOrder();
                break;
            default:
                super.onClick(v);
        }
    }
    class PaymentCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String s) {
            if (s != null && !s.isEmpty()) {
                // Shows the message text after the last "]", or the whole message if it has no
                // "]".
                Toast.makeText(SubmitMoneyActivity.this, s.substring(s.lastIndexOf("]") + 1, s.length()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object o) {
        handleResult((JSONObject)o);
        }

        public void onRawResult(JSONObject jsonObject) {
        }

        @Override
        public void onRawSuccess(Object o) {
            onRawResult((JSONObject)o);
        }

        public void handleResult(JSONObject jsonObject) {
            // Any code other than "1000" leaves the screen open with no message. A response
            // without "mb" makes object null.
            JSONObject object = jsonObject.optJSONObject("mb");
            String code = object.optString("code");
            if (code.equals("1000")) {
                String message = object.optString("message");
                Toast.makeText(SubmitMoneyActivity.this,message, Toast.LENGTH_SHORT).show();
                finish();
            }


        }
    }
}
