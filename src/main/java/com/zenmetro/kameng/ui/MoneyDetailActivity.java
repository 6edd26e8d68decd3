/*
 * Shows a paged list of money records on the order-list screen it inherits, reusing that screen's
 * views, paging fields and refresh flow but swapping in its own adapter, spinner choices, endpoint
 * and response parser. The "tagStr" intent extra picks between two endpoints and sets the title.
 * onRefresh in the parent resets to page 1 and calls the overridden loadList, which posts the
 * request; MoneyDetailCallback then fills the shared moneyList and hands it to the adapter.
 * Scrolling to the last row raises currentPage and calls loadList again, while the loadingMore
 * flag blocks a second request until the callback clears it.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.MoneyDetailAdapter;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.AccountInfo;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.zenmetro.kameng.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyDetailActivity extends MyOrderActivity {

    /**
     * Single list reused across pages: page 1 clears it before refilling, later pages append, and
     * the same instance is passed to the adapter each time.
     */
    private List<AccountInfo> moneyList;
    private MoneyDetailAdapter adapter;
    private LinearLayout leftGroup;
    /**
     * Filter code sent as "state" and folded into the signature; the spinner sets "0", "1" or "2"
     * by its label.
     */
    private String state = "0";
    /**
     * Read from the intent in onCreate; null selects the plain detail endpoint and the default
     * title, otherwise it becomes the title and selects the commissions endpoint.
     */
    String tagStr;

    /**
     * Replaces the parent's request so the endpoint and parameters fit this screen; the parent's
     * onRefresh and scroll logic still call it through dispatch.
     */
    @Override
    protected void loadList() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (user == null) {
            user = UserInfoStore.getUserInfo(MoneyDetailActivity.this);
        }
        Logger.log("MoneyDetailActivity", "str==" + tagStr);
        // without a tag the plain money detail list is loaded, otherwise the sales commissions
        if (tagStr == null) {
            // The url is rebuilt on every call, so the parent's build-once rule never applies
            // here.
            url = user.getUrl() + getResources().getString(R.string.moneyDetailUrl);
        } else {
            url = user.getUrl() + getResources().getString(R.string.salesCommissionsUrl);
        }
        params.put("userMess", user.getUserMess());
        params.put("state", state);
        params.put("nowPage", currentPage + "");
        // The signature is the md5 of userMess, state and page joined as text, e.g. state "2" on
        // page 3 hashes userMess + "23".
        params.put("sign", VerifyTool.md5(user.getUserMess() + state + currentPage));
        Logger.log("MoneyDetailActivity", "params===" + params.toString());
        Logger.log("MoneyDetailActivity", "url===" + url);
        OkHttpUtil.post(MoneyDetailActivity.this, url, new MoneyDetailCallback(), params);
        if (currentPage != 1) {
            // 1: loading more
            adapter.setLoadState(1);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagStr = getIntent().getStringExtra("tagStr");
        if (tagStr == null) {
            ((TextView) findViewById(R.id.top_title)).setText("资金明细");
        } else {
            ((TextView) findViewById(R.id.top_title)).setText(tagStr);
        }
        // This adapter replaces the parent's OrderAdapter on the same RecyclerView once setAdapter
        // runs below.
        adapter = new MoneyDetailAdapter();
        moneyList = new ArrayList<>();
        Logger.log("MoneyDetailActivity", "DATAS==" + moneyList.size());
        Logger.log("MoneyDetailActivity", "str==" + tagStr);
        leftGroup = (LinearLayout) findViewById(R.id.leftGroup);
        leftGroup.setGravity(Gravity.CENTER);
        orderRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        orderRecyclerView.setAdapter(adapter);
        // Only the status spinner stays visible; the date filter the parent set up is hidden and
        // not sent by this screen.
        findViewById(R.id.rightSpinnerGroup).setVisibility(View.GONE);
        List<String> dateList = new ArrayList<String>();
        dateList.add("全部");
        dateList.add("支出");
        dateList.add("收入");
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dateList);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setGravity(Gravity.CENTER);
        statusSpinner.setAdapter(dateAdapter);
        // Replaces the listener the parent attached to the same spinner; each pick resets paging
        // through onRefresh.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String title = parent.getSelectedItem().toString();
                if (title.equals("全部")) {
                    state = "0";
                } else if (title.equals("支出")) {
                    state = "1";
                } else if (title.equals("收入")) {
                    state = "2";
                }
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        orderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last row showing, e.g. 20 items and last
                // visible position 19 gives 19 + 1 == 20.
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisiblePosition + 1) == adapter.getItemCount()) {
                    if (currentPage >= pageCount) {
                        // 2: no more data
                        adapter.setLoadState(2);
                    } else {
                        loadingMore = true;
                        currentPage++;
                        loadList();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite the field's name, it stores the last visible position, which the check
                // above compares to the item count.
                firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private class MoneyDetailCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Expects messages shaped like "[1001]text": the code is taken between the first
            // character and the last "]", so that example yields "1001".
            String errorCode = msg == null ? "" : msg.substring(1, msg.lastIndexOf("]"));
            if (errorCode.equals("1001")) {
                // Only a failed first page empties the list; a failed later page keeps the rows
                // already shown.
                if (currentPage == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                    moneyList.clear();
                    adapter.setItems(moneyList);
                }
            }
            swipeRefresh.setRefreshing(false);
            if (msg != null && msg.length() > 0) {
                // Shows only the text after the last "]", e.g. "[1001]text" toasts "text".
                Toast.makeText(MoneyDetailActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_SHORT).show();
            }
            loadingMore = false;
            if (currentPage > 1) {
                currentPage--; // the failed page is asked for again on the next scroll
                adapter.setLoadState(0);
            }
        }

        /**
         * Raw responses are routed to handleSuccess, which does the real work.
         */
        @Override
        public void onRawSuccess(Object response) {
            handleSuccess((JSONObject) response);
        }

        public void hideLoading(JSONObject response) {
            swipeRefresh.setRefreshing(false);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * This path only stops the spinner and dialog; it does not touch the list.
         */
        @Override
        public void onSuccess(Object response) {
            hideLoading((JSONObject) response);
        }


        public void handleSuccess(JSONObject response) {
            // The base class's handling runs first, before this screen updates its own state.
            super.onRawSuccess(response);
            loadingMore = false;
            Logger.log("MoneyDetailActivity", "onSuccessWithJson===" + response.toString());
            noDataView.setVisibility(View.GONE);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            JSONObject mb = response.optJSONObject("mb");
            // The page count is read from the nested "mb" object; a missing key gives 0, which the
            // check below treats as the last page.
            pageCount = mb.optInt("pageCount");
            JSONArray list = response.optJSONArray("moneyDetailInfoBean");
            AccountInfo accountInfo;
            // An empty or missing array leaves moneyList and the adapter as they were, even on
            // page 1.
            if (list != null && list.length() > 0) {
                if (currentPage == 1) {
                    moneyList.clear();
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    accountInfo = new AccountInfo();
                    accountInfo.setTradeType(object.optString("tradType"));
                    accountInfo.setState(object.optString("state"));
                    accountInfo.setMoney(object.optString("money"));
                    accountInfo.setAddTime(object.optString("addTime"));
                    moneyList.add(accountInfo);
                }
                adapter.setItems(moneyList);

            }
            // With pageCount 3, page 3 marks the list as complete and toasts; pages 1 and 2 leave
            // it ready for more.
            if (currentPage >= pageCount) {
                adapter.setLoadState(2);
                Toast.makeText(MoneyDetailActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
            } else {
                // 0: load completed
                adapter.setLoadState(0);
            }
        }
    }
}
