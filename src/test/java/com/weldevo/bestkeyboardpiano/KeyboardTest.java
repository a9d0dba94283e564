package com.weldevo.bestkeyboardpiano;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.weldevo.bestkeyboardpiano.Touch.pressed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.weldevo.bestkeyboardpiano.R;

/** Playing keys and moving the keyboard. The screen is 640x360 px: 14 white keys of 45 px, C4 first. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static final int KEY = 45;
    private ActivityController<Piano> controller;
    private Piano piano;
    private View keyboard;

    @Before
    public void start() throws Exception {
        controller = StartApp.start();
        piano = controller.get();
        keyboard = Touch.keyboard(piano);
        Touch.clearPlayed();
    }

    @Test
    public void touchedKeysLightAndSound() {
        View c4 = Touch.key(piano, 4, R.id.piano_buttonC);
        View d4 = Touch.key(piano, 4, R.id.piano_buttonD);
        View cis4 = Touch.key(piano, 4, R.id.piano_buttonCx);
        Touch.send(keyboard, ACTION_DOWN, 20, 150);
        assertTrue(pressed(c4) && Touch.played(23));
        // a second finger where the black key lies over C4 and D4: the black key wins
        Touch.send(keyboard, ACTION_POINTER_DOWN | (1 << 8), 20, 150, KEY, 50);
        assertTrue(pressed(cis4) && Touch.played(68));
        assertFalse(pressed(d4));
        // the second finger slides down onto D4
        Touch.send(keyboard, ACTION_MOVE, 20, 150, KEY + 20, 150);
        assertTrue(pressed(d4) && Touch.played(24));
        assertFalse(pressed(cis4));
        Touch.send(keyboard, ACTION_UP, 20, 150);
        Touch.idle(100);
        assertFalse(pressed(c4) || pressed(d4));
    }

    @Test
    public void arrowsRewindsAndMiniPianoMoveTheKeyboard() {
        View scroll = keyboard;
        View shadowLeft = piano.findViewById(R.id.piano_minipiano_shadow_left);
        View shadowRight = piano.findViewById(R.id.piano_minipiano_shadow_right);
        View mini = piano.findViewById(R.id.piano_minipiano);
        assertEquals(23 * KEY, scroll.getScrollX());
        Touch.tap(piano, R.id.piano_minipiano_right1);
        assertEquals(24 * KEY, scroll.getScrollX());
        Touch.tap(piano, R.id.piano_minipiano_left8);
        assertEquals(16 * KEY, scroll.getScrollX());
        Touch.tap(piano, R.id.piano_minipiano_right8);
        Touch.tap(piano, R.id.piano_minipiano_left1);
        assertEquals(23 * KEY, scroll.getScrollX());
        // the shadows cover what lies left and right of the visible 14 of 52 keys
        double scale = mini.getWidth() / (52.0 * KEY);
        Touch.idle(0);
        assertEquals((int) (23 * KEY * scale), shadowLeft.getWidth(), 1);
        assertEquals(mini.getWidth() - (int) ((23 * KEY + 640) * scale), shadowRight.getWidth(), 1);
        // a tap on the mini-piano's middle brings the keyboard's middle to the screen's middle
        Touch.send(mini, ACTION_DOWN, mini.getWidth() / 2, 10);
        assertEquals(26 * KEY - 640 / 2, scroll.getScrollX(), 1);
        Touch.idle(0);
        assertEquals(mini.getWidth() / 2 - 320 * scale, shadowLeft.getWidth(), 1);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-mdpi")
    public void miniPianoTapOnAWiderScreen() {
        // 14 keys of 57 px; the mini-piano is 45% of 800 px wide, wider than its picture
        View mini = piano.findViewById(R.id.piano_minipiano);
        assertEquals(360, mini.getWidth());
        Touch.send(mini, ACTION_DOWN, 180, 10);
        assertEquals(26 * 57 - 800 / 2, keyboard.getScrollX(), 1);
    }

    @Test
    public void leavingAfterTheWakeLockRanOut() {
        Touch.idle(121_000);
        controller.pause().stop();
    }
}
