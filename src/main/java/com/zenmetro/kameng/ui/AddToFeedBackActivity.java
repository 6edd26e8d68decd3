/*
 * Lets the user add text to an existing complaint whose id arrives in the intent extra "id".
 * submitFeedback rejects blank input; otherwise it posts userMess, the id, the text and a sign,
 * then shows a loading dialog that every callback path dismisses. On success it toasts, returns
 * RESULT_OK to the caller and finishes. On failure it only closes the dialog and stays open for
 * another try.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class AddToFeedBackActivity extends BaseActivity implements OnClickListener {
    protected EditText detailEdit;
    protected ContactDetail userSession;
    protected Button submitButton;
    /**
     * Created once in onCreate; each callback checks that it is non-null and showing before
     * dismissing it.
     */
    protected LoadingDialog loadingDialog;

    private class SubmitFeedbackCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception e, String message) {
            // A failure shows no message; it only closes the dialog so the user can edit the text
            // and submit again.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(Object response) {
            JSONObject obj = (JSONObject) response;
            parseSubmitResult(obj);
        }

        @Override
        public void onRawSuccess(Object response) {
            onSubmitLoaded((JSONObject) response);
        }

        public void parseSubmitResult(JSONObject obj) {
            Toast.makeText(AddToFeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // 成功提交
            setResult(RESULT_OK);
            // finish follows setResult(RESULT_OK), so a caller that started this screen for a
            // result sees success; leaving with the back button keeps the default cancelled
            // result.
            finish();
        }

        public void onSubmitLoaded(JSONObject obj) {
            // Raw replies close the dialog but neither toast nor finish, so the screen stays open.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void submitFeedback() {
        String detail = detailEdit.getText().toString().trim();
        // Whitespace-only input trims to length 0 and is rejected with a toast, and nothing is
        // sent.
        if (detail.length() <= 0) {
            Toast.makeText(this, "请填写投诉内容", Toast.LENGTH_SHORT).show();
        } else {
            String url = userSession.getUrl()
                    + getResources().getString(
                    R.string.addtoOrderComplainUrl);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userMess", userSession.getUserMess());
            // The same "id" extra is read twice, once for compId and once for the sign.
            params.put("compId", getIntent().getStringExtra("id"));
            params.put("content", detail);
            // The sign digests userMess followed directly by the id; "u1" and "42" digest "u142".
            // A missing extra becomes the text "null" in this concatenation.
            params.put("sign", VerifyTool.md5(userSession.getUserMess() + getIntent().getStringExtra("id")));
            OkHttpUtil.post(this, url, new SubmitFeedbackCallback(), params);
            // The dialog is shown after post returns, and the callback dismisses it.
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        // The topic button in the shared feedback layout is hidden, leaving only the detail field.
        findViewById(R.id.btn_feed_zhuti).setVisibility(View.GONE);
        findViewById(R.id.btn_goback).setOnClickListener(this);
        detailEdit = (EditText) findViewById(R.id.feed_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = UserInfoStore.getUserInfo(this);
        initViews();
        findViewById(R.id.btn_goback).setOnClickListener(this);
        // Must come after initViews, which assigns submitButton.
        submitButton.setOnClickListener(this);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        TextView feedTitle = (TextView) findViewById(R.id.top_title);
        feedTitle.setText("追加投诉");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_submit:
                submitFeedback();
                break;
            case R.id.btn_goback:
                this.finish();
                break;
            default:
                break;
        }
    }

}
