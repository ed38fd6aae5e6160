/*
 * Covers the settings tab (tab 3): point details, calling support, erasing the archive and
 * collecting cash. The PaymentGate kept in setUp supplies the port to point the app back at after
 * a failed send, and records each encashment it receives, which the last test compares with the
 * app's own history line. Dialog steps use Robolectric's latest alert and idle the main looper so
 * posted work has run before the checks.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import gate.PaymentGate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;
    /**
     * Returned by Gate.reset; its port() and encashments list are read in the encashment test.
     */
    private PaymentGate gate;

    @Before
    public void setUp() throws Exception {
        gate = Gate.reset();
        main = Gate.demo().get();
    }

    /**
     * Switches to tab 3 and returns the view of whatever fragment the settings container shows;
     * screens opened from settings replace it there.
     */
    private View settings() {
        main.switchTab(3);
        return Gate.shown(main, R.id.local_setting_fragment).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowThePointAndCallSupport() {
        View view = settings();
        assertEquals("+380441234567", text(view, R.id.support_phone));
        assertEquals("42", text(view, R.id.point_id));
        assertEquals("DEMO-42", text(view, R.id.point_name));
        assertEquals("1.1.0.5.ANDR", text(view, R.id.client_version));

        // The telephony shadow reports a GSM phone before the tap, so the click is expected to
        // start ACTION_CALL with the tel: URI of the number shown.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        view.findViewById(R.id.support_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+380441234567", call.getDataString());
    }

    @Test
    public void erasedArchiveStaysEmptyAfterANewLogin() throws Exception {
        Gate.pay(main);
        settings().findViewById(R.id.erase_archive).performClick();
        // Erasing asks first; after the positive button, idling the main looper lets the work that
        // the click posted run before the archive list is checked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удалить архив?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CommonOperations.archiveList.isEmpty());

        // A new Passcode screen with "authorized" set logs in again with PIN 1234; the archive
        // must still be empty afterwards, so logging in does not bring the erased entries back.
        Intent passcode = new Intent(RuntimeEnvironment.getApplication(), Passcode.class).putExtra("authorized", true);
        Passcode gateScreen = Robolectric.buildActivity(Passcode.class, passcode).setup().get();
        Gate.type(gateScreen.findViewById(R.id.pinVerify), "1234");
        gateScreen.submitPinCode(null);
        Gate.nextScreen(gateScreen);
        assertTrue(CommonOperations.archiveList.isEmpty());
    }

    @Test
    public void encashmentEmptiesTheTillAndKeepsItsHistory() throws Exception {
        // With nothing paid, the encash button answers "Пустая касса" at once, with no wait; the
        // alert is cleared so the later waitFor needs a new one.
        settings().findViewById(R.id.encashmentButton).performClick();
        View encashment = Gate.shown(main, R.id.local_setting_fragment).getView();
        encashment.findViewById(R.id.encash_button).performClick();
        assertEquals("Пустая касса", Gate.alertMessage());
        CommonOperations.alertDialog = null;

        main.switchTab(0);
        Gate.pay(main);
        settings().findViewById(R.id.encashmentButton).performClick();
        encashment = Gate.shown(main, R.id.local_setting_fragment).getView();
        assertEquals("100.0 грн", Gate.value(encashment, R.id.listView, 0));
        int number = Integer.parseInt(Gate.value(encashment, R.id.listView, 1));

        // Port 1 has no listener, so the first attempt fails; the dialog is cancelled and baseUrl
        // is pointed back at the gate's port before retrying.
        CommonOperations.baseUrl = "localhost:1";
        encashment.findViewById(R.id.encash_button).performClick();
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        assertEquals("Ошибка отправки данных на сервер!!!", Gate.alertMessage());
        CommonOperations.alertDialog.cancel();
        CommonOperations.baseUrl = "localhost:" + gate.port();

        encashment.findViewById(R.id.encash_button).performClick();
        // Success is awaited on cashCollected falling to 0, since the gate's reply arrives
        // asynchronously.
        Gate.waitFor(() -> CommonOperations.cashCollected == 0);
        assertEquals("0.0 грн", Gate.value(encashment, R.id.listView, 0));
        assertEquals("" + (number + 1), Gate.value(encashment, R.id.listView, 1));
        // PaymentGate records each encashment as "№N от time, сумма cash", so this prefix shows
        // the number the app sent, one past the number shown before.
        assertTrue(gate.encashments.get(gate.encashments.size() - 1).startsWith("№" + (number + 1) + " "));
        String line = CommonOperations.encashList.get(0);
        // The app's own history line is the number, the time in row 2, a newline and the 100.0
        // emptied, with the newest at index 0.
        assertEquals(line, "№" + (number + 1) + " от " + Gate.value(encashment, R.id.listView, 2) + "\n Сумма: 100.0 грн");

        encashment.findViewById(R.id.encash_histoiry).performClick();
        ListView history = Gate.shown(main, R.id.local_setting_fragment).getView().findViewById(R.id.listView);
        assertEquals(line, history.getAdapter().getItem(0));
    }
}
