/*
 * Sets a typeface from RobotoTypefaceManager on a Chronometer. Each constructor forwards its
 * attributes and default style to onInitTypeface. That method takes the typeface index from the
 * first RobotoTextView attribute, or uses 4 when the attribute or the whole attribute set is
 * missing.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Chronometer;

import info.talbenia.android.R;

public class RobotoChronometer extends Chronometer {
	public RobotoChronometer(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Skipped in the layout editor preview, where the platform font is kept.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Attribute 0 of the styleable holds the index. The array is recycled after this
				// single read.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
