/*
 * Exercises the account screens end to end against a running server. Each test logs in with
 * loginAs, builds MainActivity and moves from screen to screen with next. It then asserts on the
 * texts gathered from each window and on the latest toast. The update dialog that MainActivity
 * opens at start is fetched with updateDialog and tapped by its button text. Password changes are
 * proven twice: once by the screen's toast, and again by posting straight to the server and
 * reading its reply codes. The field main is filled by accountManager and read by logOut.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import com.zenmetro.kameng.fragment.HomeFragment;
import com.zenmetro.kameng.fragment.MeFragment;
import com.zenmetro.kameng.fragment.ProductTableFragment;
import com.zenmetro.kameng.fragment.RecommendFragment;
import com.zenmetro.kameng.ui.AccountInfoActivity;
import com.zenmetro.kameng.ui.AccountManagerActvity;
import com.zenmetro.kameng.ui.ChangePassWordActivity;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Update check, tabs, my account, profile, passwords, log out. */
public class AccountJobsTest extends AppTest {

    /**
     * Waits until the newest dialog exists and is showing. MainActivity opens it only once its
     * update check has answered. Testing isShowing as well keeps a dismissed dialog from an
     * earlier step from passing the wait.
     */
    private static Dialog updateDialog() {
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Same walk as texts, but over the dialog's own window, whose views are not inside the
     * activity's decor view.
     */
    private static String dialogTexts(Dialog d) {
        StringBuilder out = new StringBuilder();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    @Test
    public void updateDialogLaterAndUnmountedStorage() throws Exception {
        loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        Dialog d = updateDialog();
        String shown = dialogTexts(d);
        // The update title, the first changelog line and the upgrade button must all be present
        // before anything is tapped. shown is the failure message, so a mismatch prints what the
        // dialog held.
        assertTrue(shown, shown.contains("更新版本") && shown.contains("1. 新增话费、流量充值") && shown.contains("马上升级"));
        // tapText returns false when no clickable view carries exactly that text, so the assertion
        // catches a renamed button as well as a missing one.
        assertTrue(tapText(d.getWindow().getDecorView(), "暂不升级"));
        assertFalse(d.isShowing());
        main.finish();

        // A second MainActivity shows a fresh dialog. Storage is not set to mounted here, unlike
        // the next test, so upgrading ends in the storage toast instead of a download.
        main = start(MainActivity.class, null);
        d = updateDialog();
        assertTrue(tapText(d.getWindow().getDecorView(), "马上升级"));
        assertFalse(d.isShowing());
        assertEquals("SDk挂载异常···", toast());
    }

    @Test
    public void upgradeDownloadsFromServerAndRefusesUnsignedFile() throws Exception {
        // Mounting storage first lets the upgrade button take the download path instead of the
        // storage error of the previous test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("test001", "abc123");
        start(MainActivity.class, null);
        assertTrue(tapText(updateDialog().getWindow().getDecorView(), "马上升级"));
        assertEquals("下载任务正在后台进行···", toast());
        // The download ends with the failure toast, yet kaMeng.apk is still written. Its opening
        // bytes show which server path answered.
        waitToast("下载失败，请稍后重试!");
        File apk = new File(Environment.getExternalStorageDirectory(), "kaMeng.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("update package download/kameng-1.1.apk"));
    }

    @Test
    public void switchTheFourTabs() throws Exception {
        loginAs("test001", "abc123");
        // mainTab has already tapped the category tab, so the first checks see that page visible
        // and the home page hidden. Every later tap is checked against the page it replaced.
        MainActivity main = mainTab("分类");
        assertTrue(page(main, ProductTableFragment.class).isVisible());
        assertFalse(page(main, HomeFragment.class).isVisible());
        assertTrue(tapText(main.findViewById(R.id.mainTabLayout), "推荐"));
        assertTrue(page(main, RecommendFragment.class).isVisible());
        assertTrue(tapText(main.findViewById(R.id.mainTabLayout), "我的"));
        assertTrue(page(main, MeFragment.class).isVisible());
        assertFalse(page(main, RecommendFragment.class).isVisible());
        assertTrue(tapText(main.findViewById(R.id.mainTabLayout), "首页"));
        assertTrue(page(main, HomeFragment.class).isVisible());
        assertFalse(page(main, MeFragment.class).isVisible());
    }

    @Test
    public void accountSummaryOnMeTab() throws Exception {
        loginAs("test001", "abc123");
        MainActivity main = mainTab("我的");
        // The tab is drawn before the account reply arrives, so this polls for the ID. Only then
        // is the screen read once for balance, level and the count.
        waitText(main, "ID：800001");
        String shown = texts(main);
        assertTrue(shown, shown.contains("¥1000.00") && shown.contains("级别：金牌代理") && shown.contains("(2)"));
    }

    /**
     * Set by accountManager so that logOut can check that MainActivity finished together with the
     * manager screen.
     */
    private MainActivity main;

    /**
     * Every manager test starts from a fresh login as the first test account on the 我的 tab. next
     * asserts that the click started AccountManagerActvity, then builds it from that intent.
     */
    private AccountManagerActvity accountManager() throws Exception {
        loginAs("test001", "abc123");
        main = mainTab("我的");
        main.findViewById(R.id.account_manager).performClick();
        return next(main, AccountManagerActvity.class);
    }

    @Test
    public void accountManagerShowsNameAndId() throws Exception {
        AccountManagerActvity manager = accountManager();
        waitText(manager, "账户名称：test001");
        assertTrue(texts(manager).contains("账户ID：800001"));
    }

    @Test
    public void profile() throws Exception {
        AccountManagerActvity manager = accountManager();
        manager.findViewById(R.id.accountInfo).performClick();
        AccountInfoActivity info = next(manager, AccountInfoActivity.class);
        // Waiting for one value from the profile reply makes sure it has been applied before the
        // whole list is checked.
        waitText(info, "test001@example.com");
        String shown = texts(info);
        for (String s : new String[] {"个人资料", "13800138000", "800001", "速达数码", "金牌代理", "广东省深圳市南山区", "张三",
                "44030519900101123X", "10001", "test001", "2024-03-01 10:00:00"})
            assertTrue(s, shown.contains(s));
    }

    /**
     * button picks the manager entry that opens ChangePassWordActivity. The same screen serves the
     * login and the trade password and is told apart by its title.
     */
    private ChangePassWordActivity changePassword(int button) throws Exception {
        AccountManagerActvity manager = accountManager();
        manager.findViewById(button).performClick();
        return next(manager, ChangePassWordActivity.class);
    }

    private static void fill(ChangePassWordActivity c, String old, String now, String again) {
        ((EditText) c.findViewById(R.id.oldPWD)).setText(old);
        ((EditText) c.findViewById(R.id.newPWD)).setText(now);
        ((EditText) c.findViewById(R.id.newPWDAgain)).setText(again);
        c.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void changeLoginPassword() throws Exception {
        ChangePassWordActivity c = changePassword(R.id.accountSafe);
        assertTrue(texts(c).contains("修改账号密码"));
        fill(c, "abc123", "newpw1", "newpw2");
        // Read without waiting, because two differing new entries are refused before any request
        // is sent.
        assertEquals("您两次输入的密码不一致", toast());
        // A wrong old password with matching new ones reaches the server, and its refusal only
        // arrives as a toast after the round trip.
        fill(c, "abc124", "newpw1", "newpw1");
        waitToast("原密码错误");
        fill(c, "abc123", "newpw1", "newpw1");
        waitToast("密码修改成功！");
        assertTrue(c.isFinishing());
        // Direct logins prove the change on the server: the old password now gets 3000 and the new
        // one 1000. Each is signed with md5 of name plus password, as loginAs does.
        assertEquals("3000", post("/app/UserLogin.app", "loginName", "test001", "passWord", "abc123", "sign",
                VerifyTool.md5("test001abc123")).getJSONObject("mb").getString("code"));
        assertEquals("1000", post("/app/UserLogin.app", "loginName", "test001", "passWord", "newpw1", "sign",
                VerifyTool.md5("test001newpw1")).getJSONObject("mb").getString("code"));
    }

    @Test
    public void changeTradePassword() throws Exception {
        ChangePassWordActivity c = changePassword(R.id.accountMoney);
        assertTrue(texts(c).contains("修改资金密码"));
        // The first test account's trade password starts as 123456, the same one the buy tests
        // type.
        fill(c, "123456", "654321", "654321");
        waitToast("密码修改成功！");
        // The change is reversed with the session token, signed with md5 of token + old + new. A
        // reply of 1000 confirms that 654321 had become the current trade password.
        String token = UserInfoStore.getUserInfo(c).getUserMess();
        assertEquals("1000", post("/app/changeSalePWDUrl.app", "userMess", token, "oldSalePwd", "654321",
                "newSalePwd", "123456", "sign", VerifyTool.md5(token + "654321123456"))
                .getJSONObject("mb").getString("code"));
    }

    @Test
    public void logOut() throws Exception {
        AccountManagerActvity manager = accountManager();
        // Exit must finish both the manager and MainActivity behind it, clear the stored token and
        // start LoginActivity. next fails if any other screen was started.
        manager.findViewById(R.id.exit).performClick();
        assertTrue(manager.isFinishing() && main.isFinishing());
        assertNull(UserInfoStore.getUserInfo(manager).getUserMess());
        next(manager, LoginActivity.class);
    }

    @Test
    public void expiredSessionShowsServerReasonOnAccountScreens() throws Exception {
        loginAs("test001", "abc123");
        // Overwriting userMess in the userInfo preferences with a token the server never issued
        // makes the session invalid without waiting for it to expire.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userInfo", android.content.Context.MODE_PRIVATE).edit().putString("userMess", "gone").commit();
        MainActivity main = mainTab("我的");
        waitToast("登录已失效，请重新登录");
        // No ID digits may appear, because the account reply was refused.
        assertFalse(texts(main).contains("ID：8"));
        // Clearing the toast record lets the next wait match the manager screen's own toast rather
        // than the one MainActivity already showed.
        org.robolectric.shadows.ShadowToast.reset();
        main.findViewById(R.id.account_manager).performClick();
        AccountManagerActvity manager = next(main, AccountManagerActvity.class);
        waitToast("登录已失效，请重新登录");
        // The name label followed straight by a line break shows that the name was left empty.
        assertTrue(texts(manager).contains("账户名称：\n"));
    }
}
