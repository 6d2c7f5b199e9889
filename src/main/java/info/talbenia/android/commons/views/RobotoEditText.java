/*
 * Sets a typeface from RobotoTypefaceManager on an EditText. Each constructor passes attributes
 * and default style to onInitTypeface, which takes the index from the first RobotoTextView
 * attribute. Unlike the sibling widgets here, which fall back to 4, this one falls back to 2.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import info.talbenia.android.R;

public class RobotoEditText extends EditText {
	public RobotoEditText(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Skipped in the layout editor preview, which keeps the stock font.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 2;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Falls back to 2 when attribute 0 is unset, and then recycles the array.
				typefaceId = typedArray.getInt(0, 2);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
