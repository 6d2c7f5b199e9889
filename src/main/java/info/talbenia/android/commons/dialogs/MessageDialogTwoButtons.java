/*
 * Shows a titled message with a left and a right button; create builds the argument Bundle with
 * the title, body and both button labels under the keys onCreateView reads. The dialog cannot be
 * cancelled by the back key. Either button dismisses the dialog and then calls onLeftApply or
 * onRightApply on the CloseListener, if one is set. The listener lives only in a field, so a
 * fragment rebuilt by the system has none until addCloseListener is called again.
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

public class MessageDialogTwoButtons extends DialogFragment {

    private CloseListener listener;
    private TextView dialogText;

    public MessageDialogTwoButtons() {

    }

    /**
     * The no-title feature must be requested before super installs the content view; requesting it
     * afterwards is rejected by the window.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_msg_2_button, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        dialogText = (TextView) view.findViewById(R.id.contentText);
        Button leftBtn = (Button) view.findViewById(R.id.leftButton);
        Button rightBtn = (Button) view.findViewById(R.id.rightButton);

        // Expects the Bundle from create, passed through setArguments; with no arguments the
        // lookups below fail on null, and a missing key leaves that text empty.
        Bundle args = getArguments();
        title.setText(args.getString("title"));
        dialogText.setText(args.getString("bodyText"));
        leftBtn.setText(args.getString("leftButtonText"));
        rightBtn.setText(args.getString("rightButtonText"));

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is called, so the listener may show
                // another dialog without this one still on screen.
                MessageDialogTwoButtons.this.getDialog().dismiss();
                MessageDialogTwoButtons.this.getDialog().cancel();
                if (listener != null)
                    listener.onLeftApply();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the left button, calling onRightApply instead.
                MessageDialogTwoButtons.this.getDialog().dismiss();
                MessageDialogTwoButtons.this.getDialog().cancel();
                if (listener != null)
                    listener.onRightApply();
            }
        });

        return view;
    }


    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addCloseListener(CloseListener listener) {
        this.listener = listener;
    }


    public static Bundle create(String title, String bodyText, String leftBtn, String rightBtn) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("bodyText", bodyText);
        args.putString("leftButtonText", leftBtn);
        args.putString("rightButtonText", rightBtn);
        return args;
    }

    /**
     * Works only after onCreateView has set dialogText.
     */
    public void setBodyText(String text){
        dialogText.setText(text);
    }

    public interface CloseListener {
        void onLeftApply();

        void onRightApply();
    }

}
