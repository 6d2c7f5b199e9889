package info.talbenia.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Getter of common application resources.
 */
public class AppResources {

    /**
     * Language from application context
     */
    public static String getLanguage(Context context) {
        // Language code of the configuration locale, e.g. "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Resource ID of string for some transport name.
     */
    public static int getTransportNameForCatalog(int transportType, Context context) {
        // Looks up "transport_type_" plus the type, e.g. transport_type_3; getIdentifier returns 0
        // when no such string exists.
        return context.getResources().getIdentifier(
                "transport_type_" + transportType, "string", context.getPackageName());
    }

    public static int getTransportOrPedestrianNameForBottomPanel(int transportType, Context context) {
        // String resource named "ic_bus" plus the type, with no separator, e.g. ic_bus2; returns 0
        // if absent.
        return context.getResources().getIdentifier(
                "ic_bus" + transportType, "string", context.getPackageName());
    }

    /**
     * Resource ID of drawable for some transport name.
     */
    public static int getTransportTypeIconResourceId(int transportType, Context context) {
        // Drawable named e.g. ic_search_5; returns 0 if absent.
        return context.getResources().getIdentifier(
                "ic_search_" + transportType, "drawable", context.getPackageName());
    }

    /**
     * Resource ID of drawable for some user avatar.
     */
    public static int getUserAvatar(Context context, int number) {
        return context.getResources().getIdentifier("ic_avatar_" + number, "drawable", context.getPackageName());
    }

    /**
     * Transport type image view.
     */
    public static ImageView getTransportImageViewById(Activity activity, int transportType, int left) {
        ImageView icon = new ImageView(activity);
        // Left padding comes from the caller; right padding is a fixed 4 px.
        icon.setPadding(left, 0, 4, 0);
        // A transport type with no matching drawable yields id 0, and getDrawable throws
        // Resources.NotFoundException.
        Drawable d = activity.getResources().getDrawable(getTransportTypeIconResourceId(transportType, activity));
        icon.setImageDrawable(d);
        return icon;
    }
}
