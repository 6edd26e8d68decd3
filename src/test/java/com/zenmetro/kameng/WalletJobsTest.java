/*
 * Drives the money screens reached from the 我的 tab through Robolectric and checks what they show
 * against the server's own records. Each test logs in, opens a cell with fromMe, fills fields with
 * type and submits through submitWithPassword, which relies on 提交 opening the password dialog.
 * Checks come in two layers: toasts and screen text for what the user sees, then wallet, token and
 * transfer calls sent straight to the server for balances. Every asserted sum starts from the same
 * balances for test001: 1000.00 available, 50.00 frozen and 200.00 not yet turned.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmetro.kameng.ui.BankListActivity;
import com.zenmetro.kameng.ui.MoneyDetailActivity;
import com.zenmetro.kameng.ui.MyWalletActivity;
import com.zenmetro.kameng.ui.TransferMoneyActivity;
import com.zenmetro.kameng.utils.VerifyTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Money records, the wallet, transfers, withdrawals and 转款. */
public class WalletJobsTest extends AppTest {

    /** Taps a cell of the 我的 tab and returns the screen it opens (after the server's check, if any). */
    private static <T extends Activity> T fromMe(MainActivity main, String cell, Class<T> cls) {
        // tapText reports whether the text was found, and the cell name serves as the failure
        // message.
        assertTrue(cell, tapText(main.getWindow().getDecorView(), cell));
        // The screen may open only after the server answers, so this polls until a started
        // activity is recorded instead of checking once.
        waitUntil(cell + " opens", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, cls);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps 提交, types the trade password in the dialog it shows and confirms it. */
    private static void submitWithPassword(Activity a, String password) {
        // Callers fill the form first, because the assertion below expects this click to have
        // opened the password dialog.
        a.findViewById(R.id.btn_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.dialog_twoselect_delete)).setText(password);
        dialog.findViewById(R.id.dialog_exit).performClick();
    }

    private JSONObject wallet(String token) throws Exception {
        // The sign is the MD5 of the other values joined in order, which here is just the token.
        return post("/app/myAccountMoneyUrl.app", "userMess", token, "sign", VerifyTool.md5(token))
                .getJSONObject("accountMoneyInfoBean");
    }

    private String token(String user, String password) throws Exception {
        // Logs in against the server without the UI, to get the userMess token of a second user.
        return post("/app/UserLogin.app", "loginName", user, "passWord", password,
                "sign", VerifyTool.md5(user + password)).getString("userMess");
    }

    private JSONObject transfer(String token, String pwd, String userNo, String money) throws Exception {
        // The sign joins the values in parameter order, e.g. md5(token + "123456" + "800002" +
        // "30.50") for 30.50 sent to 800002.
        return post("/app/addTransMoneyUrl.app", "userMess", token, "salePwd", pwd, "userNo", userNo, "money", money,
                "sign", VerifyTool.md5(token + pwd + userNo + money)).getJSONObject("mb");
    }

    @Test
    public void fundDetailsPageAndFilter() throws Exception {
        String token = loginAs("test001", "abc123");
        // Five transfers of 1.00 to 5.00 become the newest records, so they fill the first page
        // and the 500.00 充值 only arrives with the next page.
        for (int i = 1; i <= 5; i++) transfer(token, "123456", "800002", i + ".00");
        MoneyDetailActivity list = fromMe(mainTab("我的"), "资金明细", MoneyDetailActivity.class);
        waitText(list, "上拉加载更多...");
        RecyclerView rows = list.findViewById(R.id.orderRecyclerView);
        assertEquals(11, rows.getChildCount());
        String first = texts(list);
        assertTrue(first, first.contains("转账\n") && first.contains("5.00") && !first.contains("500.00"));
        rows.scrollBy(0, 100000);
        waitText(list, "已加载全部");
        assertEquals(12, rows.getChildCount());
        assertTrue(texts(list).contains("充值\n"));
        ((Spinner) list.findViewById(R.id.btnAll)).setSelection(2, false);
        waitUntil("收入 only", () -> rows.getChildCount() == 3);
        String income = texts(list);
        assertTrue(income, income.contains("收\n充值\n") && income.contains("500.00") && !income.contains("支\n"));
        ((Spinner) list.findViewById(R.id.btnAll)).setSelection(1, false);
        waitUntil("支出 only", () -> rows.getChildCount() == 10);
        assertFalse(texts(list).contains("收\n"));
    }

    @Test
    public void salesCommissions() throws Exception {
        loginAs("test001", "abc123");
        MoneyDetailActivity list = fromMe(mainTab("我的"), "提成", MoneyDetailActivity.class);
        // The same list screen in commission mode; its rows of 15.50 and 20.00 add up to the 35.50
        // 销售提成 shown on the wallet screen.
        waitText(list, "已加载全部");
        String screen = texts(list);
        assertTrue(screen, screen.startsWith("返回\n提成明细\n全部\n") && screen.contains("收\n销售提成\n")
                && screen.contains("15.50") && screen.contains("20.00") && !screen.contains("购买商品"));
    }

    @Test
    public void walletShowsSixFigures() throws Exception {
        String token = loginAs("test001", "abc123");
        // Available drops from 1000.00 to 987.66, and the total of 1037.66 below is that plus the
        // 50.00 frozen.
        transfer(token, "123456", "800002", "12.34");
        MyWalletActivity wallet = fromMe(mainTab("我的"), "我的钱包", MyWalletActivity.class);
        waitText(wallet, "未转金额：");
        String screen = texts(wallet);
        assertTrue(screen, screen.contains("冻结金额：\n50.00\n未还欠款：\n0.00\n销售提成：\n35.50\n"
                + "账户总额：\n1037.66\n可用余额：\n987.66\n未转金额：\n200.00\n"));
    }

    @Test
    public void transferToAnotherUser() throws Exception {
        String token = loginAs("test001", "abc123");
        TransferMoneyActivity t = fromMe(mainTab("我的"), "转账", TransferMoneyActivity.class);
        // 1050.00 is the account total: 1000.00 available plus 50.00 frozen.
        waitText(t, "账户余额：\n1050.00");
        assertEquals("转账", ((TextView) t.findViewById(R.id.top_title)).getText().toString());
        t.findViewById(R.id.btn_submit).performClick();
        // The checks run in order: ID, then amount, then password. These local toasts are read
        // with toast() right after the click, while server replies below need waitToast.
        assertEquals("请输入转入账户的ID", toast());
        type(t, R.id.ed_zhID, "800002");
        t.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入转账金额", toast());
        type(t, R.id.ed_money, "30.50");
        type(t, R.id.ed_other, "货款");
        submitWithPassword(t, "");
        assertEquals("请输入账户密码", toast());
        // The server rejects a wrong password, and the form keeps its values for a retry.
        submitWithPassword(t, "111111");
        waitToast("交易密码错误");
        assertEquals("30.50", ((TextView) t.findViewById(R.id.ed_money)).getText().toString());
        submitWithPassword(t, "123456");
        waitToast("操作成功！");
        // Only a successful transfer clears the form.
        assertEquals("", ((TextView) t.findViewById(R.id.ed_zhID)).getText().toString());
        // The sender's balance goes 1000.00 - 30.50 = 969.50, and the receiver's goes from 100.00
        // to 130.50.
        assertEquals("969.50", wallet(token).getString("useMoney"));
        String other = token("test002", "abc123");
        assertEquals("130.50", wallet(other).getString("useMoney"));
        // State 2 lists the receiver's income, newest first, so index 0 is this transfer.
        JSONObject in = post("/app/moneyDetailUrl.app", "userMess", other, "state", "2", "nowPage", "1",
                "sign", VerifyTool.md5(other + "2" + "1")).getJSONArray("moneyDetailInfoBean").getJSONObject(0);
        assertEquals("转账 收入 30.50", in.getString("tradType") + " " + in.getString("state") + " " + in.getString("money"));
    }

    /** 提现 with a bank way picked on 选择银行. */
    @Test
    public void withdrawToChosenBank() throws Exception {
        String token = loginAs("test001", "abc123");
        TransferMoneyActivity t = fromMe(mainTab("我的"), "提现", TransferMoneyActivity.class);
        assertEquals("提现", ((TextView) t.findViewById(R.id.top_title)).getText().toString());
        // zhParentView is hidden in 提现 mode, where the money goes to a bank way rather than to an
        // account ID.
        assertEquals(View.GONE, t.findViewById(R.id.zhParentView).getVisibility());
        t.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入提现金额", toast());
        type(t, R.id.ed_money, "60");
        t.findViewById(R.id.btn_submit).performClick();
        // 60 clears the 50.00 minimum, so the next refusal is for the missing bank.
        assertEquals("请选择银行账号", toast());
        t.findViewById(R.id.btn_bank).performClick();
        // Kept because receiveResult below matches the result to this request intent.
        Intent request = shadowOf(t).peekNextStartedActivityForResult().intent;
        BankListActivity banks = next(t, BankListActivity.class);
        waitText(banks, "中国建设银行(6217001234567890456)");
        String screen = texts(banks);
        assertTrue(screen, screen.contains("选择银行\n最低限额：50.00\n可用余额：1000.00\n手续费：\n每笔手续费0元\n每日限提3次\n"
                + "1-3个工作日到账\n张三\n中国工商银行(6222021234567890123)\n张三\n"));
        assertTrue(tapText(banks.getWindow().getDecorView(), "中国建设银行(6217001234567890456)"));
        assertTrue(banks.isFinishing());
        // Robolectric does not pass results back on its own, so this hands the bank list's result
        // to the transfer screen.
        shadowOf(t).receiveResult(request, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行(6217001234567890456)", ((TextView) t.findViewById(R.id.btn_bank)).getText().toString());
        submitWithPassword(t, "123456");
        waitToast("操作成功！");
        JSONObject w = wallet(token);
        // The 60 leaves available (1000.00 to 940.00) and is added to frozen (50.00 to 110.00).
        assertEquals("940.00 110.00", w.getString("useMoney") + " " + w.getString("freezeMoney"));
    }

    @Test
    public void turnUntransferredFunds() throws Exception {
        String token = loginAs("test001", "abc123");
        TransferMoneyActivity t = fromMe(mainTab("我的"), "转款", TransferMoneyActivity.class);
        // 200.00 is the same 未转金额 that the wallet screen shows.
        waitText(t, "200.00");
        String screen = texts(t);
        assertTrue(screen, screen.contains("转款\n可转金额：\n200.00\n转入金额：\n"));
        t.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入转入金额", toast());
        type(t, R.id.ed_money, "50");
        submitWithPassword(t, "123456");
        waitToast("操作成功！");
        JSONObject w = wallet(token);
        // 转款 moves the 50 from not-turned into available: 200.00 becomes 150.00 and 1000.00
        // becomes 1050.00.
        assertEquals("1050.00 150.00", w.getString("useMoney") + " " + w.getString("notTurnMoney"));
    }

    /** A filter with nothing in it says so and leaves no rows of the former filter. */
    @Test
    public void emptyFilterShowsNoRecords() throws Exception {
        loginAs("test002", "abc123");
        MoneyDetailActivity list = fromMe(mainTab("我的"), "资金明细", MoneyDetailActivity.class);
        // test002 has a 充值 record, so there are old rows before the filter changes.
        waitText(list, "充值\n");
        ((Spinner) list.findViewById(R.id.btnAll)).setSelection(1, false);
        // 支出 has no records for this user.
        waitToast("暂无记录");
        assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
        assertFalse(texts(list), texts(list).contains("充值\n"));
    }

    /** A user without rights or bank ways is stopped before any money moves. */
    @Test
    public void userWithoutRightsOrBankWays() throws Exception {
        loginAs("agent003", "agent888");
        MainActivity main = mainTab("我的");
        // No screen opens for these two cells: the refusal comes as a toast, and the null peek
        // below confirms nothing was started.
        tapText(main.getWindow().getDecorView(), "转账");
        waitToast("无转账权限");
        tapText(main.getWindow().getDecorView(), "转款");
        waitToast("无转款权限");
        assertNull(shadowOf(main).peekNextStartedActivity());
        // 提现 itself is allowed; the missing bank ways show only on the bank list.
        TransferMoneyActivity t = fromMe(main, "提现", TransferMoneyActivity.class);
        t.findViewById(R.id.btn_bank).performClick();
        BankListActivity banks = next(t, BankListActivity.class);
        waitToast("暂无收款方式");
        assertEquals(View.VISIBLE, banks.findViewById(R.id.noData).getVisibility());
    }
}
