package com.obmerel.worker.news;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.socktest.ClientService;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** An approved worker on MainActivity with a location fix at (lon, lat), its order socket bound and verified as on a device. */
public final class Nearby {
    private Nearby() {}

    /**
     * Each main call sets this; tests read it afterwards as the worker just made.
     */
    public static String wuid;

    public static Activity main(String phone, double lon, double lat) throws Exception {
        JSONObject worker = Screens.newWorker(phone);
        wuid = worker.getString("wuid");
        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=1");
        Screens.newProcess();
        // This takes latitude first, unlike main.
        Screens.locatedAndBound(lat, lon);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = Screens.startAs(worker);
        // main returns only once MainActivity has the fix and the socket's token is verified.
        Screens.until(() -> MainActivity.lon == lon && ClientService.isTokenVerified);
        return main;
    }

    /** The text of view id in a screen or a view. */
    public static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A customer's question (the hook's other params in more) at (lon, lat); its id. */
    public static int question(String text, double lon, double lat, String more) throws Exception {
        // more is appended as it is, so it must start with "&" and be encoded already. The title
        // is always T.
        return new JSONObject(Screens.hook("/standin/hook/question?title=T&text=" + enc(text) + "&name=" + enc("张女士")
                + "&addr=" + enc("西湖区") + "&lon=" + lon + "&lat=" + lat + more)).getInt("newsid");
    }

    public static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }
}
