/*
 * Stand-in for the splash screen of the maker's ad and billing library (pl.weldevo.netigenapi),
 * which is not served. It shows the loader layout and, once the app has finished loading, starts
 * the app's first screen. No ads are shown and no payment is ever made.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader);
        onInit();
    }

    public abstract Intent getIntentToLaunch();

    protected abstract void onInit();

    public abstract void clickPay();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract boolean isNoAdsPaymentAvailable();

    public abstract boolean isMultiFullScreenApp();

    public abstract boolean setUpLoaderClass();

    public void onFinishLoading() {
        startActivity(getIntentToLaunch());
        finish();
    }
}
