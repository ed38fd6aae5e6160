/*
 * Checks MainActivity's tab bar: four tabs titled with symbols in a set typeface, the back stack
 * cleared when the tab changes or the current tab is tapped, and Back popping one screen or, with
 * none left, moving the task to the background.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Gate.reset();
        main = Gate.demo().get();
    }

    /**
     * Fragment transactions run through the main looper, so it is idled before the back-stack
     * count is read.
     */
    private int screens() {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void fourTabsAreTitledInTheIconFont() {
        String[] titles = {"\u2708", "\u26B2", "\u2630", "\u2699"};
        assertEquals(4, main.tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView title = main.tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(titles[i], title.getText());
            assertNotNull(title.getTypeface());
        }
    }

    @Test
    public void changingOrTappingTheCurrentTabClearsItsScreens() {
        Gate.open(main, 0, 0);
        // Opening by two indexes pushes two back-stack entries, and switching to tab 3 clears
        // both.
        assertEquals(2, screens());
        main.switchTab(3);
        assertEquals(0, screens());

        Gate.shown(main, R.id.local_setting_fragment).getView().findViewById(R.id.encashmentButton).performClick();
        assertEquals(1, screens());
        View current = main.tabHost.getTabWidget().getChildTabViewAt(3);
        // A bare ACTION_DOWN on the current tab's view is enough; onTouch consumes it and pops the
        // screen that encashment pushed.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        assertTrue(main.onTouch(current, down));
        assertEquals(0, screens());
    }

    @Test
    public void backPopsAScreenOrSendsTheAppToTheBackground() {
        // One index pushes one screen, so the first Back empties the stack without leaving the
        // app, and the second, with nothing to pop, moves the task to the back.
        Gate.open(main, 1);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, screens());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
