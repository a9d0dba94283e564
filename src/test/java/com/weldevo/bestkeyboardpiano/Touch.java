package com.weldevo.bestkeyboardpiano;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import pl.weldevo.bestkeyboardpiano.R;

/** What a finger does on the screen, and what the tests read back from it. */
class Touch {

    /** Sends one event with a pointer at each (x, y) pair, in the view's own coordinates. */
    static void send(View view, int action, int... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Presses and releases a toolbar button. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        send(view, MotionEvent.ACTION_DOWN, 1, 1);
        send(view, MotionEvent.ACTION_UP, 1, 1);
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The keyboard, where a finger plays. */
    static View keyboard(Activity piano) {
        return piano.findViewById(R.id.piano_scroll);
    }

    /** A key's view: the octave's child layout (0 to 8) and the key's id inside it. */
    static View key(Activity piano, int octave, int id) {
        ViewGroup octaves = (ViewGroup) ((ViewGroup) keyboard(piano)).getChildAt(0);
        return octaves.getChildAt(octave).findViewById(id);
    }

    static boolean pressed(View key) {
        int tag = (Integer) key.getTag(R.string.tag_id);
        return tag == R.drawable.white_button || tag == R.drawable.black_button_on;
    }

    /** Whether the key sound with this index was played since the last clear. */
    static boolean played(int index) {
        return shadowOf(pool()).wasResourcePlayed(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("sound" + index, "raw", RuntimeEnvironment.getApplication().getPackageName()));
    }

    static void clearPlayed() {
        shadowOf(pool()).clearPlayed();
    }

    private static SoundPool pool() {
        return ReflectionHelpers.getField(Piano.snd, "soundPool");
    }
}
