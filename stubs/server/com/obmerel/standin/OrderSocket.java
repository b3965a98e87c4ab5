// Stand-in of the platform's order socket (PLAN.md "stubs/server", notes/socket.md): the server's side of
// socktest/ClientService, ProtocolFactory and SocketUtils. Little-endian 26-byte headers, `key\nvalue\n`
// bodies, every server packet ends in "\r\r". Daemon threads; the orders themselves live in Orders.
package com.obmerel.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderSocket {
    static final int PLACE = 4, ROB = 5, VERIFY = 7, EXIT = 10, ROB_OK = 11, UPDATE = 13, REFRESH = 14, LOC = 15,
            ROB_FAIL = 17, AFTERSALES = 19, DIRECT = 20, HEART = 23, CANCEL = 24, BUY = 25, ADD_PRICE = 27,
            LD_DROP = 28, LD_CONFIRM = 29;

    /** One connected app. */
    static final class Session {
        final Socket sock;
        final OutputStream out;
        volatile int wuid;
        volatile boolean verified;
        volatile double lon, lat;
        volatile long seen = System.currentTimeMillis();
        /** Packets received, by type. */
        final Map<String, Integer> packets = new ConcurrentHashMap<>();

        Session(Socket sock) throws IOException {
            this.sock = sock;
            this.out = sock.getOutputStream();
        }
    }

    final ServerSocket server;
    /** The verified session of each worker. */
    final Map<Integer, Session> workers = new ConcurrentHashMap<>();

    OrderSocket(String host, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "order-socket");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            server.close();
            for (Session s : workers.values()) s.sock.close();
        } catch (IOException ignored) {
        }
    }

    /** Client packets carry no length: a heartbeat is 2 bytes, the others a header and a known number of body lines. */
    private void serve(Session s) {
        try (Socket c = s.sock) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            send(s, ret(0, 1, ""));
            for (byte[] t; (t = readN(in, 2)) != null; ) {
                int type = (t[0] & 0xff) | (t[1] & 0xff) << 8;
                s.seen = System.currentTimeMillis();
                s.packets.merge(String.valueOf(type), 1, Integer::sum);
                if (type == HEART) continue;
                byte[] hb = readN(in, 24);
                if (hb == null) break;
                ByteBuffer h = ByteBuffer.wrap(hb).order(ByteOrder.LITTLE_ENDIAN);
                int self = h.getInt();
                double lon = h.getDouble(), lat = h.getDouble();
                int lines = type == VERIFY ? 24 : type == ROB ? 6
                        : type == EXIT || type == UPDATE || type == LD_DROP || type == LD_CONFIRM ? 2 : 0;
                Map<String, String> body = new HashMap<>();
                for (int i = 0; i < lines; i += 2) body.put(readLine(in), readLine(in));
                if (lines == 0 && type != LOC) in.skip(in.available());
                handle(s, type, self, lon, lat, body);
            }
        } catch (IOException ignored) {
        } finally {
            workers.remove(s.wuid, s);
        }
    }

    private void handle(Session s, int type, int self, double lon, double lat, Map<String, String> body) {
        System.out.println("[stand-in] socket " + type + " from " + self + " " + body);
        if (type == VERIFY) {
            Accounts.Worker w = Accounts.worker(String.valueOf(self));
            String token = Wire.untoken(body.getOrDefault("t", ""));
            boolean ok = w != null && w.token != null && w.token.equals(token);
            s.wuid = self;
            s.lon = lon;
            s.lat = lat;
            s.verified = ok;
            if (ok) {
                Session old = workers.put(self, s);
                if (old != null && old != s) {
                    try {
                        old.sock.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            send(s, ret(7, ok ? 1 : 0, ""));
            return;
        }
        if (!s.verified || self != s.wuid) return;
        long id = body.containsKey("a") ? Long.parseLong(body.get("a").trim()) : 0;
        switch (type) {
            case LOC:
                s.lon = lon;
                s.lat = lat;
                break;
            case ROB:
                s.lon = lon;
                s.lat = lat;
                Orders.rob(self, id);
                break;
            case UPDATE:
                Orders.workerUpdate(self, id);
                break;
            case LD_DROP:
                Orders.ldDropped(self, id);
                break;
            case LD_CONFIRM:
                Orders.ldConfirm(self, id);
                break;
            case EXIT:
                s.verified = false;
                workers.remove(self, s);
                break;
            default:
                break;
        }
    }

    /** Sends a typed packet to a worker's verified session; false when the worker is not connected. */
    boolean send(int wuid, int type, int uid, double lon, double lat, String body) {
        Session s = workers.get(wuid);
        if (s == null) return false;
        send(s, typed(type, uid, lon, lat, wuid, body));
        return true;
    }

    /** The wuids of the connected, verified workers. */
    List<Integer> verified() {
        return new ArrayList<>(workers.keySet());
    }

    /** One packet per write, "\r\r" appended, with a pause so that the app reads it alone. */
    static void send(Session s, byte[] packet) {
        synchronized (s) {
            try {
                byte[] p = new byte[packet.length + 2];
                System.arraycopy(packet, 0, p, 0, packet.length);
                p[p.length - 2] = '\r';
                p[p.length - 1] = '\r';
                s.out.write(p);
                s.out.flush();
                Thread.sleep(40);
            } catch (IOException | InterruptedException e) {
                System.out.println("[stand-in] socket send failed: " + e);
            }
        }
    }

    /** A return packet: 'p', code, 'r', value, then an optional body. */
    static byte[] ret(int code, int value, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[4 + b.length];
        p[0] = 0x70;
        p[1] = (byte) code;
        p[2] = 0x72;
        p[3] = (byte) value;
        System.arraycopy(b, 0, p, 4, b.length);
        return p;
    }

    /**
     * A typed packet: type, uid (the customer), lon, lat, recvuid, body. The app splits what it reads on
     * "\r\r", so a header holding 0D 0D is mended: recvuid (which the app ignores) becomes 0, else the lower
     * byte of the pair becomes 0E (a position moves by a few metres at most; customer uids never hold 0D 0D).
     */
    static byte[] typed(int type, int uid, double lon, double lat, int recv, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer h = ByteBuffer.allocate(26 + b.length).order(ByteOrder.LITTLE_ENDIAN);
        h.putShort((short) type).putInt(uid).putDouble(lon).putDouble(lat).putInt(recv).put(b);
        byte[] p = h.array();
        for (int i = 0; i < 26; i++) {
            if (p[i] != '\r' || p[i + 1] != '\r') continue;
            if (i >= 21) h.putInt(22, 0);
            else p[i < 6 ? i + 1 : i] = 0x0E;
            i = -1;
        }
        return p;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        return b.length == n ? b : null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
