/*
 * Drives the piano screen through taps and simulated time to check recording, playback, saving and
 * loading of tracks. Each test starts a fresh activity, and record() makes a two-note track with
 * known timings. save() and load() go through the real dialog and the LoadTrack list, so
 * assertions see the label, the play icon, toasts, files in the tracks folder and the notes
 * reported by Touch.
 */
package com.weldevo.bestkeyboardpiano;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.bestkeyboardpiano.tracks.LoadTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import pl.weldevo.bestkeyboardpiano.R;

/** Recording, playing back, saving and loading tracks. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * Saved tracks become files named after the track in this folder, which the tests read and
     * write directly.
     */
    private final File tracks = new File(Environment.getExternalStorageDirectory() + PianoConst.FOLDER_NAME);
    private ActivityController<Piano> controller;
    private Piano piano;

    @Before
    public void start() throws Exception {
        controller = StartApp.start();
        piano = controller.get();
    }

    /** Records C4 at 500 ms and D4 at 1500 ms, and stops at 2100 ms. */
    private void record() {
        Touch.tap(piano, R.id.piano_record);
        for (int x : new int[]{20, 65}) {
            // Idling 500 then 1000 puts the taps at 500 and 1500 ms, and the 600 below ends
            // recording at 2100 ms.
            Touch.idle(x == 20 ? 500 : 1000);
            // x=20 hits C4 and x=65 hits D4, both at y=150 on the keyboard view.
            Touch.send(Touch.keyboard(piano), ACTION_DOWN, x, 150);
            Touch.send(Touch.keyboard(piano), ACTION_UP, x, 150);
        }
        Touch.idle(600);
        Touch.tap(piano, R.id.piano_record);
    }

    private String text(int id) {
        return ((TextView) piano.findViewById(id)).getText().toString();
    }

    private int tag(int id) {
        // The play button keeps its current icon resource in this tag, which tests compare with
        // R.drawable.play or pause.
        return (Integer) piano.findViewById(id).getTag(R.string.tag_id);
    }

    /** Saves the track under this name through the save dialog; returns the name it offered. */
    private String save(String name) {
        Touch.tap(piano, R.id.piano_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        String offered = field.getText().toString();
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run, so the toast and file exist before the
        // caller checks them.
        Touch.idle(0);
        return offered;
    }

    /** Opens the track list from the load button and picks the named track. */
    private void load(String name) {
        Touch.tap(piano, R.id.piano_load);
        Intent intent = shadowOf(piano).getNextStartedActivity();
        LoadTrack list = Robolectric.buildActivity(LoadTrack.class, intent).setup().get();
        ListView view = list.getListView();
        int position = 0;
        while (!name.equals(view.getItemAtPosition(position))) position++;
        // Pausing the piano before the click and resuming after matches the lifecycle of returning
        // from the list screen.
        controller.pause();
        view.performItemClick(null, position, position);
        assertTrue(list.isFinishing());
        controller.resume();
    }

    @Test
    public void recordSaveAndLoadRoundTrip() throws Exception {
        record();
        assertEquals("New track (00:02)", text(R.id.piano_trackname));
        // The dialog offers a timestamp-shaped default of two digits, two digits, four digits,
        // then hh:mm.
        assertTrue(save("My song").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertEquals(piano.getString(R.string.msg_successsave), ShadowToast.getTextOfLatestToast());
        // The file holds the name, the duration, one "code time" line per note and a closing -1
        // line at the 2100 ms stop.
        assertEquals(Arrays.asList("My song", "00:02", "23 500", "24 1500", "-1 2100"),
                Files.readAllLines(new File(tracks, "My song").toPath()));
        // After saving, the track label is cleared.
        assertEquals("", text(R.id.piano_trackname));

        Touch.clearPlayed();
        load("My song");
        assertEquals("My song (00:02)", text(R.id.piano_trackname));
        // Loading starts playback at once, shown by the pause icon.
        assertEquals(R.drawable.pause, tag(R.id.piano_play));
        Touch.idle(600);
        // At 600 ms only the 500 ms note has sounded, and by 2200 ms D4 has too and playback has
        // ended.
        assertTrue(Touch.played(23));
        assertFalse(Touch.played(24));
        Touch.idle(1600);
        assertTrue(Touch.played(24));
        assertEquals(R.drawable.play, tag(R.id.piano_play));

        // This track is listed without being saved by the test.
        load("Twinkle Twinkle Little Star");
        assertEquals("Twinkle Twinkle Little Star (00:06)", text(R.id.piano_trackname));
    }

    @Test
    public void playBackFollowsTheKeysAndStopsOnSecondPress() {
        record();
        Touch.clearPlayed();
        View keyboard = Touch.keyboard(piano);
        Touch.tap(piano, R.id.piano_play);
        assertEquals(R.drawable.pause, tag(R.id.piano_play));
        assertEquals(View.VISIBLE, piano.findViewById(R.id.piano_timer).getVisibility());
        // C4 lies at the left edge, so the keyboard brings it to the middle
        Touch.idle(1);
        // One millisecond in, the keyboard has scrolled to 23 * 45 - 320 = 715.
        assertEquals(23 * 45 - 320, keyboard.getScrollX());
        Touch.idle(510);
        assertTrue(Touch.played(23));
        assertTrue(Touch.pressed(Touch.key(piano, 4, R.id.piano_buttonC)));
        Touch.tap(piano, R.id.piano_play);
        assertEquals(R.drawable.play, tag(R.id.piano_play));
        assertEquals(View.INVISIBLE, piano.findViewById(R.id.piano_timer).getVisibility());
        Touch.idle(2000);
        // D4 at 1500 ms never sounds once play is pressed again at about 511 ms.
        assertFalse(Touch.played(24));
    }

    @Test
    public void mistakesTheCodeChecksFor() throws Exception {
        Touch.tap(piano, R.id.piano_save);
        assertEquals(piano.getString(R.string.notrackloaded), ShadowToast.getTextOfLatestToast());
        // With no track loaded, play opens the track list.
        Touch.tap(piano, R.id.piano_play);
        assertEquals(LoadTrack.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        Touch.tap(piano, R.id.piano_record);
        Touch.tap(piano, R.id.piano_play);
        assertEquals(piano.getString(R.string.msg_cannotduringrecord), ShadowToast.getTextOfLatestToast());
        Touch.tap(piano, R.id.piano_record);
        // "a b c" is not a valid note line, so loading it must show the load error.
        Files.write(new File(tracks, "rubbish").toPath(), List.of("name", "00:01", "a b c"));
        load("rubbish");
        assertEquals(piano.getString(R.string.msg_errorload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveKeepsTheTrack() throws Exception {
        record();
        // The slash makes the file name invalid, so saving fails and the recorded track stays.
        save("AC/DC");
        assertEquals(piano.getString(R.string.msg_errorsave), ShadowToast.getTextOfLatestToast());
        assertEquals("New track (00:02)", text(R.id.piano_trackname));
        save("ACDC");
        assertEquals(piano.getString(R.string.msg_successsave), ShadowToast.getTextOfLatestToast());
        assertEquals(5, Files.readAllLines(new File(tracks, "ACDC").toPath()).size());
    }

    @Test
    public void playStoppedAndStartedAgainKeepsItsTiming() {
        record();
        Touch.tap(piano, R.id.piano_play);
        Touch.idle(100);
        Touch.tap(piano, R.id.piano_play);
        Touch.tap(piano, R.id.piano_play);
        // Clearing after the restart means C4 must sound again within 1000 ms while D4 must not
        // yet, so the restart neither skips the first note nor runs ahead.
        Touch.clearPlayed();
        Touch.idle(1000);
        assertTrue(Touch.played(23));
        assertFalse(Touch.played(24));
    }

    @Test
    public void recordingGoesOnAcrossPauseAndResume() {
        Touch.tap(piano, R.id.piano_record);
        Touch.idle(500);
        // Recording survives the pause and resume, so the tap lands at 500 ms and stopping at 1100
        // ms gives 00:01.
        controller.pause().resume();
        Touch.send(Touch.keyboard(piano), ACTION_DOWN, 20, 150);
        Touch.send(Touch.keyboard(piano), ACTION_UP, 20, 150);
        Touch.idle(600);
        Touch.tap(piano, R.id.piano_record);
        assertEquals("New track (00:01)", text(R.id.piano_trackname));
        Touch.clearPlayed();
        Touch.tap(piano, R.id.piano_play);
        Touch.idle(1200);
        assertTrue(Touch.played(23));
        assertFalse(Touch.played(51));
    }
}
