/*
 * Builds the home screen: a banner carousel, a fixed eight-entry menu grid, up to four recommended
 * directories, a row of hot-search tags, the latest news headline and a list of new goods.
 * onCreateView binds the views, reads the stored user info and requests the banner once. onResume
 * requests the other four sections again on every resume. Each request posts the user's userMess
 * (and usually a sign built with VerifyTool.md5) to the stored base URL plus a path from string
 * resources. A matching inner callback parses the JSON reply and fills views or fields that the
 * click handlers read later.
 */
package com.zenmetro.kameng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.adapter.HomeGameAdapter;
import com.zenmetro.kameng.adapter.HomeProductAdapter;
import com.zenmetro.kameng.adapter.ViewFlowAdapter;
import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.OrderRecord;
import com.zenmetro.kameng.model.Remark;
import com.zenmetro.kameng.model.ReplyItem;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.ui.CircleDetailActivity;
import com.zenmetro.kameng.ui.CircleListActivity;
import com.zenmetro.kameng.ui.CollectActivity;
import com.zenmetro.kameng.ui.FeedBackListActivity;
import com.zenmetro.kameng.ui.InputMoneyActivity;
import com.zenmetro.kameng.ui.MoneyDetailActivity;
import com.zenmetro.kameng.ui.MyOrderActivity;
import com.zenmetro.kameng.ui.PhoneInputMoneyActivity;
import com.zenmetro.kameng.ui.ProductDetailActivity;
import com.zenmetro.kameng.ui.ProductListActivity;
import com.zenmetro.kameng.ui.ProductTypeActivity;
import com.zenmetro.kameng.ui.SearchProductActivity;
import com.zenmetro.kameng.ui.WebActivity;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.ScreenUtils;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.zenmetro.kameng.view.CircleFlowIndicator;
import com.zenmetro.kameng.view.HomeRecyclerView;
import com.zenmetro.kameng.view.MultipleTextViewGroup;
import com.zenmetro.kameng.view.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代表主页面
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        OnDirectoryClickListener,MultipleTextViewGroup.OnTextItemClickListener, OnItemChangeListener {

    /**
     * Static, so all instances share it. NewsCallback sets it from the first news entry and the
     * tv_news click passes it on; it stays null until a news reply with at least one entry
     * arrives.
     */
    public static String newsId;
    public static String newsTitle;
    /**
     * Read from UserInfoStore in onCreateView; every load method except loadDirectories uses it,
     * so none of them may run before onCreateView.
     */
    private ContactDetail userInfo;
    private Button menuButton;
    private Button messageButton;
    private Button searchButton;
    private ViewFlow bannerView;
    private CircleFlowIndicator bannerIndicator = null;
    /**
     * Reused across banner replies: created on the first reply, then cleared and refilled.
     */
    private List<Remark> adverts = null;

    private TextView newsTextView;
    private MultipleTextViewGroup directoryGroup;
    private HomeRecyclerView categoryRecyclerView;
    private HomeRecyclerView directoryRecyclerView;
    private HomeRecyclerView productRecyclerView;
    private HomeProductAdapter productAdapter;
    /**
     * Holds the hot-search tags in the order the tag group shows them, so onItemClick(View, int)
     * can look up the clicked tag by index.
     */
    private List<ReplyItem> directories;
    /**
     * Created empty in onCreateView and shared with productAdapter; NewGoodsCallback clears and
     * refills this same list.
     */
    private List<ApplyForm> products;

    /**
     * Lazily creates one shared instance and returns the same object on later calls.
     */
    public static HomeFragment getInstance(){
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    private static HomeFragment instance = null;

    /**
     * Requests page 1 of the news list; the sign is the MD5 of userMess followed by the page
     * number "1", so a different page would need both values changed together.
     */
    private void loadNews(){
        HashMap<String,String> params = new HashMap<>();

        String userMess = userInfo.getUserMess();
        params.put("userMess",userMess);
        params.put("nowPage","1");
        params.put("sign", VerifyTool.md5(userMess+"1"));
        String url = userInfo.getUrl()+getResources().getString(R.string.newslUrl);
        OkHttpUtil.post(getContext(),
                url,
                new NewsCallback(),
                params);
    }

    /**
     * Posts userMess signed with its MD5 to the hot-search endpoint; HotSearchCallback fills the
     * tag group.
     */
    private void loadHotSearch(){
        HashMap<String,String> params = new HashMap<>();

        String userMess = userInfo.getUserMess();
        params.put("userMess",userMess);
        params.put("sign",VerifyTool.md5(userMess));
        String url = userInfo.getUrl()+getResources().getString(R.string.homeHotSearchUrl);

        OkHttpUtil.post(getContext(),
                url,
                new HotSearchCallback(),
                params);

    }

    /**
     * Posts userMess signed with its MD5 to the new-goods endpoint; NewGoodsCallback refills
     * products.
     */
    private void loadNewGoods(){
        HashMap<String,String> params = new HashMap<>();
        String userMess = userInfo.getUserMess();
        params.put("userMess",userMess);
        params.put("sign",VerifyTool.md5(userMess));
        String url = userInfo.getUrl()+getResources().getString(R.string.homeNewGoodsUrl);

        OkHttpUtil.post(getContext(),
                url,
                new NewGoodsCallback(),
                params);
    }

    /**
     * Parses the banner reply and also serves as the banner's item-click listener. The work
     * happens in onRawSuccess; onSuccess forwards to onJsonResponse, which does nothing here.
     */
    class AdvertCallback extends OkHttpUtil.Callback implements AdapterView.OnItemClickListener{

        @Override
        public void onRawSuccess(Object response) {
            handleAdverts((JSONObject) response);

        }

        public void onJsonResponse(JSONObject response) {

        }

        @Override
        public void onSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Exception e,String msg) {
        }

        /**
         * Rebuilds adverts from the advertInfo array and installs a fresh ViewFlowAdapter on each
         * reply, then restarts auto-scrolling.
         */
        public void handleAdverts(JSONObject json){
            Logger.log("Homefragment",json.toString());

            // optJSONArray yields null when the key is missing; the loop guard then adds nothing
            // and adverts ends up empty.
            JSONArray jsonAdverts = json.optJSONArray("advertInfo");

            if (adverts == null ) {
                adverts = new ArrayList<>();
            } else {
                adverts.clear();
            }

            // Only imgurl is copied into each Remark.
            for (int i = 0;jsonAdverts != null && i < jsonAdverts.length();i++) {
                JSONObject jsonAdvert = jsonAdverts.optJSONObject(i);

                Remark advert = new Remark();
                advert.setImageUrl(jsonAdvert.optString("imgurl"));

                adverts.add(advert);
            }

            ViewFlowAdapter viewFlowAdapter= new ViewFlowAdapter(getContext());
            bannerView.setFlowIndicator(bannerIndicator);
            viewFlowAdapter.setItems(adverts);
            bannerView.setAdapter(viewFlowAdapter);
            bannerView.setTimeSpan(3000);
            // The start position is set before the side buffer is chosen below.
            bannerView.setSelection(3000); // 设置初始位置

            // With no adverts the side buffer is 3; otherwise it equals the advert count, e.g. 5
            // adverts give a buffer of 5.
            if (adverts.size() <=0) bannerView.setmSideBuffer(3);
            else {
                bannerView.setmSideBuffer(adverts.size());
            }

            // Passing this makes clicks go to onItemClick below.
            bannerView.setOnItemClickListener(this);
            bannerView.startAutoFlow();
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getContext(), WebActivity.class);

            // The banner item's image URL is the url extra that WebActivity receives; the title is
            // always 详情.
            intent.putExtra("url",((Remark) parent.getAdapter().getItem(position)).getImageUrl());
            intent.putExtra("title","详情");
            HomeFragment.this.startActivity(intent);
        }
    }

    /**
     * Called once, from onCreateView; unlike the other loads it sends userMess without a sign.
     */
    private void loadPoster(){
        HashMap<String,String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());

        String url = userInfo.getUrl()+getResources().getString(R.string.poster_url);
        OkHttpUtil.post(getContext(),
                url,
                new AdvertCallback(),
                params);
    }

    /**
     * Parses the recommended-directories reply and handles clicks on those directories. Success
     * handling is in onRawSuccess; onJsonResponse is empty.
     */
    class DirectoryCallback extends OkHttpUtil.Callback implements OnDirectoryClickListener{

        @Override
        public void onRawSuccess(Object response) {
            handleDirectories((JSONObject) response);

        }

        public void onJsonResponse(JSONObject response) {

        }

        @Override
        public void onSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Shows only the text after the last ']': "[500]busy" gives "busy". With no ']'
            // lastIndexOf returns -1, so the start index is 0 and the whole message is shown.
            if (msg != null)
                Toast.makeText(getContext(), msg.substring(msg.lastIndexOf("]")+1,msg.length()),Toast.LENGTH_SHORT).show();
        }

        /**
         * Builds a list of at most four directories and attaches a new adapter to
         * directoryRecyclerView; an empty or missing directorys array leaves the current adapter
         * as it is.
         */
        public void handleDirectories(JSONObject json){
            Logger.log("Homefragment",json.toString());

            JSONArray jsonDirectories = json.optJSONArray("directorys");

            if (jsonDirectories!=null && jsonDirectories.length() > 0) {

                // This local list hides the field of the same name, so the hot-search list stays
                // untouched.
                List<ReplyItem> directories = new ArrayList<>();
                for (int i = 0; i < jsonDirectories.length(); i++) {
                    // Once four items are collected the remaining iterations add nothing, which
                    // keeps the directory grid to one row of four.
                    if(directories.size() < 4) {
                        JSONObject jsonDirectory = jsonDirectories.optJSONObject(i);

                        ReplyItem reply = new ReplyItem();
                        reply.setLabel(jsonDirectory.optString("name"));
                        reply.setId(jsonDirectory.optString("id"));
                        reply.setMainKey(jsonDirectory.optString("mainKey"));
                        reply.setIcon(-1);

                        // A non-empty relative path is joined to the base URL with '/', e.g. base
                        // "B" and "img/a.png" give "B/img/a.png"; an empty path leaves imageUrl
                        // unset.
                        String temp = jsonDirectory.optString("imageUrl");
                        if (temp != null && temp.length() > 0){
                            String url = userInfo.getUrl()+"/"+temp;
                            reply.setImageUrl(url);

                        }

                        directories.add(reply);
                    }
                }

                // The callback is passed as the click listener, so clicks reach the
                // onDirectoryClick below and not the fragment's menu handler.
                HomeGameAdapter adapter = new HomeGameAdapter(directories, this);
                adapter.setLayoutStyle(1);
                directoryRecyclerView.setAdapter(adapter);
            }
        }

        /**
         * Opens ProductListActivity with an ApplyForm that carries only the directory's id and
         * mainKey.
         */
        @Override
        public void onDirectoryClick(ReplyItem directory) {
            Intent intent = new Intent(getContext(), ProductListActivity.class);
            ApplyForm product = new ApplyForm();
            product.setId(directory.getId());
            product.setMainKey(directory.getMainKey());

            intent.putExtra("Product", product);
            HomeFragment.this.startActivity(intent);
        }
    }


    /**
     * Parses the hot-search reply into the shared directories field. Parsing is in onRawSuccess;
     * onJsonResponse only logs.
     */
    class HotSearchCallback extends OkHttpUtil.Callback{

        @Override
        public void onRawSuccess(Object response) {
            handleHotSearch((JSONObject) response);
        }

        public void onJsonResponse(JSONObject response) {
            Logger.log("Homefragment",response.toString());

        }

        @Override
        public void onSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Same trimming as the directory callback, but an empty message shows no toast.
            if (msg != null && msg.length() > 0)
                Toast.makeText(getContext(), msg.substring(msg.lastIndexOf("]")+1,msg.length()),Toast.LENGTH_SHORT).show();
        }

        public void handleHotSearch(JSONObject json){
            // The reply goes to the base class's onRawSuccess before it is parsed here.
            super.onRawSuccess(json);

            Logger.log("Homefragment",json.toString());
            JSONArray jsonDirectories = json.optJSONArray("directorys");

            if (jsonDirectories!=null && jsonDirectories.length() > 0) {

                // The list is replaced only when the reply holds entries, so an empty reply keeps
                // the previous tags and the indexes onItemClick relies on.
                if (directories == null ) {
                    directories = new ArrayList<>();
                } else {
                    directories.clear();
                }

                for (int i = 0; i < jsonDirectories.length(); i++) {
                    JSONObject jsonDirectory = jsonDirectories.optJSONObject(i);

                    ReplyItem search = new ReplyItem();
                    search.setId(jsonDirectory.optString("id"));
                    search.setColour(jsonDirectory.optString("color"));
                    search.setLabel(jsonDirectory.optString("name"));
                    search.setMainKey(jsonDirectory.optString("mainKey"));

                    directories.add(search);
                }
                // The tag group gets the same list object that onItemClick indexes, so a tag's
                // position matches its index.
                directoryGroup.setHomeItems(directories);
            }
        }

    }

    /**
     * Click on a hot-search tag: index is its position in directories. The product's detail is set
     * to 热门搜索 and it carries the tag's id and mainKey.
     */
    @Override
    public void onItemClick(View view, int index) {
        if (directories != null) {
            Intent intent = new Intent(getContext(), ProductListActivity.class);
            ApplyForm product = new ApplyForm();
            product.setDetail("热门搜索");
            product.setMainKey(directories.get(index).getMainKey());
            product.setId(directories.get(index).getId());
            intent.putExtra("Product", product);
            startActivity(intent);
        }
    }

    /**
     * Parses the new-goods reply into the shared products list; onJsonResponse and onFailure are
     * empty.
     */
    class NewGoodsCallback extends OkHttpUtil.Callback{

        @Override
        public void onRawSuccess(Object response) {
            handleGoods((JSONObject) response);
        }

        public void onJsonResponse(JSONObject response) {

        }

        @Override
        public void onSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Exception e,String msg) {
        }

        public void handleGoods(JSONObject json){
            JSONArray jsonProducts = json.optJSONArray("goods");

            // An empty or missing goods array keeps the previous list on screen.
            if (jsonProducts != null && jsonProducts.length() > 0) {

                // products must already exist, so this callback depends on onCreateView having
                // run.
                products.clear();

                for (int i = 0; i < jsonProducts.length();i++) {
                    JSONObject jsonProduct = jsonProducts.optJSONObject(i);

                    ApplyForm product = new ApplyForm();
                    product.setId(jsonProduct.optString("id"));
                    product.setPrice(jsonProduct.optString("price"));
                    product.setName(jsonProduct.optString("name"));
                    product.setGoodMessage(jsonProduct.optString("goodMessage"));
                    product.setMainKey(jsonProduct.optString("mainKey"));
                    product.setDetail(jsonProduct.optString("introduction"));

                    products.add(product);
                }

                // introduction from the reply is stored as the product's detail.
                productAdapter.setProducts(products);
            }
        }
    }

    /**
     * Stores the newest news entry in the static newsId and newsTitle fields and shows its title.
     */
    private class NewsCallback extends OkHttpUtil.Callback{

        @Override
        public void onRawSuccess(Object response) {
            handleNews((JSONObject) response);

        }

        public void onJsonResponse(JSONObject response) {

        }

        @Override
        public void onSuccess(Object response) {
            onJsonResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Exception e,String msg) {
        }

        public void handleNews(JSONObject json){

            JSONArray centers = json.optJSONArray("news");

            if (centers != null && centers.length() > 0) {
                // Only the first entry of the news array is used; later entries are ignored.
                newsId = centers.optJSONObject(0).optString("id");
                newsTitle = centers.optJSONObject(0).optString("title");
                newsTextView.setText(newsTitle);
            }
        }
    }

    /**
     * Builds the eight fixed menu entries with ids "0" to "7" in display order. In the four-column
     * grid they form two rows, and onDirectoryClick dispatches on their labels.
     */
    private List<ReplyItem> buildMenuItems() {

        List<ReplyItem> items = new ArrayList<>();
        ReplyItem item = new ReplyItem(R.drawable.home_spend, getResources().getString(R.string.home_spend),"0");
        ReplyItem item1 = new ReplyItem(R.drawable.home_collect, getResources().getString(R.string.home_collect),"1");
        ReplyItem item2 = new ReplyItem(R.drawable.home_game, getResources().getString(R.string.home_game),"2");
        ReplyItem item3 = new ReplyItem(R.drawable.home_qq, getResources().getString(R.string.home_qq),"3");


        ReplyItem item4 = new ReplyItem(R.drawable.m_all, getResources().getString(R.string.home_game_exercise),"4");
        ReplyItem item5 = new ReplyItem(R.drawable.home_addmoney, getResources().getString(R.string.home_addmoney),"5");
        ReplyItem item6 = new ReplyItem(R.drawable.m_tousufankui, getResources().getString(R.string.home_tejia),"6");
        ReplyItem item7 = new ReplyItem(R.drawable.m_zijinmingxi, getResources().getString(R.string.home_qq_damond),"7");
        items.add(item);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        items.add(item7);

        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View contextView = inflater.inflate(R.layout.fragment_home, null);

        menuButton = (Button)contextView.findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        messageButton = (Button)contextView.findViewById(R.id.btn_message);
        View moreBtn = contextView.findViewById(R.id.btn_more);
        moreBtn.setOnClickListener(this);
        newsTextView = (TextView)contextView.findViewById(R.id.tv_news);

        directoryGroup = (MultipleTextViewGroup)contextView.findViewById(R.id.mMultipleTextViewGroup);
        directoryGroup.setOnMultipleTVItemClickListener(this);
        newsTextView.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        searchButton = (Button)contextView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        bannerView = (ViewFlow) contextView.findViewById(R.id.viewflow);
        bannerIndicator = (CircleFlowIndicator) contextView.findViewById(R.id.viewflowindic);
        // The banner spans the screen width and is 0.3 of it tall: a 1080-pixel-wide screen gives
        // 324.
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(getContext());
        lp.height = (int)(lp.width * 0.3);
        bannerView.setLayoutParams(lp);

        // Must be assigned before loadPoster, which reads it straight away.
        userInfo = UserInfoStore.getUserInfo(getContext());

        // 获取广告条
        loadPoster();

        categoryRecyclerView = (HomeRecyclerView)contextView.findViewById(R.id.gridRecyclerView);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The fragment is this adapter's listener, so menu taps go to onDirectoryClick.
        categoryRecyclerView.setAdapter(new HomeGameAdapter(buildMenuItems(), this));

        directoryRecyclerView= (HomeRecyclerView)contextView.findViewById(R.id.LinearRecyclerView);
        // The layout manager is set here, but the adapter only arrives with the directory reply.
        directoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        productRecyclerView = (HomeRecyclerView)contextView.findViewById(R.id.newProductRecyclerView);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // products and productAdapter must exist before onResume starts loadNewGoods.
        products = new ArrayList<>();
        productAdapter =new HomeProductAdapter(products, this);
        productRecyclerView.setAdapter(productAdapter);

        Logger.log("Homefragment", VerifyTool.nativeMethod(getActivity()));

        return contextView;
    }

    /**
     * Reads user info again into a local variable instead of using the field, then posts userMess
     * signed with its MD5.
     */
    private void loadDirectories(){

        ContactDetail userInfo = UserInfoStore.getUserInfo(getContext());
        String url = userInfo.getUrl()+getResources().getString(R.string.recommendDirectorysUrl);

        HashMap<String,String> params = new HashMap<>();
        params.put("userMess",userInfo.getUserMess());
        params.put("sign",VerifyTool.md5(userInfo.getUserMess()));

        Logger.log("Homefragment",params.toString());
        Logger.log("Homefragment",url);
        OkHttpUtil.post(getContext(),
                url,
                new DirectoryCallback(),
                params);
    }

    /**
     * Called from HomeProductAdapter when a product is tapped; the product is passed to
     * ProductDetailActivity under the key Product.
     */
    @Override
    public void onItemClick(ApplyForm product) {

        Intent intent = new Intent(getContext(), ProductDetailActivity.class);
        intent.putExtra("Product", product);
        startActivity(intent);
    }

    @Override
    public void onItemCheck(ApplyForm product) {

    }

    /**
     * Runs after onCreateView, so userInfo, products and the views are in place; these four
     * sections are requested again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadDirectories();
        loadHotSearch();
        loadNewGoods();

        loadNews();
    }

    /**
     * Maps each header button and the news line to an activity; ids not listed leave intent null
     * and nothing starts.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_menu:
                intent = new Intent(getActivity(), ProductTypeActivity.class);
                break;
            case R.id.btn_more:
                intent = new Intent(getActivity(), CircleListActivity.class);
                intent.putExtra("Circle", new OrderRecord("平台社区", "站长公告、站内资讯", "",
                        R.drawable.circle01));
                break;
            case R.id.btn_message:
                intent = new Intent(getActivity(), CircleListActivity.class);
                intent.putExtra("Circle", new OrderRecord("站内信", "站长公告、站内资讯", "",
                        R.drawable.circle02));
                break;
            case R.id.btn_search:
                intent = new Intent(getActivity(), SearchProductActivity.class);
                break;
            // Passes the current static newsId, which is null if no news has loaded yet.
            case R.id.tv_news:
                intent = new Intent(getActivity(), CircleDetailActivity.class);
                OrderRecord orderRecord = new OrderRecord();
                orderRecord.setTag(null);
                orderRecord.setId(newsId);
                intent.putExtra("Circle", orderRecord);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Handles taps on the fixed menu. It dispatches on the label text, so changing a string
     * resource breaks the match unless the literal here changes too.
     */
    @Override
    public void onDirectoryClick(ReplyItem reply) {

        Intent intent = null;
        String content = reply.getLabel();

        if (content.equals("话费充值")) {
            intent = new Intent(getContext(), PhoneInputMoneyActivity.class);
        } else if (content.equals("账号充值")) {
            intent = new Intent(getContext(), InputMoneyActivity.class);
        } else if (content.equals("游戏点卡")) {
            // These two entries only show a toast; labels that match nothing do nothing.
            Toast.makeText(getContext(),"暂未实现！",Toast.LENGTH_SHORT).show();
        } else if (content.equals("QQ会员")) {
            Toast.makeText(getContext(),"暂未实现！",Toast.LENGTH_SHORT).show();
        } else if (content.equals("销售记录")) {
            intent = new Intent(getContext(), MyOrderActivity.class);
        } else if (content.equals("投诉反馈")) {
            intent = new Intent(getContext(), FeedBackListActivity.class);
        } else if (content.equals("收藏")) {
            intent = new Intent(getContext(), CollectActivity.class);
        } else if (content.equals("资金明细")) {
            intent = new Intent(getContext(), MoneyDetailActivity.class);
        }
        // Only branches that created an intent start an activity.
        if (intent != null)
            startActivity(intent);

    }
}
