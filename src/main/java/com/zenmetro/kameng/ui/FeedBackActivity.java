/*
 * Shows the complaint recorded for one order, or a form to file one when none exists. onCreate
 * reads orderId and the stored user info, then fires two posts at once: a detail request and a
 * topics request, covered by one shared loading dialog. A detail success fills detailLayout with
 * label/value rows; a failure with code 1001 switches to the add form. The topics reply fills the
 * spinner behind a placeholder entry that submitFeedback rejects. A successful submit relaunches
 * this activity with the same orderId so the new complaint is fetched and shown, and an OK result
 * from AddToFeedBackActivity closes the screen.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    protected Button submitButton;
    protected EditText detailEdit;
    /**
     * Taken from the "orderId" extra and sent as "orderNum" in both the detail and submit requests
     * and their signatures; it is also passed on when the activity relaunches itself.
     */
    String orderId;
    /**
     * Loaded once in onCreate; it supplies userMess for every request and the base url that
     * endpoint paths are appended to.
     */
    protected ContactDetail userInfo;
    protected LoadingDialog loadingDialog;
    /**
     * Filled by a detail success and handed to AddToFeedBackActivity as the "id" extra.
     */
    protected String complainId;
    TextView titleView;
    /**
     * Holds the inflated detail rows; shown on a detail success, hidden when the add form is
     * shown.
     */
    private LinearLayout detailLayout;
    /**
     * The add form; made visible only when the detail request fails with code 1001.
     */
    private LinearLayout addLayout;
    private Spinner topicSpinner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }


    private void submitFeedback() {
        // A null selection, which happens when no topics adapter was ever set, is treated like the
        // placeholder, so submitting is refused until topics have loaded and a real one is picked.
        Object selected = topicSpinner.getSelectedItem();
        String topic = selected == null ? "点击选择主题" : selected.toString();
        if (topic.equals("点击选择主题")) {
            Toast.makeText(this, "请选择主题", Toast.LENGTH_SHORT).show();
            return;
        }

        String content = detailEdit.getText().toString().trim();
        // Checked after trimming, so whitespace-only text counts as empty.
        if (content.length() <= 0) {
            Toast.makeText(this, "请填写投诉内容", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());
        String url = userInfo.getUrl() + getResources().getString(R.string.addOrderComplainUrl);

        params.put("orderNum", orderId);
        Logger.debug("FeedBackActivity", "orderid===" + orderId);

        params.put("topic", topic);
        params.put("content", content);
        // The signature covers only userMess and orderId, the same input as the detail request;
        // topic and content are not signed.
        String sign = VerifyTool.md5(userInfo.getUserMess() + orderId);
        params.put("sign", sign);
        Logger.debug("FeedBackActivity", "params===" + params.toString());

        OkHttpUtil.post(this, url, new SubmitCallback(), params);
        // onCreate always creates the dialog, so the null check is only a guard here.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by the add button set up in DetailCallback; only an OK
        // result closes this screen, while cancelling keeps it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    class SubmitCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String error) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (error != null && error.length() > 0) {
                // Same parsing as elsewhere: the text after the last "]" is shown, or the whole
                // string if there is none.
                int pos = error.lastIndexOf("]");
                Toast.makeText(FeedBackActivity.this, error.substring(pos + 1, error.length()), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onSuccess(Object result) {
            onSubmitSuccess((JSONObject) result);
        }

        public void hideLoading(JSONObject jsonObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRawSuccess(Object result) {
            // The raw-success path only hides the dialog and leaves the form as it is.
            hideLoading((JSONObject)result);
        }

        public void onSubmitSuccess(JSONObject jo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Starts a fresh copy of this activity for the same order; its onCreate re-requests
            // the detail, which now exists, so the detail view is shown instead of the form.
            Intent intent = new Intent(FeedBackActivity.this, FeedBackActivity.class);
            intent.putExtra("orderId",orderId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goback:
                finish();
                break;
            case R.id.btn_feedback_submit:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserInfoStore.getUserInfo(this);
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        topicSpinner = (Spinner) findViewById(R.id.btn_feed_zhuti);
        detailLayout = (LinearLayout) findViewById(R.id.detailFeedView);
        addLayout = (LinearLayout) findViewById(R.id.addFeedView);
        detailEdit = (EditText) findViewById(R.id.feed_detail);
        findViewById(R.id.btn_goback).setOnClickListener(this);
        submitButton.setOnClickListener(this);

        orderId = getIntent().getStringExtra("orderId");
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());
        String url = userInfo.getUrl() + getResources().getString(R.string.orderFeedDetailUrl);

        params.put("orderNum", orderId);
        // An empty compId is sent, and it is not part of the signature computed below.
        params.put("compId", "");
        Logger.debug("FeedBackActivity", "params===" + params.toString());
        // The signature is computed after the parameters are logged, so the logged map does not
        // include the sign.
        String sign = VerifyTool.md5(userInfo.getUserMess() + orderId);
        params.put("sign", sign);
        OkHttpUtil.post(this, url, new DetailCallback(), params);

        String topicsUrl = userInfo.getUrl() + getResources().getString(R.string.orderTopicsUrl);
        HashMap<String, String> paramsTopic = new HashMap<>();
        paramsTopic.put("userMess", userInfo.getUserMess());
        // The topics request is signed over userMess alone.
        paramsTopic.put("sign", VerifyTool.md5(userInfo.getUserMess()));

        OkHttpUtil.post(this, topicsUrl, new TopicsCallback(), paramsTopic);

        // One dialog covers both requests; whichever callback runs first dismisses it, so it may
        // close before the other reply arrives.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("投诉详情");
    }

    //投诉详情
    private class DetailCallback extends OkHttpUtil.Callback<JSONObject> {
        @Override
        public void onFailure(Exception e, String error) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (error != null && error.length() > 0) {
                int pos = error.lastIndexOf("]");
                // The code is read between the first character and the last "]": "[1001]none"
                // gives pos 5 and code "1001".
                String code = error.substring(1, pos);
                if (code.equals("1001")) {  //没有投诉过,去投诉
                    addLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                    titleView.setText("添加投诉");
                } else {
                    Toast.makeText(FeedBackActivity.this, error.substring(pos + 1, error.length()), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSuccess(JSONObject jo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Because this view was recreated, detailLayout starts without added rows; each
            // success appends rows below any views the layout already defines.
            addLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            titleView.setText("投诉详情");
            // org.json's optString returns "" for a missing key, so each row below is added only
            // when its field has text.
            JSONObject obj = jo.optJSONObject("complain");
            complainId = obj.optString("id");
            if (complainId != null && complainId.length() > 0) {
                // Each row is a separate inflation of feed_detial_view with no parent, given a
                // label and a value and appended in fixed order: ID, order, topic, time, state,
                // content, reply, reply time.
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("ID:");
                ((TextView) view.findViewById(R.id.content)).setText(complainId);
                detailLayout.addView(view);
            }

            String orderNum = obj.optString("orderNum");
            if (orderNum != null && orderNum.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("订单号:");
                ((TextView) view.findViewById(R.id.content)).setText(orderNum);
                detailLayout.addView(view);
            }

            String topicName = obj.optString("topicName");
            if (topicName != null && topicName.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("投诉主题:");
                ((TextView) view.findViewById(R.id.content)).setText(topicName);
                detailLayout.addView(view);
            }


            String addTime = obj.optString("addTime");
            if (addTime != null && addTime.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("投诉时间:");
                ((TextView) view.findViewById(R.id.content)).setText(addTime);
                detailLayout.addView(view);
            }

            String dualState = obj.optString("dualState");
            if (dualState != null && dualState.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("处理状态:");
                TextView textView = (TextView) view.findViewById(R.id.content);
                // States "1" to "4" map to fixed status texts; any other value leaves the content
                // view with whatever text the row layout gives it.
                if (dualState.equals("1"))
                    textView.setText("尚未处理");
                else if (dualState.equals("2"))
                    textView.setText("已经受理");
                else if (dualState.equals("1"))
                    textView.setText(addTime);
                else if (dualState.equals("3"))
                    textView.setText("处理完成");
                else if (dualState.equals("4")) {
                    textView.setText("无法处理");
                }
                detailLayout.addView(view);
            }

            String content = obj.optString("content");
            if (content != null && content.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("原投诉内容:");
                ((TextView) view.findViewById(R.id.content)).setText(content);
                detailLayout.addView(view);
            }

            String replay = obj.optString("replay");
            if (replay != null && replay.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("回复内容:");
                ((TextView) view.findViewById(R.id.content)).setText(replay);
                detailLayout.addView(view);
            }

            String dualTime = obj.optString("dualTime");
            if (dualTime != null && dualTime.length() > 0) {
                View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feed_detial_view, null);
                ((TextView) view.findViewById(R.id.name)).setText("回复时间:");
                ((TextView) view.findViewById(R.id.content)).setText(dualTime);
                detailLayout.addView(view);
            }

            // optBoolean is false when the key is absent, so the add button stays in its
            // layout-defined state unless the server sends true.
            boolean isAdd = obj.optBoolean("isAdd");

            if (isAdd) {
                findViewById(R.id.btn_feedback_add).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_feedback_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FeedBackActivity.this, AddToFeedBackActivity.class);
                        intent.putExtra("id", complainId);
                        // Started with request code 1, which onActivityResult checks.
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }

        @Override
        public void onRawSuccess(JSONObject jo) {
            // Raw success only clears the dialog; no rows are built.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }


    }

    class TopicsCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String error) {
            // Failure only hides the dialog without a message; the spinner keeps no adapter, so
            // submitFeedback keeps refusing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(Object result) {
            // The result is cast to JSONObject, because this callback is declared without a type
            // argument and receives it as Object.
            showTopics((JSONObject) result);
        }

        public void hideLoading(JSONObject jsonObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRawSuccess(Object result) {
            hideLoading((JSONObject) result);
        }

        public void showTopics(JSONObject jo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            JSONArray jsonArray = jo.optJSONArray("topics");
            // A missing or empty "topics" array leaves the spinner without an adapter.
            if (jsonArray != null && jsonArray.length() > 0) {
                List<String> list = new ArrayList<>();
                // The placeholder at index 0 must match the exact string that submitFeedback
                // compares against.
                list.add("点击选择主题");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    // A missing topicName becomes an empty entry in the list rather than being
                    // skipped.
                    list.add(obj.optString("topicName"));
                }
                ArrayAdapter adapter = new ArrayAdapter(FeedBackActivity.this, android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                topicSpinner.setAdapter(adapter);
            }
        }
    }
}
