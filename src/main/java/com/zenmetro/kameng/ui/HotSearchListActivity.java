/*
 * Loads the child directory list for the product passed in the intent, reusing the parent screen
 * with its left list hidden. Without a product, only `userMess` is sent.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.view.View;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

public class HotSearchListActivity extends ProductTypeActivity {
    @Override
    protected void loadMenu() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", session.getUserMess());
        ApplyForm product = (ApplyForm) getIntent().getSerializableExtra("Product");
        if (product != null) {
            params.put("parentId", product.getId());
            params.put("mainKey", product.getMainKey());
        }
        // The sign covers `userMess` plus the product id, or `userMess` alone when there is no
        // product.
        params.put("sign", VerifyTool.md5(session.getUserMess() + (product != null ? product.getId() : "")));
        OkHttpUtil.post(this, session.getUrl() + getResources().getString(R.string.childDirListUrl), new DirectoryCallback(), params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftRecyclerView.setVisibility(View.GONE);
    }
}
