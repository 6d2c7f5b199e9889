/*
 * Sets the view's typeface once, at construction, from an integer read from the RobotoTextView
 * styleable, defaulting to 4, through RobotoTypefaceManager.obtainTypeface, which caches
 * typefaces. All three constructors end in onInitTypeface.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import info.talbenia.android.R;

/**
 * A TextView with a typeface from RobotoTypefaceManager, selected by an index from the
 * RobotoTextView styleable.
 */
public class RobotoTextView extends TextView {
	public RobotoTextView(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// In the layout editor it returns before obtainTypeface, so the editor keeps the default
		// typeface and no font is read from assets.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Index 0 is the styleable's first attribute; a layout without it keeps 4.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
