/*
 * Checks how ClientService, bound by MainActivity, connects, passes hello and verify, then sends
 * location and heartbeat reports on timers. It also covers a refused verify, a missing fix, a
 * closed screen, a failing write, reads split into pieces and two requests sent together. me finds
 * this worker's session among those the hook server lists. packets turns that session into the
 * number of packet kinds, then the counts of types 7, 15 and 23, so 3:1,1,1 means three kinds with
 * one of each. Tests reach the private socket fields by reflection to swap in failing or slowed
 * streams.
 */
package com.obmerel.worker.socktest;

import static com.obmerel.worker.socktest.Receiver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.impl.Me;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.utils.Utils;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The receiver: MainActivity starts and binds ClientService, which connects, passes hello and verify, then reports. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /** This worker's session at the stand-in, or null. */
    static JSONObject me() throws Exception {
        // A linear search over every session; the null it returns when nothing matches is what the
        // refused-verify test expects.
        JSONArray all = new JSONArray(Screens.hook("/standin/hook/workers"));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("wuid").equals(worker.getString("wuid"))) return all.getJSONObject(i);
        return null;
    }

    /** Kinds of packets the stand-in got, then how many verify, location and heartbeat packets. */
    static String packets() throws Exception {
        // optInt gives 0 for a type not yet seen, so 2:1,1,0 means there has been no heartbeat
        // yet; if me() returns null, this line throws.
        JSONObject p = me().getJSONObject("packets");
        return p.length() + ":" + p.optInt("7") + "," + p.optInt("15") + "," + p.optInt("23");
    }

    @After
    public void closeReceiver() throws Exception {
        reset();
    }

    @Test
    public void bindsConnectsVerifiesThenReportsLocationAndHeartbeatOnTheirTimers() throws Exception {
        Activity main = start("13920000001", 1);
        assertEquals(ClientService.class.getName(), started.getComponent().getClassName());
        assertTrue(ClientService.isTokenVerified);
        assertTrue(until(() -> packets().equals("3:1,1,1"))); // the location on the next tick, the heartbeat on the one after
        // Ten more seconds of timers with the summary unchanged shows that no further report was
        // counted in that span.
        Screens.run(10000);
        assertEquals("3:1,1,1", packets());
        assertEquals("正在监测  实时订单  消息···", text(main.findViewById(R.id.messagetiptext)));
    }

    @Test
    public void closedMainScreenStopsItsTimerAndBindsNoMore() throws Exception {
        Activity main = start("13920000007", 1);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main); // the screen is closed
        // isBound is false right after destroy and still false after 3 s of timers, so nothing
        // binds again.
        assertFalse(BaseActivity.isBound);
        Screens.run(3000);
        assertFalse(BaseActivity.isBound);
    }

    @Test
    public void withoutAFixItAsksForTheLocationAndARefreshMeanwhileDoesNotStopTheBinding() throws Exception {
        // Opened with located false, and not through start, because start waits for a verify that
        // needs the fix.
        Activity main = open("13920000004", 1, false);
        assertTrue(until(() -> Me.isMeGetOk && dialog("需要位置信息才可以推送附近订单,否则服务器无法正常推送订单")));
        assertTrue(ShadowToast.showedToast("定位初始化失败，请检查手机信号"));
        main.findViewById(R.id.rb_newscenter).performClick();
        assertEquals("正在定位位置···,请保持定位打开", text(main.findViewById(R.id.messagetiptext)));
        // A refresh before the connection only toasts; the final wait shows that binding still
        // goes ahead once a fix arrives.
        main.findViewById(R.id.message_refresh_orders).performClick();
        assertTrue(toast("正在连接服务器"));
        locate();
        assertTrue(until(() -> me() != null && me().getDouble("lon") == 116.4)); // bound, verified, then the location report
    }

    @Test
    public void refusedVerifyWipesTheLoginAndExits() throws Exception {
        Activity main = open("13920000002", 1, true);
        // Changing the token on the server makes verify fail, and the app is expected to exit with
        // status 0.
        Accounts.worker(worker.getString("wuid")).token = "signed-in-on-another-phone";
        assertEquals(0, Screens.exitStatus(() -> until(main::isFinishing)));
        assertFalse(ClientService.isTokenVerified);
        // The saved user id becomes an empty string, and the server no longer lists the session.
        assertEquals("", Utils.getShareString(FinalNameString.USER_ID_KEY));
        assertEquals(null, me());
    }

    @Test
    public void failedSendOffersReconnectThatVerifiesAgain() throws Exception {
        start("13920000003", 1);
        Field out = ClientService.class.getDeclaredField("sockOut");
        out.setAccessible(true);
        // Replacing sockOut by reflection makes every write throw, so the next timed send, the
        // location report, fails.
        out.set(service, new OutputStream() { // the network drops: the next send fails
            @Override
            public void write(int b) throws IOException {
                throw new IOException("Network is unreachable");
            }
        });
        assertTrue(until(() -> !ClientService.connected)); // the location report fails
        assertEquals("服务器连接异常，点击确定重连", message());
        press(R.id.custom_dialog_ensure);
        // The reconnect must pass verify again, both in the service's flag and in the server's
        // session.
        assertTrue(until(() -> ClientService.isTokenVerified));
        assertTrue(me().getBoolean("verified"));
    }

    @Test
    public void anOrderThatArrivesInPiecesIsReadWhole() throws Exception {
        start("13920000005", 1);
        Field in = ClientService.class.getDeclaredField("sockIn");
        in.setAccessible(true);
        in.set(service, new FilterInputStream((InputStream) in.get(service)) { // the network hands over 40 bytes at a time (the read waiting now still gets the next packet whole)
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping each read at 40 bytes splits any larger packet, so the reader must keep
                // reading until the packet is complete.
                return super.read(b, off, Math.min(len, 40));
            }
        });
        // The first order may arrive through the read that was already waiting; the second one
        // surely passes through the capped stream.
        String first = place("换灯泡", "");
        assertTrue(quiet(() -> bean(Messages.getmOrders(), first) != null));
        String id = place("空调不制冷", "");
        assertTrue(quiet(() -> bean(Messages.getmOrders(), id) != null));
        // Content and address together show that the split packet was joined back with nothing
        // lost or shifted.
        assertEquals("空调不制冷 北京市朝阳区建国路1号", bean(Messages.getmOrders(), id).getmOrderContent() + " "
                + bean(Messages.getmOrders(), id).getmOrderAddress());
    }

    @Test
    public void twoRequestsAtOnceAreBothSent() throws Exception {
        start("13920000006", 1);
        // Waiting for the first location report fixes the starting counts before the two extra
        // requests.
        assertTrue(until(() -> packets().equals("2:1,1,0"))); // the location on the first tick
        // Two requests back to back from the test thread; the counts must rise by one location and
        // one heartbeat, so neither is dropped.
        BaseActivity.mIService.heartbeat();
        BaseActivity.mIService.requestData(Protocol.WorkerReportLoc, null);
        assertTrue(until(() -> packets().equals("3:1,2,1")));
    }
}
