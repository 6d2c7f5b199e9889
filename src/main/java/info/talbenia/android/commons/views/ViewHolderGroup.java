/*
 * Plain holder of public references to two ImageView and two RobotoTextView widgets.
 */
package info.talbenia.android.commons.views;

import android.widget.ImageView;

public class ViewHolderGroup {
    public ImageView ivRoutType;
    public ImageView ivArrow;
    public RobotoTextView tvName;
    public RobotoTextView tvCount;
}
