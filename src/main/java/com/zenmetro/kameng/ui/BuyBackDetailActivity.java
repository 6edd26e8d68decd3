/*
 * Shows one buy-back order by reusing the layouts of OrderDetailActivity, with that screen's
 * bottom panel hidden. loadOrderDetail sends a signed request only when tag is -1, then shows a
 * loading dialog. BuyBackDetailCallback closes the dialog and, in renderDetail, adds text rows to
 * the order, goods and input panels. Which rows appear depends on the goods type id in the
 * response.
 */
package com.zenmetro.kameng.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyBackDetailActivity extends OrderDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, so the parent has already set up bottomView by the
        // time it is hidden here.
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void loadOrderDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userMess", userInfo.getUserMess());
        // For any other tag value this override sends nothing and shows no dialog.
        if (tag == -1) {
            params.put("orderNo", orderId);
            url = userInfo.getUrl() + getResources().getString(R.string.buyBackOrderUrl);
            // The signature is the MD5 of userMess followed directly by orderId, with no
            // separator.
            params.put("sign", VerifyTool.md5(userInfo.getUserMess() + orderId));
            OkHttpUtil.post(this, url, new BuyBackDetailCallback(), params);
            // The dialog is created once and reused by later calls; every callback path dismisses
            // it but keeps the instance.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }
    }

    private class BuyBackDetailCallback extends OkHttpUtil.Callback {

        public void hideProgress(JSONObject response) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onFailure(Exception e, String errorMsg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (errorMsg != null)
                Toast.makeText(BuyBackDetailActivity.this, errorMsg.substring(errorMsg.lastIndexOf("]") + 1), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Object object) {
            JSONObject response = (JSONObject) object;
            renderDetail(response);
        }

        @Override
        public void onRawSuccess(Object object) {
            // Only closes the loading dialog and adds no rows.
            hideProgress((JSONObject) object);
        }

        /**
         * Only adds views and never clears the panels, so calling it twice for the same screen
         * would show every row twice.
         */
        public void renderDetail(JSONObject response) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Logger.debug("BuyBackDetailActivity", "order detail loaded");
            JSONObject orderJson = response.optJSONObject("order");
            JSONObject goodJson = response.optJSONObject("good");
            TextView countView = new TextView(BuyBackDetailActivity.this);
            countView.setTextColor(getResources().getColor(R.color.tab_unselector));
            countView.setText("订单数量：" + orderJson.optString("count"));
            countView.setLayoutParams(itemLayoutParams);
            orderLayout.addView(countView);
            TextView nameView = new TextView(BuyBackDetailActivity.this);
            nameView.setTextColor(getResources().getColor(R.color.tab_unselector));
            nameView.setText("商品名称：" + goodJson.optString("goodName"));
            nameView.setLayoutParams(itemLayoutParams);
            goodLayout.addView(nameView);
            // optString returns an empty string when the key is absent, so the equals checks below
            // never see null; an empty id matches none of the branches.
            String goodTypeId = goodJson.optString("goodTypeId");
            JSONArray orderTypes = response.optJSONArray("orderTypes");
            // Each entry is shown as one "name：value" row in the goods panel, in the order the
            // server sends them.
            if (orderTypes != null && orderTypes.length() > 0) {
                for (int i = 0; i < orderTypes.length(); i++) {
                    JSONObject type = orderTypes.optJSONObject(i);
                    TextView typesView = new TextView(BuyBackDetailActivity.this);
                    typesView.setTextColor(getResources().getColor(R.color.tab_unselector));
                    typesView.setText(type.optString("name") + "：" +
                            type.optString("value"));
                    typesView.setLayoutParams(itemLayoutParams);
                    goodLayout.addView(typesView);
                }
            }
            // Types 1, 2 and 5 are card orders: each card in "cards" adds five rows (number,
            // password, expiry, lastNum, recharge URL) to inputLayout.
            if ("1".equals(goodTypeId) || "2".equals(goodTypeId)
                    || "5".equals(goodTypeId)) {
                JSONArray cardJsonArray = response.optJSONArray("cards");
                if (cardJsonArray != null && cardJsonArray.length() > 0) {
                    for (int i = 0; i < cardJsonArray.length(); i++) {
                        JSONObject card = cardJsonArray.optJSONObject(i);
                        TextView cardNumTextView = new TextView(BuyBackDetailActivity.this);
                        // Selectable so the user can copy the card number, and the password below,
                        // from the screen.
                        cardNumTextView.setTextIsSelectable(true);
                        cardNumTextView.setTextColor(getResources().getColor(R.color.tab_unselector));
                        cardNumTextView.setText("卡号：" + card.optString("cardNum"));
                        cardNumTextView.setLayoutParams(itemLayoutParams);
                        inputLayout.addView(cardNumTextView);
                        TextView cardPwdTextView = new TextView(BuyBackDetailActivity.this);
                        cardPwdTextView.setTextColor(getResources().getColor(R.color.tab_unselector));
                        cardPwdTextView.setTextIsSelectable(true);
                        cardPwdTextView.setText("密码：" + card.optString("cardPwd"));
                        cardPwdTextView.setLayoutParams(itemLayoutParams);
                        inputLayout.addView(cardPwdTextView);
                        TextView endTimeView = new TextView(BuyBackDetailActivity.this);
                        endTimeView.setTextColor(getResources().getColor(R.color.tab_unselector));
                        endTimeView.setText("到期时间：" + card.optString("endTime"));
                        endTimeView.setLayoutParams(itemLayoutParams);
                        inputLayout.addView(endTimeView);
                        TextView giftView = new TextView(BuyBackDetailActivity.this);
                        giftView.setTextColor(getResources().getColor(R.color.tab_unselector));
                        giftView.setText("赠品：" + card.optString("lastNum"));
                        giftView.setLayoutParams(itemLayoutParams);
                        inputLayout.addView(giftView);
                        TextView urlTextView = new TextView(BuyBackDetailActivity.this);
                        urlTextView.setTextColor(getResources().getColor(R.color.tab_unselector));
                        // The recharge URL comes from the goods object, not the card, so the same
                        // address is repeated once per card.
                        urlTextView.setText("充值地址：" + goodJson.optString("goodRechargeUrl"));
                        urlTextView.setLayoutParams(itemLayoutParams);
                        inputLayout.addView(urlTextView);
                    }
                }
            } else if ("3".equals(goodTypeId) || "4".equals(goodTypeId)) {
                TextView orderIdView = new TextView(BuyBackDetailActivity.this);
                orderIdView.setTextIsSelectable(true);
                // Replaces the orderId field with the order number from the response, so any later
                // use of orderId, including another loadOrderDetail call, uses this value.
                orderId = orderJson.optString("orderNumber");
                orderIdView.setText("订单号：" + orderJson.optString("orderNumber"));
                orderIdView.setTextColor(getResources().getColor(R.color.tab_unselector));
                orderIdView.setLayoutParams(itemLayoutParams);
                orderLayout.addView(orderIdView);
                TextView accountView = new TextView(BuyBackDetailActivity.this);
                accountView.setTextColor(getResources().getColor(R.color.tab_unselector));
                accountView.setText("帐号：" + orderJson.optString("account"));
                accountView.setLayoutParams(itemLayoutParams);
                orderLayout.addView(accountView);
                TextView moneyView = new TextView(BuyBackDetailActivity.this);
                moneyView.setTextColor(getResources().getColor(R.color.tab_unselector));
                moneyView.setText("购买总价：" + orderJson.optString("allMoney"));
                moneyView.setLayoutParams(itemLayoutParams);
                orderLayout.addView(moneyView);
                TextView timeView = new TextView(BuyBackDetailActivity.this);
                timeView.setTextColor(getResources().getColor(R.color.tab_unselector));
                timeView.setText("购买时间：" + orderJson.optString("data"));
                timeView.setLayoutParams(itemLayoutParams);
                orderLayout.addView(timeView);
                TextView commentView = new TextView(BuyBackDetailActivity.this);
                commentView.setTextColor(getResources().getColor(R.color.tab_unselector));
                commentView.setText("备注：" + orderJson.optString("comment"));
                commentView.setLayoutParams(itemLayoutParams);
                orderLayout.addView(commentView);
            }
            // The type label is always the last row in the goods panel; for an id outside 1 to 5
            // an empty TextView is still added.
            TextView gTypeView = new TextView(BuyBackDetailActivity.this);
            gTypeView.setTextColor(getResources().getColor(R.color.tab_unselector));
            if (goodTypeId.equals("1")) {
                gTypeView.setText("商品类型：卡密");
            } else if (goodTypeId.equals("2")) {
                gTypeView.setText("商品类型：选号");
            } else if (goodTypeId.equals("3")) {
                gTypeView.setText("商品类型：人工代充");
            } else if (goodTypeId.equals("4")) {
                gTypeView.setText("商品类型：帐号直充");
            } else if (goodTypeId.equals("5")) {
                gTypeView.setText("商品类型：卡密直充");
            }
            gTypeView.setLayoutParams(itemLayoutParams);
            goodLayout.addView(gTypeView);
        }
    }
}
