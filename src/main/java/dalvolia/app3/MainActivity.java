/*
 * Hosts the main four-tab screen after login. Each tab's content is a fragment container:
 * Navigation, SearchFragment, ArchiveFragment and Settings are added the first time the activity
 * is created, and after recreation the last three are looked up by tag. Switching tabs, or tapping
 * the tab that is already open, empties the fragment back stack and hides the keyboard, and the
 * archive and search tabs refresh when shown. The back key pops pushed screens or sends the app to
 * the background. Returning to the app opens the Passcode screen unless CommonOperations.phoneCall
 * marks the return as exempt.
 */
package dalvolia.app3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainActivity extends FragmentActivity implements View.OnTouchListener {

    TabHost tabHost;
    TabWidget tabs;
    ArchiveFragment archiveFragment;
    Settings settingsFragment;
    SearchFragment search;

    int previousTab;
    int currentTab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps this activity in a shared static field so other code can reach it.
        CommonOperations.mainActivity = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // init tabHost
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabs = (TabWidget) findViewById(android.R.id.tabs);
        tabHost.setup();

        // init tabspec
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        // устанавливаем имя tab1
        tabSpec.setIndicator(getResources().getString(R.string.rocket));
        // указываем tab1 содержимое
        tabSpec.setContent(R.id.tab1);

        // A recreated activity gets its screens back from the fragment manager, so they are added
        // only the first time.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Navigation navigation = new Navigation();
            ft.add(R.id.nav_fragment, navigation);
            // Apply changes
            ft.commit();
        }

        // добавляем в tabHost
        tabHost.addTab(tabSpec);

        // tab2 -----------------------------------------
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setIndicator(getResources().getString(R.string.search));
        tabSpec.setContent(R.id.tab2);

        if (savedInstanceState == null) {
            FragmentTransaction searchTransition = getSupportFragmentManager().beginTransaction();
            search = new SearchFragment();
            searchTransition.add(R.id.search_fragment, search, "search");
            searchTransition.commit();
        } else search = (SearchFragment) getSupportFragmentManager().findFragmentByTag("search");


        tabHost.addTab(tabSpec);

        //tab3------------------------------------------
        tabSpec = tabHost.newTabSpec("tag3");
        tabSpec.setIndicator(getResources().getString(R.string.archive));
        tabSpec.setContent(R.id.tab3);
        if (savedInstanceState == null) {
            FragmentTransaction archiveTransition = getSupportFragmentManager().beginTransaction();
            archiveFragment = new ArchiveFragment();
            archiveTransition.add(R.id.archive_fragment, archiveFragment, "archive");
            archiveTransition.commit();
        } else archiveFragment = (ArchiveFragment) getSupportFragmentManager().findFragmentByTag("archive");

        tabHost.addTab(tabSpec);


        //tab4 -----------------------------------------
        tabSpec = tabHost.newTabSpec("tag4");
        tabSpec.setIndicator(getResources().getString(R.string.settings));
        // указываем tab4 содержимое
        tabSpec.setContent(R.id.tab4);
        if (savedInstanceState == null) {
            FragmentTransaction settingsTransition = getSupportFragmentManager().beginTransaction();
            settingsFragment = new Settings();
            settingsTransition.add(R.id.local_setting_fragment, settingsFragment, "settings");
            settingsTransition.commit();
        } else settingsFragment = (Settings) getSupportFragmentManager().findFragmentByTag("settings");

        tabHost.addTab(tabSpec);

        //---------------------------------------------

        tabHost.setCurrentTabByTag("tag1");

        // Each of the four tab views gets its index as a string tag, which onTouch parses to know
        // which tab was pressed.
        for(int i = 0; i < 4; i++) {
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
            tabHost.getTabWidget().getChildAt(i).setTag("" + i);

        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                // Popping back-stack entry 0 inclusively drops screens pushed inside a tab, such
                // as EncashmentHistory, so the new tab opens at its root.
                getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Archive and search reload their data each time they are shown, so they display
                // current values.
                if (tag.equals("tag3")) {
                    archiveFragment.update();
                }

                if (tag.equals("tag2")) {
                    search.update();
                }
            }
        });



        // Tab titles are drawn in the icon font from the app assets at text size 25.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
        for (int i = 0; i < tabs.getChildCount(); i++) {
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
        tv.setTypeface(font);
        tv.setTextSize(25);
    }
    }


    /**
     * Selects a tab by index in the order added: 0 navigation, 1 search, 2 archive, 3 settings.
     */
    public void switchTab(int tab) {
        tabHost.setCurrentTab(tab);
    }


    @Override
    public void onRestart() {
        // The lock opens when the app comes back, not while it leaves, so that it does not bring
        // the app back by itself. A return flagged as a phone call skips the lock once and clears
        // the flag; Passcode sets the flag for its own return.
        if (CommonOperations.phoneCall) {
            CommonOperations.phoneCall = false;
        } else {
            // Setting the flag before launching Passcode makes the next onRestart, when this
            // activity returns from Passcode, take the first branch instead of opening the lock
            // again.
            CommonOperations.phoneCall = true;
            Intent intent = new Intent(getApplicationContext(), Passcode.class);
            startActivity(intent);
        }
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With nothing pushed, the task goes to the background instead of finishing, so the
            // activity and its tab state stay alive; otherwise one pushed screen is popped.
            if(fragmentManager.getBackStackEntryCount() == 0) {
                // Если стек пуст
                moveTaskToBack(true);
            } else {
                fragmentManager.popBackStack();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            previousTab = tabHost.getCurrentTab();
            currentTab = Integer.parseInt((String) v.getTag());

            // Tapping the open tab fires no tab change, so this repeats the reset from
            // onTabChanged and returns true to consume the touch. Touches on other tabs return
            // false and pass on to the TabWidget, which switches the tab.
            if (previousTab == currentTab) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        }
        return false;
    }
}
