/*
 * Tests the PIN screen in its two uses. A terminal already stored in preferences goes from
 * LoginActivity straight to Passcode with the authorized extra, and the right PIN there reloads
 * the data and opens MainActivity. When MainActivity comes back after being stopped it opens
 * Passcode without that extra, and the right PIN only finishes it. Empty and wrong PINs raise
 * alerts, and Back moves the task to the background.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @Before
    public void setUp() throws Exception {
        Gate.reset();
    }

    /**
     * Submits by calling the handler directly after typing the PIN into a focused field, as a user
     * would.
     */
    private static Passcode submit(Intent intent, String pin) {
        Passcode passcode = Robolectric.buildActivity(Passcode.class, intent).setup().get();
        Gate.type(passcode.findViewById(R.id.pinVerify), pin);
        passcode.submitPinCode(null);
        return passcode;
    }

    @Test
    public void storedTerminalOpensPasscodeAndTheRightPinReloadsTheData() throws Exception {
        // Stores the demo terminal and its PIN as an earlier login would, so LoginActivity skips
        // its form and goes to Passcode.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putString("serialNumber", "demo").putString("keyWord", "demo")
                .putString("machinekey", "111").putString("pincode", "1234").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent gate = Gate.nextScreen(login);
        assertEquals(Passcode.class.getName(), gate.getComponent().getClassName());
        assertTrue(gate.getBooleanExtra("authorized", false));

        Passcode passcode = submit(gate, "1234");

        // After the right PIN the data is loaded again, point id 42, MainActivity opens and
        // Passcode finishes.
        assertEquals(MainActivity.class.getName(), Gate.nextScreen(passcode).getComponent().getClassName());
        assertEquals(42, CommonOperations.pointModel.id);
        assertTrue(passcode.isFinishing());
    }

    @Test
    public void returningToMainOpensPasscodeThatClosesOnTheRightPin() throws Exception {
        ActivityController<MainActivity> main = Gate.demo();
        // Stopping alone starts nothing; Passcode is started only when the activity returns.
        main.pause().stop();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        main.restart().start().resume();
        Intent gate = Gate.nextScreen(main.get());
        assertEquals(Passcode.class.getName(), gate.getComponent().getClassName());
        // Without the authorized extra Passcode just unlocks: the right PIN finishes it and the
        // existing MainActivity stays.
        assertFalse(gate.hasExtra("authorized"));

        Passcode passcode = submit(gate, "1234");

        assertTrue(passcode.isFinishing());
        // A second stop and return after unlocking starts no new Passcode.
        main.pause().stop().restart().start().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void emptyAndWrongPinsAreReported() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putString("pincode", "1234").commit();
        // An empty intent carries no authorized extra; an empty PIN is reported before it is
        // compared with the stored one.
        Passcode passcode = submit(new Intent(), "");
        assertEquals("Введите пинкод", Gate.alertMessage());

        // Cancelling the dialog also drops the app's reference to it, so the next alert is read
        // fresh.
        CommonOperations.alertDialog.cancel();
        assertNull(Gate.alertMessage());
        Gate.type(passcode.findViewById(R.id.pinVerify), "4321");
        passcode.submitPinCode(null);
        assertEquals("Неверный пин код", Gate.alertMessage());
        assertFalse(passcode.isFinishing());

        // Back moves the whole task to the background instead of leaving the PIN screen.
        passcode.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(passcode).isTaskMovedToBack());
    }
}
