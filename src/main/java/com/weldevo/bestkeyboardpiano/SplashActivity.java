/*
 * Prepares tracks and sounds, then hands over to the activity from getIntentToLaunch. onCreate
 * checks read-storage permission. Once it is granted, either at once or through
 * onRequestPermissionsResult, loadSongsAndStart copies the bundled asset folder if needed, starts
 * the logo animation and starts sound loading. A background task builds the shared Piano.snd while
 * the main-thread handler polls PlaySound.loadedSoundsCount until every sound has loaded. The same
 * handler schedules the logo frames, and onDestroy clears its queue and recycles the bitmaps.
 */
package com.weldevo.bestkeyboardpiano;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevo.bestkeyboardpiano.Common.PlaySound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import pl.weldevo.netigenapi.BaseSplashActivity;
import pl.weldevo.netigenapi.R;

/**
 * Copies the bundled tracks from assets to external storage when needed,
 * shows the animated logo while the sounds are loading, then launches Piano.class.
 * The sounds are loaded in an AsyncTask.
 */
public class SplashActivity extends BaseSplashActivity {
    /**
     * Preference file and key names. The first-run flag is cleared only after a complete asset
     * copy.
     */
    private static final String PREFERENCES_FIRST_RUN = "firstRun";
    private static final String PREFERENCES_NAME = "myPreferences";
    private static final String RUNS_COUNT = "count";

    private Bitmap[] logoBitmaps;
    private ImageView logo;
    private Runnable runnable;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    private SharedPreferences preferences;
    private boolean isFirstRun;
    /**
     * Display size in pixels, read in onCreate. Every logo and text size below is a fraction of
     * these values.
     */
    private int screenWidth,screenHeight;
    TextView infoTextView;
    /**
     * With a 1920x1080 screen the logo view becomes 445x446 px and the text image 631x192 px.
     */
    private final double LOGO_DIM_X = 0.232;
    private final double LOGO_DIM_Y = 0.413;
    private final double TEXT_DIM_X = 0.329;
    private final double TEXT_DIM_Y = 0.178;
    enum State {
        STARTED,
        LOADED,
        STOPPED
    }
    /**
     * logoAnim gates both the animation setup and the frame recycling in onDestroy. All three
     * timing values are millisecond delays passed to postDelayed.
     */
    private final boolean logoAnim = true;
    private final int ANIM_FRAMES = 10;
    private final int ANIM_PAUSE = 2000;
    private final int ANIM_FREQ = 100;

    /**
     * Created during construction on the main thread, so every posted runnable runs there and may
     * touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setContentView is called here, so this lookup relies on super.onCreate having set the
        // layout. The loading poll writes its progress into this view.
        infoTextView = findViewById(R.id.info_text);
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // If permission is missing, the request is sent and loading resumes later from
        // onRequestPermissionsResult.
        if (checkReadPermission()) {
            loadSongsAndStart();
        }
    }

    private void loadSongsAndStart() {
        preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Defaults to true, so a missing key counts as a first run.
        isFirstRun = preferences.getBoolean(PREFERENCES_FIRST_RUN, true);
        File tracksDir = new File(Environment.getExternalStorageDirectory() + PianoConst.FOLDER_NAME);
        // The folder check repeats the copy if the folder was removed after the flag was cleared.
        if (isFirstRun || !tracksDir.isDirectory()) {
            // The flag is set only when every file copied. After a failure commit still runs, but
            // the flag stays true and the copy is tried again on the next launch.
            if (copyAssets("Free")) {
                editor.putBoolean(PREFERENCES_FIRST_RUN, false);
            }
            editor.commit();
        }
        if (logoAnim) {
            logoAnimStuff();
        }
        // Runs whether or not the copy succeeded.
        StartLoadingStuff();
    }

    private boolean checkReadPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Log.d("test", "checkReadPermission() called with: ");
            // The request is asynchronous. Its answer arrives in onRequestPermissionsResult with
            // this code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PianoConst.REQUEST_READ_STORAGE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("permissions", "onRequestPermissionsResult() called with: " + "requestCode = [" + requestCode + "], permissions = [" + Arrays.toString(permissions) + "], grantResults = [" + Arrays.toString(grantResults) + "]");
        // An empty grantResults array counts as a denial. On denial only a log line is written and
        // nothing loads.
        if (requestCode == PianoConst.REQUEST_READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongsAndStart();
        } else {
            Log.d("permissions", "onRequestPermissionsResult: false");
        }
    }

    /**
     * Order matters: setUpLayout shows logoBitmaps[0], so loadLogos must run first, and
     * startLogoAnimation needs the logo view that setUpLayout looks up.
     */
    private void logoAnimStuff() {
        loadLogos();
        setUpLayout();
        startLogoAnimation();
    }

    @Override
    public Intent getIntentToLaunch() {
        return new Intent(getBaseContext(), Piano.class);
    }

    private void StartLoadingStuff() {
        // Releases any earlier sound object, because LoadSounds builds a new one only while
        // Piano.snd is null.
        if (Piano.snd != null) {
            Piano.snd.release();
            Piano.snd = null;
        }
        // Reset before the task starts, so the poll reads the progress of this load only.
        PlaySound.loadedSoundsCount = 0;
        LoadSounds loadSounds = new LoadSounds();
        loadSounds.execute();
        runnable = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Runs every 333 ms. For example, it shows "Loaded sounds: 40/88" and reposts
                // itself until the count reaches soundsCount, then calls onFinishLoading once.
                if (PlaySound.loadedSoundsCount < PlaySound.soundsCount) {
                    infoTextView.setText("Loaded sounds: " + PlaySound.loadedSoundsCount + "/" + PlaySound.soundsCount);
                    handler.postDelayed(this, 333);
                } else {
                    onFinishLoading();
                }
            }
        };
        handler.postDelayed(runnable, 333);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logoAnim) {
            // Frames exist only if loadLogos ran, and bitmaps that are already recycled are
            // skipped.
            if (logoBitmaps != null) {
                for (Bitmap b : logoBitmaps) {
                    if (b != null && !b.isRecycled())
                        b.recycle();
                }
            }
        }
        // Also releases the background and text bitmaps set in setUpLayout, since they are
        // reachable only through their ImageViews.
        clearMemory(findViewById(R.id.loader_root));
        // the frames still queued and the loading poll go with the screen
        handler.removeCallbacksAndMessages(null);
        runnable = null;
    }

    /**
     * Loads the scaled frames of the logo animation.
     */
    private void loadLogos() {
        this.logoBitmaps = new Bitmap[ANIM_FRAMES];
        // Frames are looked up by name, loader_logo1 to loader_logo10. Each is a square whose side
        // is LOGO_DIM_X of the screen width, so 445x445 on a 1920-wide screen.
        for (int i = 0; i < ANIM_FRAMES; i++) {
            int id = getResources().getIdentifier("loader_logo" + (i + 1), "drawable", getPackageName());
            logoBitmaps[i] = getScaledBitmap(id, (int) (screenWidth * LOGO_DIM_X), (int) (screenWidth * LOGO_DIM_X));
        }
    }

    /**
     * Sets up the layout and downsamples all the necessary bitmaps
     */
    private void setUpLayout() {
        ImageView bg = findViewById(pl.weldevo.bestkeyboardpiano.R.id.loader_bg);
        bg.setImageBitmap(getScaledBitmap(pl.weldevo.bestkeyboardpiano.R.drawable.loader_bg_landscape, screenWidth, screenHeight));

        ImageView text = findViewById(pl.weldevo.bestkeyboardpiano.R.id.loader_weldevo);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams((int) (screenWidth * TEXT_DIM_X), (int) (screenHeight * TEXT_DIM_Y));
        tParams.gravity = Gravity.CENTER;
        text.setLayoutParams(tParams);
        text.setImageBitmap(getScaledBitmap(pl.weldevo.bestkeyboardpiano.R.drawable.loader_weldevo, (int) (screenWidth * TEXT_DIM_X), (int) (screenHeight * TEXT_DIM_Y)));
        logo = findViewById(R.id.loader_logo);

        LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams((int) (screenWidth * LOGO_DIM_X), (int) (screenHeight * LOGO_DIM_Y));
        hLayoutParams.gravity = Gravity.CENTER;
        logo.setLayoutParams(hLayoutParams);
        logo.setImageBitmap(logoBitmaps[0]);
    }

    /**
     * Starts the logo animation - executes a bunch of handlers that change the resources on the drawable.
     */
    private void startLogoAnimation() {
        int next = 0;
        // Posts all 950 frame changes up front: 95 cycles of 10. Frame i is shown at 2000*(i/10+1)
        // + 100*i ms, so the first cycle runs from 2000 to 2900 ms, the second starts at 5000 ms,
        // and the last frame is scheduled at 284900 ms.
        for (int i = 0; i < 95 * ANIM_FRAMES; i++) {
            // each cycle of frames starts after a pause
            if (i % ANIM_FRAMES == 0) {
                next += ANIM_PAUSE;
            }
            final int finalI = i;
            // finalI is needed because a lambda can capture only effectively final locals. The
            // modulo picks the frame within the cycle.
            handler.postDelayed(() -> logo.setImageBitmap(logoBitmaps[finalI % ANIM_FRAMES]), next);
            next += ANIM_FREQ;
        }
    }

    /**
     * Downsamples a given bitmap
     */
    private Bitmap getScaledBitmap(int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills options.outWidth and outHeight without allocating pixels. The
        // second pass decodes at the reduced sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);

        // The final size always uses the requested height, and a width of 0 keeps the aspect
        // ratio. For example, a 1000x500 decode scaled to height 250 gives excessRatio 2 and width
        // 500.
        double excessRatio = (double) bitmap.getHeight() / height;

        return Bitmap.createScaledBitmap(bitmap, width == 0 ? (int) (bitmap.getWidth() / excessRatio) : width, height, true);
    }

    /**
     * Calculates optimal downsample factor for the given resource for the new dimensions of the drawable
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the factor while both halved dimensions still exceed their targets, so the
        // decode stays at least as large as requested. For 2000x1600 toward 445x446, the halves
        // are 1000x800: factor 1 passes, then 800/2=400 is not above 446, so the result is 2.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Recursively recycles the bitmaps of all ImageViews in the group.
     */
    private void clearMemory(ViewGroup group) {
        // Recurses into nested layouts, so images at any depth are released.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ImageView) {
                releaseBitmap((ImageView) v);
            }
            if (v instanceof ViewGroup) {
                clearMemory((ViewGroup) v);
            }
        }
    }

    /**
     * Clears the bitmap from mem.
     */
    private void releaseBitmap(ImageView iv) {
        if (iv != null) {
            // Each image's drawable must be a BitmapDrawable, or this cast throws.
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            if (bd != null) {
                Bitmap b = bd.getBitmap();
                // The view lets go of the bitmap before it is recycled, so the view never draws a
                // recycled bitmap.
                iv.setImageBitmap(null);
                if (b != null)
                    b.recycle();
            }
        }
    }

    /**
     * Builds the shared PlaySound off the main thread. The poll in StartLoadingStuff tracks its
     * progress through PlaySound.loadedSoundsCount.
     */
    class LoadSounds extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            if (Piano.snd == null)
                Piano.snd = new PlaySound(getApplicationContext());
            return null;
        }
    }

    private boolean copyAssets(String folder) {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            // Lists the names directly under the asset folder. An empty folder copies nothing and
            // still returns true.
            files = assetManager.list(folder);
            Log.e("Assets", "List: " + Arrays.toString(files));
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
            return false;
        }
        // Stops at the first failing file and returns false, and files written before it stay in
        // place. getExternalSDCardDirectory runs once per file and creates the folder when needed.
        for (String filename : files) {
            File outFile = new File(getExternalSDCardDirectory(), filename);
            // try-with-resources closes both streams even when copyFile throws. A file with the
            // same name is overwritten.
            try (InputStream in = assetManager.open(folder + "/" + filename);
                 OutputStream out = new FileOutputStream(outFile)) {
                copyFile(in, out);
                out.flush();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
                return false;
            }
        }
        return true;
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Only the bytes actually read are written,
        // so a short final chunk is copied exactly.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public File getExternalSDCardDirectory() {
        // Prefers the folder on external storage and falls back to the app's private files
        // directory. mkdirs returns false for an existing folder, which is why the result is
        // judged by isDirectory.
        File dir = new File(Environment.getExternalStorageDirectory(), PianoConst.FOLDER_NAME);
        dir.mkdirs();
        if (!dir.isDirectory()) {
            dir = new File(getFilesDir(), PianoConst.FOLDER_NAME);
            dir.mkdirs();
        }
        Log.d("SciezkaZapisu", "Załadowana scieżka: " + dir);
        return dir;
    }

    @Override
    protected void onStop() {
        // the lock may have run out after its two minutes
        if (wl.isHeld())
            wl.release();
        super.onStop();
    }

    @Override
    protected void onStart() {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The 120000 ms timeout makes the lock lapse on its own even if onStop never releases it.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wl.acquire(120000);
        super.onStart();
    }

    @Override
    protected void onInit() {

    }

    @Override
    public void clickPay() {

    }

    @Override
    public String getAdmobAppID() {
        // The three ad ids come from PianoConst.
        return PianoConst.ADMOB_APP_ID;
    }

    @Override
    public String getBannerId() {
        return PianoConst.ADMOB_BANNER_ID;
    }

    @Override
    public String getFullScreenId() {
        return PianoConst.ADMOB_FULL_SCREEN_ID;
    }

    @Override
    public boolean isNoAdsPaymentAvailable() {
        return false;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return true;
    }

    @Override
    public boolean setUpLoaderClass() {
        return true;
    }

}
