/*
 * Sets a typeface from RobotoTypefaceManager on an AutoCompleteTextView. Every constructor passes
 * its attributes and default style to onInitTypeface. That method reads the typeface index from
 * the layout and uses 4 when no attributes are given or the attribute is absent.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import info.talbenia.android.R;

public class RobotoAutoCompleteTextView extends AutoCompleteTextView {
	public RobotoAutoCompleteTextView(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// Skipped in the layout editor preview, so there the widget keeps its stock font.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Index 0 is the first attribute of the RobotoTextView styleable. The array is
				// recycled right after the read.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
