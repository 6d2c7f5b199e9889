/*
 * Sets a typeface from RobotoTypefaceManager on a RadioButton. All constructors hand their
 * attributes and default style to onInitTypeface, which reads the index from the first
 * RobotoTextView attribute. When the layout gives none, it uses 4.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import info.talbenia.android.R;

public class RobotoRadioButton extends RadioButton {
	public RobotoRadioButton(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Returns early in the layout editor preview, so the stock font is shown there.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Reads attribute 0, with 4 when it is unset, then recycles the array.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
