// Stand-in of the platform's servers: the nearby questions (user_*news*.php) and their answers and likes,
// with the customers' side through Extras' hooks. State in memory.
package com.obmerel.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ExtrasNews {
    /** WriteNearbyNewsActivity's key (the first 16 bytes of its key array) and IV. */
    static final String KEY = "KEY_PLACEHOLDER_", IV = "YOUR_IV_16_BYTES";

    static final class Post {
        int id, isjob;
        String uuid = "", title = "", text = "", imageurl = "", head = "", nickname = "", addr = "", time;
        double lon, lat;
        final Set<String> zans = ConcurrentHashMap.newKeySet();
        final List<Post> answers = new ArrayList<>();
        Post news; // an answer's question
    }

    static List<Post> posts;
    static int ids, customers;

    private ExtrasNews() {}

    static void install(StandIn s) {
        posts = new ArrayList<>();
        ids = 0;
        customers = 9000;
        String i = Extras.IF;
        s.route(i + "user_query_news.php", ExtrasNews::query);
        s.route(i + "user_commit_news.php", ExtrasNews::commit);
        s.route(i + "user_upload_newspic.php", ExtrasNews::upload);
        s.route(i + "user_query_news_est.php", ExtrasNews::queryEst);
        s.route(i + "user_est_news.php", ExtrasNews::est);
        s.route(i + "user_zan_news.php", r -> zan(r, news(r.p("newsid"))));
        s.route(i + "user_zan_news_est.php", r -> zan(r, answer(r.p("estid"))));
        s.route(i + "user_del_news.php", ExtrasNews::del);
        s.route("/standin/hook/question", r -> {
            Post p = customer(r, null);
            p.isjob = 2;
            p.title = r.p("title");
            return json(p);
        });
        s.route("/standin/hook/answer", r -> {
            Post n = news(r.p("newsid"));
            return n == null ? "error42没有这个问题" : json(customer(r, n));
        });
    }

    /** A customer's question (news null) or answer, from a hook's params. */
    static synchronized Post customer(StandIn.Req r, Post news) {
        Post p = add(news, r.p("uid").isEmpty() ? "-" + (++customers) : r.p("uid"));
        p.text = r.p("text");
        p.nickname = r.p("name").isEmpty() ? "用户" + p.uuid.replace("-", "") : r.p("name");
        p.head = r.p("head");
        p.addr = r.p("addr");
        p.lon = num(r.p("lon"));
        p.lat = num(r.p("lat"));
        return p;
    }

    static synchronized Post add(Post news, String uuid) {
        Post p = new Post();
        p.id = ++ids;
        p.uuid = uuid;
        p.time = Extras.now();
        p.news = news;
        if (news == null) posts.add(0, p);
        else news.answers.add(0, p);
        return p;
    }

    static synchronized Post news(String id) {
        for (Post p : posts) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    static synchronized Post answer(String id) {
        for (Post p : posts) for (Post a : p.answers) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    static Object query(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return Accounts.NOT_LOGGED;
        double lon = num(r.p("lon")), lat = num(r.p("lat"));
        int start = (int) num(r.p("startn")), n = r.p("numn").isEmpty() ? 20 : (int) num(r.p("numn"));
        List<Post> hit = new ArrayList<>();
        synchronized (ExtrasNews.class) {
            for (Post p : posts) {
                if (!r.p("isjob").isEmpty() && !r.p("isjob").equals(p.isjob + "")) continue;
                if (r.p("ismy").equals("1") && p.answers.stream().noneMatch(a -> a.uuid.equals(wk.wuid))) continue;
                if (lon != 0 && lat != 0 && p.lon != 0 && p.lat != 0 && km(lon, lat, p.lon, p.lat) > 50) continue;
                hit.add(p);
            }
        }
        StringBuilder b = new StringBuilder("[");
        for (int k = start; k < Math.min(hit.size(), start + n); k++) b.append(b.length() > 1 ? "," : "").append(json(hit.get(k)));
        return b.append(']').toString();
    }

    static Object commit(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return Accounts.NOT_LOGGED;
        String text = dec(r.p("text")), title = dec(r.p("title"));
        if (text.isEmpty()) return "error40内容不能为空";
        if (title.isEmpty()) return "error40标题不能为空";
        Post p = add(null, wk.wuid);
        fill(p, r, wk);
        p.title = title;
        p.text = text;
        p.imageurl = dec(r.p("imageurl"));
        p.isjob = (int) num(r.p("isjob"));
        return "ok" + p.id;
    }

    static Object upload(StandIn.Req r) {
        if (Accounts.authed(r) == null) return Accounts.NOT_LOGGED;
        if (r.body.length == 0) return "error70图片为空";
        return Accounts.signed(Accounts.storeImage(r.body));
    }

    static Object queryEst(StandIn.Req r) {
        if (Accounts.authed(r) == null) return Accounts.NOT_LOGGED;
        Post n = news(r.p("newsid"));
        if (n == null) return "error42该问题已删除";
        int start = (int) num(r.p("startn")), cnt = r.p("numn").isEmpty() ? n.answers.size() : (int) num(r.p("numn"));
        StringBuilder b = new StringBuilder("[");
        synchronized (ExtrasNews.class) {
            for (int k = start; k < Math.min(n.answers.size(), start + cnt); k++)
                b.append(b.length() > 1 ? "," : "").append(json(n.answers.get(k)));
        }
        return b.append(']').toString();
    }

    static Object est(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return Accounts.NOT_LOGGED;
        Post n = news(r.p("newsid"));
        if (n == null) return "error42该问题已删除";
        String text = dec(r.p("text"));
        if (text.isEmpty()) return "error40内容不能为空";
        Post a = add(n, wk.wuid);
        fill(a, r, wk);
        a.text = text;
        return "ok" + a.id;
    }

    static Object zan(StandIn.Req r, Post p) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return Accounts.NOT_LOGGED;
        if (p == null) return "error42该内容已删除";
        if (!p.zans.add(wk.wuid)) return "error41您已经点过赞了";
        return "ok" + p.zans.size();
    }

    static Object del(StandIn.Req r) {
        Accounts.Worker wk = Accounts.authed(r);
        if (wk == null) return Accounts.NOT_LOGGED;
        Post n = news(r.p("newsid"));
        if (n == null) return "error42该问题已删除";
        if (!n.uuid.equals(wk.wuid)) return "error43只能删除自己发布的内容";
        synchronized (ExtrasNews.class) {
            posts.remove(n);
        }
        return "ok删除成功";
    }

    /** Head, nickname and place as the app sent them (encrypted or plain), else the worker's own. */
    static void fill(Post p, StandIn.Req r, Accounts.Worker wk) {
        p.head = r.p("u_head").isEmpty() ? wk.head : dec(r.p("u_head"));
        p.nickname = r.p("u_nickname").isEmpty() ? wk.name : dec(r.p("u_nickname"));
        p.addr = dec(r.p("addr")).trim();
        p.lon = num(r.p("lon"));
        p.lat = num(r.p("lat"));
    }

    /** A field encrypted as WriteNearbyNewsActivity sends it; a plain one as it came. */
    static String dec(String v) {
        String d = v.isEmpty() ? "" : Wire.aesDec(v, KEY, IV);
        return d.isEmpty() ? v : d;
    }

    static synchronized String json(Post p) {
        if (p.news == null) {
            return Extras.json("newsid", p.id, "uuid", p.uuid, "title", p.title, "text", p.text, "imageurl", p.imageurl,
                    "u_head", p.head, "u_nickname", p.nickname, "addr", p.addr, "lon", p.lon, "lat", p.lat,
                    "time", p.time, "estnum", p.answers.size(), "zannum", p.zans.size(), "isjob", p.isjob);
        }
        return Extras.json("estid", p.id, "newsid", p.news.id, "uuid", p.uuid, "text", p.text, "u_head", p.head,
                "u_nickname", p.nickname, "addr", p.addr, "lon", p.lon, "lat", p.lat, "time", p.time, "zannum", p.zans.size());
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double km(double lon1, double lat1, double lon2, double lat2) {
        double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dn / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
