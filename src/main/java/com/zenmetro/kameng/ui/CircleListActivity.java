/*
 * Lists the news posts or messages of one section in a paged, pull-to-refresh RecyclerView, with
 * the section's own record kept as the first row. The "Circle" extra decides which list endpoint
 * is used. loadCircles posts a signed request for the current page, and CircleListCallback reads
 * the page count and then appends rows or replaces the list. Scrolling to the last row while idle
 * advances page until it reaches totalPages. Tapping a row opens CircleDetailActivity for a
 * result; the record it returns is matched by id and flagged read.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.CircleAdapter;
import com.zenmetro.kameng.callback.OnCircleClickListener;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.OrderRecord;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnCircleClickListener {



    private CircleAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; after a first-page load or any failure, index 0 holds
     * headerCircle.
     */
    private List<OrderRecord> circles;
    private ContactDetail userSession;
    /**
     * Section record from the launching intent; its title picks the endpoint, and it is reinserted
     * at the top whenever the list is rebuilt.
     */
    private OrderRecord headerCircle;
    private LinearLayoutManager layoutManager;
    /**
     * Pages are 1-based. totalPages stays 1 until the server reports "pageCount", so a scroll to
     * the end before that only shows the loaded-all toast.
     */
    private int page = 1;
    /**
     * Updated on every scroll and compared with the adapter count when scrolling stops.
     */
    private int lastVisiblePosition;
    private int totalPages = 1;


    private void loadCircles() {
        // Only the exact title "平台社区" selects the news endpoint; any other section title reads the
        // message endpoint.
        String url = headerCircle.getTitle().equals("平台社区") ?
                (userSession.getUrl() + getResources().getString(R.string.newslUrl))
                : (userSession.getUrl() + getResources().getString(R.string.messageUrl));
        HashMap<String, String> params = new HashMap<>();
        String mob = userSession.getUserMess();
        params.put("userMess", mob);
        params.put("nowPage", page + "");
        // The signature is the MD5 of the user string followed by the page number, e.g. "u1" and
        // page 2 hash "u12".
        params.put("sign", VerifyTool.md5(mob + page));
        OkHttpUtil.post(this, url, new CircleListCallback(), params);
    }

    @Override
    public void onItemClick(OrderRecord circle) {
        Intent intent = new Intent(this, CircleDetailActivity.class);
        intent.putExtra("Circle", circle);
        // This request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 0x1111);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes showCircles clear the list and re-add the header instead of
        // appending.
        page = 1;
        refreshLayout.setRefreshing(true);
        loadCircles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x1111 && resultCode == RESULT_OK) {
            OrderRecord oi = (OrderRecord) data.getSerializableExtra("Circle");
            if (oi != null) {
                Logger.log("CircleListActivity", "NAME ====" + oi.getTitle());
                // Every row whose id equals the returned record's id is flagged; the loop does not
                // stop at the first match, so duplicate rows are all updated.
                for (int i = 0; i < circles.size(); i++) {
                    if (oi.getId().equals(circles.get(i).getId())) {
                        Logger.log("CircleListActivity", "NAME ====" + circles.get(i).getTitle());
                        circles.get(i).setRead(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = UserInfoStore.getUserInfo(this);
        layoutManager = new LinearLayoutManager(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.topRefresh);
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        refreshLayout.setOnRefreshListener(this);
        headerCircle = (OrderRecord) getIntent().getSerializableExtra("Circle");
        recyclerView = (RecyclerView) findViewById(R.id.CircleRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        findViewById(R.id.topView).setVisibility(View.GONE);
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("列表");
        adapter = new CircleAdapter(this, "CircleListActivity");
        recyclerView.setAdapter(adapter);
        circles = new ArrayList<>();
        adapter.setItems(circles);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has stopped and the last adapter position is visible,
                // e.g. an item count of 21 with last visible position 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (page >= totalPages) {
                        Toast.makeText(CircleListActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
                    } else {
                        page += 1;
                        loadCircles();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadCircles();


    }


    private class CircleListCallback extends OkHttpUtil.Callback {

        public void onSuccessJson(JSONObject json) {
            refreshLayout.setRefreshing(false);
            // The list endpoint reports its page count under "mb"; this value bounds both the
            // scroll listener and the toast in showCircles.
            totalPages = json.optJSONObject("mb").optInt("pageCount");
        }

        @Override
        public void onRawSuccess(Object data) {
            onSuccessJson((JSONObject) data);
        }

        @Override
        public void onSuccess(Object data) {
            showCircles((JSONObject) data);
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Any failure rebuilds the list as just the header row, discarding pages already
            // loaded.
            refreshLayout.setRefreshing(false);
            if (circles.size() > 0) {
                circles.clear();
            }
            circles.add(headerCircle);
            adapter.setItems(circles);
            if (msg != null)
                Toast.makeText(CircleListActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_SHORT).show();
        }

        public void showCircles(JSONObject json) {
            CircleListActivity.this.refreshLayout.setRefreshing(false);
            // A response is read as news if "news" has entries, otherwise as messages from
            // "messageInfoBean". The tag set on each record is what CircleDetailActivity later
            // uses to choose its endpoint.
            JSONArray circleArray = json.optJSONArray("news");
            // The first page replaces the list; later pages append after the rows already shown.
            if (page == 1) {
                circles.clear();
                circles.add(headerCircle);
            }
            if (circleArray != null && circleArray.length() > 0) {
                for (int i = 0; i < circleArray.length(); i++) {
                    JSONObject item = circleArray.optJSONObject(i);
                    OrderRecord circle = new OrderRecord();
                    circle.setTag(null);
                    circle.setId(item.optString("id"));
                    circle.setTime(item.optString("time"));
                    circle.setTitle(item.optString("title"));
                    circles.add(circle);
                }
            } else {
                JSONArray circleArray2 = json.optJSONArray("messageInfoBean");
                if (circleArray2 != null && circleArray2.length() > 0) {
                    for (int i = 0; i < circleArray2.length(); i++) {
                        JSONObject item = circleArray2.optJSONObject(i);
                        OrderRecord circle = new OrderRecord();
                        circle.setTag("day");
                        circle.setId(item.optString("messId"));
                        circle.setTime(item.optString("addTime"));
                        // A state of "1" marks the message unread; any other value, including a
                        // missing field read as "", counts as read.
                        if (item.optString("state").equals("1")){
                            circle.setRead(false);
                        }else {
                            circle.setRead(true);
                        }
                        circle.setTitle(item.optString("title"));
                        circles.add(circle);
                    }
                    adapter.setItems(circles);
                }
            }
            // Runs even when both arrays are empty, so a first-page reset to just the header is
            // still shown.
            adapter.setItems(circles);
            // This toast also appears on first open when the list fits on a single page.
            if (page >= totalPages) {
                Toast.makeText(CircleListActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
