/*
 * Shows a list of toggles for three app sections and the app's version name. The list adapter gets
 * this fragment as its listener, and each change it reports makes the host activity rebuild its
 * navigation drawer view. Attaching reports the section number to the host, refreshes its menu and
 * sends a screen view.
 */
package com.obsarix.mobile.sections;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.adapters.ToggleListAdapter;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.OnSettingChangeListener;

public class SettingsFragment extends Fragment
implements OnSettingChangeListener {
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.fragment_settings_listview);
        // The toggles are given these three section title ids, and this fragment receives their
        // change callbacks.
        listView.setAdapter(new ToggleListAdapter(getActivity(),
                new int[] {
                        R.string.title_section_check_my_acc,
                        R.string.title_section_pay_my_bill,
                        R.string.title_section_visit_tap}, this));

        TextView labelVersionName = (TextView) rootView.findViewById(R.id.fragment_settings_version_name);
        Activity act = getActivity();
        String versionName = getString(R.string.label_settings_version_name);
        try {
            // The string resource acts as a prefix; if the package lookup fails, the prefix is
            // shown alone and the stack trace is printed.
            versionName += act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        labelVersionName.setText(versionName);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        MainActivity act = (MainActivity) activity;
        act.onSectionAttached(getArguments().getInt("section_number"));
        act.supportInvalidateOptionsMenu();
        CommonUtils.sendScreenTracker(activity, "Settings");
    }
    
    @Override
    public void onSettingChanged() {
        // getActivity is null once the fragment is detached, so this callback relies on arriving
        // while it is attached.
        MainActivity act = (MainActivity)getActivity();
        act.refreshNavigationDrawerFragmentView();
        
    }
}
