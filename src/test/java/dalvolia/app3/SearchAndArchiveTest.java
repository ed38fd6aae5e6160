/*
 * Tests the search tab, which asks the gate about a payment by its check code, and the archive
 * tab, which lists this session's payments. Answers arrive asynchronously as an alert, and
 * PaymentCheckCode turns a code back into the time the gate is asked about.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAndArchiveTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Gate.reset();
        main = Gate.demo().get();
    }

    /**
     * Returns one search's alert text; clearing alertDialog afterwards lets a later waitFor in the
     * same test wait for a fresh dialog instead of passing at once.
     */
    private String search(String code) throws InterruptedException {
        main.switchTab(1);
        SearchFragment search = Gate.shown(main, R.id.search_fragment);
        Gate.type(search.getView().findViewById(R.id.number_text), code);
        search.getView().findViewById(R.id.search_button).performClick();
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        String message = Gate.alertMessage();
        CommonOperations.alertDialog = null;
        return message;
    }

    @Test
    public void searchTellsWhatTheGateKnowsOfTheCode() throws Exception {
        String code = Gate.pay(main);
        String time = new PaymentCheckCode(code).GetFormattedDate();
        String found = search(code);
        // PaymentGate.find echoes the PayTime it was sent, so the time formatted from the code
        // must equal the time the payment was recorded with.
        assertTrue(found, found.matches("Платеж №\\d+ от " + time + " на сумму 100.0 принят"));

        // A code generated for an hour ago names a time with no recorded payment, so the gate
        // answers not found with that same formatted time.
        String none = "" + new PaymentCheckCode().Generate(new Date(System.currentTimeMillis() - 3600000), 42);
        assertEquals("Платеж от " + new PaymentCheckCode(none).GetFormattedDate() + " не найден", search(none));

        assertEquals("Введите номер платежа", search(""));
    }

    @Test
    public void unreachableGateIsReported() throws Exception {
        // Nothing listens on port 1, so sending fails and the app shows its send-error alert.
        CommonOperations.baseUrl = "localhost:1";
        assertEquals("Ошибка отправки данных на сервер!!!", search("1"));
    }

    @Test
    public void paymentAfterASearchTakesTheNextReceiptNumber() throws Exception {
        Gate.pay(main);
        int receipt = CommonOperations.lastReceipt.receiptNumber;
        // A search in between must not use up a receipt number: the next payment takes exactly the
        // previous receipt plus one.
        search("1");
        main.switchTab(0);
        Gate.pay(main);
        assertEquals(receipt + 1, CommonOperations.lastReceipt.receiptNumber);
        assertEquals("Платеж принят в обработку",
                ((TextView) Gate.paid(main).getView().findViewById(R.id.title_label)).getText());
    }

    @Test
    public void archiveListsNewestFirstAndOpensAPayment() throws Exception {
        Gate.pay(main);
        Gate.paid(main).getView().findViewById(R.id.main).performClick();
        Gate.confirm(main, "501234567", "200", 0, 0).getView().findViewById(R.id.payment_button).performClick();
        String code = Gate.value(Gate.paid(main).getView(), R.id.listView, 1);

        main.switchTab(2);
        View archive = Gate.shown(main, R.id.archive_fragment).getView();
        assertEquals("Общая сумма платежей: 294.0 грн", ((TextView) archive.findViewById(R.id.total_paid)).getText());
        ListView list = archive.findViewById(R.id.listView);
        // Row 0 is the 200 payment made last, so the archive lists newest first.
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.payment_set);
        assertTrue(newest.getText().toString().endsWith("\n Сумма: 200.0 грн"));

        Gate.click(list, 0);
        View operation = Gate.shown(main, R.id.archive_fragment).getView();
        assertEquals("Киевстар", Gate.value(operation, R.id.listView, 0));
        assertEquals("200.0 грн", Gate.value(operation, R.id.listView, 2));
        assertEquals(code, Gate.value(operation, R.id.listView, 5));

        // The check button moves to the search tab with this payment's code already typed in its
        // field.
        operation.findViewById(R.id.check_payment_button).performClick();
        assertEquals(1, main.tabHost.getCurrentTab());
        assertEquals(code, ((EditText) main.findViewById(R.id.number_text)).getText().toString());
    }
}
