/*
 * Lets the user either look up a server by host name or pick one already stored, and hands the
 * chosen entry back to the caller as an activity result. In add mode, fetchServerUrl posts the
 * typed host to a fixed path under that host, and ServerUrlCallback turns the reply into a
 * one-item list. In selector mode the list comes from RemindDao.loadAll instead. Either way, a tap
 * in onItemClick finishes with the tapped NameValue under the key "URLBen", which LoginActivity
 * reads in onActivityResult.
 */
package com.zenmetro.kameng;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.adapter.ServerUrlAdapter;
import com.zenmetro.kameng.database.RemindDao;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.NameValue;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddServerUrlActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private LoadingDialog progressDialog;
    private ListView listView = null;
    private EditText urlEditText = null;
    private ServerUrlAdapter serverUrlAdapter;
    /**
     * Backs the list: in selector mode it holds the stored entries, and in add mode the single
     * entry built from the last successful lookup.
     */
    private List<NameValue> serverUrls;

    private String serverUrl = null;

    public void initViews(){
        urlEditText = (EditText)findViewById(R.id.ed_url);
        listView = (ListView)findViewById(R.id.listView);

        findViewById(R.id.btn_goback).setOnClickListener(this);
        findViewById(R.id.addServer).setOnClickListener(this);

        serverUrlAdapter = new ServerUrlAdapter(this);

        TextView titleView = (TextView)findViewById(R.id.top_title);
        // LoginActivity sets the Selector extra only for its server-button request, so the
        // add-button request arrives here with it false and opens in add mode.
        boolean isSelector = getIntent().getBooleanExtra("Selector",false);
        if (isSelector){
            titleView.setText("选择主站");
            findViewById(R.id.parentView).setVisibility(View.GONE);

            serverUrls = RemindDao.loadAll(this);
            // With nothing stored, the method returns before the adapter and item listener are
            // attached, so the list stays empty and nothing can be picked.
            if (serverUrls == null || serverUrls.size()<=0){
                Toast.makeText(this,"请先搜索添加主站！",Toast.LENGTH_SHORT).show();
                return;
            }
            serverUrlAdapter.setItems(serverUrls);
        }else{
            titleView.setText("添加主站");
            serverUrls = new ArrayList<>();
        }

        listView.setAdapter(serverUrlAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addserverurl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addServer:{
                String addUrl = urlEditText.getText().toString().trim();
                if (addUrl.isEmpty()||addUrl.trim().length()<=0){
                    Toast.makeText(this,"请输入主站域名",Toast.LENGTH_LONG).show();
                }else{
                    fetchServerUrl(addUrl);
                }
                break;
            }
            case R.id.btn_goback:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        serverUrl = "http://www.portal.example/app/getUrl_android.app";

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NameValue data = (NameValue) parent.getAdapter().getItem(position);
        if (data!=null){
            Intent intent = new Intent();
            // The entry travels as a serializable extra. LoginActivity stores it with
            // RemindDao.insertIfAbsent only for the add-mode request, because selector entries
            // already came from RemindDao.
            intent.putExtra("URLBen",data);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * 输入服务器地址，获取服务器接口返回的参数
     *
     * @param url
     */
    private void fetchServerUrl(String url) {
        try {
            serverUrl = url+"/app/getUrl_android.app";
            if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")){
                serverUrl = "http://"+serverUrl;
            }
            Log.i("AddServerUrlActivity","addUrl=="+serverUrl);
            Map<String, String> params = new HashMap<>();
            // Both parameters use the raw input, not the built endpoint, so sign is the MD5 of
            // exactly what the user typed after trimming.
            params.put("mainUrl", url);
            params.put("sign", VerifyTool.md5(url));
            Log.i("AddServerUrlActivity","params=="+params.toString());
            OkHttpUtil.post(this,serverUrl,new ServerUrlCallback(),params);
            // The dialog is created once and reused across lookups; every callback path below
            // dismisses it.
            if (progressDialog==null) progressDialog = new LoadingDialog(this);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown( keyCode, event );
    }

    class ServerUrlCallback extends OkHttpUtil.Callback{

        /**
         * The response argument is ignored; this only closes the dialog.
         */
        public void dismissDialog(JSONObject response){
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(Object o) {
            dismissDialog((JSONObject)o);
        }

        @Override
        public void onRawSuccess(Object o) {
            handleResponse((JSONObject)o);
        }

        public void handleResponse(JSONObject response) {
            super.onRawSuccess(response);
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Log.i("AddServerUrlActivity","response=="+response.toString());
            // A reply without a gb object leaves the list as it was; the dialog has already been
            // closed by then.
            JSONObject object = response.optJSONObject("gb");
            if (object == null) return;

            Log.i("AddServerUrlActivity","OBJ=="+object.toString());
            String url= object.optString("url");
            String name = object.optString("mainName");

            NameValue command = new NameValue(name,url);

            // The list is replaced rather than appended, so each lookup shows at most one entry.
            if (serverUrls!=null){
                serverUrls.clear();
            }else{
                serverUrls = new ArrayList<>();
            }
            serverUrls.add(command);
            serverUrlAdapter.setItems(serverUrls);
        }

        @Override
        public void onFailure(Exception exception, String msg) {
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (msg!=null){
                // Keeps the span from the first [ to the last ], inclusive; for example, [E1]text
                // shows [E1].
                msg = msg.substring(msg.indexOf("["),msg.lastIndexOf("]")+1);
                Toast.makeText(AddServerUrlActivity.this,msg,Toast.LENGTH_SHORT).show();
            }

        }
    }
}
