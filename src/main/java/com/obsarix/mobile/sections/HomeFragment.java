/*
 * A main menu that lists up to four sections as icon rows: three appear only when their preference
 * flags are on, and the contact row is always last. A tap passes position plus one to MainActivity
 * as the drawer item to select, then checks the matching navigation entry by the row's text
 * resource. On each resume it runs AppRetireChecker and shows a non-cancelable notice dialog
 * unless the popup flag says one is already showing. Every one of the dialog's three buttons
 * clears that flag.
 */
package com.obsarix.mobile.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.adapters.Section;
import com.obsarix.mobile.adapters.SimpleListAdapter;
import com.obsarix.mobile.utils.AppRetireChecker;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment
{
    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static HomeFragment newInstance(int sectionNumber)
    {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.fragment_home_listview);
        final Activity act = this.getActivity();

        List<Section> data = new ArrayList<Section>();

        // The three optional rows are added in a fixed order, each only when its preference flag
        // is set.
        if(PrefUtils.isCheckMyAccEnabled(act)) data.add(new Section(R.drawable.icon_home_account, R.string.title_section_check_my_acc));
        if(PrefUtils.isPayMyBillEnabled(act)) data.add(new Section(R.drawable.icon_home_pay, R.string.title_section_pay_my_bill));
        if(PrefUtils.isVisitTapEnabled(act)) data.add(new Section(R.drawable.icon_home_tap, R.string.title_section_visit_tap));
        data.add(new Section(R.drawable.icon_home_contact, R.string.title_section_contact_us));

        SimpleListAdapter adapter = new SimpleListAdapter(getActivity(), data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MainActivity act = (MainActivity) getActivity();
                // The drawer index is the list position plus one, so the first row, at position 0,
                // selects drawer item 1.
                act.onNavigationDrawerItemSelected(position+1);

                SimpleListAdapter adapter = (SimpleListAdapter) parent.getAdapter();
                // The navigation entry is matched by the row's text resource id, not by its
                // position.
                act.setNavigationItemChecked(adapter.getItem(position).textResId);
            }
        });

        return rootView;
    }

    /**
     * True while the notice dialog is up: it is set before showing and cleared by each button, so
     * resuming while the dialog is up does not open a second copy. A new fragment instance starts
     * at false.
     */
    private  boolean popup = false;

    @Override
    public void onResume()
    {
        super.onResume();

        AppRetireChecker ob=new AppRetireChecker();
        // Runs on every resume, independently of whether the dialog below is shown.
        ob.checkRetirement(getActivity());
        if(!popup) {
            popup = true;
            showRetireDialog();
        }

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        MainActivity act = (MainActivity) activity;

        act.onSectionAttached(getArguments().getInt("section_number"));
        act.supportInvalidateOptionsMenu();

        CommonUtils.sendScreenTracker(activity, "Main menu");
    }

    private void showRetireDialog()
    {

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        // A plain TextView is used as the dialog body so that the message can be centred.
        TextView popupmsg = new TextView (getActivity());

        popupmsg.setText("\nWe won't be supporting this app from\n 31/03/2019\n\nPlease uninstall it and visit our website\n to check your account balance,\n pay your bills and more.\n");
        popupmsg.setGravity(Gravity.CENTER_HORIZONTAL);


        TextView titleView = new TextView(getActivity());
        titleView.setText("Important");
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(35);
        // holo_blue_light is a platform color, read through the fragment's resources.
        titleView.setTextColor((getResources().getColor(android.R.color.holo_blue_light)));

        // Set dialog title from custom title TextView
        alert.setCustomTitle(titleView);
        alert.setView(popupmsg);





        alert.setPositiveButton("Go to website", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The flag is cleared before the browser opens, so the notice shows again the next
                // time this fragment resumes.
                popup = false;
                Uri url = Uri.parse("https://www.utility.example");
                Intent openBrowser = new Intent(Intent.ACTION_VIEW,url);
                startActivity(openBrowser);
            }
        });

        alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface parentDialog, int button)
            {
                // Only closes the dialog and clears the flag, so the notice returns on the next
                // resume.
                popup = false;
            }
        });

        alert.setNegativeButton("Uninstall", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface parentDialog, int which)
            {
                popup = false;

                Intent intent = new Intent(Intent.ACTION_DELETE);

                // The package: URI names this app as the target of the uninstall request.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });

        // Not cancelable, so only one of the three buttons can close it, and each of them resets
        // popup.
        alert.setCancelable(false);
        alert.show();
    }

}
