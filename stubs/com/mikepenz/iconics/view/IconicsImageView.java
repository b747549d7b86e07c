// Stand-in for the icon image view of the iconics views library in the 2.x form the code calls (setIcon with
// an icon of a font, setColorRes): the served AndroidX 3.x views dropped these calls. The icon is drawn by the
// served iconics-core IconicsDrawable.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class IconicsImageView extends AppCompatImageView {

    private IconicsDrawable icon;

    public IconicsImageView(Context context) {
        this(context, null);
    }

    public IconicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new IconicsDrawable(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageDrawable(icon);
    }

    /** Shows the icon, keeping the colour set before. */
    public void setIcon(IIcon iicon) {
        icon.icon(iicon);
        invalidate();
    }

    public void setColorRes(int colorRes) {
        icon.colorRes(colorRes);
        invalidate();
    }
}
