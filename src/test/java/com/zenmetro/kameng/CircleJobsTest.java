/*
 * Drives the circle hub, news, site-message and customer-service screens through Robolectric
 * against the test back end, logging in first and then tapping views as a user would. Small
 * helpers reach the Me tab, find list rows by their text, read title colours and fake a pull
 * gesture. Each test starts MainActivity, follows each activity it starts with next, and checks
 * screen text, started intents, toasts or the static records on Tencent and WXAPIFactory. Those
 * static lists are shared by all tests, so every test that reads them clears them before and
 * after. The unread helper asks the back end directly, so a read made by the app can be checked
 * without the UI.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenmetro.kameng.ui.CircleActivity;
import com.zenmetro.kameng.ui.CircleDetailActivity;
import com.zenmetro.kameng.ui.CircleListActivity;
import com.zenmetro.kameng.ui.ServerActivity;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import kameng.server.Server;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Customer service, the circle hub, news and site messages, reading and sharing a post. */
public class CircleJobsTest extends AppTest {

    /** Opens the Me tab and taps the entry of its "other" grid with the given label. */
    private static <T extends Activity> T openFromMe(MainActivity main, String label, Class<T> cls) {
        // The tab is tapped first so that the other grid is on screen. The assert carries the
        // label, so a missing entry names itself in the failure.
        tapText(main.findViewById(R.id.mainTabLayout), "我的");
        assertTrue(label, tapText(main.findViewById(R.id.otherRecyclerView), label));
        return next(main, cls);
    }

    /** The row of a list whose texts contain the given text. */
    private static View row(View list, String text) {
        // Each child's texts are gathered with collect and searched as one string, so the text may
        // sit in any descendant of the row. The first matching row wins, and no match throws an
        // AssertionError naming the text, so this never returns null.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            StringBuilder out = new StringBuilder();
            collect(group.getChildAt(i), out);
            if (out.toString().contains(text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row '" + text + "'");
    }

    /**
     * Takes the same route as openFromMe but clicks the meMessage view instead of a grid entry. It
     * can be called again on the same MainActivity, as newsAndMessageLists does after a second
     * login.
     */
    private static CircleListActivity siteMessages(MainActivity main) {
        tapText(main.findViewById(R.id.mainTabLayout), "我的");
        main.findViewById(R.id.meMessage).performClick();
        return next(main, CircleListActivity.class);
    }

    /**
     * Reads the name view of the matched row. The tests take #494949 as unread and #909090 as
     * read.
     */
    private static int titleColour(View list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.name)).getCurrentTextColor();
    }

    private static RecyclerView circles(Activity a) {
        return a.findViewById(R.id.CircleRecyclerView);
    }

    /** A pull down from the top of the list, as a finger does. */
    private static void pull(Activity a) {
        // All three events share one down time and x = 100, while y goes from 10 to 400. That
        // 390-pixel drag on topRefresh is what the lists must take as a pull to refresh.
        View v = a.findViewById(R.id.topRefresh);
        long t = SystemClock.uptimeMillis();
        // Each pair holds the action and the y value as floats; the action is cast back to int for
        // MotionEvent.obtain.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
    }

    /** Contact customer service from Me; QQ rows start a QQ chat, phone rows open the dialer. */
    @Test
    public void contactCustomerService() throws Exception {
        // Tencent.chats is static and shared, so it is cleared first. Otherwise chats from another
        // test would break the exact list compared below.
        Tencent.chats.clear();
        loginAs("test001", "abc123");
        ServerActivity service = openFromMe(start(MainActivity.class, null), "联系客服", ServerActivity.class);
        waitText(service, "联系地址：广东省深圳市南山区科技园1号");
        RecyclerView list = service.findViewById(R.id.serverRecyclerView);
        String screen = texts(service);
        System.out.println("== 联系客服\n" + screen);
        // The nine rows include the six checked in order below, the second phone row and the
        // address row tapped later.
        assertEquals(9, list.getChildCount());
        assertTrue(screen, screen.contains("客服QQ800001234\n客服QQ800001235\n业务QQ800002345\n加款QQ800003456\n投诉QQ800004567\n客服电话400-800-1234"));
        assertTrue(tapText(list, "客服QQ800001235"));
        // A QQ row records only the number after its label, and opens nothing else.
        assertEquals(Arrays.asList("800001235"), Tencent.chats);
        assertTrue(tapText(list, "加款电话0755-88885678"));
        // A phone row does not call; it starts an ACTION_DIAL intent whose data is a tel: URI
        // built from the number after the label.
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-88885678", dial.getDataString());
        assertTrue(tapText(list, "联系地址：广东省深圳市南山区科技园1号")); // neither chats nor dials
        // getNextStartedActivity already consumed the dial intent, so null here shows the address
        // row started nothing. Chats still holding one entry shows it opened no chat either.
        assertNull(shadowOf(service).getNextStartedActivity());
        assertEquals(1, Tencent.chats.size());
        // Cleared again so that later tests start with an empty list.
        Tencent.chats.clear();
    }

    /** The circle hub shows the latest news title and opens the news bar and each card. */
    @Test
    public void circleHub() throws Exception {
        loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        // Waiting here lets the latest notice load before the hub's text is read, once and without
        // waiting, below.
        waitText(main, "关于账户安全的提醒");
        CircleActivity hub = openFromMe(main, "圈子", CircleActivity.class);
        String screen = texts(hub);
        System.out.println("== 圈子\n" + screen);
        assertTrue(screen, screen.contains("圈子\n最新公告：\n关于账户安全的提醒\n平台社区\n站长公告、站内资讯\n站内信"));
        // Each card opens a CircleListActivity. The site-message card is confirmed by a message
        // body and the platform card by a post title, so each wait shows which list opened.
        tapText(circles(hub), "站内信");
        waitText(next(hub, CircleListActivity.class), "您的投诉已受理");
        tapText(circles(hub), "平台社区");
        waitText(next(hub, CircleListActivity.class), "新增爱奇艺会员月卡");
        // The news bar opens a CircleDetailActivity for the latest notice, confirmed by its
        // publish-time line.
        hub.findViewById(R.id.news).performClick();
        waitText(next(hub, CircleDetailActivity.class), "发布时间：2025-03-01 10:30:00");
    }

    /** Platform news pages on scrolling and refreshes on a pull; site messages show unread marks. */
    @Test
    public void newsAndMessageLists() throws Exception {
        loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        // btn_more on the home screen opens the platform news list directly.
        main.findViewById(R.id.btn_more).performClick();
        CircleListActivity news = next(main, CircleListActivity.class);
        waitText(news, "话费充值渠道升级完成");
        RecyclerView list = circles(news);
        assertEquals(11, list.getChildCount()); // header card and the first page of ten
        System.out.println("== 平台社区\n" + texts(news));
        assertTrue(texts(news).contains("列表\n平台社区\n站长公告、站内资讯\n关于账户安全的提醒\n03-01 10:30\n新增爱奇艺会员月卡\n02-15 14:00"));
        // Scrolling far past the end asks for the next page. That page holds one post, so the
        // count goes from 11 to 12 and the list reports that everything is loaded.
        list.scrollBy(0, 100000);
        waitText(news, "平台开业公告");
        waitToast("已加载全部");
        assertEquals(12, list.getChildCount());
        // Returns the list to the top so that the drag in pull starts from its first row.
        list.scrollTo(0, 0);
        pull(news);
        // A refresh drops the second page, so the count goes back to the header plus ten.
        waitUntil("first page again", () -> list.getChildCount() == 11);

        CircleListActivity mail = siteMessages(main);
        waitText(mail, "欢迎加入卡盟");
        System.out.println("== 站内信\n" + texts(mail));
        assertTrue(texts(mail).contains("站内信\n站长公告、站内资讯\n您的投诉已受理"));
        // Two messages are still unread and the welcome one is already read, as the colours show.
        assertEquals(Color.parseColor("#494949"), titleColour(circles(mail), "您的投诉已受理"));
        assertEquals(Color.parseColor("#494949"), titleColour(circles(mail), "提成已到账"));
        assertEquals(Color.parseColor("#909090"), titleColour(circles(mail), "欢迎加入卡盟"));

        // Toasts from the news list are cleared so that the wait below can only match the
        // empty-list toast.
        ShadowToast.reset();
        // Logs in as another user behind the same MainActivity; siteMessages then opens a fresh
        // list for that user.
        loginAs("agent003", "agent888"); // no site messages
        CircleListActivity none = siteMessages(main);
        waitToast("暂无站内信");
        // Only the header card is left when there are no messages.
        assertEquals(1, circles(none).getChildCount());
    }

    /** Reading a site message and going back marks it read; the home news line opens the latest post. */
    @Test
    public void readPostOrMessage() throws Exception {
        // The token from loginAs is kept so that unread can query the back end as this user.
        String token = loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        waitText(main, "关于账户安全的提醒");
        // tv_news on the home screen opens the latest notice straight into a detail screen.
        main.findViewById(R.id.tv_news).performClick();
        CircleDetailActivity post = next(main, CircleDetailActivity.class);
        waitText(post, "发布时间：2025-03-01 10:30:00");
        assertTrue(texts(post).contains("详情\n分享\n关于账户安全的提醒\n"));

        CircleListActivity mail = siteMessages(main);
        waitText(mail, "提成已到账");
        tapText(circles(mail), "提成已到账");
        CircleDetailActivity message = next(mail, CircleDetailActivity.class);
        // Opening the message marks it read on the back end. The unread count there drops from two
        // to one.
        waitUntil("the message marked read on the back end", () -> unread(token) == 1);
        System.out.println("== 站内信详情\n" + texts(message));
        // goback finishes the detail screen. Its result is then handed to the list with
        // receiveResult, using the started intent, RESULT_OK and the detail's result intent, and
        // the list recolours the row as read.
        message.findViewById(R.id.goback).performClick();
        assertTrue(message.isFinishing());
        shadowOf(mail).receiveResult(message.getIntent(), Activity.RESULT_OK, shadowOf(message).getResultIntent());
        // Only the opened message changes colour; the other one stays unread.
        assertEquals(Color.parseColor("#909090"), titleColour(circles(mail), "提成已到账"));
        assertEquals(Color.parseColor("#494949"), titleColour(circles(mail), "您的投诉已受理"));
    }

    /** A post shared to QQ, Qzone, WeChat and Moments carries its link, which serves the post. */
    @Test
    public void sharePost() throws Exception {
        // All three share records are static, so they are cleared before and after this test.
        Tencent.qqShares.clear();
        Tencent.qzoneShares.clear();
        WXAPIFactory.sentRequests.clear();
        loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_more).performClick();
        CircleListActivity news = next(main, CircleListActivity.class);
        waitText(news, "新增爱奇艺会员月卡");
        tapText(circles(news), "新增爱奇艺会员月卡");
        CircleDetailActivity post = next(news, CircleDetailActivity.class);
        // The share button is used only after the WebView has been given the post's content, seen
        // as a non-null last loadDataWithBaseURL call.
        waitUntil("the post's reply", () -> shadowOf((WebView) post.findViewById(R.id.content)).getLastLoadDataWithBaseURL() != null);
        // Each pass opens the share sheet, taps one target and waits for the sheet to close. That
        // way the next pass's getLatestDialog sees a fresh sheet that is showing.
        for (int id : new int[] {R.id.QQ, R.id.QQZone, R.id.weixin, R.id.weixinCircle}) {
            post.findViewById(R.id.shared).performClick();
            waitUntil("share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            waitUntil("sheet closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // The shared link is the back end's announcement page for this post, chosen by its infoId.
        String link = base + "/app/viewAnnouncementInfoApp.app?infoId=2";
        Bundle qq = Tencent.qqShares.get(0), qzone = Tencent.qzoneShares.get(0);
        assertEquals(link, qq.getString("targetUrl"));
        assertEquals("新增爱奇艺会员月卡", qq.getString("title"));
        assertEquals(link, qzone.getString("targetUrl"));
        // Both WeChat targets go through WXAPIFactory in tap order, so request 0 is the session
        // share and request 1 the timeline share.
        assertEquals(2, WXAPIFactory.sentRequests.size());
        for (int scene = 0; scene < 2; scene++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(scene);
            assertEquals(scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals(link, req.message.mediaObject.webpageUrl);
            assertEquals("新增爱奇艺会员月卡", req.message.title);
        }
        // Fetches the link over HTTP to show that it serves the post. The \A delimiter makes
        // next() return the whole body as one token.
        try (Scanner s = new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A")) {
            String page = s.next();
            assertTrue(page, page.contains("新增爱奇艺会员月卡") && page.contains("爱奇艺黄金会员月卡已上架"));
        }
        // Clears the static records so that later tests start empty.
        Tencent.qqShares.clear();
        Tencent.qzoneShares.clear();
        WXAPIFactory.sentRequests.clear();
    }

    /** Rules the lists rest on: noon stays 12:00, the back key also marks a message read (kept by the back end
     *  on refresh), and a lost session empties the list to its header with the back end's message. */
    @Test
    public void messageListRules() throws Exception {
        loginAs("test001", "abc123");
        CircleListActivity mail = siteMessages(start(MainActivity.class, null));
        waitText(mail, "提成已到账");
        // (?s) lets .* cross lines. The month and day may be any digits, but the time after the
        // title must read exactly 12:00.
        assertTrue(texts(mail), texts(mail).matches("(?s).*提成已到账\n\\d\\d-\\d\\d 12:00\n.*"));
        tapText(circles(mail), "提成已到账");
        CircleDetailActivity message = next(mail, CircleDetailActivity.class);
        waitText(message, "12:00:00");
        // The back key is sent straight to onKeyDown instead of clicking goback, and the result is
        // again handed to the list by hand.
        message.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(mail).receiveResult(message.getIntent(), Activity.RESULT_OK, shadowOf(message).getResultIntent());
        assertEquals(Color.parseColor("#909090"), titleColour(circles(mail), "提成已到账"));
        // Toasts are cleared so that the wait after the pull sees the refresh's own toast.
        ShadowToast.reset();
        pull(mail);
        waitToast("已加载全部");
        // The row is still read after the list reloads from the back end, so the read mark was
        // stored there and not only in the list.
        assertEquals(Color.parseColor("#909090"), titleColour(circles(mail), "提成已到账"));
        assertEquals(Color.parseColor("#494949"), titleColour(circles(mail), "您的投诉已受理"));

        server.stop(); // the back end restarts: the saved session is gone
        // The new server takes the same port, so the app's saved base URL still reaches it.
        server = Server.start(new URL(base).getPort());
        pull(mail);
        waitToast("登录已失效，请重新登录");
        // A lost session leaves only the header card.
        assertEquals(1, circles(mail).getChildCount());
    }

    /**
     * Posts the token, with its MD5 as sign, to the account message endpoint and reads
     * myMessageInfo.messageCount, the unread count. Any failure is rethrown unchecked, so the
     * lambda passed to waitUntil needs no checked exceptions.
     */
    private int unread(String token) {
        try {
            return post("/app/accountMessageUrl.app", "userMess", token, "sign", com.zenmetro.kameng.utils.VerifyTool.md5(token))
                    .getJSONObject("myMessageInfo").getInt("messageCount");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
