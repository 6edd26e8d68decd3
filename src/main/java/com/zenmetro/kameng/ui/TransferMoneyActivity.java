/*
 * One screen serves three money operations, chosen by the "flag" extra: 0 transfers to another
 * user ID, 2 withdraws to a bank account picked in BankListActivity, and any other value uses the
 * notTurnMoney balance and its own endpoint. onCreate adapts the labels to the mode and loads the
 * balance. The submit button validates input into the money, targetUserNo, remark and bankId
 * fields, then opens a password dialog. onPasswordConfirmed builds the signed request from those
 * fields, and a loading dialog covers the request until TransferCallback dismisses it.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnKeywordSelectedListener;
import com.zenmetro.kameng.dialog.InputDialog;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.ContactInfo;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class TransferMoneyActivity extends BaseActivity implements View.OnClickListener, OnKeywordSelectedListener {
    private TextView balanceView;
    private TextView bankView;
    private EditText userNoInput;
    private EditText moneyInput;
    private EditText remarkInput;
    /**
     * 0 means transfer, 2 means withdraw, and any other value takes the third branch everywhere it
     * is checked.
     */
    int mode;
    private InputDialog passwordDialog;
    private ContactDetail userInfo;
    private LoadingDialog loadingDialog;
    /**
     * These values are filled by the validation in onClick (bankId by the bank picker result) and
     * read later in onPasswordConfirmed.
     */
    String money;
    String targetUserNo;
    String remark;
    String bankId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_money;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 275 is the request code used to start BankListActivity below. The result is ignored
        // unless it is RESULT_OK and carries data.
        if (requestCode == 275 && resultCode == RESULT_OK && data!= null) {
            ContactInfo info = (ContactInfo)data.getSerializableExtra("Bank");
            // bankId stays set across later submits until another bank is picked.
            bankId = info.getId();
            bankView.setText(info.getBankName() + "(" + info.getAccount() + ")");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Amounts are only checked as non-empty, not parsed as numbers.
                if (mode == 0) {
                    targetUserNo = userNoInput.getText().toString().trim();
                    if (targetUserNo.length() <= 0) {
                        Toast.makeText(this, "请输入转入账户的ID",Toast.LENGTH_SHORT).show();
                        // break leaves the switch, so the password dialog never opens when
                        // validation fails.
                        break;
                    }
                    money = moneyInput.getText().toString().trim();
                    if (money.length() <= 0)  {
                        Toast.makeText(this, "请输入转账金额",Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else if (mode == 2){//提现
                    money = moneyInput.getText().toString().trim();
                    if (money.length() <= 0) {
                        Toast.makeText(this, "请输入提现金额",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Withdrawal also needs a bank account chosen through the picker.
                    if (bankId == null||bankId.length() <=0) {
                        Toast.makeText(this, "请选择银行账号",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }else {//转款
                    money = moneyInput.getText().toString().trim();
                    if (money.length() <= 0)  {
                        Toast.makeText(this, "请输入转入金额",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The remark is optional and may be sent empty.
                remark = remarkInput.getText().toString().trim();
                // The dialog is created once, with this activity as its listener, and reused for
                // later submits.
                if (passwordDialog == null) {
                    passwordDialog = new InputDialog(this);
                    passwordDialog.setListener(this);
                }
                passwordDialog.show();
                break;
            case R.id.btn_bank:
                Intent intent = new Intent(this, BankListActivity.class);
                // The chosen account comes back in onActivityResult under the same request code.
                startActivityForResult(intent, 275);
                break;
            default:
                break;
        }
    }



    private void loadBalance() {
        HashMap<String, String> params = new HashMap<String, String>();
        ContactDetail userInfo = UserInfoStore.getUserInfo(this);
        String userMess = userInfo.getUserMess();
        params.put("userMess", userMess);
        // The balance request signs userMess alone.
        params.put("sign", VerifyTool.md5(userMess));
        String url = userInfo.getUrl() + getResources().getString(R.string.myAccountMoneyUrl);
        OkHttpUtil.post(this, url, new BalanceCallback(), params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = (TextView)findViewById(R.id.top_title);
        // A missing "flag" defaults to 0, which is transfer mode.
        mode = getIntent().getIntExtra("flag", 0);
        // Kept for onPasswordConfirmed; loadBalance reads its own copy from the store.
        userInfo = UserInfoStore.getUserInfo(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        moneyInput = (EditText)findViewById(R.id.ed_money);
        remarkInput = (EditText)findViewById(R.id.ed_other);
        userNoInput = (EditText)findViewById(R.id.ed_zhID);
        balanceView = (TextView)findViewById(R.id.tv_yuE);
        bankView = (TextView)findViewById(R.id.btn_bank);
        bankView.setOnClickListener(this);
        if (mode == 0) {
            titleView.setText("转账");
        } else if (mode == 2) {
            titleView.setText("提现");
            ((TextView)findViewById(R.id.tv_jine)).setText("提现金额：");
            findViewById(R.id.zhParentView).setVisibility(View.GONE);
            findViewById(R.id.bank_view).setVisibility(View.VISIBLE);
        } else {
            titleView.setText("转款");
            ((TextView)findViewById(R.id.tv_jine)).setText("转入金额：");
            ((TextView)findViewById(R.id.zhyue)).setText("可转金额：");
            findViewById(R.id.zhParentView).setVisibility(View.GONE);
        }
        loadBalance();
    }

    private class TransferCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String s) {
            // The loading dialog is dismissed first, so a failure does not leave it on screen.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (s != null ) {
                Toast.makeText(TransferMoneyActivity.this,s.substring(s.lastIndexOf("]") + 1, s.length()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object o) {
            onTransferSuccess((JSONObject)o);
        }

        @Override
        public void onRawSuccess(Object o) {
            // A raw success only closes the loading dialog.
            dismissLoading((JSONObject)o);
        }
        public void dismissLoading(JSONObject jsonObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        public void onTransferSuccess(JSONObject jsonObject) {
            // All inputs are cleared after success, but the money and target fields keep their
            // values until the next submit overwrites them.
            userNoInput.setText("");
            moneyInput.setText("");
            remarkInput.setText("");
            Toast.makeText(TransferMoneyActivity.this, "操作成功！",Toast.LENGTH_SHORT).show();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
    @Override
    public void onPasswordConfirmed(String password) {
        // An empty password keeps the dialog open so the user can try again.
        if (password.length() <=0) Toast.makeText(this,"请输入账户密码", Toast.LENGTH_SHORT).show();
        else {
            if (passwordDialog != null) passwordDialog.dismiss();

            HashMap<String, String> params = new HashMap<String, String>();
            String userMess = userInfo.getUserMess();
            params.put("userMess", userMess);
            params.put("salePwd", password);
            params.put("money", money);
            params.put("remark",remark);
            String url;
            if (mode == 0) {
                params.put("userNo", targetUserNo);
                // Each mode signs a different concatenation: here it is userMess, password,
                // targetUserNo and money in that order. For example, "u", "p", "123" and "50" are
                // hashed as "up12350".
                params.put("sign", VerifyTool.md5(userMess + password + targetUserNo + money));
                url = userInfo.getUrl() + getResources().getString(R.string.addTransMoneyUrl);

            } else if (mode == 2) {
                // The withdrawal sends the picked bank id as wayId and includes it in the sign in
                // place of the target user.
                params.put("wayId", bankId);
                params.put("sign", VerifyTool.md5(userMess + password + bankId + money));
                url = userInfo.getUrl() + getResources().getString(R.string.addCollectMoneyUrl);
            } else {
                // The third mode sends no target, so its sign covers only userMess, password and
                // money.
                params.put("sign", VerifyTool.md5(userMess + password +money));
                url = userInfo.getUrl() + getResources().getString(R.string.addNotTurnMoneyUrl);
            }
            Logger.log("TransferMoneyActivity", "params==" + params.keySet());
            Logger.log("TransferMoneyActivity", "url==" + url);
            OkHttpUtil.post(this, url, new TransferCallback(), params);
            // The loading dialog is created once and reused; TransferCallback dismisses it on
            // success, raw success or failure.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setMessage("请稍后·····");
        }
    }

    class BalanceCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception ex, String s) {
        }

        @Override
        public void onSuccess(Object o) {
            showBalance((JSONObject)o);
        }

        public void onRawResult(JSONObject jsonObject) {
        }

        @Override
        public void onRawSuccess(Object o) {
            onRawResult((JSONObject)o);
        }
        public void showBalance(JSONObject jsonObject) {
            JSONObject object = jsonObject.optJSONObject("accountMoneyInfoBean");
            // Modes 0 and 2 show "allMoney"; every other mode shows "notTurnMoney". A response
            // without "accountMoneyInfoBean" makes object null.
            if (mode == 0 || mode == 2)
                balanceView.setText(object.optString("allMoney"));
            else
                balanceView.setText(object.optString("notTurnMoney"));
        }
    }
}
