/*
 * Static helpers that each build a one- or two-button message dialog from string resources, show
 * it through the activity's support fragment manager under a tag, and attach a close listener.
 * Each of the three hint dialogs writes false to its own "not shown" flag in AppSettings when
 * closed, and MapActivity checks those flags before calling, so each hint appears until it is
 * dismissed. The GPS dialog's left button opens the system location settings, and its right button
 * only logs an analytics event.
 */
package info.talbenia.android.screens.map;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.commons.dialogs.MessageDialogOneButton;
import info.talbenia.android.commons.dialogs.MessageDialogTwoButtons;

public class MapDialogs {

	
	public static void showEnableGPS(final FragmentActivity activity) {
		MessageDialogTwoButtons dialog = new MessageDialogTwoButtons();
		// The arguments are title, message, left button text and right button text, in that order.
		dialog.setArguments(MessageDialogTwoButtons.create(activity.getString(R.string.your_location), activity.getString(R.string.torn_your_location), activity.getString(R.string.settings), activity.getString(R.string.close)));
		dialog.show(activity.getSupportFragmentManager(), "MapGeoMessage");
		dialog.addCloseListener(new MessageDialogTwoButtons.CloseListener() {
		    @Override
		    public void onLeftApply() {
		    	AppAnalytics.trackEvent("Dialogs", "showSettingsGPSClicked");
		        // ACTION_LOCATION_SOURCE_SETTINGS is the platform screen where location sources
		        // are switched on.
		        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        activity.startActivity(callGPSSettingIntent);   
		    }
		    @Override
		    public void onRightApply() {
		        AppAnalytics.trackEvent("Dialogs", "providersNotFoundClosed");
		    }
		});
	}
	
	public static void showEnableNetworkLocation(final FragmentActivity activity) {
		MessageDialogTwoButtons dialog = new MessageDialogTwoButtons();
		// Same layout as the GPS dialog, but under its own tag and with listeners that take no
		// action.
		dialog.setArguments(MessageDialogTwoButtons.create(activity.getString(R.string.location_by_telephone), activity.getString(R.string.torn_your_location_by_telephone), activity.getString(R.string.settings), activity.getString(R.string.close)));
		dialog.show(activity.getSupportFragmentManager(), "MapNetworkMessage");
		dialog.addCloseListener(new MessageDialogTwoButtons.CloseListener() {
		    @Override
		    public void onLeftApply() {
		    }
		    @Override
		    public void onRightApply() {
		    }
		});
	}
	
	public static void showHintQuickSearch(FragmentActivity activity) {
		MessageDialogOneButton dialog = new MessageDialogOneButton();
		dialog.setArguments(MessageDialogOneButton.create(activity.getString(R.string.hint), activity.getString(R.string.hint_route_search), activity.getString(R.string.dia_ok)));
		dialog.show(activity.getSupportFragmentManager(), "MapMessage");
		dialog.addCloseListener(() -> {
			AppAnalytics.trackEvent("Dialogs", "showHintQuickSearchClosed");
			// Passing false marks the hint as seen, so MapActivity's hintQuickSearchNotShown check
			// stops showing it.
			AppSettings.get().setHintQuickSearchNotShown(activity, false);
			
		});
	}
	
	public static void showHintQuickSearchResultGot(FragmentActivity activity) {
		MessageDialogOneButton dialog = new MessageDialogOneButton();
		dialog.setArguments(MessageDialogOneButton.create(activity.getString(R.string.hint), activity.getString(R.string.hint_quick_search), activity.getString(R.string.dia_ok)));
		// All three hint dialogs share the fragment tag "MapMessage".
		dialog.show(activity.getSupportFragmentManager(), "MapMessage");
		dialog.addCloseListener(() -> {
			AppAnalytics.trackEvent("Dialogs", "showHintQuickSearchResultGotClosed");
			AppSettings.get().setHintQuickSearchResultGotNotShown(activity, false);
		});
	}
	
	public static void showHintOptimalResultSlide(FragmentActivity activity) {
		MessageDialogOneButton dialog = new MessageDialogOneButton();
		dialog.setArguments(MessageDialogOneButton.create(activity.getString(R.string.hint), activity.getString(R.string.drag_by_finger), activity.getString(R.string.dia_ok)));
		dialog.show(activity.getSupportFragmentManager(), "MapMessage");
		dialog.addCloseListener(() -> {
			AppAnalytics.trackEvent("Dialogs", "showHintOptimalResultSlideClosed");
			// initNavigationHandler in MapActivity checks this flag before showing the slide hint.
			AppSettings.get().setHintOptimalResultSlideNotShown(activity, false);
		});
	}

}
