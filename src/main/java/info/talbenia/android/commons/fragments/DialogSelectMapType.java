/*
 * Offers satellite, normal and hybrid map types in a dialog, with the type currently stored in
 * AppSettings marked. Each child of the List layout gets the same click listener, which stores the
 * chosen type, dismisses the dialog and runs the apply callback if one was set.
 */
package info.talbenia.android.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;

import info.talbenia.android.AppSettings;
import info.talbenia.android.R;

public class DialogSelectMapType extends DialogFragment {
    private Runnable apply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map_type, null);
        getDialog().setCancelable(false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.List);
        // Every child row is clickable, and the listener decides from the view id which type the
        // row stands for.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setOnClickListener(mapTypeClickListener);
        }
        // At most one mark is made visible; any other stored map type leaves all three hidden.
        switch (AppSettings.get().getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                view.findViewById(R.id.itApply2).setVisibility(View.VISIBLE);
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                view.findViewById(R.id.itApply).setVisibility(View.VISIBLE);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                view.findViewById(R.id.itApply3).setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }

    View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A child whose id is not listed here changes nothing but still closes the dialog.
            switch (v.getId()) {
                case R.id.llSatelltie:
                    AppSettings.get().setMapType(GoogleMap.MAP_TYPE_SATELLITE, getActivity());
                    break;
                case R.id.llNormal:
                    AppSettings.get().setMapType(GoogleMap.MAP_TYPE_NORMAL, getActivity());
                    break;
                case R.id.llHybrid:
                    AppSettings.get().setMapType(GoogleMap.MAP_TYPE_HYBRID, getActivity());
                    break;
            }
            dismiss();
            // The callback is optional and runs after dismiss has been called.
            if (apply != null) apply.run();
        }
    };

    public void setApplyVoid(Runnable apply) {
        this.apply = apply;
    }

}
