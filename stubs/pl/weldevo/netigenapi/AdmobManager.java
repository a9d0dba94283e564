/*
 * Stand-in for the ad manager of the maker's ad and billing library (pl.weldevo.netigenapi),
 * which is not served. It never has a full-screen ad, so the next screen opens at once.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;

public class AdmobManager {

    private final Activity activity;

    public AdmobManager(Activity activity) {
        this.activity = activity;
    }

    public void showFullScreenIfAvailable(Intent intent, boolean multiFullScreen) {
        activity.startActivity(intent);
    }
}
