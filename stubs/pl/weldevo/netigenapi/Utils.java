/*
 * Stand-in for the helpers of the maker's ad and billing library (pl.weldevo.netigenapi), which
 * is not served: the one helper the app calls.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Opens the store page of the given package. Throws ActivityNotFoundException when nothing can
     * open it; the callers decide what to show then.
     */
    public static void openMarketLink(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
