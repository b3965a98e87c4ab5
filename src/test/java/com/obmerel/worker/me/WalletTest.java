/*
 * Drives the wallet screens end to end. A hook call sets a worker's balance, the Me tab's first
 * row opens WalletUI, and its button leads either to the withdrawal form ConfirmKitActivity or to
 * ExaminingActivity, depending on the balance. The first test walks one bank-card form through
 * each validation toast, then a wrong-password and a correct-password submission confirmed through
 * dialogs, then an Alipay withdrawal after the balance is hooked again with cardtype=2. Each
 * outcome is checked against the statement fetched with the worker's wuid and token. The second
 * test covers a negative balance, the top-up extras, and the rule and statement pages, whose
 * WebView content is fetched by hand.
 */
package com.obmerel.worker.me;

import static com.obmerel.worker.me.MeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.*;
import com.obmerel.worker.activity.*;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.utils.ConstantUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The wallet: balance and withdrawal state, withdrawal to a bank card or Alipay, top-up of a debt, rule and statement pages. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /** Fills the withdrawal form (null leaves a field as it is), taps 确认提现; its toast, "" with none. */
    static String fill(Activity k, String account, String bank, String amount, String pwd) {
        // Values and ids are parallel arrays: v[n] goes into the EditText with ids[n], so the
        // order account, bank, amount, password must match the parameters.
        String[] v = {account, bank, amount, pwd};
        int[] ids = {R.id.confirm_edt_accounts, R.id.confirm_edt_choosebank, R.id.confirm_edt_money, R.id.confirm_edt_pwd};
        // Null entries are skipped, so earlier text stays in place. A later call can change one
        // field while the rest of the form keeps what previous calls typed.
        for (int n = 0; n < 4; n++) if (v[n] != null) ((EditText) k.findViewById(ids[n])).setText(v[n]);
        // The toast is collected around the click only, so a toast raised while typing (as for the
        // bank name below) is never returned here.
        return toastOf(() -> k.findViewById(R.id.confirm_btn_sure).performClick());
    }

    /**
     * Reads the worker's statement from the server with wuid and token, which is how the tests see
     * whether a withdrawal was recorded.
     */
    static String statement(Accounts.Worker w) throws Exception {
        return Screens.hook("/ixxd/interface/worker_query_mingxi.php?wuid=" + w.wuid + "&token=" + w.token);
    }

    @Test
    public void withdrawToBankCardThenToAlipayWithEachCheck() throws Exception {
        Accounts.Worker w = approved("13940000301");
        // With a balance of 100 the header must read "100", the fetch line must show 100.00 with
        // the 10 minimum, and the withdraw button must be enabled.
        Screens.hook("/standin/hook/balance?wuid=" + w.wuid + "&balance=100");
        Activity main = startMe();
        row(main, 0);
        WalletUI wal = next(WalletUI.class);
        assertEquals("100", text(wal, R.id.tv_wallet_number));
        assertEquals("可提现金额100.00元，满10元可提现", text(wal, R.id.confirm_fetchresult));
        assertTrue(wal.findViewById(R.id.confirm_text).isEnabled());
        wal.findViewById(R.id.confirm_text).performClick();
        Activity k = next(ConfirmKitActivity.class);
        assertEquals("银行卡号", text(k, R.id.confirm_edt_accounts_head));
        // With every field empty the form stops before any field-specific check.
        assertEquals("请完善信息之后再操作！", fill(k, null, null, null, null));
        // A short all-digit account gets its own toast, distinct from the non-digit toast on the
        // next call.
        assertEquals("您提交的账号有误！", fill(k, "6222", null, "50", "pass1234"));
        assertEquals("银行卡号不正确，只能是数字", fill(k, "6222abc0011", null, null, null));
        assertEquals("请输入开户行名称，可拨打银行卡背面的银行客服电话查询", fill(k, "6222020200112233", null, null, null));
        // The card number typed by the previous call is still there; 100.5 is over the 100
        // balance, so the amount check fires.
        assertEquals("金额超出，可提现金额", fill(k, null, "工商银行", "100.5", null));
        assertEquals("请输入正确的提现金额", fill(k, null, null, ".", null));
        // Typing full-width parentheses into the bank name raises the toast from the input itself.
        // The next assertion shows they are stripped, leaving 工商银行北京 as the name used in later
        // dialogs and in the statement.
        assertEquals("不允许输入特殊符号!", toastOf(() -> ((EditText) k.findViewById(R.id.confirm_edt_choosebank)).setText("工商银行（北京）")));
        assertEquals("工商银行北京", text(k, R.id.confirm_edt_choosebank));

        // A valid form shows no toast but opens the confirm dialog. The wrong password is only
        // refused after that dialog is confirmed and pending work runs for 1000 ms.
        assertEquals("", fill(k, null, null, "50", "wrong999"));
        tap(dialog("银行卡号：6222020200112233\n提现：50元\n开户行名称：工商银行北京"), R.id.custom_dialog_ensure);
        Screens.run(1000);
        tap(dialog("提现申请失败！登录密码错误"), R.id.custom_dialog_ensure);
        // The refused attempt left the balance unchanged at 100.00.
        assertTrue(statement(w).contains("当前余额：100.00元"));
        // Only the password changes; account, bank and amount keep the values from earlier calls.
        fill(k, null, null, null, "pass1234");
        tap(dialog("提现将在1-3个工作日内到账"), R.id.custom_dialog_ensure);
        Screens.run(1000);
        tap(dialog("提现申请已成功提交\n提现处理需要一些时间，请耐心等待"), R.id.custom_dialog_ensure);
        // A successful withdrawal finishes the form and the statement gains a line naming bank and
        // card.
        assertTrue(k.isFinishing());
        assertTrue(statement(w).contains("提现至工商银行北京 银行卡 6222020200112233"));
        // Delivering RESULT_CANCELED for the form's request finishes the wallet as well, so the
        // next row tap must open a fresh WalletUI.
        shadowOf(wal).receiveResult(new Intent(wal, ConfirmKitActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(wal.isFinishing());

        // cardtype=2 makes the wallet list the pending bank-card withdrawal and open the form in
        // Alipay mode, with the bank-name row gone.
        Screens.hook("/standin/hook/balance?wuid=" + w.wuid + "&balance=50&cardtype=2");
        row(main, 0);
        wal = next(WalletUI.class);
        assertTrue(text(wal, R.id.confirm_fetchresult).contains("提现50.00元至工商银行北京 银行卡 6222020200112233，处理中"));
        wal.findViewById(R.id.confirm_text).performClick();
        Activity ali = next(ConfirmKitActivity.class);
        assertEquals("支付宝账号", text(ali, R.id.confirm_edt_accounts_head));
        assertEquals(View.GONE, ali.findViewById(R.id.bank_name_ly).getVisibility());
        // "li.ming@" is neither all digits nor a full email address, so it is refused.
        assertEquals("支付宝账号不正确，只能是数字或者邮箱", fill(ali, "li.ming@", null, "20", "pass1234"));
        // Amount 20 and the password stay from the previous call; only the account is replaced.
        fill(ali, "li.ming@example.com", null, null, null);
        tap(dialog("支付宝账号：li.ming@example.com\n提现：20元"), R.id.custom_dialog_ensure);
        Screens.run(1000);
        // Only waits for the success dialog; it is left open.
        dialog("提现申请已成功提交");
        assertTrue(statement(w).contains("提现至支付宝 li.ming@example.com"));
    }

    @Test
    public void debtLeadsToTopUpAndRuleAndStatementPagesOpen() throws Exception {
        Accounts.Worker w = approved("13940000302");
        // A balance of -20 turns the button into 充值. The top-up extra chongzhi is "20.0", the debt
        // as a positive float string.
        Screens.hook("/standin/hook/balance?wuid=" + w.wuid + "&balance=-20");
        row(startMe(), 0);
        WalletUI wal = next(WalletUI.class);
        assertEquals("-20", text(wal, R.id.tv_wallet_number));
        assertEquals("充值", text(wal, R.id.confirm_text));
        assertTrue(wal.findViewById(R.id.confirm_text).isEnabled());
        wal.findViewById(R.id.confirm_text).performClick();
        assertEquals("20.0", started(ExaminingActivity.class).getStringExtra("chongzhi"));
        assertEquals(View.VISIBLE, wal.findViewById(R.id.chongzhi_dianjifee_text).getVisibility());
        wal.findViewById(R.id.chongzhi_dianjifee_text).performClick();
        assertEquals("60", started(ExaminingActivity.class).getStringExtra("dianjifee"));

        wal.findViewById(R.id.fetch_rule).performClick();
        String url = shadowOf((WebView) next(FetchRuleActivity.class).findViewById(R.id.fetch_rule_webview)).getLastLoadedUrl();
        // The rule page loads ConstantUtils.getFetch() with the worker's wuid as the uuid
        // parameter.
        assertEquals(ConstantUtils.getFetch() + "?uuid=" + w.wuid, url);
        // The loaded URL minus its first 16 characters is passed to Screens.hook, and the page
        // must contain 奖励明细.
        assertTrue(Screens.hook(url.substring(16)).contains("奖励明细"));
        wal.findViewById(R.id.fetch_mingxi).performClick();
        Activity st = next(FetchMingxiActivity.class);
        assertEquals("账户明细", text(st, R.id.base_title_txt));
        String body = ReflectionHelpers.getField(st, "postData").toString(); // the WebView's POST body (WebViews don't load here)
        // The same POST body, sent as a query string to the statement URL, must show the -20.00
        // balance.
        assertTrue(Screens.hook(ConstantUtils.getFetchMingxi().substring(16) + "?" + body).contains("当前余额：-20.00元"));
    }
}
