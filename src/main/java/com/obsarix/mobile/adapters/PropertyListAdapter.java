/*
 * Backs a list of saved properties from a database cursor, labelling each row with its property
 * name or, when that is empty, its payment number. A row's delete button opens a confirmation
 * dialog keyed by the row's id, and its edit button opens the details screen for that id. Callers
 * set the edit mode, animation and delete-icon flags and then rebind. bindView reads these flags
 * to show or hide the edit button and to slide the delete button by animating its left margin.
 */
package com.obsarix.mobile.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.db.SwDbModel;
import com.obsarix.mobile.db.SwProperty;
import com.obsarix.mobile.sections.checkmyacc.PropertyDetailsActivity;

public class PropertyListAdapter extends CursorAdapter {

	private MainActivity mContext;

	private boolean isInEditMode = false;

	private boolean isAnimation = false;
	private boolean displayDeleteIcon = false;

	public PropertyListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = (MainActivity) context;
	}

	@Override
	public SwProperty getItem(int position) {
		Cursor cursor = getCursor();
		// Returns null when the cursor cannot move to the position, such as one past the last row;
		// otherwise the current row is converted into a property.
		if (cursor.moveToPosition(position)) {
			return SwDbModel.cursorToProperty(cursor);
		}
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageButton btnDelete = (ImageButton) view.findViewById(R.id.property_list_btn_delete);
		TextView text = (TextView) view.findViewById(R.id.property_list_text);
		Button btnEdit = (Button) view.findViewById(R.id.property_list_btn_edit);

		// The id is captured as a final value, so both click handlers act on this row even after
		// the cursor moves on to bind other rows.
		final String id = cursor.getString(cursor.getColumnIndex("_id"));

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = DeleteConfirmationDialog.newInstance(id);
				newFragment.show(mContext.getSupportFragmentManager(), "dialog");
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PropertyDetailsActivity.class);
				intent.putExtra("_id", id);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_up, R.anim.keep_stay);
			}
		});

		String propertyName = cursor.getString(cursor.getColumnIndex("property_name"));
		if (TextUtils.isEmpty(propertyName)) {
			text.setText(cursor.getString(cursor.getColumnIndex("payment_number")));
		} else {
			text.setText(propertyName);
		}

		if (isInEditMode) {
			// Work is done only when the edit button's visibility actually changes, so rebinding a
			// row that is already in the right state does not restart its animation.
			if (btnEdit.getVisibility() != View.VISIBLE) {
				btnEdit.setVisibility(View.VISIBLE);
				if (!isAnimation) {
					// Without animation, the delete button's left margin is set straight to 0, its
					// shown position, and only when the delete icon flag is set.
					if (displayDeleteIcon) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
						params.leftMargin = 0;
						btnDelete.setLayoutParams(params);
					}
				} else {
					// An attached show animation is restarted; none, or a hide one, is replaced.
					Animation animation = btnDelete.getAnimation();
					// The cast assumes that any animation attached to the delete button is an
					// OnEditModeChangeAnimation.
					if (animation == null || !((OnEditModeChangeAnimation) animation).isShow) {
						animation = new OnEditModeChangeAnimation(btnDelete, true);
						animation.setDuration(300);
						btnDelete.setAnimation(animation);
					}
					btnDelete.startAnimation(animation);
				}

			}
		} else {
			if (btnEdit.getVisibility() != View.GONE) {
				btnEdit.setVisibility(View.GONE);
				if (isAnimation) {
					Animation animation = btnDelete.getAnimation();
					// Leaving edit mode mirrors the case above: an attached hide animation is
					// restarted, while none or a show one is replaced with a 300 ms hide.
					if (animation == null || ((OnEditModeChangeAnimation) animation).isShow) {
						animation = new OnEditModeChangeAnimation(btnDelete, false);
						animation.setDuration(300);
						btnDelete.setAnimation(animation);
					}
					btnDelete.startAnimation(animation);
				}
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.property_list_item, null);
	}

	public void setEditModeOn(boolean on) {
		isInEditMode = on;
	}

	public boolean isInEditMode() {
		return isInEditMode;
	}

	public void setAnimation(boolean animating) {
		isAnimation = animating;
	}

	public void setDisplayDeleteIcon(boolean show) {
		displayDeleteIcon = show;
	}

	public static class DeleteConfirmationDialog extends DialogFragment {

		String mId;

		static DeleteConfirmationDialog newInstance(String id) {
			DeleteConfirmationDialog f = new DeleteConfirmationDialog();
			Bundle args = new Bundle();
			args.putString("property_id", id);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mId = getArguments().getString("property_id");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			SwProperty swProperty = SwDbModel.getPropertyById(getActivity(), mId);
			// The message names the property the same way the row does: by its name, or by the
			// payment number when the name is empty.
			String s = TextUtils.isEmpty(swProperty.getPropertyName()) ? swProperty.getPaymentNumber() : swProperty
					.getPropertyName();

			return new AlertDialog.Builder(getActivity())
					.setMessage("Are you sure you want to delete this item " + '"' + s + '"' + "?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// OK deletes the property by id; cancel only dismisses the dialog.
							SwDbModel.deleteProperty(getActivity(), mId);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// do nothing
						}
					}).create();
		}
	}

	/**
	 * Slides a view sideways by moving its left margin between minus its width, which shifts it
	 * left by its full width, and zero.
	 */
	private class OnEditModeChangeAnimation extends Animation {

		private View view;
		private boolean isShow;

		public OnEditModeChangeAnimation(View view, boolean isShow) {
			this.view = view;
			this.isShow = isShow;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// The start position is set at construction: a show starts at minus the width and a
			// hide starts at 0.
			params.leftMargin = isShow ? -view.getWidth() : 0;
			view.setLayoutParams(params);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// For a 48-pixel view at time 0.25, a show gives -48 + 12 = -36, while a hide uses f =
			// 0.75 to give -12; a show ends at 0 and a hide at -48.
			float f = isShow ? interpolatedTime : (1f - interpolatedTime);
			params.leftMargin = (int) (-view.getWidth() + (view.getWidth() * f));

			view.setLayoutParams(params);
		}

	}

}
