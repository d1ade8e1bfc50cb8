/*
 * Shows a province name above a grid of cities and wires the grid's adapter and click listener.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.adapter.CityAdapter;

public class CityPickerView extends RelativeLayout {

    TextView provinceView;

    GridView cityGrid;

    public CityPickerView(Context context) {
        super(context);
    }

    public GridView getCityGrid() {
        return cityGrid;
    }

    public TextView getProvinceView() {
        return provinceView;
    }

    /**
     * With a null adapter only the province label changes, and the grid keeps its previous
     * adapter, listener and visibility; otherwise the grid is shown with the new adapter and
     * listener.
     */
    public void showCities(final String currentProvince,
            final CityAdapter adapter, AdapterView.OnItemClickListener listener) {

        provinceView.setText(currentProvince);

        if (adapter != null) {
            if (adapter != null) {
                cityGrid.setAdapter(adapter);
                cityGrid.setVisibility(View.VISIBLE);
            }
            cityGrid.setOnItemClickListener(listener);
        }
    }
}
