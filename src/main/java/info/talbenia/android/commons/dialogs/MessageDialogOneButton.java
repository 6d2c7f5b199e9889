/*
 * Shows a titled message with one button, both texts read from the argument Bundle that create
 * builds. The dialog cannot be cancelled by the back key. Closing, by the button or by close,
 * dismisses it and then calls the CloseListener, if one is set, which lives only in a field and
 * must be set again on a rebuilt fragment.
 */
package info.talbenia.android.commons.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import info.talbenia.android.R;

public class MessageDialogOneButton extends DialogFragment {

    private CloseListener listener;
    private TextView dialogText;

    public MessageDialogOneButton() {

    }

    /**
     * The no-title feature is requested before super, because super installs the dialog's content
     * view and a window feature must be requested before content is set.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_msg_1_button, null);

        TextView title = (TextView) view.findViewById(R.id.dialogTitle);
        dialogText = (TextView) view.findViewById(R.id.dialogText);
        Button button = (Button) view.findViewById(R.id.dialogButton);

        // The Bundle from create must have been set with setArguments before the view is built, or
        // getArguments returns null here.
        Bundle args = getArguments();

        title.setText(args.getString("title"));
        dialogText.setText(args.getString("bodyText"));
        button.setText(args.getString("buttonText"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the listener runs, so the listener sees the dialog already
                // closing.
                MessageDialogOneButton.this.getDialog().dismiss();
                MessageDialogOneButton.this.getDialog().cancel();
                if (listener != null)
                    listener.onClosed();
            }
        });

        return view;
    }


    public void addCloseListener(CloseListener listener) {
        this.listener = listener;
    }


    public static Bundle create(String title, String bodyText, String buttonText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("bodyText", bodyText);
        args.putString("buttonText", buttonText);
        return args;
    }

    /**
     * dialogText is set only in onCreateView, so this must not be called before the view exists.
     */
    public void setBodyText(String text) {
        dialogText.setText(text);
    }

    /**
     * Does nothing if no dialog exists yet; otherwise it closes exactly like a button press,
     * listener included.
     */
    public void close() {
        if (getDialog() != null) {
            MessageDialogOneButton.this.getDialog().dismiss();
            MessageDialogOneButton.this.getDialog().cancel();
            if (listener != null)
                listener.onClosed();
        }
    }

    public interface CloseListener {
        void onClosed();
    }

}
