package com.weldevo.bestkeyboardpiano;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part, played by Robolectric: grant the storage permission, launch SplashActivity,
 * report each key sound as loaded (Robolectric's SoundPool never does by itself), follow the
 * Intent that SplashActivity starts into Piano, and save pictures of both screens under target/.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        SplashActivity splash = launchSplash();
        reportSoundsLoaded(44);
        save(splash, "target/splash.png");
        Piano piano = openPiano(splash).get();
        save(piano, "target/piano.png");
    }

    static SplashActivity launchSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Reports the first count sounds as loaded, once SplashActivity's AsyncTask has made them. */
    static void reportSoundsLoaded(int count) throws InterruptedException {
        for (int i = 0; i < 500 && Piano.snd == null; i++) Thread.sleep(10);
        SoundPool pool = ReflectionHelpers.getField(Piano.snd, "soundPool");
        for (int i = 0; i < count; i++) {
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("sound" + i, "raw", RuntimeEnvironment.getApplication().getPackageName());
            shadowOf(pool).notifyResourceLoaded(id, true);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Loads the remaining sounds and opens the screen SplashActivity starts. */
    static ActivityController<Piano> openPiano(SplashActivity splash) throws InterruptedException {
        reportSoundsLoaded(88);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Piano.class, next).setup();
    }

    static ActivityController<Piano> start() throws InterruptedException {
        return openPiano(launchSplash());
    }

    static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
