package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFormReportsTheSerialNumber() {
        CommonOperations.alertDialog = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.serial_number_text));
        EditText pin = activity.findViewById(R.id.pincodeText);
        assertEquals("Пин код", pin.getHint().toString());
        activity.logIn(null);
        ShadowLooper.idleMainLooper();
        assertEquals("Введите серийный номер",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
