/*
 * Opens a page for the clicked view, treating the view's tag as a URL string.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.net.NetRequest;
import com.jb.ggbook.ui.PageManager;

class ItemTagClickListener implements View.OnClickListener {
    PersonAccountViewPro2 owner;

    ItemTagClickListener(PersonAccountViewPro2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must carry a non-null tag. Otherwise toString throws
        // NullPointerException before any request is built.
        String url = v.getTag().toString();
        NetRequest netRequest = new NetRequest(url);
        PageManager.getInstance().open(netRequest);
    }
}
