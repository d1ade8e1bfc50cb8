/*
 * Builds and shows a payment confirmation dialog that cannot be cancelled, and recreates its whole
 * view tree from the current PayState on every show(). The constructor stores the order, the
 * handlers and the state, and makes the shared SdkConfig context refer to the owner activity;
 * setPaymentInfo then turns the state's flags into whether a password row and a captcha part
 * appear. show() first lazily loads the nine-patch and bitmap backgrounds, then chooses between a
 * grouped layout and a simpler one. Each builder reads its info rows from the state's result
 * params, in the order of the result's item keys. The builders keep references to the password
 * field, the captcha image, the progress bar and the failure text, which getPassword,
 * getCaptchaAnswer and updateCaptcha read later, so those calls act on the most recent build.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.billing.PayOrder;
import app.billing2.PayState;
import billing.sdk.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends PaymentDialog, from which createLogoView, createTitleBar, createFooter and styleButton
 * are inherited; they supply the header, the footer and the styled pay button around the sections
 * built here.
 */
public class PurchaseDialog extends PaymentDialog {
    /**
     * Built from the first non-null bitmap that createDivider receives, then reused for every
     * later divider view, across rebuilds too.
     */
    private Drawable dividerDrawable;
    /**
     * Holds the value of ImageLoader.landscape read by the latest selectContent; it starts false
     * and only records which layout was chosen.
     */
    private Boolean useGroupedLayout = Boolean.valueOf(false);
    LinearLayout contentLayout;
    PayState payState;
    /**
     * Starts true, but the constructor's setPaymentInfo call replaces it with
     * payState.getPayable() before any view exists.
     */
    private Boolean showCaptcha = Boolean.valueOf(true);
    /**
     * Overwritten in the constructor by payState.getAutoPay(), and decides whether a password row
     * is built.
     */
    private boolean showPassword = true;
    /**
     * Replaced by each build; it is the root view handed to setContentView.
     */
    private ScrollView scrollView;
    NumericKeyboard keyboard = null;
    /**
     * The nine-patch and bitmap backgrounds are filled in lazily by loadBackgrounds. A field whose
     * image fails to load stays null, so the views using it get no background, and the load is
     * tried again on the next show.
     */
    Drawable editBackground = null;
    Drawable editBackgroundAlt = null;
    private Drawable infoBackground = null;
    private Drawable listBackground = null;
    private Drawable phoneBackground = null;
    private Drawable passwordBackground = null;
    private Drawable backgroundDrawable = null;
    /**
     * Each listener is created once per dialog, holding this dialog, and is attached again to the
     * new input fields on every rebuild.
     */
    private View.OnFocusChangeListener focusListener = new FocusChangeListener(this);
    private View.OnTouchListener touchListener = new TouchListener(this);
    public View.OnKeyListener keyListener = new KeyListener(this);
    /**
     * Handed to the inherited createTitleBar on each build.
     */
    private View.OnClickListener refreshClickListener = new DismissClickListener(this);
    private View.OnClickListener payClickListener = new PayClickListener(this);
    /**
     * These views are reassigned by each build that creates them. They stay null until such a
     * build, and they keep the older view when a later build leaves that section out.
     */
    ProgressBar refreshProgress;
    TextView refreshFailedText;
    EditText captchaAnswerInput;
    EditText passwordInput;
    private TextView captchaHelpLink;
    ImageView captchaImage;
    /**
     * The latest captcha image from the state; when it is null, the builders show a placeholder
     * image instead.
     */
    private Bitmap captchaBitmap;
    private ImageView logoImage;
    View infoListView;
    private Button payButton;
    PayOrder payOrder;
    Handler mainHandler;
    Handler backgroundHandler;
    private final String tag = "PurchaseDialog";

    public PurchaseDialog(Context context, Handler backgroundHandler, Handler mainHandler, PayOrder payOrder, PayState state) {
        super(context, android.R.style.Theme);
        // context must be an Activity, because it is cast here for setOwnerActivity; any other
        // Context throws ClassCastException.
        setOwnerActivity((Activity) context);
        // The no-title feature has to be requested before any content is set, and content
        // is only set later in show().
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.payOrder = payOrder;
        this.mainHandler = mainHandler;
        this.backgroundHandler = backgroundHandler;
        // All child views below are created from SdkConfig.getContext(). The shared context is
        // switched to the owner activity only when it is not already the owner activity.
        if (context == null || SdkConfig.getContext() != getOwnerActivity()) {
            SdkConfig.setContext(getOwnerActivity());
        }
        // Must run before the first show, because the builders read payState, showPassword,
        // showCaptcha and captchaBitmap.
        setPaymentInfo(state);
        // Created once, from the constructor's context rather than from SdkConfig's; the same
        // instance is passed to styleButton on every rebuild.
        this.payButton = new Button(context);
    }

    /**
     * Builds one full-width row: the style's title in its gray color, then its message as a
     * single-line marquee in its black color. A marquee repeat limit of -1 makes the message
     * scroll without end, so long values stay readable on one line.
     */
    private View createInfoRow(DialogStyle style) {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(10, 5, 10, 5);
        layout.setLayoutParams(params);
        TextView view = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.rightMargin = 3;
        view.setLayoutParams(params2);
        view.setText(style.titleText);
        view.setTextColor(style.grayTextColor);
        view.setTextSize(16.0f);
        layout.addView(view);
        FocusedTextView focusedTextView = new FocusedTextView(SdkConfig.getContext());
        focusedTextView.setTextSize(16.0f);
        focusedTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        focusedTextView.setText(style.messageText);
        focusedTextView.setSingleLine();
        // valueOf("MARQUEE") returns the TruncateAt.MARQUEE constant; an unknown name would throw
        // IllegalArgumentException.
        focusedTextView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        focusedTextView.setMarqueeRepeatLimit(-1);
        focusedTextView.setTextColor(style.blackTextColor);
        layout.addView(focusedTextView);
        return layout;
    }

    /**
     * Splits one row into two halves. Each half is a LinearLayout of zero width with weight 1, so
     * the two entries share the row width equally, whatever their text lengths.
     */
    private View createInfoRowPair(DialogStyle style, DialogStyle style2) {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setPadding(10, 5, 10, 5);
        layout.setLayoutParams(params);
        LinearLayout layout2 = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setLayoutParams(params2);
        TextView view = new TextView(SdkConfig.getContext());
        view.setText(style.titleText);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.rightMargin = 3;
        view.setLayoutParams(params3);
        view.setTextColor(style.grayTextColor);
        view.setTextSize(16.0f);
        layout2.addView(view);
        FocusedTextView focusedTextView = new FocusedTextView(SdkConfig.getContext());
        focusedTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        focusedTextView.setTextSize(16.0f);
        focusedTextView.setSingleLine();
        focusedTextView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        focusedTextView.setMarqueeRepeatLimit(-1);
        focusedTextView.setText(style.messageText);
        focusedTextView.setTextColor(style.blackTextColor);
        layout2.addView(focusedTextView);
        layout.addView(layout2);
        LinearLayout layout3 = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        layout3.setLayoutParams(params4);
        TextView view2 = new TextView(SdkConfig.getContext());
        // params3 is the same object used by the first title view, so any change to its margin
        // affects both titles.
        view2.setLayoutParams(params3);
        view2.setText(style2.titleText);
        view2.setTextColor(style2.grayTextColor);
        view2.setTextSize(16.0f);
        layout3.addView(view2);
        FocusedTextView focusedTextView2 = new FocusedTextView(SdkConfig.getContext());
        focusedTextView2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        focusedTextView2.setTextSize(16.0f);
        focusedTextView2.setSingleLine(true);
        focusedTextView2.setSingleLine();
        focusedTextView2.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        focusedTextView2.setMarqueeRepeatLimit(-1);
        focusedTextView2.setText(style2.messageText);
        focusedTextView2.setTextColor(style2.blackTextColor);
        layout3.addView(focusedTextView2);
        layout.addView(layout3);
        return layout;
    }

    /**
     * Each cell from createInfoCell has zero width and weight 1, so the three entries take a third
     * of the row each. params2 is one LayoutParams object reused for all three title views.
     */
    private View createInfoRowTriple(DialogStyle style, DialogStyle style2, DialogStyle style3) {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setPadding(10, 5, 10, 5);
        layout.setLayoutParams(params);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(createInfoCell(style, params2));
        layout.addView(createInfoCell(style2, params2));
        layout.addView(createInfoCell(style3, params2));
        return layout;
    }

    /**
     * Wraps the text in a vertical box with a margin of 10 on every side, a rounded background
     * from ShapeFactory and padding of 6.
     */
    private View createNoticeView(String text, String link) {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.topMargin = 10;
        params.bottomMargin = 10;
        layout.setLayoutParams(params);
        layout.setBackgroundDrawable(ShapeFactory.createRoundedBackground(-1, 10, 10));
        layout.setPadding(6, 6, 6, 6);
        TextView view = new TextView(SdkConfig.getContext());
        // A null or blank link gives plain text. Otherwise the whole text becomes one link: link
        // only decides whether a link is made, while the href is read from
        // payState.getSignature().
        if (link == null || link.trim().length() == 0) {
            view.setText(text);
        } else {
            view.setText(Html.fromHtml("<a href=\"" + this.payState.getSignature() + "\">" + text + "</a> "));
            // LinkMovementMethod is what makes the anchor respond to taps, so it is set only in
            // the link branch; plain text needs no movement method.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setLineSpacing(1.0f, 1.3f);
        view.setTextColor(-8289919);
        layout.addView(view);
        return layout;
    }

    /**
     * A null bitmap gives a divider view with no background. Otherwise the cached dividerDrawable
     * is used, and only the first bitmap passed in ever becomes that drawable.
     */
    private ImageView createDivider(Bitmap bitmap) {
        ImageView view = new ImageView(SdkConfig.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (bitmap != null) {
            if (this.dividerDrawable == null) {
                this.dividerDrawable = new BitmapDrawable(bitmap);
            }
            view.setBackgroundDrawable(this.dividerDrawable);
        }
        return view;
    }

    /**
     * Same title-and-marquee pair as createInfoRow, but sized as one weighted cell. The caller's
     * params go on the title, so one object can be shared across cells.
     */
    private LinearLayout createInfoCell(DialogStyle style, LinearLayout.LayoutParams params) {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params2);
        TextView view = new TextView(SdkConfig.getContext());
        view.setText(style.titleText);
        view.setLayoutParams(params);
        view.setTextColor(style.grayTextColor);
        view.setTextSize(16.0f);
        layout.addView(view);
        FocusedTextView focusedTextView = new FocusedTextView(SdkConfig.getContext());
        focusedTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        focusedTextView.setTextSize(16.0f);
        focusedTextView.setSingleLine(true);
        focusedTextView.setText(style.messageText);
        focusedTextView.setSingleLine();
        focusedTextView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        focusedTextView.setMarqueeRepeatLimit(-1);
        focusedTextView.setTextColor(style.blackTextColor);
        layout.addView(focusedTextView);
        return layout;
    }

    /**
     * Each drawable is loaded only while its field is null, so repeated show() calls reuse the
     * first successful result. Nine-patch images are wrapped with the chunk stored in their
     * bitmap, an empty padding Rect and no source name. Four fields load the same info image, but
     * each one gets its own NinePatchDrawable object.
     */
    private void loadBackgrounds() {
        if (this.editBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/editbg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.editBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.editBackgroundAlt == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/editbg_a.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.editBackgroundAlt = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.infoBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.infoBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.phoneBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.phoneBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.passwordBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.passwordBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.listBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.listBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        // The page background is not a nine-patch, so it is wrapped as a plain BitmapDrawable.
        if (this.backgroundDrawable == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/bg.png");
            if (bitmap != null) {
                this.backgroundDrawable = new BitmapDrawable(bitmap);
            }
        }
    }

    private View selectContent() {
        // Read again on every show. When true, the grouped layout from loadResources is built;
        // when false, buildSimpleContent is used.
        this.useGroupedLayout = ImageLoader.landscape;
        return this.useGroupedLayout.booleanValue() ? loadResources() : buildSimpleContent();
    }

    /**
     * Stacks the sections from top to bottom: logo, title bar, info list, phone row, optional
     * password row, optional two-row captcha section, pay button, optional notice, and footer. The
     * stack goes inside a ScrollView that fills the viewport and carries the page background, so
     * short content still stretches to the full height and long content scrolls.
     */
    private View buildSimpleContent() {
        this.contentLayout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(params);
        this.contentLayout.addView(createLogoView(SdkConfig.getContext()));
        this.contentLayout.addView(createTitleBar(SdkConfig.getContext(), this.logoImage, this.refreshClickListener));
        // Kept in a field so other code can reach the info list of the current build.
        this.infoListView = buildInfoList();
        this.contentLayout.addView(this.infoListView);
        this.contentLayout.addView(buildPhoneRow());
        // Present only when getAutoPay() was true at the last setPaymentInfo.
        if (this.showPassword) {
            this.contentLayout.addView(buildPasswordRow());
        }
        // Present only when getPayable() was true at the last setPaymentInfo.
        if (this.showCaptcha.booleanValue()) {
            this.contentLayout.addView(buildCaptchaSection());
        }
        this.contentLayout.addView(styleButton(this.payButton, this.payClickListener, "确 认 支 付"));
        // The notice appears only for a non-blank payload. The signature is passed as its link
        // argument, so a blank signature gives plain text instead of a link.
        String payload = this.payState.getPayload();
        if (!(payload == null || payload.trim().length() == 0)) {
            this.contentLayout.addView(createNoticeView(payload, this.payState.getSignature()));
        }
        this.contentLayout.addView(createFooter(SdkConfig.getContext()));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.scrollView = new ScrollView(SdkConfig.getContext());
        this.scrollView.setLayoutParams(params2);
        this.scrollView.setFillViewport(true);
        this.scrollView.setBackgroundDrawable(this.backgroundDrawable);
        this.scrollView.addView(this.contentLayout);
        return this.scrollView;
    }

    /**
     * Rows follow the order of the keys list, and each key is looked up in the params map. The
     * loop bound is the map's size, so the list must hold at least that many keys. The first item
     * and the last two items each get a row of their own; items in between are paired, and i moves
     * past the second item of each pair. For 5 items the rows are [0], [1,2], [3], [4]; for 6
     * items they are [0], [1,2], [3,4], [5].
     */
    private View buildInfoList() {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The info list, phone, password and captcha sections all take their top margin from
        // ImageLoader.topMargin, so that one value sets their vertical spacing.
        params.topMargin = ImageLoader.topMargin;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 0, 5, 0);
        layout.setBackgroundDrawable(this.listBackground);
        // Decoded again on each call; createDivider still reuses the drawable made from the first
        // bitmap it received.
        Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/infoline.png");
        HashMap items = this.payState.getResult().getParams();
        ArrayList keys = this.payState.getResult().getItems();
        // An empty map gives an empty list box, with no rows and no dividers.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            DialogStyle dialogStyle = (DialogStyle) items.get(keys.get(i));
            View row;
            if (i == 0) {
                row = createInfoRow(dialogStyle);
            } else if (i == size - 1) {
                row = createInfoRow(dialogStyle);
            } else if (i == size - 2) {
                row = createInfoRow(dialogStyle);
            } else {
                row = createInfoRowPair(dialogStyle, (DialogStyle) items.get(keys.get(i + 1)));
                i++;
            }
            layout.addView(row);
            // Tested after a pair has advanced i, so the check is on the last index the row used.
            // A pair never ends at size - 1, because pairing only happens while i is below size -
            // 2, so the final row alone goes without a divider.
            if (i != size - 1) {
                layout.addView(createDivider(bitmap));
            }
        }
        return layout;
    }

    /**
     * Shows a fixed label beside the result's ticket value, as plain text that cannot be edited,
     * on the phone background.
     */
    private View buildPhoneRow() {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ImageLoader.topMargin;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundDrawable(this.phoneBackground);
        TextView view = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.rightMargin = 3;
        view.setPadding(10, 10, 10, 10);
        view.setLayoutParams(params2);
        view.setText("手机号码:");
        view.setTextColor(-8289919);
        view.setTextSize(16.0f);
        layout.addView(view);
        TextView textView = new TextView(SdkConfig.getContext());
        textView.setTextSize(16.0f);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setText(this.payState.getResult().getTicket());
        textView.setTextColor(Color.BLACK);
        layout.addView(textView);
        return layout;
    }

    /**
     * Must run after captchaHelpLink has been created; both captcha builders call it right after
     * setting the link text and before adding the link to the row.
     */
    private void bindHelpLink() {
        this.captchaHelpLink.setOnClickListener(new ShowInputClickListener(this));
    }

    // Packs the info items into rows of one, two or three entries.
    private View buildGroupedInfoList() {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ImageLoader.topMargin;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 0, 5, 0);
        layout.setBackgroundDrawable(this.listBackground);
        Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/infoline.png");
        HashMap items = this.payState.getResult().getParams();
        ArrayList keys = this.payState.getResult().getItems();
        int size = items.size();
        // The first row pairs keys 0 and 1 unconditionally, so keys must hold at least two
        // entries. After that, (size - i) - 1 items remain past i: one gives a single row, two
        // give a pair and three or more give a triple, with i moved to the last index used before
        // the shared i++. For 7 items: [0,1], then 4 remain past index 2 so [2,3,4], then [5] and
        // [6]. For 5 items: [0,1], [2,3], [4].
        int i = 0;
        while (i < size) {
            DialogStyle dialogStyle = (DialogStyle) items.get(keys.get(i));
            View row;
            if (i == 0) {
                row = createInfoRowPair(dialogStyle, (DialogStyle) items.get(keys.get(i + 1)));
                i++;
            } else if (i == size - 1) {
                row = createInfoRow(dialogStyle);
            } else {
                switch ((size - i) - 1) {
                    case 1:
                        row = createInfoRow(dialogStyle);
                        break;
                    case 2:
                        row = createInfoRowPair(dialogStyle, (DialogStyle) items.get(keys.get(i + 1)));
                        i++;
                        break;
                    default:
                        row = createInfoRowTriple(dialogStyle, (DialogStyle) items.get(keys.get(i + 1)), (DialogStyle) items.get(keys.get(i + 2)));
                        i += 2;
                        break;
                }
            }
            layout.addView(row);
            // As in buildInfoList, a divider follows every row except the one ending at size - 1;
            // for 2 items the pair [0,1] is the only row and nothing follows it.
            if (i != size - 1) {
                layout.addView(createDivider(bitmap));
            }
            i++;
        }
        return layout;
    }

    /**
     * Same section order and scroll wrapper as buildSimpleContent, except that the info list comes
     * from buildGroupedInfoList and the captcha part is the one-row buildCaptchaRow.
     */
    public View loadResources() {
        this.contentLayout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(params);
        this.contentLayout.addView(createLogoView(SdkConfig.getContext()));
        this.contentLayout.addView(createTitleBar(SdkConfig.getContext(), this.logoImage, this.refreshClickListener));
        this.infoListView = buildGroupedInfoList();
        this.contentLayout.addView(this.infoListView);
        this.contentLayout.addView(buildPhoneRow());
        if (this.showPassword) {
            this.contentLayout.addView(buildPasswordRow());
        }
        if (this.showCaptcha.booleanValue()) {
            this.contentLayout.addView(buildCaptchaRow());
        }
        this.contentLayout.addView(styleButton(this.payButton, this.payClickListener, "确 认 支 付"));
        String payload = this.payState.getPayload();
        if (!(payload == null || payload.trim().length() == 0)) {
            this.contentLayout.addView(createNoticeView(payload, this.payState.getSignature()));
        }
        this.contentLayout.addView(createFooter(SdkConfig.getContext()));
        this.scrollView = new ScrollView(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.scrollView.setLayoutParams(params2);
        this.scrollView.setFillViewport(true);
        this.scrollView.setBackgroundDrawable(this.backgroundDrawable);
        this.scrollView.addView(this.contentLayout);
        return this.scrollView;
    }

    /**
     * Copies the state and three of its values into the fields the builders read. Views already on
     * screen keep their old content until the next show() rebuilds them.
     */
    public void setPaymentInfo(PayState payState) {
        this.payState = payState;
        this.showPassword = payState.getAutoPay();
        this.captchaBitmap = payState.getQrCode();
        this.showCaptcha = payState.getPayable();
    }

    /**
     * Returns an empty string until a build has created the answer input; after that, it returns
     * the text of the input from the latest build.
     */
    public String getCaptchaAnswer() {
        return this.captchaAnswerInput == null ? "" : this.captchaAnswerInput.getText().toString();
    }

    /**
     * Stores the new state even when it is null, so the next build reads it too. It touches
     * refreshProgress, refreshFailedText and captchaImage, so it needs an earlier build that
     * included a captcha part, and it must run on the main thread because it changes views. A null
     * state, or one without a QR code, hides the progress bar and the image and shows the failure
     * text.
     */
    public void updateCaptcha(PayState payState) {
        this.payState = payState;
        this.captchaBitmap = payState == null ? null : payState.getQrCode();
        if (this.payState == null || this.payState.getQrCode() == null) {
            this.refreshProgress.setVisibility(View.GONE);
            this.refreshFailedText.setVisibility(View.VISIBLE);
            this.captchaImage.setVisibility(View.GONE);
            return;
        }
        // On success, the new image replaces the placeholder or the old captcha, and the progress
        // bar and failure text are both hidden.
        this.captchaImage.setImageBitmap(this.captchaBitmap);
        this.refreshProgress.setVisibility(View.GONE);
        this.refreshFailedText.setVisibility(View.GONE);
        this.captchaImage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty string until a password row has been built; after that, it returns the
     * masked field's actual text.
     */
    public String getPassword() {
        return this.passwordInput == null ? "" : this.passwordInput.getText().toString();
    }

    /**
     * The field masks its text with PasswordTransformationMethod and shares the dialog's focus,
     * key and touch listeners with the captcha answer input.
     */
    public View buildPasswordRow() {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ImageLoader.topMargin;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(this.passwordBackground);
        TextView view = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.rightMargin = 3;
        view.setPadding(10, 5, 10, 5);
        view.setLayoutParams(params2);
        view.setText("支付密码:");
        view.setTextColor(-8289919);
        view.setTextSize(16.0f);
        layout.addView(view);
        this.passwordInput = new EditText(SdkConfig.getContext());
        // This field gets id 1 and the captcha answer input gets id 0, so a shared listener given
        // either view can tell which one it is from getId().
        this.passwordInput.setId(1);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params3.rightMargin = 4;
        this.passwordInput.setLayoutParams(params3);
        this.passwordInput.setOnFocusChangeListener(this.focusListener);
        this.passwordInput.setOnKeyListener(this.keyListener);
        this.passwordInput.setOnTouchListener(this.touchListener);
        this.passwordInput.setCursorVisible(true);
        this.passwordInput.setSingleLine();
        this.passwordInput.setFocusableInTouchMode(true);
        this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.passwordInput.setBackgroundDrawable(this.editBackgroundAlt);
        this.passwordInput.setHint("请输入支付密码");
        // TYPE_NULL keeps the system soft keyboard from opening for this field.
        this.passwordInput.setInputType(InputType.TYPE_NULL);
        layout.addView(this.passwordInput);
        return layout;
    }

    /**
     * Only delegates to the base class; the fields still refer to the built views and the cached
     * drawables after dismissal.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Two stacked rows on the info background. The first holds the label, the captcha image, a
     * hidden progress bar, a hidden failure text and the help link; the second holds the answer
     * label, the answer input and an empty spacer.
     */
    public View buildCaptchaSection() {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ImageLoader.topMargin;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 5, 10, 5);
        layout.setBackgroundDrawable(this.infoBackground);
        LinearLayout layout2 = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout2.setPadding(10, 5, 10, 5);
        layout2.setLayoutParams(params2);
        TextView view = new TextView(SdkConfig.getContext());
        view.setText("验证码:");
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.rightMargin = 6;
        params3.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params3);
        view.setTextColor(-8289919);
        view.setTextSize(16.0f);
        layout2.addView(view);
        layout.addView(layout2);
        this.captchaImage = new ImageView(SdkConfig.getContext());
        // The image reuses params3 from the label, so both share the right margin and the vertical
        // centering.
        this.captchaImage.setLayoutParams(params3);
        // With no captcha bitmap, a placeholder image is shown; if that also fails to load, the
        // image view stays empty.
        if (this.captchaBitmap != null) {
            this.captchaImage.setImageBitmap(this.captchaBitmap);
        } else {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/yanzhengma_bg.png");
            if (bitmap != null) {
                this.captchaImage.setImageBitmap(bitmap);
            }
        }
        layout2.addView(this.captchaImage);
        this.refreshProgress = new ProgressBar(SdkConfig.getContext(), null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.refreshProgress.setLayoutParams(params4);
        this.refreshProgress.setIndeterminate(true);
        // The progress bar and the failure text start hidden; updateCaptcha hides the progress bar
        // and shows either the image or the failure text.
        this.refreshProgress.setVisibility(View.GONE);
        layout2.addView(this.refreshProgress);
        this.refreshFailedText = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.refreshFailedText.setLayoutParams(params5);
        this.refreshFailedText.setGravity(Gravity.CENTER);
        this.refreshFailedText.setVisibility(View.GONE);
        this.refreshFailedText.setText("刷新失败，请重试");
        this.refreshFailedText.setTextColor(Color.RED);
        layout2.addView(this.refreshFailedText);
        this.captchaHelpLink = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params6.gravity = Gravity.CENTER_VERTICAL;
        this.captchaHelpLink.setLayoutParams(params6);
        this.captchaHelpLink.setPadding(1, 1, 1, 1);
        this.captchaHelpLink.setText(Html.fromHtml("<u>看不清</u>"));
        this.captchaHelpLink.setTextSize(16.0f);
        this.captchaHelpLink.setTextColor(Color.BLUE);
        bindHelpLink();
        layout2.addView(this.captchaHelpLink);
        LinearLayout layout3 = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout3.setPadding(10, 5, 10, 5);
        layout3.setLayoutParams(params7);
        TextView view2 = new TextView(SdkConfig.getContext());
        view2.setText("请输入答案:");
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        params8.rightMargin = 6;
        params8.gravity = Gravity.CENTER_VERTICAL;
        view2.setLayoutParams(params3);
        view2.setTextColor(-8289919);
        view2.setTextSize(16.0f);
        layout3.addView(view2);
        this.captchaAnswerInput = new EditText(SdkConfig.getContext());
        this.captchaAnswerInput.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        this.captchaAnswerInput.setOnKeyListener(this.keyListener);
        this.captchaAnswerInput.setOnFocusChangeListener(this.focusListener);
        this.captchaAnswerInput.setOnTouchListener(this.touchListener);
        this.captchaAnswerInput.setCursorVisible(true);
        this.captchaAnswerInput.setFocusableInTouchMode(true);
        this.captchaAnswerInput.setBackgroundDrawable(this.editBackgroundAlt);
        this.captchaAnswerInput.setId(0);
        this.captchaAnswerInput.setHint("验证码答案");
        this.captchaAnswerInput.setInputType(InputType.TYPE_NULL);
        layout3.addView(this.captchaAnswerInput);
        // The empty view has the same weight as the input, so the two split the width left after
        // the label, and the input gets half of it.
        TextView view3 = new TextView(SdkConfig.getContext());
        view3.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        layout3.addView(view3);
        layout.addView(layout3);
        return layout;
    }

    /**
     * A single horizontal row for the grouped layout: a label, the captcha image, a hidden
     * progress bar, a hidden failure text, the help link, a second answer label, the input and a
     * spacer. It assigns the same fields as buildCaptchaSection, so updateCaptcha and
     * getCaptchaAnswer work the same way in both layouts.
     */
    public View buildCaptchaRow() {
        LinearLayout layout = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ImageLoader.topMargin;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(10, 5, 10, 5);
        layout.setBackgroundDrawable(this.infoBackground);
        TextView view = new TextView(SdkConfig.getContext());
        view.setText("请输入答案:");
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.rightMargin = 10;
        params2.gravity = Gravity.CENTER_VERTICAL;
        view.setPadding(10, 5, 0, 5);
        view.setLayoutParams(params2);
        view.setTextColor(-8289919);
        view.setTextSize(16.0f);
        layout.addView(view);
        this.captchaImage = new ImageView(SdkConfig.getContext());
        // The image and the second answer label both reuse params2 from the first label, with its
        // right margin of 10 and vertical centering.
        this.captchaImage.setLayoutParams(params2);
        if (this.captchaBitmap != null) {
            this.captchaImage.setImageBitmap(this.captchaBitmap);
        } else {
            Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), "mmiap/image/vertical/yanzhengma_bg.png");
            if (bitmap != null) {
                this.captchaImage.setImageBitmap(bitmap);
            }
        }
        layout.addView(this.captchaImage);
        // Uses the default progress style here, where buildCaptchaSection uses the small style.
        this.refreshProgress = new ProgressBar(SdkConfig.getContext());
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.refreshProgress.setLayoutParams(params3);
        this.refreshProgress.setIndeterminate(true);
        this.refreshProgress.setVisibility(View.GONE);
        layout.addView(this.refreshProgress);
        this.refreshFailedText = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.refreshFailedText.setLayoutParams(params4);
        this.refreshFailedText.setGravity(Gravity.CENTER);
        this.refreshFailedText.setVisibility(View.GONE);
        this.refreshFailedText.setText("刷新失败，请重试");
        this.refreshFailedText.setTextColor(Color.RED);
        layout.addView(this.refreshFailedText);
        this.captchaHelpLink = new TextView(SdkConfig.getContext());
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.rightMargin = 10;
        params5.gravity = Gravity.CENTER_VERTICAL;
        this.captchaHelpLink.setLayoutParams(params5);
        this.captchaHelpLink.setPadding(1, 1, 1, 1);
        this.captchaHelpLink.setText(Html.fromHtml("<u>看不清</u>"));
        this.captchaHelpLink.setTextSize(16.0f);
        this.captchaHelpLink.setTextColor(Color.BLUE);
        bindHelpLink();
        layout.addView(this.captchaHelpLink);
        TextView view2 = new TextView(SdkConfig.getContext());
        view2.setText("请输入答案:");
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        params6.leftMargin = 10;
        params6.rightMargin = 4;
        params6.gravity = Gravity.CENTER_VERTICAL;
        view2.setLayoutParams(params2);
        view2.setTextColor(-8289919);
        view2.setTextSize(16.0f);
        layout.addView(view2);
        this.captchaAnswerInput = new EditText(SdkConfig.getContext());
        this.captchaAnswerInput.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        this.captchaAnswerInput.setOnKeyListener(this.keyListener);
        this.captchaAnswerInput.setOnFocusChangeListener(this.focusListener);
        this.captchaAnswerInput.setOnTouchListener(this.touchListener);
        this.captchaAnswerInput.setFocusableInTouchMode(true);
        this.captchaAnswerInput.setBackgroundDrawable(this.editBackgroundAlt);
        this.captchaAnswerInput.setId(0);
        this.captchaAnswerInput.setHint("验证码答案");
        this.captchaAnswerInput.setInputType(InputType.TYPE_NULL);
        layout.addView(this.captchaAnswerInput);
        // As in the two-row section, this empty view takes an equal share of the leftover width
        // beside the answer input.
        TextView view3 = new TextView(SdkConfig.getContext());
        view3.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        layout.addView(view3);
        LinearLayout layout4 = new LinearLayout(SdkConfig.getContext());
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout4.setPadding(10, 5, 10, 5);
        layout4.setLayoutParams(params7);
        return layout;
    }

    /**
     * Adds nothing to the base class's stop handling.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // Backgrounds are loaded first because every builder reads the drawable fields when it
        // creates its views. A fresh tree is then built and set, so each call throws away the
        // previous views and the fields now refer to the new ones.
        loadBackgrounds();
        setContentView(selectContent());
        // With cancelable off, the back key does not close the dialog; it closes only through
        // dismiss().
        setCancelable(false);
        super.show();
    }
}
