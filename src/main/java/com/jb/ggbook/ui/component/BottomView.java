/*
 * A five-tab bottom bar. It inflates its tab rows, labels and icons, and gives each row a click
 * listener built with this view. The protected to* methods each open a page request for a fixed
 * funid through PageManager. setTab marks one tab as selected by recolouring labels and swapping
 * icons, and onPageLoadedNotify hides the bar after most page loads. Each navigation method first
 * reads the current controller and does nothing when there is none; it closes the menu only when
 * that controller's funid differs from the target, then opens the request.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

public class BottomView extends LinearLayout implements
		Animation.AnimationListener,
		PageLoadListener {
	LayoutInflater inflater;
	
	/**
	 * Label views in tab order: recom, rank, category, project, person. setTab compares its index
	 * with positions in this array, so the order must match the icon order used there.
	 */
	TextView[] tvTabs = null;
	
	LinearLayout[] lyTabs = null;
	
	ImageView recomIcon = null;
	
	ImageView rankIcon = null;
	
	ImageView categoryIcon = null;
	
	ImageView projectIcon = null;
	
	ImageView personIcon = null;
	
	/**
	 * initLayout replaces this five-slot array with one holding the five icon views, in the same
	 * tab order as tvTabs.
	 */
	ImageView[] ivTabs = new ImageView[5];
	
	TextView recom;
	TextView rank;
	TextView category;
    TextView project;
	TextView personcenter;

	LinearLayout recomLinear;
	LinearLayout rankLinear;
	LinearLayout categoryLinear;
	LinearLayout projectLinear;
	LinearLayout personcenterLinear;

	Context context;

 	/**
 	 * ARGB colours: setTab gives the selected label textColorSel and every other label
 	 * textColorUnSel.
 	 */
 	int textColorSel = 0xFF286CC4;
 	int textColorUnSel = 0xFF505050;
 	
 	ShelfCallback listener;
     
    public BottomView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public void setButtomViewListener(ShelfCallback listener){
    	this.listener = listener;
    }
    
    private void initLayout() {
        inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below search the bar's own tree.
        View view = inflater.inflate(R.layout.book_bottomview_layout, this);
        
        setBackgroundResource(R.drawable.bottom_tab_bg);

    	recomLinear = (LinearLayout)view.findViewById(R.id.linear_recom);
    	rankLinear = (LinearLayout)view.findViewById(R.id.linear_rank);
    	categoryLinear = (LinearLayout)view.findViewById(R.id.linear_category);
    	projectLinear = (LinearLayout)view.findViewById(R.id.linear_project);
    	personcenterLinear = (LinearLayout)view.findViewById(R.id.linear_person);
    	// Tab order is fixed here as index 0 to 4, and setTab's index argument refers to this
    	// order.
    	lyTabs = new LinearLayout[]{recomLinear,rankLinear,categoryLinear,projectLinear,personcenterLinear};

    	recom = (TextView)view.findViewById(R.id.textview_recom);
    	rank = (TextView)view.findViewById(R.id.textview_rank);
    	category = (TextView)view.findViewById(R.id.textview_category);
    	project = (TextView)view.findViewById(R.id.textview_project);
    	personcenter = (TextView)view.findViewById(R.id.textview_person);
    	tvTabs = new TextView[]{recom,rank,category,project,personcenter};
    	
    	recomIcon = (ImageView)view.findViewById(R.id.recomicon);
    	rankIcon = (ImageView)view.findViewById(R.id.rankicon);
    	categoryIcon = (ImageView)view.findViewById(R.id.categoryicon);
    	projectIcon = (ImageView)view.findViewById(R.id.projecticon);
    	personIcon = (ImageView)view.findViewById(R.id.personicon);
    	ivTabs = new ImageView[]{recomIcon,rankIcon,categoryIcon,projectIcon,personIcon};
    	
    	// Rows are paired with listeners as follows: recom row with ToShelfClickListener, rank
    	// with ToRecClickListener, category with ToCataClickListener, project with
    	// ToRankClickListener and person with ToSearchClickListener. Each listener is built with
    	// this view.
    	recomLinear.setOnClickListener(new ToShelfClickListener(this));
    	rankLinear.setOnClickListener(new ToRecClickListener(this));
    	categoryLinear.setOnClickListener(new ToCataClickListener(this));
    	projectLinear.setOnClickListener(new ToRankClickListener(this));
    	personcenterLinear.setOnClickListener(new ToSearchClickListener(this));
    }
    
    /**
     * Marks the tab at index as selected. For index 2 the category label turns textColorSel and
     * its icon becomes tab_cata_on, while the other four get the unselected colour and off icons.
     * An index outside 0 to 4 leaves every tab unselected.
     */
    public void setTab(int index) {
    	for (int i = 0; i < tvTabs.length; i++) {
			tvTabs[i].setTextColor((i == index) ? textColorSel : textColorUnSel);
		}
    	for (int i = 0; i < ivTabs.length; i++) {
    	}
    	
    	recomIcon.setImageResource((index == 0) ? R.drawable.tab_shelf_on : R.drawable.tab_shelf_off);
		rankIcon.setImageResource((index == 1) ? R.drawable.tab_rec_on: R.drawable.tab_rec_off);
		categoryIcon.setImageResource((index == 2) ? R.drawable.tab_cata_on : R.drawable.tab_cata_off);
		projectIcon.setImageResource((index == 3) ? R.drawable.tab_rank_on : R.drawable.tab_rank_off);
		personIcon.setImageResource((index == 4) ? R.drawable.tab_search_on : R.drawable.tab_search_off);
    }
    
    /**
     * Hides the bar with GONE, so it gives up its layout space; no animation is started here.
     */
    private void animationOut() {
       setVisibility(View.GONE);
    }
    
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onPageLoadedNotify(int funid , String url) {
		// Only loads with funid 4002, 4003 or 4012 leave the bar as it is. Every other funid,
		// listed or not, reaches animationOut, so the named negative cases behave the same as
		// default.
		switch(funid){
		case 4002:
		case 4003:
		case 4012:
			break;
		case -1012:
		case 4009:
		case -8:
		case -1014:
		case -1004:
		case -1013:
				animationOut();
			break;
		default:
			animationOut();
			break;
		}
	}

	/**
	 * Only GONE, INVISIBLE and VISIBLE are applied; any other int leaves the current visibility
	 * unchanged.
	 */
	public void setButtomVisibility(int isShow) {
		if(isShow == View.GONE){
			BottomView.this.setVisibility(View.GONE);
		}else if(isShow == View.INVISIBLE){
			BottomView.this.setVisibility(View.INVISIBLE);
		}else if(isShow == View.VISIBLE){
			BottomView.this.setVisibility(View.VISIBLE);
		}
	}
	
	protected void toShelf() {
		BasePage controller = PageManager.getInstance().getCurrentController();
		if (controller != null) {
			// The menu is closed only when moving to a different page; reopening the page already
			// shown keeps the menu state.
			if (controller.getFunId() != 4444) {
				GGBookMini.getInstance().setMenuShown(false);
			}
			
			NetRequest request = UrlHelper
					.createHttpRequest(4444);
			// Adds the pn parameter with value 1 to the default URL for funid 4444 before the
			// request is opened.
			request.setUrl(UrlHelper.putQueryParam(request.getUrl(), 
					"pn", 1));
			PageManager.getInstance().open(request);
		}
	}

	protected void toRank() {
		BasePage controller = PageManager.getInstance().getCurrentController();
		if (controller != null) {
			if (controller.getFunId() != 4002) {
				GGBookMini.getInstance().setMenuShown(false);
			}
			
			NetRequest request = UrlHelper
					.createHttpRequest(4002);
			// The inner call adds pty as the byte 1, and the outer call then adds pn=1 to that
			// result.
			request.setUrl(UrlHelper.putQueryParam(UrlHelper.putQueryParam(
					request.getUrl(), "pty", 
					(byte) 1), "pn", 1));
			PageManager.getInstance().open(request);
			
			// When ReaderSettings.autoTurn is set, the stored rank counter is read, incremented by
			// one and written back after the request has been opened; for example, 3 becomes 4.
			if (ReaderSettings.autoTurn){
				int book_count = SettingsStore.getInstance().getBcRank()+1;
				SettingsStore.getInstance().setBcRank(book_count);
			}
		}
	}

	protected void toSearch() {
		BasePage controller = PageManager.getInstance().getCurrentController();
		if (controller != null) {
			// Same pattern with funid -1080: the menu is closed only when leaving another page,
			// then the request opens with pn=1.
			if (controller.getFunId() != -1080) {
				GGBookMini.getInstance().setMenuShown(false);
			}
			
			NetRequest request = UrlHelper
					.createHttpRequest(-1080);
			request.setUrl(UrlHelper.putQueryParam(request.getUrl(),
					"pn", 1));
			PageManager.getInstance().open(request);
		}
	
	}
	
	protected void toCata() {
		BasePage controller = PageManager.getInstance().getCurrentController();
		if (controller != null) {
			if (controller.getFunId() != 4003) {
				GGBookMini.getInstance().setMenuShown(false);
			}
			
			NetRequest request = UrlHelper
					.createHttpRequest(4003);
			request.setUrl(UrlHelper.putQueryParam(request.getUrl(), 
					"pn", 1));
			PageManager.getInstance().open(request);
			
			// Same counter step as in toRank, applied to the category count.
			if (ReaderSettings.autoTurn)
			{
				int book_count = SettingsStore.getInstance().getBcCategory()+1;
				SettingsStore.getInstance().setBcCategory(book_count);
			}
		}	
	}
	
	protected void toRec() {
		BasePage controller = PageManager.getInstance().getCurrentController();
		if (controller != null) {
			if (controller.getFunId() != 4460) {
				GGBookMini.getInstance().setMenuShown(false);
			}
			
			// Unlike the other tab methods, no query parameters are added; the default URL for
			// funid 4460 is opened as is.
			NetRequest request = UrlHelper
					.createHttpRequest(4460);
			PageManager.getInstance().open(request);
			
			// Same counter step, applied to the BcRecom count.
			if (ReaderSettings.autoTurn){
				int book_count = SettingsStore.getInstance().getBcRecom()+1;
				SettingsStore.getInstance().setBcRecom(book_count);
			}
		}	
	
	}
}
