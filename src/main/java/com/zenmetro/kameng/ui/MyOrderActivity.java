/*
 * Shows the user's orders as a paged, filterable list and serves as the base screen for other
 * paged lists that override loadList. onRefresh resets to page 1 and calls loadList, which signs
 * and posts the filter and page to the server; OrderListCallback parses the reply into the shared
 * orders list and sets the adapter's load state. The status and date spinners and the swipe
 * gesture all start loads through onRefresh, and the scroll listener asks for the next page when
 * the last row shows. currentPage, pageCount and loadingMore are shared between the request code,
 * the callback and the scroll listener, so each load must end in the callback to unlock further
 * paging.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.OrderAdapter;
import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses reuse its views and paging fields and replace loadList; onCreate must run first
 * because it creates every view the other methods touch.
 */
public class MyOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemChangeListener {
    protected Spinner statusSpinner, dateSpinner;
    protected OrderAdapter orderAdapter;
    protected RecyclerView orderRecyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreate and read by the scroll listener to find the last visible row.
     */
    LinearLayoutManager layoutManager;

    protected List<ApplyForm> orders;
    protected String url;
    /**
     * Loaded from UserInfoStore on first use and kept for later requests.
     */
    ContactDetail user;
    /**
     * Holds the last visible item position as updated in onScrolled, not the first.
     */
    int firstVisiblePosition;
    View topLine;
    protected LoadingDialog loadingDialog;
    /**
     * Status code "0" to "4"; each value equals the spinner position of its label, which lets
     * onCreate use it directly as a selection index.
     */
    private String orderState = "0";
    /**
     * "3" matches the first date entry, so the default filter fits what the spinner shows at
     * start.
     */
    private String dateFilter = "3";
    /**
     * Pages count from 1; pageCount stays 1 until a response reports the real total.
     */
    protected int currentPage = 1;
    protected int pageCount = 1;
    /** A later page is on its way; further scrolls to the bottom wait for it. */
    protected boolean loadingMore;

    /**
     * Opens the detail screen for the tapped order, passing its id with a fixed tag of -1 and flag
     * false.
     */
    @Override
    public void onItemClick(ApplyForm form) {
        Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
        intent.putExtra("orderId", form.getId());
        intent.putExtra("tag", -1);
        intent.putExtra("flag", false);
        startActivity(intent);
    }

    @Override
    public void onItemCheck(ApplyForm changedItem) {
    }

    /**
     * Loads start here: the swipe gesture, both spinners and subclasses call it, and nothing in
     * onCreate calls loadList directly.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        currentPage = 1;
        loadList();
    }

    /**
     * Builds the signed request for the current filters and page and posts it; OrderListCallback
     * handles the reply.
     */
    protected void loadList() {
        Logger.log("MyOrderActivity", "getOrderList");
        // The top line is looked up once and forced visible on the first load only.
        if (topLine == null) {
            topLine = findViewById(R.id.topLine);
            if (topLine.getVisibility() == View.GONE || topLine.getVisibility() == View.INVISIBLE) {
                topLine.setVisibility(View.VISIBLE);
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        if (user == null) {
            user = UserInfoStore.getUserInfo(MyOrderActivity.this);
        }
        // Built only when unset, so the first url stays in use for every later page and refresh.
        if (url == null) {
            url = user.getUrl() + getResources().getString(R.string.orderListUrl);
        }
        params.put("userMess", user.getUserMess());
        params.put("state", orderState);
        params.put("date", dateFilter);
        params.put("nowPage", currentPage + "");
        // The signature joins userMess, status, date filter and page before hashing, e.g. status
        // "1", date "3", page 2 hashes userMess + "132".
        params.put("sign", VerifyTool.md5(user.getUserMess() + orderState + dateFilter + currentPage));
        OkHttpUtil.post(MyOrderActivity.this, url, new OrderListCallback(), params);
        // Page 1 shows the blocking dialog; later pages only show the adapter's loading footer.
        if (currentPage != 1) {
            // 1: loading more
            orderAdapter.setLoadState(1);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views so the RecyclerView and scroll listener below can use it.
        layoutManager = new LinearLayoutManager(this);
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("我的订单");
        statusSpinner = (Spinner) findViewById(R.id.btnAll);
        // An intent may preselect a status; the value is used as a spinner position, so it must be
        // a number from 0 to 4.
        orderState = getIntent().getStringExtra("state");
        Logger.log("MyOrderActivity", "state==>" + orderState);
        List<String> statusList = new ArrayList<String>();
        statusList.add("全部");
        statusList.add("成功订单");//1
        statusList.add("失败订单");//2
        statusList.add("充值中订单");//3
        statusList.add("等待处理订单");//4
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        if (orderState == null) {
            orderState = "0";
        } else {
            // Selecting before the listener is attached means this choice does not itself trigger
            // the listener set below.
            statusSpinner.setSelection(Integer.valueOf(orderState), true);
        }
        // Maps the chosen label back to its status code and reloads from page 1.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String title = parent.getSelectedItem().toString();
                if (title.equals("全部")) {
                    orderState = "0";
                } else if (title.equals("成功订单")) {
                    orderState = "1";
                } else if (title.equals("失败订单")) {
                    orderState = "2";
                } else if (title.equals("充值中订单")) {
                    orderState = "3";
                } else if (title.equals("等待处理订单")) {
                    orderState = "4";
                }
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dateSpinner = (Spinner) findViewById(R.id.btn_addBuyCar);
        List<String> dateList = new ArrayList<String>();
        dateList.add("近一个月");
        dateList.add("近一周");
        dateList.add("昨天");
        dateList.add("今天");
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dateList);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateAdapter);
        // The date codes run opposite to list order: position 0 maps to "3" and position 3 to "0".
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String title = parent.getSelectedItem().toString();
                if (title.equals("今天")) {
                    dateFilter = "0";
                } else if (title.equals("昨天")) {
                    dateFilter = "1";
                } else if (title.equals("近一周")) {
                    dateFilter = "2";
                } else if (title.equals("近一个月")) {
                    dateFilter = "3";
                }
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Swipe-to-refresh calls onRefresh on this activity.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.RED);
        swipeRefresh.setOnRefreshListener(this);
        orderRecyclerView = (RecyclerView) findViewById(R.id.orderRecyclerView);
        orderRecyclerView.setLayoutManager(layoutManager);
        orders = new ArrayList<ApplyForm>();
        // The adapter holds the same orders list the callback fills, and this activity receives
        // its item clicks.
        orderAdapter = new OrderAdapter(orders, this);
        orderRecyclerView.setAdapter(orderAdapter);
        orderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when no page is loading, scrolling has stopped and the last row is
                // visible; at the last page it just marks the footer as finished.
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisiblePosition + 1) == orderAdapter.getItemCount()) {
                    if (currentPage >= pageCount) {
                        // 2: no more data
                        orderAdapter.setLoadState(2);
                    } else {
                        // Set before the request so further idle events at the bottom cannot start
                        // a second load of the same page.
                        loadingMore = true;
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

    private class OrderListCallback extends OkHttpUtil.Callback {

        @Override
        public void onFailure(Exception e, String msg) {
            swipeRefresh.setRefreshing(false);
            // Reads the code between the first character and the last "]", e.g. "[1001]text" gives
            // "1001".
            String errorCode = msg == null ? "" : msg.substring(1, msg.lastIndexOf("]"));
            if (errorCode.equals("1001")) {
                if (currentPage == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
            // Any failure on the first page empties the list; the empty view appears only for code
            // 1001.
            if (currentPage == 1) {
                orders.clear();
                orderAdapter.setItems(orders);
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (msg != null && msg.length() > 0) {
                // The toast shows only what follows the last "]"; without one, lastIndexOf gives
                // -1 and the whole message is shown.
                Toast.makeText(MyOrderActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_SHORT).show();
            }
            loadingMore = false;
            if (currentPage > 1) {
                currentPage--; // the failed page is asked for again on the next scroll
                orderAdapter.setLoadState(0);
            }

        }

        /**
         * Raw responses go to handleSuccess, which parses and pages the list.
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
         * This path only stops the refresh spinner and dialog.
         */
        @Override
        public void onSuccess(Object response) {
            hideLoading((JSONObject) response);
        }


        /**
         * Clears loadingMore first so scrolling can request the next page again.
         */
        public void handleSuccess(JSONObject response) {
            super.onRawSuccess(response);
            loadingMore = false;
            noDataView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Read from the top level of the response; a missing key gives 0, which ends paging
            // below.
            pageCount = response.optInt("pageCount");
            JSONArray list = response.optJSONArray("orderInfoBeanList");
            ApplyForm orderInfoBean;
            // An empty or missing array leaves the current orders in place, even on page 1.
            if (list != null && list.length() > 0) {
                if (currentPage == 1) {
                    orders.clear();
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    orderInfoBean = new ApplyForm();
                    // Response keys are stored into ApplyForm fields whose names differ, and
                    // OrderAdapter reads them from there.
                    orderInfoBean.setPrice(object.optString("dualState"));
                    orderInfoBean.setDetail(object.optString("addTime"));
                    orderInfoBean.setGoodType(object.optString("type"));
                    orderInfoBean.setName(object.optString("title"));
                    orderInfoBean.setId(object.optString("orderId"));
                    Logger.log("MyOrderActivity","orderId==="+object.optString("orderId"));
                    orders.add(orderInfoBean);
                }
                orderAdapter.setItems(orders);
            }
            // Reaching or passing pageCount marks the list complete; otherwise the footer returns
            // to its idle state.
            if (currentPage >= pageCount) {
                orderAdapter.setLoadState(2);
                Toast.makeText(MyOrderActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
            } else {
                // 0: load completed
                orderAdapter.setLoadState(0);
            }
        }
    }

}
