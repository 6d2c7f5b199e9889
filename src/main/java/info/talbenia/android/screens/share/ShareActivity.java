/*
 * Shows a list of share targets and sends a fixed promotional message through the one the user
 * taps. Facebook and VK go through their SDKs, Twitter goes through TwitterSharing, and mail or
 * SMS go through system intents. onCreate configures both SDKs in init() before any click can
 * reach onClick. onResume fetches the SimpleFacebook instance that onClick and onActivityResult
 * use. A Facebook tap publishes at once when a session exists; otherwise it logs in and publishes
 * from onLogin. A VK tap either resumes a saved session or authorizes, and each new or accepted
 * token opens VKStubActivity, which shows the VK share dialog.
 */
package info.talbenia.android.screens.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppLog;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.utils.CommonUtils;

import java.security.MessageDigest;

/**
 * Share app among different social networks, or via sms/email.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Permission scope requested from VK, both on the first authorization and again when a token
     * expires.
     */
    private static final String[] sMyScope = new String[]{"wall"};
    private SimpleFacebook mSimpleFacebook;
    /**
     * Facebook permissions handed to the SimpleFacebook configuration in init(); only publishing
     * rights are requested.
     */
    private Permission[] permissions = new Permission[]{
            Permission.PUBLISH_ACTION, //publish_actions permission: write-access permission
    };
    /**
     * VKSDK
     */
    private final VKSdkListener vkSdkListener = new VKSdkListener() {
        // An expired token is not reused: authorization starts over with the same wall scope.
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            // A freshly issued token means authorization has just succeeded, so the share screen
            // opens straight away without a second tap.
            startActivity(new Intent(ShareActivity.this, VKStubActivity.class));
        }

        @Override
        public void onAcceptUserToken(VKAccessToken userToken) {
            // An accepted existing token is treated like a new one and also leads straight to the
            // share screen.
            startActivity(new Intent(ShareActivity.this, VKStubActivity.class));
        }

        // A denied authorization is ignored, so the user stays on this screen and can tap again.
        @Override
        public void onAccessDenied(VKError authorizationError) {
        }

        @Override
        public void onCaptchaError(VKError captchaError) {
            // The SDK reports a captcha requirement as an error, and showing its dialog lets the
            // user solve it.
            new VKCaptchaDialog(captchaError).show();
        }
    };
    /**
     * Shows a success toast once Facebook reports the post as published; only completion is
     * overridden here.
     */
    OnPublishListener onPublishListener = new OnPublishListener() {
        @Override
        public void onComplete(String s) {
            Toast.makeText(ShareActivity.this, R.string.shared_success, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Drives the login branch of the Facebook tap: a successful login continues to shareFB(), and
     * failures are only logged.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            AppLog.error(reason);
        }

        @Override
        public void onException(Throwable throwable) {
            // On a login exception, reads this package's signing certificates and logs the Base64
            // SHA digest of each one at debug level.
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    AppLog.debug(Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (Exception e) {
                // Failures in the package lookup or the digest are logged and swallowed, so
                // nothing is thrown out of this callback.
                AppLog.error(e);
            }
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {

        }

        @Override
        public void onLogin() {
            // Publishing runs only after a completed login, so mSimpleFacebook already holds a
            // session when shareFB() runs.
            shareFB();
        }

        @Override
        public void onThinking() {

        }
    };
    private LeftMenu leftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView(), because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        AppAnalytics.trackScreenView("Экран - Поделиться");
        // Lets the VK SDK show its UI over this activity; it is paired with the VKUIHelper calls
        // in onResume() and onDestroy().
        VKUIHelper.onCreate(this);
        leftMenu = new LeftMenu(this, LeftMenu.MenuItem.SHARE);

        // Runs after leftMenu exists, because init() registers btnMenu, whose click opens that
        // menu.
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the side menu, and the event still goes on to the
        // superclass.
        if (CommonUtils.phoneMenuButton(keyCode))
            leftMenu.showOrHide();

        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // The configuration must be set before SimpleFacebook.getInstance() in onResume();
        // onCreate() ensures this by running first.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setNamespace("TalbeNia")
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);

        // From here on, vkSdkListener receives every token event, including those started by the
        // VK tap.
        VKSdk.initialize(vkSdkListener, getString(R.string.vk_api_key));

        // All five share entries and the menu button are routed to the single onClick() switch.
        findViewById(R.id.tvShareVK).setOnClickListener(this);
        findViewById(R.id.tvShareFB).setOnClickListener(this);
        findViewById(R.id.tvShareTW).setOnClickListener(this);
        findViewById(R.id.tvShareMAIL).setOnClickListener(this);
        findViewById(R.id.tvShareSMS).setOnClickListener(this);

        findViewById(R.id.btnMenu).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the side menu whenever the screen returns to the foreground.
        leftMenu.close(false);
        // Fetched again on each resume so the instance is bound to this activity before onClick()
        // or onActivityResult() use it.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to both SDKs, because either of them may have started the activity that is
        // returning.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        VKUIHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    void shareFB() {
        // Builds a public post with a fixed name, caption, message, description, picture and link;
        // the mail body below repeats the same promotional text.
        Feed feed = new Feed.Builder()
                .setName("TalbeNia - маршруты общественного транспорта")
                .setCaption("play.google.com")
                .setMessage("Вы уже пробовали приложение TalbeNia?")
                .setDescription("Скачать TalbeNia бесплатно в Google Play. " +
                        "Справочник маршрутов городского транспорта в 1000 городах из 20 стран!")
                .setPrivacy(new Privacy.Builder()
                        .setPrivacySettings(Privacy.PrivacySettings.EVERYONE)
                        .build())
                .setPicture("http://cs616422.vk.me/v616422558/107ff/4_xUD-BADfk.jpg")
                .setLink("http://bit.ly/android_talbenia")
                .build();

        mSimpleFacebook.publish(feed, false, onPublishListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShareFB:
                AppAnalytics.trackEvent("Экран Поделиться", "Клик по элементу ФБ");
                // With a live session the post goes out now; otherwise login starts, and
                // onLoginListener.onLogin() publishes afterwards.
                if (mSimpleFacebook.isLogin())
                    shareFB();
                else
                    mSimpleFacebook.login(onLoginListener);

                break;

            case R.id.tvShareVK:
                AppAnalytics.trackEvent("Экран Поделиться", "Клик по элементу ВК");
                // wakeUpSession() restores a saved VK session. Without one, authorization starts,
                // and vkSdkListener opens VKStubActivity once a token arrives.
                if (!VKSdk.wakeUpSession()) {
                    VKSdk.authorize(sMyScope, true, false);
                } else {
                    startActivity(new Intent(this, VKStubActivity.class));
                }
                break;

            case R.id.tvShareMAIL:
                AppAnalytics.trackEvent("Экран Поделиться", "Клик по элементу Почта");
                // Mail goes through a chooser so the user picks the app; the subject is the app
                // name, and the body holds the message and the download link.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("message/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Вы уже пробовали приложение TalbeNia?" + '\n' +
                        "Скачать TalbeNia бесплатно в Google Play. " +
                        "Справочник маршрутов городского транспорта в 1000 городах из 20 стран!" + '\n' +
                        "http://bit.ly/android_talbenia");

                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                break;

            case R.id.tvShareSMS:
                AppAnalytics.trackEvent("Экран Поделиться", "Клик по элементу СМС");
                // Opens the messaging app with the short message and link prefilled through the
                // sms_body extra.
                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("tel:"));
                smsIntent.putExtra("sms_body", "Вы уже пробовали приложение TalbeNia?" + '\n' +
                        "http://bit.ly/android_talbenia");
                smsIntent.setType("vnd.android-dir/mms-sms");
                startActivity(smsIntent);
                break;

            case R.id.tvShareTW:
                AppAnalytics.trackEvent("Экран Поделиться", "Клик по элементу Твит");
                // Constructing TwitterSharing is enough: its constructor looks for a Twitter
                // client and either starts it or shows a toast.
                new TwitterSharing(this);
                break;
            case R.id.btnMenu:
                leftMenu.open();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the VK SDK's hold on this activity, which was registered in onCreate().
        VKUIHelper.onDestroy(this);
    }
}
