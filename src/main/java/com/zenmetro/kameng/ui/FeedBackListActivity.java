/*
 * Shows the user's complaint list one page at a time and lets them filter it by handling state.
 * The status spinner sets `state` and triggers a refresh, and scrolling to the end raises
 * `currentPage` and calls `loadList`. `loadList` posts a signed request whose reply goes to
 * `FeedBackListCallback`, which fills the shared `complainList` and updates the adapter's load
 * state. The shared fields `currentPage`, `pageCount` and `loadingMore` keep the scroll listener
 * and the callback in step, so a new page is asked for only while none is pending and pages
 * remain. Tapping a record opens `FeedBackActivity` for that record.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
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
import com.zenmetro.kameng.adapter.LoadMoreAdapter;
import com.zenmetro.kameng.callback.OnBannerClickListener;
import com.zenmetro.kameng.model.ProcessRecord;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackListActivity extends MyOrderActivity implements OnBannerClickListener {

    /**
     * Shows `complainList`; its load state is 1 while a later page is loading, 2 once the last
     * page is reached and 0 otherwise.
     */
    private LoadMoreAdapter adapter;
    private List<ProcessRecord> complainList;
    /**
     * Filter code sent to the server: "0" for all states, "1" to "4" for the spinner entries in
     * list order.
     */
    private String state = "0";

    private class FeedBackListCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception e, String msg) {
            swipeRefresh.setRefreshing(false);
            // The failure message is read as a bracketed code followed by text, for example
            // "[1001]no data" gives the code "1001" and the toast text "no data".
            String code = msg == null ? "" : msg.substring(1, msg.lastIndexOf("]"));
            // Code 1001 on the first page empties the list and shows the no-data view; on later
            // pages the rows already shown are kept.
            if (code.equals("1001")) {
                if (currentPage == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                    complainList.clear();
                    adapter.setItems(complainList);
                }
            }
            if (msg != null && msg.length() > 0) {
                String message = msg.substring(msg.lastIndexOf("]") + 1, msg.length());
                Toast.makeText(FeedBackListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            loadingMore = false;
            if (currentPage > 1) {
                currentPage--; // the failed page is asked for again on the next scroll
                adapter.setLoadState(0);
            }

        }

        @Override
        public void onSuccess(Object response) {
            handleComplains((JSONObject) response);
        }

        public void stopRefreshing(JSONObject response) {
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onRawSuccess(Object result) {
            stopRefreshing((JSONObject) result);
        }

        /**
         * Page 1 replaces the list and later pages append to it. An empty or missing "complains"
         * array leaves the current rows untouched. A missing `pageCount` reads as 0, so any page
         * counts as the last.
         */
        public void handleComplains(JSONObject response) {
            swipeRefresh.setRefreshing(false);
            loadingMore = false;

            noDataView.setVisibility(View.GONE);
            pageCount = response.optInt("pageCount");
            JSONArray moneyArray = response.optJSONArray("complains");
            if (moneyArray != null && moneyArray.length() > 0) {
                if (currentPage == 1) {
                    complainList.clear();
                }
                for (int i = 0; i < moneyArray.length(); i++) {
                    JSONObject jsonObject = moneyArray.optJSONObject(i);
                    String orderId = jsonObject.optString("id");
                    String topicName = jsonObject.optString("topicName");
                    String addTime = jsonObject.optString("addTime");
                    String orderNum = jsonObject.optString("orderNum");
                    String dualState = jsonObject.optString("dualState");
                    String orderId1 = jsonObject.optString("orderId");
                    ProcessRecord record = new ProcessRecord();
                    record.setId(orderId);
                    record.setDualState(dualState);
                    record.setOrderNumber(orderNum);
                    record.setOrderId(orderId1);
                    record.setTopic(topicName);
                    record.setAddTime(addTime);
                    complainList.add(record);
                }
                adapter.setItems(complainList);
            }
            // For example, with `pageCount` 3, pages 1 and 2 set state 0 so scrolling can load
            // more, while page 3 sets state 2 and shows the all-loaded toast.
            if (currentPage >= pageCount) {
                adapter.setLoadState(2);
                Toast.makeText(FeedBackListActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
            } else {
                adapter.setLoadState(0);
            }
        }
    }

    @Override
    public void onBannerClick(ProcessRecord orderInfo) {
        Intent intent = new Intent(FeedBackListActivity.this, FeedBackActivity.class);
        intent.putExtra("orderId", orderInfo.getOrderNumber());
        FeedBackListActivity.this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_addBuyCar).setVisibility(View.GONE);
        complainList = new ArrayList<>();
        findViewById(R.id.rightSpinnerGroup).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("投诉列表");
        List<String> data_list = new ArrayList<>();
        data_list.add("全部");
        data_list.add("尚未处理");
        data_list.add("已经受理");
        data_list.add("处理完成");
        data_list.add("无法处理");

        //适配器
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusSpinner.setGravity(Gravity.CENTER);
        statusSpinner.setAdapter(arr_adapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches on the item label, so the spinner's texts and these comparisons must
                // stay identical.
                String item = parent.getSelectedItem().toString();
                if (item.equals("全部")) {
                    state = "0";
                } else if (item.equals("尚未处理")) {
                    state = "1";
                } else if (item.equals("已经受理")) {
                    state = "2";
                } else if (item.equals("处理完成")) {
                    state = "3";
                } else if (item.equals("无法处理")) {
                    state = "4";
                }
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        LinearLayout spinnerGroup = (LinearLayout) findViewById(R.id.leftGroup);
        spinnerGroup.setGravity(Gravity.CENTER);

        adapter = new LoadMoreAdapter(this);
        orderRecyclerView.setAdapter(adapter);
        orderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // `firstVisiblePosition` actually holds the last visible position (see
                // `onScrolled`), so this fires when the scroll stops with the adapter's final item
                // on screen.
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE
                        && firstVisiblePosition + 1 == adapter.getItemCount()) {
                    if (currentPage >= pageCount) {
                        adapter.setLoadState(2);
                    } else {
                        loadingMore = true;
                        // `currentPage` is raised before the request, and the failure callback
                        // lowers it again.
                        currentPage++;
                        loadList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void loadList() {
        // The user is loaded once and reused by later page requests.
        if (user == null) {
            user = UserInfoStore.getUserInfo(this);
        }
        url = user.getUrl() + getResources().getString(R.string.orderFeedListUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", user.getUserMess());
        // Signs the concatenation of `userMess`, page and state, e.g. page 2 with state "1" signs
        // `userMess` + "2" + "1", so the sign must change whenever those parameters do.
        params.put("sign", VerifyTool.md5(user.getUserMess() + currentPage + state));
        params.put("orderNum", "");
        params.put("state", state);
        params.put("nowPage", "" + currentPage);
        Logger.log("FeedBackListActivity", params.toString());
        Logger.log("FeedBackListActivity", url);
        OkHttpUtil.post(this, url, new FeedBackListCallback(), params);
        // Page 1 goes without the adapter's loading state, so only later pages show it.
        if (currentPage != 1) {
            adapter.setLoadState(1);
        }
    }
}
