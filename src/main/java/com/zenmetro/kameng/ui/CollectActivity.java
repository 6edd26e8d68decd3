/*
 * Shows the user's saved products as a paged, pull-to-refresh list whose rows can be ticked one by
 * one or all at once and then deleted together. Selection lives in two places: each ApplyForm's
 * selected flag drives the row display, and selectedIds holds the mainKey of each ticked row. When
 * the delete list is built, allSelected overrides selectedIds. loadCollects and deleteCollects
 * post signed requests; the load callback fills products and the page count. A successful delete
 * calls onRefresh, which clears the selection and reloads from page 1. The loading dialog covers
 * only the delete request.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
 * 我的收藏
 */
public class CollectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemChangeListener {
    private CollectAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Button selectAllButton;
    private Button removeButton;
    /**
     * Icons swapped onto the select-all button to show whether every row is ticked.
     */
    private Drawable selectedIcon, unselectedIcon;
    /**
     * When true, a delete sends every loaded product's mainKey and ignores selectedIds.
     */
    private boolean allSelected = false;
    /**
     * Holds mainKey values, the same keys deleteCollects sends as "goodIds", not product ids.
     */
    private List<String> selectedIds;
    private List<ApplyForm> products;
    private SwipeRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private int page = 1;
    private int totalPages = 1;
    private int lastVisiblePosition = 0;

    /**
     * Expects a comma-separated list of mainKeys such as "a,b". The signature is the MD5 of the
     * user string followed by that exact list.
     */
    private void deleteCollects(String collection) {
        String url;
        HashMap<String, String> params = new HashMap<>();
        String mob;
        ContactDetail userSession = UserInfoStore.getUserInfo(CollectActivity.this);
        mob = userSession.getUserMess();
        params.put("userMess", mob);
        params.put("goodIds", collection);
        params.put("sign", VerifyTool.md5(mob + collection));


        url = userSession.getUrl() + getResources().getString(R.string.deleteCollectUrl);


        OkHttpUtil.post(this, url, new CollectDeleteCallback(), params);
        // Shown after the post call; every CollectDeleteCallback path dismisses it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void loadCollects() {
        String url;
        HashMap<String, String> params = new HashMap<>();
        ContactDetail userSession = UserInfoStore.getUserInfo(CollectActivity.this);
        String mob = userSession.getUserMess();
        params.put("userMess", mob);
        params.put("nowPage", page + "");
        // Same signing scheme as deleteCollects, with the page number in place of the id list,
        // e.g. "u1" and page 3 hash "u13".
        params.put("sign", VerifyTool.md5(mob + page));

        url = userSession.getUrl() + getResources().getString(R.string.productCollectUrl);


        OkHttpUtil.post(this, url, new CollectLoadCallback(), params);
    }

    @Override
    public void onItemClick(ApplyForm product) {
        // Opens the product screen with the whole ApplyForm under "Product"; no result is expected
        // back.
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("Product", product);
        startActivity(intent);
    }

    @Override
    public void onItemCheck(ApplyForm product) {
        // The flag is flipped first so the check below sees the new state; the adapter then
        // redraws the whole list.
        product.setSelected(!product.isSelected());
        adapter.notifyDataSetChanged();
        // Ticking a row adds its key but never sets allSelected, even if every row ends up ticked.
        if (product.isSelected()) selectedIds.add(product.getMainKey());
        else {
            selectedIds.remove(product.getMainKey());
            allSelected = false; // the rest stay ticked and are what a delete removes
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
        }

    }

    @Override
    public void onRefresh() {
        page = 1;
        allSelected = false; // the reloaded rows come unticked
        selectedIds.clear();
        refreshLayout.setRefreshing(true);
        loadCollects();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    public void onClick(View v) {
        StringBuffer buffer;
        switch (v.getId()) {
            // Select-all toggles allSelected and rebuilds selectedIds from scratch so it matches
            // the row flags exactly; with no products loaded it does nothing.
            case R.id.btnSelectorAll:
                if (products.size() > 0) {
                    Logger.log("CollectActivity", "BTNALL");
                    allSelected = !allSelected;
                    selectedIds.clear();
                    for (int i = 0; i < products.size(); i++) {
                        products.get(i).setSelected(allSelected);
                        if (allSelected) selectedIds.add(products.get(i).getMainKey());
                    }
                    adapter.setItems(products);
                    if (allSelected)
                        selectAllButton.setCompoundDrawablesWithIntrinsicBounds(selectedIcon, null, null, null);
                    else {
                        selectAllButton.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
                        selectedIds.clear();
                    }
                }
                break;
            case R.id.btnRemoveCollect:
                if (products.size() > 0) {
                    buffer = new StringBuffer();
                    // With allSelected set, every loaded product is deleted whatever selectedIds
                    // holds. Unticking any row first resets allSelected in onItemCheck.
                    if (allSelected) {
                        for (int i = 0; i < products.size(); i++) {
                            buffer.append(products.get(i).getMainKey()).append(",");
                            Logger.log("CollectActivity", products.get(i).getName());
                        }
                    } else {
                        if (selectedIds.size() > 0) {
                            for (int i = 0; i < selectedIds.size(); i++) {
                                buffer.append(selectedIds.get(i)).append(",");
                            }
                        } else {
                            Toast.makeText(CollectActivity.this, "请选择收藏的商品", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Each key was followed by a comma, so the last character is cut, e.g. "a,b,"
                    // becomes "a,b". The buffer is never empty here, because both branches either
                    // add at least one key or return.
                    String ids = buffer.substring(0, buffer.length() - 1);
                    Logger.log("CollectActivity", ids);
                    deleteCollects(ids);
                }
                break;
            case R.id.btn_addBuyCar:
                if (!allSelected && selectedIds.size() <= 0) {
                    Toast.makeText(CollectActivity.this, "请选择收藏的商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.btn_goback:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        selectedIds = new ArrayList<>();
        selectedIcon = getResources().getDrawable(R.drawable.product_select);
        unselectedIcon = getResources().getDrawable(R.drawable.product_unselector);
        recyclerView = (RecyclerView) findViewById(R.id.collectRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At the end of the last page this listener does nothing; the loaded-all toast
                // comes from showCollects instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount() && page < totalPages) {
                    page += 1;
                    loadCollects();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        products = new ArrayList<>();
        // The adapter is built on the same products list that select-all and the callbacks change
        // in place.
        adapter = new CollectAdapter(products, this);
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);
        selectAllButton = (Button) findViewById(R.id.btnSelectorAll);
        selectAllButton.setOnClickListener(this);
        removeButton = (Button) findViewById(R.id.btnRemoveCollect);
        removeButton.setOnClickListener(this);
        findViewById(R.id.btn_goback).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title)).setText("商品收藏");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);//设置下拉圆圈上的颜色
        refreshLayout.setOnRefreshListener(this);
        // The first load runs for page 1 without showing the refresh spinner.
        loadCollects();
    }


    /**
     * 删除收藏回调
     */
    class CollectDeleteCallback extends OkHttpUtil.Callback {
        /**
         * Reached through onRawSuccess for the delete response; it only closes the loading dialog.
         */
        public void onSuccessJson(JSONObject json) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }

        @Override
        public void onRawSuccess(Object data) {
            onSuccessJson((JSONObject) data);
        }

        @Override
        public void onSuccess(Object data) {
            onDeleteSuccess((JSONObject) data);
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Failure also closes the dialog; the selection is left as it was, so the same delete
            // can be retried.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (msg != null)
                Toast.makeText(CollectActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_SHORT).show();
        }

        public void onDeleteSuccess(JSONObject json) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // Reloading through onRefresh resets page and the selection, so the deleted rows
            // disappear and no stale keys stay in selectedIds.
            CollectActivity.this.onRefresh();
            Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 收藏加载、收藏刷新收藏列表回调
     */
    class CollectLoadCallback extends OkHttpUtil.Callback {
        public void onSuccessJson(JSONObject json) {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onRawSuccess(Object data) {
            onSuccessJson((JSONObject) data);
        }

        @Override
        public void onSuccess(Object data) {
            showCollects((JSONObject) data);
        }

        @Override
        public void onFailure(Exception e, String msg) {
            refreshLayout.setRefreshing(false);
            // The code is the text from the second character up to the last "]", e.g.
            // "[1001]empty" gives "1001"; a null message gives a null code.
            String code = msg != null ? msg.substring(1, msg.lastIndexOf("]")) : null;
            // Code "1001" on the first page empties the list and hides the bottom action bar; on
            // later pages the loaded rows are kept.
            if (page == 1 && "1001".equals(code)) {
                products.clear();
                adapter.setLoadState(2);
                findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
            }
            if (msg != null)
                Toast.makeText(CollectActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_SHORT).show();
        }


        public void showCollects(JSONObject json) {
            refreshLayout.setRefreshing(false);
            JSONArray productsArray = json.optJSONArray("goodInfoBean");
            // The page count comes from "mb" in the same response, so totalPages is updated before
            // the end-of-list check below.
            JSONObject mb = json.optJSONObject("mb");
            totalPages = mb.optInt("pageCount");
            // A missing or empty "goodInfoBean" array leaves the list, load state and bottom bar
            // unchanged.
            if (productsArray != null && productsArray.length() > 0) {
                // Page 1 replaces the loaded products; later pages append.
                if (page == 1)
                    products.clear();
                for (int i = 0; i < productsArray.length(); i++) {
                    JSONObject product = productsArray.optJSONObject(i);
                    ApplyForm p = new ApplyForm();
                    p.setId(product.optString("stockId"));//商品ID
                    p.setPrice(product.optString("goodPrice"));//商品价格
                    p.setFaceValue(product.optString("goodFaceValue"));//票面价格（代金券）
                    p.setName(product.optString("goodName"));
                    p.setGoodType(product.optString("goodType"));
                    p.setMainKey(product.optString("mainKey"));//收藏ID
                    p.setDetail(product.optString(""));
                    p.setGoodNo(product.optString("goodNo"));
                    p.setGoodMessage(product.optString("goodMessage"));

                    products.add(p);
                }
                adapter.setItems(products);
                // The select-all icon is shown unticked after each load that returns rows.
                selectAllButton.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
                findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                // setLoadState(2) is used once the last page is in and 0 while more pages remain;
                // onFailure sets the same 2 in the first-page "1001" case.
                if (page >= totalPages) {
                    adapter.setLoadState(2);
                    Toast.makeText(CollectActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setLoadState(0);
                }
            }
        }
    }
}
