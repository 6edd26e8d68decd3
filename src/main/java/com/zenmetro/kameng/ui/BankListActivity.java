/*
 * Shows a pull-to-refresh list of bank accounts fetched from the server and hands the one the user
 * taps back to the caller as this activity's result. onCreate wires the views, then calls
 * loadBanks, which posts the signed user token. BankListCallback then fills the header panel with
 * limit, balance and fee lines and gives the parsed accounts to FeedbackAdapter. A swipe reaches
 * onRefresh, which repeats the same request, and every callback path turns the refresh spinner off
 * again. A tapped row arrives through onSearchTagClick, which ends the activity.
 */
package com.zenmetro.kameng.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.FeedbackAdapter;
import com.zenmetro.kameng.callback.OnSearchTagClickListener;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.ContactInfo;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnSearchTagClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FeedbackAdapter bankAdapter;
    private LinearLayout infoLayout;
    /**
     * Shared by all three header TextViews built in renderBanks, so a change here moves every
     * header row at once.
     */
    protected LinearLayout.LayoutParams itemParams;

    /**
     * The only parameters are the stored userMess token and its MD5 as "sign"; the endpoint is the
     * user's base URL followed by the collectWaysUrl string resource.
     */
    private void loadBanks() {
        HashMap<String, String> params = new HashMap<>();
        ContactDetail user = UserInfoStore.getUserInfo(this);
        params.put("userMess", user.getUserMess());
        params.put("sign", VerifyTool.md5(user.getUserMess()));
        OkHttpUtil.post(this,
                user.getUrl() + getResources().getString(R.string.collectWaysUrl),
                new BankListCallback(), params);
    }

    @Override
    public void onSearchTagClick(ContactInfo way) {
        // Puts the selected account on the intent that started this screen, under the key "Bank",
        // and returns it with RESULT_OK so the caller can read it from its result.
        Intent intent = getIntent();
        intent.putExtra("Bank", way);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before the request is sent; each callback path clears it, so the
        // spinner stays up until the server answers or the request fails.
        refreshLayout.setRefreshing(true);
        loadBanks();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mybanks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.top_title)).setText("选择银行");
        itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 16 on the left, top and right and 0 at the bottom, so the rows
        // stack with a 16-pixel gap between them.
        itemParams.setMargins(16, 16, 16, 0);
        infoLayout = (LinearLayout) findViewById(R.id.topinfo);
        infoLayout.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The refresh listener and colours are only set if the layout contains this view, but
        // onRefresh and every callback still use refreshLayout directly.
        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(this);
            this.refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.orderRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bankAdapter = new FeedbackAdapter(this);
        recyclerView.setAdapter(bankAdapter);

        // Must come last, because the callback writes to refreshLayout, infoLayout and
        // bankAdapter, which are all assigned above.
        loadBanks();
    }

    class BankListCallback extends OkHttpUtil.Callback {

        public void hideRefresh(JSONObject response) {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Exception e, String errorMsg) {
            refreshLayout.setRefreshing(false);
            // error text has the form "[code]message"
            String code = errorMsg != null ? errorMsg.substring(1, errorMsg.lastIndexOf("]")) : null;
            // Only code 1001 shows the empty-state view; renderBanks hides it again on the next
            // successful load.
            if ("1001".equals(code)) {
                noDataView.setVisibility(View.VISIBLE);
            }
            if (errorMsg != null) {
                // Shows only the text after the last "]", so "[1001]No data" is shown as "No
                // data".
                Toast.makeText(BankListActivity.this, errorMsg.substring(
                        errorMsg.lastIndexOf("]") + 1, errorMsg.length()), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Object object) {
            JSONObject response = (JSONObject) object;
            renderBanks(response);
        }

        @Override
        public void onRawSuccess(Object object) {
            // Only stops the spinner; the list and the header are left as they were.
            hideRefresh((JSONObject) object);
        }

        public void renderBanks(JSONObject response) {
            refreshLayout.setRefreshing(false);
            noDataView.setVisibility(View.GONE);
            // Clears the header rows from the previous load so that repeated refreshes do not
            // stack duplicate lines.
            infoLayout.removeAllViews();
            JSONObject way = response.optJSONObject("collectWayMoney");
            TextView limitView = new TextView(BankListActivity.this);
            limitView.setText("最低限额：" + way.optString("minMoney"));
            limitView.setTextColor(getResources().getColor(R.color.tab_unselector));
            limitView.setLayoutParams(itemParams);
            limitView.setTextSize(16);
            infoLayout.addView(limitView);
            TextView moneyView = new TextView(BankListActivity.this);
            moneyView.setText("可用余额：" + way.optString("money"));
            moneyView.setTextColor(getResources().getColor(R.color.tab_unselector));
            moneyView.setLayoutParams(itemParams);
            moneyView.setTextSize(16);
            infoLayout.addView(moneyView);
            String feeDescription = way.optString("feeDescription");
            // Puts each comma-separated fee entry on its own line: "a,b" becomes "\na\nb", shown
            // below the fee label.
            String[] descs = feeDescription.split(",");
            StringBuffer descBuffer = new StringBuffer();
            for (int i = 0; i < descs.length; i++) {
                descBuffer.append("\n").append(descs[i]);
            }
            TextView descView = new TextView(BankListActivity.this);
            descView.setText("手续费：" + descBuffer.toString());
            descView.setTextColor(getResources().getColor(R.color.tab_unselector));
            descView.setLayoutParams(itemParams);
            descView.setTextSize(16);
            infoLayout.addView(descView);
            JSONArray banks = response.optJSONArray("collectWays");
            // If the response has no "collectWays" array, the adapter keeps the items it already
            // shows; the header has still been rebuilt.
            if (banks != null) {
                List<ContactInfo> list = new ArrayList<>();
                for (int i = 0; i < banks.length(); i++) {
                    JSONObject bank = banks.optJSONObject(i);
                    ContactInfo chunk = new ContactInfo();
                    chunk.setId(bank.optString("id"));
                    chunk.setBankName(bank.optString("name"));
                    chunk.setOwner(bank.optString("owner"));
                    chunk.setAccount(bank.optString("account"));
                    list.add(chunk);
                }

                // Replaces the adapter's contents with the parsed accounts; a row tapped there
                // comes back through onSearchTagClick.
                bankAdapter.setItems(list);
            }
        }
    }
}
