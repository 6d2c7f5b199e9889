/*
 * Shows a dialog with a single message and a cancel button, and back press or an outside touch
 * does not close it. The message can be set before or after the view exists. The public setMsg
 * overloads store the message and record whether it is a resource or a string, and onCreateView
 * replays the last one into the text view.
 */
package info.talbenia.android.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import info.talbenia.android.R;

public class DialogMsg extends DialogFragment {
    private TextView textView;
    private int msgResId;
    private String text;
    private boolean isRes=true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_msg, null);
        setCancelable(false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        textView = (TextView) view.findViewById(R.id.dtvMsg);
       // isRes reflects whichever public setMsg ran last; when neither has run, the resource
       // branch is taken.
       if (isRes)
           setMsg(true);
        else
           setMsg();




        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                getDialog().cancel();
            }
        });
        return view;
    }

    public void setMsg(int res) {
        isRes=true;
        msgResId = res;
        if (textView != null)
            textView.setText(res);
    }

    public void setMsg(String text) {
        isRes=false;
        this.text = text;

        if (textView != null)
            textView.setText(text);
    }
    /**
     * The boolean argument only separates this overload from the no-argument one; its value is not
     * read.
     */
    private void setMsg(boolean isRes) {
        if (textView != null)
            textView.setText(msgResId);

    }
    private void setMsg() {
        if (textView != null)
            textView.setText(text);

    }
}
