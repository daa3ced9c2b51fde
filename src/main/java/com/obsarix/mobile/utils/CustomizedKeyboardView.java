/*
 * Compound view that inflates a numeric keypad layout into itself and registers itself as the
 * click listener of every key. setEditText binds a target field and ties the keypad's visibility
 * to that field's focus. Digit keys replace the field's current selection with the digit text,
 * delete removes the selection or the character before the cursor, and Go, Prev and Next are
 * forwarded to optional listener interfaces. Until setEditText is called, every key press is
 * ignored.
 */
package com.obsarix.mobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obsarix.mobile.R;

/**
 * Customized KeyboardView
 * Numeric keypad with prev and next navigation bar
 */
public class CustomizedKeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Target field, null until setEditText; onClick and onDeleteClicked return early while it is
     * null.
     */
    private EditText mEditText;
    /**
     * Optional callbacks; while one is null, its button does nothing.
     */
    private OnGoClickListener mOnGoClickListener;
    private OnPrevClickListener mOnPrevClickListener;
    private OnNextClickListener mOnNextClickListener;

    private Context mContext;

    private ViewGroup mNaviBar;
    private ImageButton mBtnPrev;
    private ImageButton mBtnNext;
    private Button mBtnGo;
    private ImageButton mBtnDelete;

    private Button mBtn0;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private Button mBtn5;
    private Button mBtn6;
    private Button mBtn7;
    private Button mBtn8;
    private Button mBtn9;


    public CustomizedKeyboardView(Context context) {
        // Delegating with null attrs means code and XML construction both reach the same inflation
        // path.
        this(context, null);
    }

    public CustomizedKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // Inflate the layout from xml
        initViews();
    }

    private void initViews() {

        // numpad layout
        View view = View.inflate(mContext, R.layout.keyboard_layout, this);

        mBtn0 = (Button) view.findViewById(R.id.numpad_0);
        mBtn0.setOnClickListener(this);

        mBtn1 = (Button) view.findViewById(R.id.numpad_1);
        mBtn1.setOnClickListener(this);

        mBtn2 = (Button) view.findViewById(R.id.numpad_2);
        mBtn2.setOnClickListener(this);

        mBtn3 = (Button) view.findViewById(R.id.numpad_3);
        mBtn3.setOnClickListener(this);

        mBtn4 = (Button) view.findViewById(R.id.numpad_4);
        mBtn4.setOnClickListener(this);

        mBtn5 = (Button) view.findViewById(R.id.numpad_5);
        mBtn5.setOnClickListener(this);

        mBtn6 = (Button) view.findViewById(R.id.numpad_6);
        mBtn6.setOnClickListener(this);

        mBtn7 = (Button) view.findViewById(R.id.numpad_7);
        mBtn7.setOnClickListener(this);

        mBtn8 = (Button) view.findViewById(R.id.numpad_8);
        mBtn8.setOnClickListener(this);

        mBtn9 = (Button) view.findViewById(R.id.numpad_9);
        mBtn9.setOnClickListener(this);

        // navigation bar
        mNaviBar = (ViewGroup) view.findViewById(R.id.kb_layout_navi_bar);

        mBtnPrev = (ImageButton) view.findViewById(R.id.numpad_prev);
        mBtnPrev.setOnClickListener(this);

        mBtnNext = (ImageButton) view.findViewById(R.id.numpad_next);
        mBtnNext.setOnClickListener(this);

        mBtnDelete = (ImageButton) view.findViewById(R.id.numpad_delete);
        mBtnDelete.setOnClickListener(this);

        mBtnGo = (Button) findViewById(R.id.numpad_go);
        mBtnGo.setOnClickListener(this);

    }

    /**
     * Set bond of EditText
     */
    public void setEditText(EditText editText) {
        mEditText = editText;
        // show keyboard while edit text has focus, hide it when focus is lost
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setVisibility(View.VISIBLE);
                } else {
                    // GONE also releases the keypad's layout space, unlike INVISIBLE.
                    setVisibility(View.GONE);
                }
            }
        });

        // Covers taps on a field that already has focus, where no focus change fires to reshow a
        // hidden keypad.
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVisibility() != View.VISIBLE) {
                    // Show the keyboard
                    setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // validate bond of EditText
        if(mEditText == null) {
            return;
        }

        // Selection indices can be -1 when the field has no selection, so they are clamped to 0; a
        // backwards selection has start after end, so min and max put them in order. Example:
        // start 5 and end 2 give offsets 2 and 5, and pressing 7 replaces those three characters
        // with "7".
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end   = Math.max(mEditText.getSelectionEnd(), 0);
        int offsetA = Math.min(start, end);
        int offsetB = Math.max(start, end);

        switch (v.getId()) {
            case R.id.numpad_go:
                if(null != mOnGoClickListener) {
                    mOnGoClickListener.onGoClicked();
                }
                break;
            case R.id.numpad_prev:
                if(null != mOnPrevClickListener) {
                    mOnPrevClickListener.onPrevClick();
                }
                break;
            case R.id.numpad_next:
                if(null != mOnNextClickListener) {
                    mOnNextClickListener.onNextClick();
                }
                break;
            case R.id.numpad_delete:
                // Delegates to onDeleteClicked, which recomputes the offsets itself.
                onDeleteClicked();
                break;
            case R.id.numpad_0:
                // With offsetA equal to offsetB this is a plain insert; for example "1234" with
                // the cursor at 3 becomes "12304". Key text comes from string resources, not from
                // the button labels.
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_0));
                break;
            case R.id.numpad_1:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_1));
                break;
            case R.id.numpad_2:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_2));
                break;
            case R.id.numpad_3:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_3));
                break;
            case R.id.numpad_4:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_4));
                break;
            case R.id.numpad_5:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_5));
                break;
            case R.id.numpad_6:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_6));
                break;
            case R.id.numpad_7:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_7));
                break;
            case R.id.numpad_8:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_8));
                break;
            case R.id.numpad_9:
                mEditText.getText().replace(offsetA, offsetB, mContext.getText(R.string.numpad_9));
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Hide the navigation bar
     */
    public void hideNavigationBar() {
        // GONE collapses the bar, while the delete and Go buttons below use INVISIBLE so they keep
        // their space and the other keys do not shift.
        mNaviBar.setVisibility(View.GONE);
    }

    /**
     * Make delete button invisible
     */
    public void hideDeleteButton() {
        mBtnDelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Make go button invisible
     */
    public void hideGoButton() {mBtnGo.setVisibility(View.INVISIBLE);}

    /**
     * Handle delete function
     */
    public void onDeleteClicked() {
        // Public so callers can trigger a delete without the key; like onClick it is a no-op until
        // a field is bound.
        if (mEditText == null ) {
            return;
        }

        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        int offsetA = Math.min(start, end);
        int offsetB = Math.max(start, end);

        // A collapsed cursor deletes one character before it, and nothing when it is at 0; a
        // selection deletes the whole range. Example: "123" with the cursor at 2 calls delete(1,
        // 2) and leaves "13".
        if (offsetA == offsetB) {
            //Remove character before cursor
            if (offsetA != 0) {
                mEditText.getText().delete(offsetA - 1, offsetA);
            }
        } else {
            mEditText.getText().delete(offsetA, offsetB);
        }
    }

    // callback functions
    public void setOnGoClickListener(OnGoClickListener onGoClickListener) {
        // Each setter replaces any earlier listener, and passing null turns that button into a
        // no-op.
        this.mOnGoClickListener = onGoClickListener;
    }

    public void setOnPrevClickListener(OnPrevClickListener onPrevClickListener) {
        this.mOnPrevClickListener = onPrevClickListener;
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.mOnNextClickListener = onNextClickListener;
    }
}
