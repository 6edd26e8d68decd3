/*
 * Builds the account screen. On view creation it reads the stored user session, wires the header
 * clicks and fills four grids of menu tiles. Each time the fragment resumes it posts for account
 * data and writes the balance, ID, level and message count into the header. Every tile reports to
 * onDirectoryClick, which picks a screen by the tile's label text; most labels start an activity
 * directly, while the two transfer labels first post a permission check whose callback opens
 * TransferMoneyActivity. Every request body carries the session's userMess and a sign computed by
 * VerifyTool.md5 over that string, posted to the session URL joined with a path from string
 * resources.
 */
package com.zenmetro.kameng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.MeItemAdapter;
import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.OrderRecord;
import com.zenmetro.kameng.model.ReplyItem;
import com.zenmetro.kameng.ui.AccountInfoActivity;
import com.zenmetro.kameng.ui.AccountManagerActvity;
import com.zenmetro.kameng.ui.CircleActivity;
import com.zenmetro.kameng.ui.CircleListActivity;
import com.zenmetro.kameng.ui.CollectActivity;
import com.zenmetro.kameng.ui.FeedBackListActivity;
import com.zenmetro.kameng.ui.InputMoneyActivity;
import com.zenmetro.kameng.ui.MoneyDetailActivity;
import com.zenmetro.kameng.ui.MyOrderActivity;
import com.zenmetro.kameng.ui.MyWalletActivity;
import com.zenmetro.kameng.ui.ServerActivity;
import com.zenmetro.kameng.ui.TransferMoneyActivity;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.zenmetro.kameng.view.DividerDecoration;
import com.zenmetro.kameng.view.HomeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MeFragment extends Fragment
implements View.OnClickListener,OnDirectoryClickListener{

    private HomeRecyclerView moneyRecyclerView;
    private HomeRecyclerView orderRecyclerView;
    private HomeRecyclerView otherRecyclerView;
    private HomeRecyclerView bottomRecyclerView;

    /**
     * Shared by all getInstance calls, so once created the same fragment object and its fields are
     * reused instead of a new fragment being made each time.
     */
    private static MeFragment instance = null;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static MeFragment getInstance(){
        if (instance == null){
            instance = new MeFragment();
        }
        return instance;
    }

    /**
     * Set from UserInfoStore in onCreateView. It supplies userMess for every request body and the
     * base URL that every request path is appended to.
     */
    private ContactDetail userSession;

    private TextView allMoneyText;
    private TextView uIdText;
    private TextView levelText;
    private TextView meMessageText;

    /**
     * Posts for the header data, and AccountInfoCallback.showAccountInfo fills the four header
     * TextViews on success. It is called from onResume, which the lifecycle runs after
     * onCreateView, so userSession and the header views are already set.
     */
    private void loadAccountMessage(){
        HashMap<String,String> requestBody = new HashMap<>();
        requestBody.put("userMess", userSession.getUserMess());
        // The sign is the md5 of exactly the userMess value sent with it, so the two fields must
        // always be built from the same string.
        requestBody.put("sign", VerifyTool.md5(userSession.getUserMess()));
        OkHttpUtil.post(getContext(),userSession.getUrl() + getResources().getString(R.string.accountMessageUrl),
                new AccountInfoCallback(),requestBody);
    }

    /**
     * Five tiles in a five-column grid give a single row. onDirectoryClick dispatches on the label
     * text, so a label renamed here without changing its branch there makes the tile do nothing.
     */
    private List<ReplyItem> buildMoneyMenu(){
        List<ReplyItem> menuItems = new ArrayList<>();
        ReplyItem item1 = new ReplyItem(R.drawable.m_chongzhi,"充值","0");
        ReplyItem item2 = new ReplyItem(R.drawable.m_zhuanzhang,"转账","1");
        ReplyItem item3 = new ReplyItem(R.drawable.m_tixian,"提现","2");
        ReplyItem item4 = new ReplyItem(R.drawable.m_ticheng,"提成","3");
        ReplyItem item5 = new ReplyItem(R.drawable.m_zhuankuan,"转款","4");
        menuItems.add(item1);
        menuItems.add(item2);
        menuItems.add(item3);
        menuItems.add(item4);
        menuItems.add(item5);
        return menuItems;
    }

    /**
     * Order-status tiles. onDirectoryClick maps 成功, 失败, 处理中 and 等待处理 to the state extras "1", "2",
     * "3" and "4", matching the third argument here, while 全部 opens the order list with no state
     * extra.
     */
    private List<ReplyItem> buildOrderMenu(){
        List<ReplyItem> menuItems = new ArrayList<>();
        ReplyItem item1 = new ReplyItem(R.drawable.m_all,"全部","0");
        ReplyItem item2 = new ReplyItem(R.drawable.m_chenggong,"成功","1");
        ReplyItem item3 = new ReplyItem(R.drawable.m_gongneng,"失败","2");
        ReplyItem item4 = new ReplyItem(R.drawable.m_chulizhong,"处理中","3");
        ReplyItem item5 = new ReplyItem(R.drawable.dengdai,"等待处理","4");
        menuItems.add(item1);
        menuItems.add(item2);
        menuItems.add(item3);
        menuItems.add(item4);
        menuItems.add(item5);
        return menuItems;
    }

    /**
     * Eight tiles in a four-column grid fill two rows. The last four all pass "4" as the third
     * argument, so only their labels, which onDirectoryClick matches on, tell them apart.
     */
    private List<ReplyItem> buildOtherMenu(){
        List<ReplyItem> menuItems = new ArrayList<>();
        ReplyItem item1 = new ReplyItem(R.drawable.me_circle,"圈子","0");
        ReplyItem item2 = new ReplyItem(R.drawable.m_zijinmingxi,"资金明细","1");
        ReplyItem item3 = new ReplyItem(R.drawable.m_tousufankui,"投诉反馈","2");
        ReplyItem item4 = new ReplyItem(R.drawable.m_shangpinshoucang,"商品收藏","3");
        ReplyItem item5 = new ReplyItem(R.drawable.m_anquansehzhi,"安全设置","4");
        ReplyItem item6 = new ReplyItem(R.drawable.m_lianxikefu,"联系客服","4");
        ReplyItem item7 = new ReplyItem(R.drawable.m_gerenziliao,"个人资料","4");
        ReplyItem item8 = new ReplyItem(R.drawable.m_more,"更多","4");
        menuItems.add(item1);
        menuItems.add(item2);
        menuItems.add(item3);
        menuItems.add(item4);
        menuItems.add(item5);
        menuItems.add(item6);
        menuItems.add(item7);
        menuItems.add(item8);
        return menuItems;
    }

    /**
     * All four tiles carry the label 敬请期待, whose branch in onDirectoryClick leaves the intent
     * null, so tapping any of them starts nothing.
     */
    private List<ReplyItem> buildBottomMenu(){
        List<ReplyItem> menuItems = new ArrayList<>();
        ReplyItem item1 = new ReplyItem(R.drawable.m_jingxiaoshang,"敬请期待","0");
        ReplyItem item2 = new ReplyItem(R.drawable.m_gonghushang,"敬请期待","1");
        ReplyItem item3 = new ReplyItem(R.drawable.m_vip,"敬请期待","2");
        ReplyItem item4 = new ReplyItem(R.drawable.m_qidai,"敬请期待","3");
        menuItems.add(item1);
        menuItems.add(item2);
        menuItems.add(item3);
        menuItems.add(item4);
        return menuItems;
    }

    /**
     * Caches the header TextViews that showAccountInfo writes into later. It must run before the
     * first account reply arrives, or those fields are still null.
     */
    private void bindViews(View view){
        allMoneyText = (TextView)view.findViewById(R.id.allMoney);
        uIdText = (TextView)view.findViewById(R.id.uId);
        levelText = (TextView)view.findViewById(R.id.level);

        meMessageText = (TextView)view.findViewById(R.id.meMessage);
        // The message count and moneyDetail views go through this fragment's own onClick switch,
        // while account_manager gets its own listener below.
        meMessageText.setOnClickListener(this);

        view.findViewById(R.id.moneyDetail).setOnClickListener(this);
        view.findViewById(R.id.account_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AccountManagerActvity.class));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here; the fragment framework
        // attaches the returned view to its container.
        View root = inflater.inflate(R.layout.fragment_me,null);
        root.findViewById(R.id.allOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MyOrderActivity.class);
                startActivity(i);
            }
        });

        root.findViewById(R.id.addMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), InputMoneyActivity.class);
                startActivity(i);
            }
        });

        // Loaded before the grids and before onResume runs, because loadAccountMessage and the
        // transfer checks in onDirectoryClick both read it.
        userSession = UserInfoStore.getUserInfo(getContext());
        bindViews(root);
        moneyRecyclerView = (HomeRecyclerView)root.findViewById(R.id.moneyRecyclerView);
        // The column count equals the number of money tiles, so all five sit in one row; the order
        // grid below uses the same count for its five tiles.
        moneyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),5));
        moneyRecyclerView.setAdapter(new MeItemAdapter(buildMoneyMenu(),this));

        orderRecyclerView = (HomeRecyclerView)root.findViewById(R.id.orderRecyclerView);
        orderRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),5));
        orderRecyclerView.setAdapter(new MeItemAdapter(buildOrderMenu(),this));

        otherRecyclerView = (HomeRecyclerView)root.findViewById(R.id.otherRecyclerView);
        otherRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        MeItemAdapter adapter = new MeItemAdapter(buildOtherMenu(),this);
        // Style 1 and DividerDecoration are applied only to the two four-column grids, while the
        // five-column grids keep the adapter's default style.
        adapter.setStyle(1);
        otherRecyclerView.setAdapter(adapter);
        otherRecyclerView.addItemDecoration(new DividerDecoration(getContext()));

        bottomRecyclerView = (HomeRecyclerView)root.findViewById(R.id.bottomRecyclerView);
        bottomRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        MeItemAdapter bottomAdapter = new MeItemAdapter(buildBottomMenu(),this);
        bottomAdapter.setStyle(1);
        bottomRecyclerView.setAdapter(bottomAdapter);
        bottomRecyclerView.addItemDecoration(new DividerDecoration(getContext()));
        return root;
    }

    /**
     * Receives taps from all four adapters and picks a target by comparing the item label against
     * fixed strings. Branches that build an intent fall through to the single startActivity at the
     * end. The transfer branches leave intent null and post a check whose callback starts the
     * activity later, and labels with an empty branch or no branch start nothing.
     */
    @Override
    public void onDirectoryClick(ReplyItem item){
        String content = item.getLabel();
        Intent intent = null;
        if (content.equals("充值")){
            intent = new Intent(getContext(),InputMoneyActivity.class);
        } else if (content.equals("转账")){
            //验证是否可以转账
            HashMap<String,String> requestBody = new HashMap<>();
            requestBody.put("userMess", userSession.getUserMess());
            requestBody.put("sign", VerifyTool.md5(userSession.getUserMess()));
            // Only a success reply makes VerifyTransMoneyCallback open TransferMoneyActivity, with
            // flag 0. On failure the server text is shown as a toast and no screen opens.
            OkHttpUtil.post(getContext(),userSession.getUrl() + getResources().getString(R.string.verifyTransMoneyRoleUrl),
                    new VerifyTransMoneyCallback(),requestBody);
        } else if (content.equals("提现")){
            intent = new Intent(getContext(), TransferMoneyActivity.class);
            // Withdrawal needs no server check and opens the same TransferMoneyActivity directly,
            // using flag 2.
            intent.putExtra("flag",2);
        } else if (content.equals("提成")){
            intent = new Intent(getContext(), MoneyDetailActivity.class);
            intent.putExtra("tagStr","提成明细");
        } else if (content.equals("转款")){
            //验证是否可以转款
            HashMap<String,String> requestBody = new HashMap<>();
            requestBody.put("userMess", userSession.getUserMess());
            requestBody.put("sign", VerifyTool.md5(userSession.getUserMess()));
            // Same request shape as the 转账 check but posted to a different path; its callback
            // opens TransferMoneyActivity with flag 1.
            OkHttpUtil.post(getContext(),userSession.getUrl() + getResources().getString(R.string.verifyNotTurnMoneyRoleUrl),
                    new VerifyNotTurnMoneyCallback(),requestBody);
        } else if (content.equals("全部")){
            intent = new Intent(getContext(), MyOrderActivity.class);
        } else if (content.equals("处理中")){
            intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("state","3");
        }  else if (content.equals("等待处理")){
            intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("state","4");
        } else if (content.equals("成功")){
            intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("state","1");
        } else if (content.equals("失败")){
            intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("state","2");
        } else if (content.equals("资金明细")){
            intent = new Intent(getContext(),MoneyDetailActivity.class);
        } else if (content.equals("投诉反馈")){
            intent = new Intent(getContext(),FeedBackListActivity.class);
        } else if (content.equals("圈子")){
            intent = new Intent(getContext(), CircleActivity.class);
        } else if (content.equals("商品收藏")){
            intent = new Intent(getContext(), CollectActivity.class);
        } else if (content.equals("安全设置")){
            intent = new Intent(getContext(),AccountManagerActvity.class);
        } else if (content.equals("联系客服")){
            intent = new Intent(getContext(),ServerActivity.class);
        } else if (content.equals("个人资料")){
            intent = new Intent(getContext(),AccountInfoActivity.class);
        } else if (content.equals("更多")){

        } else if (content.equals("经销商系统")){

        } else if (content.equals("供货商系统")){

        } else if (content.equals("VIP系统")){

        } else if (content.equals("敬请期待")){

        }
        if (intent != null){
            startActivity(intent);
        }
    }

    /**
     * Handles the reply to the 转账 permission check. Its failure handling is the same as in the
     * other two callbacks of this class.
     */
    class VerifyTransMoneyCallback extends OkHttpUtil.Callback{
        @Override
        public void onFailure(Exception e, String response) {
            // Shows only the text after the last ']' of the failure body: for example, "[E01]limit
            // reached" gives the toast "limit reached". With no ']', lastIndexOf returns -1, the
            // start becomes 0 and the whole body is shown. Null or empty bodies show nothing.
            if (response != null && response.length() > 0){
                Toast.makeText(MeFragment.this.getContext(),response.substring(
                        response.lastIndexOf("]")+1,response.length()),Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onSuccess(Object object) {
            onVerifySuccess((JSONObject)object);
        }

        public void handleEmptyResponse(JSONObject response){
        }

        @Override
        public void onRawSuccess(Object object) {
            // The object is cast to JSONObject and passed to a handler with an empty body, so this
            // path opens no screen and changes nothing.
            handleEmptyResponse((JSONObject)object);
        }

        /**
         * The JSON reply is never read: reaching onSuccess is itself the permission, and flag 0
         * marks this route into TransferMoneyActivity.
         */
        public void onVerifySuccess(JSONObject response){
            Intent intent = new Intent(MeFragment.this.getContext(), TransferMoneyActivity.class);
            intent.putExtra("flag",0);
            MeFragment.this.startActivity(intent);
        }
    }

    class VerifyNotTurnMoneyCallback extends OkHttpUtil.Callback{
        @Override
        public void onFailure(Exception e, String response) {
            if (response != null && response.length() > 0){
                Toast.makeText(MeFragment.this.getContext(),response.substring(
                        response.lastIndexOf("]")+1,response.length()),Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onSuccess(Object object) {
            onVerifySuccess((JSONObject)object);
        }

        public void handleEmptyResponse(JSONObject response){
        }

        @Override
        public void onRawSuccess(Object object) {
            handleEmptyResponse((JSONObject)object);
        }

        public void onVerifySuccess(JSONObject response){
            Intent intent = new Intent(MeFragment.this.getContext(), TransferMoneyActivity.class);
            // Flag 1 separates this route from the 转账 route (flag 0) and the 提现 route (flag 2)
            // into the same activity.
            intent.putExtra("flag",1);
            MeFragment.this.startActivity(intent);
        }
    }

    class AccountInfoCallback extends OkHttpUtil.Callback{
        @Override
        public void onFailure(Exception e, String response) {
            if (response != null && response.length() > 0){
                Toast.makeText(MeFragment.this.getContext(),response.substring(
                        response.lastIndexOf("]")+1,response.length()),Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onSuccess(Object object) {
            showAccountInfo((JSONObject)object);
        }

        public void handleEmptyResponse(JSONObject response){
        }

        @Override
        public void onRawSuccess(Object object) {
            handleEmptyResponse((JSONObject)object);
        }

        /**
         * Reads four fields from the nested myMessageInfo object. optString returns an empty
         * string for a missing key, so a missing useMoney shows just "¥" and a missing
         * messageCount shows "()".
         */
        public void showAccountInfo(JSONObject response){
            Logger.info("MeFragment",response.toString());
            JSONObject info = response.optJSONObject("myMessageInfo");
            allMoneyText.setText("¥" + info.optString("useMoney"));
            uIdText.setText("ID：" + info.optString("userNo"));
            levelText.setText("级别：" + info.optString("userLevel"));
            meMessageText.setText("(" + info.optString("messageCount") + ")");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the header data is fetched again every time this fragment
        // comes back to the foreground, including its first display.
        loadAccountMessage();
    }

    /**
     * Handles only the two views that bindViews registered with this fragment; any other id falls
     * to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.meMessage:{
                Intent intent = new Intent(getActivity(), CircleListActivity.class);
                // Passed as the "Circle" extra, so OrderRecord must be Serializable or Parcelable
                // for this putExtra call to compile. The receiving activity reads it under that
                // key.
                OrderRecord o = new OrderRecord("站内信","站长公告、站内资讯","",R.drawable.circle02);
                intent.putExtra("Circle",o);
                startActivity(intent);
            }
            // Each case ends with break, so a tap on meMessage does not also open the wallet.
            break;
            case R.id.moneyDetail:{
                Intent i = new Intent(getContext(), MyWalletActivity.class);
                startActivity(i);
            }
            break;
            default:
                break;
        }
    }
}
