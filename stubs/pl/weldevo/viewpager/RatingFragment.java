/*
 * Stand-in for the maker's rating page (pl.weldevo.viewpager), which is not served: a rate-us
 * question whose Yes and No buttons call the activity's buttonClick through android:onClick.
 */
package pl.weldevo.viewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.bestkeyboardpiano.R;

public class RatingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rating_page, container, false);
    }
}
