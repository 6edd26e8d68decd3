/*
 * Drives the account top-up and phone top-up screens against the test back end. The tests check
 * the input rules in the order the screens apply them, along with the payment-code dialogs, the
 * amount picker and the balance after each confirmed top-up. Because Robolectric does not launch
 * started activities, the helpers take intents off the shadow queue, start the next screen
 * themselves and feed results back. Balance checks read useMoney straight from the back end, so
 * each one reflects every submit before it.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenmetro.kameng.ui.InputMoneyActivity;
import com.zenmetro.kameng.ui.PhoneInputMoneyActivity;
import com.zenmetro.kameng.ui.SelectorMoneyActivity;
import com.zenmetro.kameng.ui.SubmitMoneyActivity;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topping up the account and a phone. */
public class TopUpJobsTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Validation toasts are read right after this returns, so these checks run synchronously on
     * the click.
     */
    private static void pay(InputMoneyActivity input, String money) {
        ((TextView) input.findViewById(R.id.edMoney)).setText(money);
        input.findViewById(R.id.input).performClick();
    }

    /** Opens 话费充值 from the home menu and types the phone number. */
    private PhoneInputMoneyActivity phoneScreen(String phone) throws Exception {
        // Starts MainActivity with no intent; the menu tap is retried until tapText finds 话费充值,
        // since the menu arrives after start.
        loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        waitUntil("home menu", () -> tapText(main.getWindow().getDecorView(), "话费充值"));
        PhoneInputMoneyActivity p = next(main, PhoneInputMoneyActivity.class);
        ((TextView) p.findViewById(R.id.edphone)).setText(phone);
        return p;
    }

    /** Waits until the face values have come in (the selector is handed all five). */
    private static void facesLoaded(PhoneInputMoneyActivity p) {
        // Each poll taps the selector and takes the started intent off the queue, so an early poll
        // leaves nothing behind for the next check.
        waitUntil("face values", () -> {
            p.findViewById(R.id.selectorMoney).performClick();
            Intent i = shadowOf(p).getNextStartedActivity();
            return i != null && ((List<?>) i.getSerializableExtra("array")).size() == 5;
        });
    }

    /** Taps 选择金额, then the radio with the given label, and hands the choice back as the system would. */
    private static SelectorMoneyActivity pick(PhoneInputMoneyActivity p, String label) {
        p.findViewById(R.id.selectorMoney).performClick();
        // peek leaves the intent queued so next() can start the selector from it, and the same
        // intent is kept to pair with the result.
        Intent request = shadowOf(p).peekNextStartedActivityForResult().intent;
        SelectorMoneyActivity s = next(p, SelectorMoneyActivity.class);
        assertTrue(texts(s), tapText(s.findViewById(R.id.selectRecyclerView), label));
        // Tapping a radio finishes the selector at once, and its result intent carries the choice
        // back.
        assertTrue(s.isFinishing());
        shadowOf(p).receiveResult(request, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        return s;
    }

    /** Waits for a payment-code dialog other than the given one (the loading dialog shows first). */
    private static Dialog codeDialog(Dialog former) {
        // The loading dialog is the latest one at first and has no wxImage, and former rules out
        // the dialog from the earlier payment, so only a new code dialog matches.
        waitUntil("payment code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != former
                && ShadowDialog.getLatestDialog().findViewById(R.id.wxImage) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String useMoney(String token) throws Exception {
        // The sign for this query is the MD5 of the token alone.
        return post("/app/accountMessageUrl.app", "userMess", token, "sign", VerifyTool.md5(token))
                .getJSONObject("myMessageInfo").getString("useMoney");
    }

    @Test
    public void topUpAccountBalance() throws Exception {
        // With a null result, the payment of 20, made before any other method is picked, ends in
        // 支付失败.
        PayTask.setResult(null);
        loginAs("test001", "abc123");
        MainActivity main = mainTab("我的");
        main.findViewById(R.id.addMoney).performClick();
        InputMoneyActivity input = next(main, InputMoneyActivity.class);
        assertEquals("账户充值", text(input, R.id.top_title));
        pay(input, "");
        assertEquals("请输入充值金额", toast());
        // The checks run in order: empty, not a whole number, then outside 1 to 100.
        pay(input, "1.5");
        assertEquals("请输整数金额", toast());
        pay(input, "101");
        assertEquals("充值金额范围1~100", toast());
        // A value too large for an int still gets the range message.
        pay(input, "99999999999");
        assertEquals("充值金额范围1~100", toast());
        pay(input, "20");
        waitToast("支付失败");
        // After weixin is picked, the next payment opens a code dialog instead.
        input.findViewById(R.id.weixin).performClick();
        pay(input, "5");
        Dialog code = codeDialog(null);
        assertEquals("微信扫码支付", ((TextView) code.findViewById(R.id.title)).getText().toString());
        assertEquals("金额：5.00元", ((TextView) code.findViewById(R.id.info)).getText().toString());
        assertEquals("请保存二维码图片，使用微信扫一扫完成付款。", ((TextView) code.findViewById(R.id.bottomText)).getText().toString());
        String image = shadowOf((WebView) code.findViewById(R.id.wxImage)).getLastLoadedUrl();
        // The back end serves the code image under /qr/CZ, and opening it must answer 200.
        assertTrue(image, image.startsWith(base + "/qr/CZ"));
        assertEquals(200, ((HttpURLConnection) new URL(image).openConnection()).getResponseCode());
        // Dismissed so that codeDialog(code) can tell the next dialog apart.
        code.dismiss();
        input.findViewById(R.id.zhifuQQ).performClick();
        pay(input, "8");
        Dialog qq = codeDialog(code);
        assertEquals("QQ钱包扫码支付", ((TextView) qq.findViewById(R.id.title)).getText().toString());
        assertEquals("金额：8.00元", ((TextView) qq.findViewById(R.id.info)).getText().toString());
        assertTrue(shadowOf((WebView) qq.findViewById(R.id.wxImage)).getLastLoadedUrl().startsWith(base + "/qr/CZ"));
    }

    @Test
    public void phoneTopUpChecksAndCarrier() throws Exception {
        PhoneInputMoneyActivity p = phoneScreen("");
        assertEquals("手机充值", text(p, R.id.top_title));
        // With no number entered, both submit and the amount selector stop with the same toast.
        p.findViewById(R.id.submit).performClick();
        assertEquals("请输入手机号", toast());
        p.findViewById(R.id.selectorMoney).performClick();
        assertEquals("请输入手机号", toast());
        ((TextView) p.findViewById(R.id.edphone)).setText("13800138000");
        p.findViewById(R.id.submit).performClick();
        assertEquals("请选择输入金额", toast());
        // Tapping good empties the number field.
        p.findViewById(R.id.good).performClick();
        assertEquals("", text(p, R.id.edphone));
        ((TextView) p.findViewById(R.id.edphone)).setText("18612345678");
        // The carrier name appears only after the lookup answers, so the test waits for it.
        waitUntil("carrier", () -> text(p, R.id.phoneAddr).equals("中国联通"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.phoneAddr).getVisibility());
        // A known carrier is not enough on its own; submit still needs an amount.
        p.findViewById(R.id.submit).performClick();
        assertEquals("请选择输入金额", toast());
    }

    @Test
    public void pickAmount() throws Exception {
        PhoneInputMoneyActivity p = phoneScreen("13800138000");
        facesLoaded(p);
        SelectorMoneyActivity s = pick(p, "20元");
        assertEquals("话费充值", text(s, R.id.top_title));
        assertTrue(texts(s), texts(s).contains("10元\n20元\n30元\n50元\n100元\n"));
        // The picked label is copied onto the money field.
        assertEquals("20元", text(p, R.id.money));
        // Tapping good clears the amount, and the next pick lists data packages under the title
        // 流量充值.
        p.findViewById(R.id.good).performClick();
        assertEquals("", text(p, R.id.money));
        p.findViewById(R.id.submit).performClick();
        assertEquals("请选择输入金额", toast());
        ((TextView) p.findViewById(R.id.edphone)).setText("13800138000");
        waitUntil("carrier", () -> text(p, R.id.phoneAddr).equals("中国移动"));
        s = pick(p, "15.00元500M");
        assertEquals("流量充值", text(s, R.id.top_title));
        assertTrue(texts(s), texts(s).contains("5.00元100M\n15.00元500M\n25.00元1G\n"));
        assertEquals("15.00元500M", text(p, R.id.money));
        // Tapping menu also drops the picked amount.
        p.findViewById(R.id.menu).performClick();
        p.findViewById(R.id.submit).performClick();
        assertEquals("请选择输入金额", toast());
    }

    @Test
    public void confirmBillAndDataTopUps() throws Exception {
        PhoneInputMoneyActivity p = phoneScreen("13800138000");
        // Token of the saved session, used for the balance queries.
        String token = UserInfoStore.getUserInfo(p).getUserMess();
        facesLoaded(p);
        pick(p, "50元");
        p.findViewById(R.id.submit).performClick();
        // The confirm screen starts only after an answer arrives, so the test waits for the queued
        // intent.
        waitUntil("confirm screen", () -> shadowOf(p).peekNextStartedActivity() != null);
        SubmitMoneyActivity bill = next(p, SubmitMoneyActivity.class);
        String screen = texts(bill);
        // For the 50元 face value, the confirm screen asks for 49.50元.
        assertTrue(screen, screen.contains("账户充值\n实际支付\n49.50元\n中国移动话费50元\n") && screen.contains("确定充值"));
        bill.findViewById(R.id.input).performClick();
        waitToast("充值已提交，正在处理");
        assertTrue(bill.isFinishing());
        // Taking 49.50 off the balance leaves 950.50, so the balance was 1000.00 before.
        assertEquals("950.50", useMoney(token));

        // Tapping good switches to data top-up, and another number is entered.
        p.findViewById(R.id.good).performClick();
        ((TextView) p.findViewById(R.id.edphone)).setText("18612345678");
        waitUntil("carrier", () -> text(p, R.id.phoneAddr).equals("中国联通"));
        pick(p, "8.00元200M");
        p.findViewById(R.id.submit).performClick();
        waitUntil("confirm screen", () -> shadowOf(p).peekNextStartedActivity() != null);
        SubmitMoneyActivity data = next(p, SubmitMoneyActivity.class);
        assertTrue(texts(data), texts(data).contains("8.00元\n中国联通流量200M\n"));
        // Clears the toast record so the wait below cannot match the same text shown for the bill.
        ShadowToast.reset();
        data.findViewById(R.id.input).performClick();
        waitToast("充值已提交，正在处理");
        // Another 8.00 comes off: 950.50 − 8.00 = 942.50.
        assertEquals("942.50", useMoney(token));
        // A second tap on the same confirm screen is refused, and the balance does not change.
        data.findViewById(R.id.input).performClick();
        waitToast("该充值已提交");
        assertEquals("942.50", useMoney(token));
    }

    /** The phone number the server cannot serve comes back raw ("[code]message") on the top-up screen. */
    @Test
    public void unservedNumberShowsServerError() throws Exception {
        // This number passes the screen's own checks, and the refusal comes only from the server,
        // shown exactly as it arrives.
        PhoneInputMoneyActivity p = phoneScreen("12012345678");
        facesLoaded(p);
        pick(p, "10元");
        p.findViewById(R.id.submit).performClick();
        waitToast("[2000]暂不支持该号段");
    }
}
