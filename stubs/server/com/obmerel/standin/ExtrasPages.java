// Stand-in of the platform's servers: the pages the app's WebViews load (statement, reward rules, team,
// sticker and advert pages calling the app's JavaScript bridge "buttonlistner", activity details) and the
// invitations sent from the team page (a member joins through Accounts' worker_team_procinvit, which sets
// the member's company to the inviting leader's). State in memory.
package com.obmerel.standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtrasPages {
    static Map<String, Set<String>> invited; // leader wuid -> the workers it invited

    private ExtrasPages() {}

    static void install(StandIn s) {
        invited = new ConcurrentHashMap<>();
        s.route(Extras.IF + "worker_query_mingxi.php", ExtrasPages::mingxi);
        s.route("/ixxd/h5/worker_fetch.php", ExtrasPages::fetchRule);
        s.route(Extras.IF + "worker_team_mgr.php", ExtrasPages::team);
        s.route(Extras.IF + "tui/tuiworker_freeget_sticker.php", ExtrasPages::stickerClaim);
        s.route(Extras.IF + "tui/tuiworker_up_sticker_photo.php", ExtrasPages::stickerPhoto);
        s.route(Extras.IF + "tui/tuiworker_get_advertinfo.php", ExtrasPages::advert);
        s.route("/ixxd/h5/worker_activity.php", ExtrasPages::activity);
    }

    /** The workers a leader invited who joined its company. */
    static List<Accounts.Worker> team(String leader) {
        Accounts.Worker ld = Accounts.worker(leader);
        List<Accounts.Worker> l = new ArrayList<>();
        for (String m : invited.getOrDefault(leader, Set.of())) {
            Accounts.Worker w = Accounts.worker(m);
            if (w != null && !ld.company.isEmpty() && w.company.equals(ld.company)) l.add(w);
        }
        return l;
    }

    static Object mingxi(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return page("账户明细", "<p>请重新登录</p>");
        Extras.Wallet w = Extras.wallet(wk.wuid);
        StringBuilder b = new StringBuilder("<p>当前余额：" + Extras.money(w.balance) + "元</p>");
        synchronized (Extras.class) {
            b.append(lines(w, null));
        }
        return page("账户明细", b.toString());
    }

    static String lines(Extras.Wallet w, String only) {
        StringBuilder b = new StringBuilder("<table border=1 cellspacing=0><tr><th>时间</th><th>明细</th><th>金额</th><th>余额</th></tr>");
        int n = 0;
        for (String[] l : w.lines) {
            if (only != null && !l[1].contains(only)) continue;
            b.append("<tr><td>").append(l[0]).append("</td><td>").append(esc(l[1])).append("</td><td>").append(l[2])
                    .append("</td><td>").append(l[3]).append("</td></tr>");
            n++;
        }
        return n == 0 ? "<p>暂无明细</p>" : b.append("</table>").toString();
    }

    /** The operators' rule page (seed h5/worker_fetch.html, as Accounts serves it) with the worker's reward lines. */
    static Object fetchRule(StandIn.Req r) throws Exception {
        Path seed = Path.of("stubs/server/seed/h5/worker_fetch.html");
        String rules = Files.exists(seed) ? Files.readString(seed) : "<html><body><h3>推荐奖励规则与明细</h3></body></html>";
        Extras.Wallet w = Extras.wallets.get(r.p("uuid"));
        String lines;
        synchronized (Extras.class) {
            lines = "<h3>奖励明细</h3>" + (w == null ? "<p>暂无明细</p>" : lines(w, "奖励"));
        }
        byte[] h = rules.replace("</body>", lines + "</body>").getBytes(StandardCharsets.UTF_8);
        return new StandIn.Raw(h, "text/html; charset=utf-8");
    }

    static Object team(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return page("团队管理", "<p>请重新登录</p>");
        String auth = "wuid=" + wk.wuid + "&token=" + URLEncoder.encode(r.p("token"), StandardCharsets.UTF_8);
        String self = Extras.server.base() + Extras.IF + "worker_team_mgr.php?" + auth;
        if (!r.p("mid").isEmpty()) {
            Accounts.Worker m = Accounts.worker(r.p("mid"));
            if (m == null || !team(wk.wuid).contains(m)) return page("团队成员", "<p>该师傅不在您的团队中</p>");
            Object tab = Extras.Json.parse(m.pricedata);
            StringBuilder b = new StringBuilder("<p>" + esc(m.name) + " " + esc(m.phone) + "</p><h3>价目表</h3>");
            if (tab instanceof List) {
                for (Object g : (List<?>) tab) {
                    Map<?, ?> gm = (Map<?, ?>) g;
                    for (Object it : (List<?>) gm.get("item")) {
                        Map<?, ?> im = (Map<?, ?>) it;
                        b.append("<p>").append(esc(gm.get("name") + " " + im.get("WorkItem") + " " + im.get("Pric") + "元/" + im.get("WorkUnits"))).append("</p>");
                    }
                }
            } else b.append("<p>暂无价目表</p>");
            return page("团队成员", b.toString());
        }
        StringBuilder b = new StringBuilder();
        if (!r.p("invite").isEmpty()) {
            Accounts.Worker m = Accounts.worker(r.p("invite"));
            if (wk.company.isEmpty()) b.append("<p>请先在资料中填写公司名称</p>");
            else if (m == null || m == wk) b.append("<p>没有这个师傅</p>");
            else if (m.company.equals(wk.company)) b.append("<p>该师傅已在团队中</p>");
            else {
                m.invitCompany = wk.company;
                invited.computeIfAbsent(wk.wuid, k -> ConcurrentHashMap.newKeySet()).add(m.wuid);
                b.append("<p>已向").append(esc(m.name)).append("发出邀请</p>");
            }
        }
        List<Accounts.Worker> members = team(wk.wuid);
        b.append("<p>所属公司：").append(esc(wk.company.isEmpty() ? "无" : wk.company)).append("</p>");
        b.append("<h3>团队成员（").append(members.size()).append("人）</h3>");
        for (Accounts.Worker m : members) {
            b.append("<p><a href=\"").append(self).append("&mid=").append(m.wuid).append("\">").append(esc(m.name)).append(" ")
                    .append(esc(m.phone)).append("</a></p>");
        }
        b.append("<form action=\"").append(Extras.server.base()).append(Extras.IF).append("worker_team_mgr.php\" method=get>")
                .append("<input type=hidden name=wuid value=\"").append(wk.wuid).append("\">")
                .append("<input type=hidden name=token value=\"").append(esc(r.p("token"))).append("\">")
                .append("邀请师傅（师傅编号）：<input name=invite><button type=submit>邀请</button></form>");
        return page("团队管理", b.toString());
    }

    static Object stickerClaim(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return page("认领车贴", "<p>请重新登录</p>");
        if (wk.stickerState != 0) return page("认领车贴", "<p>您已认领过车贴</p>");
        return page("认领专属定制车贴", "<p>收货地址：<br><textarea id=a rows=3></textarea></p>"
                + "<p>服务宣言：<br><input id=m></p>"
                + "<button onclick=\"put('0')\">免费认领</button> "
                + "<button onclick=\"put('-1')\">放弃认领</button>"
                + "<script>function put(p){buttonlistner.putstickerinfo(document.getElementById('a').value,"
                + "document.getElementById('m').value,p);}</script>");
    }

    static Object stickerPhoto(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return page("上传车贴照片", "<p>请重新登录</p>");
        return page("拍照上传车贴", "<p>请将车贴贴在车身显眼位置，拍照上传，审核通过后升级双V认证。</p>"
                + "<button onclick=\"buttonlistner.upstickerphoto()\">拍照上传</button>");
    }

    static Object advert(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return page("首页推广", "<p>请重新登录</p>");
        return page("我要上首页推广", "<p>推广城市：<input id=c value=\"" + esc(r.p("city")) + "\"></p>"
                + "<p>推广天数：<input id=d value=\"10\"></p><p>每日推广费：<span id=f>10</span>元</p>"
                + "<button onclick=\"buttonlistner.putadvertinfo(document.getElementById('c').value,"
                + "document.getElementById('d').value,document.getElementById('f').innerText)\">确定</button>");
    }

    static Object activity(StandIn.Req r) {
        for (Map<String, Object> a : Extras.activities) {
            if (String.valueOf(a.get("id")).equals(r.p("id"))) {
                return page(String.valueOf(a.get("title")), "<p>" + esc(String.valueOf(a.get("time"))) + "</p><p>"
                        + esc(String.valueOf(a.get("content"))) + "</p>");
            }
        }
        return page("活动详情", "<p>活动已结束</p>");
    }

    static StandIn.Raw page(String title, String body) {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new StandIn.Raw(h.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
