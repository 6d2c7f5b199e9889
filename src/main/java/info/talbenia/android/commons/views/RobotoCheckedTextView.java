/*
 * Sets a typeface from RobotoTypefaceManager on a CheckedTextView. All three constructors route
 * their attributes and default style into onInitTypeface. That method chooses the typeface index
 * from the layout's first RobotoTextView attribute and otherwise falls back to 4.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import info.talbenia.android.R;

public class RobotoCheckedTextView extends CheckedTextView {
	public RobotoCheckedTextView(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Returns early in the layout editor preview, leaving the platform font.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Reads attribute 0 of the styleable, keeps 4 when it is unset, and then recycles
				// the array.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
