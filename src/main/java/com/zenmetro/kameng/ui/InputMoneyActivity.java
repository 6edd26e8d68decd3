/*
 * Tops up the user's account by a whole amount from 1 to 100, paid through Alipay, Weixin or QQ.
 * Tapping an icon picks the payment way, and submitting checks the amount and posts a signed
 * `getPayInfo` request for that way while a loading dialog shows. The Alipay callback runs the SDK
 * payment on a worker thread and passes the result to `payHandler`, which reports it and closes
 * the screen on success. The Weixin and QQ callbacks instead show a dialog with a QR code image,
 * amount and title from the reply. Each callback dismisses the shared loading dialog.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.dialog.WxPayDialogFragment;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值账户。
 */
public class InputMoneyActivity extends BaseActivity implements View.OnClickListener {
    protected Button submitButton = null;
    protected EditText moneyInput = null;
    private ImageView weixinIcon = null;
    private ImageView alipayIcon = null;
    private ImageView qqIcon = null;
    /**
     * 0 means Weixin, 1 Alipay and 2 QQ. It starts at 1, so Alipay is used until another icon is
     * tapped.
     */
    private int payWay = 1;
    private String url;
    /**
     * Created in `initViews`, shown by each request method and dismissed by every callback path.
     */
    private LoadingDialog dialog = null;


    class AlipayCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String msg) {
            dismissLoading(null);
        }

        @Override
        public void onSuccess(Object response) {
            startAlipay((JSONObject) response);

        }

        @Override
        public void onRawSuccess(Object result) {
            dismissLoading((JSONObject) result);
        }

        public void dismissLoading(JSONObject response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * `PayTask.pay` blocks until the payment finishes, so it runs on a new thread. Its result
         * string comes back to the main thread through `payHandler`.
         */
        public void startAlipay(JSONObject response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Logger.log("InputMoneyActivity", response.toString());
            String payInfo = response.optString("paramString");
            Logger.log("InputMoneyActivity", "payInfo==" + payInfo);
            final String orderInfo = payInfo;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(InputMoneyActivity.this);
                    String result = alipay.pay(orderInfo, true);
                    Message msg = new Message();
                    // 17 equals `SDK_PAY_FLAG`, which `payHandler` matches to parse the result.
                    msg.what = 17;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

    }

    class WeixinPayCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String msg) {
            dismissLoading(null);
        }

        @Override
        public void onSuccess(Object response) {
            showWeixinCode((JSONObject) response);
        }

        @Override
        public void onRawSuccess(Object result) {
            dismissLoading((JSONObject) result);
        }

        public void dismissLoading(JSONObject response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        /**
         * The local dialog hides the loading-dialog field. The fragment is shown first and then
         * filled from the "weiXinObj" part of the reply.
         */
        public void showWeixinCode(JSONObject response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            JSONObject weixinObj = response.optJSONObject("weiXinObj");
            String code = weixinObj.optString("codeImgUrl");
            Logger.log("InputMoneyActivity", "codeImgUrl==weiXin=>" + code);
            String title = weixinObj.optString("weiXinTitle");
            weixinObj.optString("weiXinOrder");
            String money = weixinObj.optString("totalMoney");
            WxPayDialogFragment dialog = new WxPayDialogFragment();
            dialog.show(getFragmentManager(), "ShowWXPayCodeDialog");
            dialog.setTitle(title);
            dialog.setBottomText("请保存二维码图片，使用微信扫一扫完成付款。");
            dialog.setInfo("金额：" + money + "元");
            dialog.setImageUrl(code);

        }

    }

    class QqPayCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String msg) {
            dismissLoading(null);
        }

        @Override
        public void onSuccess(Object response) {
            showQqCode((JSONObject) response);
        }

        @Override
        public void onRawSuccess(Object result) {
            dismissLoading((JSONObject) result);
        }

        public void dismissLoading(JSONObject response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public void showQqCode(JSONObject response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Same steps as the Weixin case, but reading "qqObj" and its "qqTitle".
            JSONObject qqObj = response.optJSONObject("qqObj");
            String code = qqObj.optString("codeImgUrl");
            String title = qqObj.optString("qqTitle");
            qqObj.optString("qqOrder");
            String money = qqObj.optString("totalMoney");
            WxPayDialogFragment dialog = new WxPayDialogFragment();
            dialog.show(getFragmentManager(), "ShowWXPayCodeDialog");
            dialog.setBottomText("请保存二维码图片，使用QQ扫描二维码完成付款。");
            dialog.setTitle(title);
            dialog.setInfo("金额：" + money + "元");
            dialog.setImageUrl(code);

        }

    }

    /**
     * Built during activity construction on the main thread, so messages sent from the payment
     * thread are handled there and may touch views.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_CHECK_FLAG: {
                    Toast.makeText(InputMoneyActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                case SDK_PAY_FLAG: {
                    String resultInfo = (String) msg.obj;
                    PayResult payResult = new PayResult(resultInfo);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(InputMoneyActivity.this, "支付成功",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(InputMoneyActivity.this, "支付结果确认中",
                                Toast.LENGTH_LONG).show();

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(InputMoneyActivity.this, "支付失败",
                                Toast.LENGTH_LONG).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Way "5" selects QQ, "3" Weixin and "1" Alipay. The sign covers `userMess`, way and amount in
     * that order, e.g. QQ for 20 signs `userMess` + "5" + "20".
     */
    private void requestQqPay(int money) {
        ContactDetail userInfo = UserInfoStore.getUserInfo(InputMoneyActivity.this);
        url = userInfo.getUrl() + "/app/getPayInfo.app";
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());
        params.put("way", "5");
        params.put("inputMoney", "" + money);
        params.put("sign", VerifyTool.md5(userInfo.getUserMess() + "5" + money));
        try {
            OkHttpUtil.post(this, url, new QqPayCallback(), params);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestWeixinPay(int money) {
        ContactDetail userInfo = UserInfoStore.getUserInfo(InputMoneyActivity.this);
        url = userInfo.getUrl() + "/app/getPayInfo.app";
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());
        params.put("way", "3");
        params.put("inputMoney", "" + money);
        params.put("sign", VerifyTool.md5(userInfo.getUserMess() + "3" + money));
        try {
            OkHttpUtil.post(this, url, new WeixinPayCallback(), params);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestAlipayPay(int money) {
        ContactDetail userInfo = UserInfoStore.getUserInfo(InputMoneyActivity.this);
        url = userInfo.getUrl() + "/app/getPayInfo.app";
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());
        params.put("way", "1");
        params.put("inputMoney", "" + money);
        params.put("sign", VerifyTool.md5(userInfo.getUserMess() + "1" + money));
        try {
            OkHttpUtil.post(this, url, new AlipayCallback(), params);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Treats null and "" alike; whitespace counts as content, which is why callers trim first.
     */
    protected boolean isEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Must run before `bindListeners`, which uses `submitButton`, and before any request, which
     * uses `dialog`.
     */
    public void initViews() {
        submitButton = (Button) findViewById(R.id.input);
        TextView titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("账户充值");
        moneyInput = (EditText) findViewById(R.id.edMoney);
        weixinIcon = (ImageView) findViewById(R.id.imgweixin);
        alipayIcon = (ImageView) findViewById(R.id.imgzhifubao);
        qqIcon = (ImageView) findViewById(R.id.imgQQ);
        dialog = new LoadingDialog(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input;
    }

    public void bindListeners() {
        findViewById(R.id.btn_goback).setOnClickListener(this);
        findViewById(R.id.zhifuQQ).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.zhifubao).setOnClickListener(this);

    }

    /**
     * The chosen way's icon is set to c4_4 and the other two to c4_3, so exactly one looks
     * selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin:
                alipayIcon.setImageResource(R.drawable.c4_3);
                weixinIcon.setImageResource(R.drawable.c4_4);
                qqIcon.setImageResource(R.drawable.c4_3);
                payWay = 0;
                break;
            case R.id.zhifubao:
                weixinIcon.setImageResource(R.drawable.c4_3);
                alipayIcon.setImageResource(R.drawable.c4_4);
                qqIcon.setImageResource(R.drawable.c4_3);
                payWay = 1;
                break;
            case R.id.zhifuQQ:
                alipayIcon.setImageResource(R.drawable.c4_3);
                weixinIcon.setImageResource(R.drawable.c4_3);
                qqIcon.setImageResource(R.drawable.c4_4);
                payWay = 2;
                break;
            case R.id.input: {
                // Checks run in order: empty, contains a decimal point, parse, then range. For
                // example "150" parses but fails the range check, and "abc" becomes 0 and is also
                // refused.
                String moneyStr = moneyInput.getText().toString().trim();
                if (isEmpty(moneyStr)) {
                    Toast.makeText(this, "请输入充值金额", Toast.LENGTH_LONG).show();
                    break;
                }
                if (moneyStr.contains(".")) {
                    Toast.makeText(this, "请输整数金额", Toast.LENGTH_LONG).show();
                    break;
                }
                int money;
                try {
                    money = Integer.parseInt(moneyStr);
                } catch (NumberFormatException e) {
                    money = 0; // out of int range or not a number: refused by the range check below
                }
                if (money < 1 || money > 100) {
                    Toast.makeText(this, "充值金额范围1~100", Toast.LENGTH_LONG).show();
                    break;
                }
                if (payWay == 1) {// 支付宝
                    requestAlipayPay(money);
                } else if (payWay == 0) { // 微信支付
                    requestWeixinPay(money);
                } else if (payWay == 2) { // qq支付
                    requestQqPay(money);
                }
                break;
            }
            case R.id.btn_goback:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with `AppManager` before the views are set up.
        AppManager.getInstance().addActivity(this);

        initViews();
        bindListeners();

    }

    /**
     * Parses the Alipay result string, a ";"-separated list of key={value} entries such as
     * "resultStatus={9000};memo={};result={...}".
     */
    class PayResult {

        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            // An empty result leaves every field null, so `payHandler` falls through to the
            // failure toast.
            if (TextUtils.isEmpty(rawResult))
                return;

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Takes the text between "key={" and the last "}". For "resultStatus={9000}" the prefix
         * ends at index 14 and the brace sits at 18, giving "9000".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

    }

    /**
     * Message code for an Alipay result; it must match the value the payment thread sends.
     */
    private static final int SDK_PAY_FLAG = 17;

    private static final int SDK_CHECK_FLAG = 2;


}
