/*
 * Tests the login screen, its refusal messages and the password reset. openLogin sets two config
 * flags and starts Welcome so that Login opens. tap clears the toast shadow, clicks a view and
 * polls until a toast appears. usedOnAnotherPhone sends a login for the same account with
 * different device arguments, so a login from this device then asks for SMS confirmation. smsCode
 * reads the code the server issued, and offline removes the active network for one action only.
 * Each test runs a sequence of steps on one screen, so later steps depend on the fields that
 * earlier steps left filled.
 */
package com.obmerel.worker.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.utils.Utils;
import java.net.URLEncoder;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login (with the SMS row on a new phone), its checks and refusals, and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** Login as a not-logged-in user who has seen the guide reaches it (Welcome names the hosts first). */
    static LoginActivity openLogin() throws Exception {
        Screens.standIn();
        // Both flags are false, which matches the values StartTest sees after the privacy dialog
        // is accepted and the guide is left. With these values Welcome goes straight on to Login.
        Utils.putConfigBoolean("wagreeprivacy", false);
        Utils.putConfigBoolean(FinalNameString.IS_FIRST_KEY, false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return (LoginActivity) Screens.next(5000);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view and lets the reply in; the latest toast. */
    static String tap(Activity a, int id) throws Exception {
        // The toast shadow is reset first so a toast from an earlier step cannot be returned. If
        // no toast appears within 30 runs of 100 ms, the result is null.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        for (int t = 0; t < 30 && ShadowToast.getTextOfLatestToast() == null; t++) Screens.run(100);
        return ShadowToast.getTextOfLatestToast();
    }

    static String smsCode(String phone) throws Exception {
        return Screens.hook("/standin/hook/smscode?phone=" + phone);
    }

    /** The network off while r runs. */
    static void offline(Runnable r) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network info is saved and restored in finally. Even if r throws, later
        // steps still see the network as connected.
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            r.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(on);
        }
    }

    /** The worker logged in before on another phone, so this phone must be confirmed by SMS. */
    static void usedOnAnotherPhone(String phone) throws Exception {
        Screens.newWorker(phone);
        // The login request uses the same phone and password as this device. Its argument string
        // is built by Utils.entry_res_getstr and URL-encoded as the registstr value.
        Screens.hook("/ixxd/interface/worker_login.php?registstr=" + URLEncoder.encode(
                Utils.entry_res_getstr(phone, "pass1234", "", "APP_SECRET_PLACEHOLDER", "otherphone", "0"), "UTF-8"));
    }

    @Test
    public void loginOnANewPhoneAsksForTheSmsCodeThenOpensMain() throws Exception {
        String phone = "13900000010";
        usedOnAnotherPhone(phone);
        LoginActivity login = openLogin();
        type(login, R.id.activity_login_phone, phone);
        type(login, R.id.activity_login_password, "pass1234");
        assertEquals("需要验证绑定手机", tap(login, R.id.tv_login));
        // The SMS row becomes visible only after this refusal.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_smscheckline).getVisibility());

        Button get = login.findViewById(R.id.activity_login_edit_verification_btn);
        assertEquals("验证码已发送，一天最多5条短信", tap(login, R.id.activity_login_edit_verification_btn));
        assertFalse(get.isEnabled());
        // During the countdown the button is disabled and its label is digits followed by "s".
        // After the main looper idles for 60 seconds the button is enabled again and reads "获取",
        // so the countdown lasts no longer than 60 s.
        assertTrue(get.getText().toString(), get.getText().toString().matches("\\d+s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(get.isEnabled());
        assertEquals("获取", get.getText().toString());

        type(login, R.id.et_check, smsCode(phone));
        assertEquals("登录成功", tap(login, R.id.tv_login));
        assertTrue(Screens.next(1000) instanceof MainActivity);
        assertTrue(login.isFinishing());
        // The token saved in shared preferences must match the one the server holds for this
        // phone.
        assertEquals(new JSONObject(Screens.hook("/standin/hook/worker?phone=" + phone)).getString("token"),
                Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
    }

    @Test
    public void loginChecksAndRefusals() throws Exception {
        String phone = "13900000011";
        usedOnAnotherPhone(phone);
        LoginActivity login = openLogin();
        type(login, R.id.activity_login_phone, "1390000001");
        assertEquals("手机号码有误", tap(login, R.id.tv_login));
        // The 10-digit number is refused by both the login button and the code button.
        assertEquals("手机号码有误", tap(login, R.id.activity_login_edit_verification_btn));
        type(login, R.id.activity_login_phone, phone);
        // The click runs inside offline, so the toast is read directly rather than through tap.
        offline(() -> login.findViewById(R.id.activity_login_edit_verification_btn).performClick());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // Only the phone has been typed at this point, so the password is still empty.
        assertEquals("密码为空", tap(login, R.id.tv_login));
        type(login, R.id.activity_login_password, "wrong999");
        assertEquals("手机号码或密码错误", tap(login, R.id.tv_login));
        type(login, R.id.activity_login_password, "pass1234");
        assertEquals("需要验证绑定手机", tap(login, R.id.tv_login));
        // A 3-digit code is refused by the form. A 4-digit code that is wrong gets the server's
        // error instead.
        type(login, R.id.et_check, "123");
        assertEquals("请填写4位验证码", tap(login, R.id.tv_login));
        type(login, R.id.et_check, "1234");
        assertEquals("验证码错误", tap(login, R.id.tv_login));
        type(login, R.id.activity_login_password, "wrong999");
        // Three more wrong-password attempts are made and their toasts are ignored. The attempt
        // after them is refused as too frequent.
        for (int i = 0; i < 3; i++) tap(login, R.id.tv_login);
        assertEquals("请求太频繁", tap(login, R.id.tv_login));
    }

    @Test
    public void passwordResetThenLoginWithTheNewPassword() throws Exception {
        String phone = "13900000012";
        Screens.newWorker(phone);
        LoginActivity login = openLogin();
        login.findViewById(R.id.tx_forgetpwd).performClick();
        Activity reset = Screens.next(100);
        type(reset, R.id.activity_change_et_phone, "1390000001");
        assertEquals("手机号码有误", tap(reset, R.id.activity_change_verification_btn));
        assertEquals("手机号码有误", tap(reset, R.id.activity_change_tv_regist_button));
        // This number is valid in format but not registered, which the refusal two steps later
        // relies on.
        type(reset, R.id.activity_change_et_phone, "13900000019");
        type(reset, R.id.activity_change_et_password, "new12");
        assertEquals("密码不能少于6位", tap(reset, R.id.activity_change_tv_regist_button));
        type(reset, R.id.activity_change_et_password, "new123");
        type(reset, R.id.activity_change_et_check, "123");
        assertEquals("请填写4位验证码", tap(reset, R.id.activity_change_tv_regist_button));
        type(reset, R.id.activity_change_et_check, "1234");
        assertEquals("修改失败手机号未注册", tap(reset, R.id.activity_change_tv_regist_button));
        type(reset, R.id.activity_change_et_phone, phone);
        // The phone is registered but no code has been requested yet, so "1234" is rejected as
        // invalid.
        assertEquals("验证码无效", tap(reset, R.id.activity_change_tv_regist_button));

        assertEquals("验证码已发送，一天最多5条短信", tap(reset, R.id.activity_change_verification_btn));
        assertTrue(((Button) reset.findViewById(R.id.activity_change_verification_btn)).getText().toString().matches("\\d+s"));
        type(reset, R.id.activity_change_et_check, smsCode(phone));
        assertEquals("修改成功", tap(reset, R.id.activity_change_tv_regist_button));
        // A successful reset finishes its screen. The Login screen opened earlier is still usable
        // and accepts the new password.
        assertTrue(reset.isFinishing());

        type(login, R.id.activity_login_phone, phone);
        type(login, R.id.activity_login_password, "new123");
        assertEquals("登录成功", tap(login, R.id.tv_login));
        assertTrue(Screens.next(1000) instanceof MainActivity);
    }
}
