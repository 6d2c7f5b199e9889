/*
 * Groups a RobotoTextView, an ImageView, a selection flag and an EntityCity as public mutable
 * fields with no behaviour.
 */
package info.talbenia.android.commons.views;

import android.widget.ImageView;

import info.talbenia.android.server.entity.EntityCity;

public class ViewHolderChild {

    public boolean isSelected = false;
    public RobotoTextView tvName;
    public ImageView ivApply;
    public EntityCity data;

}
