/*
 * Stand-in for the maker's more-apps page (pl.weldevo.viewpager), which is not served: a short
 * text and a button that opens the OtherApps screen.
 */
package pl.weldevo.viewpager;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevo.bestkeyboardpiano.OtherApps;

import pl.weldevo.bestkeyboardpiano.R;

public class MoreAppsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_apps_page, container, false);
        view.findViewById(R.id.more_apps_button).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), OtherApps.class)));
        return view;
    }
}
