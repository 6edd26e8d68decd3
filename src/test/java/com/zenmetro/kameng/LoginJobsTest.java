/*
 * Drives the login, site choice, QQ and WeChat login and register screens against the test back
 * end. Where a second site is needed, a second Server runs on a free port. Most tests first add a
 * main site through AddServerUrlActivity, because login refuses to run without one; that screen is
 * started for a result, which tapFirstRow hands back to the login screen by hand. QQ outcomes are
 * set through the static Tencent.loginResult and WeChat calls are read from
 * WXAPIFactory.sentRequests, so both are reset around every test along with RemindDao's static
 * helper. Results are checked through toasts, UserInfoStore and direct posts to the back end.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenmetro.kameng.ui.CreateQQAndWXAccountActivity;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import kameng.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Main site, log in (password, QQ, WeChat), QQ account, register. */
public class LoginJobsTest extends AppTest {

    @Before
    @After
    public void resetStandIns() throws Exception {
        Tencent.loginResult = null;
        java.lang.reflect.Field helper = com.zenmetro.kameng.database.RemindDao.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null); // its static helper would keep the previous test's database
        WXAPIFactory.sentRequests.clear();
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String site(LoginActivity login) {
        return ((Button) login.findViewById(R.id.btn_url)).getText().toString();
    }

    /** Opens the site screen with the given button, taps its first row and hands the result back to login. */
    private static AddServerUrlActivity siteScreen(LoginActivity login, int button) {
        click(login, button);
        return next(login, AddServerUrlActivity.class);
    }

    private static void tapFirstRow(LoginActivity login, AddServerUrlActivity sites) {
        // The intent the login screen started for a result is taken before the row tap finishes
        // sites, so that it can be paired with the result code and intent that sites sets.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        ListView list = sites.findViewById(R.id.listView);
        // A row view is built from the adapter because performItemClick needs one; position 0 is
        // the first listed site.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(sites.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
    }

    /** Adding a main site as a user does: types a server's host:port, searches, taps the found site. */
    private static void addSite(LoginActivity login, String url) {
        AddServerUrlActivity sites = siteScreen(login, R.id.btn_addUrl);
        // The scheme is stripped because the user types only host and port. The search then lists
        // the site under its full URL and title.
        type(sites, R.id.ed_url, url.substring("http://".length()));
        click(sites, R.id.addServer);
        waitText(sites, url);
        assertTrue(texts(sites).contains("卡盟测试主站"));
        tapFirstRow(login, sites);
    }

    private LoginActivity loginWithSite() {
        LoginActivity login = login();
        addSite(login, base);
        return login;
    }

    @Test
    public void addMainSiteBySearchingItsAddress() {
        LoginActivity login = login();
        AddServerUrlActivity sites = siteScreen(login, R.id.btn_addUrl);
        assertTrue(texts(sites).contains("添加主站"));
        click(sites, R.id.addServer);
        assertEquals("请输入主站域名", toast());
        type(sites, R.id.ed_url, base.substring("http://".length()) + "/app/x"); // a path the server refuses
        click(sites, R.id.addServer);
        // The back end's refusal shows as a toast that begins with its code.
        waitToast("[2000]");
        // A fresh login screen follows, so this one is finished first.
        login.finish();

        login = loginWithSite();
        assertEquals(base, site(login));
    }

    @Test
    public void pickSavedSite() {
        LoginActivity first = login();
        AddServerUrlActivity none = siteScreen(first, R.id.btn_url);
        assertEquals("请先搜索添加主站！", toast());
        assertTrue(texts(none).contains("选择主站"));

        // Port 0 lets the second server pick a free port. It is stopped in finally so that a
        // failed assertion does not leave it running.
        Server other = Server.start(0);
        try {
            addSite(first, base);
            addSite(first, other.baseUrl());
            // Adding base a second time must not list it twice, since only two saved sites are
            // expected below.
            addSite(first, base);
            first.finish();
            LoginActivity again = login();
            // A new login screen starts with no site picked, even though the sites are saved.
            assertEquals("", site(again));
            AddServerUrlActivity saved = siteScreen(again, R.id.btn_url);
            waitText(saved, other.baseUrl());
            ListView list = saved.findViewById(R.id.listView);
            assertEquals(2, list.getAdapter().getCount());
            // The first saved row is base, so tapping it picks base again.
            tapFirstRow(again, saved);
            assertEquals(base, site(again));
        } finally {
            other.stop();
        }
    }

    @Test
    public void logInWithAccountAndPassword() {
        LoginActivity login = login();
        click(login, R.id.btn_login);
        assertEquals("请先选择主站", toast());
        login.finish();

        login = loginWithSite();
        click(login, R.id.btn_login);
        assertEquals("请输入账号", toast());
        // Seven characters including a symbol break the six-to-thirty letters-or-digits rule,
        // which is checked before any request.
        type(login, R.id.ed_userPhone, "test01!");
        click(login, R.id.btn_login);
        assertEquals("账号须为6到30位字母或数字", toast());
        type(login, R.id.ed_userPhone, "test001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.ed_userPass, "abc124");
        click(login, R.id.btn_login);
        waitToast("用户名或密码错误");
        assertFalse(login.isFinishing());

        // Adding a second site after the failed attempt switches the login to it. The account
        // exists there too, and the saved url must be the second server's.
        Server other = Server.start(0);
        try {
            addSite(login, other.baseUrl());
            type(login, R.id.ed_userPass, "abc123");
            click(login, R.id.btn_login);
            waitUntil("login", login::isFinishing);
            MainActivity main = next(login, MainActivity.class);
            assertEquals("test001", UserInfoStore.getUserInfo(login).getLoginName());
            assertEquals(other.baseUrl(), UserInfoStore.getUserInfo(login).getUrl());
            assertTrue(tapText(main.findViewById(R.id.mainTabLayout), "我的"));
            waitText(main, "ID：800001");
        } finally {
            other.stop();
        }
    }

    @Test
    public void logInWithBoundQq() throws Exception {
        LoginActivity login = loginWithSite();
        assertFalse(texts(login).contains("请选择：")); // the chooser waits for an unbound QQ
        click(login, R.id.btn_QQ);
        waitToast("登录取消");

        // A result with openid, access token and expiry, for a QQ already bound to an account,
        // logs straight in.
        Tencent.loginResult = new JSONObject().put("openid", "QQ0001OPENID").put("access_token", "t").put("expires_in", "7776000");
        click(login, R.id.btn_QQ);
        waitUntil("QQ login", login::isFinishing);
        next(login, MainActivity.class);
        String token = UserInfoStore.getUserInfo(login).getUserMess();
        // The back end, asked with the new token, names the bound account by its user number.
        assertEquals("800001", post("/app/accountMessageUrl.app", "userMess", token, "sign",
                VerifyTool.md5(token)).getJSONObject("myMessageInfo").getString("userNo"));
    }

    /** QQ login with a QQ no account is bound to: the chooser opens to create or bind the account. */
    private LoginActivity login;

    /**
     * A result with an openid but no token, for an unbound QQ, opens an AlertDialog list whose
     * item 2 must offer binding an existing account. choice picks the row whose screen is
     * followed: 1 creates an account, 2 binds one. The login screen is kept in the field so that a
     * test can check it finished too.
     */
    private CreateQQAndWXAccountActivity qqChooser(String openId, int choice) throws Exception {
        login = loginWithSite();
        Tencent.loginResult = new JSONObject().put("openid", openId).put("nickname", "新朋友");
        click(login, R.id.btn_QQ);
        waitUntil("chooser", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("老用户，绑定一个账号", items.getAdapter().getItem(2));
        items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
        return next(login, CreateQQAndWXAccountActivity.class);
    }

    @Test
    public void createAccountForNewQq() throws Exception {
        CreateQQAndWXAccountActivity create = qqChooser("NEWQQOPENID", 1);
        // Required fields are checked in order on every tap: phone, then email, then QQ number. On
        // this screen the email goes into the ed_userPass field.
        click(create, R.id.btn_register);
        assertEquals("请输入合法手机号", toast());
        type(create, R.id.ed_userPhone, "13700137000");
        click(create, R.id.btn_register);
        assertEquals("请输入合法邮箱", toast());
        type(create, R.id.ed_userPass, "new@example.com");
        click(create, R.id.btn_register);
        assertEquals("请输入QQ号码", toast());
        type(create, R.id.ed_userQQ, "20001");
        click(create, R.id.btn_register);
        waitUntil("bound", create::isFinishing);
        // Creating the account finishes both this screen and the login screen behind it.
        assertTrue(login.isFinishing());
        next(create, MainActivity.class);
        String token = UserInfoStore.getUserInfo(create).getUserMess();
        JSONObject me = post("/app/accountDetailMessageUrl.app", "userMess", token, "sign",
                VerifyTool.md5(token)).getJSONObject("accountInfoBean");
        assertEquals("new@example.com 20001 13700137000", me.getString("email") + " " + me.getString("qq") + " "
                + me.getString("loginName"));
    }

    @Test
    public void bindOldAccountToNewQq() throws Exception {
        CreateQQAndWXAccountActivity bind = qqChooser("OTHERQQOPENID", 2);
        // On the bind screen, ed_userPass is masked as a password.
        assertTrue(((EditText) bind.findViewById(R.id.ed_userPass)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(bind, R.id.ed_userPhone, "13900139000");
        type(bind, R.id.ed_userPass, "wrong1");
        click(bind, R.id.btn_register);
        waitToast("用户名或密码错误");
        type(bind, R.id.ed_userPass, "abc123");
        click(bind, R.id.btn_register);
        waitUntil("bound", bind::isFinishing);
        next(bind, MainActivity.class);
        Tencent.loginResult = null;
        // Logging in through the QQ endpoint with the new openid returns a token in mb.message.
        // That token belonging to test002 shows the openid was bound to the account that logged in
        // on the bind screen.
        String token = post("/app/QQLoginUrl.app", "openId", "OTHERQQOPENID", "sign",
                VerifyTool.md5("OTHERQQOPENID")).getJSONObject("mb").getString("message");
        assertEquals("test002", post("/app/accountMessageUrl.app", "userMess", token, "sign",
                VerifyTool.md5(token)).getJSONObject("myMessageInfo").getString("loginName"));
    }

    @Test
    public void weChatLoginSendsAuthRequest() {
        LoginActivity login = login();
        click(login, R.id.btn_WX);
        // The WeChat button only sends one auth request and leaves the login screen open.
        assertEquals(1, WXAPIFactory.sentRequests.size());
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertFalse(login.isFinishing());
    }

    private RegisterActivity register() {
        LoginActivity login = loginWithSite();
        click(login, R.id.btn_register);
        return next(login, RegisterActivity.class);
    }

    @Test
    public void registerThenLogInAutomatically() throws Exception {
        RegisterActivity reg = register();
        // Local rules are checked first: an empty account, then the length rule, then an empty
        // password. Back-end rules follow: a taken account, then an unknown referrer number in
        // ed_NUM.
        click(reg, R.id.btn_register);
        assertEquals("请输入账号", toast());
        type(reg, R.id.ed_userPhone, "new01");
        click(reg, R.id.btn_register);
        assertEquals("账号须为6到30位字母或数字", toast());
        type(reg, R.id.ed_userPhone, "test001");
        click(reg, R.id.btn_register);
        assertEquals("请输入密码", toast());
        type(reg, R.id.ed_userPass, "pass123");
        click(reg, R.id.btn_register);
        waitToast("账号已存在");
        type(reg, R.id.ed_userPhone, "newuser01");
        type(reg, R.id.ed_NUM, "899999");
        click(reg, R.id.btn_register);
        waitToast("推荐人不存在");

        // A valid referrer and a QQ number complete the registration, which logs in and saves the
        // new account.
        type(reg, R.id.ed_NUM, "800001");
        type(reg, R.id.ed_userQQ, "30003");
        click(reg, R.id.btn_register);
        waitUntil("auto-login", reg::isFinishing);
        next(reg, MainActivity.class);
        assertEquals("newuser01", UserInfoStore.getUserInfo(reg).getLoginName());
        String token = UserInfoStore.getUserInfo(reg).getUserMess();
        assertEquals("30003", post("/app/accountDetailMessageUrl.app", "userMess", token, "sign",
                VerifyTool.md5(token)).getJSONObject("accountInfoBean").getString("qq"));
    }

    @Test
    public void registerScreenQqAndBackToLogin() throws Exception {
        RegisterActivity reg = register();
        // The register screen has its own WeChat and QQ buttons, which behave as they do on the
        // login screen.
        click(reg, R.id.btn_WX);
        assertEquals(1, WXAPIFactory.sentRequests.size());
        click(reg, R.id.btn_QQ);
        waitToast("登录取消");
        // btn_login here finishes registration and returns to the login screen.
        click(reg, R.id.btn_login);
        assertTrue(reg.isFinishing());
        next(reg, LoginActivity.class);

        RegisterActivity again = register();
        // An openid bound to no account is refused here with a toast, instead of opening the
        // chooser as the login screen does.
        Tencent.loginResult = new JSONObject().put("openid", "NOSUCHOPENID");
        click(again, R.id.btn_QQ);
        waitToast("该QQ尚未绑定账号");
        assertFalse(again.isFinishing());
        Tencent.loginResult = new JSONObject().put("openid", "QQ0001OPENID");
        click(again, R.id.btn_QQ);
        waitUntil("QQ ok", again::isFinishing);
        MainActivity main = next(again, MainActivity.class);
        assertTrue(tapText(main.findViewById(R.id.mainTabLayout), "我的"));
        waitText(main, "ID：800001");
    }

    @Test
    public void failuresLeaveTheUserOnTheScreenWithTheReason() throws Exception {
        LoginActivity login = login();
        AddServerUrlActivity sites = siteScreen(login, R.id.btn_addUrl);
        // Port 1 on the loopback address has no server, so the search fails, its dialog closes and
        // no site is listed.
        type(sites, R.id.ed_url, "127.0.0.1:1");
        click(sites, R.id.addServer);
        waitUntil("no site", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) sites.findViewById(R.id.listView)).getAdapter().getCount());
        sites.finish();

        addSite(login, base);
        // A QQ result with no openid is reported as incomplete.
        Tencent.loginResult = new JSONObject().put("access_token", "t");
        click(login, R.id.btn_QQ);
        waitToast("参数不完整");

        android.net.ConnectivityManager cm = login.getSystemService(android.net.ConnectivityManager.class);
        // With no active network, login is refused locally and at once, so toast() can be read
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.ed_userPhone, "test001");
        type(login, R.id.ed_userPass, "abc123");
        click(login, R.id.btn_login);
        assertEquals("网络不可用，请检查网络连接", toast());
        assertFalse(login.isFinishing());
    }
}
