/*
 * A subclass of PushNewsListActivity that loads a list animation and reads the url and pushType
 * extras before the parent's onCreate, then sets the push list layout. Binding finds the back and
 * settings buttons, title image and list, and wires back, settings and item-click handlers. It
 * calls initViews after that. Setting a new intent reads the extras again, so the fields follow
 * the current intent. Below SDK level 5, a first press of the Back key is passed to onBackPressed.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.evrotia.app.db.News;

public final class PushListActivity_
    extends PushNewsListActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first, so itemAnimation, baseUrl and pushType are set when the parent's onCreate
        // runs.
        loadAnimation(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_push_list);
    }

    private void loadAnimation(Bundle savedInstanceState) {
        itemAnimation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
        readExtras();
    }

    private void bindViews() {
        backButton = ((ImageButton) findViewById(R.id.btnBack));
        pushTitleImage = ((ImageView) findViewById(R.id.imgTitle));
        // closeButton is the btnSetting view, which gets the openSettings listener below.
        closeButton = ((ImageButton) findViewById(R.id.btnSetting));
        listView = ((ListView) findViewById(R.id.newsList));
        {
            View view = findViewById(R.id.btnBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnSetting);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettings();
                    }
                }
                );
            }
        }
        {
            // This is the same view as listView, looked up again as an AdapterView to attach item
            // clicks.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.newsList));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item at the tapped position must be a News, or the cast
                        // throws inside the click handler.
                        openNewsDetail(((News) parent.getAdapter().getItem(position)));
                    }
                }
                );
            }
        }
        // Runs after every field and listener is in place.
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    private<T extends Object> T castExtra(Object object) {
        return(T) object;
    }

    private void readExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // With no extras at all, baseUrl and pushType keep their current values.
        if (extras_ != null) {
            // If the key is present with a null value, the field is set to null, because casting
            // null never throws.
            if (extras_.containsKey("url")) {
                try {
                    baseUrl = ((String) castExtra(extras_.get("url")));
                } catch (ClassCastException e) {
                    Log.e(PushListActivity_.class.getSimpleName(), "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("pushType")) {
                try {
                    pushType = ((String) castExtra(extras_.get("pushType")));
                } catch (ClassCastException e) {
                    Log.e(PushListActivity_.class.getSimpleName(), "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the extras are read again; views and the list are not rebound here.
        super.setIntent(newIntent);
        readExtras();
    }

}
