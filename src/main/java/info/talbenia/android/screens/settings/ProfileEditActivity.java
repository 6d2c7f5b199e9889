/*
 * Lets the user pick one of four avatars and edit their display name, saving any change when the
 * screen pauses. Avatar containers and their check marks are found by building resource names from
 * the avatar number. Each container's tag holds that number as a string. The current choice lives
 * in selectedAvatar. onPause compares the name and avatar with AppSettings and only posts to
 * ServerApi and updates AppSettings when one of them differs.
 */
package info.talbenia.android.screens.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.server.ServerApi;

public class ProfileEditActivity extends Activity {

    private View  selectedAvatar;

    /**
     * Hides the previous check mark, shows the tapped one and remembers the tapped container. For
     * example, moving from avatar 2 to avatar 3 hides avatarCheck2 and shows avatarCheck3. Tags
     * must parse as integers, or Integer.parseInt throws.
     */
    private OnClickListener clickOnAvatarListener    = new OnClickListener() {

                                                         @Override
                                                         public void onClick(View v) {
                                                             AppAnalytics.trackEvent("Profile Edit", "Avatar selected");
                                                             if (selectedAvatar != null)
                                                                 checkAvatar(Integer.parseInt((String) selectedAvatar.getTag()), View.GONE);
                                                             checkAvatar(Integer.parseInt((String) v.getTag()), View.VISIBLE);
                                                             selectedAvatar = v;
                                                         }
                                                     };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profile);
        getAvatarContainer(1).setOnClickListener(clickOnAvatarListener);
        getAvatarContainer(2).setOnClickListener(clickOnAvatarListener);
        getAvatarContainer(3).setOnClickListener(clickOnAvatarListener);
        getAvatarContainer(4).setOnClickListener(clickOnAvatarListener);
        // An avatar id of 0 means no avatar is chosen. This matches onPause, which yields 0 when
        // selectedAvatar is null.
        if (AppSettings.get().getUser().getAvatarId() != 0) {
            selectedAvatar = getAvatarContainer(AppSettings.get().getUser().getAvatarId());
            checkAvatar(AppSettings.get().getUser().getAvatarId(), View.VISIBLE);
        }
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileEditActivity.super.onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.etUserName)).setText(AppSettings.get().getUserName(getString(R.string.anonim)));
        AppAnalytics.trackScreenView("Профиль редактирования пользователя");
    }

    private View getAvatarContainer(int avatarId) {
        // Resolves the view id by name at runtime in this package's id resources. For example,
        // avatarId 3 looks up "avatarContainer3".
        return findViewById(getResources().getIdentifier("avatarContainer" + avatarId, "id", getPackageName()));
    }

    private void checkAvatar(int avatarId, int visibility) {
        View v = findViewById(getResources().getIdentifier("avatarCheck" + avatarId, "id", getPackageName()));
        v.setVisibility(visibility);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int currentAvatarId = AppSettings.get().getUser().getAvatarId();
        String currentUserName = AppSettings.get().getUser().getName();
        String newName = ((TextView)findViewById(R.id.etUserName)).getText().toString();
        // With no selection the new avatar id is 0, so a user stored with avatar 0 who picks
        // nothing causes no avatar change.
        int newAvatarId = selectedAvatar != null ? Integer.parseInt((String) selectedAvatar.getTag()) : 0;
        // For example, an unchanged name with the avatar going from 2 to 4 triggers a save, while
        // both unchanged sends nothing. The check runs on every pause, including leaving through
        // the back button.
        if (!newName.equals(currentUserName) || (currentAvatarId != newAvatarId)) {
            ServerApi.saveUserProfile(newName, newAvatarId);
            AppSettings.get().updateUserNameAndAvatar(this, newName, newAvatarId);
        }
    }

}
