/*
 * Shows one CityPickerView row per province name. Only the row at selectedPosition gets the city
 * adapter, is grown to fit its cities, and is kept as selectedView. Each getView stores that row's
 * city grid and title view in arrays indexed by position, which getGrids and getTitles expose.
 * setProvinces has to run before the adapter is used, because it sizes those arrays and getCount
 * reads provinceNames.length. setSelection changes the selection and clears selectedView until the
 * selected row is drawn again.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.CityPickerView;
import com.evrotia.app.view.ProvinceItemView;

public class ProvinceAdapter extends ArrayAdapter<Object> {

    private String[] provinceNames;
    private Context context;
    private GridView[] provinceGrids;
    private TextView[] provinceTitles;

    /**
     * -1 means no province is selected, which the >= 0 check relies on.
     */
    private int selectedPosition = -1;
    private CityAdapter cityAdapter;
    private CityPickerView selectedView = null;
    private AdapterView.OnItemClickListener itemClickListener;

    public ProvinceAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelection(int position, CityAdapter cityAdapter) {
        this.selectedPosition = position;
        this.cityAdapter = cityAdapter;
        this.selectedView = null;
    }

    public void setProvinces(String[] provinceNames) {
        this.provinceNames = provinceNames;
        this.provinceGrids = new GridView[provinceNames.length];
        this.provinceTitles = new TextView[provinceNames.length];
    }

    @Override
    public int getCount() {
        return provinceNames.length;
    }

    @Override
    public Object getItem(int position) {
        return this.getProvinceName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getProvinceName(int position) {
        return provinceNames[position];
    }

    public GridView[] getGrids() {
        return provinceGrids;
    }

    public TextView[] getTitles() {
        return provinceTitles;
    }

    public CityPickerView getSelectedView() {
        return selectedView;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new view is built on every call and convertView is ignored, so selectedView and the
        // index arrays always hold the view returned last for each position.
        CityPickerView cityPickerView = ProvinceItemView.create(context);

        //判断是否为选中的省份
        CityAdapter adapter = null;
        String selectName = getProvinceName(position);
        // Every render of the selected position gets the city adapter, and selectedView holds the
        // latest view for it. setSelection clears selectedView.
        if (selectedPosition >= 0 && selectedPosition == position) {
            adapter = cityAdapter;
            selectedView = cityPickerView;
        }

        cityPickerView.showCities(selectName, adapter, itemClickListener);

        //根据选中省份的城市个数调整当前view的高度
        if (adapter != null) {
            this.adjustHeight(cityPickerView, cityAdapter.getCount());
        }

        //建立数据源索引
        provinceGrids[position] = cityPickerView.getCityGrid();
        provinceTitles[position] = cityPickerView.getProvinceView();
        ThemeHelper.applyTheme(cityPickerView);
        return cityPickerView;
    }

    public void adjustHeight(View view, int num) {
        CityPickerView pickerView;
        int height;
        // two cities per row
        int line = (int) Math.round(num / 2.0);

        // Example: 3 rows give 200 dp, 2 rows give 170 dp and 1 row gives 120 dp. For two rows or
        // fewer, the extra padding makes the row taller.
        if (line > 2) {
            height = line * 50 + 50;
        } else {
            height = line * 50 + 70;
        }

        int heightPx = (int) DensityUtils.dipToPx(context, height);

        // Only ever enlarges the row: the layout params are replaced only when the computed pixel
        // height is greater than the current height.
        if (heightPx > view.getHeight()) {
            pickerView = (CityPickerView) view;
            // AbsListView.LayoutParams is used because the row is placed in an adapter-backed
            // list.
            ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightPx);
            pickerView.setLayoutParams(lp);
        }
    }
}
