/*
 * Shows the details of one order fetched from the server. onCreate loads the stored user info,
 * then initViews binds the views, reads the "orderId" and "tag" extras and calls loadOrderDetail.
 * That method picks an endpoint and parameters from the tag, signs them, posts them through
 * OkHttpUtil and shows a loading dialog. The inner callback dismisses the dialog; its onRawSuccess
 * path builds plain TextView rows into three containers: order, goods and input. orderId is shared
 * state: it starts as the intent extra, is replaced by the server's orderNum and is handed to the
 * feedback screen.
 */
package com.zenmetro.kameng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.OkHttpUtil;
import com.zenmetro.kameng.R;
import com.zenmetro.kameng.dialog.LoadingDialog;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read in onCreate before initViews runs. loadOrderDetail dereferences it without a check, so
	 * a null value would throw there.
	 */
	protected ContactDetail userInfo;

	protected String url = null;
	protected LinearLayout goodLayout = null;
	protected TextView bottomView;
	protected LinearLayout orderLayout = null;
	protected LinearLayout inputLayout = null;
	/**
	 * Holds the intent's "orderId" extra, which is null if the extra is absent. It is used both as
	 * the query value and in the signature, and is overwritten by the response's orderNum once the
	 * order is shown.
	 */
	protected String orderId = null;
	/**
	 * A value of -1 selects the order lookup by id or number. Any other value, including the
	 * default 0 when the extra is missing, selects the numOrderDetailUrl lookup.
	 */
	protected int tag;
	/**
	 * One LayoutParams instance is shared by every generated row, so changing it changes the
	 * spacing of all rows.
	 */
	protected LinearLayout.LayoutParams itemLayoutParams;
	private int margin;
	protected LoadingDialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_orderdetail;
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Must run before initViews, because initViews ends by calling loadOrderDetail, which
		// reads userInfo.
		userInfo = UserInfoStore.getUserInfo(this);

		initViews();
	}

	public void initViews() {
		findViewById(R.id.btn_goback).setOnClickListener(this);
		findViewById(R.id.btn_tousu).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText("订单详情");
		this.goodLayout = (LinearLayout) findViewById(R.id.goodParent);
		this.bottomView = (TextView) findViewById(R.id.bottom);
		this.orderLayout = (LinearLayout) findViewById(R.id.orderParent);
		this.inputLayout = (LinearLayout) findViewById(R.id.inputParent);
		// The extras are read here, before loadOrderDetail, which depends on both orderId and tag.
		orderId = getIntent().getStringExtra("orderId");
		margin = 16;
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, so these margins are 16px and 5px, not dp.
		itemLayoutParams.setMargins(margin, margin, margin, 5);
		tag = getIntent().getIntExtra("tag", 0);
		loadingDialog = new LoadingDialog(this);
		loadOrderDetail();
	}

	/**
	 * Builds the request parameters, then posts them to the chosen endpoint with an
	 * OrderInfoCallback and shows the loading dialog. Rendering happens only later, in that
	 * callback.
	 */
	public void loadOrderDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userMess", userInfo.getUserMess());
		// With tag -1, the "flag" extra decides the lookup. Either branch hides the bottom status
		// view.
		if (tag == -1) {
			// flag为true时按orderNo查询，否则按orderId查询
			if (getIntent().getBooleanExtra("flag", false)) {
				params.put("orderNo", orderId);
				url = userInfo.getUrl() + getResources().getString(R.string.buyBackOrderUrl);
			} else {
				params.put("orderId", orderId);
				url = userInfo.getUrl() + getResources().getString(R.string.orderDetailUrl);
			}

			bottomView.setVisibility(View.GONE);

		} else {
			// For any other tag, orderId is sent under the key "orderNum", and the bottom view
			// starts as "充值完成".
			params.put("orderNum", orderId);
			url = userInfo.getUrl() + getResources().getString(R.string.numOrderDetailUrl);
			bottomView.setText("充值完成");
		}
		// The signature hashes userMess and orderId joined with no separator. For example,
		// userMess "u1" and orderId "42" hash "u142". A null orderId is concatenated as the text
		// "null", giving "u1null".
		params.put("sign", VerifyTool.md5(userInfo.getUserMess() + orderId));
		Logger.info("OrderDetailActivity", "PARAMS====" + params.toString());
		OkHttpUtil.post(this, url, new OrderInfoCallback(), params);
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	/**
	 * Every exit path dismisses the loading dialog if it is showing. Only onRawSuccess renders
	 * data.
	 */
	private class OrderInfoCallback extends OkHttpUtil.Callback {

		@Override
		public void onRawSuccess(Object o) {

			// The cast assumes the response object is a JSONObject. Any other type throws
			// ClassCastException.
			showOrderInfo((JSONObject) o);
		}

		@Override
		public void onSuccess(Object o) {

			dismissDialog((JSONObject) o);
		}

		@Override
		public void onFailure(Exception ex, String errorMessage) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		public void dismissDialog(JSONObject result) {

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		public void showOrderInfo(JSONObject result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// If orderInfoBean is missing, the method returns after dismissing the dialog, and the
			// containers stay empty.
			JSONObject orderObj = result.optJSONObject("orderInfoBean");
			if (orderObj == null) return;

			TextView orderNum = new TextView(OrderDetailActivity.this);// 订单号
			// optString returns "" when the key is missing. In that case orderId becomes empty,
			// and the feedback screen receives "".
			orderId = orderObj.optString("orderNum");
			orderNum.setTextIsSelectable(true);
			orderNum.setText("订单号：" + orderObj.optString("orderNum"));
			orderNum.setTextColor(getResources().getColor(R.color.tab_unselector));
			orderNum.setLayoutParams(itemLayoutParams);
			// Rows are appended and never cleared, so a second call of showOrderInfo would
			// duplicate every row.
			orderLayout.addView(orderNum);
			TextView orderCount = new TextView(OrderDetailActivity.this);// 订单数量
			orderCount.setTextColor(getResources().getColor(R.color.tab_unselector));
			orderCount.setText("订单数量：" + orderObj.optString("orderCount"));
			orderCount.setLayoutParams(itemLayoutParams);
			orderLayout.addView(orderCount);
			TextView singlePrice = new TextView(OrderDetailActivity.this);// 订单单价
			singlePrice.setTextColor(getResources().getColor(R.color.tab_unselector));
			singlePrice.setText("购买单价：" + orderObj.optString("unitPrice"));
			singlePrice.setLayoutParams(itemLayoutParams);
			orderLayout.addView(singlePrice);
			TextView allPrice = new TextView(OrderDetailActivity.this);// 订单总价
			allPrice.setTextColor(getResources().getColor(R.color.tab_unselector));
			allPrice.setText("购买总价：" + orderObj.optString("allPrice"));
			allPrice.setLayoutParams(itemLayoutParams);
			orderLayout.addView(allPrice);
			TextView addTime = new TextView(OrderDetailActivity.this);// 购买时间
			addTime.setTextColor(getResources().getColor(R.color.tab_unselector));
			addTime.setText("购买时间：" + orderObj.optString("addTime"));
			addTime.setLayoutParams(itemLayoutParams);
			orderLayout.addView(addTime);
			TextView dualTime = new TextView(OrderDetailActivity.this);// 处理时间
			dualTime.setTextColor(getResources().getColor(R.color.tab_unselector));
			dualTime.setText("处理时间：" + orderObj.optString("dualTime"));
			dualTime.setLayoutParams(itemLayoutParams);
			orderLayout.addView(dualTime);

			TextView title = new TextView(OrderDetailActivity.this);// 商品名称
			title.setTextColor(getResources().getColor(R.color.tab_unselector));
			title.setText("商品名称：" + orderObj.optString("title"));
			title.setLayoutParams(itemLayoutParams);
			goodLayout.addView(title);

			TextView type = new TextView(OrderDetailActivity.this);// 商品类型
			type.setTextColor(getResources().getColor(R.color.tab_unselector));
			type.setText("商品类型：" + orderObj.optString("type"));
			type.setLayoutParams(itemLayoutParams);
			goodLayout.addView(type);
			TextView faceValue = new TextView(OrderDetailActivity.this);// 商品面值
			faceValue.setTextColor(getResources().getColor(R.color.tab_unselector));
			faceValue.setText("商品面值：" + orderObj.optString("faceValue"));
			faceValue.setLayoutParams(itemLayoutParams);
			goodLayout.addView(faceValue);

			// typeId chooses what fills inputLayout. "1", "2" and "5" show a recharge address plus
			// cards; "3" and "4" show account fields. Any other value leaves inputLayout empty.
			String typeId = orderObj.optString("typeId");

			if ("1".equals(typeId) || "2".equals(typeId) || "5".equals(typeId)) {
				TextView cardUrl = new TextView(OrderDetailActivity.this);// 充值地址
				cardUrl.setTextColor(getResources().getColor(R.color.tab_unselector));
				cardUrl.setText("充值地址：" + orderObj.optString("url"));
				cardUrl.setLayoutParams(itemLayoutParams);
				inputLayout.addView(cardUrl);

				String cardMess = orderObj.optString("cardMess");

				// 每张卡以","分隔，卡内字段以"||"分隔：卡号||密码||赠品||到期时间
				String[] cardMesses = cardMess.split(",");
				if (cardMesses.length > 0) {

					for (int i = 0; i < cardMesses.length; i++) {
						// The pipes are escaped because split takes a regex, in which a bare "|"
						// means alternation.
						String[] singleCard = cardMesses[i].split("\\|\\|");
						// An entry with fewer than four fields is skipped silently. Fields beyond
						// the fourth are ignored.
						if (singleCard.length < 4) {
							continue;
						}
						Logger.debug("OrderDetailActivity", singleCard[2]);
						Logger.debug("OrderDetailActivity", singleCard[3]);
						TextView account = new TextView(OrderDetailActivity.this);
						account.setTextIsSelectable(true);// 卡号
						account.setTextColor(getResources().getColor(R.color.tab_unselector));
						account.setText("卡号：" + singleCard[0]);
						account.setLayoutParams(itemLayoutParams);
						inputLayout.addView(account);

						TextView password = new TextView(OrderDetailActivity.this);
						password.setTextIsSelectable(true);// 密码
						password.setTextColor(getResources().getColor(R.color.tab_unselector));
						password.setText("密码：" + singleCard[1]);
						password.setLayoutParams(itemLayoutParams);
						inputLayout.addView(password);

						TextView cpremark = new TextView(OrderDetailActivity.this);// 赠品
						cpremark.setTextColor(getResources().getColor(R.color.tab_unselector));
						cpremark.setText("赠品：" + singleCard[2]);
						cpremark.setLayoutParams(itemLayoutParams);
						inputLayout.addView(cpremark);

						TextView expirytime = new TextView(OrderDetailActivity.this);// 到期时间
						expirytime.setTextColor(getResources().getColor(R.color.tab_unselector));
						expirytime.setText("到期时间：" + singleCard[3]);
						expirytime.setLayoutParams(itemLayoutParams);
						inputLayout.addView(expirytime);
					}

				}

			} else if ("3".equals(typeId) || "4".equals(typeId)) {
				// This overwrites the bottom text whatever the tag was. When tag is -1 the view is
				// already GONE, so the change is not visible.
				bottomView.setText("正在充值");
				TextView account = new TextView(OrderDetailActivity.this);// 账号
				account.setTextColor(getResources().getColor(R.color.tab_unselector));
				account.setText("账号：" + orderObj.optString("account"));
				account.setLayoutParams(itemLayoutParams);
				inputLayout.addView(account);

				TextView password = new TextView(OrderDetailActivity.this);// 密码
				password.setTextColor(getResources().getColor(R.color.tab_unselector));
				password.setText("密码：" + orderObj.optString("passwd"));
				password.setLayoutParams(itemLayoutParams);
				inputLayout.addView(password);

				TextView domian = new TextView(OrderDetailActivity.this);// 充值区域
				domian.setTextColor(getResources().getColor(R.color.tab_unselector));
				domian.setText("充值区域：" + orderObj.optString("area"));
				domian.setLayoutParams(itemLayoutParams);
				inputLayout.addView(domian);

				TextView server = new TextView(OrderDetailActivity.this);// 充值服务器
				server.setTextColor(getResources().getColor(R.color.tab_unselector));
				server.setText("充值服务器：" + orderObj.optString("server"));
				server.setLayoutParams(itemLayoutParams);
				inputLayout.addView(server);

				TextView cpremark = new TextView(OrderDetailActivity.this);// 充值信息
				cpremark.setTextColor(getResources().getColor(R.color.tab_unselector));
				cpremark.setText("充值信息：" + orderObj.optString("recharge"));
				cpremark.setLayoutParams(itemLayoutParams);
				inputLayout.addView(cpremark);

			}
			// 处理状态为3或者4时显示处理信息
			String dualStateId = orderObj.optString("dualStateId");

			// dualStateId is compared as a string, so a numeric 3 in the JSON also matches,
			// because optString converts it to "3".
			if ("3".equals(dualStateId) || "4".equals(dualStateId)) {
				TextView dualPer = new TextView(OrderDetailActivity.this);// 处理人
				dualPer.setTextColor(getResources().getColor(R.color.tab_unselector));
				dualPer.setText("处理人：" + orderObj.optString("dualper"));
				dualPer.setLayoutParams(itemLayoutParams);

				TextView cpremark = new TextView(OrderDetailActivity.this);// 信息
				cpremark.setTextColor(getResources().getColor(R.color.tab_unselector));
				cpremark.setText("信息：" + orderObj.optString("comment"));
				cpremark.setLayoutParams(itemLayoutParams);

				// These rows go into goodLayout after the goods rows, not into orderLayout.
				goodLayout.addView(dualPer);

				goodLayout.addView(cpremark);
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids of the two buttons registered in initViews. Other views never
		// reach this listener.
		switch (v.getId()) {
		case R.id.btn_goback:
			finish();
			break;
		case R.id.btn_tousu:
			Intent intent = new Intent(OrderDetailActivity.this, FeedBackActivity.class);
			// Sends the current orderId. After a successful load this is the server's orderNum,
			// not the original intent extra.
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
