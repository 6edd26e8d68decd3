/*
 * Shows product categories in two lists: top-level directories on the left and the children of the
 * chosen one on the right. onCreate sets up both lists and calls loadMenu. MenuCallback fills the
 * left list, marks its first entry selected and at once requests that entry's children.
 * DirectoryCallback then replaces the right list with them. Taps on the left go through
 * ProductTypeClickListener to request another set of children, while taps on the right reach
 * onItemClick and open ProductListActivity.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.CategoryAdapter;
import com.zenmetro.kameng.callback.OnItemChangeListener;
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
 * Displays a two-panel layout for browsing product categories. The left panel
 * shows top-level menu items, and tapping one loads its sub-categories into the
 * right panel. Tapping a sub-category opens the product list.
 */
public class ProductTypeActivity extends BaseActivity implements OnItemChangeListener {

    protected RecyclerView leftRecyclerView;
    protected RecyclerView rightRecyclerView;
    private CategoryAdapter leftAdapter;
    private CategoryAdapter rightAdapter;
    private List<ApplyForm> leftItems;
    private List<ApplyForm> rightItems;
    /**
     * Read once in onCreate. Every request uses its url prefix and userMess.
     */
    protected ContactDetail session;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_type;
    }

    /**
     * Receives taps from the right list only, because rightAdapter is built with this activity as
     * its listener. The child's id and mainKey travel in the ApplyForm under "Product".
     */
    @Override
    public void onItemClick(ApplyForm item) {
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("Product", item);
        Logger.debug("ProductTypeActivity", item.getMainKey() + "<===");
        startActivity(intent);
    }

    @Override
    public void onItemCheck(ApplyForm item) {
    }

    /**
     * Sets up both RecyclerView panels, initializes the session, and kicks off
     * the initial menu loading request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Loaded before any view is wired, because loadMenu at the end of onCreate needs it.
        session = UserInfoStore.getUserInfo(this);

        leftRecyclerView = (RecyclerView) findViewById(R.id.leftRecyclerView);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The two adapters differ in their boolean flag and their listener: the left one reports
        // to ProductTypeClickListener, the right one to this activity.
        leftAdapter = new CategoryAdapter(true, new ProductTypeClickListener());
        leftRecyclerView.setAdapter(leftAdapter);

        rightRecyclerView = (RecyclerView) findViewById(R.id.rightRecyclerView);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rightAdapter = new CategoryAdapter(false, this);
        rightRecyclerView.setAdapter(rightAdapter);

        // Both lists are created here, before loadMenu runs, and the callbacks reuse them by
        // clearing and refilling them.
        leftItems = new ArrayList<>();
        rightItems = new ArrayList<>();


        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.top_title)).setText("商品分类");
        loadMenu();
    }

    /**
     * Loads the top-level product menu from the server to populate the left panel.
     */
    protected void loadMenu() {
        HashMap<String, String> data = new HashMap<>();
        data.put("userMess", session.getUserMess());
        // The menu request signs userMess alone; for userMess "u" the sign is md5("u").
        data.put("sign", VerifyTool.md5(session.getUserMess()));

        OkHttpUtil.post(this, session.getUrl() + getResources().getString(R.string.menuList_url), new MenuCallback(), data);

        Logger.debug("ProductTypeActivity", session.getUrl() + getResources().getString(R.string.menuList_url));
        Logger.debug("ProductTypeActivity", data.toString());
    }

    /**
     * Loads the sub-directories for a given top-level category into the right panel.
     *
     * @param sId     the ID of the parent category
     * @param mainKey the main key of the parent category
     */
    void loadChildDirectories(String sId, String mainKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", session.getUserMess());
        params.put("parentId", sId);
        params.put("mainKey", mainKey);
        // The sign covers userMess and parentId but not mainKey. Example: userMess "u" with
        // parentId "7" signs md5("u7").
        String md5 = VerifyTool.md5(session.getUserMess() + sId);
        params.put("sign", md5);
        Logger.info("ProductTypeActivity", "params" + params.toString());
        OkHttpUtil.post(this, session.getUrl() + getResources().getString(R.string.childDirListUrl), new DirectoryCallback(), params);
    }

    /**
     * Handles the menu list response and populates the left RecyclerView with
     * the top-level categories.
     */
    class MenuCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String err) {
            if (err != null) {
                Toast.makeText(ProductTypeActivity.this, err.substring(err.lastIndexOf("]") + 1, err.length()), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Object o) {
            final JSONObject response = (JSONObject) o;
            parseMenu(response);
        }

        /**
         * Replies routed through onRawSuccess leave both lists untouched.
         */
        public void onEmptyResponse(JSONObject json) {

        }

        @Override
        public void onRawSuccess(Object o) {
            onEmptyResponse((JSONObject) o);
        }

        public void parseMenu(JSONObject response) {
            String mainKey = null;
            Logger.debug("ProductTypeActivity", "response==" + response.toString());
            JSONArray array = response.optJSONArray("directorys");
            // A reply without a directorys array keeps the old left list and sends no child
            // request.
            if (array != null) {
                leftItems.clear();
                String subClassId = null;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject directors = array.optJSONObject(i);
                    ApplyForm item = new ApplyForm();
                    // Only the first directory is preselected, and its id and mainKey feed the
                    // automatic child load below. With an empty array, both values stay null.
                    if (i == 0) {
                        JSONObject sub = array.optJSONObject(0);
                        subClassId = sub.optString("id");
                        mainKey = array.optJSONObject(0).optString("mainKey");
                        item.setSelected(true);
                    }
                    item.setName(directors.optString("name"));
                    item.setId(directors.optString("id"));
                    item.setGoodMessage(directors.optString("goodMessage"));
                    item.setMainKey(directors.optString("mainKey"));
                    leftItems.add(item);
                }
                leftAdapter.setItems(leftItems);
                // Chains the second request so the right list shows the first directory's children
                // without a tap.
                loadChildDirectories(subClassId, mainKey);
            }
        }
    }

    /**
     * Handles the sub-directory response and populates the right RecyclerView
     * with the child categories of the selected parent.
     */
    class DirectoryCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String err) {
            if (err != null) {
                Toast.makeText(ProductTypeActivity.this, err.substring(err.lastIndexOf("]") + 1, err.length()), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Object o) {
            final JSONObject response = (JSONObject) o;
            parseDirectories(response);
        }

        public void onEmptyResponse(JSONObject json) {

        }

        @Override
        public void onRawSuccess(Object o) {
            onEmptyResponse((JSONObject) o);
        }

        public void parseDirectories(JSONObject response) {
            JSONArray array = response.optJSONArray("directorys");
            if (array != null) {
                // Each reply replaces the right list completely, so children of different parents
                // never mix.
                rightItems.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject directors = array.optJSONObject(i);
                    Logger.debug("ProductTypeActivity", directors.toString());
                    ApplyForm item = new ApplyForm();
                    item.setName(directors.optString("name"));
                    item.setId(directors.optString("id"));
                    item.setMainKey(directors.optString("mainKey"));
                    rightItems.add(item);
                }
                rightAdapter.setItems(rightItems);
            }
        }
    }

    /**
     * Handles category selection in the left panel by loading the corresponding
     * sub-directories into the right panel.
     */
    class ProductTypeClickListener implements OnItemChangeListener {

        /**
         * Only asks for the tapped directory's children. The right list changes when
         * DirectoryCallback answers, and a failure leaves the previous children on screen.
         */
        @Override
        public void onItemClick(ApplyForm item) {
            String subClassId = item.getId();
            String mainKey = item.getMainKey();
            loadChildDirectories(subClassId, mainKey);
        }

        @Override
        public void onItemCheck(ApplyForm item) {

        }
    }
}
