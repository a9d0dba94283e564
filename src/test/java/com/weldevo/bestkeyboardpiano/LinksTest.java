/*
 * Checks where the app's links lead and what happens when nothing can open them. Each OtherApps
 * entry must start a market details Intent for its package string, and the website and Facebook
 * buttons their URLs; once Robolectric refuses Intents that no activity resolves, the same clicks
 * show the browser-not-found toast. On Piano the ad area's height and the banner's market link are
 * checked the same way.
 */
package com.weldevo.bestkeyboardpiano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.weldevo.bestkeyboardpiano.R;

/** What opens outside the app: OtherApps' entries and the metronome banner; the ad area. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static void nothingCanOpenLinks() {
        // With checkActivities on, starting an Intent that no activity resolves throws
        // ActivityNotFoundException, so the clicks after this one end in the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void otherAppsEntriesOpenTheirAddresses() {
        Activity apps = Robolectric.buildActivity(OtherApps.class).setup().get();
        // entries and packages are parallel: entry i must open the package in the uri string at
        // index i.
        int[] entries = {R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6};
        int[] packages = {R.string.uri_app1, R.string.uri_app2, R.string.uri_app3, R.string.uri_app4,
                R.string.uri_app5, R.string.uri_app6};
        for (int i = 0; i < entries.length; i++) {
            apps.findViewById(entries[i]).performClick();
            assertEquals("market://details?id=" + apps.getString(packages[i]),
                    shadowOf(apps).getNextStartedActivity().getDataString());
        }
        apps.findViewById(R.id.weldevo).performClick();
        assertEquals(apps.getString(R.string.website_url), shadowOf(apps).getNextStartedActivity().getDataString());
        apps.findViewById(R.id.facebook).performClick();
        assertEquals(apps.getString(R.string.facebook_url), shadowOf(apps).getNextStartedActivity().getDataString());

        nothingCanOpenLinks();
        apps.findViewById(R.id.app3).performClick();
        assertEquals(apps.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
        // Cleared so the next check reads the Facebook click's toast, not the one left over from
        // app3.
        ShadowToast.reset();
        apps.findViewById(R.id.facebook).performClick();
        assertEquals(apps.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adAreaTakesTheSmartBannersHeightAndTheBannerOpensTheMetronome() throws Exception {
        Piano piano = StartApp.start().get();
        // The ad area is two pixels taller than a smart banner on this screen.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(piano) + 2, piano.findViewById(R.id.adsLayout).getHeight());
        Touch.tap(piano, R.id.piano_banner);
        assertEquals("market://details?id=com.weldevo.metronomedemo",
                shadowOf(piano).getNextStartedActivity().getDataString());
        nothingCanOpenLinks();
        Touch.tap(piano, R.id.piano_banner);
        assertEquals(piano.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
    }
}
