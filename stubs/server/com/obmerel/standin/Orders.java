// Stand-in of the platform's order service (PLAN.md "stubs/server"): the worker's order endpoints, the
// missed-orders page, reward orders, the order socket (OrderSocket) and the customer's hook. State in memory.
//
// The customer's hook: GET http://127.0.0.1[:port]/standin/hook/<name>?params. Each answers the order id as
// plain text, or errorNN<text> (workers and state answer JSON).
//   place       lat, lon, content, address, phone (6-12 digits); optional: name (nickname), workitem (id, "100"),
//               price (>0: fixed price) with detail (text shown after the content), time ("yyyy-MM-dd HH:mm:ss":
//               booked at that time) or booked=1 (booked, time negotiable), recruit=1 (a 【招工】 order),
//               direct=<wuid> (booked with that worker alone: assigned to him, pushed as 20).
//               Otherwise pushed as 4 to every connected, verified worker.
//   addprice    id, add (yuan, default 10): an open order's price rises; pushed as 27 to every verified worker.
//   cancel      id: the customer cancels (cancel_state 1); pushed as 24.
//   finish      id: the customer confirms the work done (state 4 -> 5); pushed as 14 to its worker.
//   pay         id, type (1 WeChat, 2 Alipay, 4 balance; default 1): paid online (state -> 6); pushed as 14.
//   aftersales  id, desc; done=1 closes it: after-sales of a paid order (state 1, or 5 when done); pushed as 19.
//   buyorder    lat, lon, content, address, phone, price; optional name, detail: a reward order; pushed as 25.
//   buychoose   id, wuid: the customer takes one of the workers who applied for a reward order.
//   state       id: the order as the server holds it (JSON).
//   workers     the connected workers: [{"wuid","verified","lon","lat","seen" (last packet, epoch ms),
//               "packets" (received, by type: {"23":n,...})}] (JSON).
package com.obmerel.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Orders {
    /** The key OrderBean builds at run time (16 '0' bytes) and its IV, for the encrypted order fields. */
    static final String KEY = new String(new byte[] {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48}),
            IV = "gt6vUXbxrC6D4z8h";
    static final double FEE = 0.05;

    static final class Order {
        final long id;
        final int uuid;
        final double lon, lat;
        final String content, address, phone, nickname, workitem, time;
        final boolean reward;
        double price, deduct;
        String detail = "", subTime = "", ldstate = "0", aftersalesDesc = "", finishTime = "null", cancelCause = "";
        boolean fixed;
        int subType, state, cancel, wuid, direct, aftersales, payType;
        long takeTime;
        final Set<Integer> robbers = new LinkedHashSet<>();
        final List<String> log = new ArrayList<>();

        Order(long id, int uuid, StandIn.Req r, boolean reward) {
            this.id = id;
            this.uuid = uuid;
            this.lon = Double.parseDouble(r.p("lon"));
            this.lat = Double.parseDouble(r.p("lat"));
            this.address = r.p("address");
            this.phone = r.p("phone");
            this.nickname = r.p("name").isEmpty() ? "用户" + phone.substring(phone.length() - 4) : r.p("name");
            this.workitem = r.p("workitem").isEmpty() ? "100" : r.p("workitem");
            this.time = now();
            this.reward = reward;
            String c = r.p("content");
            this.content = r.p("recruit").equals("1") && !c.contains("【招工】") ? "【招工】" + c : c;
        }
    }

    static final Map<Long, Order> orders = new LinkedHashMap<>();
    static final Map<String, Integer> customers = new LinkedHashMap<>();
    static long nextId;
    static int nextUid;
    static OrderSocket socket;

    private Orders() {}

    public static void install(StandIn s) throws Exception {
        synchronized (Orders.class) {
            orders.clear();
            customers.clear();
            nextId = 5001;
            nextUid = 2001;
            if (socket != null) socket.close();
            socket = new OrderSocket(s.host, s.socketPort);
        }
        String i = "/ixxd/interface/";
        s.route(i + "worker_query_orders_ne.php", Orders::queryOrders);
        s.route(i + "worker_robepermission.php", Orders::robePermission);
        s.route(i + "worker_ld_droporder.php", Orders::ldDrop);
        s.route(i + "worker_update_order_state.php", Orders::updateState);
        s.route(i + "worker_set_price.php", Orders::setPrice);
        s.route(i + "worker_update_offlinepaydone.php", Orders::offlinePaid);
        s.route(i + "worker_cancel_order.php", Orders::workerCancel);
        s.route(i + "worker_complaint_order.php", Orders::complaint);
        s.route(i + "uw_missorder.php", Orders::missPage);
        s.route(i + "worker_receivemissorder.php", Orders::receiveMiss);
        s.route(i + "worker_dialmissordernumber.php", Orders::dialMiss);
        s.route(i + "worker_query_buyorder.php", Orders::queryBuy);
        s.route(i + "worker_pick_buyorder.php", Orders::pickBuy);
        String h = "/standin/hook/";
        s.route(h + "place", Orders::hookPlace);
        s.route(h + "addprice", Orders::hookAddPrice);
        s.route(h + "cancel", Orders::hookCancel);
        s.route(h + "finish", Orders::hookFinish);
        s.route(h + "pay", Orders::hookPay);
        s.route(h + "aftersales", Orders::hookAftersales);
        s.route(h + "buyorder", Orders::hookBuyOrder);
        s.route(h + "buychoose", Orders::hookBuyChoose);
        s.route(h + "state", Orders::hookState);
        s.route(h + "workers", Orders::hookWorkers);
    }

    // ---- the worker's endpoints ----

    /** The signed-in worker's id, or 0. PostThread4 sends the token URL-encoded once more. */
    static int me(StandIn.Req r) {
        Accounts.Worker w = Accounts.authed(r);
        return w == null ? 0 : Integer.parseInt(w.wuid);
    }

    static boolean verified(int me) {
        return Accounts.worker(String.valueOf(me)).checkState == 1;
    }

    static Order order(StandIn.Req r) {
        try {
            return orders.get(Long.parseLong(r.p(r.params.containsKey("order_id") ? "order_id" : "id").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One order (order_id), the worker's open work (onlydoing=1, after confirming querenorderid), or all his orders. */
    static synchronized Object queryOrders(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        if (r.params.containsKey("order_id")) {
            Order o = order(r);
            return o == null || o.reward ? "[]" : "[" + json(view(o, me)) + "]";
        }
        if (!r.p("querenorderid").isEmpty()) {
            Order o = orders.get(Long.parseLong(r.p("querenorderid")));
            if (o != null && o.cancel != 0) return "error58订单已被用户取消";
            if (o == null || o.wuid != me) return "error57订单已被其他师傅接走";
            o.ldstate = "0";
            o.log.add("worker " + me + " confirmed");
        }
        boolean doing = r.p("onlydoing").equals("1");
        StringBuilder b = new StringBuilder("[");
        for (Order o : orders.values()) {
            if (o.reward || o.wuid != me) continue;
            if (doing && o.cancel == 0 && !(o.state < 6 || o.aftersales == 1)) continue;
            b.append(b.length() > 1 ? "," : "").append(json(view(o, me)));
        }
        return b.append("]").toString();
    }

    /** The order as worker me sees it (OrderBean.analysisJson). */
    static Map<String, Object> view(Order o, int me) {
        boolean mine = o.wuid == me;
        return m("order_state", String.valueOf(o.wuid != 0 && !mine ? 8 : o.state), "order_id", String.valueOf(o.id),
                "order_content", Wire.aesEnc(o.content, KEY, IV), "order_address", Wire.aesEnc(o.address, KEY, IV),
                "order_time", o.time, "workitemid", o.workitem, "order_price", num(o.price),
                "uuid", String.valueOf(o.uuid), "cancel_state", String.valueOf(o.cancel), "price_detail", o.detail,
                "userlon", String.valueOf(o.lon), "userlat", String.valueOf(o.lat), "isfixedprice", o.fixed ? "1" : "0",
                "subscribetime", o.subTime, "subscribetype", String.valueOf(o.subType),
                "aftersales_state", String.valueOf(o.aftersales), "aftersales_desc", o.aftersalesDesc,
                "pay_success_type", o.payType, "deductmoney", num(o.deduct), "finish_work_time", o.finishTime,
                "userinfo", m("number", mine ? Wire.aesEnc(o.phone, KEY, IV) : "", "head", "", "nickname", o.nickname),
                "ldstate", mine ? o.ldstate : "0",
                "take_order_time", mine && o.takeTime > 0 ? date(o.takeTime) : "null",
                "hadrob", o.state == 0 && o.robbers.contains(me) ? "1" : "0");
    }

    /** res 1 lets the worker rob; robemode 1 holds the order for him to call and confirm, robemode 2 gives it at once. */
    static synchronized Object robePermission(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = order(r);
        String res, cause = "", number = "";
        if (o == null || o.reward) {
            res = "4";
            cause = "订单不存在";
        } else if (o.cancel != 0) {
            res = "5";
            cause = "用户已取消该订单";
        } else if (o.wuid == me && o.ldstate.equals("0")) {
            res = "3";
            cause = "您已接到该订单";
        } else if ((o.wuid != 0 && o.wuid != me) || (o.direct != 0 && o.direct != me)) {
            res = "4";
            cause = "订单已被其他师傅抢走";
        } else if (!verified(me)) {
            res = "2";
            cause = "身份认证通过才能抢单";
        } else {
            res = "1";
            if (r.p("robemode").equals("1")) {
                give(o, me, "1");
                cause = "请先拨打电话与客户沟通，确认能接单后点确认接单";
                number = String.valueOf(obfuscate(o.phone));
            } else if (r.p("robemode").equals("2")) {
                give(o, me, "0");
                cause = "抢单成功，请尽快联系客户";
            }
        }
        return json(m("res", res, "dialpay", dialpay(me), "cause", cause, "number", number));
    }

    /** The dial fee that the operators set, or 0 while the worker's annual fee is current (jointime 1 to 364 days ago, as Me reads it). */
    static String dialpay(int me) {
        String t = Accounts.worker(String.valueOf(me)).jointime;
        long days = t.length() < 10 ? 0 : java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(t.substring(0, 10)), java.time.LocalDate.now());
        return days != 0 && days < 365 ? "0" : Accounts.op.getProperty("dialpay");
    }

    static synchronized Object ldDrop(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = order(r);
        if (o == null) return "error57订单不存在";
        if (o.cancel != 0) return "error12订单已被用户取消";
        if (o.wuid != 0 && o.wuid != me) return "error57订单已被其他师傅接走";
        if (o.wuid == me) {
            o.wuid = 0;
            o.state = 0;
            o.ldstate = "0";
            o.takeTime = 0;
            o.log.add("worker " + me + " dropped");
        }
        o.robbers.remove(me);
        return "ok已放弃该订单，系统将派给其他师傅";
    }

    /** The worker's own order, in progress and not cancelled, else null. */
    static Order mine(StandIn.Req r, int me) {
        Order o = order(r);
        return o == null || o.wuid != me || o.cancel != 0 || o.ldstate.equals("1") ? null : o;
    }

    /** Arrived (2 -> 3), started (3 -> 4), or a fixed price agreed (1 -> 2). */
    static synchronized Object updateState(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED6;
        Order o = mine(r, me);
        int to = r.p("order_state").matches("[234]") ? Integer.parseInt(r.p("order_state")) : 0;
        if (o == null || to != o.state + 1 || (to == 2 && !o.fixed)) return "error5订单状态已变化，请刷新";
        o.state = to;
        o.log.add("worker " + me + " state " + to);
        return "ok" + (to == 2 ? "已同意价钱" : to == 3 ? "已到达现场" : "已开始工作");
    }

    static synchronized Object setPrice(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = mine(r, me);
        double p;
        try {
            p = Double.parseDouble(r.p("order_price"));
        } catch (NumberFormatException e) {
            p = 0;
        }
        if (o == null || o.state < 1 || o.state > 3 || o.fixed) return "error55订单状态已变化，请刷新";
        if (p <= 0 || p > 100000) return "error56价格不正确";
        o.price = p;
        o.detail = r.p("price_detail");
        if (o.state == 1) o.state = 2;
        o.log.add("worker " + me + " price " + num(p));
        return "ok已通知客户，报价" + num(p) + "元";
    }

    /** Cash received: paid (type 3), the service fee deducted. */
    static synchronized Object offlinePaid(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = mine(r, me);
        if (o == null || o.state != 5) return "error71订单状态已变化，正在刷新";
        paid(o, 3);
        o.log.add("worker " + me + " cash received");
        return "ok\nd\n" + num(o.deduct);
    }

    static void paid(Order o, int type) {
        o.state = 6;
        o.payType = type;
        o.deduct = new BigDecimal(o.price * FEE).setScale(2, RoundingMode.HALF_UP).doubleValue();
        o.finishTime = now();
    }

    static synchronized Object workerCancel(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED6;
        Order o = mine(r, me);
        if (o == null || o.state >= 5) return "error5订单状态已变化，不能取消";
        o.cancel = 2;
        o.cancelCause = r.p("cancel_cause");
        o.log.add("worker " + me + " cancelled: " + o.cancelCause);
        return "ok取消成功";
    }

    static synchronized Object complaint(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = order(r);
        if (o == null || o.wuid != me) return "error55没有这个订单";
        o.log.add("worker " + me + " complaint: " + r.p("complaint_str"));
        return "ok投诉已提交";
    }

    /** The orders this worker did not get, newest first: open ones with 接单 and 拨号 buttons (JS bridge buttonlistner). */
    static synchronized Object missPage(StandIn.Req r) {
        int me = me(r);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>错过的订单</title></head><body>");
        if (me == 0) {
            b.append("<p>请重新登录</p>");
        } else {
            if (!verified(me)) b.append("<p>身份认证通过才能接单 <button onclick=\"buttonlistner.openVerify()\">去认证</button></p>");
            double lon = parse(r.p("lon")), lat = parse(r.p("lat"));
            List<Order> list = new ArrayList<>();
            for (Order o : orders.values())
                if (!o.reward && o.wuid != me && (o.direct == 0 || o.direct == me)) list.add(0, o);
            if (list.isEmpty()) b.append("<p>没有错过的订单</p>");
            for (Order o : list) {
                b.append("<div class=\"order\" id=\"o").append(o.id).append("\"><p>").append(html(o.content)).append("</p><p>")
                        .append(html(o.address)).append("</p><p>").append(o.time).append(" 距离")
                        .append(num(km(lon, lat, o.lon, o.lat))).append("km").append(o.fixed ? " 价钱" + num(o.price) + "元" : "")
                        .append("</p>");
                if (o.cancel != 0) b.append("<p>已取消</p>");
                else if (o.wuid != 0) b.append("<p>已被其他师傅接单</p>");
                else if (r.p("canrecv").equals("2"))
                    b.append("<button onclick=\"buttonlistner.reiceivemissorder('").append(obfuscate(String.valueOf(o.id)))
                            .append("','确定接这个订单吗？')\">接单</button> <button onclick=\"buttonlistner.dialnumber('")
                            .append(obfuscate(String.valueOf(o.id))).append("','").append(obfuscate(o.phone))
                            .append("','拨打客户电话沟通需求？')\">拨号</button>");
                b.append("</div><hr>");
            }
        }
        return new StandIn.Raw(b.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    static synchronized Object receiveMiss(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = order(r);
        String refused = missRefused(o, me);
        if (refused != null) return refused;
        give(o, me, "0");
        return "ok接单成功，请尽快联系客户";
    }

    static synchronized Object dialMiss(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        String refused = missRefused(order(r), me);
        return refused != null ? refused : "ok00000，请与客户沟通后接单";
    }

    static String missRefused(Order o, int me) {
        if (!verified(me)) return "error20身份认证通过才能接单";
        if (o == null || o.reward) return "error57订单不存在";
        if (o.cancel != 0) return "error58订单已被用户取消";
        if (o.wuid != 0 || (o.direct != 0 && o.direct != me)) return "error57订单已被其他师傅接走";
        return null;
    }

    /** [",ids this worker applied for,", reward orders (OrderBean.analysisJsonFriend)...]. */
    static synchronized Object queryBuy(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        StringBuilder applied = new StringBuilder(","), rows = new StringBuilder();
        for (Order o : orders.values()) {
            if (!o.reward || o.cancel != 0) continue;
            boolean in = o.robbers.contains(me);
            if (in) applied.append(o.id).append(',');
            rows.append(',').append(json(m("order_id", String.valueOf(o.id), "userlon", String.valueOf(o.lon),
                    "userlat", String.valueOf(o.lat), "u_nickname", o.nickname, "order_content", o.content,
                    "order_state", "0", "order_time", o.time, "order_price", num(o.price), "isfixedprice", "1",
                    "price_detail", o.detail, "subscribetime", "", "subscribetype", "0",
                    "u_number", in ? String.valueOf(obfuscate(o.phone)) : "", "uuid", String.valueOf(o.uuid), "u_head", "",
                    "wuid", String.valueOf(o.wuid), "p_uuid", "0", "finish_work_time", o.finishTime, "ldstate", "0",
                    "take_order_time", o.takeTime > 0 ? date(o.takeTime) : "null")));
        }
        return "[" + json(applied.toString()) + rows + "]";
    }

    static synchronized Object pickBuy(StandIn.Req r) {
        int me = me(r);
        if (me == 0) return Accounts.NOT_LOGGED;
        Order o = order(r);
        if (o == null || !o.reward || o.cancel != 0) return "error57悬赏订单不存在或已取消";
        if (o.wuid != 0 && o.wuid != me) return "error57订单已被其他师傅接走";
        if (!verified(me)) return "error20身份认证通过才能接单";
        if (Extras.wallet(String.valueOf(me)).balance < 0) return "error21账户已欠费，请充值后再申请悬赏订单";
        o.robbers.add(me);
        o.log.add("worker " + me + " applied");
        return "ok申请成功";
    }

    // ---- the socket's side ----

    /** Robbing (type 5): the first robber of an open order gets 11, the others 17; a held order waits for its confirm. */
    static synchronized void rob(int me, long id) {
        Order o = orders.get(id);
        if (o == null || o.reward) {
            socket.send(me, OrderSocket.ROB_FAIL, 0, 0, 0, "a\n" + id + "\n");
            return;
        }
        o.robbers.add(me);
        o.log.add("worker " + me + " robbed");
        if (o.cancel != 0) push(me, OrderSocket.CANCEL, o, idBody(o));
        else if (o.wuid == me) {
            if (o.ldstate.equals("0")) push(me, OrderSocket.ROB_OK, o, idBody(o));
        } else if (o.wuid != 0 || (o.direct != 0 && o.direct != me)) push(me, OrderSocket.ROB_FAIL, o, idBody(o));
        else {
            give(o, me, "0");
            push(me, OrderSocket.ROB_OK, o, idBody(o));
        }
    }

    /** Gives an order to a worker (held for his confirm when ldstate is "1"); the other robbers get 17. */
    static void give(Order o, int me, String ldstate) {
        o.wuid = me;
        o.state = 1;
        o.ldstate = ldstate;
        o.takeTime = System.currentTimeMillis() / 1000 * 1000;
        o.log.add("given to " + me + (ldstate.equals("1") ? " (to confirm)" : ""));
        for (int w : o.robbers) if (w != me) push(w, OrderSocket.ROB_FAIL, o, idBody(o));
    }

    static synchronized void ldConfirm(int me, long id) {
        Order o = orders.get(id);
        if (o != null && o.wuid == me && o.cancel == 0) {
            o.ldstate = "0";
            o.log.add("worker " + me + " confirmed (socket)");
        }
    }

    /** After a drop the open order goes to the other workers again (the app re-opens one it had lost: 重新派单). */
    static synchronized void ldDropped(int me, long id) {
        Order o = orders.get(id);
        if (o == null || o.wuid != 0 || o.cancel != 0) return;
        for (int w : socket.verified()) if (w != me) push(w, OrderSocket.PLACE, o, orderBody(o));
    }

    static synchronized void workerUpdate(int me, long id) {
        Order o = orders.get(id);
        if (o != null) o.log.add("worker " + me + " told the customer: state " + o.state + ", price " + num(o.price));
    }

    static void push(int wuid, int type, Order o, String body) {
        socket.send(wuid, type, o.uuid, o.lon, o.lat, body);
    }

    static String idBody(Order o) {
        return "a\n" + o.id + "\n";
    }

    /** Body of 4 and 27 (SocketUtils.ResolveOrder); the last value is never empty. */
    static String orderBody(Order o) {
        String s = o.subType == 0 ? "0" : o.subType == 1 ? "1" : o.subTime;
        String f = o.fixed ? "f\n" + num(o.price) + "\n" + (o.detail.isEmpty() ? "" : "d\n" + line(o.detail) + "\n") : "";
        return "a\n" + o.id + "\nb\n" + line(o.content) + "\nc\n" + line(o.address) + "\nw\n" + o.workitem + "\ns\n" + s
                + "\n" + f + "v\n0\n";
    }

    /**
     * A body value: one line, no '\r', short enough for the app's 2048-byte reads; a value that is a key letter
     * gets an ideographic space, which the app's trim() keeps, or the app would read it as a key.
     */
    static String line(String v) {
        v = v.replace('\r', ' ').replace('\n', ' ').trim();
        v = v.length() > 300 ? v.substring(0, 300) : v;
        return v.matches("[abcwhsfdzv]") ? v + "\u3000" : v;
    }

    // ---- the customer's hook ----

    static int customer(String phone) {
        Integer u = customers.get(phone);
        if (u == null) {
            do u = nextUid++; while (Integer.toHexString(u).contains("d0d")); // no 0D 0D in the header
            customers.put(phone, u);
        }
        return u;
    }

    static String badPlace(StandIn.Req r) {
        if (!r.p("phone").matches("\\d{6,12}")) return "error40phone: 6 to 12 digits";
        if (r.p("content").trim().isEmpty()) return "error40content is empty";
        try {
            Double.parseDouble(r.p("lon"));
            Double.parseDouble(r.p("lat"));
        } catch (NumberFormatException e) {
            return "error40lon and lat are numbers";
        }
        return null;
    }

    static synchronized Object hookPlace(StandIn.Req r) {
        String bad = badPlace(r);
        if (bad != null) return bad;
        int direct = 0;
        if (!r.p("direct").isEmpty()) {
            if (Accounts.worker(r.p("direct")) == null) return "error41no worker " + r.p("direct");
            direct = Integer.parseInt(r.p("direct"));
        }
        Order o = new Order(nextId++, customer(r.p("phone")), r, false);
        o.price = parse(r.p("price"));
        o.fixed = o.price > 0;
        o.detail = o.fixed ? (r.p("detail").isEmpty() ? "一口价" : r.p("detail")) : "";
        if (!r.p("time").isEmpty()) {
            o.subType = 2;
            o.subTime = r.p("time");
        } else if (r.p("booked").equals("1") || direct != 0) o.subType = 1;
        orders.put(o.id, o);
        o.log.add("placed");
        if (direct != 0) {
            o.direct = direct;
            give(o, direct, "0");
            push(direct, OrderSocket.DIRECT, o, "a\n" + o.id + "\nb\n" + line(o.content) + "\nc\n" + line(o.address) + "\nw\n"
                    + o.workitem + "\ns\n" + (o.subType == 2 ? o.subTime : "1") + "\nv\n0\n");
        } else {
            for (int w : socket.verified()) push(w, OrderSocket.PLACE, o, orderBody(o));
        }
        return String.valueOf(o.id);
    }

    static synchronized Object hookAddPrice(StandIn.Req r) {
        Order o = order(r);
        if (o == null || o.reward || o.cancel != 0 || o.wuid != 0) return "error42not an open order";
        double add = r.p("add").isEmpty() ? 10 : parse(r.p("add"));
        if (add <= 0) return "error40add > 0";
        o.price += add;
        o.fixed = true;
        if (o.detail.isEmpty()) o.detail = "一口价";
        o.log.add("customer added " + num(add));
        for (int w : socket.verified()) push(w, OrderSocket.ADD_PRICE, o, orderBody(o));
        return String.valueOf(o.id);
    }

    static synchronized Object hookCancel(StandIn.Req r) {
        Order o = order(r);
        if (o == null || o.cancel != 0 || o.state >= 6) return "error42no order to cancel";
        o.cancel = 1;
        o.log.add("customer cancelled");
        if (!o.reward) for (int w : socket.verified()) push(w, OrderSocket.CANCEL, o, idBody(o));
        return String.valueOf(o.id);
    }

    static synchronized Object hookFinish(StandIn.Req r) {
        Order o = order(r);
        if (o == null || o.reward || o.cancel != 0 || o.state != 4) return "error42the order is not being worked on (state 4)";
        o.state = 5;
        o.log.add("customer confirmed the work");
        push(o.wuid, OrderSocket.REFRESH, o, idBody(o));
        return String.valueOf(o.id);
    }

    static synchronized Object hookPay(StandIn.Req r) {
        Order o = order(r);
        if (o == null || o.reward || o.cancel != 0 || o.state < 2 || o.state > 5 || o.price <= 0)
            return "error42the order has no price to pay";
        paid(o, r.p("type").matches("[124]") ? Integer.parseInt(r.p("type")) : 1);
        o.log.add("customer paid online");
        push(o.wuid, OrderSocket.REFRESH, o, idBody(o));
        return String.valueOf(o.id);
    }

    static synchronized Object hookAftersales(StandIn.Req r) {
        Order o = order(r);
        if (o == null || o.reward || o.state != 6) return "error42the order is not paid";
        boolean done = r.p("done").equals("1");
        if (done ? o.aftersales != 1 : o.aftersales == 1) return "error42after-sales is " + o.aftersales;
        o.aftersales = done ? 5 : 1;
        if (!done) o.aftersalesDesc = r.p("desc");
        o.log.add("after-sales " + o.aftersales);
        push(o.wuid, OrderSocket.AFTERSALES, o, "a\n" + o.id + "\nb\n" + line(o.content) + "\nh\n" + o.aftersales + "\n");
        return String.valueOf(o.id);
    }

    static synchronized Object hookBuyOrder(StandIn.Req r) {
        String bad = badPlace(r);
        if (bad != null) return bad;
        if (parse(r.p("price")) <= 0) return "error40price > 0";
        Order o = new Order(nextId++, customer(r.p("phone")), r, true);
        o.price = parse(r.p("price"));
        o.fixed = true;
        o.detail = r.p("detail");
        orders.put(o.id, o);
        for (int w : socket.verified())
            push(w, OrderSocket.BUY, o, "a\n" + o.id + "\nb\n" + line(o.content) + "\nv\n0\n");
        return String.valueOf(o.id);
    }

    static synchronized Object hookBuyChoose(StandIn.Req r) {
        Order o = order(r);
        int w = (int) parse(r.p("wuid"));
        if (o == null || !o.reward || o.cancel != 0 || o.wuid != 0 || !o.robbers.contains(w))
            return "error42the worker did not apply for this open reward order";
        o.wuid = w;
        o.state = 1;
        o.takeTime = System.currentTimeMillis() / 1000 * 1000;
        o.log.add("customer chose " + w);
        return String.valueOf(o.id);
    }

    static synchronized Object hookState(StandIn.Req r) {
        Order o = order(r);
        if (o == null) return "error42no order";
        return json(m("id", o.id, "reward", o.reward, "uuid", o.uuid, "state", o.state, "cancel_state", o.cancel,
                "wuid", o.wuid, "ldstate", o.ldstate, "price", o.price, "fixed", o.fixed, "detail", o.detail,
                "subscribetype", o.subType, "subscribetime", o.subTime, "aftersales_state", o.aftersales,
                "pay_success_type", o.payType, "deductmoney", o.deduct, "cancel_cause", o.cancelCause,
                "robbers", new ArrayList<>(o.robbers), "log", o.log));
    }

    static Object hookWorkers(StandIn.Req r) {
        List<Object> l = new ArrayList<>();
        for (OrderSocket.Session s : socket.workers.values())
            l.add(m("wuid", s.wuid, "verified", s.verified, "lon", s.lon, "lat", s.lat, "seen", s.seen,
                    "packets", new LinkedHashMap<>(s.packets)));
        return json(l);
    }

    // ---- small helpers ----

    static String now() {
        return date(System.currentTimeMillis());
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String num(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app's number and missed-order id encoding, read back as (x + 500) / 12 + 300. */
    static long obfuscate(String n) {
        return (Long.parseLong(n) - 300) * 12 - 500;
    }

    static double km(double lon1, double lat1, double lon2, double lat2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((b - a) / 2), 2)
                + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** JSON on one line: maps, lists, strings, numbers and booleans. */
    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(json(o));
            return b.append(']').toString();
        }
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
