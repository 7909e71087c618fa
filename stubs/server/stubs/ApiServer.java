// Stand-in for the company's own API server (cannot be reached from here): answers
// GET /{ProcedureName}?_Name=value&... for the ie_NewApp_* procedures of the app's http/Procedure.java
// with a JSON object, from a small in-memory store seeded from stubs/data/api-seed.tsv (places for
// ie_NewApp_GetLocation from stubs/data/places.tsv). Writes change the store, never the files.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class ApiServer extends StubServer {

    static final class Customer {
        int id, coId, cType, quick1, quick2, mileage;
        String phone, name, sMemo, xPos, yPos, cardName, billKey;
        boolean bCard, bMileage, bBankOut, bNoSms, bNoCall, bNoPush;
    }

    static final class Order {
        int id, appId, customerId, state, fee, costAdd, couponType, couponMoney, rnum, evaluate, service;
        boolean fullMile, rated;
        String depart, arrive, dateTime, memo = ""; // dateTime "yyyy-MM-dd HH:mm"
    }

    /** A customer's dated row (mileage list, withdrawal list) with its reply item. */
    interface Dated {
        int customerId();

        String date(); // yyyy-MM-dd

        Map<String, Object> json();
    }

    record MileageRow(int customerId, String date, String memo, int before, int after) implements Dated {
        public Map<String, Object> json() {
            return Json.obj("Date", date, "Memo", memo, "NCCash", after, "OCCash", before);
        }
    }

    record OutRow(int customerId, String date, int before, int after, String bank, String person, String account,
                  String memo, int isOk) implements Dated {
        public Map<String, Object> json() {
            return Json.obj("date", date, "o_mileage", before, "n_mileage", after, "bank", bank,
                    "person_name", person, "account", account, "memo", memo, "is_ok", isOk);
        }
    }

    record Notice(int id, int coId, String title, String content, String date, Set<Integer> readBy) {
    }

    private final List<Map<String, String>> companies = new ArrayList<>(); // CoID, CoTel, nVersion, ...
    private final List<Customer> customers = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<MileageRow> mileage = new ArrayList<>();
    private final List<OutRow> outs = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Set<String> recommended = new HashSet<>();
    private final List<Place> places;
    private Clock clock = Clock.systemDefaultZone();

    public ApiServer(int port) {
        this(port, dataFile("api-seed.tsv"));
    }

    /** dataFile: the seed; places.tsv is read from the same directory. */
    public ApiServer(int port, Path dataFile) {
        super(port);
        places = Place.load(dataFile.resolveSibling("places.tsv"));
        Map<String, List<Map<String, String>>> seed = readTsv(dataFile);
        companies.addAll(seed.getOrDefault("company", List.of()));
        for (Map<String, String> r : seed.getOrDefault("customer", List.of())) {
            Customer c = new Customer();
            c.id = i(r, "CustomerID"); c.coId = i(r, "CoID"); c.phone = phone(s(r, "Phone")); c.name = s(r, "CName");
            c.cType = i(r, "CType"); c.sMemo = s(r, "SMemo"); c.xPos = s(r, "XPos"); c.yPos = s(r, "YPos");
            c.cardName = s(r, "CardName"); c.billKey = s(r, "BillKey"); c.bCard = b(r, "bCard"); c.bMileage = b(r, "bMileage");
            c.bBankOut = b(r, "bBankOut"); c.bNoSms = b(r, "bNoSms"); c.bNoCall = b(r, "bNoCall"); c.bNoPush = b(r, "bNoPush");
            c.quick1 = i(r, "nQuickMoney1"); c.quick2 = i(r, "nQuickMoney2"); c.mileage = i(r, "MileagePoint");
            customers.add(c);
        }
        for (Map<String, String> r : seed.getOrDefault("order", List.of())) {
            Order o = new Order();
            o.id = i(r, "order_id"); o.appId = i(r, "app_order_id"); o.customerId = i(r, "CustomerID"); o.state = i(r, "order_state");
            o.depart = s(r, "depart_name"); o.arrive = s(r, "arrive_name"); o.fee = i(r, "fee_order"); o.costAdd = i(r, "CostAdd");
            o.couponType = i(r, "coupon_type"); o.couponMoney = i(r, "coupon_money"); o.fullMile = b(r, "bUseFullMile");
            o.dateTime = s(r, "date_state2"); o.rnum = i(r, "rnum"); o.rated = b(r, "rated");
            orders.add(o);
        }
        for (Map<String, String> r : seed.getOrDefault("mileage", List.of())) {
            mileage.add(new MileageRow(i(r, "CustomerID"), s(r, "Date"), s(r, "Memo"), i(r, "OCCash"), i(r, "NCCash")));
        }
        for (Map<String, String> r : seed.getOrDefault("mileageout", List.of())) {
            outs.add(new OutRow(i(r, "CustomerID"), s(r, "date"), i(r, "o_mileage"), i(r, "n_mileage"), s(r, "bank"),
                    s(r, "person_name"), s(r, "account"), s(r, "memo"), i(r, "is_ok")));
        }
        for (Map<String, String> r : seed.getOrDefault("notice", List.of())) {
            Set<Integer> readBy = new HashSet<>();
            for (String id : s(r, "readBy").split(",")) if (!id.isBlank()) readBy.add(toInt(id, 0));
            notices.add(new Notice(i(r, "id"), i(r, "CoID"), s(r, "title"), s(r, "content"), s(r, "date"), readBy));
        }
    }

    /** Replaces the clock that gives "today" (orders inserted, withdrawal dates). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        sendJson(ex, 200, call(path(ex), query(ex)));
    }

    /** Runs one procedure with its "_Name" -> value parameters and returns the reply object. */
    public synchronized Map<String, Object> call(String proc, Map<String, String> p) {
        switch (proc) {
            case "ie_NewApp_GetCustomerIDByCode4": return login(p);
            case "ie_NewApp_OrderPushList2": {
                List<Object> list = new ArrayList<>();
                for (Order o : ordersOf(p)) {
                    if (o.state == 6 && !o.rated) list.add(Json.obj("order_id", o.id, "rnum", o.rnum));
                }
                return ok("", "list", list);
            }
            case "ie_NewApp_OrderListGet2":
            case "ie_NewApp_OrderListGet3": {
                boolean current = proc.endsWith("2");
                String month = s(p, "_Date").trim();
                List<Object> list = new ArrayList<>();
                for (Order o : ordersOf(p)) {
                    boolean keep = current ? o.state != 6 && o.state != 7
                            : month.length() != 6 || o.dateTime.replace("-", "").startsWith(month);
                    if (keep) list.add(orderJson(o));
                }
                return ok("", "list", list);
            }
            case "ie_NewApp_OrderEvaluateSet2": return evaluate(p);
            case "ie_NewApp_Mileage_Get": {
                Customer c = customer(p);
                return c == null ? noCustomer() : ok("", "MileagePoint", c.mileage);
            }
            case "ie_NewApp_MileageListGet": return ok("", "list", dated(mileage, p));
            case "ie_NewApp_MileageOutListGet": return ok("", "list", dated(outs, p));
            case "ie_NewApp_MileageOutSet": return withdraw(p);
            case "ie_NewApp_Customer_Edit": return editCustomer(p);
            case "ie_NewApp_SetCustomerName": {
                Customer c = customer(p);
                if (c == null) return noCustomer();
                String name = s(p, "_CName").trim();
                if (name.isEmpty()) return fail("이름을 입력해 주세요.");
                c.name = name;
                return ok("이름이 저장되었습니다.");
            }
            case "ie_NewApp_GetCardInfo": {
                Customer c = customer(p);
                return c == null ? noCustomer() : ok("", "CardName", c.cardName, "BillKey", c.billKey);
            }
            case "ie_NewApp_CostAddEdit4": {
                Order o = order(n(p, "_OrderID", 0));
                if (o == null) return fail("접수 정보가 없습니다.");
                if (o.state == 6 || o.state == 7) return fail("완료되었거나 취소된 접수는 변경할 수 없습니다.");
                int costAdd = n(p, "_CostAdd", -1);
                if (costAdd < 0) return fail("추가요금이 올바르지 않습니다.");
                o.costAdd = costAdd;
                o.couponMoney = Math.max(0, n(p, "_CuponMoney", 0));
                o.fullMile = toBool(p.get("_bUseFullMile"));
                return ok("추가요금이 변경되었습니다.");
            }
            case "ie_NewApp_GetLocation": {
                String q = s(p, "_Addr").trim().toLowerCase(Locale.ROOT);
                List<Object> list = new ArrayList<>();
                for (Place pl : places) {
                    String text = (pl.name() + " " + pl.addr() + " " + pl.road()).toLowerCase(Locale.ROOT);
                    if (!q.isEmpty() && text.contains(q))
                        list.add(Json.obj("name", pl.name(), "addr", pl.addr(), "lat", pl.lat(), "lon", pl.lon()));
                }
                return ok("", "list", list);
            }
            case "ie_NewApp_GetOrderFee": {
                int fee = fee(p, "_DptLat", "_DptLon", "_ArvLat", "_ArvLon");
                return fee < 0 ? fail("좌표가 올바르지 않습니다.") : ok("", "Fee", fee);
            }
            case "ie_NewApp_OrderInsert": return insertOrder(p);
            case "ie_NewApp_NoticeListGet": {
                Customer c = customer(p);
                if (c == null) return noCustomer();
                List<Object> list = new ArrayList<>();
                List<Notice> sorted = new ArrayList<>(notices);
                sorted.sort(Comparator.comparing(Notice::date).reversed());
                for (Notice n : sorted) {
                    if (n.coId() != c.coId) continue;
                    list.add(Json.obj("title", n.title(), "content", n.content(), "date", n.date()));
                    n.readBy().add(c.id);
                }
                return ok("", "list", list);
            }
            case "ie_NewApp_RecommendSet": {
                Customer c = customer(p);
                if (c == null) return noCustomer();
                String phone = phone(s(p, "_Phone"));
                if (phone.isEmpty()) return fail("추천할 전화번호를 입력해 주세요.");
                if (!recommended.add(phone)) return fail("이미 추천된 전화번호입니다.");
                return ok("추천이 등록되었습니다.");
            }
            default: return fail("unknown procedure");
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String phone = phone(s(p, "_Code"));
        if (phone.isEmpty()) return fail("전화번호를 확인할 수 없습니다.");
        Customer c = null;
        for (Customer x : customers) if (x.phone.equals(phone)) c = x;
        if (c == null) return fail("등록되지 않은 전화번호입니다. 고객센터로 문의해 주세요.");
        Map<String, String> co = company(c.coId);
        int open = 0, unread = 0;
        for (Order o : orders) if (o.customerId == c.id && o.state != 6 && o.state != 7) open++;
        for (Notice n : notices) if (n.coId() == c.coId && !n.readBy().contains(c.id)) unread++;
        return ok("", "CoID", c.coId, "CustomerID", c.id, "CName", c.name, "CType", c.cType,
                "CoTel", s(co, "CoTel"), "CardName", c.cardName, "BillKey", c.billKey,
                "bCard", c.bCard, "bMileage", c.bMileage, "bBankOut", c.bBankOut,
                "bNoSms", c.bNoSms, "bNoCall", c.bNoCall, "bNoPush", c.bNoPush, "nOrderCnt", open,
                "nQuickMoney1", c.quick1, "nQuickMoney2", c.quick2, "nReadCnt", unread,
                "nVersion", i(co, "nVersion"), "MileagePoint", c.mileage,
                "AppFlowerUri", s(co, "AppFlowerUri"), "HomePageUri", s(co, "HomePageUri"));
    }

    private Map<String, Object> evaluate(Map<String, String> p) {
        int orderId = n(p, "_OrderID", -1);
        if (orderId == 0) return ok("평가를 다음에 하기로 했습니다.");
        Order o = order(orderId);
        if (o == null || (p.containsKey("_CustomerID") && o.customerId != id(p))) return fail("접수 정보가 없습니다.");
        if (o.state != 6) return fail("완료된 운행만 평가할 수 있습니다.");
        if (o.rated) return fail("이미 평가한 운행입니다.");
        o.rated = true;
        o.memo = s(p, "_Memo");
        o.evaluate = n(p, "_Evaluate", 0);
        o.service = n(p, "_nService", 0);
        return ok("평가해 주셔서 감사합니다.");
    }

    private Map<String, Object> withdraw(Map<String, String> p) {
        Customer c = customer(p);
        if (c == null) return noCustomer();
        if (!c.bBankOut) return fail("마일리지 출금을 사용할 수 없습니다.");
        int money = n(p, "_Money", 0);
        if (money <= 0) return fail("출금할 금액을 입력해 주세요.");
        if (money > c.mileage) return fail("보유 마일리지보다 많이 출금할 수 없습니다.");
        int before = c.mileage;
        c.mileage -= money;
        String today = now("yyyy-MM-dd");
        outs.add(new OutRow(c.id, today, before, c.mileage, s(p, "_Bank"), s(p, "_Name"),
                s(p, "_Account"), "", 0));
        mileage.add(new MileageRow(c.id, today, "마일리지 출금 신청", before, c.mileage));
        return ok("출금 신청이 접수되었습니다.", "MileagePoint", c.mileage);
    }

    private Map<String, Object> editCustomer(Map<String, String> p) {
        Customer c = customer(p);
        if (c == null) return noCustomer();
        int cType = n(p, "_CType", c.cType);
        String sMemo = p.getOrDefault("_SMemo", c.sMemo).trim();
        if (cType == 1 && sMemo.isEmpty()) return fail("업소 회원은 업소 주소를 등록해 주세요.");
        String name = s(p, "_CName").trim();
        if (!name.isEmpty()) c.name = name;
        if (p.containsKey("_bNoPush")) c.bNoPush = toBool(p.get("_bNoPush"));
        if (p.containsKey("_bNoSms")) c.bNoSms = toBool(p.get("_bNoSms"));
        if (p.containsKey("_bNoCall")) c.bNoCall = toBool(p.get("_bNoCall"));
        c.cType = cType;
        c.sMemo = sMemo;
        c.xPos = p.getOrDefault("_XPos", c.xPos);
        c.yPos = p.getOrDefault("_YPos", c.yPos);
        return ok("저장되었습니다.");
    }

    private Map<String, Object> insertOrder(Map<String, String> p) {
        Customer c = customer(p);
        if (c == null) return noCustomer();
        String depart = s(p, "_DptName").trim();
        if (depart.isEmpty()) return fail("출발지를 입력해 주세요.");
        int fee = n(p, "_Fee", 0);
        if (fee <= 0) fee = fee(p, "_DptLat", "_DptLon", "_ArvLat", "_ArvLon");
        if (fee <= 0) return fail("요금을 계산할 수 없습니다.");
        Order o = new Order();
        for (Order x : orders) o.id = Math.max(o.id, x.id);
        o.appId = ++o.id;
        o.customerId = c.id; o.state = 0; o.depart = depart; o.arrive = s(p, "_ArvName").trim();
        int costType = n(p, "_CostType", 0); // quick fares as DialogOrderCostType adds them
        o.fee = fee + (costType == 1 ? c.quick1 : costType == 2 ? c.quick2 : 0);
        o.costAdd = Math.max(0, n(p, "_CostAdd", 0));
        o.couponType = n(p, "_CuponType", 0);
        o.couponMoney = Math.max(0, n(p, "_CuponMoney", 0));
        o.fullMile = toBool(p.get("_bUseFullMile"));
        o.dateTime = now("yyyy-MM-dd HH:mm");
        orders.add(o);
        return ok("접수되었습니다.", "order_id", o.id);
    }

    /** Fee from the straight distance: 15000 up to 5 km, +1000 per further (started) km; -1 if bad. */
    static int fee(Map<String, String> p, String lat1, String lon1, String lat2, String lon2) {
        double a = d(p, lat1), b = d(p, lon1);
        double c = d(p, lat2), d = d(p, lon2);
        if (Double.isNaN(a + b + c + d) || Math.abs(a) > 90 || Math.abs(c) > 90 || Math.abs(b) > 180 || Math.abs(d) > 180)
            return -1;
        double km = distanceM(a, b, c, d) / 1000.0;
        return 15000 + (km <= 5 ? 0 : (int) Math.ceil(km - 5) * 1000);
    }

    private Map<String, Object> orderJson(Order o) {
        return Json.obj("order_id", o.id, "app_order_id", o.appId, "order_state", o.state, "depart_name", o.depart,
                "arrive_name", o.arrive, "fee_order", o.fee, "CostAdd", o.costAdd, "coupon_type", o.couponType,
                "coupon_money", o.couponMoney, "bUseFullMile", o.fullMile, "date_state2", o.dateTime,
                "date", o.dateTime.substring(0, 10).replace("-", ""));
    }

    /** The customer's orders, newest first. */
    private List<Order> ordersOf(Map<String, String> p) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.customerId == id(p)) list.add(o);
        list.sort(Comparator.comparing((Order o) -> o.dateTime).reversed());
        return list;
    }

    /** The customer's rows within _dt_f.._dt_t, newest first (also among rows of one day). */
    private static List<Object> dated(List<? extends Dated> rows, Map<String, String> p) {
        List<Dated> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing(Dated::date).reversed());
        List<Object> list = new ArrayList<>();
        for (Dated r : sorted) if (r.customerId() == id(p) && inRange(r.date(), p)) list.add(r.json());
        return list;
    }

    /** yyyy-MM-dd date within _dt_f.._dt_t (yyyyMMdd, inclusive; a missing bound is open). */
    private static boolean inRange(String date, Map<String, String> p) {
        int d = toInt(date.replace("-", ""), 0);
        return d >= n(p, "_dt_f", Integer.MIN_VALUE) && d <= n(p, "_dt_t", Integer.MAX_VALUE);
    }

    /** Digits only; a leading country code 82 becomes 0 ("+82 10-1234-5678" -> "01012345678"). */
    static String phone(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.startsWith("82") && d.length() > 10 ? "0" + d.substring(2) : d;
    }

    private String now(String pattern) {
        return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern(pattern));
    }

    private static int id(Map<String, String> p) {
        return n(p, "_CustomerID", -1);
    }

    /** A parameter or column: text ("" when missing), int (def / 0 when not a number), double (NaN), bool. */
    private static String s(Map<String, String> r, String k) {
        return r.getOrDefault(k, "");
    }

    private static int n(Map<String, String> p, String k, int def) {
        return toInt(s(p, k), def);
    }

    private static double d(Map<String, String> p, String k) {
        return toDouble(s(p, k), Double.NaN);
    }

    private Customer customer(Map<String, String> p) {
        for (Customer c : customers) if (c.id == id(p)) return c;
        return null;
    }

    private Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    private Map<String, String> company(int id) {
        for (Map<String, String> c : companies) if (i(c, "CoID") == id) return c;
        return Map.of();
    }

    private static int i(Map<String, String> r, String k) {
        return n(r, k, 0);
    }

    private static boolean b(Map<String, String> r, String k) {
        return toBool(r.get(k));
    }

    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = Json.obj("RetCd", 1, "RetMsg", msg);
        m.putAll(Json.obj(kv));
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        return Json.obj("RetCd", 0, "RetMsg", msg);
    }

    private static Map<String, Object> noCustomer() {
        return fail("고객 정보를 찾을 수 없습니다.");
    }
}
