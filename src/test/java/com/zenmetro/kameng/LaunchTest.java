/*
 * Checks what LoadingActivity does at launch. With no saved login it hands over to LoginActivity;
 * with a saved login it logs in again and opens MainActivity. If the back end refuses the stored
 * password, it shows the back end's coded message and falls back to the login screen. Each test
 * builds LoadingActivity fresh and waits for it to finish before following the next activity.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenmetro.kameng.utils.UserInfoStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opening the app from the launcher. */
public class LaunchTest extends AppTest {

    @Test
    public void withoutSavedLoginShowsLoginScreen() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = next(loading, LoginActivity.class);
        String screen = texts(login);
        System.out.println("== " + login.getString(R.string.app_name) + " starts on the login screen:\n" + screen);
        assertTrue(screen, screen.contains("登录") && screen.contains("注册"));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void savedLoginLogsInAgainAndOpensMainTabs() throws Exception {
        String oldToken = loginAs("test001", "abc123");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil("auto-login", loading::isFinishing);
        MainActivity main = next(loading, MainActivity.class);
        String token = UserInfoStore.getUserInfo(main).getUserMess();
        // A non-empty token that differs from the one loginAs got shows that a new login was made
        // rather than the old session reused.
        assertTrue(token.length() > 0 && !token.equals(oldToken));
        waitText(main, "我的");
    }

    @Test
    public void refusedAutoLoginShowsMessageAndLoginScreen() throws Exception {
        loginAs("test001", "abc123");
        Context app = RuntimeEnvironment.getApplication();
        // Overwrites the saved password in the userInfo preferences, using commit so it is written
        // before launch, which makes the auto-login fail.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("passWord", "wrong1").commit();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil("refusal", loading::isFinishing);
        // The refusal toast starts with the back end's code in brackets.
        assertTrue(toast(), toast().startsWith("[3000]"));
        next(loading, LoginActivity.class);
    }
}
