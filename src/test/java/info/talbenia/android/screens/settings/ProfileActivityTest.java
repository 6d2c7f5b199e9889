/*
 * Tests ProfileActivity and ProfileEditActivity: linking and unlinking the FB and VK accounts, and
 * editing the user's name and avatar. Each change is checked in three places: the "option"
 * SharedPreferences, the views on screen, and the profile the server holds, fetched over HTTP by
 * server(). The account that a link produces is set through system properties by account() and
 * cleared in tearDown. Robolectric does not switch activities on its own, so openEdit, leave and
 * signInToVkIfAsked drive each ActivityController through pause, stop and restart in the order
 * Android would.
 */
package info.talbenia.android.screens.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;


import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences where the profile screen stores linked ids, the name and the
     * avatar.
     */
    private final SharedPreferences stored = app.getSharedPreferences("option", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @After
    public void tearDown() {
        // Clearing the properties stops one test's account from reaching the next.
        System.clearProperty("stub.account.id");
        System.clearProperty("stub.account.first_name");
        System.clearProperty("stub.account.last_name");
    }

    @Test
    public void linkingAndUnlinkingFacebookAndVkIsStoredShownAndToldToTheServer() {
        // setup() runs the activity through create, start and resume.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        assertEquals("Anonymous", name(profile));

        account("11", "Fiona", "Fb");
        profile.findViewById(R.id.rlFB).performClick();
        // The server is polled until it records the FB id.
        AppHost.waitFor(() -> "11".equals(server("fb")));
        assertEquals("11", stored.getString("userFbId", ""));
        assertEquals("Fiona Fb", name(profile));
        // ic_opt_select marks a linked account and ic_arrow_right an unlinked one.
        assertEquals(R.drawable.ic_opt_select, image(profile, R.id.ivArrowFB));
        assertEquals(R.drawable.ic_arrow_right, image(profile, R.id.ivArrowVK));

        account("22", "Viktor", "Vk");
        profile.findViewById(R.id.rlVK).performClick();
        // Linking VK may open a sign-in activity, which has to be run before the link completes.
        signInToVkIfAsked(controller);
        AppHost.waitFor(() -> "22".equals(server("vk")));
        assertEquals("22", stored.getString("userVkId", ""));
        assertEquals(R.drawable.ic_opt_select, image(profile, R.id.ivArrowVK));
        // The Facebook name comes before the VK name.
        assertEquals("Fiona Fb", name(profile));

        // Tapping a linked account asks, and Yes unlinks it.
        profile.findViewById(R.id.rlFB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppHost.waitFor(() -> server("fb") == null);
        // The default "-" separates a key that was removed from one stored as empty; after
        // unlinking, an empty string is expected.
        assertEquals("", stored.getString("userFbId", "-"));
        assertEquals(R.drawable.ic_arrow_right, image(profile, R.id.ivArrowFB));
        // With FB unlinked, the VK name takes its place.
        assertEquals("Viktor Vk", name(profile));

        profile.findViewById(R.id.rlVK).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        // No leaves the link and its stored id unchanged.
        assertEquals("22", stored.getString("userVkId", ""));
        profile.findViewById(R.id.rlVK).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppHost.waitFor(() -> server("vk") == null);
        assertEquals(R.drawable.ic_arrow_right, image(profile, R.id.ivArrowVK));
        // With no account linked and no name of its own, the profile falls back to "Anonymous".
        assertEquals("Anonymous", name(profile));
    }

    @Test
    public void editingNameAndAvatarIsStoredSentAndShown() {
        PhoneResources.setCity(app, new Gson().fromJson("{\"id\":1,\"name\":\"Riverton\",\"countryName\":\"Northland\"}", EntityCity.class));
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        ActivityController<ProfileEditActivity> edit = openEdit(profile);
        TextView nameBox = edit.get().findViewById(R.id.etUserName);
        assertEquals("Anonymous", nameBox.getText().toString());
        // A fresh profile has none of the four avatar checks shown.
        assertFalse(checked(edit.get(), 1) || checked(edit.get(), 2) || checked(edit.get(), 3) || checked(edit.get(), 4));

        nameBox.setText("Anna");
        edit.get().findViewById(R.id.avatarContainer3).performClick();
        assertTrue(checked(edit.get(), 3));
        // leave() resumes the profile, which is when it shows the edited values.
        leave(edit, profile);
        // The server returns avatarId as a value that server() reads as the string "3".
        AppHost.waitFor(() -> "Anna".equals(server("name")) && "3".equals(server("avatarId")));
        assertEquals("Anna", name(profile.get()));
        assertEquals(R.drawable.ic_avatar_3, image(profile.get(), R.id.ivUserAvatar));
        // The settings screen shows the same stored name.
        assertEquals("Anna", ((TextView) AppHost.start(SettingsActivity.class).findViewById(R.id.tvUserName)).getText().toString());

        // Back in the editor the stored choice is marked; picking another moves the one mark.
        edit = openEdit(profile);
        assertEquals("Anna", ((TextView) edit.get().findViewById(R.id.etUserName)).getText().toString());
        assertTrue(checked(edit.get(), 3));
        edit.get().findViewById(R.id.avatarContainer1).performClick();
        // Picking 1 and then 4 leaves only 4 checked, since only one mark is shown at a time.
        edit.get().findViewById(R.id.avatarContainer4).performClick();
        assertTrue(checked(edit.get(), 4));
        assertFalse(checked(edit.get(), 1) || checked(edit.get(), 2) || checked(edit.get(), 3));
        leave(edit, profile);
        AppHost.waitFor(() -> "4".equals(server("avatarId")));
        // The avatar id is stored as an int and the name as a string.
        assertEquals(4, stored.getInt("userAvatarId", 0));
        assertEquals("Anna", stored.getString("userName", ""));
        assertEquals(R.drawable.ic_avatar_4, image(profile.get(), R.id.ivUserAvatar));
        // An own name comes before a linked account's name.
        account("33", "Fiona", "Fb");
        profile.get().findViewById(R.id.rlFB).performClick();
        // This waits on the stored preference rather than the server, because the check only needs
        // the link recorded locally.
        AppHost.waitFor(() -> stored.getString("userFbId", "").equals("33"));
        assertEquals("Anna", name(profile.get()));
    }

    /** Follows the stand-in VK sign-in screen when the tap opened it, as Android would. */
    private static void signInToVkIfAsked(ActivityController<ProfileActivity> controller) {
        // A null intent means the tap linked the account without opening a sign-in screen.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next == null) return;
        // The profile is paused before the sign-in activity runs, then stopped, restarted, started
        // and resumed as if it had come back to the front.
        controller.pause();
        Robolectric.buildActivity(com.vk.sdk.VKOpenAuthActivity.class, next).setup();
        controller.stop().restart().start().resume();
    }

    private static ActivityController<ProfileEditActivity> openEdit(ActivityController<ProfileActivity> profile) {
        profile.get().findViewById(R.id.abEdit).performClick();
        // The edit screen is built from the intent the profile actually started, so any extras the
        // profile adds reach it.
        Intent next = shadowOf(profile.get()).getNextStartedActivity();
        profile.pause();
        ActivityController<ProfileEditActivity> edit = Robolectric.buildActivity(ProfileEditActivity.class, next).setup();
        // The profile is stopped only after the editor is set up, following Android's order.
        profile.stop();
        return edit;
    }

    /** The back button, then the lifecycle Android runs when the editor closes. */
    private static void leave(ActivityController<ProfileEditActivity> edit, ActivityController<ProfileActivity> profile) {
        edit.get().findViewById(R.id.btnBack).performClick();
        // The back button must finish the editor; the lifecycle calls below only replay what
        // follows.
        assertTrue(edit.get().isFinishing());
        edit.pause();
        profile.restart().start().resume();
        // The editor is paused before the profile restarts and stopped and destroyed after it
        // resumes, the order Android uses when the top activity finishes.
        edit.stop().destroy();
    }

    private static void account(String id, String firstName, String lastName) {
        System.setProperty("stub.account.id", id);
        System.setProperty("stub.account.first_name", firstName);
        System.setProperty("stub.account.last_name", lastName);
    }

    private static boolean checked(Activity edit, int avatar) {
        // The check view's id is looked up by its name, avatarCheck1 to avatarCheck4.
        int id = edit.getResources().getIdentifier("avatarCheck" + avatar, "id", edit.getPackageName());
        // isShown is false if the view or any of its parents is not visible.
        return edit.findViewById(id).isShown();
    }

    private static String name(Activity profile) {
        return ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        // Robolectric's shadow reports which drawable resource the image was created from, so it
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the stand-in server was told, read over HTTP. */
    private static String server(String field) {
        // The API's base URL comes from the talbenia.api.url system property, and the "\\A"
        // delimiter makes next() read the whole body at once.
        try (Scanner in = new Scanner(new URL(System.getProperty("talbenia.api.url") + "getUserProfile?locale=en").openStream(), "UTF-8")) {
            JsonElement value = new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data").get(field);
            // A JSON null becomes a Java null, which lets the tests wait for an unlinked account's
            // field to clear.
            return value.isJsonNull() ? null : value.getAsString();
        } catch (IOException e) {
            // An I/O failure is rethrown as an AssertionError so the test fails instead of needing
            // a checked exception.
            throw new AssertionError(e);
        }
    }
}
