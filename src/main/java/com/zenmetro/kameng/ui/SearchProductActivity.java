/*
 * Runs a keyword search over products or directories and shows the paged results in one list,
 * whose adapter is swapped to match the chosen type. Every edit of the search box restarts at page
 * 1 through afterTextChanged. The scroll listener asks for the next page when the last row comes
 * to rest, and both paths send their request through search. SearchCallback parses each reply
 * according to searchType into the shared results list, which both adapters are given. Tapping a
 * directory opens its product list, and tapping a product opens its detail screen.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.CategoryAdapter;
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
 * Provides a search interface where users can filter by "product" or "directory"
 * type using a spinner, enter keywords that are searched on every text change, and browse
 * paginated results. Tapping a directory result navigates into its product list.
 */
public class SearchProductActivity extends BaseActivity implements TextWatcher, OnItemChangeListener {

    private Spinner typeSpinner;
    private EditText searchInput;
    private TextView cancelButton;
    private RecyclerView resultList;
    /**
     * A raw list shared by both adapters. It holds directory or product items depending on
     * searchType and is emptied whenever the type changes or the keyword is cleared.
     */
    private List results;
    private CollectAdapter productAdapter;
    private CategoryAdapter directoryAdapter;
    private LoadingDialog loadingDialog;
    private ContactDetail session;
    private LinearLayoutManager layoutManager;
    /** Search type constant: "1" for directory, "2" for product */
    private String searchType = "2";
    /**
     * page is the last page requested, and pageCount is taken from the mb object of each reply.
     */
    private int page = 1;
    private int pageCount = 1;
    /**
     * Zero-based position of the last visible row, refreshed on every scroll.
     */
    int lastVisibleItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Initializes the spinner, search input, and both adapter types (product and directory),
     * then wires the search input's text watcher and pagination scroll listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = UserInfoStore.getUserInfo(this);
        results = new ArrayList<>();
        // Both adapters exist from the start, so switching type only swaps which one the list
        // shows. The product adapter is shown first, matching the default searchType of "2".
        productAdapter = new CollectAdapter(null, this);
        directoryAdapter = new CategoryAdapter(false, this);

        typeSpinner = (Spinner) findViewById(R.id.searchSpinner);
        resultList = (RecyclerView) findViewById(R.id.recyClerView);
        resultList.setAdapter(productAdapter);

        cancelButton = (TextView) findViewById(R.id.cancel);

        layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);

        searchInput = (EditText) findViewById(R.id.ed_searchContent);
        // The watcher is this activity, so every edit ends in afterTextChanged.
        searchInput.addTextChangedListener(this);

        // Position 0 is a prompt, not a type: choosing it changes neither searchType nor the
        // adapter.
        List<String> items = new ArrayList<>();
        items.add("选择搜索类型");
        items.add("商品");
        items.add("目录");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selected = adapterView.getSelectedItem().toString();
                // Clearing the text also fires afterTextChanged with an empty key, which empties
                // both adapters, so old results are not carried into the newly chosen adapter.
                searchInput.setText("");
                results.clear();
                if (selected.equals("目录")) {
                    searchType = "1";
                    searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    resultList.setAdapter(directoryAdapter);
                } else if (selected.equals("商品")) {
                    searchType = "2";
                    searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    resultList.setAdapter(productAdapter);
                }
                // The cancel view shows the label of the chosen type.
                if (!selected.equals("选择搜索类型")) {
                    cancelButton.setText(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Called on every scroll state change, including the start of a drag.
                toggleSoftInput();
                // The count comes from whichever adapter matches searchType, which is the one the
                // list shows after a spinner choice.
                int lastPosition = searchType.equals("1") ? directoryAdapter.getItemCount() : productAdapter.getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == lastPosition) {
                    // On the last page only a toast is shown, and page stays where it is.
                    if (page >= pageCount) {
                        Toast.makeText(SearchProductActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    page++;
                    search();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
               lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Input made only of spaces counts as empty and clears the results instead of searching.
        String key = editable.toString().trim();
        Logger.debug("SearchProductActivity", "STR==" + key);
        if (key.length() <= 0) {
            results.clear();
            directoryAdapter.setItems(results);
            productAdapter.setItems(results);
        } else {
            // A changed keyword always restarts paging, so its reply replaces the results rather
            // than appending to them.
            page = 1;
            search();
        }
    }

    /**
     * Performs the search API call for the configured type ("1" directory or "2" product).
     * Validates that the query is non-empty, and numeric when the type is "3".
     */
    private void search() {

        // The keyword is read again from the box, so a page loaded by scrolling searches whatever
        // text is currently typed.
        String content = searchInput.getText().toString().trim();
        Logger.debug("SearchProductActivity", "content===" + content);
        if (content.length() <= 0) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        } else if (searchType.equals("3")) {
            if (!content.matches("[0-9]+")) {
                Toast.makeText(this, "请输入数字搜索热门目录", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        HashMap<String, String> data = new HashMap<>();
        // Both types use the same endpoint, and the type parameter selects directories ("1") or
        // products ("2").
        String url = session.getUrl() + getResources().getString(R.string.homeSearchUrl);
        data.put("userMess", session.getUserMess());
        data.put("type", searchType);
        data.put("nowPage", page + "");
        data.put("keyWord", content);
        // The sign is an MD5 of userMess, type, keyword and page with no separators. Example:
        // userMess "u", type "2", keyword "ab" and page 1 give md5("u2ab1").
        String sign = VerifyTool.md5(session.getUserMess() + searchType + content + page);
        data.put("sign", sign);
        OkHttpUtil.post(this, url, new SearchCallback(), data);
        // The dialog is created on the first search and reused afterwards. Each callback path
        // dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        Logger.debug("SearchProductActivity", "PARAMS==>" + data);
    }

    /**
     * The destination follows the current searchType: directories open ProductListActivity and
     * anything else opens ProductDetailActivity. Both receive the item under "Product".
     */
    @Override
    public void onItemClick(ApplyForm item) {
        Intent intent;
        if (searchType.equals("1")) {
            intent = new Intent(this, ProductListActivity.class);
            Logger.debug("SearchProductActivity", "selector==>" + item.getMainKey());
            intent.putExtra("Product", item);
        } else {
            intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("Product", item);
        }

        startActivity(intent);

    }

    @Override
    public void onItemCheck(ApplyForm item) {

    }

    /**
     * Handles search result responses for both directory and product types,
     * parsing results into the appropriate adapter and updating pagination state.
     */
    private class SearchCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String err) {
            // A failed first page clears results, so entries from an earlier keyword do not remain
            // under the new one.
            if (page == 1) {
                if (results.size() > 0) {
                    results.clear();
                    directoryAdapter.setItems(results);
                    productAdapter.setItems(results);
                }
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (err != null && err.length() > 0) {
                // Shows the text after the last "]" of a "[code]message" error.
                Toast.makeText(SearchProductActivity.this, err.substring(err.lastIndexOf("]") + 1, err.length()), Toast.LENGTH_SHORT).show();
            }
            // Only later pages are rolled back; a failed first page keeps page at 1.
            if (page > 1) {
                page--; // the failed page is asked for again on the next scroll
            }
        }

        @Override
        public void onSuccess(Object o) {
            final JSONObject json = (JSONObject) o;
            parseSearchResults(json);
        }

        /**
         * Replies routed here only dismiss the dialog, and results and page are kept.
         */
        public void onEmptyResponse(JSONObject json) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRawSuccess(Object o) {
            onEmptyResponse((JSONObject) o);
        }

        public void parseSearchResults(JSONObject json) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Logger.info("SearchProductActivity", "RES==" + json.toString());

            JSONObject mb = json.optJSONObject("mb");
            // pageCount is refreshed from every reply before the items are parsed.
            pageCount = mb.optInt("pageCount");

            // Each reply is read according to searchType at the moment it arrives: directories
            // come from directorys, products from goodInfoBean.
            if (searchType.equals("1")) {
                JSONArray array = json.optJSONArray("directorys");
                if (array != null) {
                    // Page 1 replaces results and later pages append. A reply without the expected
                    // array leaves results unchanged.
                    if (page == 1) {
                        results.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject directors = array.optJSONObject(i);
                        Logger.debug("SearchProductActivity", directors.toString());
                        ApplyForm item = new ApplyForm();
                        item.setName(directors.optString("name"));
                        item.setId(directors.optString("id"));
                        item.setMainKey(directors.optString("mainKey"));
                        results.add(item);
                    }

                    directoryAdapter.setItems(results);
                }
            } else {
                JSONArray array = json.optJSONArray("goodInfoBean");
                if (array != null) {
                    if (page == 1) {
                        results.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objList = array.optJSONObject(i);
                        ApplyForm item = new ApplyForm();
                        item.setId(objList.optString("stockId"));
                        item.setGoodNo(objList.optString("goodNo"));
                        item.setGoodMessage(objList.optString("goodMessage"));
                        item.setPrice(objList.optString("goodPrice"));
                        item.setGoodNo(objList.optString("goodNo"));
                        item.setGoodType(objList.optString("goodType"));
                        item.setName(objList.optString("goodName"));
                        item.setMainKey(objList.optString("mainKey"));
                        results.add(item);
                    }

                    productAdapter.setItems(results);
                }
            }

            // Also shown on the first page when all results fit on it, for example pageCount 1
            // after page 1.
            if (page >= pageCount)
                Toast.makeText(SearchProductActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
        }
    }
}
