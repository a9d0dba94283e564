/*
 * Walks the settings from the drawer through Options and back into Piano, then checks that the
 * changes show on the keyboard, give way to the full keyboard while a recorded track plays, and
 * last across a fresh start. The second test checks the defaults loadPreferences falls back on.
 */
package com.weldevo.bestkeyboardpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.weldevo.bestkeyboardpiano.options.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.weldevo.bestkeyboardpiano.R;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void settingsShowOnTheKeyboardAndLast() throws Exception {
        Piano piano = StartApp.start().get();
        ((ListView) piano.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // Row 3 of the drawer starts Options; that Intent is reused to build the screen.
        Intent intent = shadowOf(piano).getNextStartedActivity();
        Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
        ((CheckBox) options.findViewById(R.id.options_subtitles)).performClick();
        ((SeekBar) options.findViewById(R.id.options_keys)).setProgress(28 - 7);
        ((CheckBox) options.findViewById(R.id.options_fullkeyboard)).performClick();
        // Since settings changed, finish starts Piano with FLAG_ACTIVITY_CLEAR_TOP, and that
        // Intent builds the new Piano.
        options.finish();
        intent = shadowOf(options).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        piano = Robolectric.buildActivity(Piano.class, intent).setup().get();
        assertEquals(View.INVISIBLE, Touch.key(piano, 4, R.id.piano_buttonC_text).getVisibility());
        View c4 = Touch.key(piano, 4, R.id.piano_buttonC);
        // 28 white keys share the 640 px width: 640 / 28 = 22 px each.
        assertEquals(640 / 28, c4.getWidth());

        // the whole keyboard while a track plays, then the 28 keys again
        Touch.tap(piano, R.id.piano_record);
        // Action 0 is ACTION_DOWN: one key pressed near the left edge, then a second of recording.
        Touch.send(Touch.keyboard(piano), 0, 5, 150);
        Touch.idle(1000);
        Touch.tap(piano, R.id.piano_record);
        Touch.tap(piano, R.id.piano_play);
        Touch.idle(20);
        // While the track plays the whole keyboard is shown: 640 / 52 = 12 px a key.
        assertEquals(640 / 52, c4.getWidth());
        Touch.idle(1100);
        // Once the track of about one second has ended, the keyboard is back to 28 keys.
        assertEquals(640 / 28, c4.getWidth());

        // kept across starts
        piano = StartApp.start().get();
        assertEquals(640 / 28, Touch.key(piano, 4, R.id.piano_buttonC).getWidth());
        assertTrue(Options.bShowFullKeyboard);
        assertFalse(Options.bOptionsSubtitles);
    }

    @Test
    public void nothingStoredGivesTheDefaults() {
        // Non-default values go in first, so the checks prove loadPreferences overwrote them.
        Options.bOptionsSubtitles = false;
        Options.nOptionsKeysCount = 30;
        Options.bShowFullKeyboard = true;
        Options.loadPreferences(RuntimeEnvironment.getApplication());
        assertTrue(Options.bOptionsSubtitles);
        assertEquals(14, Options.nOptionsKeysCount);
        assertFalse(Options.bShowFullKeyboard);
    }
}
