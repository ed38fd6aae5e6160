/*
 * Tests the menu tree after a demo login: group rows show the mark and open submenus with their
 * own header, leaves open a PaymentScreen named after the entry, and stored favorites add a
 * leading group. Rows are built through the adapter's getView, so labels are checked as
 * MenuAdapter draws them, without the trailing asterisk. Gate.open taps rows of whichever menu is
 * currently shown, so each path is relative to the screen reached by the taps before it.
 */
package dalvolia.app3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        Gate.reset();
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so any position can
     * be checked whether or not it is on screen.
     */
    private static View row(Navigation menu, int position) {
        ListView list = menu.getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(Navigation menu, int position) {
        return ((TextView) row(menu, position).findViewById(R.id.row_label)).getText().toString();
    }

    @Test
    public void groupsOpenSubmenusAndALeafOpensItsPayment() throws Exception {
        ActivityController<MainActivity> controller = Gate.demo();
        MainActivity main = controller.get();
        Navigation root = Gate.shown(main, R.id.nav_fragment);
        assertEquals("Коммунальные услуги", label(root, 1));
        assertEquals(View.VISIBLE, row(root, 1).findViewById(R.id.row_mark).getVisibility());

        Navigation utilities = Gate.open(main, 1);
        assertEquals("Коммунальные услуги", ((TextView) utilities.getView().findViewById(R.id.heder_text)).getText());
        assertEquals("Киев", label(utilities, 0));
        assertEquals("Интернет Воля", label(utilities, 1));
        assertEquals(View.INVISIBLE, row(utilities, 1).findViewById(R.id.row_mark).getVisibility());
        // Recreating the activity must restore the same submenu with its header, not fall back to
        // the root.
        main = controller.recreate().get();
        utilities = Gate.shown(main, R.id.nav_fragment);
        assertEquals("Коммунальные услуги", ((TextView) utilities.getView().findViewById(R.id.heder_text)).getText());
        assertEquals("Интернет Воля", label(utilities, 1));

        // From the restored submenu, row 0 opens a further level and row 1 of that level is a leaf
        // with a payment screen.
        PaymentScreen payment = Gate.open(main, 0, 1);
        assertEquals("Водоканал", ((TextView) payment.getView().findViewById(R.id.menu_name)).getText());
    }

    @Test
    public void aGroupWithoutContentIsALeafOfTheRootMenu() throws Exception {
        MainActivity main = Gate.demo().get();
        Navigation root = Gate.shown(main, R.id.nav_fragment);
        assertEquals("Благотворительность", label(root, 3));
        // An entry with no content gets no mark and, when tapped, opens its payment directly
        // instead of a submenu.
        assertEquals(View.INVISIBLE, row(root, 3).findViewById(R.id.row_mark).getVisibility());

        PaymentScreen payment = Gate.open(main, 3);
        assertEquals("Благотворительность", ((TextView) payment.getView().findViewById(R.id.menu_name)).getText());
    }

    @Test
    public void favoritesComeFirstAndLeadToTheirPayments() throws Exception {
        // Favorites are read from preferences as a JSON array string, so they are stored before
        // logging in.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .edit().putString("favorites", "[\"201\"]").commit();
        MainActivity main = Gate.demo().get();
        Navigation root = Gate.shown(main, R.id.nav_fragment);
        // With a favorite stored, the favorites group takes row 0 and moves the usual first group
        // to row 1.
        assertEquals("ИЗБРАННОЕ", label(root, 0));
        assertEquals("Мобильная связь", label(root, 1));

        PaymentScreen payment = Gate.open(main, 0, 0);
        assertEquals("Киевэнерго", ((TextView) payment.getView().findViewById(R.id.menu_name)).getText());
    }
}
