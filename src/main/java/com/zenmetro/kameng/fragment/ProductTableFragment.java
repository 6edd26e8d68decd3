/*
 * Shows a two-level product category browser: a left list of top-level directories and a right
 * list holding the children of the selected one. Each resume posts for the top-level list, and
 * MenuListCallback refills the left list, marks its first entry selected and at once requests that
 * entry's children, which ChildDirectoryCallback puts into the right list. Tapping a left entry
 * reloads the right list for that entry, and tapping a right entry opens ProductListActivity with
 * it. The two list fields are created in bindViews and refilled in place by the callbacks, so
 * onCreateView must have run before any reply arrives.
 */
package com.zenmetro.kameng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.CategoryAdapter;
import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.ui.ProductListActivity;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTableFragment extends Fragment
implements OnItemChangeListener{

    /**
     * Created on first use and then reused, so every caller shares one fragment and its category
     * lists.
     */
    private static ProductTableFragment instance = null;
    public static ProductTableFragment getInstance(){
        if (instance == null){
            instance = new ProductTableFragment();
        }
        return instance;
    }

    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;

    private CategoryAdapter leftAdapter;
    private CategoryAdapter rightAdapter;

    /**
     * Reads the session from UserInfoStore anew on every call instead of keeping it in a field.
     */
    private void loadMenuList(){
        HashMap<String,String> requestBody = new HashMap<>();
        ContactDetail contactDetail = UserInfoStore.getUserInfo(getContext());
        requestBody.put("userMess", contactDetail.getUserMess());
        requestBody.put("sign", VerifyTool.md5(contactDetail.getUserMess()));
        OkHttpUtil.post(getContext(),contactDetail.getUrl() + getResources().getString(R.string.menuList_url),
                new MenuListCallback(),requestBody);
        Logger.debug("ProductTableFragment",contactDetail.getUrl() +
                getResources().getString(R.string.menuList_url));
        // only the parameter names are logged, the values carry the user's credentials
        Logger.debug("ProductTableFragment",requestBody.keySet().toString());
    }

    private void bindViews(View root){
        leftRecyclerView = (RecyclerView)root.findViewById(R.id.leftRecyclerView);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The left adapter sends clicks to LeftItemClickListener, which loads child directories.
        // The right adapter sends clicks to the fragment itself, whose onItemClick opens the
        // product list.
        leftAdapter = new CategoryAdapter(true,new LeftItemClickListener());
        leftRecyclerView.setAdapter(leftAdapter);

        rightRecyclerView = (RecyclerView)root.findViewById(R.id.rightRecyclerView);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        rightAdapter = new CategoryAdapter(false,this);
        rightRecyclerView.setAdapter(rightAdapter);
        // Both lists are created once per view and afterwards only cleared and refilled, so each
        // adapter receives the same list object on every refresh.
        leftCategories = new ArrayList<ApplyForm>();
        rightCategories = new ArrayList<ApplyForm>();
    }

    private List<ApplyForm> leftCategories;
    private List<ApplyForm> rightCategories;

    @Override
    public void onItemCheck(ApplyForm form) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the category screen layout, hiding its back button and setting its title to
        // R.string.table.
        View root = inflater.inflate(R.layout.activity_product_type,null);
        root.findViewById(R.id.btn_goback).setVisibility(View.GONE);
        ((TextView)root.findViewById(R.id.top_title)).setText(R.string.table);
        bindViews(root);
        return root;
    }

    /**
     * Called only by the right adapter. The chosen ApplyForm travels under the "Product" extra, so
     * it must be Serializable or Parcelable.
     */
    @Override
    public void onItemClick(ApplyForm form){
        Intent intent = new Intent(getContext(), ProductListActivity.class);
        intent.putExtra("Product",form);
        startActivity(intent);
    }

    class MenuListCallback extends OkHttpUtil.Callback{
        @Override
        public void onFailure(Exception e, String response) {
            // Shows the text after the last ']' of the body, or the whole body if it has none.
            // Only null is filtered out here, so an empty body still produces a toast.
            if (response != null){
                Toast.makeText(ProductTableFragment.this.getContext(),response.substring(
                        response.lastIndexOf("]")+1,response.length()),Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Object object) {
            handleMenuList((JSONObject)object);
        }

        public void handleEmptyResponse(JSONObject response){
        }

        @Override
        public void onRawSuccess(Object object) {
            handleEmptyResponse((JSONObject)object);
        }

        /**
         * When the "directorys" array is missing, nothing changes and the previous lists stay on
         * screen. Otherwise the first entry is marked selected and its id and mainKey are kept so
         * the right list can load at once: entries A, B, C select A and request A's children. With
         * an empty array the loop never runs, so id and mainKey stay null and the child request is
         * still sent with them.
         */
        public void handleMenuList(JSONObject response){
            JSONArray directories = response.optJSONArray("directorys");
            String mainKey = null,id = null;
            if (directories != null){
                leftCategories.clear();
                for (int i = 0;i < directories.length();i++){
                    JSONObject obj = directories.optJSONObject(i);
                    ApplyForm form = new ApplyForm();
                    if (i == 0){
                        id = directories.optJSONObject(0).optString("id");
                        mainKey = directories.optJSONObject(0).optString("mainKey");
                        form.setSelected(true);
                    }
                    form.setName(obj.optString("name"));
                    form.setId(obj.optString("id"));
                    form.setMainKey(obj.optString("mainKey"));
                    leftCategories.add(form);
                }
                leftAdapter.setItems(leftCategories);
                loadChildDirectories(id,mainKey);
            }
        }
    }

    /**
     * The sign covers userMess followed directly by the parent id: userMess "u1" and id "7" sign
     * md5 of "u17", while a null id adds the text "null". mainKey is sent but not included in the
     * sign.
     */
    void loadChildDirectories(String id,String mainKey){
        HashMap<String,String> requestBody = new HashMap<>();
        ContactDetail contactDetail = UserInfoStore.getUserInfo(getContext());
        requestBody.put("userMess",contactDetail.getUserMess());
        requestBody.put("parentId",id);
        requestBody.put("sign", VerifyTool.md5(contactDetail.getUserMess() + id));
        requestBody.put("mainKey",mainKey);
        OkHttpUtil.post(getContext(),contactDetail.getUrl() + getResources().getString(R.string.childDirListUrl),
                new ChildDirectoryCallback(),requestBody);
    }

    class ChildDirectoryCallback extends OkHttpUtil.Callback{
        @Override
        public void onFailure(Exception e, String response) {
            if (response != null){
                Toast.makeText(ProductTableFragment.this.getContext(),response.substring(
                        response.lastIndexOf("]")+1,response.length()),Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Object object) {
            handleChildDirectories((JSONObject)object);
        }

        public void handleEmptyResponse(JSONObject response){
        }

        @Override
        public void onRawSuccess(Object response) {
            handleEmptyResponse((JSONObject)response);
        }

        /**
         * Replaces the right list with the children in the order of the reply. A missing array
         * leaves the previous children on screen.
         */
        public void handleChildDirectories(JSONObject response){
            JSONArray directories = response.optJSONArray("directorys");
            if (directories != null){
                rightCategories.clear();
                for (int i = 0;i < directories.length();i++){
                    JSONObject obj = directories.optJSONObject(i);
                    ApplyForm form = new ApplyForm();
                    form.setName(obj.optString("name"));
                    form.setId(obj.optString("id"));
                    form.setMainKey(obj.optString("mainKey"));
                    rightCategories.add(form);
                }
                rightAdapter.setItems(rightCategories);
            }
        }
    }

    /**
     * A left click only reloads the right list; this listener does not itself change which left
     * entry is marked selected.
     */
    class LeftItemClickListener implements OnItemChangeListener{
        @Override
        public void onItemCheck(ApplyForm form) {

        }

        @Override
        public void onItemClick(ApplyForm form) {
            loadChildDirectories(form.getId(),form.getMainKey());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also resets the selection to the first top-level entry
        // and reloads that entry's children.
        loadMenuList();
    }
}
