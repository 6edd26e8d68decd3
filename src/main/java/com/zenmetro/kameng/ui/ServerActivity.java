/*
 * Builds a customer-contact list from a server response and acts on taps: QQ rows start a
 * conversation through the Tencent SDK, phone rows open the dialer, and address rows do nothing.
 * onCreate creates an empty list that the adapter shares, then posts an empty parameter map to the
 * user's base URL joined with the serverUrl resource. ServiceCallback fills that same list from
 * the "customerService" object and hands it back to the adapter. On failure, it shows the text of
 * the server message that follows the last "]".
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.ServiceAdapter;
import com.zenmetro.kameng.callback.OnMaterialClickListener;
import com.zenmetro.kameng.model.ItemInfo;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.view.DividerDecoration;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServerActivity extends BaseActivity implements OnMaterialClickListener {
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    List<ItemInfo> serviceItems;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server;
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
        TextView titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("联系客服");
        recyclerView = (RecyclerView)findViewById(R.id.serverRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this));
        // serviceItems is the one list shared by the adapter and parseServices; parseServices
        // appends to it, so a second response would add rows rather than replace them.
        serviceItems = new ArrayList<ItemInfo>();
        adapter = new ServiceAdapter(serviceItems, this);
        recyclerView.setAdapter(adapter);
        // The endpoint is the stored user's base URL followed by a string resource, and the
        // request carries no parameters.
        String name = UserInfoStore.getUserInfo(this).getUrl() + getResources().getString(R.string.serverUrl);
        HashMap<String, String> params = new HashMap<String, String>();
        OkHttpUtil.post(this, name, new ServiceCallback(),params);
    }

    /**
     * Created on the first QQ tap and reused for later taps.
     */
    private Tencent qqApi;

    @Override
    public void onMaterialClick(ItemInfo info) {
        String code = info.getType();// 0 QQ,1 电话,2 无
        if (code.equals("0")) {
            if (qqApi == null) {
                qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }
            // Any non-zero return is treated as failure and shown with its code in a long toast.
            int ret = qqApi.a(this,"wpa",info.getNumber(),"");
            if (ret != 0) {
                Toast.makeText(getApplicationContext(), "start WPA conversation failed. error:" + ret, Toast.LENGTH_LONG).show();
            }
        } else if (code.equals("1")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills the dialer with the number; the user still places the call.
            Uri data = Uri.parse("tel:" + info.getNumber());
            intent.setData(data);
            startActivity(intent);
        }
    }

    private class ServiceCallback extends OkHttpUtil.Callback {
        @Override
        public void onFailure(Exception ex, String s) {
            if (s != null && s.length() > 0) {
                // Shows only the text after the last "]". With no "]", lastIndexOf gives -1 and
                // the whole string is shown. For example, "[E12]timeout" becomes "timeout".
                Toast.makeText(ServerActivity.this, s.substring(s.lastIndexOf("]") + 1, s.length()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object o) {
            parseServices((JSONObject)o);
        }

        public void onRawResult(JSONObject jsonObject) {
        }

        @Override
        public void onRawSuccess(Object o) {
            onRawResult((JSONObject)o);
        }

        public void parseServices(JSONObject jsonObject) {
            // Precondition: the response holds a "customerService" object. optJSONObject returns
            // null otherwise, and the next line would then throw.
            JSONObject object = jsonObject.optJSONObject("customerService");
            String rawQQ = object.optString("serviceQq");
            // Each QQ field is a comma-separated list, and every number becomes its own row:
            // "111,222" yields two rows. A missing or empty field still yields one row with an
            // empty number, because splitting "" gives one empty string.
            String[] arrayQQ = rawQQ.split(",");
            for(int i=0;i<arrayQQ.length;i++) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.setType("0");
                itemInfo.setIcon(R.drawable.server_qq);
                itemInfo.setLabel("客服QQ"+arrayQQ[i]);
                itemInfo.setNumber(arrayQQ[i]);
                serviceItems.add(itemInfo);
            }
            // The same pattern repeats for the business, top-up and complaint QQ fields, so rows
            // always appear in this fixed group order.
            rawQQ = object.optString("businessQq");
            arrayQQ = rawQQ.split(",");
            for(int i=0;i<arrayQQ.length;i++) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.setType("0");
                itemInfo.setIcon(R.drawable.server_qq);
                itemInfo.setLabel("业务QQ"+arrayQQ[i]);
                itemInfo.setNumber(arrayQQ[i]);
                serviceItems.add(itemInfo);
            }
            rawQQ = object.optString("addMoneyQq");
            arrayQQ = rawQQ.split(",");
            for(int i=0;i<arrayQQ.length;i++) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.setType("0");
                itemInfo.setIcon(R.drawable.server_qq);
                itemInfo.setLabel("加款QQ"+arrayQQ[i]);
                itemInfo.setNumber(arrayQQ[i]);
                serviceItems.add(itemInfo);
            }
            rawQQ = object.optString("complaintQq");
            arrayQQ = rawQQ.split(",");
            for(int i=0;i<arrayQQ.length;i++) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.setType("0");
                itemInfo.setIcon(R.drawable.server_qq);
                itemInfo.setLabel("投诉QQ" + arrayQQ[i]);
                itemInfo.setNumber(arrayQQ[i]);
                serviceItems.add(itemInfo);
            }
            // Phone fields are taken whole, one row each, with no splitting on commas.
            String  serviceTel = object.optString("serviceTel");
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.setType("1");
            itemInfo.setIcon(R.drawable.tel);
            itemInfo.setLabel("客服电话"+serviceTel);
            itemInfo.setNumber(serviceTel);
            serviceItems.add(itemInfo);

            String  businessTel = object.optString("businessTel");
            itemInfo = new ItemInfo();
            itemInfo.setType("1");
            itemInfo.setIcon(R.drawable.tel);
            itemInfo.setLabel("业务电话"+businessTel);
            itemInfo.setNumber(businessTel);
            serviceItems.add(itemInfo);

            String  addMoneyTel = object.optString("addMoneyTel");
            itemInfo = new ItemInfo();
            itemInfo.setType("1");
            itemInfo.setIcon(R.drawable.tel);
            itemInfo.setLabel("加款电话"+addMoneyTel);
            itemInfo.setNumber(addMoneyTel);
            serviceItems.add(itemInfo);

            String  address = object.optString("address");
            itemInfo = new ItemInfo();
            itemInfo.setType("2");
            // Icon 0 means the address row has no drawable resource, and its number stays empty.
            itemInfo.setIcon(0);
            itemInfo.setLabel("联系地址："+address);
            itemInfo.setNumber("");
            serviceItems.add(itemInfo);


            // Hands the adapter the same list instance it was constructed with.
            adapter.setItems(serviceItems);
        }

    }
}
