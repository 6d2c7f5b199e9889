/*
 * Sets a typeface from RobotoTypefaceManager on a MultiAutoCompleteTextView. Each constructor
 * forwards its attributes and default style to onInitTypeface. That method picks the typeface
 * index from the first RobotoTextView attribute in the layout, and uses 4 if that attribute or the
 * attribute set is missing.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import info.talbenia.android.R;

public class RobotoMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
	public RobotoMultiAutoCompleteTextView(Context context) {
		super(context);
		onInitTypeface(context, null, 0);
	}

	public RobotoMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitTypeface(context, attrs, 0);
	}

	public RobotoMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInitTypeface(context, attrs, defStyleAttr);
	}

	private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
		// In the layout editor preview the method returns before any lookup, leaving the default
		// font.
		if (isInEditMode()) {
			return;
		}

		// default typeface index
		int typefaceId = 4;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
			if (typedArray != null) {
				// Attribute 0 supplies the index. The array is recycled as soon as it is read.
				typefaceId = typedArray.getInt(0, 4);
				typedArray.recycle();
			}
		}

		Typeface typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceId);
		setTypeface(typeface);
	}
}
