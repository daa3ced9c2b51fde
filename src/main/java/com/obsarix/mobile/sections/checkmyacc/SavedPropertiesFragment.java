/*
 * Shows the saved properties from the content provider, sorted by display name, under a header row
 * that holds either an add button or a hint. Tapping a row looks up that property's account by its
 * payment number, or in edit mode opens its details screen. The add button opens the same details
 * screen with no id. The isInEditMode flag is shared by the menu, the adapter and the header: the
 * Edit and Done items toggle it, setEditModeOn pushes it to all three, and a back press leaves
 * edit mode first. While the fragment is resumed, a local drawer-open broadcast hides both menu
 * items.
 */
package com.obsarix.mobile.sections.checkmyacc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.adapters.PropertyListAdapter;
import com.obsarix.mobile.db.SwContentProvider;
import com.obsarix.mobile.db.SwProperty;
import com.obsarix.mobile.utils.GetAccountInfoTask;

public class SavedPropertiesFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateOptionsMenu. setEditModeOn and the drawer receiver use them without null
	 * checks, so they rely on the menu having been created first.
	 */
	private MenuItem menuItemEdit;
	private MenuItem menuItemDone;

	private HeaderView mHeaderView;

	private PropertyListAdapter mAdapter;

	/**
	 * Lives on the fragment instance, not the view. onCreateView, onCreateOptionsMenu and onResume
	 * each reapply it to the header, the menu and the adapter.
	 */
	private boolean isInEditMode = false;

	public static SavedPropertiesFragment newInstance() {
		return new SavedPropertiesFragment();
	}

	public SavedPropertiesFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is never called, and the Edit and Done
		// items never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast assumes the host activity is MainActivity.
		MainActivity act = (MainActivity) getActivity();
		View rootView = inflater.inflate(R.layout.fragment_nested_saved_properties, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.fragment_nested_sp_listview);
		mHeaderView = new HeaderView(act, this);
		mHeaderView.setEditModeOn(isInEditMode);
		// The header occupies list position 0, so every adapter row sits one place lower in the
		// list, which the click listener corrects for.
		listView.addHeaderView(mHeaderView);
		// Null projection and selection return every column of every saved property; this sort
		// order alone sets the order of the list.
		Cursor cursor = act.getContentResolver().query(SwContentProvider.PROPERTY_TABLE_CONTENT_URI, null, null, null, "display_name ASC");
		mAdapter = new PropertyListAdapter(act, cursor, true);
		// Row animation stays off except during the short window that setEditModeOn opens.
		mAdapter.setAnimation(false);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SwProperty swProperty = mAdapter.getItem(position - 1); // minus the item count for header view
				// Positions for which the adapter yields no property are ignored.
				if (swProperty != null) {
					if (!isInEditMode) {
						// Outside edit mode, a tap runs the account lookup for this property's
						// payment number in a background task.
						new GetAccountInfoTask(getActivity()).execute(swProperty.getPaymentNumber());
					} else {
						Activity act = getActivity();
						Intent intent = new Intent(act, PropertyDetailsActivity.class);
						// The "_id" extra tells the details screen which stored property to edit;
						// the add button starts the same screen without it.
						intent.putExtra("_id", swProperty.getId());
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.slide_up, R.anim.keep_stay);
					}
				}
			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sp_menu, menu);
		menuItemEdit = menu.findItem(R.id.action_edit);
		menuItemDone = menu.findItem(R.id.action_done);
		// Mirrors setEditModeOn, so a menu rebuilt while editing shows Done rather than Edit.
		if (isInEditMode) {
			menuItemEdit.setVisible(false);
			menuItemDone.setVisible(true);
		} else {
			menuItemEdit.setVisible(true);
			menuItemDone.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_edit:
			setEditModeOn(true);
			break;
		case R.id.action_done:
			setEditModeOn(false);
			break;
		default:
			// Ids not handled here go to the base class and are reported back as handled or not.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.property_list_header_btn_add: {
			Activity act = getActivity();
			// getActivity returns null once the fragment is detached, and the tap is then ignored.
			if (act != null) {
				act.startActivity(new Intent(act, PropertyDetailsActivity.class));
				act.overridePendingTransition(R.anim.slide_up, R.anim.keep_stay);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Applies the mode to the menu, the adapter and the header in one place, so the three never
	 * disagree.
	 */
	private void setEditModeOn(boolean on) {
		isInEditMode = on;
		if (isInEditMode) {
			menuItemEdit.setVisible(false);
			menuItemDone.setVisible(true);
		} else {
			menuItemEdit.setVisible(true);
			menuItemDone.setVisible(false);
		}
		if (mAdapter != null) {
			// Animation is enabled only for the redraw triggered by notifyDataSetChanged, then
			// switched off after 300 ms so rows bound later by scrolling do not animate.
			mAdapter.setAnimation(true);
			mAdapter.setEditModeOn(on);
			mAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.setAnimation(false);
				}
			}, 300);
		}
		// The header is null if this runs before onCreateView.
		if (mHeaderView != null) mHeaderView.setEditModeOn(on);
	}

	/**
	 * For the host's back handling. Returns true when the press was consumed by leaving edit mode,
	 * and false when the host should apply its default.
	 */
	public boolean handleBackPressed() {
		boolean handled = false;
		if (isInEditMode) {
			setEditModeOn(false);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is created in onCreateView, which runs before onResume.
		mAdapter.setEditModeOn(isInEditMode);
		mAdapter.setDisplayDeleteIcon(true);
		// Registered only between onResume and onPause, so drawer broadcasts sent while paused are
		// not seen.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDrawerOpenReceiver,
				new IntentFilter("action.drawer.open"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDrawerOpenReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the cursor that onCreateView opened.
		mAdapter.changeCursor(null);
	}
	
	public BroadcastReceiver mDrawerOpenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits the action; this check also compares it
			// case-insensitively.
			if (intent.getAction().equalsIgnoreCase("action.drawer.open")) {
				// Both items stay hidden until the menu is rebuilt or edit mode is toggled again.
				menuItemEdit.setVisible(false);
				menuItemDone.setVisible(false);
			}
		}
	};

	/**
	 * Header row for the list. In edit mode it shows the hint, otherwise the add button, whose
	 * clicks go to the listener passed in, here the fragment.
	 */
	private class HeaderView extends RelativeLayout {

		private Context mContext;
		private OnClickListener mOnClickListener;

		private TextView mHint;
		private Button mBtnAdd;

		public HeaderView(Context context, OnClickListener onClickListener) {
			super(context);
			mContext = context;
			mOnClickListener = onClickListener;
			initView();
		}

		private void initView() {
			// Passing this as the root attaches the inflated layout as children of the header
			// itself.
			View v = inflate(mContext, R.layout.property_list_header, this);
			mHint = (TextView) v.findViewById(R.id.property_list_header_hint);
			mBtnAdd = (Button) v.findViewById(R.id.property_list_header_btn_add);
			mBtnAdd.setOnClickListener(mOnClickListener);
		}

		public void setEditModeOn(boolean on) {
			if (on) {
				mBtnAdd.setVisibility(View.GONE);
				mHint.setVisibility(View.VISIBLE);
			} else {
				mBtnAdd.setVisibility(View.VISIBLE);
				mHint.setVisibility(View.GONE);
			}
		}
	}
}
