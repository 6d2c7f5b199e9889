/*
 * Sets a typeface from RobotoTypefaceManager on a Switch. Each constructor passes its attributes
 * and default style into onInitTypeface. That method takes the index from the first RobotoTextView
 * attribute and falls back to 4 when it is absent.
 */
package info.talbenia.android.commons.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import info.talbenia.android.R;

/**
 * TargetApi only tells lint that this class targets ICE_CREAM_SANDWICH. It adds no runtime version
 * check.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class RobotoSwitch extends Switch {
	public RobotoSwitch(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Skipped in the layout editor preview, which keeps the platform font.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Attribute 0 supplies the index, and the array is recycled after the read.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
