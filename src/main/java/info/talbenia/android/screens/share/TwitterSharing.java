/*
 * Shares a fixed promotional text and the app icon through an installed Twitter client, doing all
 * its work in the constructor. It asks the package manager for activities that accept ACTION_SEND
 * with a JPEG type. It picks the first whose package or class name mentions twitter, restricts the
 * intent to that package and starts it through a chooser. With no match it shows an app-not-found
 * toast.
 */
package info.talbenia.android.screens.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import info.talbenia.android.R;

import java.util.List;

class TwitterSharing {
    private Activity owner;

    public TwitterSharing(Activity owner) {
        this.owner = owner;
        initShareIntent();
    }

    private void initShareIntent() {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        List<ResolveInfo> resInfo = owner.getPackageManager().queryIntentActivities(share, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // The first activity whose package or class name contains "twitter", ignoring case,
                // is used.
                if (info.activityInfo.packageName.toLowerCase().contains("twitter") || info.activityInfo.name.toLowerCase().contains("twitter")) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "TalbeNia");
                    share.putExtra(Intent.EXTRA_TEXT, "TalbeNia - маршруты общественного транспорта #talbenia. скачать по ссылке: http://bit.ly/android_talbenia");
                    // The image is referenced by an android.resource URI built from this package
                    // name and the drawable's resource id, so no file is written.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + owner.getPackageName() + "/" + R.drawable.ic_wr_icon));
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    owner.startActivity(Intent.createChooser(share, "Выберите"));
                    break;
                }
            }
        }

        if (!found)
            Toast.makeText(owner, owner.getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
    }
}
