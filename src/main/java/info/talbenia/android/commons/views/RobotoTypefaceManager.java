package info.talbenia.android.commons.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the Roboto typefaces from assets once per index. Only Light (2) and Regular (4) are
 * bundled; every other index of the RobotoTextView typeface enum falls back to Regular.
 */
public class RobotoTypefaceManager {
	private static final int ROBOTO_LIGHT = 2;
	private static final int ROBOTO_REGULAR = 4;

	// Views are built on the UI thread only.
	private static final Map<Integer, Typeface> typefaces = new HashMap<>();

	public static Typeface obtainTypeface(Context context, int typefaceValue) {
		int index = typefaceValue == ROBOTO_LIGHT ? ROBOTO_LIGHT : ROBOTO_REGULAR;
		Typeface typeface = typefaces.get(index);
		if (typeface == null) {
			String path = index == ROBOTO_LIGHT ? "fonts/Roboto-Light.ttf" : "fonts/Roboto-Regular.ttf";
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			typefaces.put(index, typeface);
		}
		return typeface;
	}
}
