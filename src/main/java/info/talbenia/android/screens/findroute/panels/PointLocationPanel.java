/*
 * Clickable text field for one route endpoint. It shows the stored AddressPoint's name in black,
 * or a default prompt in grey when the name is empty. Subclasses react to taps by overriding
 * click. The owning screen reads the point through getAddressPoint or copy.
 */
package info.talbenia.android.screens.findroute.panels;

import android.view.View;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.server.entity.EntityCoordinate;

public class PointLocationPanel {

    private TextView textView;

    private int colorGrey;

    private int colorBlack;

    /**
     * Starts as an unnamed point with no coordinate, so getAddressPoint never returns null before
     * the first set.
     */
    private AddressPoint addressPoint = new AddressPoint(null, false, "");

    private String defaultText;


    public PointLocationPanel(SearchRouteActivity activity, int panelId, int defaultTextInt) {
        this.textView = (TextView) activity.findViewById(panelId);
        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });
        this.colorGrey = activity.getResources().getColor(R.color.text_grey);
        this.colorBlack = activity.getResources().getColor(R.color.item_ex_tv_full);
        this.defaultText = activity.getResources().getString(defaultTextInt);
        // A new panel therefore always starts out showing the grey prompt.
        clear();
    }

    private void clear() {
        textView.setText(defaultText);
        textView.setTextColor(colorGrey);
    }

    /**
     * The point is stored even when its name is empty. Such a point may still carry a coordinate
     * while the prompt text is displayed.
     */
    public void set(AddressPoint ap) {
        addressPoint = ap;
        if ("".equals(ap.getName())) clear();
        else {
            textView.setText(addressPoint.getName());
            textView.setTextColor(colorBlack);
        }
    }

    public AddressPoint getAddressPoint() {
        return addressPoint;
    }

    public void set(EntityCoordinate coordinate, String name, boolean isMyLocation){
        set(new AddressPoint(coordinate, isMyLocation, name));
    }

    /**
     * No-op by default. Anonymous subclasses override this to open a picker or a map.
     */
    public void click(){}

    /**
     * Builds a new AddressPoint from the current fields. The coordinate object is shared, not
     * duplicated, so setCoordinate on either point does not affect the other.
     */
    public AddressPoint copy() {
        return new AddressPoint(addressPoint.getCoordinate(), addressPoint.getUserLocation(), addressPoint.getName());
    }

    public String getDefaultText() {
        return defaultText;
    }

    /**
     * Resets both the text and the stored point, unlike clear, which only changes the text.
     */
    public void clearPoint() {
        clear();
        addressPoint = new AddressPoint(null, false, "");
    }
}
