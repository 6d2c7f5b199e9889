// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): a dialog that
// shows the post text with the buttons "Post" (id POST_BUTTON_ID) and "Cancel" (id
// CANCEL_BUTTON_ID). Post reports a new local post id and posts nowhere; Cancel, the back key or a
// tap outside report a cancel.
package com.vk.sdk.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.sdk.api.model.VKPhotoArray;

public class VKShareDialog extends DialogFragment {
    public static final int POST_BUTTON_ID = 0x00f50001;
    public static final int CANCEL_BUTTON_ID = 0x00f50002;
    private static int lastPostId;

    private CharSequence text;
    private String linkUrl;
    private VKShareDialogListener listener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    /** The photos are neither shown nor posted. */
    public VKShareDialog setUploadedPhotos(VKPhotoArray photos) {
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(context);
        textView.setText(linkUrl == null ? text : text + "\n" + linkUrl);
        layout.addView(textView);

        Button post = new Button(context);
        post.setId(POST_BUTTON_ID);
        post.setText("Post");
        post.setOnClickListener(v -> {
            listener.onVkShareComplete(++lastPostId);
            dismiss();
        });
        layout.addView(post);

        Button cancel = new Button(context);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            listener.onVkShareCancel();
            dismiss();
        });
        layout.addView(cancel);
        return layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onVkShareCancel();
    }
}
