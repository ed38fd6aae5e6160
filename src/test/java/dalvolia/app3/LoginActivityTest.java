/*
 * Robolectric tests of the login form against the local payment gate: which empty field is
 * reported first, the PIN checks, and what a successful login stores and opens. Each test starts
 * from Gate.reset, so preferences and the shared CommonOperations fields are cleared and the app
 * points at the gate. A successful login is seen through the next started activity, which
 * Gate.nextScreen waits for because it follows the app's background requests.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears stored preferences, so a PIN or serial saved by an earlier test cannot change the
        // outcome.
        Gate.reset();
    }

    @Test
    public void emptyFormReportsTheSerialNumberFirst() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button is taken as the child right after the four fields in their shared parent, so
        // this test depends on the layout placing it there.
        int[] fields = {R.id.serial_number_text, R.id.key_word_text, R.id.pincodeText, R.id.submitPin};
        for (int id : fields)
            assertTrue(activity.findViewById(id) instanceof EditText);
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.serial_number_text).getParent();
        Button logIn = (Button) form.getChildAt(fields.length);

        // With every field empty, the serial number is the one reported.
        logIn.performClick();

        assertEquals("Введите серийный номер", Gate.alertMessage());
    }

    @Test
    public void emptyFieldsAreReportedInOrder() {
        String[][] cases = {
            {"demo", "", "", "", "Введите ключевое поле"},
            {"demo", "demo", "", "", "Введите пин код"},
            {"demo", "demo", "1234", "", "Введите подтверждение пин кода"},
        };
        for (String[] c : cases) {
            // Cleared before each case so alertMessage returns this attempt's alert and not the
            // one left by the previous case.
            CommonOperations.alertDialog = null;
            Gate.logIn(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], Gate.alertMessage());
        }
    }

    @Test
    public void pinMustMatchItsConfirmationAndAStoredPin() {
        // A confirmation that differs from the PIN is rejected at once, so the alert is read
        // without waiting.
        Gate.logIn("demo", "demo", "1234", "4321");
        assertEquals("Неверный пинкод", Gate.alertMessage());

        CommonOperations.alertDialog = null;
        // A stored PIN that differs makes even a matching pair fail, and the machine key is left
        // at DEFAULT.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .edit().putString("pincode", "5555").commit();
        Gate.logIn("demo", "demo", "1234", "1234");
        assertEquals("Неверный пинкод", Gate.alertMessage());
        assertEquals("DEFAULT", CommonOperations.machineKey);
    }

    @Test
    public void otherTerminalGetsARandomMachineKey() throws Exception {
        Gate.nextScreen(Gate.logIn("T-2001", "kiosk2001", "1234", "1234"));
        // For a non-demo terminal the key is a decimal number; only its range is fixed, from
        // 1234567 inclusive to 23456789 exclusive.
        long key = Long.parseLong(CommonOperations.machineKey);
        assertTrue(key >= 1234567 && key < 23456789);
        assertEquals(77, CommonOperations.pointModel.id);
    }

    @Test
    public void demoLoginLoadsTheDataAndOpensTheMenu() throws Exception {
        LoginActivity login = Gate.logIn("demo", "demo", "1234", "1234");
        Intent next = Gate.nextScreen(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        assertEquals("demo", settings.getString("serialNumber", null));
        assertEquals("1234", settings.getString("pincode", null));
        // The demo terminal stores the fixed machine key 111, and its point id comes back as 42.
        assertEquals("111", settings.getString("machinekey", null));
        assertEquals(42, CommonOperations.pointModel.id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView menu = main.findViewById(R.id.list);
        // The adapter's data keeps the trailing asterisk that marks a group; MenuAdapter removes
        // it only when drawing the row.
        assertEquals("Мобильная связь*", menu.getAdapter().getItem(0));
    }

    @Test
    public void wrongKeyWordShowsTheGatesMessage() throws Exception {
        Gate.logIn("demo", "wrong", "1234", "1234");
        // The gate's rejection arrives from a background request, so the alert is waited for
        // before it is read.
        Gate.waitFor(() -> CommonOperations.alertDialog != null);
        assertEquals("Неверный серийный номер или ключевое слово", Gate.alertMessage());
    }
}
