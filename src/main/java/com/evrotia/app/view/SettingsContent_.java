/*
 * Builds and wires a settings panel when the framework finishes inflating this view. On the first
 * onFinishInflate the settings_content layout is inflated into this view. bindViews then copies
 * each child found by id into an inherited field, attaches click listeners that call the
 * superclass actions, and calls loadSettings last. Three view updates are posted to a Handler tied
 * to the constructing thread, and two cache operations go to BackgroundExecutor. In all five, the
 * superclass method runs inside a Runnable that logs and swallows any RuntimeException, so callers
 * of these overrides return at once and never see the result or the failure.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.evrotia.app.news.R;
import com.evrotia.app.share.ShareAgent;

/**
 * Adds view wiring to SettingsContent: it inflates the settings layout into itself, binds the
 * inherited fields, and attaches click handlers. It also reroutes several superclass calls so they
 * run later, through the handler or through BackgroundExecutor.execute.
 */
public final class SettingsContent_
    extends SettingsView
{
    /**
     * Set on the first onFinishInflate and never cleared, so a repeated call skips inflating and
     * binding and the layout's children are not added a second time.
     */
    private boolean inflated = false;
    private Context context;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that runs the
     * constructor; constructing on a thread without a Looper makes this initializer throw.
     */
    private Handler handler = new Handler();

    /**
     * Each constructor calls init, so the context field is set before onFinishInflate
     * inflates the layout.
     */
    public SettingsContent_(Context context) {
        super(context);
        init();
    }

    /**
     * The constructor used when the view comes from XML; attrs and defStyle go only to the
     * superclass and are not read here.
     */
    public SettingsContent_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsContent_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    /**
     * Runs once, from onFinishInflate, after the layout is attached. Each findViewById searches
     * this view's subtree and returns null for an id that is not there, which leaves that field
     * null. The casts assume each id that is present names a TextView or a DarkAdaptedImage, and
     * throw ClassCastException otherwise.
     */
    private void bindViews() {
        // The ids decide what each field holds, not the field names: the qzone ids fill
        // weixinIcon, wifiTitle and weixinStatus, the share ids fill wifiLabel, sinaStatus and
        // sinaIcon, the renRen ids fill fontLabel, qqStatus and qqIcon, and the txweibo ids fill
        // soundLabel, renrenStatus and renrenIcon.
        weixinIcon = ((DarkAdaptedImage) findViewById(R.id.qzoneLogo));
        wifiLabel = ((TextView) findViewById(R.id.shareTitle));
        // Of the checkbox ids bound here, only soundCheckBox and dailyNewsCheckBox also get
        // listeners below. offlineCheckBox, modeCheckBox and imageCheckBox are bound to fields
        // only.
        nightIcon = ((DarkAdaptedImage) findViewById(R.id.offlineCheckBox));
        qqIcon = ((DarkAdaptedImage) findViewById(R.id.renRenLogo));
        fontTitle = ((TextView) findViewById(R.id.browseTitle));
        // soundStatus binds to R.id.sound, not to an id named after the field.
        soundStatus = ((TextView) findViewById(R.id.sound));
        soundIcon = ((DarkAdaptedImage) findViewById(R.id.soundCheckBox));
        soundTitle = ((TextView) findViewById(R.id.soundTitle));
        fontLabel = ((TextView) findViewById(R.id.renRenTitle));
        pushStatus = ((TextView) findViewById(R.id.modeTitle));
        soundLabel = ((TextView) findViewById(R.id.txweiboTitle));
        qqStatus = ((TextView) findViewById(R.id.renRenTips));
        sinaStatus = ((TextView) findViewById(R.id.shareTips));
        pushIcon = ((DarkAdaptedImage) findViewById(R.id.dailyNewsCheckBox));
        weixinStatus = ((TextView) findViewById(R.id.qzoneTips));
        versionText = ((TextView) findViewById(R.id.checkUpdateTips));
        cacheSizeText = ((TextView) findViewById(R.id.cacheBarTips));
        fontSizeValue = ((TextView) findViewById(R.id.browseBarTips));
        // versionTitle binds to R.id.feedback. The feedbackTitle id further down gets a listener
        // but no field.
        versionTitle = ((TextView) findViewById(R.id.feedback));
        sinaIcon = ((DarkAdaptedImage) findViewById(R.id.shareLogo));
        cacheLabel = ((TextView) findViewById(R.id.cacheTitle));
        renrenStatus = ((TextView) findViewById(R.id.txweiboTips));
        renrenIcon = ((DarkAdaptedImage) findViewById(R.id.txweiboLogo));
        pushTitle = ((TextView) findViewById(R.id.dailyNewsTitle));
        pushLabel = ((TextView) findViewById(R.id.offlineTitle));
        autoUpdateIcon = ((DarkAdaptedImage) findViewById(R.id.modeCheckBox));
        imageStatus = ((TextView) findViewById(R.id.imageTips));
        nightStatus = ((TextView) findViewById(R.id.offlineTips));
        pushDescription = ((TextView) findViewById(R.id.imageTitle));
        imageIcon = ((DarkAdaptedImage) findViewById(R.id.imageCheckBox));
        wifiTitle = ((TextView) findViewById(R.id.qzoneTitle));
        {
            View view = findViewById(R.id.cacheTitle);
            if (view!= null) {
                // Both cacheTitle and cacheBarTips open showClearCacheDialog. Calls through
                // SettingsContent_.this dispatch virtually, so if a superclass action reaches
                // clearCache, refreshCacheSize or another of the overrides below, it gets the
                // deferred version.
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.showClearCacheDialog();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.cacheBarTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.showClearCacheDialog();
                    }

                }
                );
            }
        }
        {
            // toggleSound is reached from sound, soundTitle and soundCheckBox, the same three
            // views bound to soundStatus, soundTitle and soundIcon, so a tap on any of them
            // toggles once.
            View view = findViewById(R.id.sound);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleSound();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.soundTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleSound();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.soundCheckBox);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleSound();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feedback);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.openFeedback();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feedbackTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.openFeedback();
                    }

                }
                );
            }
        }
        {
            // toggleNightMode listens on offlineTips and offlineTitle, which fill nightStatus and
            // pushLabel.
            View view = findViewById(R.id.offlineTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleNightMode();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.offlineTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleNightMode();
                    }

                }
                );
            }
        }
        {
            // checkUpdate listens on checkUpdateTips, which is also bound to versionText, and on
            // checkUpdateTitle, which has no field.
            View view = findViewById(R.id.checkUpdateTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.checkUpdate();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.checkUpdateTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.checkUpdate();
                    }

                }
                );
            }
        }
        {
            // Each of the four share rows wires its Title, Tips and Logo ids to one refresh
            // method: qzone to refreshWeixin, share to refreshSina, renRen to refreshQq and
            // txweibo to refreshRenren.
            View view = findViewById(R.id.qzoneTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshWeixin();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.qzoneTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshWeixin();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.qzoneLogo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshWeixin();
                    }

                }
                );
            }
        }
        {
            // openApps has only this one trigger, and appSuggestTitle is not bound to any field.
            View view = findViewById(R.id.appSuggestTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.openApps();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.shareTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshSina();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.shareTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshSina();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.shareLogo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshSina();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.renRenTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshQq();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.renRenTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshQq();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.renRenLogo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshQq();
                    }

                }
                );
            }
        }
        {
            // browseBarTips fills fontSizeValue and browseTitle fills fontTitle; both open
            // showFontSizeDialog.
            View view = findViewById(R.id.browseBarTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.showFontSizeDialog();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.browseTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.showFontSizeDialog();
                    }

                }
                );
            }
        }
        {
            // imageTitle fills pushDescription and imageTips fills imageStatus; both call
            // toggleImageLoad.
            View view = findViewById(R.id.imageTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleImageLoad();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.imageTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleImageLoad();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.txweiboTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshRenren();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.txweiboTips);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshRenren();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.txweiboLogo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.refreshRenren();
                    }

                }
                );
            }
        }
        {
            // toggleAutoUpdate listens on modeTitle, which fills pushStatus, and on mode, which
            // has no field.
            View view = findViewById(R.id.modeTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleAutoUpdate();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.mode);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.toggleAutoUpdate();
                    }

                }
                );
            }
        }
        {
            // togglePush listens on dailyNewsTitle (pushTitle), dailyNews (no field) and
            // dailyNewsCheckBox (pushIcon).
            View view = findViewById(R.id.dailyNewsTitle);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.togglePush();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.dailyNews);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.togglePush();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.dailyNewsCheckBox);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsContent_.this.togglePush();
                    }

                }
                );
            }
        }
        // Called last, after every field is assigned and every listener set. Moving it above the
        // lookups would run it while those fields are still null.
        loadSettings();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflating with this as root attaches the layout's children directly to this view.
            // bindViews needs that before its findViewById calls.
            inflate(getContext(), R.layout.settings_content, this);
            bindViews();
        }
        // Runs on every call and only after binding, so the superclass onFinishInflate sees the
        // fields already assigned.
        super.onFinishInflate();
    }

    /**
     * Returns at once. The superclass setCacheSizeText runs later on the handler's thread with the
     * captured cacheSize. It is posted even when the caller is already on that thread, so
     * successive calls apply in the order posted and the last posted value is what stays.
     */
    @Override
    public void setCacheSizeText(final long cacheSize) {
        handler.post(new Runnable() {


            public void run() {
                try {
                    SettingsContent_.super.setCacheSizeText(cacheSize);
                } catch (RuntimeException e) {
                    // The caller has already returned by the time this runs, so a failing
                    // superclass call leaves only this log entry and does not escape into the
                    // Looper's message dispatch.
                    Log.e("SettingsContent_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The three arguments are captured as final references and passed unchanged when the post
     * runs, so the superclass sees shareAgent in whatever state it has at that point, not at call
     * time.
     */
    @Override
    public void updateShareStatus(final ShareAgent shareAgent, final TextView shareTitleText, final DarkAdaptedImage shareCheckBox) {
        handler.post(new Runnable() {


            public void run() {
                try {
                    SettingsContent_.super.updateShareStatus(shareAgent, shareTitleText, shareCheckBox);
                } catch (RuntimeException e) {
                    Log.e("SettingsContent_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Posted like the other view updates, so a call from a background thread is queued behind
     * earlier posts and runs on the handler's thread, not on the caller's.
     */
    @Override
    public void dismissProgress() {
        handler.post(new Runnable() {


            public void run() {
                try {
                    SettingsContent_.super.dismissProgress();
                } catch (RuntimeException e) {
                    Log.e("SettingsContent_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Handed to BackgroundExecutor.execute, not to the handler, so the thread and timing of the superclass
     * clearCache are decided there. A RuntimeException inside is logged, not rethrown.
     */
    @Override
    public void clearCache() {
        com.googlecode.androidannotations.api.BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    SettingsContent_.super.clearCache();
                } catch (RuntimeException e) {
                    Log.e("SettingsContent_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Also goes through BackgroundExecutor.execute. Any cache size the superclass then reports reaches the
     * view through setCacheSizeText, which posts back to the handler.
     */
    @Override
    public void refreshCacheSize() {
        // A caller that needs the new size cannot wait on this method; the size arrives only if
        // the superclass reports it through setCacheSizeText.
        com.googlecode.androidannotations.api.BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    SettingsContent_.super.refreshCacheSize();
                } catch (RuntimeException e) {
                    Log.e("SettingsContent_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
