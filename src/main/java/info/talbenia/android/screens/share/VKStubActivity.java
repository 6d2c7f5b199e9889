/*
 * Runs the VK share flow in its own activity: it adds a ShareFragment on first creation. That
 * fragment closes the activity whether the post is published or the dialog is cancelled, and shows
 * a toast only on success.
 */
package info.talbenia.android.screens.share;

import android.os.Bundle;
import android.widget.Toast;

import com.vk.sdk.VKUIHelper;

import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;

public class VKStubActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vk_container);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second share dialog.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ShareFragment())
                    .commit();
        }
    }

    /** Public and static, as the fragment manager requires of a fragment it can recreate. */
    public static class ShareFragment extends VKShareFragment {
        @Override
        public void onPostAdded() {
            Toast.makeText(getActivity(), R.string.shared_success, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        @Override
        public void onDialogCancelled() {
            getActivity().finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the VK SDK's UI helper, as ShareActivity does.
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }
}
