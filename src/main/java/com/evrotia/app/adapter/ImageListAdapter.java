/*
 * Shows a list of PictureItem entries as ImageItemView cells. setImageList supplies the items from
 * a GridViewImageList, and setQuery supplies a CombiningRequestBuilder that is passed to each
 * cell's bind. setImageList must be called before the view asks for a count. Subclasses reuse the
 * stored list and the package-private context for other cell layouts.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.app.entity.GridViewImageList;
import com.evrotia.app.entity.PictureItem;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.view.ImageItemInflated;
import com.evrotia.app.view.ImageItemView;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

    Context context;
    List<PictureItem> images;
    /**
     * Stays null if setQuery is never called, and is passed to bind as it is.
     */
    private CombiningRequestBuilder imageQuery;

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    public ImageListAdapter(Context context) {
        this.context = context;
    }

    public void setQuery(CombiningRequestBuilder imageQuery) {
        this.imageQuery = imageQuery;
    }

    public void setImageList(GridViewImageList imageList) {
        // Keeps whatever list getItems returns; nothing is copied here.
        this.images = imageList.getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItemView imageItem = null;

        if (convertView == null) {
            imageItem = ImageItemInflated.create(context);
        } else {
            imageItem = (ImageItemView) convertView;
        }

        PictureItem image = getImage(position);
        // Besides the picture and query, the cell receives its own position, itself and the
        // parent.
        imageItem.bind(image, position, imageItem, parent, imageQuery);

        return imageItem;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public PictureItem getImage(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the pictures rather than positions, so two pictures with the same id
        // give two rows the same id.
        return images.get(position).getId();
    }
}
