/*
 * Shows one product's detail page, builds its order form from the server's reply, and places the
 * order once the user enters a trade password. onCreate reads the serialized "Product" extra and
 * the stored session, builds the request URLs, then calls loadData. ProductDetailCallback fills
 * the page, replaces the product's id and mainKey, and sets payType from the good type; for
 * card-number selling it starts the paged loadCardList. The buy button opens an InputDialog whose
 * confirmation lands in onPasswordConfirmed, which posts to one of three order URLs. A successful
 * order opens BuyBackDetailActivity with the returned order id and closes this screen.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.adapter.CardListAdapter;
import com.zenmetro.kameng.adapter.CountAdapter;
import com.zenmetro.kameng.callback.OnKeywordSelectedListener;
import com.zenmetro.kameng.callback.OnLoadListener;
import com.zenmetro.kameng.callback.OnTagClickListener;
import com.zenmetro.kameng.dialog.ExitDialog;
import com.zenmetro.kameng.dialog.InputDialog;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.NoticeInfo;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;
import com.zenmetro.kameng.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity implements OnClickListener,
        OnItemSelectedListener, OnKeywordSelectedListener {

    private TextView productNameView, pTypeView, pPriceView, totalView;
    private EditText accountEd, accountEdAgain, otherInfo;
    private View cardTypeView;
    private LinearLayout otherTypeView;

    /**
     * Created on the first card page that has cards, then reused; later pages only hand it the
     * grown list.
     */
    private CardListAdapter cardListAdapter = null;

    private Spinner buyCount; //购买的数量
    private LinearLayout customView;

    private MyListView cardListView; //购买的卡号列表
    /**
     * Inflated without a parent in onCreate so it can later be attached as the card list's footer.
     */
    Button moreButton;
    /**
     * Quantity choices as strings from startCount to endCount, cleared and refilled on each detail
     * reply.
     */
    private List<String> countOptions;
    ContactDetail session;
    /**
     * Its id and mainKey are overwritten by the detail reply, and every later request and
     * signature uses those values.
     */
    private ApplyForm product; //传递过来的商品对象

    /**
     * One-based page of the card list; the "more" footer increments it before each loadCardList
     * call.
     */
    int page = 1;

    /**
     * Created on the first buy click and reused afterwards, so its listener is set once.
     */
    private InputDialog dialog = null;

    /**
     * Stays 1 until the quantity spinner reports a selection; it is sent with payType 0 and 1
     * orders.
     */
    private int count = 1;
    /**
     * Parsed from salePrice in the detail reply; zero until that reply arrives, so totals computed
     * earlier would be zero.
     */
    private double price;  //商品的单价
    private double allPrice;  //商品的总价
    private View countView;

    private String detailUrl = null;
    private Button buyBtn;

    private String cardListUrl = null;

    /**
     * Holds every card fetched so far, across all pages; created once in the detail reply before
     * the first card request.
     */
    private List<NoticeInfo> cards;

    /**
     * Set to the first card of page 1 and then to each tapped card; stays null if no card was ever
     * loaded, which blocks a payType 2 order.
     */
    private String cardID = null; //卡号ID

    /**
     * The entry currently marked chosen, kept so a new tap can clear its flag and leave exactly
     * one card chosen.
     */
    private NoticeInfo currCardID; //当前选择的卡号ID

    /**
     * Chosen in ProductDetailCallback from the good type; a type outside the three handled
     * branches leaves the default 0.
     */
    private int payType = 0; // 0:帐号直充/客服人工代充, 1:提取卡密, 2:选号购买

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        // Both requests carry the product's id and mainKey; before the detail reply these come
        // from the intent extra.
        params.put("userMess", session.getUserMess());
        params.put("goodId", this.product.getId());
        params.put("goodMessage", this.product.getGoodMessage());
        params.put("mainKey", product.getMainKey());
        // The signature is the MD5 of the session's userMess followed by the good id, e.g. "u1"
        // and "42" hash "u142".
        params.put("sign", VerifyTool.md5(session.getUserMess() + product.getId()));
        Logger.info("ProductDetailActivity", "params===" + params.toString());
        OkHttpUtil.post(this, detailUrl, new ProductDetailCallback(), params);
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        // Posts a favourite request signed like loadData; the server's message is shown by
        // MessageCallback.
        Map<String, String> params = new HashMap<>();
        params.put("userMess", session.getUserMess());
        params.put("goodId", product.getId());
        params.put("sign", VerifyTool.md5(session.getUserMess() + product.getId()));
        OkHttpUtil.post(this, session.getUrl() + getResources().getString(R.string.productAddCollectUrl), new MessageCallback(), params);
    }

    /**
     * 卡号列表
     */
    private void loadCardList() {
        Map<String, String> params = new HashMap<>();
        params.put("userMess", session.getUserMess());
        params.put("nowPage", page + "");
        params.put("mainKey", product.getMainKey());
        params.put("goodId", product.getId());
        // The page number sits between userMess and good id in the signed string, e.g. "u1", page
        // 2, good "42" hash "u1242".
        params.put("sign", VerifyTool.md5(session.getUserMess() + page + product.getId()));
        OkHttpUtil.post(this, cardListUrl, new CardListCallback(), params);
    }


    @Override
    public void onPasswordConfirmed(String passoword) {
        String account = null, accountAgain = null;
        if (payType == 0) {
            account = accountEd.getText().toString();
            accountAgain = accountEdAgain.getText().toString();
            if (account.trim().length() <= 0) {
                Toast.makeText(this, "请输入充值账号！", Toast.LENGTH_LONG).show();
                return;
            }
            if (!account.equals(accountAgain)) {
                Toast.makeText(this, "两次输入的账号不一致！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (passoword.isEmpty() || passoword.length() <= 0) {
            Toast.makeText(this, "请输入交易密码", Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();
        String url = null;
        // Fields common to all three order kinds; the switch then adds the kind-specific fields,
        // the signature and the URL.
        Map<String, String> params = new HashMap<>();
        params.put("userMess", session.getUserMess());
        params.put("salePwd", passoword);
        params.put("comment", otherInfo.getText().toString());
        params.put("goodId", product.getId());
        switch (payType) {
            case 0:
                url = session.getUrl() + getResources().getString(R.string.uploadOrderUrl);
                if (account.trim().length() <= 0) {
                    Toast.makeText(this, "请输入充值账号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Each row in customView was added by ProductDetailCallback as a label at child 0
                // and an EditText or Spinner at child 1. Rows are sent as typeName0/typeValue0,
                // typeName1/typeValue1 and so on, in row order.
                for (int i = 0; i < customView.getChildCount(); i++) {
                    LinearLayout view = (LinearLayout) customView.getChildAt(i);
                    TextView customName = (TextView) view.getChildAt(0);
                    params.put("typeName" + i, customName.getText().toString());
                    View er = view.getChildAt(1);
                    if (er instanceof EditText) {
                        EditText editText = (EditText) er;
                        params.put("typeValue" + i, editText.getText().toString());
                    } else if (er instanceof Spinner) {
                        Spinner spinner = (Spinner) er;
                        String type = spinner.getSelectedItem().toString();
                        params.put("typeValue" + i, type);
                    }
                }
                params.put("account", account);
                params.put("count", count + "");
                params.put("mainKey", product.getMainKey());
                // Signed over userMess, password, good id, quantity and account in that order, so
                // the server can match every value sent.
                params.put("sign", VerifyTool.md5(session.getUserMess() + passoword + product.getId() + count + account));
                break;
            case 1:
                url = session.getUrl() + getResources().getString(R.string.uploadOrderKamiUrl);
                params.put("count", count + "");
                params.put("mainKey", product.getMainKey());
                // Card-key extraction sends only the quantity, and its signature has no account.
                params.put("sign", VerifyTool.md5(session.getUserMess() + passoword + product.getId() + count));
                break;

            case 2:
                url = session.getUrl() + getResources().getString(R.string.uploadOrderXhUrl);
                // cardID is null only when no card was ever loaded, for example when page 1 came
                // back empty.
                if (cardID == null) {
                    Toast.makeText(this, "请选择购买的号码", Toast.LENGTH_LONG).show();
                    return;
                }
                Logger.debug("ProductDetailActivity", "cardID==>" + cardID);
                params.put("cardId", cardID);
                params.put("mainKey", product.getMainKey());
                // Selection by number signs the chosen card id in place of a quantity.
                params.put("sign", VerifyTool.md5(session.getUserMess() + passoword + product.getId() + cardID));
                break;
        }
        if (url != null) {
            // the trade password and the signature derived from it are kept out of the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("salePwd");
            logParams.remove("sign");
            Logger.debug("ProductDetailActivity", "params====>" + logParams.toString());
            OkHttpUtil.post(this, url, new BuyResultCallback(), params);
        }
    }

    /**
     * Receives the order reply; the order id is read from the "mb" object's "message" field.
     */
    class BuyResultCallback extends OkHttpUtil.Callback<JSONObject> {

        @Override
        public void onSuccess(JSONObject container) {
            Logger.debug("ProductDetailActivity", "购买选号返回onSuccess===" + container.toString());
        }

        @Override
        public void onRawSuccess(JSONObject message) {
            Logger.debug("ProductDetailActivity", "购买选号返回onSuccessWithJson===" + message.toString());
            JSONObject messageBlock = message.optJSONObject("mb");
            String orderId = messageBlock.optString("message");
            Toast.makeText(ProductDetailActivity.this, "购买成功！", Toast.LENGTH_LONG).show();
            // Opens the order detail with tag -1, then finishes so Back does not return to a form
            // whose order is already placed.
            Intent intent = new Intent(ProductDetailActivity.this, BuyBackDetailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("tag", -1);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Failure messages look like "[code]text"; the text after the last "]" is shown.
            // Without any "]", lastIndexOf gives -1 and the whole message is shown.
            if (msg != null) {
                Toast.makeText(ProductDetailActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the raw reply is used: its "mb" message is shown as a toast, whatever the result was.
     */
    private class MessageCallback extends OkHttpUtil.Callback<JSONObject> {
        @Override
        public void onSuccess(JSONObject container) {

        }

        public void onRawSuccess(JSONObject message) {
            String msg = message.optJSONObject("mb").optString("message");
            Toast.makeText(ProductDetailActivity.this, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(Exception e, String msg) {
            if (msg != null) {
                Toast.makeText(ProductDetailActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    public void onClick(View v) {
        // The isShowing guard keeps a repeated tap from showing the same dialog twice.
        switch (v.getId()) {
            case R.id.btn_buy:
                if (dialog == null) {
                    dialog = new InputDialog(this);
                    dialog.setListener(this);
                }
                if (!dialog.isShowing()) dialog.show();
                break;
            case R.id.btn_addCollect:
                addCollect();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager, which keeps its own record of open activities.
        AppManager.getInstance().addActivity(this);
        View view = LayoutInflater.from(this).inflate(R.layout.morebutton, null);
        moreButton = view.findViewById(R.id.moreBtn);
        // The intent must carry a serializable ApplyForm under "Product"; the debug line below
        // uses it at once.
        product = (ApplyForm) getIntent().getSerializableExtra("Product");
        Logger.debug("ProductDetailActivity", "product.getMainKey===" + product.getMainKey());
        productNameView = (TextView) findViewById(R.id.productName);
        countView = findViewById(R.id.countView);
        accountEd = (EditText) findViewById(R.id.ed_account);
        accountEdAgain = findViewById(R.id.ed_account_again);
        buyCount = findViewById(R.id.buyCount);
        otherInfo = findViewById(R.id.ed_otherInfo);
        buyCount.setOnItemSelectedListener(this);
        findViewById(R.id.btn_addCollect).setOnClickListener(this);
        findViewById(R.id.btn_addBuyCar).setOnClickListener(this);
        buyBtn = (Button) findViewById(R.id.btn_buy);
        buyBtn.setOnClickListener(this);
        findViewById(R.id.btn_goback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cardTypeView = findViewById(R.id.typeCZView);
        otherTypeView = findViewById(R.id.otherTypeView);
        customView = findViewById(R.id.customView);

        TextView title = findViewById(R.id.top_title);
        title.setText("商品详情");

        productNameView.setText(product.getName());
        pTypeView = findViewById(R.id.pType);
        totalView = findViewById(R.id.allMoney);
        pTypeView.setText(product.getGoodType());
        pPriceView = (TextView) findViewById(R.id.pPrice);
        pPriceView.setText("¥" + product.getPrice());
        // The session must be read before the URLs are built from its base URL; loadData needs
        // both, so it runs last.
        session = UserInfoStore.getUserInfo(this);
        detailUrl = session.getUrl() + getResources().getString(R.string.productDetailUrl);
        cardListUrl = session.getUrl() + getResources().getString(R.string.selectNoUrl);
        loadData();
    }

    /**
     * 选号返回
     */
    class CardListCallback extends OkHttpUtil.Callback<JSONObject> {

        @Override
        public void onSuccess(JSONObject container) {
            Logger.debug("ProductDetailActivity", "onSuccess===" + container.toString());
        }

        @Override
        public void onRawSuccess(JSONObject message) {
            Logger.debug("ProductDetailActivity", "onSuccessWithJson===" + message.toString());
            cardTypeView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            otherTypeView.setVisibility(View.VISIBLE);
            JSONArray cards = message.optJSONArray("cards");
            // pageCount decides whether the "more" footer is attached on the first page.
            int totalPage = message.optJSONObject("mb").optInt("pageCount");
            if (cards != null && cards.length() > 0) {
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject object = cards.optJSONObject(i);
                    NoticeInfo info = new NoticeInfo();
                    info.setInfoId(object.optString("infoId"));
                    info.setCardNumber(object.optString("kaNum"));
                    // The first card of the first page becomes the current selection; later pages
                    // leave the user's pick alone.
                    if (page == 1 && i == 0) {
                        info.setChosen(true);
                        currCardID = info;
                        cardID = object.optString("infoId");
                    } else {
                        info.setChosen(false);
                    }
                    ProductDetailActivity.this.cards.add(info);
                }
                // The first page builds the card area once: a "请选择" label row with its spinner
                // hidden, then the list. Later pages only refresh the adapter with the grown list.
                // An empty first page builds nothing.
                if (page == 1) {
                    View btnView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.product_detail_custom_button, null);
                    TextView btnName = btnView.findViewById(R.id.name);
                    btnName.setText("请选择");
                    otherTypeView.setOrientation(LinearLayout.HORIZONTAL);
                    View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.listviewgroup, null);
                    cardListView = view.findViewById(R.id.myListView);
                    moreButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page++;
                            loadCardList();
                        }
                    });
                    final Spinner spinner = btnView.findViewById(R.id.btn_selector);
                    spinner.setVisibility(View.GONE);
                    if (cardListAdapter == null) {
                        cardListAdapter = new CardListAdapter(ProductDetailActivity.this, ProductDetailActivity.this.cards, new OnTagClickListener() {
                            @Override
                            public void onTagClick(NoticeInfo NO) {
                                // Moves the chosen flag from the previous card to the tapped one
                                // and redraws. currCardID is non-null here because the adapter
                                // exists only after page 1 chose its first card.
                                cardID = NO.getInfoId();
                                currCardID.setChosen(false);
                                Logger.debug("ProductDetailActivity", "NO.getNO()==" + NO.getCardNumber());
                                NO.setChosen(true);
                                currCardID = NO;
                                cardListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    cardListView.setAdapter(cardListAdapter);
                    // With page 1 of 3, for example, the footer is added; with a single page the
                    // list has no "more" entry.
                    if (page < totalPage) {
                        cardListView.addFooterView(moreButton);
                    }
                    otherTypeView.addView(btnView);
                    otherTypeView.addView(view);
                } else {
                    cardListAdapter.setItems(ProductDetailActivity.this.cards);
                }
            }
        }

        @Override
        public void onFailure(Exception e, String msg) {
            Logger.debug("ProductDetailActivity", "onFailure===" + msg);
            if (msg != null) {
                // Takes the text between the first character and the last "]", so "[1001]..."
                // yields "1001".
                String code = msg.substring(1, msg.lastIndexOf("]"));
                // Code 1001 on page 1 means there are no numbers to sell, so the buy button is
                // disabled and the stock tip replaces the quantity spinner. On a later page it
                // only removes the "more" footer, because the pages have run out.
                if (code.equals("1001")) {
                    if (page == 1) {
                        buyBtn.setBackground(getResources().getDrawable(R.drawable.rect_btn_enablebg));
                        buyBtn.setEnabled(false);
                        TextView buyCountLeftTips = findViewById(R.id.buyCountLeft);
                        buyCountLeftTips.setVisibility(View.VISIBLE);
                        buyCount.setVisibility(View.GONE);
                        buyCountLeftTips.setTextColor(getResources().getColor(R.color.color_ff00));
                    } else {
                        if (moreButton != null) {
                            cardListView.removeFooterView(moreButton);
                        }
                    }
                } else {
                    Toast.makeText(ProductDetailActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    class ProductDetailCallback extends OkHttpUtil.Callback<JSONObject> {

        @Override
        public void onSuccess(JSONObject container) {
            Logger.debug("ProductDetailActivity", "商品详情onSuccess===" + container.toString());
        }

        @Override
        public void onRawSuccess(JSONObject message) {
            // Fills the page from the "good" object and picks the layout by good type. A
            // "template" object is read only for the two account-recharge types.
            Logger.debug("ProductDetailActivity", "商品详情onSuccessWithJson===" + message.toString());
            JSONObject object = message.optJSONObject("good");
            int maxCount = object.optInt("endCount");
            int minCount = object.optInt("startCount");
            if (countOptions == null) {
                countOptions = new ArrayList<>();
            } else {
                countOptions.clear();
            }
            // The bounds are inclusive: startCount 1 and endCount 5 give "1" to "5". If startCount
            // exceeds endCount, the spinner gets no items.
            for (int i = minCount; i <= maxCount; i++) {
                countOptions.add(i + "");
            }
            CountAdapter countAdapter = new CountAdapter(ProductDetailActivity.this, countOptions);
            // Setting the adapter makes the spinner report its first item to onItemSelected, which
            // sets count and the total.
            buyCount.setAdapter(countAdapter);
            String goodId = object.optString("goodId");
            // Later requests and signatures use these server values instead of the ones from the
            // intent.
            product.setId(goodId);
            product.setMainKey(object.optString("mainKey"));
            String goodAttention = object.optString("goodAttention");
            // A non-blank notice is shown in an ExitDialog with its buttons hidden.
            if (goodAttention != null && goodAttention.trim().length() > 0) {
                final ExitDialog exitDialog = new ExitDialog(ProductDetailActivity.this);
                exitDialog.show();
                exitDialog.setMessage(goodAttention);
                exitDialog.hideButtons();
                exitDialog.setListener(new OnLoadListener(){

                    @Override
                    public void onConfirm() {
                        exitDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            String pType = object.optString("goodType");
            pTypeView.setText(pType);
            // The unit price feeds onItemSelected's total; the total line starts at one unit's
            // price.
            price = Double.valueOf(object.optString("salePrice"));
            pPriceView.setText("¥" + object.optString("salePrice"));
            totalView.setText("总价：¥" + object.optString("salePrice"));
            productNameView.setText(object.optString("goodName"));
            // The displayed type string picks the form and payType; any other string keeps the
            // current layout and payType.
            if (pType.equals("提取卡密")) {
                countView.setVisibility(View.VISIBLE);
                cardTypeView.setVisibility(View.GONE);
                otherTypeView.setVisibility(View.VISIBLE);
                payType = 1;
            } else if (pType.equals("选号购买")) {
                // The list is created only once, so cards from later pages are appended to it, not
                // swapped in.
                if (cards == null) {
                    cards = new ArrayList<>();
                }
                loadCardList();
                payType = 2;
            } else if (pType.equals("帐号直充") || pType.equals("客服人工代充")) {
                payType = 0;
                countView.setVisibility(View.VISIBLE);
                cardTypeView.setVisibility(View.VISIBLE);
                otherTypeView.setVisibility(View.GONE);
                JSONObject template = message.optJSONObject("template");
                String accountName = template.optString("accountName");
                // The server's account label replaces both account captions, and the second
                // caption gets the "重复" prefix.
                if (accountName != null && accountName.length() > 0) {
                    TextView account = findViewById(R.id.account);
                    account.setText(accountName);
                    TextView accountAgain = findViewById(R.id.accountAgain);
                    accountAgain.setText("重复" + accountName);
                }
                // Each template entry becomes one row in customView. An empty "opertion" gives a
                // text-input row, and a comma-separated one gives a spinner, e.g. "A,B,C" offers
                // three choices. onPasswordConfirmed reads these rows back by position.
                JSONArray typesArray = template.optJSONArray("types");
                if (typesArray != null && typesArray.length() > 0) {
                    for (int i = 0; i < typesArray.length(); i++) {
                        JSONObject object1 = typesArray.optJSONObject(i);
                        object1.optString("index");
                        String opertion = object1.optString("opertion");
                        String[] opertions = opertion.split(",");
                        String name = object1.optString("name");
                        String formatType = object1.optString("formatType");
                        int inputMax = object1.optInt("inputMax");
                        String inputTs = object1.optString("inputTs");
                        String type = object1.optString("type");
                        View view;
                        if (opertion.length() <= 0) {
                            view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.product_detail_custom, null);
                            TextView customName = view.findViewById(R.id.name);
                            customName.setText(name.trim());
                            EditText input = view.findViewById(R.id.ed_content);
                            // Only type "1" gets the hint; formatType "1" switches to a numeric
                            // keyboard, and a positive inputMax caps the length, e.g. 11
                            // characters.
                            if ("1".equals(type)) { // edittext
                                input.setHint(inputTs);
                                if ("1".equals(formatType)) {  // number
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }
                                if (inputMax > 0) {
                                    InputFilter[] filterArray = new InputFilter[1];
                                    filterArray[0] = new InputFilter.LengthFilter(inputMax);
                                    input.setFilters(filterArray);
                                }
                            }
                            customView.addView(view);
                        } else {
                            view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.product_detail_custom_button, null);
                            TextView btnName = view.findViewById(R.id.name);
                            btnName.setText(name);
                            Spinner spinner = view.findViewById(R.id.btn_selector);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ProductDetailActivity.this, android.R.layout.simple_spinner_item, opertions);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            customView.addView(view);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e, String msg) {
            Logger.debug("ProductDetailActivity", "商品详情onFailure===" + msg);
            if (msg != null) {
                Toast.makeText(ProductDetailActivity.this, msg.substring(msg.lastIndexOf("]") + 1, msg.length()), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items are the numeric strings from countOptions. The total is the unit price times the
        // quantity, shown with "#.00": 12.5 × 3 gives "37.50", and 0.5 × 1 gives ".50".
        count = Integer.valueOf((String) parent.getAdapter().getItem(position));
        allPrice = price * count;
        DecimalFormat format = new DecimalFormat("#.00");
        String allPriceStr = format.format(allPrice);
        totalView.setText("总价：¥" + allPriceStr);
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
