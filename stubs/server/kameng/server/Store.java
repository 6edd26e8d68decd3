// Stand-in for the shop's back end: its data, kept in memory and loaded from one seed JSON file
// (stubs/server/seed.json). Money is held as BigDecimal and sent as "0.00" strings.
package kameng.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] GOOD_TYPES = {"", "提取卡密", "选号购买", "客服人工代充", "帐号直充", "卡密直充"};
    static final String[] ORDER_STATES = {"", "成功", "失败", "处理中", "等待处理"};

    static class User {
        int id;
        String loginName, password, salePwd, userNo, phone, email, qq, company, userLevel, registerAdd,
                userName, codeNo, addTime, parentNo, openId, nickName;
        boolean canTransfer, canTurn;
        BigDecimal useMoney, freezeMoney, notReturnMoney, levelMoney, notTurnMoney;
    }

    static class Directory {
        int id, parentId;
        String name, mainKey, imageUrl, color, goodMessage;
        boolean recommend, hot;
    }

    static class Good {
        int id, dirId, typeId, startCount, endCount;
        String goodNo, name, faceValue, introduction, goodMessage, mainKey, goodAttention, goodRechargeUrl, template;
        BigDecimal price;
        boolean isNew;
    }

    static class Card {
        int infoId, goodId, orderId;
        String cardNum, cardPwd, endTime, lastNum;
    }

    static class Order {
        int orderId, userId, goodId, typeId, count, state;
        String orderNum, title, type, faceValue, addTime, dualTime, account, passwd, area, server, recharge,
                comment, dualper;
        BigDecimal unitPrice, allPrice;
        List<Map<String, String>> orderTypes = new ArrayList<>();
    }

    static class Money {
        int userId;
        boolean commission;
        String tradType, state, addTime;
        BigDecimal money;
    }

    static class Collect {
        int userId, goodId;
        String addTime;
    }

    static class Complaint {
        int id, userId, orderId;
        String orderNum, topicName, content, addTime, dualState, replay, dualTime;
        boolean isAdd;
    }

    static class News {
        int id;
        String title, time, content;
    }

    static class Message {
        int messId, userId;
        String title, addTime, content, state;
    }

    static class Bank {
        int id, userId;
        String name, owner, account;
    }

    static class Version {
        String type, content, file;
        int number;
    }

    static class Flow {
        String cardId, carrier, flowValue;
        BigDecimal perValue;
    }

    /** A phone top-up quote (submitInfo) or a pending account recharge. */
    static class Quote {
        String token, kind, phone, goodName;
        int userId;
        BigDecimal price;
        boolean used;
    }

    static class Withdrawal {
        int userId, wayId;
        BigDecimal money;
        String remark, addTime, state;
    }

    // seed data
    String mainName;
    List<User> users;
    List<Directory> directories;
    List<Good> goods;
    Map<String, JsonObject> templates;
    List<Card> cards;
    List<Order> orders;
    List<Money> moneyRecords;
    List<Collect> collects;
    List<Complaint> complaints;
    List<String> topics;
    List<News> news;
    List<Message> messages;
    List<String> banners;
    List<Bank> bankWays;
    BigDecimal minWithdraw;
    String feeDescription;
    JsonObject customerService;
    List<String> faceValues;
    BigDecimal mobileDiscount;
    Map<String, String> carriers;
    List<Flow> flowPackages;
    List<Version> versions;

    // made while running
    transient Map<String, Integer> tokens = new HashMap<>();
    transient Map<String, Quote> quotes = new HashMap<>();
    transient Map<String, Quote> recharges = new HashMap<>();
    transient List<Withdrawal> withdrawals = new ArrayList<>();
    transient SecureRandom random = new SecureRandom();
    transient int serial;

    static Store load(Path path) throws IOException {
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            // times written as "-N HH:mm:ss" are N days before today, so the seeded lists stay recent
            for (Order o : s.orders) {
                o.addTime = s.relative(o.addTime);
                o.dualTime = s.relative(o.dualTime);
            }
            for (Money m : s.moneyRecords) m.addTime = s.relative(m.addTime);
            for (Complaint c : s.complaints) {
                c.addTime = s.relative(c.addTime);
                c.dualTime = s.relative(c.dualTime);
            }
            for (Message m : s.messages) m.addTime = s.relative(m.addTime);
            return s;
        }
    }

    private String relative(String time) {
        if (time == null || !time.startsWith("-")) return time;
        String[] parts = time.substring(1).split(" ");
        String t = LocalDate.now().minusDays(Integer.parseInt(parts[0])) + " " + parts[1];
        return t.compareTo(now()) > 0 ? now() : t;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String money(BigDecimal m) {
        return m == null ? "0.00" : m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String orderNumber() {
        serial = (serial + 1) % 10000;
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", serial);
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (User u : users) {
            String v = field.equals("loginName") ? u.loginName : field.equals("userNo") ? u.userNo
                    : field.equals("phone") ? u.phone : u.openId;
            if (value.equals(v)) return u;
        }
        return null;
    }

    Directory directory(int id) {
        for (Directory d : directories) if (d.id == id) return d;
        return null;
    }

    Good good(int id) {
        for (Good g : goods) if (g.id == id) return g;
        return null;
    }

    /** The goods of a directory and of the directories under it. */
    List<Good> goodsUnder(int dirId) {
        List<Integer> dirs = new ArrayList<>(List.of(dirId));
        for (int i = 0; i < dirs.size(); i++)
            for (Directory d : directories) if (d.parentId == dirs.get(i)) dirs.add(d.id);
        List<Good> out = new ArrayList<>();
        for (Good g : goods) if (dirs.contains(g.dirId)) out.add(g);
        return out;
    }

    List<Card> freeCards(int goodId) {
        List<Card> out = new ArrayList<>();
        for (Card c : cards) if (c.goodId == goodId && c.orderId == 0) out.add(c);
        return out;
    }

    Order order(User u, String field, String value) {
        for (Order o : orders)
            if (o.userId == u.id && value.equals(field.equals("orderNum") ? o.orderNum : String.valueOf(o.orderId)))
                return o;
        return null;
    }

    int unread(User u) {
        int n = 0;
        for (Message m : messages) if (m.userId == u.id && "1".equals(m.state)) n++;
        return n;
    }

    void record(User u, boolean commission, String tradType, String state, BigDecimal money) {
        Money m = new Money();
        m.userId = u.id;
        m.commission = commission;
        m.tradType = tradType;
        m.state = state;
        m.money = money;
        m.addTime = now();
        moneyRecords.add(m);
    }

    Order newOrder(User u, String title, String type, int typeId, int count, BigDecimal unitPrice, int state) {
        Order o = new Order();
        o.orderId = orders.stream().mapToInt(x -> x.orderId).max().orElse(0) + 1;
        o.orderNum = orderNumber();
        o.userId = u.id;
        o.title = title;
        o.type = type;
        o.typeId = typeId;
        o.count = count;
        o.unitPrice = unitPrice;
        o.allPrice = unitPrice.multiply(BigDecimal.valueOf(count));
        o.state = state;
        o.addTime = now();
        o.dualTime = state == 1 ? o.addTime : "";
        orders.add(o);
        return o;
    }
}
