/*
 * Tests registration reached from Login, reusing openLogin, type, tap, smsCode and offline from
 * LoginTest. openRegister taps the register link and returns the next screen, which opens with an
 * agreement dialog. agree confirms that dialog, and every test except the link test calls it
 * before typing. The first test registers with an invitation code read from an existing worker,
 * then checks that both screens finish and the new wuid is saved. The last test goes through the
 * form's refusals and finally uses up the daily SMS limit.
 */
package com.obmerel.worker.start;

import static com.obmerel.worker.start.LoginTest.smsCode;
import static com.obmerel.worker.start.LoginTest.tap;
import static com.obmerel.worker.start.LoginTest.type;
import static org.junit.Assert.*;

import android.app.Activity;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.utils.Utils;
import java.net.URLEncoder;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register from Login: its agreement dialog and links, the SMS code, the invitation code, its checks and refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /** Login, then its "注册" link; the Register screen with its agreement dialog showing. */
    static Activity openRegister(LoginActivity login) throws Exception {
        login.findViewById(R.id.tv_regist).performClick();
        return Screens.next(100);
    }

    static void agree() {
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
    }

    @Test
    public void registerWithCodeAndInvitationOpensMain() throws Exception {
        String inviter = Screens.newWorker("13900000030").getString("wuid");
        // myinvit is the invitation code of the existing worker. The new worker's invitedby must
        // later equal that worker's wuid.
        String myinvit = new JSONObject(Screens.hook("/standin/hook/worker?wuid=" + inviter)).getString("myinvit");
        LoginActivity login = LoginTest.openLogin();
        Activity reg = openRegister(login);
        agree();
        type(reg, R.id.et_phone, "13900000031");
        assertEquals("验证码已发送，一天最多5条短信", tap(reg, R.id.activity_login_edit_verification_btn));
        assertTrue(((android.widget.Button) reg.findViewById(R.id.activity_login_edit_verification_btn)).getText().toString().matches("\\d+s"));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_check, smsCode("13900000031"));
        type(reg, R.id.et_invit, myinvit);
        assertEquals("注册成功", tap(reg, R.id.tv_regist_button));
        assertTrue(Screens.next(1000) instanceof MainActivity);
        assertTrue(reg.isFinishing());
        // Both Register and the Login underneath it finish once Main opens.
        assertTrue(login.isFinishing());
        JSONObject w = new JSONObject(Screens.hook("/standin/hook/worker?phone=13900000031"));
        assertEquals(inviter, w.getString("invitedby"));
        assertEquals(w.getString("wuid"), Utils.getShareString("wuid"));
    }

    @Test
    public void agreementLinksOpenThePagesAndDeclineCloses() throws Exception {
        Activity reg = openRegister(LoginTest.openLogin());
        reg.findViewById(R.id.fuwuxieyi).performClick();
        // Each agreement link opens a page whose title and asset URL are compared as a single
        // string.
        assertEquals("注册协议 file:///android_asset/worker_agreement.html", WelcomeTest.page(100));
        reg.findViewById(R.id.fuwuxieyi_priv).performClick();
        assertEquals("隐私政策 file:///android_asset/w_priv.html", WelcomeTest.page(100));
        // Declining the agreement dialog finishes Register.
        Screens.dialog().findViewById(R.id.custom_dialog_cancel).performClick();
        assertTrue(reg.isFinishing());
    }

    @Test
    public void registerChecksAndRefusals() throws Exception {
        Screens.newWorker("13900000032");
        Activity reg = openRegister(LoginTest.openLogin());
        agree();
        type(reg, R.id.et_phone, "1390000003");
        assertEquals("手机号码有误", tap(reg, R.id.activity_login_edit_verification_btn));
        assertEquals("手机号码有误", tap(reg, R.id.tv_regist_button));
        LoginTest.offline(() -> reg.findViewById(R.id.tv_regist_button).performClick());
        assertEquals("请检查当前网络状态", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_phone, "13900000033");
        type(reg, R.id.et_password, "abc12");
        assertEquals("密码不能少于6位", tap(reg, R.id.tv_regist_button));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_check, "123");
        assertEquals("请填写4位验证码", tap(reg, R.id.tv_regist_button));
        type(reg, R.id.et_check, "1234");
        assertEquals("验证码无效", tap(reg, R.id.tv_regist_button));
        type(reg, R.id.et_phone, "13900000032");
        assertEquals("手机号已存在，请直接登录", tap(reg, R.id.tv_regist_button));

        // Sends five SMS requests for 13900000033 straight to the server, so the app's next code
        // request for that number is refused with the daily-limit toast.
        String sms = "/ixxd/interface/sendsms.php?apptype=2&phonestr="
                + URLEncoder.encode(Utils.entry_ver_getstr("13900000033", "123456", "6788", "SIGN_KEY_PLACEHOLDER"), "UTF-8");
        for (int i = 0; i < 5; i++) Screens.hook(sms);
        type(reg, R.id.et_phone, "13900000033");
        assertEquals("发送失败今天的短信已达5条", tap(reg, R.id.activity_login_edit_verification_btn));
    }
}
