/*
 * Builds the recommendation screen: a row of hot-search labels and a four-column grid of
 * directories, both fetched again from the server on every onResume. Each load posts the session's
 * userMess with its MD5 sign through OkHttpUtil. An inner callback parses the JSON reply and puts
 * the results into the views bound in onCreateView, so those views and userSession must exist
 * before any reply arrives. A tap on a label or a grid cell opens ProductListActivity with an
 * ApplyForm carrying the item's id and mainKey. The header buttons open the type, message and
 * search screens.
 */
package com.zenmetro.kameng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.DirectoryAdapter;
import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.OrderRecord;
import com.zenmetro.kameng.model.ReplyItem;
import com.zenmetro.kameng.ui.CircleListActivity;
import com.zenmetro.kameng.ui.ProductListActivity;
import com.zenmetro.kameng.ui.ProductTypeActivity;
import com.zenmetro.kameng.ui.SearchProductActivity;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.zenmetro.kameng.view.MultipleTextViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements OnClickListener,
        OnDirectoryClickListener, MultipleTextViewGroup.OnTextItemClickListener {
    /**
     * Stored session, assigned in onCreateView; loadHotSearch and the directory parser build URLs
     * from its base URL.
     */
    ContactDetail userSession;
    private RecyclerView directoryRecycler;
    private MultipleTextViewGroup hotSearchGroup;
    /**
     * Hot-search items in display order; whenever parseHotSearch fills it, index 0 is the header
     * label, so a view position from the label group maps straight into this list.
     */
    private List<ReplyItem> directoryList;
    private static RecommendFragment instance = null;

    /**
     * Creates one shared instance on the first call and returns that same object on every later
     * call; there is no synchronization.
     */
    public static RecommendFragment getInstance() {
        if (instance == null) {
            instance = new RecommendFragment();
        }
        return instance;
    }

    /**
     * Handles the recommended-directory reply; on success the parsed items are placed in a new
     * adapter that replaces the grid's adapter.
     */
    class DirectoryCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception e, String message) {
            // Shows only the text after the last ']'. For example, "[E1]Timeout" shows "Timeout".
            // A message with no ']' gives -1 + 1 = 0, so the whole text is shown, and a null
            // message shows nothing.
            if (message != null) {
                Toast.makeText(RecommendFragment.this.getContext(), message.substring(message.lastIndexOf("]") + 1,
                        message.length()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object response) {
            // The cast assumes the reply is a JSONObject; any other type throws ClassCastException
            // here.
            JSONObject obj = (JSONObject) response;
            parseDirectories(obj);

        }

        @Override
        public void onRawSuccess(Object response) {
            // Raw replies go to onDirectoriesLoaded, which is empty, so they leave the grid
            // unchanged.
            onDirectoriesLoaded((JSONObject) response);
        }

        public void parseDirectories(JSONObject obj) {
            Logger.d("RecommendFragment", obj.toString());
            // Reads the same "directorys" key as the hot-search reply; a missing or empty array
            // skips the block and leaves the current adapter in place.
            JSONArray directoriesArr = obj.optJSONArray("directorys");
            if (directoriesArr != null && directoriesArr.length() > 0) {
                List<ReplyItem> orderRecords = new ArrayList<ReplyItem>();
                for (int i = 0; i < directoriesArr.length(); i++) {
                    JSONObject temp = directoriesArr.optJSONObject(i);
                    ReplyItem replyItem = new ReplyItem();
                    replyItem.setLabel(temp.optString("name"));
                    replyItem.setId(temp.optString("id"));
                    replyItem.setMainKey(temp.optString("mainKey"));
                    replyItem.setIcon(-1);
                    String tpUrl = temp.optString("imageUrl");
                    // optString yields "" for a missing key, so only a non-empty path gets the
                    // session base URL and a '/' put in front of it; base "B" and path "img/a.png"
                    // give "B/img/a.png".
                    if (tpUrl != null && tpUrl.length() > 0) {
                        replyItem.setImageUrl(userSession.getUrl() + "/" + tpUrl);
                    }
                    orderRecords.add(replyItem);
                }
                // A fresh adapter is built on each load with this fragment as its click listener,
                // so grid taps arrive in onDirectoryClick.
                DirectoryAdapter adapter = new DirectoryAdapter(orderRecords,
                        RecommendFragment.this);
                directoryRecycler.setAdapter(adapter);
            }
        }

        public void onDirectoriesLoaded(JSONObject obj){
        }
    }

    /**
     * 加载推荐目录列表
     */
    private void loadDirectories() {
        // Reads the stored session again here instead of using the cached userSession.
        ContactDetail contactDetail = UserInfoStore.getUserInfo(getContext());
        String url = contactDetail.getUrl() + getResources().getString(R.string.recommendDirectorysUrl);

        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", contactDetail.getUserMess());
        // sign is the MD5 of userMess, so both parameters come from the same value.
        params.put("sign", VerifyTool.md5(contactDetail.getUserMess()));
        Logger.d("RecommendFragment", params.toString());
        Logger.d("RecommendFragment", url);
        // The post is asynchronous; the result arrives in DirectoryCallback.
        OkHttpUtil.post(getContext(), url,
                new DirectoryCallback(), params);
    }

    /**
     * Handles the hot-search reply and refills directoryList, which onItemClick indexes by view
     * position.
     */
    class HotSearchCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception e, String message) {
            if (message != null && message.length() > 0) {
                Toast.makeText(RecommendFragment.this.getContext(), message.substring(message.lastIndexOf("]") + 1, message.length()),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object response) {
            JSONObject obj = (JSONObject) response;
            parseHotSearch(obj);
        }

        @Override
        public void onRawSuccess(Object response) {
            onHotSearchLoaded((JSONObject) response);
        }

        public void parseHotSearch(JSONObject obj) {
            Logger.d("RecommendFragment", obj.toString());
            JSONArray directoriesArr = obj.optJSONArray("directorys");
            if (directoriesArr != null && directoriesArr.length() > 0) {
                // 填充热门搜索数据
                if (directoryList == null) {
                    directoryList = new ArrayList<ReplyItem>();
                }else{
                    // On a reload the list is cleared in place. This branch runs only when the new
                    // array is non-empty, so a failed or empty reply keeps the previous labels.
                    directoryList.clear();
                }
                // Position 0 is a header entry with an empty id and a fixed colour. With three
                // server items the list holds four entries, and server item i sits at position i +
                // 1.
                ReplyItem replyItem = new ReplyItem();
                replyItem.setId("");
                replyItem.setColour("#FF9000");
                replyItem.setLabel("热门搜索:");
                directoryList.add(replyItem);
                for (int i = 0; i < directoriesArr.length(); i++) {
                    JSONObject temp = directoriesArr.optJSONObject(i);

                    ReplyItem replyItem2 = new ReplyItem();
                    replyItem2.setId(temp.optString("id"));
                    replyItem2.setColour(temp.optString("color"));
                    replyItem2.setLabel(temp.optString("name"));
                    replyItem2.setMainKey(temp.optString("mainKey"));
                    directoryList.add(replyItem2);
                }
                // Shown only after the header and every server item have been added.
                hotSearchGroup.setHomeItems(directoryList);
            }
        }

        public void onHotSearchLoaded(JSONObject obj){
            // Raw replies are only logged; they do not touch directoryList or the label group.
            Logger.d("RecommendFragment", obj.toString());
        }
    }

    /**
     * 加载热门搜索数据
     */
    private void loadHotSearch() {
        // Uses the cached userSession, so it must run after onCreateView has set it; the local
        // named workPhone holds userMess.
        HashMap<String, String> params = new HashMap<>();
        String workPhone = userSession.getUserMess();
        params.put("userMess", workPhone);
        params.put("sign", VerifyTool.md5(workPhone));
        OkHttpUtil.post(getContext(), userSession.getUrl() + getResources().getString(
                R.string.homeHotSearchUrl), new HotSearchCallback(), params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, null);
        view.findViewById(R.id.btn_menu).setOnClickListener(this);
        view.findViewById(R.id.btn_message).setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        hotSearchGroup = (MultipleTextViewGroup) view.findViewById(R.id.mMultipleTextViewGroup);
        hotSearchGroup.setOnMultipleTVItemClickListener(this);
        // Set before any load, because both requests start in onResume, which runs after this
        // method.
        userSession = UserInfoStore.getUserInfo(getContext());
        directoryRecycler = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        // The directory grid shows four cells per row.
        directoryRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the label group and indexes directoryList, including the header at
        // index 0.
        ReplyItem replyItem = directoryList.get(position);
        // The header is skipped by comparing labels, so a server item with that same label is
        // ignored too.
        if(!replyItem.getLabel().equals("热门搜索:")){
            Intent intent = new Intent(getContext(), ProductListActivity.class);
            ApplyForm product = new ApplyForm();
            // The detail text marks the request as coming from hot search; onDirectoryClick leaves
            // the detail unset.
            product.setDetail("热门搜索");
            product.setId(replyItem.getId());
            product.setMainKey(replyItem.getMainKey());
            intent.putExtra("Product", product);
            startActivity(intent);
        }
    }

    @Override
    public void onDirectoryClick(ReplyItem replyItem) {
        Intent intent = new Intent(getContext(), ProductListActivity.class);
        ApplyForm product = new ApplyForm();
        product.setId(replyItem.getId());
        product.setMainKey(replyItem.getMainKey());
        intent.putExtra("Product", product);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists reload on every resume, so coming back from another screen refreshes them.
        // The two requests are independent and may finish in either order.
        loadHotSearch();
        loadDirectories();
    }

    @Override
    public void onClick(View v) {
        // Stays null for an unmatched view id, so the check below starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_menu:
                intent = new Intent(getActivity(), ProductTypeActivity.class);
                break;
            case R.id.btn_message:
                intent = new Intent(getActivity(),
                        CircleListActivity.class);
                // The message screen is given a fixed OrderRecord built here, not one from the
                // server.
                OrderRecord circle = new OrderRecord("站内信", "站长公告、站内资讯", "",
                        R.drawable.circle02);
                intent.putExtra("Circle", circle);
                break;
            case R.id.btn_search:
                intent = new Intent(getActivity(), SearchProductActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
