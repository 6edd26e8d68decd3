/*
 * Drives the order and complaint screens through taps against the test back end, seeding orders
 * and complaints with direct posts and then checking the texts and row counts the screens show.
 * The token field is set by tab() or a direct login, and buy() and complain() sign their posts
 * with it, so they must run after one of those. Waits repeat until the screen settles, and rows()
 * leaves out the footer, so an empty list counts as 0.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.ui.AddToFeedBackActivity;
import com.zenmetro.kameng.ui.FeedBackActivity;
import com.zenmetro.kameng.ui.FeedBackListActivity;
import com.zenmetro.kameng.ui.MyOrderActivity;
import com.zenmetro.kameng.ui.OrderDetailActivity;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** My orders, an order's detail, complaints. test001 is logged in. */
public class OrderJobsTest extends AppTest {
    /**
     * Session token from the latest login, used to sign the direct posts; it is null until tab()
     * or a test logs in.
     */
    private String token;

    /**
     * Logs in first, then opens the named tab of the main screen, keeping the token for later
     * posts.
     */
    private MainActivity tab(String title) throws Exception {
        token = loginAs("test001", "abc123");
        return mainTab(title);
    }

    /** Buys one of an account top-up good through the back end. */
    private void buy(int goodId) throws Exception {
        // The sign is the MD5 of token, sale password, good id, count and account joined in that
        // order; for good 301 that is token + "123456" + "301" + "1" + "10001", the same values
        // the plain fields carry.
        post("/app/uploadOrderUrl.app", "userMess", token, "salePwd", "123456", "goodId", "" + goodId,
                "count", "1", "account", "10001", "sign", VerifyTool.md5(token + "123456" + goodId + "1" + "10001"));
    }

    private void complain(String orderNum) throws Exception {
        // Files a complaint with topic 其他问题 straight on the back end, as if from elsewhere; its
        // sign covers only the token and the order number.
        post("/app/addOrderComplainUrl.app", "userMess", token, "orderNum", orderNum, "topic", "其他问题",
                "content", "别处提交", "sign", VerifyTool.md5(token + orderNum));
    }

    /** Picks a spinner item; the layout pass tells the listener once (Robolectric's setSelection(int) tells it twice). */
    private static void select(Activity a, int spinnerId, int index) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(index, false);
    }

    /** Data rows shown in the activity's list (its last row is the load-more footer). */
    private static int rows(Activity a) {
        // Counts laid-out children and takes one off, so a list holding only the footer gives 0.
        return ((RecyclerView) a.findViewById(R.id.orderRecyclerView)).getChildCount() - 1;
    }

    private static void tap(Activity a, int id, String text) {
        // Fails with the screen's texts in the message when tapText finds nothing to tap, so a
        // wrong title shows what was listed instead.
        assertTrue(text + " in " + texts(a), tapText(a.findViewById(id), text));
    }

    /** Pulls the list down from its top, as a user refreshes it. */
    private static void pull(View v) {
        // All three events share one timestamp, and the drag goes straight down 390 pixels at x
        // 50, from y 10 to y 400. The events go to the given view, not to the list inside it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private static void waitFor(Activity a, String shown, String gone) {
        try {
            // Checks both conditions at once so old rows still on screen during a reload cannot
            // satisfy the wait. For example, after 失败订单 is picked the 移动话费直充50元 row is already
            // there, and only the loss of QQ会员 shows that the new list has arrived.
            waitUntil(shown + " without " + gone, () -> texts(a).contains(shown) && !texts(a).contains(gone));
        } catch (AssertionError e) {
            // Adds the screen's texts to the timeout so the failure shows what was displayed.
            throw new AssertionError(e.getMessage() + " on\n" + texts(a));
        }
    }

    /** Waits for the list's rows, then lets the late answer of the two loads the spinners start together land. */
    private static void waitRows(Activity a, int n) throws InterruptedException {
        waitUntil(n + " rows", () -> rows(a) == n);
        // The first wait can pass on the early answer; after the pause, the second wait confirms
        // that the count still holds once the later answer has replaced the rows.
        Thread.sleep(300);
        waitUntil(n + " rows", () -> rows(a) == n);
    }

    /**
     * Goes from 我的 through the allOrder button and the row with the title to the detail; waiting
     * for 订单号： ensures the detail's data has come in before texts are read.
     */
    private OrderDetailActivity openOrder(String title) throws Exception {
        MainActivity main = tab("我的");
        main.findViewById(R.id.allOrder).performClick();
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        waitText(orders, title);
        tap(orders, R.id.orderRecyclerView, title);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        waitText(detail, "订单号：");
        return detail;
    }

    /** My orders from 我的: bought orders listed newest first, next page, state and date spinners, empty view, pull. */
    @Test
    public void myOrdersFromMeTab() throws Exception {
        MainActivity main = tab("我的");
        // Seven orders of good 301 on top of the account's four give 11, more than the first page
        // of 10, so a second page exists.
        for (int i = 0; i < 7; i++) buy(301);
        main.findViewById(R.id.allOrder).performClick();
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        waitRows(orders, 10);
        assertTrue(texts(orders).endsWith("上拉加载更多...\n"));
        // The default filters are 全部 and 近一个月, and the top row is one of the orders just bought,
        // still 处理中.
        assertTrue(texts(orders).startsWith("返回\n我的订单\n全部\n近一个月\nQQ会员一个月\n处理中\n"));
        field(MyOrderActivity.class, "url").set(orders, DOWN + "/app/orderListUrl.app"); // page 2 fails, then is asked for again
        ((RecyclerView) orders.findViewById(R.id.orderRecyclerView)).scrollBy(0, 100000);
        // The footer switches to its loading text as soon as the scroll reaches the end, before
        // the request answers.
        assertTrue(texts(orders).endsWith("正在加载更多数据...\n"));
        // After the failure the footer returns to its pull-up text, so the page can be asked for
        // again.
        waitUntil("the failed page", () -> texts(orders).endsWith("上拉加载更多...\n"));
        // Restores the working address so the retried second page returns the last order: 10 + 1 =
        // 11 rows.
        field(MyOrderActivity.class, "url").set(orders, base + "/app/orderListUrl.app");
        ((RecyclerView) orders.findViewById(R.id.orderRecyclerView)).scrollBy(0, 100000);
        waitText(orders, "已加载全部");
        assertEquals(11, rows(orders));

        select(orders, R.id.btnAll, 2); // 失败订单
        waitFor(orders, "移动话费直充50元", "QQ会员");
        assertEquals(1, rows(orders));
        select(orders, R.id.btn_addBuyCar, 3); // 今天: no failed order today
        waitToast("暂无订单");
        // An empty answer shows the noData view and leaves only the footer, so rows() is 0.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.noData).getVisibility());
        assertEquals(0, rows(orders));

        // Only the state goes back to 全部; the date spinner stays on 今天, so 8 rows show: the seven
        // bought here and one more dated today.
        select(orders, R.id.btnAll, 0);
        waitFor(orders, "QQ会员一个月", "暂无数据");
        assertEquals(8, rows(orders));
        // The new order shows only after the pull refreshes the list, taking today's count from 8
        // to 9.
        buy(201);
        pull(orders.findViewById(R.id.swipeRefresh));
        waitText(orders, "移动话费直充50元");
        assertEquals(9, rows(orders));
        assertTrue(texts(orders).contains("今天\n移动话费直充50元\n处理中\n"));
    }

    /** A bought card order's detail: its number, count, prices and the cards the back end handed out. */
    @Test
    public void orderDetailFromListRow() throws Exception {
        token = loginAs("test001", "abc123");
        // Buys two cards of good 101; the back end answers with the new order number in
        // mb.message, and the detail must show that number.
        String orderNum = post("/app/uploadOrderKamiUrl.app", "userMess", token, "salePwd", "123456", "goodId", "101",
                "count", "2", "sign", VerifyTool.md5(token + "123456" + "101" + "2")).getJSONObject("mb").getString("message");
        OrderDetailActivity detail = openOrder("网易一卡通5元");
        String screen = texts(detail);
        // The unit price of 4.75 times 2 gives the total of 9.50.
        assertTrue(screen, screen.contains("订单号：" + orderNum + "\n订单数量：2\n购买单价：4.75\n购买总价：9.50\n"));
        // Splitting on 卡号： gives one more piece than there are labels, so 3 pieces mean exactly
        // two cards, one per unit bought.
        assertEquals(screen, 3, screen.split("卡号：").length);
        assertTrue(screen, screen.contains("充值地址：http://ecard.163.com"));
    }

    /** Rules of the detail: account fields for top-up orders, handler and note only for states 3 and 4. */
    @Test
    public void orderDetailBranchesOnTypeAndState() throws Exception {
        String manual = texts(openOrder("梦幻西游游戏币代充")); // type 3, waiting (4)
        assertTrue(manual, manual.contains("账号：mhxy_player01\n密码：game123\n充值区域：电信一区\n充值服务器：长安城\n"));
        assertTrue(manual, manual.contains("处理人：\n信息：尽快处理\n") && !manual.contains("卡号："));
        String failed = texts(openOrder("移动话费直充50元")); // type 4, failed (2)
        assertTrue(failed, failed.contains("账号：13800138000") && !failed.contains("处理人："));
    }

    /** An order with no complaint opens the add form; topic and content are required; submit shows it. */
    @Test
    public void complainAboutOrder() throws Exception {
        OrderDetailActivity detail = openOrder("网易一卡通5元");
        // The session is saved back after its url changes, before the tap opens the form, and it
        // is restored the same way at the next save.
        ContactDetail session = UserInfoStore.getUserInfo(detail);
        session.setUrl(DOWN); // the form opened on a lost connection has no topics to pick
        UserInfoStore.saveUserInfo(detail, session);
        detail.findViewById(R.id.btn_tousu).performClick();
        FeedBackActivity offline = next(detail, FeedBackActivity.class);
        // Offline, submit stops at the topic check because no topic list arrived.
        offline.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请选择主题", toast());
        session.setUrl(base);
        UserInfoStore.saveUserInfo(detail, session);
        detail.findViewById(R.id.btn_tousu).performClick();
        FeedBackActivity form = next(detail, FeedBackActivity.class);
        // Waits for both the topic prompt and the add title before submitting.
        waitText(form, "点击选择主题");
        waitText(form, "添加投诉");
        form.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请选择主题", toast());
        // Index 2 is the topic that later shows as 卡密无法使用.
        select(form, R.id.btn_feed_zhuti, 2);
        form.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请填写投诉内容", toast());
        ((EditText) form.findViewById(R.id.feed_detail)).setText("卡密提示已使用");
        form.findViewById(R.id.btn_feedback_submit).performClick();
        // A successful submit closes the form and opens a FeedBackActivity showing the saved
        // complaint, here ID 2 on O2024000001, the order of 网易一卡通5元.
        waitUntil("submit", form::isFinishing);
        FeedBackActivity shown = next(form, FeedBackActivity.class);
        waitText(shown, "卡密提示已使用");
        String screen = texts(shown);
        assertTrue(screen, screen.contains("投诉详情\nID:\n2\n订单号:\nO2024000001\n投诉主题:\n卡密无法使用\n"));
        assertTrue(screen, screen.contains("处理状态:\n尚未处理\n原投诉内容:\n卡密提示已使用\n追加投诉"));
    }

    /** The back end refuses a second complaint on one order: the form says so and stays. */
    @Test
    public void secondComplaintOnOrderIsRefused() throws Exception {
        OrderDetailActivity detail = openOrder("QQ会员一个月");
        detail.findViewById(R.id.btn_tousu).performClick();
        FeedBackActivity form = next(detail, FeedBackActivity.class);
        waitText(form, "点击选择主题");
        // Filed after the form opened, on O2024000003, the order of QQ会员一个月, so the form's own
        // submit becomes the second complaint on that order.
        complain("O2024000003");
        select(form, R.id.btn_feed_zhuti, 1);
        ((EditText) form.findViewById(R.id.feed_detail)).setText("没到账");
        form.findViewById(R.id.btn_feedback_submit).performClick();
        waitToast("该订单已投诉");
        assertFalse(form.isFinishing());
    }

    /** Add to the complaint on O2024000002; empty text is refused; both screens close; the text is kept. */
    @Test
    public void addToExistingComplaint() throws Exception {
        OrderDetailActivity detail = openOrder("梦幻西游游戏币代充");
        detail.findViewById(R.id.btn_tousu).performClick();
        FeedBackActivity complaint = next(detail, FeedBackActivity.class);
        // This order already has a complaint, so the screen opens on its details and reply rather
        // than on the add form.
        waitText(complaint, "回复内容:\n已受理，客服正在处理\n");
        assertTrue(texts(complaint).contains("处理状态:\n已经受理\n"));
        complaint.findViewById(R.id.btn_feedback_add).performClick();
        // Robolectric does not launch a started activity, so the test takes the request and starts
        // AddToFeedBackActivity with its intent.
        ShadowActivity.IntentForResult started = shadowOf(complaint).getNextStartedActivityForResult();
        AddToFeedBackActivity add = start(AddToFeedBackActivity.class, started.intent);
        assertTrue(texts(add).contains("追加投诉"));
        add.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请填写投诉内容", toast());
        ((EditText) add.findViewById(R.id.feed_detail)).setText("今天还没到账");
        add.findViewById(R.id.btn_feedback_submit).performClick();
        waitToast("提交成功");
        assertTrue(add.isFinishing());
        // Hands the add screen's result code back to the complaint screen as the system would;
        // receiving that result closes the complaint screen too.
        shadowOf(complaint).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        assertTrue(complaint.isFinishing());
        detail.findViewById(R.id.btn_tousu).performClick();
        FeedBackActivity again = next(detail, FeedBackActivity.class);
        // Reopening shows the original text with the addition under 追加（.
        waitText(again, "今天还没到账");
        assertTrue(texts(again).contains("原投诉内容:\n下单一天了还没有到账\n追加（"));
    }

    /** Complaints from 我的: complaints by state, empty state, pull to see a new one, open one. */
    @Test
    public void complaintListByState() throws Exception {
        MainActivity main = tab("我的");
        tap(main, R.id.otherRecyclerView, "投诉反馈");
        FeedBackListActivity list = next(main, FeedBackListActivity.class);
        // The account starts with one complaint, 充值未到账 in state 已经受理, and the footer shows 已加载全部
        // once it has loaded.
        waitText(list, "已加载全部");
        assertTrue(texts(list).contains("投诉列表\n全部\n充值未到账\n已经受理\n"));
        // Reads the live user object of the list through the field declared on MyOrderActivity and
        // changes its url directly, not in the saved session.
        ContactDetail user = (ContactDetail) field(MyOrderActivity.class, "user").get(list);
        user.setUrl(DOWN); // a refresh on a lost connection keeps the list
        ViewGroup swipe = list.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // The refresh has ended once the swipe layout's last child is hidden again.
        waitUntil("the failed refresh", () -> swipe.getChildAt(swipe.getChildCount() - 1).getVisibility() == View.GONE);
        // The failed refresh keeps the one existing complaint on screen.
        assertEquals(1, rows(list));
        user.setUrl(base);
        // A complaint filed elsewhere shows only after a pull, making 2 rows.
        complain("O2024000001");
        pull(list.findViewById(R.id.swipeRefresh));
        waitText(list, "其他问题");
        assertEquals(2, rows(list));
        select(list, R.id.btnAll, 1); // 尚未处理
        waitFor(list, "其他问题", "充值未到账");
        assertEquals(1, rows(list));
        select(list, R.id.btnAll, 3); // 处理完成: none
        waitToast("暂无投诉");
        assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
        assertEquals(0, rows(list));
        select(list, R.id.btnAll, 2); // 已经受理
        waitFor(list, "充值未到账", "暂无数据");
        // Opens the remaining complaint, which belongs to O2024000002.
        tap(list, R.id.orderRecyclerView, "充值未到账");
        FeedBackActivity complaint = next(list, FeedBackActivity.class);
        waitText(complaint, "订单号:\nO2024000002\n");
    }

    /** The home menu and the 我的 order grid open the lists the app maps them to (state from the grid, 昨天). */
    @Test
    public void menusOpenMatchingLists() throws Exception {
        // From 首页, the grid entries open the same lists that 我的 does.
        MainActivity main = tab("首页");
        tap(main, R.id.gridRecyclerView, "销售记录");
        MyOrderActivity all = next(main, MyOrderActivity.class);
        // All four of the account's orders show; waitRows allows for the second load that the
        // spinners start.
        waitRows(all, 4);
        select(all, R.id.btn_addBuyCar, 2); // 昨天
        // Only 梦幻西游游戏币代充 is dated yesterday, so every 网易 row must go.
        waitFor(all, "梦幻西游游戏币代充", "网易");
        assertEquals(1, rows(all));
        tap(main, R.id.gridRecyclerView, "投诉反馈");
        FeedBackListActivity complaints = next(main, FeedBackListActivity.class);
        waitText(complaints, "充值未到账");

        // Switches tabs by tapping the 我的 label in the tab bar.
        assertTrue(tapText(main.findViewById(R.id.mainTabLayout), "我的"));
        // Each cell holds the grid label, the list title and the expected rows; 2 + 1 + 1 covers
        // all four orders, leaving none 处理中.
        String[][] cells = {{"成功", "成功订单", "2"}, {"失败", "失败订单", "1"}, {"等待处理", "等待处理订单", "1"}};
        for (String[] cell : cells) {
            tap(main, R.id.orderRecyclerView, cell[0]);
            MyOrderActivity orders = next(main, MyOrderActivity.class);
            waitText(orders, "已加载全部");
            assertTrue(texts(orders), texts(orders).contains("我的订单\n" + cell[1] + "\n"));
            assertEquals(Integer.parseInt(cell[2]), rows(orders));
        }
        // 处理中 has no order, so the list shows the toast and the empty view, with 近一个月 as its
        // default date.
        tap(main, R.id.orderRecyclerView, "处理中");
        MyOrderActivity none = next(main, MyOrderActivity.class);
        waitToast("暂无订单");
        assertTrue(texts(none).contains("充值中订单\n近一个月\n暂无数据"));
    }
}
