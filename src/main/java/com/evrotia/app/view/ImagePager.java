package com.evrotia.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the image viewer.
 */
public class ImagePager extends ViewPager {

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
