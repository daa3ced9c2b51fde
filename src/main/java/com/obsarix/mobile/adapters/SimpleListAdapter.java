/*
 * Draws the rows of MainActivity's drawer. Each row shows a Section's icon and text, and getItem
 * returns the Section so callers can read its textResId.
 */
package com.obsarix.mobile.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsarix.mobile.R;

import java.util.List;

/**
 * Rows of an icon and a text, one for each Section.
 */
public class SimpleListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<Section> mData;

	public SimpleListAdapter(Activity context, List<Section> data) {
		mContext = context;
		// Keeps the caller's list itself rather than a copy, so later changes to that list change
		// the rows.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Section getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. Both views are set again below, so it never keeps the previous
		// section's icon or text.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.simple_list_item, null);
		}
		Section section = getItem(position);
		((ImageView) convertView.findViewById(R.id.simple_list_icon)).setImageResource(section.iconResId);
		((TextView) convertView.findViewById(R.id.simple_list_text)).setText(section.textResId);
		return convertView;
	}
}
