/*
 * Shows a modal picker of seven share targets and reports the user's choice by index through a
 * ShareDialogListener. Each target's icon and label share one click listener. The indexes follow
 * the order of SHARE_TARGETS, 0 through 6, and the launcher's switch and formatting rely on that
 * order. Tips text may be set before the dialog is created; it is cached and applied once the
 * layout exists.
 */
package com.evrotia.app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrotia.app.news.R;

public class ShareDialog extends Dialog {
    /**
     * Display names in index order; an entry's position is the value passed to onItemSelected,
     * e.g. 微信朋友圈 is 3.
     */
    public static final String[] SHARE_TARGETS = new String[] {"新浪微博", "腾讯微博", "微信好友",
            "微信朋友圈", "QQ空间", "人人网", "其他", };

    public interface ShareDialogListener {
        void onItemSelected(int targetType);

        void onCancel();
    }

    private ShareDialogListener listener;
    /**
     * Kept so that text set before onCreate can be applied after the layout is inflated.
     */
    private String tipsText;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);

        this.setCancelable(true);
        // Cancelling calls the listener without a null check, so setListener must be called before
        // the dialog is shown.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        // The click-listener field initializers run at construction, before onCreate, so they are
        // non-null here even though they are declared further down.
        findViewById(R.id.ivSina).setOnClickListener(this.sinaClickListener);
        findViewById(R.id.ivWechat).setOnClickListener(this.wechatClickListener);
        findViewById(R.id.ivTimeline).setOnClickListener(this.timelineClickListener);
        findViewById(R.id.ivTxWeibo).setOnClickListener(this.txWeiboClickListener);
        findViewById(R.id.ivQzone).setOnClickListener(this.qzoneClickListener);
        findViewById(R.id.ivRenren).setOnClickListener(this.renrenClickListener);
        findViewById(R.id.ivOther).setOnClickListener(this.otherClickListener);

        findViewById(R.id.tvSina).setOnClickListener(this.sinaClickListener);
        findViewById(R.id.tvWechat).setOnClickListener(this.wechatClickListener);
        findViewById(R.id.tvTimeline).setOnClickListener(this.timelineClickListener);
        findViewById(R.id.tvTxWeibo).setOnClickListener(this.txWeiboClickListener);
        findViewById(R.id.tvQzone).setOnClickListener(this.qzoneClickListener);
        findViewById(R.id.tvRenren).setOnClickListener(this.renrenClickListener);
        findViewById(R.id.tvOther).setOnClickListener(this.otherClickListener);

        if (tipsText != null)
            setTips(tipsText);
    }

    /**
     * The fields are not declared in index order: the Tencent Weibo listener sends 1, and the two
     * Wechat listeners send 2 and 3.
     */
    private View.OnClickListener sinaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(0);
        }
    };

    private View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(2);
        }
    };

    private View.OnClickListener timelineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(3);
        }
    };

    private View.OnClickListener txWeiboClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(1);
        }
    };

    private View.OnClickListener qzoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(4);
        }
    };

    private View.OnClickListener renrenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(5);
        }
    };

    private View.OnClickListener otherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected(6);
        }
    };

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Before onCreate the window has no tips view, so the lookup finds nothing and the text is
     * only stored; onCreate then applies it.
     */
    public void setTips(String text) {
        tipsText = text;
        View tv = findViewById(R.id.tvTips);
        if (tv != null)
            ((TextView) tv).setText(text);
    }

    /**
     * Selections are dropped when no listener is set, and the dialog stays open because dismissal
     * is left to the listener.
     */
    private void notifySelected(int index) {
        if (listener != null)
            listener.onItemSelected(index);
    }

}
