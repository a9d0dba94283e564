/*
 * Stand-in for the banner activity of the maker's ad and billing library (pl.weldevo.netigenapi),
 * which is not served. It shows the activity's content view; the banner area stays empty.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public abstract class BaseBannerActivity extends Activity {

    private AdmobManager admobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        admobManager = new AdmobManager(this);
    }

    public abstract int getContentViewID();

    public abstract boolean isMultiFullScreenApp();

    public abstract RelativeLayout getBannerRelativeLayout();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public AdmobManager getAdmobManager() {
        return admobManager;
    }
}
