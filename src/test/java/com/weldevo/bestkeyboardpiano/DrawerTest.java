/*
 * Checks Piano's side drawer, the pages and popup its rows open, and the Back key, on a fresh
 * Piano built by StartApp.start for each test. The helpers wrap repeated steps: drawerOpen
 * advances the clock so a slide finishes before the state is read, key sends a down and up pair
 * and runs pending work, item clicks a drawer row by position, pageTitle reads the open pager's
 * title, and nextAddress takes the data of the next Intent the activity started.
 */
package com.weldevo.bestkeyboardpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.weldevo.bestkeyboardpiano.R;

/** The drawer menu, the pages it opens, About and the Back key. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Piano piano;
    private DrawerLayout drawer;

    @Before
    public void start() throws Exception {
        piano = StartApp.start().get();
        drawer = piano.findViewById(R.id.drawer_layout);
    }

    private boolean drawerOpen() {
        // the drawer slides only while the clock runs and computeScroll is called
        for (int i = 0; i < 40; i++) {
            // Forty 16 ms steps give the drawer 640 ms of clock to finish opening or closing.
            Touch.idle(16);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(piano.findViewById(R.id.left_drawer));
    }

    private void key(int code) {
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Runs whatever the key handling posted to the main looper before the test looks.
        Touch.idle(0);
    }

    private void item(int position) {
        ((ListView) piano.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        // 100 ms lets the click's follow-up, such as the drawer closing or the pages opening, run
        // first.
        Touch.idle(100);
    }

    /** The title the pages show, or null when they are closed. */
    private String pageTitle() {
        ViewPager pager = piano.findViewById(R.id.pager);
        if (pager == null) return null;
        // Reads the pager's first child as a strip whose second child holds the current title; a
        // change to that layout breaks this helper.
        ViewGroup strip = (ViewGroup) pager.getChildAt(0);
        return ((TextView) strip.getChildAt(1)).getText().toString();
    }

    private String nextAddress() {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next one and
        // a later null means nothing new was started.
        return shadowOf(piano).getNextStartedActivity().getDataString();
    }

    @Test
    public void drawerItems() {
        // The settings button opens the drawer, and the menu key then toggles it shut and open
        // again.
        piano.findViewById(R.id.piano_settings).performClick();
        assertTrue(drawerOpen());
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(drawerOpen());
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(drawerOpen());

        item(0);
        assertEquals("market://details?id=pl.weldevo.bestkeyboardpiano", nextAddress());
        assertFalse(drawerOpen());

        item(1);
        assertEquals("More apps", pageTitle());
        piano.findViewById(R.id.more_apps_button).performClick();
        assertEquals(OtherApps.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());

        item(2);
        assertEquals("Information", pageTitle());
        piano.findViewById(R.id.pager).findViewWithTag("RateUsYes").performClick();
        assertEquals("market://details?id=pl.weldevo.bestkeyboardpiano", nextAddress());
        piano.findViewById(R.id.pager).findViewWithTag("RateUsNo").performClick();
        // The Intent from RateUsYes was already taken, so null here proves RateUsNo started
        // nothing.
        assertNull(shadowOf(piano).getNextStartedActivity());

        // Row 4 shows About as a popup that its OK button dismisses.
        item(4);
        PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(about.isShowing());
        about.getContentView().findViewById(R.id.buttonOK).performClick();
        assertFalse(about.isShowing());

        key(KeyEvent.KEYCODE_MENU);
        item(5);
        assertFalse(drawerOpen());
    }

    @Test
    public void backClosesTheDrawerThenThePagesThenOpensInformationThenLeaves() {
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(drawerOpen());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(drawerOpen());
        item(1);
        key(KeyEvent.KEYCODE_BACK);
        assertNull(pageTitle());
        // the pages went with them
        assertTrue(piano.getFragmentManager().getFragments().isEmpty());
        // With the drawer and the pages closed, Back first opens Information; only the next Back
        // finishes Piano.
        key(KeyEvent.KEYCODE_BACK);
        Touch.idle(100);
        assertEquals("Information", pageTitle());
        assertFalse(piano.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(piano.isFinishing());
    }
}
