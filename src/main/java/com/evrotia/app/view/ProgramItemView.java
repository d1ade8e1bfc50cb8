/*
 * Displays one LiveGame's display title in titleView and keeps the game for getItem.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.entity.LiveGame;

public class ProgramItemView extends RelativeLayout {
    protected TextView titleView;
    private LiveGame item;

    public ProgramItemView(Context context) {
        super(context);
    }

    public ProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing here assigns titleView, so it must be set before bind; the item is stored before
     * setText, so getItem returns it even if setText throws.
     */
    public void bind(LiveGame item) {
        this.item = item;
        titleView.setText(item.getDisplayTitle());
    }

    public LiveGame getItem() {
        return item;
    }
}
