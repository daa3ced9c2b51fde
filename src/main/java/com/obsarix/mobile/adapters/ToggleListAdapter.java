/*
 * Shows one switch row per string resource id, each bound to a stored preference that is chosen by
 * the row's position. Building a row reads the preference into the switch while the listener is
 * detached. A user toggle writes the preference back, sends a tracking event named by the row's
 * text, and then notifies the settings listener.
 */
package com.obsarix.mobile.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.OnSettingChangeListener;
import com.obsarix.mobile.utils.PrefUtils;

import org.jraf.android.backport.switchwidget.Switch;

public class ToggleListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Positions double as setting keys, so mData must list its labels in the order of these
	 * constants, 0 to 3; any further position has no setting.
	 */
	private static final int CHECK_MY_ACC = 0;
	private static final int PAY_MY_BILL = 1;
	private static final int VISIT_TAP = 2;
	private static final int FIND_ANSWERS = 3;

	private Activity mContext;
	/**
	 * Each entry is a string resource id, used both as the row label and as the label of the
	 * tracking event.
	 */
	private int[] mData;
	private OnSettingChangeListener mOnSettingChangeListener;

	public ToggleListAdapter(Activity context, int[] data, OnSettingChangeListener listener) {
		mContext = context;
		mData = data;
		mOnSettingChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.toggle_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.toggle_list_text);
			viewHolder.toggleBtn = (Switch) convertView.findViewById(R.id.toggle_list_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows must point at the position they now show
		viewHolder.toggleBtn.setTag(position);

		viewHolder.text.setText(mData[position]);

		// The listener is detached while setChecked restores the stored value, so binding a
		// recycled row does not write that value back or send a tracking event.
		viewHolder.toggleBtn.setOnCheckedChangeListener(null);
		switch (position) {
		case CHECK_MY_ACC:
			viewHolder.toggleBtn.setChecked(PrefUtils.isCheckMyAccEnabled(mContext));
			break;
		case PAY_MY_BILL:
			viewHolder.toggleBtn.setChecked(PrefUtils.isPayMyBillEnabled(mContext));
			break;
		case FIND_ANSWERS:
			viewHolder.toggleBtn.setChecked(PrefUtils.isFindAnswersEnabled(mContext));
			break;
		case VISIT_TAP:
			viewHolder.toggleBtn.setChecked(PrefUtils.isVisitTapEnabled(mContext));
			break;
		default:
			break;
		}
		viewHolder.toggleBtn.setOnCheckedChangeListener(this);

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A position past the four constants changes no preference, but it still sends an event
		// and notifies the listener.
		int position = (Integer) buttonView.getTag();
		switch (position) {
		case CHECK_MY_ACC:
			PrefUtils.setCheckMyAccEnabled(mContext, isChecked);
			break;
		case PAY_MY_BILL:
			PrefUtils.setPayMyBillEnabled(mContext, isChecked);
			break;
		case FIND_ANSWERS:
			PrefUtils.setFindAnswersEnabled(mContext, isChecked);
			break;
		case VISIT_TAP:
			PrefUtils.setVisitTapEnabled(mContext, isChecked);
			break;
		default:
			break;
		}
		CommonUtils.sendEventTracker(mContext, "Settings", mContext.getResources().getString(mData[position]),
				(isChecked ? "On" : "Off"));
		mOnSettingChangeListener.onSettingChanged();
	}

	private class ViewHolder {
		Switch toggleBtn;
		TextView text;
	}

}
