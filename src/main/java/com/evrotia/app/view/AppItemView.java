/*
 * Shows one website row. bind writes the site's intro and name into the two text fields and loads
 * its logo; a subclass assigns these fields, so bind works only on a view built that way.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.entity.WebSite;
import com.evrotia.app.news.R;

public class AppItemView extends RelativeLayout {
    TextView primaryText;
    TextView secondaryText;
    ImageView logoView;

    public AppItemView(Context context) {
        super(context);
    }

    public void bind(WebSite site) {
        com.androidquery.AQuery requester = new com.androidquery.AQuery(logoView);
        primaryText.setText(site.getIntro());
        secondaryText.setText(site.getName());
        // Loads the logo with memory caching off and file caching on. The cached img_default
        // bitmap is preset while loading, and img_default is also the fallback on failure.
        requester.id(logoView).image(site.getLogo(), false, true, 0,
                R.drawable.img_default, requester.getCachedImage(R.drawable.img_default), -1);
    }

}
