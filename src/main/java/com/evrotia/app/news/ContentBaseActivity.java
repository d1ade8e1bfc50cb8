/*
 * Article screen whose finish opens the news list before closing itself.
 */
package com.evrotia.app.news;

import android.content.Intent;

public class ContentBaseActivity extends BaseContentActivity {

    @Override
    public void finish() {
        Intent intent = new Intent(this, NewsListActivity_.class);
        startActivity(intent);
        super.finish();
    }
}
