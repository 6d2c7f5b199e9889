/*
 * Sets a typeface from RobotoTypefaceManager on a CompoundButton. Every constructor sends its
 * attributes and default style to onInitTypeface. That method reads the index from the first
 * RobotoTextView attribute, with 4 as the fallback when it is absent or no attributes exist.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import info.talbenia.android.R;

public class RobotoCompoundButton extends CompoundButton {
	public RobotoCompoundButton(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Not run in the layout editor preview, so the preview shows the stock font.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Only attribute 0 is read, and then the array is recycled.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
