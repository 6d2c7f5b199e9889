/*
 * Slides a button vertically over 200 ms to match a new map bottom padding. When the slide ends,
 * it clears the animation and sets that padding, so the button stays where it landed. A static
 * field keeps the last padding applied, and the next slide starts from it.
 */
package info.talbenia.android.screens.map.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import info.talbenia.android.commons.AnimationAdapter;

public class MyGeoAnimation extends TranslateAnimation {

    private static float prevY = 0;

    public MyGeoAnimation(ImageButton myGeoButton, float mapBottomPadding){
        // The end offset is the change in padding. If the padding goes from 100 to 40, the button
        // moves down 60 px.
        super(
            Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, -mapBottomPadding + prevY
        );

        setDuration(200);

        setAnimationListener(new AnimationAdapter() {
            // Вызовется когда анимация закончится
            @Override public void onAnimationEnd(Animation animation) {
                myGeoButton.clearAnimation();
                myGeoButton.setPadding(0, 0, 0, (int) mapBottomPadding);
                prevY = mapBottomPadding;
            }
        });
    }

}
