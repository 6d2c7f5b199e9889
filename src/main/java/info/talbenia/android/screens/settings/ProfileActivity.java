/*
 * Shows the user's profile and lets them connect or disconnect their Facebook and VK accounts.
 * Tapping a social row opens a disconnect confirmation if AppSettings already marks that account
 * as connected. Otherwise it starts that network's login. When a profile comes back, its name and
 * id go into AppSettings, ServerApi gets a "connect" call, and updateView redraws the arrows, name
 * and avatar from AppSettings. VK authorization returns through onResume, so the fromVKAuth flag
 * carries the pending fetch across that step. mSimpleFacebook is only assigned in onResume, and
 * both SDKs need activity results forwarded through onActivityResult.
 */
package info.talbenia.android.screens.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.Permission.Type;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppLog;
import info.talbenia.android.AppResources;
import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.entity.EntityUserInfo;

import java.security.MessageDigest;

public class ProfileActivity extends Activity {

    /**
     * Set right after VKSdk.authorize is called from the VK row. onResume reads it once, fetches
     * and saves the VK user, and clears it, so later resumes fall back to a plain updateView.
     */
    private boolean            fromVKAuth = false;

    /**
     * Holds the confirmation dialog most recently built by showSocialDisconnectDialog, so the Yes
     * and No buttons inside its inflated view can close it when clicked.
     */
    private Dialog             mDialog;

    /**
     * Assigned in onResume, not onCreate. The Facebook row click and onActivityResult both
     * dereference it, which relies on onResume having run first.
     */
    private SimpleFacebook     mSimpleFacebook;

    private Permission[]       permissions = new Permission[] {
            Permission.USER_STATUS,
            Permission.USER_ABOUT_ME
    };

    /**
     * Empty VK scope passed to both authorize calls, the first login from the VK row and the
     * renewal after token expiry, so both request the same scope.
     */
    private static final String[] sMyScope = new String[] {};

    /**
     * Handles the Facebook profile that arrives after a login or straight away when a session
     * already exists. It saves the display name as first name, a space, then last name (for
     * example "Ann Lee") with the Facebook id, reports the link to the server, and then redraws.
     */
    OnProfileListener                                onProfileListener                                = new OnProfileListener() {

                                                                                                          @Override
                                                                                                          public void onComplete(
                                                                                                                  Profile response) {
                                                                                                              AppSettings.get().updateFacebook(ProfileActivity.this,
                                                                                                                      response.getFirstName() + " " + response.getLastName(),
                                                                                                                      response.getId());
                                                                                                              // The user name sent is the app user's own name read
                                                                                                              // from AppSettings, not the Facebook name just
                                                                                                              // stored. It goes together with the Facebook id and
                                                                                                              // the "connect" action.
                                                                                                              ServerApi.updateUserSocialAccount(AppSettings.get().getUser().getName(), "fb", response
                                                                                                                      .getId(), "connect");
                                                                                                              // Redraws after saving, so the Facebook arrow
                                                                                                              // switches to the ic_opt_select icon.
                                                                                                              updateView();
                                                                                                              super.onComplete(response);
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onFail(
                                                                                                                  String reason) {
                                                                                                              AppLog.error(reason);
                                                                                                              super.onFail(reason);
                                                                                                          }
                                                                                                      };

    /**
     * Drives the Facebook login started from the Facebook row. A successful login goes straight
     * into a profile request, so the account is saved through the same onProfileListener path as
     * an existing session. Failures and refused permissions are only logged and leave the settings
     * unchanged.
     */
    OnLoginListener                                  onLoginListener                                  = new OnLoginListener() {

                                                                                                          @Override
                                                                                                          public void onLogin() {
                                                                                                              mSimpleFacebook.getProfile(onProfileListener);
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onThinking() {
                                                                                                          }

                                                                                                          // Logs the hashes of the app's signing certificates to help diagnose login failures
                                                                                                          @Override
                                                                                                          public void onException(
                                                                                                                  Throwable throwable) {
                                                                                                              try {
                                                                                                                  PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                                                                                                                          PackageManager.GET_SIGNATURES);

                                                                                                                  for (Signature signature : info.signatures) {
                                                                                                                      // A new digest is created for each signature, so
                                                                                                                      // each logged Base64 string is the hash of one
                                                                                                                      // certificate rather than of several run together.
                                                                                                                      MessageDigest md = MessageDigest.getInstance("SHA");
                                                                                                                      md.update(signature.toByteArray());
                                                                                                                      AppLog.debug(Base64.encodeToString(md.digest(), Base64.DEFAULT));
                                                                                                                  }
                                                                                                              }
                                                                                                              catch (Exception e) {
                                                                                                                  // Errors such as a missing package or algorithm are
                                                                                                                  // only logged, so nothing thrown here escapes the
                                                                                                                  // login callback.
                                                                                                                  AppLog.error(e);
                                                                                                              }
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onFail(String reason) {
                                                                                                              AppLog.error(reason);
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onNotAcceptingPermissions(
                                                                                                                  Type type) {
                                                                                                              AppLog.error(type
                                                                                                                      .toString());
                                                                                                          }
                                                                                                      };

    /**
     * VK SDK callbacks registered by VKSdk.initialize in init. Only token expiry acts, by
     * authorizing again with the same scope. Captcha errors, denied access and new tokens are
     * ignored here, so they change no settings.
     */
    private final VKSdkListener                      sdkListener                                      = new VKSdkListener() {
                                                                                                          @Override
                                                                                                          public void onCaptchaError(
                                                                                                                  VKError captchaError) {
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onTokenExpired(
                                                                                                                  VKAccessToken expiredToken) {
                                                                                                              // This renewal does not set fromVKAuth, so onResume
                                                                                                              // will not fetch or save the VK user after it.
                                                                                                              VKSdk.authorize(sMyScope);
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onAccessDenied(
                                                                                                                  VKError authorizationError) {
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onReceiveNewToken(
                                                                                                                  VKAccessToken newToken) {
                                                                                                          }

                                                                                                          @Override
                                                                                                          public void onAcceptUserToken(
                                                                                                                  VKAccessToken token) {
                                                                                                          }
                                                                                                      };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_talbenia);
        // Registers this activity with the VK SDK's UI helper. The matching calls in onResume,
        // onDestroy and onActivityResult keep the SDK tied to the current activity.
        VKUIHelper.onCreate(this);

        // init installs the VK listener, wires all click handlers and does the first updateView
        // before the screen view is tracked.
        init();
        AppAnalytics.trackScreenView(getString(R.string.profile_screen));
    }

    private void init() {
        // The SDK is initialized before the click listeners are attached, so VKSdk.isLoggedIn and
        // VKSdk.authorize in the VK row handler run against an initialized SDK.
        VKSdk.initialize(sdkListener, getString(R.string.vk_api_key));

        findViewById(R.id.abEdit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ProfileEditActivity.class));
            }
        });
        findViewById(R.id.rlFB).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A connected account only leads to the disconnect dialog. If not connected and a
                // Facebook session is already live, login is skipped and the profile is fetched
                // directly. Otherwise login runs, and onLogin then fetches the profile.
                if (AppSettings.get().isConnectedToFacebook()) {
                    showSocialDisconnectDialog(true);
                } else {
                    if (mSimpleFacebook.isLogin())
                        mSimpleFacebook.getProfile(onProfileListener);
                    else
                        mSimpleFacebook.login(onLoginListener);
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls Activity.onBackPressed through the outer class's super, so the button
                // finishes this screen the same way the back key does.
                ProfileActivity.super.onBackPressed();
            }
        });
        findViewById(R.id.rlVK).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same three-way choice as the Facebook row: disconnect dialog, direct user
                // fetch with an existing VK session, or a fresh authorization.
                if (AppSettings.get().isConnectedToVk()) {
                    showSocialDisconnectDialog(false);
                } else {
                    if (VKSdk.isLoggedIn()) {
                        VKApi.users().get().executeWithListener(new VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                // The parsed response is cast to a list of users and its first
                                // entry is taken as the account to save.
                                VKApiUser user = ((VKList<VKApiUser>) response.parsedModel).get(0);
                                saveVKData(user);
                            }
                        });

                    }
                    else {
                        VKSdk.authorize(sMyScope, true, false);
                        // Set after authorize so that when this activity resumes, onResume
                        // performs the user fetch and save that this branch cannot do itself.
                        fromVKAuth = true;
                    }
                }
            }
        });
        updateView();
    }

    /**
     * Stores the VK name as first and last name joined by a space, together with the VK id, then
     * reports the link to the server. The VK id sent is read back from AppSettings, so updateVk
     * must run before the ServerApi call.
     */
    private void saveVKData(VKApiUser user) {
        AppSettings.get().updateVk(ProfileActivity.this, user.first_name + " " + user.last_name, user.getId());
        ServerApi.updateUserSocialAccount(AppSettings.get().getUser().getName(), "vk", AppSettings.get().getUser().getVkId(),
                "connect");
        updateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume so that the SimpleFacebook instance is bound to this activity
        // before any click or activity result uses it.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        VKUIHelper.onResume(this);
        // When returning from VK authorization, the fetch's saveVKData already calls updateView.
        // That is why updateView is only called in the else branch.
        if (fromVKAuth) {

            VKApi.users().get().executeWithListener(new VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    VKApiUser user = ((VKList<VKApiUser>) response.parsedModel).get(0);
                    saveVKData(user);
                }
            });
            // Cleared as soon as the request is queued, not when it completes, so another resume
            // before the response arrives does not send a second request.
            fromVKAuth = false;
        }

        else
            updateView();
    }

    /**
     * Calls settings.init(this) before reading anything, then redraws the screen. Each social
     * arrow shows ic_opt_select when connected and ic_arrow_right when not. The name falls back to
     * the anonim string, and the avatar image comes from the stored avatar id via AppResources.
     */
    private void updateView() {
        AppSettings settings = AppSettings.get();
        settings.init(this);
        ((ImageView) findViewById(R.id.ivArrowFB)).setImageResource(settings.isConnectedToFacebook() ? R.drawable.ic_opt_select
                : R.drawable.ic_arrow_right);
        ((ImageView) findViewById(R.id.ivArrowVK)).setImageResource(!settings.isConnectedToVk() ? R.drawable.ic_arrow_right
                : R.drawable.ic_opt_select);
        EntityUserInfo user = settings.getUser();
        ((TextView) findViewById(R.id.tvUserName)).setText(settings.getUserName(getString(R.string.anonim)));
        ((ImageView) findViewById(R.id.ivUserAvatar)).setImageResource(AppResources.getUserAvatar(this, user.getAvatarId()));
        // Chooses the color by comparing the shown text with the anonim string. The fallback gets
        // dialog_btn_tv_normal and any other name gets the title color, so a stored name equal to
        // that string is also dimmed.
        if (((TextView) findViewById(R.id.tvUserName)).getText().toString().equals(getString(R.string.anonim)))
            ((TextView) findViewById(R.id.tvUserName)).setTextColor(getResources().getColor(R.color.dialog_btn_tv_normal));
        else
            ((TextView) findViewById(R.id.tvUserName)).setTextColor(getResources().getColor(R.color.title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // VK receives every result first. An exception from either SDK is logged and
            // swallowed, and one thrown by VK also means the Facebook call is skipped for that
            // result.
            VKUIHelper.onActivityResult(requestCode, resultCode, data);
            mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        }
        catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Builds a yes/no dialog from dialog_question. isFB true means Facebook and false means VK. No
     * only closes the dialog. Yes sends "disconnect" with the id currently stored for that
     * network, marks the account disconnected locally, closes the dialog and redraws the screen.
     */
    protected void showSocialDisconnectDialog(final boolean isFB) {
        View v = getLayoutInflater().inflate(R.layout.dialog_question, null);
        v.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog.cancel();
            }
        });
        v.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFB) {
                    // The Facebook id is read before facebookDisconnected runs, so the request
                    // carries the id held before the local disconnect.
                    ServerApi.updateUserSocialAccount(AppSettings.get().getUser().getName(), "fb", AppSettings.get()
                            .getUser().getFbId(), "disconnect");
                    AppSettings.get().facebookDisconnected(ProfileActivity.this);
                }
                else {
                    ServerApi.updateUserSocialAccount(AppSettings.get().getUser().getName(), "vk", AppSettings.get()
                                                        .getUser().getVkId(), "disconnect");
                                AppSettings.get().vkDisconnected(ProfileActivity.this);
                                updateView();
                }
                mDialog.dismiss();
                mDialog.cancel();
                updateView();
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(v);
        // Assigned before show, so the button listeners, which read mDialog only when clicked,
        // always close this instance.
        mDialog = adb.create();
        mDialog.show();
    }
}
