/*
 * Covers buying end to end. Each test logs in, waits for the home page, then opens a
 * ProductDetailActivity, either from the home page's new goods or through the category tab and
 * ProductListActivity. Purchases go through buy, which fills the trade-password dialog. Their
 * effect is checked three ways: the toast, the BuyBackDetailActivity opened on success, and the
 * balance read straight from the server. Favourites are driven on CollectActivity and
 * cross-checked against the server's collect list.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenmetro.kameng.ui.BuyBackDetailActivity;
import com.zenmetro.kameng.ui.CollectActivity;
import com.zenmetro.kameng.ui.ProductDetailActivity;
import com.zenmetro.kameng.ui.ProductListActivity;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product detail, buying, the purchase result, favourites. */
public class BuyJobsTest extends ShopTest {

    /**
     * Holds the activity from the last home call. newGood and listed start products from it, and
     * balance reads the session through it, so home must run first.
     */
    private MainActivity main;

    /**
     * Waiting for a known new-good title makes sure the home lists have loaded before any row is
     * tapped.
     */
    private MainActivity home(String user, String password) throws Exception {
        loginAs(user, password);
        main = start(MainActivity.class, null);
        waitText(main, "爱奇艺黄金会员月卡");
        return main;
    }

    /** Opens the product of the index-th row of the home page's new goods. */
    private ProductDetailActivity newGood(int index) {
        // index is a position among the recycler view's current children, so it depends on the
        // fixed order of the home page. The test comments name the product each index opens.
        tapRow(main.findViewById(R.id.newProductRecyclerView), index, R.id.parentView);
        return next(main, ProductDetailActivity.class);
    }

    /** Opens the index-th product of a category's list (分类 tab, left row, right row). */
    private ProductDetailActivity listed(int left, int right, int index, String shown) {
        tab(main, 1);
        // Waits until the left list has a row at position left, so the tap below has something to
        // hit.
        waitUntil("categories", () -> ((ViewGroup) main.findViewById(R.id.leftRecyclerView)).getChildCount() > left
                && ((ViewGroup) main.findViewById(R.id.rightRecyclerView)).getChildCount() > 0); // the first row's list came
        tapRow(main.findViewById(R.id.leftRecyclerView), left, R.id.pName);
        // Waiting for shown as well as the row count tells the new sub-category list apart from
        // the first row's list, which may already have enough rows.
        waitUntil("sub-categories", () -> ((ViewGroup) main.findViewById(R.id.rightRecyclerView)).getChildCount() > right
                && texts(main).contains(shown));
        tapRow(main.findViewById(R.id.rightRecyclerView), right, R.id.pName);
        ProductListActivity list = next(main, ProductListActivity.class);
        View rows = list.findViewById(R.id.ProductListRecyclerView);
        waitUntil("products", () -> ((ViewGroup) rows).getChildCount() > index + 1);
        tapRow(rows, index, R.id.parentView_product);
        return next(list, ProductDetailActivity.class);
    }

    private static void set(ProductDetailActivity d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Taps 立即购买, types the trade password and confirms. */
    private static void buy(ProductDetailActivity d, String password) {
        // The dialog is read straight after the click without idling the looper.
        d.findViewById(R.id.btn_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_twoselect_delete)).setText(password);
        // Clearing toasts before confirming means any toast seen afterwards came from this
        // attempt.
        ShadowToast.reset();
        dialog.findViewById(R.id.dialog_exit).performClick();
    }

    /**
     * Posts the stored token, signed with md5 of the token alone, and returns useMoney. Callers
     * compare it with a 0.001 tolerance because it is a double.
     */
    private double balance() throws Exception {
        String token = UserInfoStore.getUserInfo(main).getUserMess();
        return post("/app/myAccountMoneyUrl.app", "userMess", token, "sign", VerifyTool.md5(token))
                .getJSONObject("accountMoneyInfoBean").getDouble("useMoney");
    }

    @Test
    public void detailFormFollowsGoodType() throws Exception {
        home("test001", "abc123");
        ProductDetailActivity top = newGood(2); // QQ会员一个月, 帐号直充 with the qq template
        waitText(top, "重复QQ号码");
        assertTrue(texts(top).contains("联系电话") && texts(top).contains("选填，方便客服联系"));
        assertTrue(texts(top).contains("总价：¥9.80"));

        ProductDetailActivity cards = newGood(0); // 提取卡密: a count, no account
        waitText(cards, "总价：¥4.75");
        Spinner count = cards.findViewById(R.id.buyCount);
        // The count spinner has five entries. Position 2 means three units, so the total goes from
        // 4.75 to 14.25, three times 4.75.
        assertEquals(5, count.getCount());
        count.setSelection(2);
        waitText(cards, "总价：¥14.25");
        // Card-extraction goods hide the block where an account is typed.
        assertEquals(View.GONE, cards.findViewById(R.id.typeCZView).getVisibility());

        ProductDetailActivity pick = newGood(1); // 选号购买: a card list, 10 a page
        waitText(pick, "QB10-3000-1000");
        // A second-page card must be absent until more is pressed, which shows the list is paged
        // and not loaded whole.
        assertFalse(texts(pick).contains("QB10-3370-1010"));
        pick.findViewById(R.id.moreBtn).performClick();
        waitText(pick, "QB10-3407-1011");
        pick.findViewById(R.id.moreBtn).performClick(); // no third page: the button goes
        // The button is removed from the tree, not just hidden, so findViewById returns null.
        waitUntil("no more button", () -> pick.findViewById(R.id.moreBtn) == null);
    }

    @Test
    public void buyChecksInputThenDebitsAndOpensResult() throws Exception {
        home("test001", "abc123");
        ProductDetailActivity d = listed(0, 3, 0, "游戏代充"); // 梦幻西游游戏币代充: 客服人工代充, game template
        waitText(d, "重复游戏账号");
        // The game template opens a notice on arrival. It is taken as the latest dialog before buy
        // opens another.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).contains("充值区域") && notice.isShowing());
        notice.findViewById(R.id.dialog_exit).performClick(); // the notice goes away
        assertFalse(notice.isShowing());

        // Checks run in a fixed order: empty account, then a mismatched repeat, then an empty
        // trade password. Each is answered at once by a toast without a request. Only the wrong
        // password reaches the server, and the unchanged balance proves nothing was charged.
        buy(d, "123456");
        assertEquals("请输入充值账号！", toast());
        set(d, R.id.ed_account, "player1");
        set(d, R.id.ed_account_again, "player2");
        buy(d, "123456");
        assertEquals("两次输入的账号不一致！", toast());
        set(d, R.id.ed_account_again, "player1");
        buy(d, "");
        assertEquals("请输入交易密码", toast());
        buy(d, "000000");
        waitToast("交易密码错误");
        assertEquals(1000.0, balance(), 0.001);

        // The template's fields are built as rows of label and input, so they are reached by
        // position. Row 0 is a text field, row 1 a spinner and row 2 another text field, in the
        // order the result screen later lists them.
        ViewGroup fields = d.findViewById(R.id.customView);
        ((EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(1)).setText("pw9");
        ((Spinner) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setSelection(1);
        ((EditText) ((ViewGroup) fields.getChildAt(2)).getChildAt(1)).setText("长安城");
        ((Spinner) d.findViewById(R.id.buyCount)).setSelection(1);
        set(d, R.id.ed_otherInfo, "尽快");
        // Idling delivers the spinner selection callbacks, so count and total are updated before
        // buying.
        shadowOf(Looper.getMainLooper()).idle();
        buy(d, "123456");
        waitToast("购买成功！");
        // Count position 1 means two units, and 19.00 is charged, so one unit costs 9.50 here.
        assertEquals(1000.0 - 19.0, balance(), 0.001);
        BuyBackDetailActivity result = next(d, BuyBackDetailActivity.class);
        // Success finishes the detail screen as it opens the result.
        assertTrue(d.isFinishing());
        waitText(result, "商品类型：人工代充");
        String screen = texts(result);
        System.out.println("== 订单详情\n" + screen);
        for (String s : new String[] {"订单数量：2", "商品名称：梦幻西游游戏币代充", "游戏密码：pw9", "充值区域：电信二区",
                "服务器：长安城", "帐号：player1", "购买总价：19.00", "备注：尽快"}) assertTrue(s, screen.contains(s));

        // This product has no stock, so the server refuses. The balance stays at 981, the value
        // left by the purchase above.
        ProductDetailActivity none = listed(0, 0, 2, "网易一卡通"); // 网易一卡通15元: no cards left
        waitText(none, "总价：¥14.25");
        buy(none, "123456");
        waitToast("库存不足");
        assertEquals(981.0, balance(), 0.001);
    }

    @Test
    public void resultShowsTheBoughtCards() throws Exception {
        home("test001", "abc123");
        ProductDetailActivity d = newGood(0); // 网易一卡通5元, 3 cards in stock
        waitText(d, "总价：¥4.75");
        ((Spinner) d.findViewById(R.id.buyCount)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        buy(d, "123456");
        waitToast("购买成功！");
        BuyBackDetailActivity result = next(d, BuyBackDetailActivity.class);
        // Waiting for the second card number makes sure the card list is drawn before the screen
        // is read.
        waitText(result, "卡号：1630050000001002");
        String screen = texts(result);
        for (String s : new String[] {"订单数量：2", "卡号：1630050000001001", "密码：P00053812", "密码：P00061731",
                "到期时间：2027-12-31", "赠品：无", "充值地址：http://ecard.163.com"}) assertTrue(s, screen.contains(s));
        assertFalse(screen.contains("1630050000001003"));
        assertEquals(1000.0 - 9.5, balance(), 0.001);
    }

    @Test
    public void addToFavourites() throws Exception {
        home("test001", "abc123");
        ProductDetailActivity d = newGood(3); // 爱奇艺黄金会员月卡
        waitText(d, "总价：¥18.00");
        d.findViewById(R.id.btn_addCollect).performClick();
        waitToast("收藏成功");
        ShadowToast.reset();
        // A second add of the same product must not add it twice; the server answers with the
        // already-favourited toast.
        d.findViewById(R.id.btn_addCollect).performClick();
        waitToast("已收藏");
        String token = UserInfoStore.getUserInfo(main).getUserMess();
        // Page 1 of the favourites, signed with md5 of token plus page number, must now contain
        // the product.
        assertTrue(post("/app/productCollectUrl.app", "userMess", token, "nowPage", "1", "sign", VerifyTool.md5(token + "1"))
                .toString().contains("爱奇艺黄金会员月卡"));
    }

    @Test
    public void manageFavourites() throws Exception {
        home("test001", "abc123");
        tapRow(main.findViewById(R.id.gridRecyclerView), 1, R.id.parentView); // 收藏
        CollectActivity c = next(main, CollectActivity.class);
        ViewGroup rows = c.findViewById(R.id.collectRecyclerView);
        waitText(c, "已加载全部");
        assertEquals(3, rows.getChildCount()); // QQ会员一个月, 网易一卡通5元, footer
        tapRow(rows, 1, R.id.parentView_product); // opens 网易一卡通5元
        waitText(next(c, ProductDetailActivity.class), "提取卡密");
        ShadowToast.reset();
        // With nothing ticked, removal is refused on the screen, so the toast is read at once.
        c.findViewById(R.id.btnRemoveCollect).performClick();
        assertEquals("请选择收藏的商品", toast());

        // Tapping the row's state mark ticks it. After removal the list reloads to the one
        // remaining item plus the footer, two rows.
        tapRow(rows, 0, R.id.productState); // tick QQ会员一个月
        c.findViewById(R.id.btnRemoveCollect).performClick();
        waitShown("删除成功");
        waitUntil("refreshed", () -> rows.getChildCount() == 2);
        assertFalse(texts(c).contains("QQ会员一个月"));

        // With one item left, select-all ticks it and the tap below unticks it, so nothing is
        // selected and removal is refused again.
        c.findViewById(R.id.btnSelectorAll).performClick();
        tapRow(rows, 0, R.id.productState); // untick 网易一卡通5元 after ticking all
        ShadowToast.reset();
        c.findViewById(R.id.btnRemoveCollect).performClick();
        assertEquals("请选择收藏的商品", toast());
        // Selecting all and removing empties the list. The empty message appears and the bottom
        // bar becomes INVISIBLE.
        c.findViewById(R.id.btnSelectorAll).performClick();
        c.findViewById(R.id.btnRemoveCollect).performClick();
        waitShown("暂无收藏");
        assertEquals(View.INVISIBLE, c.findViewById(R.id.bottom).getVisibility());
        assertFalse(texts(c).contains("网易一卡通5元"));
    }

    @Test
    public void pickNumberBuysTheChosenCardAndSoldOutDisablesBuying() throws Exception {
        home("test001", "abc123");
        ProductDetailActivity d = newGood(1); // Q币卡10元（选号）
        waitText(d, "QB10-3074-1002");
        ViewGroup cards = d.findViewById(R.id.myListView);
        // Ticks row 2, the third card on the first page.
        tapRow(cards, 2, R.id.parent);
        d.findViewById(R.id.moreBtn).performClick(); // the next page keeps the pick
        waitText(d, "QB10-3407-1011");
        // Counting the visible marks over both pages checks that exactly one card stays chosen
        // after more is loaded.
        int marked = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View mark = cards.getChildAt(i).findViewById(R.id.radBtn);
            if (mark != null && mark.getVisibility() == View.VISIBLE) marked++;
        }
        assertEquals(1, marked);
        buy(d, "123456");
        waitToast("购买成功！");
        BuyBackDetailActivity result = next(d, BuyBackDetailActivity.class);
        waitText(result, "卡号：QB10-3074-1002");
        // Only the picked card is sold, not the first in the list.
        assertFalse(texts(result).contains("QB10-3000-1000"));

        String token = UserInfoStore.getUserInfo(main).getUserMess();
        // Buys card ids 9 to 20 directly, skipping 11. Each request is signed with md5 of token +
        // trade password + good id + card id. Eleven direct buys plus the one on screen make
        // twelve at 9.60, a drop of 115.20.
        for (int card = 9; card <= 20; card++) { // every other card goes too
            if (card != 11) post("/app/uploadOrderXhUrl.app", "userMess", token, "salePwd", "123456", "goodId", "113",
                    "cardId", "" + card, "sign", VerifyTool.md5(token + "123456113" + card));
        }
        assertEquals(1000.0 - 12 * 9.6, balance(), 0.001);
        ProductDetailActivity soldOut = newGood(1);
        // With nothing in stock, the detail screen disables buying, shows the stock-out text and
        // hides the count spinner.
        waitUntil("buying disabled", () -> !soldOut.findViewById(R.id.btn_buy).isEnabled());
        assertTrue(texts(soldOut).contains("库存不足"));
        assertEquals(View.GONE, soldOut.findViewById(R.id.buyCount).getVisibility());
    }

    @Test
    public void buyingBeyondTheBalanceIsRefusedAndChargesNothing() throws Exception {
        // The second test account holds ¥100, and its trade password is 654321.
        home("test002", "abc123"); // ¥100
        ProductDetailActivity d = listed(1, 0, 0, "移动充值卡"); // 移动话费直充50元, 帐号直充 up to 3
        waitText(d, "重复手机号码");
        set(d, R.id.ed_account, "13900139000");
        set(d, R.id.ed_account_again, "13900139000");
        ((Spinner) d.findViewById(R.id.buyCount)).setSelection(2);
        // Position 2 means three units at 49.50, 148.50, which is more than the balance. The
        // server refuses, the screen stays open and nothing is charged.
        waitText(d, "总价：¥148.50");
        buy(d, "654321");
        waitToast("余额不足");
        assertFalse(d.isFinishing());
        assertEquals(100.0, balance(), 0.001);
        ((Spinner) d.findViewById(R.id.buyCount)).setSelection(1);
        // Two units cost 99.00, which fits and leaves 1.00.
        waitText(d, "总价：¥99.00");
        buy(d, "654321");
        waitToast("购买成功！");
        assertEquals(1.0, balance(), 0.001);
    }

    @Test
    public void reloadedFavouritesForgetEarlierTicks() throws Exception {
        home("test001", "abc123");
        tapRow(main.findViewById(R.id.gridRecyclerView), 1, R.id.parentView); // 收藏
        CollectActivity c = next(main, CollectActivity.class);
        ViewGroup rows = c.findViewById(R.id.collectRecyclerView);
        waitText(c, "已加载全部");
        // The loop runs twice: first with the single tick made here, then after select-all. Each
        // time a pull to refresh must clear the ticks, so removal is refused.
        tapRow(rows, 0, R.id.productState); // tick one, then 全选: then pull to reload each time
        // 0 stands for no extra click in the first round.
        for (int id : new int[] {0, R.id.btnSelectorAll}) {
            if (id != 0) c.findViewById(id).performClick();
            ShadowToast.reset();
            swipe(c.findViewById(R.id.refresh), 100, 20, 100, 900);
            waitShown("已加载全部");
            c.findViewById(R.id.btnRemoveCollect).performClick();
            assertEquals("请选择收藏的商品", toast());
        }
        // Both favourites must still be on the server, proving that the refused removals sent
        // nothing.
        String token = UserInfoStore.getUserInfo(main).getUserMess();
        String left = post("/app/productCollectUrl.app", "userMess", token, "nowPage", "1", "sign", VerifyTool.md5(token + "1"))
                .toString();
        assertTrue(left, left.contains("QQ会员一个月") && left.contains("网易一卡通5元"));
    }
}
