/*
 * Robolectric checks of the share screen's buttons: VK, Facebook, Twitter, mail, SMS and the menu
 * button. setUp keeps the activity's controller so the VK flow can pause and resume the share
 * screen around the activities it builds by hand in openVkShare. The second test registers fake
 * apps that accept image/jpeg sends and checks which of them the Twitter button targets.
 * installSendImageApp adds those apps to Robolectric's package manager, which persists within a
 * test.
 */
package info.talbenia.android.screens.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vk.sdk.VKOpenAuthActivity;
import com.vk.sdk.dialogs.VKShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Kept so the share screen's lifecycle can be driven while the VK activities are in front.
     */
    private ActivityController<ShareActivity> controller;
    private ShareActivity share;

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        controller = Robolectric.buildActivity(ShareActivity.class).setup();
        share = controller.get();
    }

    @Test
    public void eachShareButtonSignsInOrSendsItsIntent() {
        // VK: signed in through the stand-in, the share screen posts (success message) or cancels.
        share.findViewById(R.id.tvShareVK).performClick();
        // openVkShare consumes the intent this click started and returns a VKStubActivity that
        // already holds the share dialog.
        ActivityController<VKStubActivity> vk = openVkShare();
        // recreate replaces the activity instance, so vk.get() now returns the new one and the
        // dialog is looked up on that instance.
        vk.recreate();  // turning the phone keeps the share screen
        VKShareDialog dialog = (VKShareDialog) vk.get().getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        dialog.getView().findViewById(VKShareDialog.POST_BUTTON_ID).performClick();
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(vk.get().isFinishing());
        // openVkShare left the share screen paused, so it is resumed to bring it back to the
        // front.
        controller.resume();
        // Clears recorded toasts so the null check after the cancel sees only what cancelling
        // produced.
        ShadowToast.reset();
        share.findViewById(R.id.tvShareVK).performClick();
        // On this second tap, sign-in may already be done. openVkShare handles both the path
        // through VKOpenAuthActivity and the direct one.
        vk = openVkShare();
        Fragment cancelled = vk.get().getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        cancelled.getView().findViewById(VKShareDialog.CANCEL_BUTTON_ID).performClick();
        assertTrue(vk.get().isFinishing());
        controller.resume();
        assertNull(ShadowToast.getLatestToast());

        // Facebook: signed in through the stand-in, the feed is published.
        share.findViewById(R.id.tvShareFB).performClick();
        // The Facebook result arrives later than the click, so the check waits for a toast before
        // reading its text.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());

        // Twitter with no Twitter app installed.
        share.findViewById(R.id.tvShareTW).performClick();
        // No installed app accepts the share here, so a toast is shown and nothing is started.
        assertEquals("Twitter app not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.tvShareMAIL).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, the way a chooser intent
        // wraps its target.
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("TalbeNia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://bit.ly/android_talbenia"));

        share.findViewById(R.id.tvShareSMS).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        // The SMS intent is started directly, not wrapped, with the text in the "sms_body" extra.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://bit.ly/android_talbenia"));

        View menuItem = share.findViewById(R.id.mMap);
        share.findViewById(R.id.btnMenu).performClick();
        assertTrue(menuItem.isShown());
    }

    @Test
    public void twitterGoesToTheFirstAppWhosePackageOrNameSaysTwitter() throws Exception {
        // Two apps that accept image/jpeg sends but whose package and activity names do not
        // contain "twitter"; tv.twitch only shares a prefix with it.
        installSendImageApp("com.example.gallery", "com.example.gallery.SendActivity");
        installSendImageApp("tv.twitch.android.app", "tv.twitch.android.app.ShareActivity");
        share.findViewById(R.id.tvShareTW).performClick();
        assertEquals("Twitter app not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Here "Twitter" appears only in the activity name, and that is enough for this app to be
        // chosen.
        installSendImageApp("com.example.birds", "com.example.birds.TwitterComposer");
        share.findViewById(R.id.tvShareTW).performClick();
        Intent tweet = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is aimed at the chosen app's package, not left to a chooser.
        assertEquals("com.example.birds", tweet.getPackage());
        assertEquals("image/jpeg", tweet.getType());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("http://bit.ly/android_talbenia"));
        // The image is the app icon, sent as an android.resource URI built from the package and
        // the drawable id.
        assertEquals("android.resource://info.talbenia.android/" + R.drawable.ic_wr_icon,
                tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Removing the birds app's filter takes it out of the query results. Its activity stays
        // registered, and a plain activity name under package com.twitter.android is then chosen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .clearIntentFilterForActivity(new ComponentName("com.example.birds", "com.example.birds.TwitterComposer"));
        installSendImageApp("com.twitter.android", "com.example.ComposeActivity");
        share.findViewById(R.id.tvShareTW).performClick();
        tweet = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
    }

    /** Follows the stand-in VK sign-in screen when the tap opened it, then opens the share screen. */
    private ActivityController<VKStubActivity> openVkShare() {
        Intent next = shadowOf(share).getNextStartedActivity();
        // The share screen is paused as it would be when another activity comes to the front.
        controller.pause();
        if (next.getComponent().getClassName().equals(VKOpenAuthActivity.class.getName())) {
            // Sign-in runs first when the tap opened VKOpenAuthActivity. The share screen is then
            // resumed, and the intent it starts next replaces the first one.
            Robolectric.buildActivity(VKOpenAuthActivity.class, next).setup();
            controller.resume();
            AppHost.waitFor(() -> true);
            next = shadowOf(share).getNextStartedActivity();
            controller.pause();
        }
        assertEquals(VKStubActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VKStubActivity> vk = Robolectric.buildActivity(VKStubActivity.class, next).setup();
        // The dialog is added after setup returns, so the caller waits until the tag can be found.
        AppHost.waitFor(() -> vk.get().getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG") != null);
        return vk;
    }

    /**
     * Registers an activity that answers ACTION_SEND for image/jpeg. addDataType can throw
     * MalformedMimeTypeException, which is why the method throws Exception.
     */
    private static void installSendImageApp(String packageName, String activity) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, activity);
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // CATEGORY_DEFAULT is required for an activity to match implicit intents, so without it
        // the app would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        packages.addIntentFilterForActivity(component, filter);
    }
}
