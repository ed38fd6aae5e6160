package dalvolia.app3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import gate.PaymentGate;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: one payment gate stand-in for the test JVM, the setting that points the app at it,
 * and the waits that the app's background requests need.
 */
public final class Gate {

    public static PaymentGate gate;

    private Gate() {
    }

    /** Starts the gate once, points the app at it and clears the app's shared state. */
    public static PaymentGate reset() throws Exception {
        if (gate == null) {
            gate = new PaymentGate();
            gate.start(0);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .edit().clear().putString("baseUrl", "localhost:" + gate.port()).commit();
        CommonOperations.alertDialog = null;
        CommonOperations.counter = 0;
        CommonOperations.lastReceipt = null;
        CommonOperations.lastCheckCode = null;
        CommonOperations.cashCollected = 0;
        CommonOperations.phoneCall = false;
        return gate;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The message of the app's open alert, or null. */
    public static String alertMessage() {
        ShadowLooper.idleMainLooper();
        return CommonOperations.alertDialog == null ? null
                : shadowOf(CommonOperations.alertDialog).getMessage().toString();
    }

    /** Fills LoginActivity's form and presses its button. */
    public static LoginActivity logIn(String serial, String keyWord, String pin, String confirmation) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.serial_number_text)).setText(serial);
        ((EditText) login.findViewById(R.id.key_word_text)).setText(keyWord);
        ((EditText) login.findViewById(R.id.pincodeText)).setText(pin);
        ((EditText) login.findViewById(R.id.submitPin)).setText(confirmation);
        login.logIn(null);
        return login;
    }

    /** Waits for the activity to start the next screen and returns its intent. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in as the demo terminal with PIN 1234 and opens MainActivity. */
    public static ActivityController<MainActivity> demo() throws Exception {
        LoginActivity login = logIn("demo", "demo", "1234", "1234");
        return Robolectric.buildActivity(MainActivity.class, nextScreen(login)).setup();
    }

    /** The fragment shown in a container, once pending transactions have run. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, int container) {
        ShadowLooper.idleMainLooper();
        return (T) activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Taps a row of a list. */
    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the menu's rows one after another and returns the screen the last one opened. */
    public static <T extends Fragment> T open(MainActivity main, int... rows) {
        for (int row : rows)
            click((ListView) shown(main, R.id.nav_fragment).getView().findViewById(R.id.list), row);
        return shown(main, R.id.nav_fragment);
    }

    /** Types the characters one by one at the end of the account field, as a keyboard does. */
    public static void typeAccount(PaymentScreen screen, String keys) {
        EditText field = screen.getView().findViewById(R.id.phone_text);
        type(field, field.getText().toString());
        for (char key : keys.toCharArray())
            field.append(String.valueOf(key));
    }

    public static void typeCash(PaymentScreen screen, String amount) {
        type(screen.getView().findViewById(R.id.cash_text), amount);
    }

    /** Opens a payment from the menu, enters account and cash and passes validation. */
    public static ContinuePayment confirm(MainActivity main, String account, String cash, int... menu)
            throws InterruptedException {
        PaymentScreen screen = open(main, menu);
        typeAccount(screen, account);
        typeCash(screen, cash);
        screen.getView().findViewById(R.id.next_step).performClick();
        waitFor(() -> shown(main, R.id.nav_fragment) instanceof ContinuePayment);
        return shown(main, R.id.nav_fragment);
    }

    /** Waits for the paid screen. */
    public static PaidScreen paid(MainActivity main) throws InterruptedException {
        waitFor(() -> shown(main, R.id.nav_fragment) instanceof PaidScreen);
        return shown(main, R.id.nav_fragment);
    }

    /** Pays 100 to Киевстар and returns the payment's check code. */
    public static String pay(MainActivity main) throws InterruptedException {
        confirm(main, "501234567", "100", 0, 0).getView().findViewById(R.id.payment_button).performClick();
        return value(paid(main).getView(), R.id.listView, 1);
    }

    /** The value of a row of a list of label-value rows. */
    public static String value(View screen, int list, int row) {
        ListView rows = screen.findViewById(list);
        return ((Map<?, ?>) rows.getAdapter().getItem(row)).values().iterator().next().toString();
    }

    /** Types into a field as a user would, who first taps it. */
    public static void type(EditText field, String text) {
        field.requestFocus();
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
    }
}
