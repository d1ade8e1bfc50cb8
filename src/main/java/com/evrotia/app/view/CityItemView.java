/*
 * One city row with a name and an icon marking the selected city; a subclass assigns both fields.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CityItemView extends RelativeLayout {
    TextView nameView;
    ImageView selectedIcon;

    public CityItemView(Context context) {
        super(context);
    }

    public CharSequence getName() {
        return nameView.getText();
    }

    @Override
    public void setSelected(boolean selected) {
        int visible = selected ? VISIBLE : GONE;
        selectedIcon.setVisibility(visible);
    }

    public void setName(String name, boolean selected) {
        nameView.setText(name);
        // Passing false leaves the icon as it was; call setSelected(false) to hide it.
        if (selected) {
            setSelected(selected);
        }
    }

}
