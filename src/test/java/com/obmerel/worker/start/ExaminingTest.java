/*
 * Drives the worker's review state and fee screen under Robolectric. Each test first sets a
 * worker's review record through a hook query, then checks what the screen shows and where its
 * buttons lead. The shown helper joins the title with either the fee row or the state text into
 * one pipe-separated string, so each test compares a single value. The pay helper taps a payment
 * method and then the pay button, and returns the latest toast. The open helper builds the screen
 * directly from extras given as name/value pairs, and the @After method resets Receiver once each
 * test ends.
 */
package com.obmerel.worker.start;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.socktest.Receiver;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The review state and fees screen: the state with its cause and the edit button, each fee with its amount, paying through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExaminingTest {
    /**
     * The review argument is appended to the query without changes. Callers therefore pass pairs
     * that are already joined, such as "state=1&once=1&jfee=30", and URL-encode any non-ASCII
     * value themselves, as the failure-cause test does.
     */
    static JSONObject worker(String phone, String review) throws Exception {
        JSONObject w = Screens.newWorker(phone);
        Screens.hook("/standin/hook/review?wuid=" + w.getString("wuid") + "&" + review);
        return w;
    }

    static String text(Activity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    /** Title, amount and explanation, or the state when no amount shows. */
    static String shown(Activity a) {
        // The branch depends on whether the fee row is shown. With a 30 fee the result is
        // "审核状态|30元|…". With no fee row it is the title and then the state text, for example
        // "审核状态|审核失败\n照片不清晰".
        return text(a, R.id.base_title_txt) + "|" + (a.findViewById(R.id.antecedentmoney_linearLayout1).isShown()
                ? text(a, R.id.antecedent_money_number) + "|" + text(a, R.id.antecedent_explain) : text(a, R.id.tv_check_state));
    }

    /** Pays with Alipay or WeChat and lets the billing stand-in's answer and the state reply in; the toast. */
    static String pay(Activity a, boolean wx) throws Exception {
        // The method must be chosen before the pay button is pressed. The toast is read only after
        // Screens.run(800) has let the replies arrive.
        a.findViewById(wx ? R.id.antecedentmoneyactivity_pay_wx : R.id.antecedentmoneyactivity_pay_ali).performClick();
        a.findViewById(R.id.antecedent_money_button).performClick();
        Screens.run(800);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void reviewFailedShowsTheCauseAndEditOpensTheProfile() throws Exception {
        Screens.startAs(worker("13910000011", "state=3&once=3&cause=" + java.net.URLEncoder.encode("照片不清晰", "UTF-8")));
        Activity e = Screens.next(5000);
        assertTrue(String.valueOf(e), e instanceof ExaminingActivity);
        assertEquals("审核状态|审核失败\n照片不清晰", shown(e));
        // On a failed review the pay block is hidden and only the edit button is offered.
        assertTrue(!e.findViewById(R.id.antecedentmoney_paylinear).isShown() && e.findViewById(R.id.tv_edit).isShown());
        e.findViewById(R.id.tv_edit).performClick();
        Activity p = Screens.next(3000);
        Screens.run(500);
        // The edit button starts the next screen with the "updatemessage" extra set to true. That
        // screen must still be running after the 500 ms run.
        assertTrue(p.getIntent().getBooleanExtra("updatemessage", false) && !p.isFinishing());
    }

    @Test
    public void verificationFeeUnpaidThenPaidOnce() throws Exception {
        Activity main = Screens.startAs(worker("13910000012", "state=1&once=1&jfee=30"));
        main.findViewById(R.id.tv_rank).performClick();
        Activity e = Screens.next(3000);
        assertEquals("审核状态|30元|审核通过后每单收取2元信息服务费", shown(e));
        // The first payment is answered as unpaid, so the state text and the pay block stay as
        // they were. After PayTask.answerPaidOnce(), the next payment (here by WeChat) toasts
        // success and the pay block disappears.
        assertEquals("支付未完成", pay(e, false));
        assertEquals("资料审核已通过", text(e, R.id.tv_check_state));
        assertTrue(e.findViewById(R.id.antecedentmoney_paylinear).isShown());
        PayTask.answerPaidOnce();
        assertEquals("支付成功", pay(e, true));
        assertTrue(!e.findViewById(R.id.antecedentmoney_paylinear).isShown());
    }

    @Test
    public void eachFeeShowsItsAmount() throws Exception {
        Activity main = Screens.startAs(worker("13910000013", "state=1&once=1"));
        main.findViewById(R.id.tv_rank).performClick();
        Activity e = Screens.next(3000);
        Screens.run(500);
        // The hook gives state 1 and no jfee. With these the screen shows 300 with the
        // per-dial-order explanation and hides the review-result block.
        assertEquals("在线缴费|300元|拨号订单每次收取5元信息服务费", shown(e));
        assertTrue(!e.findViewById(R.id.antecedentmoney_checkreslinear).isShown());
        // Each open call passes extras as alternating names and values. The amount shown is that
        // extra's value with "元" added, and the advertfee text is built from advertcity and
        // advertdaynum.
        assertEquals("在线缴费|12.5元|您的账户余额为负，请充值补足后再接单", shown(open("chongzhi", "12.5")));
        assertEquals("在线缴费|60元|余额不足，请预存接单点击费", shown(open("dianjifee", "60")));
        assertEquals("在线缴费|300元|首页推广费：北京，推广10天", shown(open("advertfee", "300", "advertcity", "北京", "advertdaynum", "10")));
    }

    @Test
    public void dialFeeOfAWorkerWithoutTheAnnualFeeOpensThePaymentInsteadOfTheCall() throws Exception {
        Activity main = Receiver.startInConfirmMode("13910000014");
        Receiver.place("空调不制冷", "");
        main.findViewById(R.id.rb_newscenter).performClick();
        Receiver.row(main, "空调不制冷").mOrderBtn.performClick();
        Receiver.press(R.id.custom_dialog_ensure); // the risk notice
        // The button reading "等待选人" shows the order was taken. A second tap on the same button
        // then opens the fee screen asking for 5 rather than starting a call.
        assertTrue(Receiver.until(() -> Receiver.row(main, "空调不制冷").mOrderBtn.getText().toString().startsWith("等待选人")));
        Receiver.row(main, "空调不制冷").mOrderBtn.performClick();
        assertEquals("在线缴费|5元|拨号订单每次收取5元信息服务费", shown(Screens.next(3000)));
    }

    @After
    public void closeReceiver() throws Exception {
        // Runs after every test, including tests that never touch Receiver, so Receiver state
        // cannot carry into the next test.
        Receiver.reset();
    }

    /** ExaminingActivity with the extras a fee's caller puts. */
    static Activity open(String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExaminingActivity.class);
        // Extras are read in pairs. An odd count makes extras[k + 1] throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(ExaminingActivity.class, i).setup().get();
    }
}
