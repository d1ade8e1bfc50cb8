/*
 * Whenever the header image is tapped, opens SpecialActivity_ with the link held by the given
 * HeaderImageCallback, using the header's context.
 */
package com.evrotia.app.view;

import android.view.View;

import com.evrotia.app.news.SpecialActivity_;

class ImageClickListener implements View.OnClickListener {

    final HeaderImageCallback callback;

    ImageClickListener(HeaderImageCallback c) {
        callback = c;
    }

    @Override
    public void onClick(View v) {
        new SpecialActivity_.IntentBuilder(callback.header.getContext()).setUrl(callback.link).start();
    }
}
