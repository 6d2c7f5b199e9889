/*
 * Shows a static about screen: it attaches the left menu with the About entry marked current, and
 * makes the agreement text's links and the mail text's addresses tappable. The menu opens from its
 * own button or from the phone's menu key.
 */
package info.talbenia.android.screens.about;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.utils.CommonUtils;

public class AboutActivity extends BaseActivity {

    private LeftMenu leftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        AppAnalytics.trackScreenView("Экран о проете");
        leftMenu = new LeftMenu(this, LeftMenu.MenuItem.ABOUT);
        init();
    }

    @Override
    protected void onResume() {
        // Closes the drawer without animation so that a return to this screen shows the content,
        // not a drawer left open.
        leftMenu.close(false);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still passed on to the superclass after the drawer is toggled.
        if (CommonUtils.phoneMenuButton(keyCode)) leftMenu.showOrHide();
        return super.onKeyDown(keyCode, event);
    }

    private void init(){
        TextView tvAgreement = (TextView)findViewById(R.id.tvAgreement);
        // Without a movement method, links in the agreement text would not respond to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvMail = (TextView)findViewById(R.id.tvMail);
        Linkify.addLinks(tvMail, Linkify.EMAIL_ADDRESSES);
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftMenu.open();
            }
        });
    }
}
