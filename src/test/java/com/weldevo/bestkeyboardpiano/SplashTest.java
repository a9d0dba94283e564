/*
 * Checks SplashActivity's start-up. With the storage permission granted it shows how many sounds
 * have loaded, copies the bundled tracks into the tracks folder and opens Piano once all 88 sounds
 * are reported; with the permission refused it copies and starts nothing. A tracks folder that
 * already exists is left as it is.
 */
package com.weldevo.bestkeyboardpiano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import pl.weldevo.netigenapi.R;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The same path that TracksTools.getTracksFolder builds.
     */
    private final File tracks = new File(Environment.getExternalStorageDirectory() + PianoConst.FOLDER_NAME);

    @Test
    public void loadsSoundsCopiesTracksThenOpensPiano() throws Exception {
        SplashActivity splash = StartApp.launchSplash();
        StartApp.reportSoundsLoaded(44);
        // With 44 of 88 sounds reported, the text shows the count and Piano must not have been
        // started yet.
        assertEquals("Loaded sounds: 44/88", ((TextView) splash.findViewById(R.id.info_text)).getText().toString());
        // peekNextStartedActivity looks without removing, so the queue is left as it was.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        String[] files = tracks.list();
        Arrays.sort(files);
        // The two bundled tracks are already copied while the sounds are still loading.
        assertArrayEquals(new String[]{"C major scale", "Twinkle Twinkle Little Star"}, files);
        StartApp.reportSoundsLoaded(88);
        // Once all 88 sounds are reported, the next started Intent opens Piano.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Piano.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionLoadsNothing() {
        // Built without StartApp's grant, so the splash asks for READ_EXTERNAL_STORAGE itself.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        splash.onRequestPermissionsResult(PianoConst.REQUEST_READ_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Touch.idle(1000);
        assertFalse(tracks.exists());
        assertEquals("", ((TextView) splash.findViewById(R.id.info_text)).getText().toString());
        // the permission dialog is the only screen it opened
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // left in front longer than its wake lock lasts, then left
        Touch.idle(121_000);
        // Pausing and stopping must still succeed after that long wait.
        controller.pause().stop();
    }

    @Test
    public void bundledTracksAreCopiedOnlyOnFirstRunOrWhenTheFolderIsMissing() throws Exception {
        StartApp.launchSplash();
        File scale = new File(tracks, "C major scale");
        // Replaces a copied track's text, so a second copy would show.
        Files.write(scale.toPath(), "mine".getBytes());
        StartApp.launchSplash();
        // A second launch with the folder present keeps this content.
        assertEquals("mine", new String(Files.readAllBytes(scale.toPath())));
        for (File file : tracks.listFiles()) file.delete();
        tracks.delete();
        // With the folder gone the tracks are copied again; a track file begins with its name
        // line.
        StartApp.launchSplash();
        assertEquals("C major scale", Files.readAllLines(scale.toPath()).get(0));
    }
}
