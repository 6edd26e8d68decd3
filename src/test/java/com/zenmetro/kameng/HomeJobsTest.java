/*
 * Checks the home screen and the paths from it to categories, product lists, details and search,
 * logged in as a test user against the test back end. home logs in, starts MainActivity and waits
 * for a new-goods title, so each test begins on a loaded page. Tests then tap rows with tapRow,
 * switch tabs with tab and follow each started activity with next. Some steps change state
 * directly: a product list's session is pointed at DOWN to make one page fail, and the main looper
 * is driven for timed steps.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.ui.CollectActivity;
import com.zenmetro.kameng.ui.FeedBackListActivity;
import com.zenmetro.kameng.ui.InputMoneyActivity;
import com.zenmetro.kameng.ui.MoneyDetailActivity;
import com.zenmetro.kameng.ui.MyOrderActivity;
import com.zenmetro.kameng.ui.PhoneInputMoneyActivity;
import com.zenmetro.kameng.ui.ProductDetailActivity;
import com.zenmetro.kameng.ui.ProductListActivity;
import com.zenmetro.kameng.ui.ProductTypeActivity;
import com.zenmetro.kameng.ui.SearchProductActivity;
import com.zenmetro.kameng.ui.WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home page, banner, menu, categories, product lists, recommendations, search. */
public class HomeJobsTest extends ShopTest {

    /**
     * Waiting for a new-goods title means the home data has arrived before any test reads the
     * screen.
     */
    private MainActivity home() throws Exception {
        loginAs("test001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        waitText(main, "网易一卡通5元");
        return main;
    }

    @Test
    public void homeShowsNewsTagsDirectoriesMenuAndNewGoods() throws Exception {
        MainActivity main = home();
        // Waited for on its own so that the screen text read below already includes it.
        waitText(main, "移动充值卡");
        String screen = texts(main);
        System.out.println("== home\n" + screen);
        for (String s : new String[] {"关于账户安全的提醒", "游戏代充", "QQ黄钻", "网易一卡通", "话费充值", "资金明细",
                "Q币卡10元（选号）", "¥9.80", "爱奇艺黄金会员月卡"}) assertTrue(s, screen.contains(s));
        // The home screen lists only goods marked new, so an older good from the same card range
        // must be absent.
        assertTrue(screen, !screen.contains("网易一卡通10元")); // not new
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.viewflow)).getChildCount());
    }

    @Test
    public void bannerFlowsAndOpensItsPage() throws Exception {
        MainActivity main = home();
        View banner = main.findViewById(R.id.viewflow);
        waitUntil("banner", () -> ((ViewGroup) banner).getChildCount() == 1);
        // After this idle the banner has moved one step, so the tap below lands on the second
        // image, whose URL is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // one flow step
        // A swipe with the same start and end point acts as a tap on the banner.
        swipe(banner, 100, 50, 100, 50);
        WebActivity web = next(main, WebActivity.class);
        assertEquals("详情", ((android.widget.TextView) web.findViewById(R.id.top_title)).getText().toString());
        assertEquals(base + "/images/banner2.png",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void menuTilesOpenTheirScreens() throws Exception {
        MainActivity main = home();
        View grid = main.findViewById(R.id.gridRecyclerView);
        // Indexed by grid position. Each entry is the activity class the tile must start, or null
        // for a tile that starts nothing and shows a not-implemented toast.
        Class<?>[] opens = {PhoneInputMoneyActivity.class, CollectActivity.class, null, null, MyOrderActivity.class,
                InputMoneyActivity.class, FeedBackListActivity.class, MoneyDetailActivity.class};
        for (int i = 0; i < opens.length; i++) {
            // Toasts are reset on each pass so that toast() reads only this tile's message.
            ShadowToast.reset();
            tapRow(grid, i, R.id.parentView);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (opens[i] == null) {
                assertEquals(null, started);
                assertEquals("暂未实现！", toast());
            } else {
                assertEquals(opens[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void categoriesTabAndScreenOpenSubCategoryLists() throws Exception {
        MainActivity main = home();
        // Tab 1 is the category page.
        tab(main, 1);
        waitText(main, "盛大点卡"); // first category pre-selected with its children
        View left = main.findViewById(R.id.leftRecyclerView), right = main.findViewById(R.id.rightRecyclerView);
        tapRow(left, 2, R.id.pName); // QQ专区
        // The wait needs the new children present and the old ones gone, which shows the
        // right-hand list was replaced rather than added to.
        waitUntil("QQ sub-categories", () -> texts(main).contains("QQ黄钻") && !texts(main).contains("盛大点卡"));
        tapRow(right, 1, R.id.pName);
        // The tapped child reaches the list screen as an ApplyForm under the extra "Product"; its
        // id must be 32.
        assertEquals("32", ((ApplyForm) next(main, ProductListActivity.class).getIntent()
                .getSerializableExtra("Product")).getId());

        tab(main, 0);
        // btn_menu on the home tab opens the same category tree as its own screen.
        main.findViewById(R.id.btn_menu).performClick();
        ProductTypeActivity types = next(main, ProductTypeActivity.class);
        waitText(types, "盛大点卡");
        assertTrue(texts(types).contains("商品分类"));
        tapRow(types.findViewById(R.id.leftRecyclerView), 1, R.id.pName); // 话费充值卡
        waitText(types, "移动充值卡");
        tapRow(types.findViewById(R.id.rightRecyclerView), 0, R.id.pName);
        ProductListActivity list = next(types, ProductListActivity.class);
        waitText(list, "移动话费直充50元");
    }

    @Test
    public void productListPagesRefreshesAndShowsEmptyView() throws Exception {
        MainActivity main = home();
        tab(main, 1);
        waitText(main, "盛大点卡");
        tapRow(main.findViewById(R.id.rightRecyclerView), 0, R.id.pName); // 网易一卡通: 12 goods
        ProductListActivity list = next(main, ProductListActivity.class);
        ViewGroup rows = list.findViewById(R.id.ProductListRecyclerView);
        waitText(list, "上拉加载更多");
        // Ten goods plus the load-more footer. The full twelve goods plus the footer make 13
        // below.
        assertEquals(11, rows.getChildCount());
        assertTrue(texts(list).contains("商品编号：G101") && texts(list).contains("商品类型：提取卡密"));
        // The list's private session field is reached by reflection. Pointing its URL at DOWN
        // makes the next page request fail, and the footer must return to its load-more state so
        // that the same page can be asked for again.
        ContactDetail session = (ContactDetail) field(ProductListActivity.class, "session").get(list);
        session.setUrl(DOWN); // page 2 fails, then is asked for again
        rows.scrollBy(0, 100000);
        // The loading text shows at once, before the failed request returns.
        assertTrue(texts(list).contains("正在加载更多数据..."));
        waitText(list, "上拉加载更多");
        // With the base URL restored, the retry fetches page two with the last two goods, which
        // takes the rows to 13.
        session.setUrl(base);
        rows.scrollBy(0, 100000);
        waitText(list, "已加载全部");
        assertEquals(13, rows.getChildCount());
        assertTrue(texts(list).contains("网易一卡通1000元"));
        // Back at the top, a downward swipe on topRefresh reloads page one, so the rows drop to
        // 11.
        rows.scrollTo(0, 0);
        swipe(list.findViewById(R.id.topRefresh), 100, 20, 100, 900);
        waitText(list, "上拉加载更多");
        assertEquals(11, rows.getChildCount());
        // Row 1 is the second good, whose detail title is checked below.
        tapRow(rows, 1, R.id.parentView_product);
        ProductDetailActivity detail = next(list, ProductDetailActivity.class);
        waitText(detail, "网易一卡通10元");

        // The category page is still showing on main, so its next child is tapped without
        // navigating back.
        tapRow(main.findViewById(R.id.rightRecyclerView), 2, R.id.pName); // 盛大点卡: empty
        ProductListActivity empty = next(main, ProductListActivity.class);
        waitToast("暂无商品");
        // An empty list shows the noData view as well as the toast.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void recommendTabTagsAndDirectoriesOpenLists() throws Exception {
        MainActivity main = home();
        // Tab 2 is the recommendation page.
        tab(main, 2);
        waitText(main, "热门搜索:");
        waitText(main, "腾讯Q币卡");
        // The tags and directory views live in RecommendFragment's view, which is reached through
        // page.
        View page = page(main, com.zenmetro.kameng.fragment.RecommendFragment.class).getView();
        ViewGroup tags = page.findViewById(R.id.mMultipleTextViewGroup);
        tags.getChildAt(0).performClick(); // the label opens nothing
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        tags.getChildAt(1).performClick(); // 游戏代充
        ProductListActivity hot = next(main, ProductListActivity.class);
        waitText(hot, "梦幻西游游戏币代充");
        tapRow(page.findViewById(R.id.mRecyclerView), 1, R.id.parentView); // 腾讯Q币卡
        ProductListActivity dir = next(main, ProductListActivity.class);
        waitText(dir, "Q币卡10元（选号）");
    }

    @Test
    public void searchGoodsAndDirectories() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.btn_search).performClick();
        SearchProductActivity search = next(main, SearchProductActivity.class);
        android.widget.Spinner type = search.findViewById(R.id.searchSpinner);
        android.widget.EditText input = search.findViewById(R.id.ed_searchContent);
        ViewGroup rows = search.findViewById(R.id.recyClerView);
        // setSelection with animation off, then idling the main looper, lets the selection take
        // effect before typing. Index 1 searches goods.
        type.setSelection(1, false); // 商品
        shadowOf(Looper.getMainLooper()).idle();
        // The search starts from the text change alone; no button is pressed.
        input.setText("网易");
        waitText(search, "网易一卡通300元");
        // Ten goods plus the footer, as in the product list.
        assertEquals(11, rows.getChildCount());
        rows.scrollBy(0, 100000);
        waitText(search, "网易一卡通1000元");
        waitToast("已加载全部");
        tapRow(rows, 0, R.id.parentView_product);
        waitText(next(search, ProductDetailActivity.class), "提取卡密");

        // Clearing the text removes all results at once.
        input.setText("");
        assertEquals(1, rows.getChildCount()); // the footer alone
        ShadowToast.reset();
        input.setText("一卡通");
        waitText(search, "网易一卡通300元");
        // A single space counts as no keyword, so loading more shows the keyword prompt.
        input.setText(" ");
        rows.scrollBy(0, 100000);
        waitToast("请输入关键字");

        type.setSelection(2, false); // 目录
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("QQ");
        waitText(search, "QQ黄钻");
        tapRow(rows, 1, R.id.pName); // QQ会员
        waitText(next(search, ProductListActivity.class), "QQ会员一个月");
    }
}
