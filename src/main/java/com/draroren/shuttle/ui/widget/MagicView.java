/*
 * Spreads the magicview text attribute across the full width by giving each character its own
 * TextView in this horizontal LinearLayout. The first character wraps its content at the left.
 * Every later character gets width 0 and weight 1, so they split the leftover width equally, each
 * sitting at the right of its share. For "abc", a stays left, while b and c each take half of what
 * remains. Only the constructor taking attributes builds these children.
 */
package com.draroren.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.shuttle.R;
import com.draroren.shuttle.utils.Log;
import com.draroren.shuttle.utils.StringUtils;

public class MagicView extends LinearLayout {

	private String mText;
	private float density;

	public MagicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MagicView(Context context) {
		super(context);
	}

	public MagicView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.magicview);
		mText = typedArray.getString(R.styleable.magicview_text);
		typedArray.recycle();
		Log.i(mText+"----------");
		if (!StringUtils.isEmpty(mText)) {
			for (int i = 0; i < mText.length(); i++) {
				if (i == 0) {

					TextView mTextView = new TextView(context);

					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_sizemagic));
					mTextView.setTextColor(context.getResources().getColor(R.color.black));
					// With i at 0, this is the first character.
					mTextView.setText(mText.substring(i, 1));
					mTextView.setGravity(Gravity.LEFT);
					mTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					addView(mTextView);
				} else {
					TextView mTextView = new TextView(context);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_sizemagic));
					mTextView.setTextColor(context.getResources().getColor(R.color.black));
					mTextView.setText(mText.substring(i, i + 1));
					mTextView.setGravity(Gravity.RIGHT);
					mTextView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
					addView(mTextView);
				}
			}
		}
	}

	/**
	 * Rounds to nearest by adding 0.5 before the truncating cast: 15sp at scaledDensity 1.5 gives
	 * 22.5 + 0.5 = 23.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
