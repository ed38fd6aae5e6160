/*
 * Tests paying through the UI against the local payment gate: the confirmation's sums and
 * commission, what the gate records, the receipt screen and check code, the archive and cash
 * totals, SMS delivery, error texts, and how screens come back after the activity is recreated.
 * Each test starts from Gate.reset and a fresh demo login, then walks the menu by row positions
 * such as 0, 0. lastPaid reads the newest payment the gate recorded, and the Payment request is
 * also driven directly to check how gate status codes become texts.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gate.PaymentGate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalvolia.app3.Requests.Payment;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PaymentGate gate;

    @Before
    public void setUp() throws Exception {
        gate = Gate.reset();
        controller = Gate.demo();
        main = controller.get();
    }

    /**
     * Newest payment the gate recorded; a test must pay at least once before calling it.
     */
    private PaymentGate.Paid lastPaid() {
        return gate.payments.get(gate.payments.size() - 1);
    }

    @Test
    public void paymentIsSentArchivedAndShownWithItsCheckCode() throws Exception {
        // Path 0, 0 is the first entry of the first group.
        ContinuePayment confirmation = Gate.confirm(main, "501234567", "100", 0, 0);
        View view = confirmation.getView();
        assertEquals("501234567", Gate.value(view, R.id.user_data_list, 0));
        // Rows are account, entered sum, commission and the sum passed on: with 100 entered the
        // commission is 2.0, and 100 - 2 gives 98.0.
        assertEquals("100.0", Gate.value(view, R.id.user_data_list, 1));
        assertEquals("2.0 грн", Gate.value(view, R.id.user_data_list, 2));
        assertEquals("98.0 грн", Gate.value(view, R.id.user_data_list, 3));

        view.findViewById(R.id.payment_button).performClick();
        View receipt = Gate.paid(main).getView();

        assertEquals("Платеж принят в обработку", ((TextView) receipt.findViewById(R.id.title_label)).getText());
        // The receipt number sent is one above the point's stored receipt counter.
        assertEquals(CommonOperations.pointModel.receipt + 1, lastPaid().receipt);
        assertEquals("" + lastPaid().receipt, Gate.value(receipt, R.id.listView, 0));
        String code = Gate.value(receipt, R.id.listView, 1);
        // The check code on the receipt decodes back to the demo point id 42.
        assertEquals(42, new PaymentCheckCode(code).GetPointId());
        assertEquals("501234567", lastPaid().account);
        // The gate records cash in hundredths, so 100.0 arrives as 10000.
        assertEquals(10000, lastPaid().cash);
        assertEquals(1, CommonOperations.archiveList.size());
        assertTrue(CommonOperations.archiveList.get(0).endsWith("\n Сумма: 100.0 грн"));
        // The totals split the cash: 98 counted as collected, 2 as commission, and the full 100 as
        // cash taken.
        assertEquals(98.0f, CommonOperations.totalCollected, 0.001);
        assertEquals(2.0f, CommonOperations.totalComissed, 0.001);
        assertEquals(100.0f, CommonOperations.cashCollected, 0.001);
    }

    @Test
    public void element480IsPaidOnline() throws Exception {
        Gate.confirm(main, "501234567", "100", 0, 2).getView().findViewById(R.id.payment_button).performClick();
        View receipt = Gate.paid(main).getView();
        // Row 2 of the first group is paid online, and its receipt shows a number above 5000
        // instead of the local counter.
        assertTrue(lastPaid().online);
        assertEquals("Платеж принят в обработку", ((TextView) receipt.findViewById(R.id.title_label)).getText());
        assertTrue(Integer.parseInt(Gate.value(receipt, R.id.listView, 0)) > 5000);
    }

    @Test
    public void sendMaskSendsTheWholeMaskedAccount() throws Exception {
        Gate.confirm(main, "501234567", "100", 0, 1).getView().findViewById(R.id.payment_button).performClick();
        Gate.paid(main);
        // This element has a send mask, so the gate receives the account formatted through it,
        // prefix and separators included, not the typed digits.
        assertEquals("+38(050)123-45-67", lastPaid().account);
    }

    @Test
    public void smsBlockPaysAndSendsTheCheckCode() throws Exception {
        View view = Gate.confirm(main, "501234567", "100", 0, 0).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.sms_layout).getVisibility());
        EditText phone = view.findViewById(R.id.phone_field);
        // Five digits are too few for a phone, so an alert is shown instead of paying.
        Gate.type(phone, "12345");
        view.findViewById(R.id.sms_pay_button).performClick();
        assertEquals("Введите телефон", Gate.alertMessage());

        CommonOperations.alertDialog = null;
        Gate.type(phone, "0501112233");
        view.findViewById(R.id.sms_pay_button).performClick();
        // Ten digits pass; the payment goes through and the code read from the paid screen must
        // appear in the SMS text.
        String code = Gate.value(Gate.paid(main).getView(), R.id.listView, 1);
        String sms = "SMS 0501112233: Код платежа: " + code + " Ваш чек на сайте www.receipts-ua.example";
        // The SMS reaches the gate after the paid screen shows, so it is waited for.
        Gate.waitFor(() -> gate.messages.contains(sms));
    }

    @Test
    public void smsBlockSendsNoCodeForAPaymentThatFailed() throws Exception {
        // With 505 on the online element the gate rejects the payment and the app shows its
        // sending error.
        View view = Gate.confirm(main, "501234567", "505", 0, 2).getView();
        Gate.type(view.findViewById(R.id.phone_field), "0509998877");
        view.findViewById(R.id.sms_pay_button).performClick();
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        assertEquals("Ошибка отправки платежа", Gate.alertMessage());
        // Gives any SMS request time to reach the gate before checking that none names this phone.
        Thread.sleep(500);
        assertTrue(gate.messages.stream().noneMatch(message -> message.contains("0509998877")));
    }

    @Test
    public void unreachableGateIsReportedAndTheNextPaymentKeepsItsReceiptAndCents() throws Exception {
        Gate.pay(main);
        // Returns to the menu so the next confirm starts from the root.
        Gate.paid(main).getView().findViewById(R.id.main).performClick();
        int receipt = lastPaid().receipt;
        View view = Gate.confirm(main, "501234567", "9.95", 0, 0).getView();
        // Nothing listens on localhost port 1, so the connection fails and the network error text
        // is shown.
        CommonOperations.baseUrl = "localhost:1";
        view.findViewById(R.id.payment_button).performClick();
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        assertEquals("Ошибка отправки данных на сервер!!!", Gate.alertMessage());

        CommonOperations.baseUrl = "localhost:" + gate.port();
        // Retries from the same confirmation: the failed send used no receipt number, and 9.95
        // arrives as 995 hundredths with no rounding loss.
        view.findViewById(R.id.payment_button).performClick();
        Gate.paid(main);
        assertEquals(receipt + 1, lastPaid().receipt);
        assertEquals(995, lastPaid().cash);
    }

    @Test
    public void screensComeBackWhenTheActivityIsRecreated() throws Exception {
        Gate.open(main, 0, 0);
        // Each recreation below must restore the screen shown before it: payment, confirmation,
        // paid screen and archive detail.
        main = controller.recreate().get();
        PaymentScreen screen = Gate.shown(main, R.id.nav_fragment);
        assertEquals("Киевстар", ((TextView) screen.getView().findViewById(R.id.menu_name)).getText());

        Gate.typeAccount(screen, "501234567");
        Gate.typeCash(screen, "100");
        screen.getView().findViewById(R.id.next_step).performClick();
        Gate.waitFor(() -> Gate.shown(main, R.id.nav_fragment) instanceof ContinuePayment);
        main = controller.recreate().get();
        View confirmation = Gate.shown(main, R.id.nav_fragment).getView();
        assertEquals("98.0 грн", Gate.value(confirmation, R.id.user_data_list, 3));

        confirmation.findViewById(R.id.payment_button).performClick();
        String code = Gate.value(Gate.paid(main).getView(), R.id.listView, 1);
        main = controller.recreate().get();
        assertEquals(code, Gate.value(Gate.paid(main).getView(), R.id.listView, 1));

        main.switchTab(2);
        // Tab 2 holds the archive; tapping its first row shows the details, whose row 5 holds the
        // check code.
        Gate.click(Gate.shown(main, R.id.archive_fragment).getView().findViewById(R.id.listView), 0);
        main = controller.recreate().get();
        assertEquals(code, Gate.value(Gate.shown(main, R.id.archive_fragment).getView(), R.id.listView, 5));
    }

    @Test
    public void paidScreenLeadsBackToTheMenuOrToTheSearch() throws Exception {
        String code = Gate.pay(main);
        // The check-status button switches to tab 1 and puts the check code into its search field.
        Gate.paid(main).getView().findViewById(R.id.check_status).performClick();
        assertEquals(1, main.tabHost.getCurrentTab());
        assertEquals(code, ((TextView) main.findViewById(R.id.number_text)).getText().toString());

        main.switchTab(0);
        Gate.pay(main);
        Gate.paid(main).getView().findViewById(R.id.main).performClick();
        Navigation root = Gate.shown(main, R.id.nav_fragment);
        assertEquals("Меню", ((TextView) root.getView().findViewById(R.id.heder_text)).getText());
    }

    @Test
    public void gateStatusCodesBecomeTexts() throws Exception {
        List<String> texts = new ArrayList<>();
        // Collects one text per reply: the second item of a success list or the message of an
        // error.
        OnTaskCompledWIthItems listener = new OnTaskCompledWIthItems() {
            public void getItems(List<String> items) { texts.add(items.get(1)); }
            public void onTaskCompleted(String req) { }
            public void saveString(String key, String val) { }
            public void showMessage(String msg) { texts.add(msg); }
        };
        String time = CommonOperations.getFormattedDate(new Date(), " ");
        // An unknown element, a too-short account, a sum the gate refuses, then check code 902
        // again, which is reported as a duplicate although its first use was refused.
        new Payment(listener, false, "999", "501234567", 100, time, "900", new Date()).execute();
        new Payment(listener, false, "101", "12", 100, time, "901", new Date()).execute();
        new Payment(listener, false, "101", "501234567", 5000, time, "902", new Date()).execute();
        new Payment(listener, false, "101", "501234567", 100, time, "902", new Date()).execute();
        Gate.waitFor(() -> texts.size() == 4);
        assertEquals(List.of("Неверный элемент платежей", "Неверные реквизиты получателя",
                "Неверная сумма платежа", "Дублирование номера чека"), texts);
    }

    @Test
    public void checkCodeKeepsThePointAndTheTime() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.MONTH, Calendar.MARCH);
        time.set(Calendar.DAY_OF_MONTH, 5);
        time.set(Calendar.HOUR_OF_DAY, 14);
        time.set(Calendar.MINUTE, 7);
        time.set(Calendar.SECOND, 9);
        // Generate packs the time and the point id into one number; parsing its decimal form gives
        // both back, with the time exact to the second.
        long value = new PaymentCheckCode().Generate(time.getTime(), 42);
        PaymentCheckCode code = new PaymentCheckCode("" + value);
        assertEquals(42, code.GetPointId());
        assertEquals(time.getTimeInMillis() / 1000, code.GetDate().getTime() / 1000);
        // Formatted day.month.year hour:minute:second, so March 5 at 14:07:09 becomes 05.03.<year>
        // 14:07:09.
        assertEquals("05.03." + time.get(Calendar.YEAR) + " 14:07:09", code.GetFormattedDate());
    }
}
