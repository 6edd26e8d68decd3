// Stand-in for the shop's back end: the handlers of the /app/<key>.app calls, each doing its work on
// the in-memory Store. A handler returns the reply's payload (plus "mb" when it sets mb.message);
// Server adds the envelope. Lists page by nowPage, 10 a page, and answer 1001 on an empty page.
package kameng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import kameng.server.Server.Fail;
import kameng.server.Server.Req;
import kameng.server.Store.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

class Shop {
    private static final int PAGE = 10;
    private static final String PASSWORD = "[A-Za-z0-9]{6,30}";
    private final Store s;

    Shop(Store s) {
        this.s = s;
    }

    void register(Map<String, Server.Route> r) {
        // session and account
        route(r, "getUrl_android", false, "mainUrl", this::mainSite);
        route(r, "UserLogin", false, "loginName passWord", this::login);
        route(r, "Register_volunteer", false, "loginName passWord =1", this::register);
        route(r, "QQLoginUrl", false, "openId", this::qqLogin);
        route(r, "bindQqNewUserUrl", false, "mobile email qq openId", this::bindNewUser);
        route(r, "bindQqOldUserUrl", false, "username password openId", this::bindOldUser);
        route(r, "accountMessageUrl", true, "userMess", this::accountMessage);
        route(r, "accountDetailMessageUrl", true, "userMess", this::accountDetail);
        route(r, "changeLoginPWDUrl", true, "userMess oldPwd newPwd", q -> changePassword(q, false));
        route(r, "changeSalePWDUrl", true, "userMess oldSalePwd newSalePwd", q -> changePassword(q, true));
        route(r, "getVersionUrl", false, "=0 number", this::version);
        route(r, "serverUrl", false, null, q -> obj("customerService", s.customerService));
        // catalogue and buying
        route(r, "poster_url", true, null, this::posters);
        route(r, "recommendDirectorysUrl", true, "userMess", q -> directories(d -> d.recommend, "imageUrl"));
        route(r, "homeHotSearchUrl", true, "userMess", q -> directories(d -> d.hot, "color"));
        route(r, "homeNewGoodsUrl", true, "userMess", this::newGoods);
        route(r, "menuList_url", true, "userMess", q -> directories(d -> d.parentId == 0, "goodMessage"));
        route(r, "childDirListUrl", true, "userMess parentId", this::childDirectories);
        route(r, "goodsListUrl", true, "userMess dirId nowPage", this::goodsList);
        route(r, "homeSearchUrl", true, "userMess type keyWord nowPage", this::search);
        route(r, "productDetailUrl", true, "userMess goodId", this::productDetail);
        route(r, "selectNoUrl", true, "userMess nowPage goodId", this::selectNo);
        route(r, "uploadOrderUrl", true, "userMess salePwd goodId count account", q -> buy(q, 0));
        route(r, "uploadOrderKamiUrl", true, "userMess salePwd goodId count", q -> buy(q, 1));
        route(r, "uploadOrderXhUrl", true, "userMess salePwd goodId cardId", q -> buy(q, 2));
        // favourites and orders
        route(r, "productAddCollectUrl", true, "userMess goodId", this::addCollect);
        route(r, "productCollectUrl", true, "userMess nowPage", this::collects);
        route(r, "deleteCollectUrl", true, "userMess goodIds", this::deleteCollects);
        route(r, "orderListUrl", true, "userMess state date nowPage", this::orderList);
        route(r, "orderDetailUrl", true, "userMess orderId", q -> orderDetail(q, "orderId"));
        route(r, "numOrderDetailUrl", true, "userMess orderNum", q -> orderDetail(q, "orderNum"));
        route(r, "buyBackOrderUrl", true, "userMess orderNo", this::boughtOrder);
        // money
        route(r, "myAccountMoneyUrl", true, "userMess", this::wallet);
        route(r, "verifyTransMoneyRoleUrl", true, "userMess", q -> allowed(q.user.canTransfer, "转账"));
        route(r, "verifyNotTurnMoneyRoleUrl", true, "userMess", q -> allowed(q.user.canTurn, "转款"));
        route(r, "addTransMoneyUrl", true, "userMess salePwd userNo money", this::transfer);
        route(r, "addCollectMoneyUrl", true, "userMess salePwd wayId money", this::withdraw);
        route(r, "addNotTurnMoneyUrl", true, "userMess salePwd money", this::turnMoney);
        route(r, "collectWaysUrl", true, "userMess", this::collectWays);
        route(r, "moneyDetailUrl", true, "userMess state nowPage", q -> moneyRecords(q, false));
        route(r, "salesCommissionsUrl", true, "userMess state nowPage", q -> moneyRecords(q, true));
        // complaints, news, messages
        route(r, "orderFeedListUrl", true, "userMess nowPage state", this::complaintList);
        route(r, "orderFeedDetailUrl", true, "userMess orderNum", this::complaintDetail);
        route(r, "orderTopicsUrl", true, "userMess", this::topics);
        route(r, "addOrderComplainUrl", true, "userMess orderNum", this::addComplaint);
        route(r, "addtoOrderComplainUrl", true, "userMess compId", this::appendComplaint);
        route(r, "newslUrl", true, "userMess nowPage", this::newsList);
        route(r, "messageUrl", true, "userMess nowPage", this::messageList);
        route(r, "newsDetailUrl", true, "userMess id", this::newsDetail);
        route(r, "messageDetailUrl", true, "userMess messId", this::messageDetail);
        // phone top-up and account recharge
        route(r, "phontInputMoneyUrl", true, null, this::faceValues);
        route(r, "phontInputFlowUrl", true, "userMess phone", this::flowPackages);
        route(r, "queryMobileInfoUrl", true, "userMess phone faceValue", this::quoteMobile);
        route(r, "queryFlowInfoUrl", true, "userMess phone cardId faceValue flowValue", this::quoteFlow);
        route(r, "submitMobileApp_android", true, "userMess submitInfo", q -> submitQuote(q, "mobile"));
        route(r, "submitFlowApp_android", true, "userMess submitInfo", q -> submitQuote(q, "flow"));
        route(r, "getPayInfo", true, "userMess way inputMoney", this::payInfo);
    }

    private static void route(Map<String, Server.Route> r, String key, boolean token, String sign, Server.Handler h) {
        r.put(key, new Server.Route(token, sign, h));
    }

    // ---- helpers

    private static Fail fail(String code, String message) {
        return new Fail(code, message);
    }

    /** A JSON object from key/value pairs; money goes out as "0.00", null as "". */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof BigDecimal m) o.addProperty(k, Store.money(m));
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject ok(String message) {
        return obj("mb", obj("message", message));
    }

    private static <T> JsonArray array(List<T> items, Function<T, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    private static <T> JsonObject page(Req q, List<T> all, String key, String none, Function<T, JsonObject> f) {
        int now = q.num("nowPage");
        int from = (now - 1) * PAGE;
        if (now < 1) throw fail("2000", "参数格式错误");
        if (from >= all.size()) throw fail("1001", now == 1 ? none : "没有更多数据");
        return obj(key, array(all.subList(from, Math.min(all.size(), from + PAGE)), f),
                "pageCount", (all.size() + PAGE - 1) / PAGE);
    }

    /** Newest first; of equal times the one added later first. */
    private static <T> List<T> newest(List<T> items, Function<T, String> time) {
        List<T> out = new ArrayList<>(items);
        Collections.reverse(out);
        out.sort(Comparator.comparing(time).reversed());
        return out;
    }

    private static BigDecimal amount(Req q, String key) {
        try {
            BigDecimal m = new BigDecimal(q.need(key));
            if (m.signum() > 0 && m.scale() <= 2) return m;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw fail("2000", "金额格式错误");
    }

    private static void checkSalePwd(Req q) {
        if (!q.get("salePwd").equals(q.user.salePwd)) throw fail("3000", "交易密码错误");
    }

    private static void checkFunds(User u, BigDecimal m) {
        if (m.compareTo(u.useMoney) > 0) throw fail("3000", "余额不足");
    }

    private String issueToken(User u) {
        String token = s.token();
        s.tokens.put(token, u.id);
        return token;
    }

    private User newUser(String loginName, String password) {
        if (s.userBy("loginName", loginName) != null) throw fail("3000", "账号已存在");
        User u = new User();
        u.id = s.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.userNo = String.valueOf(s.users.stream().mapToLong(x -> Long.parseLong(x.userNo)).max().orElse(800000) + 1);
        u.loginName = loginName;
        u.password = password;
        u.salePwd = password;
        u.userLevel = "普通会员";
        u.addTime = Store.now();
        u.useMoney = u.freezeMoney = u.notReturnMoney = u.levelMoney = u.notTurnMoney = BigDecimal.ZERO;
        s.users.add(u);
        return u;
    }

    private Good good(Req q) {
        Good g = s.good(q.num("goodId"));
        if (g == null) throw fail("2000", "商品不存在");
        return g;
    }

    private static JsonObject goodItem(Good g, String mainKey) {
        return obj("stockId", g.id, "goodNo", g.goodNo, "goodName", g.name, "goodType", Store.GOOD_TYPES[g.typeId],
                "goodPrice", g.price, "goodFaceValue", g.faceValue, "goodMessage", g.goodMessage, "mainKey", mainKey);
    }

    // ---- session and account

    private JsonObject mainSite(Req q) {
        q.need("mainUrl");
        return obj("gb", obj("url", q.base, "mainName", s.mainName));
    }

    private JsonObject login(Req q) {
        User u = s.userBy("loginName", q.get("loginName"));
        if (u == null || !u.password.equals(q.get("passWord"))) throw fail("3000", "用户名或密码错误");
        return obj("userMess", issueToken(u));
    }

    private JsonObject register(Req q) {
        String name = q.get("loginName"), password = q.get("passWord"), parentNo = q.get("parentNo");
        if (!name.matches(PASSWORD)) throw fail("2000", "账号须为6-30位字母或数字");
        if (!password.matches(PASSWORD)) throw fail("2000", "密码须为6-30位字母或数字");
        if (!parentNo.isEmpty() && s.userBy("userNo", parentNo) == null) throw fail("3000", "推荐人不存在");
        User u = newUser(name, password);
        u.parentNo = parentNo;
        u.qq = q.get("userQq");
        return ok("注册成功");
    }

    private JsonObject qqLogin(Req q) {
        User u = s.userBy("openId", q.need("openId"));
        if (u == null) throw fail("1002", "该QQ尚未绑定账号");
        return ok(issueToken(u));
    }

    private JsonObject bindNewUser(Req q) {
        String mobile = q.get("mobile"), openId = q.need("openId");
        if (!mobile.matches("1[345678]\\d{9}")) throw fail("2000", "手机号码格式错误");
        if (s.userBy("openId", openId) != null) throw fail("3000", "该QQ已绑定账号");
        User u = newUser(mobile, mobile);
        u.phone = mobile;
        u.email = q.get("email");
        u.qq = q.get("qq");
        u.openId = openId;
        u.nickName = q.get("nickName");
        return ok(issueToken(u));
    }

    private JsonObject bindOldUser(Req q) {
        String openId = q.need("openId");
        User u = s.userBy("loginName", q.get("username"));
        if (u == null) u = s.userBy("phone", q.get("username")); // the app sends the account's phone number
        if (u == null || !u.password.equals(q.get("password"))) throw fail("3000", "用户名或密码错误");
        User bound = s.userBy("openId", openId);
        if (bound != null && bound != u) throw fail("3000", "该QQ已绑定其他账号");
        u.openId = openId;
        u.nickName = q.get("nickName");
        return ok(issueToken(u));
    }

    private JsonObject accountMessage(Req q) {
        User u = q.user;
        return obj("myMessageInfo", obj("useMoney", u.useMoney, "userNo", u.userNo, "userLevel", u.userLevel,
                "messageCount", s.unread(u), "loginName", u.loginName));
    }

    private JsonObject accountDetail(Req q) {
        User u = q.user;
        return obj("accountInfoBean", obj("phone", u.phone, "userNo", u.userNo, "email", u.email, "company", u.company,
                "userLevel", u.userLevel, "registerAdd", u.registerAdd, "userName", u.userName, "codeNo", u.codeNo,
                "qq", u.qq, "loginName", u.loginName, "addTime", u.addTime));
    }

    private JsonObject changePassword(Req q, boolean sale) {
        String old = q.get(sale ? "oldSalePwd" : "oldPwd"), now = q.get(sale ? "newSalePwd" : "newPwd");
        if (!old.equals(sale ? q.user.salePwd : q.user.password)) throw fail("3000", "原密码错误");
        if (!now.matches(PASSWORD)) throw fail("2000", "新密码须为6-30位字母或数字");
        if (sale) q.user.salePwd = now;
        else q.user.password = now;
        return ok("密码修改成功");
    }

    private JsonObject version(Req q) {
        int number = q.num("number");
        Version newest = null;
        for (Version v : s.versions)
            if (v.type.equals(q.get("type")) && v.number > number && (newest == null || v.number > newest.number)) newest = v;
        if (newest == null) throw fail("1001", "已是最新版本");
        return obj("version", obj("number", newest.number, "content", newest.content, "url", q.base + "/" + newest.file));
    }

    // ---- catalogue

    private JsonObject posters(Req q) {
        return obj("advertInfo", array(s.banners, b -> obj("imgurl", q.base + "/" + b)));
    }

    private JsonObject directories(Predicate<Directory> which, String extra) {
        List<Directory> list = s.directories.stream().filter(which).toList();
        return obj("directorys", array(list, d -> {
            JsonObject o = obj("id", d.id, "name", d.name, "mainKey", d.mainKey);
            if (extra != null) o.addProperty(extra, extra.equals("imageUrl") ? d.imageUrl
                    : extra.equals("color") ? d.color : d.goodMessage);
            return o;
        }));
    }

    private JsonObject childDirectories(Req q) {
        int parent = q.num("parentId");
        if (s.directory(parent) == null) throw fail("2000", "目录不存在");
        return directories(d -> d.parentId == parent, null);
    }

    private JsonObject newGoods(Req q) {
        return obj("goods", array(s.goods.stream().filter(g -> g.isNew).toList(), g -> obj("id", g.id, "name", g.name,
                "price", g.price, "goodMessage", g.goodMessage, "mainKey", g.mainKey, "introduction", g.introduction)));
    }

    private JsonObject goodsList(Req q) {
        int dir = q.num("dirId");
        if (s.directory(dir) == null) throw fail("2000", "目录不存在");
        return page(q, s.goodsUnder(dir), "goodInfoBean", "暂无商品", g -> goodItem(g, g.mainKey));
    }

    private JsonObject search(Req q) {
        String type = q.get("type"), word = q.get("keyWord");
        if (word.trim().isEmpty()) throw fail("2000", "请输入关键字");
        switch (type) {
            case "1":
                return page(q, s.directories.stream().filter(d -> d.name.contains(word)).toList(), "directorys",
                        "没有找到相关目录", d -> obj("id", d.id, "name", d.name, "mainKey", d.mainKey));
            case "2":
                return page(q, s.goods.stream().filter(g -> g.name.contains(word)).toList(), "goodInfoBean",
                        "没有找到相关商品", g -> goodItem(g, g.mainKey));
            case "3":
                if (!word.matches("\\d{1,9}") || s.directory(Integer.parseInt(word)) == null) throw fail("2000", "目录不存在");
                return page(q, s.goodsUnder(Integer.parseInt(word)), "goodInfoBean", "暂无商品", g -> goodItem(g, g.mainKey));
            default:
                throw fail("2000", "搜索类型错误");
        }
    }

    private JsonObject productDetail(Req q) {
        Good g = good(q);
        JsonObject out = obj("good", obj("goodId", g.id, "mainKey", g.mainKey, "goodNo", g.goodNo, "goodName", g.name,
                "goodType", Store.GOOD_TYPES[g.typeId], "goodTypeId", g.typeId, "salePrice", g.price,
                "goodFaceValue", g.faceValue, "startCount", g.startCount, "endCount", g.endCount,
                "goodAttention", g.goodAttention, "introduction", g.introduction, "goodMessage", g.goodMessage));
        if (g.template != null) out.add("template", s.templates.get(g.template));
        return out;
    }

    private JsonObject selectNo(Req q) {
        Good g = good(q);
        if (g.typeId != 2) throw fail("2000", "该商品不能选号");
        return page(q, s.freeCards(g.id), "cards", "库存不足", c -> obj("infoId", c.infoId, "kaNum", c.cardNum));
    }

    /** mode 0 = account top-up (uploadOrderUrl), 1 = cards (kami), 2 = a chosen card number (xh). */
    private JsonObject buy(Req q, int mode) {
        User u = q.user;
        Good g = good(q);
        checkSalePwd(q);
        if (mode == 1 ? g.typeId != 1 : mode == 2 ? g.typeId != 2 : g.typeId < 3) throw fail("2000", "商品类型不符");
        int count = mode == 2 ? 1 : q.num("count");
        if (count < g.startCount || count > g.endCount) throw fail("2000", "购买数量超出范围");
        String account = mode == 0 ? q.need("account") : "";
        List<Card> taken = new ArrayList<>();
        if (mode == 2) {
            int cardId = q.num("cardId");
            Card card = s.cards.stream().filter(c -> c.infoId == cardId && c.goodId == g.id).findFirst().orElse(null);
            if (card == null) throw fail("2000", "号码不存在");
            if (card.orderId != 0) throw fail("1001", "该号码已售出");
            taken.add(card);
        } else if (g.typeId == 1 || g.typeId == 5) {
            List<Card> free = s.freeCards(g.id);
            if (free.size() < count) throw fail("1001", "库存不足");
            taken.addAll(free.subList(0, count));
        }
        BigDecimal total = g.price.multiply(BigDecimal.valueOf(count));
        checkFunds(u, total);
        u.useMoney = u.useMoney.subtract(total);
        s.record(u, false, "购买商品", "支出", total);
        // Only the money and any stock cards move: for an account top-up nothing is sent to the
        // account given, and no handler here moves the order past the state it starts in.
        Order o = s.newOrder(u, g.name, Store.GOOD_TYPES[g.typeId], g.typeId, count, g.price,
                !taken.isEmpty() ? 1 : g.typeId == 3 ? 4 : 3);
        o.goodId = g.id;
        o.faceValue = g.faceValue;
        o.account = account;
        o.comment = q.get("comment");
        for (Card c : taken) c.orderId = o.orderId;
        JsonArray rows = g.template == null ? new JsonArray() : s.templates.get(g.template).getAsJsonArray("types");
        StringBuilder recharge = new StringBuilder();
        for (int i = 0; q.p.containsKey("typeName" + i); i++) {
            String name = q.get("typeName" + i), value = q.get("typeValue" + i);
            Map<String, String> pair = new LinkedHashMap<>();
            pair.put("name", name);
            pair.put("value", value);
            o.orderTypes.add(pair);
            JsonElement field = i < rows.size() ? rows.get(i).getAsJsonObject().get("field") : null;
            String f = field == null ? "" : field.getAsString();
            if (f.equals("passwd")) o.passwd = value;
            else if (f.equals("area")) o.area = value;
            else if (f.equals("server")) o.server = value;
            else recharge.append(recharge.length() > 0 ? "；" : "").append(name).append("：").append(value);
        }
        o.recharge = recharge.toString();
        return ok(o.orderNum);
    }

    // ---- favourites and orders

    private JsonObject addCollect(Req q) {
        Good g = good(q);
        for (Collect c : s.collects) if (c.userId == q.user.id && c.goodId == g.id) throw fail("2000", "已收藏");
        Collect c = new Collect();
        c.userId = q.user.id;
        c.goodId = g.id;
        c.addTime = Store.now();
        s.collects.add(c);
        return ok("收藏成功");
    }

    private JsonObject collects(Req q) {
        List<Collect> mine = newest(s.collects.stream().filter(c -> c.userId == q.user.id).toList(), c -> c.addTime);
        // mainKey carries the good id: the app sends these back as goodIds to delete
        return page(q, mine, "goodInfoBean", "暂无收藏", c -> goodItem(s.good(c.goodId), String.valueOf(c.goodId)));
    }

    private JsonObject deleteCollects(Req q) {
        Set<String> ids = new HashSet<>(List.of(q.need("goodIds").split(",")));
        boolean removed = s.collects.removeIf(c -> c.userId == q.user.id && ids.contains(String.valueOf(c.goodId)));
        if (!removed) throw fail("2000", "收藏不存在");
        return ok("删除成功");
    }

    private JsonObject orderList(Req q) {
        int state = q.num("state"), date = q.num("date");
        if (state < 0 || state > 4 || date < 0 || date > 3) throw fail("2000", "参数格式错误");
        LocalDate today = LocalDate.now();
        LocalDate from = date == 0 ? today : date == 1 ? today.minusDays(1) : date == 2 ? today.minusDays(6) : today.minusMonths(1);
        LocalDate to = date == 1 ? from : today;
        List<Order> mine = s.orders.stream().filter(o -> {
            LocalDate day = LocalDate.parse(o.addTime.substring(0, 10));
            return o.userId == q.user.id && (state == 0 || o.state == state) && !day.isBefore(from) && !day.isAfter(to);
        }).toList();
        return page(q, newest(mine, o -> o.addTime), "orderInfoBeanList", "暂无订单", o -> obj("orderId", o.orderId,
                "orderNum", o.orderNum, "title", o.title, "type", o.type, "dualState", Store.ORDER_STATES[o.state],
                "dualStateId", o.state, "allPrice", o.allPrice, "addTime", o.addTime));
    }

    private Order myOrder(Req q, String field, String key) {
        Order o = s.order(q.user, field, q.need(key));
        if (o == null) throw fail("2000", "订单不存在");
        return o;
    }

    private List<Card> cardsOf(Order o) {
        return s.cards.stream().filter(c -> c.orderId == o.orderId).toList();
    }

    private JsonObject orderDetail(Req q, String field) {
        Order o = myOrder(q, field, field);
        Good g = s.good(o.goodId);
        StringBuilder cardMess = new StringBuilder();
        for (Card c : cardsOf(o))
            cardMess.append(cardMess.length() > 0 ? "," : "").append(String.join("||", c.cardNum, c.cardPwd, c.lastNum, c.endTime));
        return obj("orderInfoBean", obj("orderId", o.orderId, "orderNum", o.orderNum, "orderCount", o.count,
                "unitPrice", o.unitPrice, "allPrice", o.allPrice, "addTime", o.addTime, "dualTime", o.dualTime,
                "title", o.title, "type", o.type, "typeId", o.typeId, "faceValue", o.faceValue,
                "url", g == null ? "" : g.goodRechargeUrl, "cardMess", cardMess.toString(), "account", o.account,
                "passwd", o.passwd, "area", o.area, "server", o.server, "recharge", o.recharge,
                "dualStateId", o.state, "dualState", Store.ORDER_STATES[o.state], "dualper", o.dualper,
                "comment", o.comment));
    }

    private JsonObject boughtOrder(Req q) {
        Order o = myOrder(q, "orderNum", "orderNo");
        Good g = s.good(o.goodId);
        return obj("order", obj("orderNumber", o.orderNum, "count", o.count, "account", o.account,
                        "allMoney", o.allPrice, "data", o.addTime, "comment", o.comment),
                "good", obj("goodName", o.title, "goodTypeId", o.typeId, "goodRechargeUrl", g == null ? "" : g.goodRechargeUrl),
                "orderTypes", array(o.orderTypes, t -> obj("name", t.get("name"), "value", t.get("value"))),
                "cards", array(cardsOf(o), c -> obj("cardNum", c.cardNum, "cardPwd", c.cardPwd, "endTime", c.endTime,
                        "lastNum", c.lastNum)));
    }

    // ---- money

    private JsonObject wallet(Req q) {
        User u = q.user;
        return obj("accountMoneyInfoBean", obj("freezeMoney", u.freezeMoney, "notReturnMoney", u.notReturnMoney,
                "levelMoney", u.levelMoney, "allMoney", u.useMoney.add(u.freezeMoney), "useMoney", u.useMoney,
                "notTurnMoney", u.notTurnMoney));
    }

    private static JsonObject allowed(boolean flag, String what) {
        if (!flag) throw fail("3000", "无" + what + "权限");
        return ok("可以" + what);
    }

    private JsonObject transfer(Req q) {
        User u = q.user;
        allowed(u.canTransfer, "转账");
        checkSalePwd(q);
        BigDecimal m = amount(q, "money");
        User to = s.userBy("userNo", q.get("userNo"));
        if (to == null) throw fail("3000", "收款账户不存在");
        if (to == u) throw fail("3000", "不能转账给自己");
        checkFunds(u, m);
        u.useMoney = u.useMoney.subtract(m);
        to.useMoney = to.useMoney.add(m);
        s.record(u, false, "转账", "支出", m);
        s.record(to, false, "转账", "收入", m);
        return ok("转账成功");
    }

    private JsonObject withdraw(Req q) {
        User u = q.user;
        checkSalePwd(q);
        BigDecimal m = amount(q, "money");
        int wayId = q.num("wayId");
        if (s.bankWays.stream().noneMatch(b -> b.id == wayId && b.userId == u.id)) throw fail("2000", "收款方式不存在");
        if (m.compareTo(s.minWithdraw) < 0) throw fail("2000", "低于最低提现金额");
        checkFunds(u, m);
        u.useMoney = u.useMoney.subtract(m);
        u.freezeMoney = u.freezeMoney.add(m);
        s.record(u, false, "提现", "支出", m);
        Withdrawal w = new Withdrawal();
        w.userId = u.id;
        w.wayId = wayId;
        w.money = m;
        w.remark = q.get("remark");
        w.addTime = Store.now();
        // The request stays pending: no handler here pays it out or releases freezeMoney.
        w.state = "待处理";
        s.withdrawals.add(w);
        return ok("提现申请已提交");
    }

    private JsonObject turnMoney(Req q) {
        User u = q.user;
        allowed(u.canTurn, "转款");
        checkSalePwd(q);
        BigDecimal m = amount(q, "money");
        if (m.compareTo(u.notTurnMoney) > 0) throw fail("3000", "可转金额不足");
        u.notTurnMoney = u.notTurnMoney.subtract(m);
        u.useMoney = u.useMoney.add(m);
        s.record(u, false, "转款", "收入", m);
        return ok("转款成功");
    }

    private JsonObject collectWays(Req q) {
        List<Bank> mine = s.bankWays.stream().filter(b -> b.userId == q.user.id).toList();
        if (mine.isEmpty()) throw fail("1001", "暂无收款方式");
        return obj("collectWayMoney", obj("minMoney", s.minWithdraw, "money", q.user.useMoney, "feeDescription", s.feeDescription),
                "collectWays", array(mine, b -> obj("id", b.id, "name", b.name, "owner", b.owner, "account", b.account)));
    }

    private JsonObject moneyRecords(Req q, boolean commission) {
        int state = q.num("state");
        if (state < 0 || state > 2) throw fail("2000", "参数格式错误");
        String text = state == 1 ? "支出" : "收入";
        List<Money> mine = s.moneyRecords.stream().filter(m -> m.userId == q.user.id && m.commission == commission
                && (state == 0 || m.state.equals(text))).toList();
        return page(q, newest(mine, m -> m.addTime), "moneyDetailInfoBean", "暂无记录", m -> obj("tradType", m.tradType,
                "state", m.state, "money", m.money, "addTime", m.addTime));
    }

    // ---- complaints, news, messages

    private JsonObject complaint(Complaint c) {
        return obj("id", c.id, "orderNum", c.orderNum, "orderId", c.orderId, "topicName", c.topicName, "addTime", c.addTime,
                "dualState", c.dualState, "content", c.content, "replay", c.replay, "dualTime", c.dualTime, "isAdd", c.isAdd);
    }

    private JsonObject complaintList(Req q) {
        int state = q.num("state");
        String orderNum = q.get("orderNum");
        List<Complaint> mine = s.complaints.stream().filter(c -> c.userId == q.user.id
                && (state == 0 || c.dualState.equals(String.valueOf(state)))
                && (orderNum.isEmpty() || c.orderNum.equals(orderNum))).toList();
        return page(q, newest(mine, c -> c.addTime), "complains", "暂无投诉", this::complaint);
    }

    private JsonObject complaintDetail(Req q) {
        String orderNum = q.need("orderNum"), compId = q.get("compId");
        for (Complaint c : s.complaints)
            if (c.userId == q.user.id && (compId.isEmpty() ? c.orderNum.equals(orderNum) : String.valueOf(c.id).equals(compId)))
                return obj("complain", complaint(c));
        throw fail("1001", "该订单暂无投诉");
    }

    private JsonObject topics(Req q) {
        return obj("topics", array(s.topics, t -> obj("topicName", t)));
    }

    private JsonObject addComplaint(Req q) {
        Order o = myOrder(q, "orderNum", "orderNum");
        String topic = q.get("topic"), content = q.need("content");
        if (!s.topics.contains(topic)) throw fail("2000", "请选择投诉主题");
        if (s.complaints.stream().anyMatch(c -> c.orderId == o.orderId)) throw fail("2000", "该订单已投诉");
        Complaint c = new Complaint();
        c.id = s.complaints.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        c.userId = q.user.id;
        c.orderId = o.orderId;
        c.orderNum = o.orderNum;
        c.topicName = topic;
        c.content = content;
        c.addTime = Store.now();
        c.dualState = "1";
        c.replay = c.dualTime = "";
        c.isAdd = true;
        s.complaints.add(c);
        return ok("投诉已提交");
    }

    private JsonObject appendComplaint(Req q) {
        int id = q.num("compId");
        String content = q.need("content");
        Complaint c = s.complaints.stream().filter(x -> x.id == id && x.userId == q.user.id).findFirst().orElse(null);
        if (c == null) throw fail("2000", "投诉不存在");
        if (!c.isAdd) throw fail("2000", "该投诉不能追加");
        c.content = c.content + "\n追加（" + Store.now() + "）：" + content;
        return ok("提交成功");
    }

    private JsonObject newsList(Req q) {
        return page(q, newest(s.news, n -> n.time), "news", "暂无资讯", n -> obj("id", n.id, "title", n.title, "time", n.time));
    }

    private JsonObject messageList(Req q) {
        List<Message> mine = s.messages.stream().filter(m -> m.userId == q.user.id).toList();
        return page(q, newest(mine, m -> m.addTime), "messageInfoBean", "暂无站内信",
                m -> obj("messId", m.messId, "title", m.title, "addTime", m.addTime, "state", m.state));
    }

    private JsonObject newsDetail(Req q) {
        int id = q.num("id");
        for (News n : s.news)
            if (n.id == id) return obj("newsDetail", obj("id", n.id, "title", n.title, "content", n.content, "time", n.time));
        throw fail("2000", "资讯不存在");
    }

    private JsonObject messageDetail(Req q) {
        int id = q.num("messId");
        for (Message m : s.messages)
            if (m.messId == id && m.userId == q.user.id) {
                m.state = "0";
                return obj("mib", obj("messId", m.messId, "title", m.title, "content", m.content, "addTime", m.addTime));
            }
        throw fail("2000", "站内信不存在");
    }

    // ---- phone top-up and account recharge

    private JsonObject faceValues(Req q) {
        return obj("mobileFacesInfoList", array(s.faceValues, f -> obj("faceValue", f)));
    }

    private String carrier(Req q) {
        String phone = q.get("phone");
        if (!phone.matches("1\\d{10}")) throw fail("2000", "手机号码格式错误");
        String carrier = s.carriers.get(phone.substring(0, 3));
        if (carrier == null) throw fail("2000", "暂不支持该号段");
        return carrier;
    }

    private JsonObject flowPackages(Req q) {
        String carrier = carrier(q);
        return obj("message", carrier, "flowList", array(s.flowPackages.stream().filter(f -> f.carrier.equals(carrier)).toList(),
                f -> obj("cardId", f.cardId, "flowValue", f.flowValue, "perValue", f.perValue)));
    }

    private JsonObject quote(Req q, String kind, String goodName, BigDecimal price) {
        Quote quote = new Quote();
        quote.token = s.token();
        quote.kind = kind;
        quote.userId = q.user.id;
        quote.phone = q.get("phone");
        quote.goodName = goodName;
        quote.price = price;
        s.quotes.put(quote.token, quote);
        return obj("qmib", obj("submitInfo", quote.token, "goodName", goodName, "price", price, "phone", quote.phone));
    }

    private JsonObject quoteMobile(Req q) {
        String carrier = carrier(q), face = q.get("faceValue");
        if (!s.faceValues.contains(face)) throw fail("2000", "面值不存在");
        BigDecimal price = new BigDecimal(face).multiply(s.mobileDiscount).setScale(2, RoundingMode.HALF_UP);
        return quote(q, "mobile", carrier + "话费" + face + "元", price);
    }

    private JsonObject quoteFlow(Req q) {
        String carrier = carrier(q);
        Flow f = s.flowPackages.stream().filter(x -> x.cardId.equals(q.get("cardId")) && x.carrier.equals(carrier))
                .findFirst().orElseThrow(() -> fail("2000", "流量包不存在"));
        BigDecimal face = amount(q, "faceValue");
        if (face.compareTo(f.perValue) != 0 || !f.flowValue.equals(q.get("flowValue"))) throw fail("2000", "流量包信息不符");
        return quote(q, "flow", carrier + "流量" + f.flowValue, f.perValue);
    }

    private JsonObject submitQuote(Req q, String kind) {
        User u = q.user;
        Quote quote = s.quotes.get(q.need("submitInfo"));
        if (quote == null || quote.userId != u.id || !quote.kind.equals(kind)) throw fail("2000", "充值信息无效");
        if (quote.used) throw fail("2000", "该充值已提交");
        checkFunds(u, quote.price);
        String what = kind.equals("mobile") ? "话费充值" : "流量充值";
        quote.used = true;
        u.useMoney = u.useMoney.subtract(quote.price);
        s.record(u, false, what, "支出", quote.price);
        // The phone is not topped up; the order is only stored.
        Order o = s.newOrder(u, quote.goodName, what, 4, 1, quote.price, 3);
        o.account = quote.phone;
        o.comment = "";
        return ok("充值已提交，正在处理");
    }

    private JsonObject payInfo(Req q) {
        String way = q.get("way");
        int money = q.num("inputMoney");
        if (!way.equals("1") && !way.equals("3") && !way.equals("5")) throw fail("2000", "支付方式错误");
        if (money < 1 || money > 100) throw fail("2000", "充值金额须为1-100元");
        Quote pay = new Quote();
        pay.token = "CZ" + s.orderNumber();
        pay.kind = way;
        pay.userId = q.user.id;
        pay.goodName = "账号充值";
        pay.price = BigDecimal.valueOf(money);
        // Recharges are kept only to serve their QR images; no handler here credits useMoney after
        // a payment.
        s.recharges.put(pay.token, pay);
        String total = Store.money(pay.price), qr = q.base + "/qr/" + pay.token + ".png";
        if (way.equals("1"))
            return obj("paramString", "out_trade_no=\"" + pay.token + "\"&subject=\"账号充值\"&total_fee=\"" + total + "\"");
        if (way.equals("3"))
            return obj("weiXinObj", obj("codeImgUrl", qr, "weiXinTitle", "微信扫码支付", "weiXinOrder", pay.token, "totalMoney", total));
        return obj("qqObj", obj("codeImgUrl", qr, "qqTitle", "QQ钱包扫码支付", "qqOrder", pay.token, "totalMoney", total));
    }
}
