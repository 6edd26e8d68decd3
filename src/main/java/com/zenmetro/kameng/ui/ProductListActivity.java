/*
 * Shows the products of one category, or of one hot-search keyword, as a paged list with
 * pull-to-refresh and load-on-scroll. onCreate reads the ApplyForm extra, wires the list and its
 * scroll listener, then asks for page 1. Every request goes through loadProducts, which reads the
 * shared page field. ProductListCallback then either fills the list or, on failure, rolls page
 * back. The scroll listener, onRefresh and the callback share page, pageCount and loadingMore, and
 * the scroll listener asks for a further page only when none is pending and pageCount says more
 * exist.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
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
import com.zenmetro.kameng.adapter.CollectAdapter;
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
 * Displays a paginated list of products within a category. Supports swipe-to-refresh
 * and infinite scrolling to load additional pages.
 */
public class ProductListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, OnItemChangeListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field because onScrolled asks it for the last visible position on every scroll.
     */
    LinearLayoutManager layoutManager;
    private CollectAdapter adapter;

    /** The product or category that was passed in, used to determine its ID */
    private ApplyForm product;
    /** Last visible item position, used to detect when the user has scrolled to the bottom */
    int lastVisibleItem;
    /** Current session info, needed for API calls */
    ContactDetail session;
    /** List of products loaded from the server */
    List<ApplyForm> products = new ArrayList<>();
    /** Currently displayed page number */
    private int page = 1;
    /** Total number of pages available for this category */
    private int pageCount = 1;
    /** A later page is on its way; further scrolls to the bottom wait for it. */
    private boolean loadingMore;
    /**
     * Created lazily in onCreate and dismissed by both the success and the failure path of
     * ProductListCallback.
     */
    LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_list;
    }

    /**
     * Builds and sends the product list request. If the category was a hot search
     * result, uses a keyword-based API endpoint; otherwise uses the category ID endpoint.
     */
    private void loadProducts() {

        // Every request carries the session token and the page number. The sign is an MD5 of the
        // same values joined with no separators, so their order inside the string matters.
        // Example: userMess "u", id "42" and page 2 on the category path sign md5("u422").
        HashMap<String, String> data = new HashMap<>();
        data.put("userMess", session.getUserMess());
        data.put("nowPage", page + "");

        String url;
        Logger.debug("ProductListActivity", "prodcut.getpId()==" + product.getId());
        // A product whose detail is exactly this literal is handled as a hot-search entry. Its id
        // is sent as the keyword of a type 3 search instead of as a directory id, and "3" is
        // folded into the sign between userMess and the id.
        if ("热门搜索".equals(product.getDetail())) {
            url = session.getUrl() + getResources().getString(R.string.homeSearchUrl);
            data.put("type", "3");
            data.put("keyWord", product.getId());
            data.put("mainKey", product.getMainKey());
            String sign = VerifyTool.md5(session.getUserMess() + "3" + product.getId() + page);
            data.put("sign", sign);
        } else {
            // 在商品目录界面取出来的商品父目录id
            url = session.getUrl() + getResources().getString(R.string.goodsListUrl);
            data.put("dirId", product.getId());
            data.put("mainKey", product.getMainKey());
            String sign = VerifyTool.md5(session.getUserMess() + product.getId() + page);
            data.put("sign", sign);
        }

        Logger.debug("ProductListActivity", "PARAMS===" + url + data);
        OkHttpUtil.post(this, url, new ProductListCallback(), data);
        // Page 1 comes from onCreate or a refresh, which have their own spinner. Later pages put
        // the adapter into load state 1 until the callback sets 0 or 2.
        if (page != 1) {
            adapter.setLoadState(1);
        }
    }

    /**
     * Extracts the product passed from the previous screen, sets up the swipe-refresh
     * layout, configures the RecyclerView with infinite scroll, and initiates the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutManager = new LinearLayoutManager(this);
        // The caller must pass an ApplyForm under "Product". Its id, detail and mainKey decide
        // which endpoint loadProducts calls and with which parameters.
        product = (ApplyForm) getIntent().getSerializableExtra("Product");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.topRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(0xffff0000, 0xffffff00, 0xff0000ff);
        recyclerView = (RecyclerView) findViewById(R.id.ProductListRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CollectAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.top_title)).setText("商品列表");
        // Must be set before loadProducts below, because every request reads its url and userMess.
        session = UserInfoStore.getUserInfo(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last row visible. lastVisibleItem is
                // zero-based, so with 20 rows it must be 19. loadingMore prevents a second request
                // while the next page is still pending.
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // On the last page no request is made, and the adapter is put into state 2
                    // instead.
                    if (page >= pageCount) {
                        adapter.setLoadState(2);
                        return;
                    }
                    // Set before page++ so that the callback clears it on both success and
                    // failure.
                    loadingMore = true;
                    page++;
                    loadProducts();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadProducts();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so parseProducts clears the list before adding the
        // reply instead of appending to it.
        page = 1;
        refreshLayout.setRefreshing(true);
        loadProducts();
    }

    @Override
    public void onItemClick(ApplyForm item) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("Product", item);
        startActivity(intent);
    }

    @Override
    public void onItemCheck(ApplyForm item) {

    }

    /**
     * Handles the product list response from the server, parsing the products array
     * and pagination info, or showing an error/no-data message.
     */
    class ProductListCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String err) {
            refreshLayout.setRefreshing(false);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Errors arrive as "[code]message". For "[1001]none", the code is "1001" and the toast
            // shows "none". Code 1001 on the first page also reveals the empty view.
            if (err != null && err.length() > 0) {
                String string = err.substring(1, err.lastIndexOf("]"));
                if (string.equals("1001") && page == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                if (err != null) {
                    Toast.makeText(ProductListActivity.this, err.substring(err.lastIndexOf("]") + 1, err.length()), Toast.LENGTH_SHORT).show();
                }
            }
            loadingMore = false;
            // Only later pages are rolled back, and their footer returns to state 0. A failed
            // first load leaves page at 1 and keeps the list as it was.
            if (page > 1) {
                page--; // the failed page is asked for again on the next scroll
                adapter.setLoadState(0);
            }
        }

        @Override
        public void onSuccess(Object o) {
            final JSONObject json = (JSONObject) o;
            parseProducts(json);
        }

        /**
         * Replies routed through onRawSuccess carry nothing to show, so only the refresh spinner
         * is stopped and the list and page stay unchanged.
         */
        public void onEmptyResponse(JSONObject json) {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onRawSuccess(Object o) {
            onEmptyResponse((JSONObject) o);
        }

        /**
         * pageCount is read from the mb object on every reply, so it follows the server if the
         * total changes between pages.
         */
        public void parseProducts(JSONObject json) {
            refreshLayout.setRefreshing(false);
            loadingMore = false;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            noDataView.setVisibility(View.GONE);

            JSONArray array = json.optJSONArray("goodInfoBean");
            JSONObject mb = json.optJSONObject("mb");
            pageCount = mb.optInt("pageCount");
            // A reply without a goodInfoBean array leaves the list and the footer state unchanged.
            if (array != null) {
                // Page 1 replaces the list and any later page appends, so products holds pages 1
                // through page, in order.
                if (page == 1) {
                    products.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objList = array.optJSONObject(i);
                    ApplyForm item = new ApplyForm();
                    item.setId(objList.optString("stockId"));
                    Logger.debug("ProductListActivity", "objList===" + objList.toString());
                    Logger.debug("ProductListActivity", "MainKey===" + objList.optString("mainKey"));
                    item.setMainKey(objList.optString("mainKey"));
                    item.setPrice(objList.optString("goodPrice"));
                    item.setFaceValue(objList.optString("goodFaceValue"));
                    item.setName(objList.optString("goodName"));
                    item.setGoodType(objList.optString("goodType"));
                    item.setGoodNo(objList.optString("goodNo"));
                    item.setDetail(objList.optString(""));
                    item.setGoodMessage(objList.optString("goodMessage"));
                    products.add(item);
                }
                adapter.setItems(products);
                // Example: with pageCount 3, page 3 gives state 2 (no more pages), while page 2
                // gives state 0 so another scroll to the bottom can load page 3.
                if (page >= pageCount) {
                    adapter.setLoadState(2);
                } else {
                    adapter.setLoadState(0);
                }
            }
        }
    }
}
