/*
 * Runs a phone top-up screen where the user enters a mobile number and buys either call credit or
 * a data package. On start it posts to the server for the list of credit amounts, and once 11 or
 * more characters are typed it posts the number to get a location message and the data packages
 * for that number. Tapping the amount field opens SelectorMoneyActivity with the list for the
 * current mode, and the chosen AttachmentInfo comes back into selectedFace. Submit posts a
 * parameter map signed with an md5 of the joined fields, and SubmitCallback opens
 * SubmitMoneyActivity with the order the server returns. The mode, selectedFace and the two lists
 * are shared by all these steps.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.AttachmentInfo;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneInputMoneyActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Submit endpoint for data orders, built in initViews from the user's base URL.
     */
    private String flowInfoUrl;
    /**
     * Submit endpoint for credit orders.
     */
    private String mobileInfoUrl;
    /**
     * Shown after a submit post is queued and dismissed by SubmitCallback on every outcome.
     */
    private LoadingDialog progressDialog;
    private Button menuButton = null;//话费按钮
    private Button goodButton = null;//流量按钮
    /**
     * Picks which list the selector gets, which submit path runs, how the chosen amount is
     * labelled, and the "tag" sent to the next screens.
     */
    private String mode = "0";//0代表话费,1代表流量
    private EditText phoneEdit;
    TextView moneyView = null;
    ContactDetail userInfo;
    /**
     * Lookup endpoint posted from afterTextChanged to get the location message and data packages.
     */
    private String phoneFlowUrl = null;
    /**
     * Endpoint posted once at start to load the credit amounts.
     */
    private String moneyUrl = null;
    private TextView phoneAddrView;
    /**
     * Set only by onActivityResult and cleared on every tab switch; while it is null both submit
     * paths stop with a toast.
     */
    private AttachmentInfo selectedFace = null;
    /**
     * Filled by FaceListCallback; entries are only ever appended.
     */
    private ArrayList<AttachmentInfo> faceList;
    /**
     * Cleared and refilled by each lookup that returns a package array.
     */
    private ArrayList<AttachmentInfo> flowList;


    public void registerActivity() {
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phoneinput;
    }

    /**
     * All four URLs take the same base from the stored user info, so this must run before
     * loadFaceList and before any text change triggers a post.
     */
    public void initViews() {
        menuButton = (Button) findViewById(R.id.menu);
        goodButton = (Button) findViewById(R.id.good);
        moneyView = (TextView) findViewById(R.id.money);
        TextView title = (TextView) findViewById(R.id.top_title);
        phoneAddrView = (TextView) findViewById(R.id.phoneAddr);
        title.setText("手机充值");
        phoneEdit = (EditText) findViewById(R.id.edphone);
        phoneEdit.addTextChangedListener(this);

        userInfo = UserInfoStore.getUserInfo(this);
        moneyUrl = userInfo.getUrl() + this.getResources().getString(R.string.phontInputMoneyUrl);
        mobileInfoUrl = userInfo.getUrl() + this.getResources().getString(R.string.queryMobileInfoUrl);
        phoneFlowUrl = userInfo.getUrl() + this.getResources().getString(R.string.phontInputFlowUrl);
        flowInfoUrl = userInfo.getUrl() + this.getResources().getString(R.string.queryFlowInfoUrl);
        this.faceList = new ArrayList<AttachmentInfo>();
        this.flowList = new ArrayList<AttachmentInfo>();
    }

    public void setListeners() {
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.btn_goback).setOnClickListener(this);
        findViewById(R.id.selectorMoney).setOnClickListener(this);
        goodButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        // The order matters: initViews sets userInfo and moneyUrl, which loadFaceList reads.
        registerActivity();
        initViews();
        setListeners();
        loadFaceList();
    }

    /**
     * Sends only userMess; the reply goes to FaceListCallback, which fills faceList for the credit
     * selector.
     */
    public void loadFaceList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userMess", userInfo.getUserMess());
        try {
            OkHttpUtil.post(this, moneyUrl, new FaceListCallback(), map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onSuccess does work; a failed or raw-only reply leaves faceList as it was, empty on
     * first load.
     */
    class FaceListCallback extends OkHttpUtil.Callback {

        @Override
        public void onRawSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onSuccess(Object response) {
            parseFaceList((JSONObject) response);
        }

        @Override
        public void onFailure(Exception exception, String msg) {
        }

        public void onJsonResponse(JSONObject json) {

        }

        /**
         * Each element of mobileFacesInfoList becomes an AttachmentInfo holding only faceValue,
         * which is all the credit path reads.
         */
        public void parseFaceList(JSONObject json) {
            JSONArray array = json.optJSONArray("mobileFacesInfoList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject faceJson = array.optJSONObject(i);
                AttachmentInfo bean = new AttachmentInfo();
                bean.setFaceValue(faceJson.optString("faceValue"));//金额值

                faceList.add(bean);
                Logger.log("PhoneInputMoneyActivity", faceJson.optString("faceValue"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the selector request (code 273, the same one onClick uses)
        // changes the screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 273) {
                if (data == null) {
                    return;
                }
                AttachmentInfo info = (AttachmentInfo) data
                        .getSerializableExtra("MobileFaces");
                selectedFace = info;
                // Credit mode labels with faceValue, such as "50" giving "50元"; data mode joins
                // perValue, "元" and flowValue, such as "10", "元" and the flowValue text.
                if (mode.equals("0")) {
                    moneyView.setText(info.getFaceValue() + "元");
                } else {
                    // 流量
                    moneyView.setText(info.getPerValue() + "元" + info.getFlowValue());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Both submit paths use SubmitCallback, so the next screen is told the mode
                // through "tag".
                if ("0".equals(mode)) {
                    // 充话费
                    submitPhoneBill();
                } else {
                    // 充流量
                    submitFlow();
                }
                break;
            case R.id.btn_goback:
                finish();
                break;
            case R.id.selectorMoney:
                String phone = phoneEdit.getText().toString().trim();
                // The selector opens only for a non-empty trimmed number; otherwise the user is
                // asked to enter one.
                if (!phone.isEmpty()&&phone.length() > 0) {
                    Intent intent = new Intent(PhoneInputMoneyActivity.this, SelectorMoneyActivity.class);
                    // The selector gets the mode as "tag" and the list for that mode as "array".
                    intent.putExtra("tag", this.mode);
                    if ("0".equals(mode)) {
                        intent.putExtra("array", this.faceList);
                    } else {
                        intent.putExtra("array", this.flowList);
                    }
                    startActivityForResult(intent, 273);
                } else {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            // Switches to credit: hides the location line and clears the amount label and
            // selection, so an amount picked in data mode cannot be submitted as credit. The typed
            // number is kept.
            case R.id.menu:
                menuButton.setBackgroundResource(R.drawable.search_selector_bg);
                goodButton.setBackgroundResource(R.drawable.search_selector_bg_n);
                goodButton.setTextColor(getResources().getColor(R.color.tab_unselector));
                menuButton.setTextColor(getResources().getColor(R.color.tab_selector));
                phoneAddrView.setVisibility(View.INVISIBLE);
                mode = "0";
                moneyView.setText("");
                moneyView.setText("");
                selectedFace = null;

                break;
            // Switches to data: clearing the number runs afterTextChanged, which empties the
            // location text; typing a new number then fetches a fresh flowList.
            case R.id.good:
                goodButton.setBackgroundResource(R.drawable.search_selector_bg);
                menuButton.setBackgroundResource(R.drawable.search_selector_bg_n);
                goodButton.setTextColor(getResources().getColor(R.color.tab_selector));
                menuButton.setTextColor(getResources().getColor(R.color.tab_unselector));
                mode = "1";
                phoneEdit.setText("");
                phoneAddrView.setVisibility(View.VISIBLE);
                moneyView.setText("");
                selectedFace = null;
                break;
            default:
                break;
        }
    }

    /**
     * Requires a selected package; the map's "faceValue" key carries the package's perValue, and
     * the sign covers userMess, phone, cardId, perValue and flowValue joined in that order.
     */
    private void submitFlow() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (selectedFace == null) {
            Toast.makeText(this, "请选择输入金额", Toast.LENGTH_SHORT).show();
        } else {
            String userMess = userInfo.getUserMess();
            String phone = phoneEdit.getText().toString().trim();
            String cardId = selectedFace.getCardId();
            String faceValue = selectedFace.getPerValue();
            String flowValue = selectedFace.getFlowValue();
            map.put("userMess", userMess);
            map.put("phone", phone);
            map.put("cardId", cardId);
            map.put("faceValue", faceValue);
            map.put("flowValue", flowValue);
            String sign = VerifyTool.md5(userMess + phone + cardId + faceValue + flowValue);

            map.put("sign", sign);
            // The dialog is shown after the post is queued and is dismissed only by
            // SubmitCallback.
            OkHttpUtil.post(this, flowInfoUrl, new SubmitCallback(), map);
            Logger.log("PhoneInputMoneyActivity", "流量==" + flowInfoUrl + ">>>" + map.toString());
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Checks the number first and then the selection, showing one toast and returning at the first
     * gap.
     */
    private void submitPhoneBill() {
        String phoneStr = phoneEdit.getText().toString().trim();
        if (phoneStr.isEmpty() || phoneStr.length() <= 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedFace == null) {
            Toast.makeText(this, "请选择输入金额", Toast.LENGTH_SHORT).show();
            return;
        }

        String userMess = userInfo.getUserMess();
        String phone = phoneEdit.getText().toString().trim();
        String faceValue = selectedFace.getFaceValue();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userMess", userMess);
        map.put("phone", phone);
        map.put("faceValue", faceValue);
        // Sign is the md5 of userMess, phone and faceValue joined in the same order they are put
        // into the map.
        String sign = VerifyTool.md5(userMess + phone + faceValue);
        map.put("sign", sign);
        OkHttpUtil.post(this, mobileInfoUrl, new SubmitCallback(), map);
        Logger.log("PhoneInputMoneyActivity", "话费==" + mobileInfoUrl + ">>>" + map.toString());
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {//s:变化前的整个字符串 start:文本开始变化的位置 count:变化前的文本长度 after:变化后增加的文本长度

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {//s:变化后的整个字符串 start:文本开始变化的位置 before:变化前文本长度 count:变化后增加的文本长度

    }

    /**
     * Runs on every edit, so once the text is 11 or more characters long each further keystroke
     * sends another lookup; for example typing a 12th character posts again.
     */
    @Override
    public void afterTextChanged(Editable edt) {
        String phoneStr = edt.toString();
        if (phoneStr.trim().length() >= 11) {
            HashMap<String, String> map = new HashMap<>();
            try {
                // The phone value and the signed text use the untrimmed input, while the length
                // test uses the trimmed one.
                map.put("phone", phoneStr);
                String sign = VerifyTool.md5(userInfo.getUserMess() + phoneStr);
                map.put("sign", sign);
                map.put("userMess", userInfo.getUserMess());
                OkHttpUtil.post(this, phoneFlowUrl, new FlowListCallback(), map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A number shorter than 11 characters clears any location text from an earlier lookup.
            phoneAddrView.setText("");
        }
    }

    /**
     * onRawSuccess only closes the dialog, onSuccess opens the next screen, and onFailure closes
     * the dialog and shows the server message when there is one.
     */
    class SubmitCallback extends OkHttpUtil.Callback {

        @Override
        public void onRawSuccess(Object response) {
            dismissProgress((JSONObject) response);
        }

        @Override
        public void onFailure(Exception exception, String msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg != null) {
                Toast.makeText(PhoneInputMoneyActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object response) {
            startSubmitActivity((JSONObject) response);
        }

        public void dismissProgress(JSONObject json) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Reads the "qmib" object and passes its submitInfo, goodName and price, plus the current
         * mode as "tag", to SubmitMoneyActivity, then closes the dialog.
         */
        public void startSubmitActivity(JSONObject json) {
            JSONObject qmib = json.optJSONObject("qmib");
            Intent intent = new Intent(PhoneInputMoneyActivity.this,
                    SubmitMoneyActivity.class);

            intent.putExtra("submitInfo", qmib.optString("submitInfo"));
            intent.putExtra("goodName", qmib.optString("goodName"));
            intent.putExtra("price", qmib.optString("price"));
            intent.putExtra("tag", mode);
            PhoneInputMoneyActivity.this.startActivity(intent);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles the number lookup; failures and raw replies are ignored, which leaves the location
     * text and flowList unchanged.
     */
    class FlowListCallback extends OkHttpUtil.Callback {
        @Override
        public void onRawSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onSuccess(Object response) {
            parseFlowList((JSONObject) response);
        }

        @Override
        public void onFailure(Exception exception, String msg) {
        }

        public void onJsonResponse(JSONObject json) {

        }

        public void parseFlowList(JSONObject json) {
            // The location message is shown only in data mode, because the reply can arrive after
            // the user has switched to the credit tab.
            if ("1".equals(mode)) {// 切换为流量标签
                String flowAddr = json.optString("message");
                phoneAddrView.setText(flowAddr);
                phoneAddrView.setVisibility(View.VISIBLE);
            } else {
                phoneAddrView.setVisibility(View.INVISIBLE);
            }

            // flowList is replaced only when the reply has a flowList array; if the array is
            // absent, the previous packages stay.
            JSONArray array = json.optJSONArray("flowList");
            if (array != null) {
                if (flowList != null) {
                    flowList.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject flowJson = array.optJSONObject(i);
                    AttachmentInfo bean = new AttachmentInfo();
                    bean.setCardId(flowJson.optString("cardId"));//cardId
                    bean.setFlowValue(flowJson.optString("flowValue"));//流量
                    bean.setPerValue(flowJson.optString("perValue"));//金额
                    flowList.add(bean);
                }
            }
        }
    }
}
