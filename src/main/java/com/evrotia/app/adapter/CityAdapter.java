/*
 * Feeds an array of city names to a list or grid and marks at most one entry as selected.
 * setCities swaps in the array, and setSelected stores a position together with the array in use
 * at that moment. A row is highlighted only while that same array instance is shown. getView
 * tracks which recycled CityItemView currently shows the selected row, exposes it through
 * getSelectedView, and applies the theme to every row.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.CityItemLayout;
import com.evrotia.app.view.CityItemView;

public class CityAdapter extends ArrayAdapter {
    private Context context;
    private String[] cities;
    /**
     * -1 means nothing is selected; getView highlights only values of 0 or more.
     */
    private int selectedPosition = -1;
    private CityItemView selectedView = null;
    /** The city list that selectedPosition belongs to; other provinces' grids show no selection. */
    private String[] selectedCities = null;

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public CityAdapter(Context context) {
        // ArrayAdapter's own storage stays empty; the count and the items come from the cities
        // array instead.
        super(context, 0);
        this.context = context;
    }

    /**
     * Must be called before the view asks for a count or rows, because getCount and getCity read
     * the array directly.
     */
    public void setCities(String[] cities) {
        this.cities = cities;
    }

    /**
     * The array is matched by reference. If position 2 is selected in array A and setCities(B)
     * follows, nothing is highlighted; after setCities(A) again, position 2 is highlighted once
     * more.
     */
    public void setSelected(int location) {
        selectedPosition = location;
        selectedCities = cities;
    }

    /**
     * Null when the selected row has not been bound yet, or when its view was last rebound to
     * another row.
     */
    public CityItemView getSelectedView() {
        return selectedView;
    }

    @Override
    public int getCount() {
        return cities.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getCity(int position) {
        return cities[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityItemView itemView = null;
        if (convertView == null) {
            itemView = CityItemLayout.create(context);
        } else {
            itemView = (CityItemView) convertView;
        }

        // selectedView follows the view most recently bound to the selected position, and is
        // cleared when that view is rebound to another row.
        if (selectedPosition >= 0 && selectedPosition == position && cities == selectedCities) {
            selectedView = itemView;
            itemView.setName(getCity(position), true);
        } else {
            // Without this step, getSelectedView would return a view that now shows a different
            // city.
            if (selectedView == itemView) {
                selectedView = null;
            }
            itemView.setName(getCity(position), false);
        }
        
        ThemeHelper.applyTheme(itemView);
        return itemView;
    }

}
