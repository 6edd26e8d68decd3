/*
 * Shows a list of AttachmentInfo entries passed in the launching intent and returns the one the
 * user taps to the caller as an activity result. onCreate registers the activity, builds the
 * adapter and list, then wires the back button. The adapter's click callback puts the chosen item
 * under "MobileFaces", sets RESULT_OK and finishes. The "tag" extra picks the title, and the value
 * "0" also switches the adapter to simple mode.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.SelectorAdapter;
import com.zenmetro.kameng.callback.OnFeatureClickListener;
import com.zenmetro.kameng.model.AttachmentInfo;
import com.zenmetro.kameng.utils.Logger;

import java.util.ArrayList;

public class SelectorMoneyActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    SelectorAdapter adapter;
    Drawable radioDrawable;
    private ArrayList<AttachmentInfo> items;
    private String tag;


    public void registerActivity() {
        AppManager.getInstance().addActivity(this);
    }

    /**
     * 获取布局 Id
     *
     * @return LayoutId
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_selectormoney;
    }


    public void initViews() {
        TextView titleView = (TextView)this.findViewById(R.id.top_title);
        // The "array" extra is cast unchecked; if it is absent, items is null and is handed to the
        // adapter as is.
        items = (ArrayList<AttachmentInfo>) getIntent().getSerializableExtra("array");
        adapter = new SelectorAdapter(new OnFeatureClickListener() {
            @Override
            public void onFeatureClick(AttachmentInfo info) {
                // Logging happens before the null check, so a null click is logged with a null
                // value and then ignored without closing the screen.
                Logger.log("SelectorMoneyActivity","FACE==" + (info != null ? info.getFlowValue() : null));
                if (info != null) {
                    Intent intent = new Intent();
                    intent.putExtra("MobileFaces", info);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        tag = getIntent().getStringExtra("tag");
        // Calling equals on the literal keeps a missing "tag" extra from throwing; any value other
        // than "0", null included, takes the else branch.
        if ("0".equals(tag)) {
            titleView.setText("话费充值");
            adapter.setSimpleMode(true);
        } else {
            titleView.setText("流量充值");
        }
        recyclerView = (RecyclerView)findViewById(R.id.selectRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        radioDrawable = getResources().getDrawable(android.R.drawable.btn_radio);
        radioDrawable.setBounds(0, 0, radioDrawable.getMinimumWidth(), radioDrawable.getMinimumHeight());
        // The items are set on the adapter before it is attached to the RecyclerView.
        adapter.setAttachments(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 绑定监听事件
     */
    public void bindListeners() {
        findViewById(R.id.btn_goback).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the AppManager singleton before the views and the back-button listener
        // are set up.
        this.registerActivity();
        this.initViews();
        this.bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is bound to this listener, so any other id falls through without
        // action.
        switch (v.getId()) {
            case R.id.btn_goback:
                finish();
                break;
        }
    }


}
