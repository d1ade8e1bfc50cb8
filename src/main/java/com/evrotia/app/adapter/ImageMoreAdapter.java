/*
 * Reuses ImageListAdapter's list, count, ids and context but renders each picture as an
 * ImageCardView card. The stored query is not passed to the card's bind.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.app.view.ImageCardInflated;
import com.evrotia.app.view.ImageCardView;

/**
 * This adapter extends {@link ImageListAdapter} , displays images in cards.
 */
public class ImageMoreAdapter extends ImageListAdapter {
    public ImageMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageCardView imageMore = null;
        if (convertView == null) {
            imageMore = ImageCardInflated.create(context);
        } else {
            // Assumes that recycled views are cards this adapter created.
            imageMore = (ImageCardView) convertView;
        }
        imageMore.bind(getImage(position));
        return imageMore;
    }
}
