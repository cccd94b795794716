/*
 * Exercises the payment screens under Robolectric: the overview, top-up and withdrawal through the
 * charge screen, and binding and unbinding a wallet account and cards. Each test registers a user
 * on the backend and logs in through the login screen. Some tests then seed the local payment
 * database through PaymentOperDb or the app database before opening screens. Screens opened for a
 * result are chained with open and handed back with back, innermost first. Balances are checked
 * both on screen and in the local database.
 */
package com.synoria.account;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.synoria.StartApp;
import com.synoria.db.DbUtilDao;
import com.synoria.db.PaymentOperDb;
import com.synoria.taxi.activitys.*;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.trip.R;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static com.synoria.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Drops the app's static database handle before each test, so balances and payment modes saved
     * locally by an earlier test are not read.
     */
    @Before
    public void freshPhone() throws Exception {
        Accounts.freshPhone();
    }

    /** The position of the row of a payment-mode list that shows this text, -1 when none does. */
    private static int position(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter instead of reading on-screen children, so
            // rows outside the visible part of the list are found too.
            View row = list.getAdapter().getView(i, null, list);
            // A row is either a bare TextView or a layout holding a name view, and the name text
            // is read from whichever the adapter builds.
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.name);
            // Matches by substring, so a masked number such as four digits after asterisks matches
            // a row whose text holds more.
            if (name.getText().toString().contains(shown)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void overviewShowsMilesAndBalance() throws Exception {
        long id = register("2025550201", "Max", "secret21");
        // Miles are uploaded to the backend before login, so the overview loads 120 from the
        // server.
        post(VersionDef.SERVICEURL + "upLoadMiles", "{\"userId\":" + id + ",\"miles\":120,\"milesType\":2}");
        UserAccountActivity hub = hub("2025550201", "secret21");
        // The balance is written to the local database after login and read when the overview
        // opens. It shows as 12.5 followed by the price unit for 2.
        PaymentOperDb.getInstance().upDateBalance(id, 12.5f, 1);
        MyPaymentActivity overview = open(hub.findViewById(R.id.rl_payment), MyPaymentActivity.class);
        assertEquals("120", text(overview, R.id.miles_content));
        assertEquals("12.5 " + UnitConvert.getPriceUnit(2), text(overview, R.id.txt_balance));
        click(overview, R.id.rl_promo);
        // The promo row opens no screen and only shows the not-supported toast, so the coupon
        // screen is launched directly.
        assertEquals(string("sBuyNotSupport"), toast());
        MyCouponActivity coupons = launch(MyCouponActivity.class);
        assertEquals(string("sPromoCode"), text(coupons, com.common.utils.R.id.top_bar_title));
    }

    @Test
    public void topUpWithACardBoundWhileChoosing() throws Exception {
        long id = register("2025550202", "Ned", "secret22");
        hub("2025550202", "secret22");
        BalanceActivity balance = launch(BalanceActivity.class);
        // A newly registered user starts with a zero balance, shown as 0.0.
        assertEquals("0.0", text(balance, R.id.txt_balance));
        ChargeActivity charge = open(balance.findViewById(R.id.charge_layout), ChargeActivity.class);
        type(charge, R.id.enter_pay, "10.1");
        click(charge, R.id.charge_btn);
        // Charging before any payment mode is chosen is refused with the select-card toast.
        assertEquals(string("sSelectBankCard"), toast());

        PaymentModeSelectActivity select = open(charge.findViewById(R.id.payment_layout), PaymentModeSelectActivity.class);
        // While topping up, the balance itself is not offered as a payment mode.
        assertFalse(StartApp.texts(select).toString().contains(string("sBalance")));
        PaymentModeSettingActivity setting = open(select.findViewById(R.id.layout_add), PaymentModeSettingActivity.class);
        CreditCardBindActivity card = open(setting.findViewById(R.id.layout_visacard), CreditCardBindActivity.class);
        // Fields are typed in order, and the card is tried twice along the way. After index 5 the
        // month is still 13. After index 6 the month is 08 but the number has 12 digits. The last
        // entry sets a 16-digit number, which the form groups in fours.
        String[] fields = {"Ned", "Stark", "13", "29", "123", "411111111111", "08", "4111111111113456"};
        int[] ids = {R.id.firstNameEt, R.id.LastNameEt, R.id.monthEt, R.id.yearEt, R.id.codeEt, R.id.cardEt, R.id.monthEt, R.id.cardEt};
        for (int i = 0; i < fields.length; i++) {
            type(card, ids[i], fields[i]);
            if (i == 5 || i == 6) { // month 13, then a card number of 12 digits
                card.addCard(null);
                assertEquals(string("sWrongCardInfor"), toast());
            }
        }
        assertEquals("4111 1111 1111 3456", text(card, R.id.cardEt));
        // Called directly with a null view, as the add button's handler would call it. This saves
        // the valid card locally.
        card.addCard(null);
        java.lang.reflect.Field code = CreditCardBean.class.getDeclaredField("securityCode");
        code.setAccessible(true);
        assertEquals("the security code is not kept", 0, code.getInt(DbUtilDao.getDb().findFirst(CreditCardBean.class)));
        // Results go back innermost first, card to setting, setting to select, select to charge,
        // so the charge screen ends up showing the new card.
        back(setting, card);
        back(select, setting);
        back(charge, select);
        assertEquals(string("sVisaCard"), text(charge, R.id.payment_name));
        assertEquals("**** 3456", text(charge, R.id.payment_num));
        click(charge, R.id.charge_btn);
        // The top-up finishes the charge screen at once. Resuming the balance screen makes it show
        // the new balance.
        assertTrue(charge.isFinishing());
        resume(balance);
        assertEquals("10.1", text(balance, R.id.txt_balance));

        charge = open(balance.findViewById(R.id.charge_layout), ChargeActivity.class);
        select = open(charge.findViewById(R.id.payment_layout), PaymentModeSelectActivity.class);
        ListView modes = (ListView) select.findViewById(R.id.pay_model_list);
        assertTrue("the bound card is kept and offered", position(modes, "**** 3456") >= 0);
        // Clicks the item layout inside a fresh row view for the second mode. position must find
        // that row for getView to get a valid index.
        modes.getAdapter().getView(position(modes, string("sWeChatPay")), null, modes).findViewById(R.id.item_layout).performClick();
        back(charge, select);
        assertEquals(string("sWeChatPay"), text(charge, R.id.payment_name));
        type(charge, R.id.enter_pay, "20.2");
        click(charge, R.id.charge_btn);
        resume(balance);
        // counted in cents: 10.1 + 20.2 shows as 30.3, not as the float sum 30.300001
        assertEquals("30.3", text(balance, R.id.txt_balance));
        // The local database value must be exactly 30.3f as well, not only the displayed text.
        assertEquals(30.3f, PaymentOperDb.getInstance().getBalance(id), 0f);
    }

    @Test
    public void withdrawalIsRefusedBeyondTheBalance() throws Exception {
        long id = register("2025550203", "Oda", "secret23");
        hub("2025550203", "secret23");
        // what an earlier taxi ride paid by Orange Cash left behind: the account as default and a balance
        OrangePayBean account = new OrangePayBean();
        // The same account number and style 8 are stored both as a bound mode and as the default,
        // so the withdraw screen preselects it.
        account.setUserId(id);
        account.setStyle(8);
        account.setAccountNumber("77001234");
        PaymentOperDb.getInstance().addPaymentToLocalDB(account);
        DefaultPaymentModeBean mode = new DefaultPaymentModeBean();
        mode.setUserId(id);
        mode.setStyle(8);
        mode.setAccountNumber("77001234");
        PaymentOperDb.getInstance().updateDefualtPayment(mode);
        // Two credits of 0.1 and 0.2 must add up to exactly 0.3, as the screen text below checks.
        PaymentOperDb.getInstance().upDateBalance(id, 0.1f, 1);
        PaymentOperDb.getInstance().upDateBalance(id, 0.2f, 1);

        BalanceActivity balance = launch(BalanceActivity.class);
        // The withdraw row opens the same charge screen, which here shows the balance with its
        // unit and the default mode.
        ChargeActivity out = open(balance.findViewById(R.id.get_money), ChargeActivity.class);
        assertEquals("0.3 " + UnitConvert.getPriceUnit(2), text(out, R.id.txt_balance));
        assertEquals(string("sOrangeCash"), text(out, R.id.payment_name));
        type(out, R.id.enter_pay, "0.31");
        click(out, R.id.charge_btn);
        // 0.31 is one cent above the 0.3 balance, so it is refused and the screen stays open.
        // Exactly 0.3 is then accepted and leaves 0.0.
        assertEquals(string("sBalanceNotEnough"), toast());
        assertFalse(out.isFinishing());
        type(out, R.id.enter_pay, "0.3");
        click(out, R.id.charge_btn);
        assertTrue(out.isFinishing());
        resume(balance);
        assertEquals("0.0", text(balance, R.id.txt_balance));
    }

    @Test
    public void orangeCashIsBoundListedAndUnbound() throws Exception {
        long id = register("2025550204", "Pia", "secret24");
        hub("2025550204", "secret24");
        PaymentModeSettingActivity setting = launch(PaymentModeSettingActivity.class);
        OrangePayBindActivity bind = open(setting.findViewById(R.id.layout_orange_pay), OrangePayBindActivity.class);
        assertEquals(string("sOrangeCash"), text(bind, com.common.utils.R.id.top_bar_title));
        click(bind, R.id.btnAddWallet);
        // An empty account number keeps the bind screen open.
        assertFalse(bind.isFinishing());
        type(bind, R.id.accountNumberEt, "77004242");
        click(bind, R.id.btnAddWallet);
        assertTrue(bind.isFinishing());
        resume(setting);
        ListView list = (ListView) setting.findViewById(R.id.mListView);
        assertTrue(PaymentOperDb.getInstance().hasBindPaymentMode(id));
        bind = open(setting.findViewById(R.id.layout_orange_pay), OrangePayBindActivity.class);
        type(bind, R.id.accountNumberEt, "77004242");
        click(bind, R.id.btnAddWallet);
        // Binding the same number again is refused: the screen stays open and the user still has a
        // single payment row.
        assertFalse(bind.isFinishing());
        assertEquals(1, PaymentOperDb.getInstance().getAllPayment(id).size());

        // The list shows the account as its last four digits after asterisks. Clicking that row
        // opens the info screen with the full number.
        int at = position(list, "**** 4242");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        CreditCardInfoActivity info = next(CreditCardInfoActivity.class);
        assertEquals("77004242", text(info, R.id.cardNumTv));
        click(info, R.id.unBind);
        // Confirms in the dialog that the unbind button opened. The info screen then finishes, and
        // the row leaves the list once the setting screen resumes.
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
        assertTrue(info.isFinishing());
        resume(setting);
        assertFalse(PaymentOperDb.getInstance().hasBindPaymentMode(id));
        // The list view is looked up again after resume, and position returns -1 because no row
        // shows the number any more.
        assertEquals(-1, position((ListView) setting.findViewById(R.id.mListView), "**** 4242"));
    }

    @Test
    public void aMasterCardIsUnbound() throws Exception {
        long id = register("2025550205", "Uli", "secret25");
        hub("2025550205", "secret25");
        // Saves a card of style 9 straight into the app database, with no binding screen, so the
        // list finds it there.
        com.synoria.taxi.bean.CreditCardBean card = new com.synoria.taxi.bean.CreditCardBean();
        card.setUserId(id);
        card.setStyle(9);
        card.setCardNum("5555555555554444");
        com.synoria.db.DbUtilDao.getDb().save(card);
        PaymentModeSettingActivity setting = launch(PaymentModeSettingActivity.class);
        ListView list = (ListView) setting.findViewById(R.id.mListView);
        int at = position(list, "**** 4444");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        CreditCardInfoActivity info = next(CreditCardInfoActivity.class);
        click(info, R.id.unBind);
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
        // Holds right after confirming, without resuming the setting screen, so the local row is
        // removed during the dialog click itself.
        assertFalse(PaymentOperDb.getInstance().hasBindPaymentMode(id));
    }
}
