/*
 * Hosts the VK share dialog. Its layout is only a stub, and once the view exists it opens a
 * VKShareDialog with fixed text, a store link and one already-uploaded photo. Completion and
 * cancellation of the dialog are passed to onPostAdded() and onDialogCancelled(), which subclasses
 * implement to decide what happens next.
 */
package info.talbenia.android.screens.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.dialogs.VKShareDialog;

import info.talbenia.android.R;

public abstract class VKShareFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vk_fragment_stub, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VKPhotoArray photos = new VKPhotoArray();
        // The photo is referenced by its existing VK identifier, so nothing is uploaded from the
        // device.
        photos.add(new VKApiPhoto("photo-71463016_340613169"));

        VKShareDialog dialog = new VKShareDialog()
                .setText("Весь общественный транспорт #talbenia")
                .setAttachmentLink("play.google.com", "http://bit.ly/android_talbenia")
                .setUploadedPhotos(photos)
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        VKShareFragment.this.onPostAdded();
                    }

                    @Override
                    public void onVkShareCancel() {
                        VKShareFragment.this.onDialogCancelled();
                    }
                });
        // Shown from onViewCreated(), so the dialog opens each time the fragment's view is
        // created.
        dialog.show(getFragmentManager(), "VK_SHARE_DIALOG");
    }

    public abstract void onDialogCancelled();

    public abstract void onPostAdded();
}
