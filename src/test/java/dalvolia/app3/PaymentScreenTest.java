/*
 * Drives the payment screen in Robolectric: each test opens a service through Gate.open by menu
 * indexes, types an account and an amount, then reads labels, alerts or the next fragment. Checks
 * that go to the gate finish asynchronously and are polled with Gate.waitFor, while checks made on
 * the screen itself are read right after the click. Assertions read static CommonOperations
 * fields, so each test starts from Gate.reset and a newly built MainActivity.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Gate.reset();
        main = Gate.demo().get();
    }

    /**
     * getText is turned into a String because the view may hold a styled CharSequence, which would
     * not equal a String literal in assertEquals.
     */
    static String text(PaymentScreen screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * Types first, so the label read back is the commission for this amount; the label id keeps
     * its own spelling.
     */
    static String commission(PaymentScreen screen, String amount) {
        Gate.typeCash(screen, amount);
        return text(screen, R.id.comission_label);
    }

    @Test
    public void maskedAccountAndAmountGoThroughValidationToConfirmation() throws Exception {
        PaymentScreen screen = Gate.open(main, 0, 0);
        assertEquals("+38(0__)___-__-__", text(screen, R.id.placeholder));
        assertEquals("+38(0", text(screen, R.id.phone_text));

        Gate.typeAccount(screen, "501234567");
        // Mask trace: after the fixed "+38(0", digits 5,0 give "50)", then 1,2,3 give "123-", 4,5
        // give "45-" and 6,7 give "67"; once no blank is left the placeholder shows the same text.
        assertEquals("+38(050)123-45-67", text(screen, R.id.phone_text));
        assertEquals("+38(050)123-45-67", text(screen, R.id.placeholder));
        // 100 typed gives 2.0 commission and 98.0 to be credited, the amount minus the commission.
        assertEquals("Комиссия: 2.0 грн", commission(screen, "100"));
        assertEquals("Будет зачислено: 98.0 грн", text(screen, R.id.money_submit));

        // Validation goes through the gate, so the test waits until the nav fragment has become
        // the confirmation screen before reading it.
        screen.getView().findViewById(R.id.next_step).performClick();
        Gate.waitFor(() -> Gate.shown(main, R.id.nav_fragment) instanceof ContinuePayment);
        ContinuePayment confirmation = Gate.shown(main, R.id.nav_fragment);
        assertEquals("Киевстар", ((TextView) confirmation.getView().findViewById(R.id.info_label)).getText());
    }

    @Test
    public void accountTheGateRejectsShowsItsMessage() throws Exception {
        // Three indexes reach a service without a mask: the placeholder is hidden and the field
        // starts empty, so the account is typed free-form.
        PaymentScreen screen = Gate.open(main, 1, 0, 0);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.placeholder).getVisibility());
        assertEquals("", text(screen, R.id.phone_text));
        Gate.typeAccount(screen, "12");
        Gate.typeCash(screen, "100");
        screen.getView().findViewById(R.id.next_step).performClick();
        // The message is the one PaymentGate.validate sends back when the account fails the
        // service's RegExp setting.
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        assertEquals("Неверный номер счета", Gate.alertMessage());
    }

    @Test
    public void partOfAMaskedNumberGoesToTheGate() throws Exception {
        PaymentScreen screen = Gate.open(main, 0, 0);
        // Only five of nine digits: the partly filled number is still sent, and the gate's RegExp
        // check rejects it with the same message as a bad free-form account.
        Gate.typeAccount(screen, "50123");
        Gate.typeCash(screen, "100");
        screen.getView().findViewById(R.id.next_step).performClick();
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        assertEquals("Неверный номер счета", Gate.alertMessage());
    }

    @Test
    public void amountBelowTheMinimumIsReported() throws Exception {
        PaymentScreen screen = Gate.open(main, 0, 0);
        Gate.typeAccount(screen, "501234567");
        Gate.typeCash(screen, "5");
        screen.getView().findViewById(R.id.next_step).performClick();
        // No wait here: the minimum is checked on the screen, so the alert already exists when the
        // click returns.
        assertEquals("Минимальное пополнение = 5.0 грн", Gate.alertMessage());
    }

    @Test
    public void commissionRuleFollowsAmountRangeHourAndLevels() throws Exception {
        PaymentScreen mobile = Gate.open(main, 0, 0);
        // 20, 800 and 1500 give 1.0, 10.0 and 15.0, so the commission follows the amount's range
        // rather than one fixed rate.
        assertEquals("Комиссия: 1.0 грн", commission(mobile, "20"));
        assertEquals("Комиссия: 10.0 грн", commission(mobile, "800"));
        assertEquals("Комиссия: 15.0 грн", commission(mobile, "1500"));

        // Two Back presses pop the two screens that opening by two indexes pushed, so the next
        // open starts from the tab's root; a null KeyEvent is accepted.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        PaymentScreen loan = Gate.open(main, 2, 0);
        assertEquals("Комиссия: 7.0 грн", commission(loan, "1000"));
    }

    @Test
    public void percentCommissionFollowsTheAmountAsItIsTyped() throws Exception {
        PaymentScreen water = Gate.open(main, 1, 0, 1);
        assertEquals("Комиссия: 1.0 грн", commission(water, "50"));
        assertEquals("Комиссия: 10.0 грн", commission(water, "1000"));
    }

    @Test
    public void favoritesButtonTogglesAndIsKept() throws Exception {
        PaymentScreen screen = Gate.open(main, 0, 0);
        Button favorites = screen.getView().findViewById(R.id.favorites);
        // The first click stores the service id as a JSON array under "favorites" in
        // "localPreferences" and relabels the button; the second click removes it and restores the
        // label.
        favorites.performClick();
        assertEquals("Удалить из избранного", favorites.getText());
        assertEquals("[\"101\"]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getString("favorites", null));
        favorites.performClick();
        assertEquals("В избранное", favorites.getText());
        assertTrue(CommonOperations.favorites.isEmpty());
    }
}
