/*
 * Shows a fixed two-entry menu (community and site messages), plus a news line whose title and id
 * are read from static fields on HomeFragment. Tapping a menu entry opens CircleListActivity and
 * tapping the news line opens CircleDetailActivity; both get an OrderRecord under the key
 * "Circle". No network request is made here and pull-to-refresh is turned off.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.CircleAdapter;
import com.zenmetro.kameng.callback.OnCircleClickListener;
import com.zenmetro.kameng.fragment.HomeFragment;
import com.zenmetro.kameng.model.OrderRecord;

import java.util.ArrayList;
import java.util.List;

public class CircleActivity extends BaseActivity implements OnCircleClickListener {
    private RecyclerView recyclerView;
    private CircleAdapter circleAdapter;

    /**
     * Built locally on every call: both entries have the same subtitle, an empty third argument
     * and their own icon, and they appear in the order they are added.
     */
    private List<OrderRecord> buildCircleList() {
        List<OrderRecord> records = new ArrayList<>();
        OrderRecord communityCircle = new OrderRecord("平台社区", "站长公告、站内资讯", "",
                R.drawable.circle01);

        OrderRecord messageCircle = new OrderRecord("站内信", "站长公告、站内资讯", "",
                R.drawable.circle02);

        records.add(communityCircle);
        records.add(messageCircle);

        return records;
    }

    @Override
    public void onItemClick(OrderRecord record) {
        Intent intent = new Intent(CircleActivity.this, CircleListActivity.class);
        // The tapped record itself is passed on, so the next screen gets its title, subtitle and
        // icon.
        intent.putExtra("Circle", record);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SwipeRefreshLayout) findViewById(R.id.topRefresh)).setEnabled(false);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.circle);
        TextView newsTextView = (TextView) findViewById(R.id.news);
        // Reads HomeFragment.newsTitle once, when the screen is created; a later change to that
        // field is not shown until the activity is created again.
        newsTextView.setText(HomeFragment.newsTitle);
        newsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleActivity.this, CircleDetailActivity.class);
                OrderRecord record = new OrderRecord();
                // The record carries only the news id and a null tag, which is how it differs from
                // the records passed for the menu entries.
                record.setTag(null);
                record.setId(HomeFragment.newsId);
                intent.putExtra("Circle", record);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.CircleRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        circleAdapter = new CircleAdapter(this, "CircleFragment");
        recyclerView.setAdapter(circleAdapter);
        // The adapter gets the two fixed entries once; tapped items reach onItemClick through this
        // activity as OnCircleClickListener.
        circleAdapter.setItems(buildCircleList());
    }
}
