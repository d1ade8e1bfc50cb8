/*
 * Builds a two-page settings screen, basic and background settings, that reads current values from
 * ReaderSettings and ReaderConfig and writes user choices to ReaderSettings, SettingsStore and
 * ConfigNotifier. The constructor inflates the frame and title bar, then init() inflates both
 * pages and wires their controls. Clicks come back to onClick, which acts by view id. The
 * image-load choice opens a popup list, and row releases in that list return through
 * handleTouchUpEvent. While the popup is not gone, back closes it first. With
 * ReaderSettings.autoTurn on, the flip, volume and image-load handlers also add one to a matching
 * SettingsStore counter.
 */
package com.jb.ggbook.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.SlideLayoutWithTitleFrame;
import com.jb.ggbook.ui.component.SystemSettingChooseView;
import com.jb.ggbook.ui.component.TouchUpListener;
import com.jb.ggbook.ui.componentpro.SlideLayoutWithTitlePro;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.temp.M_ProgressBar;
import com.jb.ggbook.ui.temp.ThemeGridView;
import com.jb.viewlib.PopupLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemSettingActivity extends LinearLayout implements View.OnClickListener,ComponentCallback,TouchUpListener {
    
    private static SystemSettingActivity instance;
    
    SlideLayoutWithTitlePro slideLayout;
    SlideLayoutWithTitleFrame slideFrame=null;
    LinearLayout topView=null;
    
    private LayoutInflater inflater=null;
    private BasePage controller=null;
    
    /**
     * Function id from the constructor, returned unchanged by getFunid.
     */
    private int funid=-1;
    
    /**
     * Inflated in init() and added as slide page 0 (basic) and page 1 (background); the popup and
     * its chooser live inside the basic page.
     */
    private View page_basicSet;
    private View page_readSet;
    
    /*************** 基本设置 ***************/
    private M_ProgressBar backlight_P;
	private Button fixCodeButton;
    
	// 图片下载设置
	private RelativeLayout imgDownSetting;
	/**
	 * Shows the label of the current image-load choice; set by initPreDownload and
	 * handleTouchUpEvent.
	 */
	private TextView imgDownShow;
	
    private RelativeLayout volumeSwitch_ib;
    private TextView volumeTV;
    private ImageView volumeIV;
    /**
     * Backgrounds for the volume switch, loaded in initVolumeSwitch and swapped by setVolumeOn and
     * setVolumeOff.
     */
    private Drawable volumeOn,volumeOff;
    
    private ImageButton scroll_btn;
    private ImageButton flip_btn;
    private ImageButton gesrure_btn;
    
    /**
     * Selection marks for the three page-turn modes; changeFlipButton shows one and hides the
     * other two.
     */
    private ImageView scroll_sel_V;
    private ImageView flip_sel_V;
    private ImageView gesture_sel_V;
    
    /*************** 阅读设置 ***************/
    private ThemeGridView themeGV;
    private TextView daymode_tv;
    private TextView nightmode_tv;
    private Button dayButton;
    private Button nightButton;
	private Drawable daymode_btn_bg;
	private Drawable btn_unsel;
    /**
     * Chooses which theme set themeGV shows; it starts on day and is switched by the day and night
     * buttons.
     */
    private boolean isDayModel=true;
	/**
	 * Directory scanned by getDefinedFont for user fonts; sysFontPath below is scanned by
	 * getSystemFont.
	 */
	public static String fontFilePath = File.separator + "sdcard" + File.separator + "GGBook" + File.separator + "font";
	public static String sysFontPath = File.separator + "system" + File.separator + "fonts";
    /**
     * mFontPath gets a path each time a display name goes into fontStrs. getSystemFont first puts
     * the pathless sys_font label into fontStrs, so when the system directory exists, mFontPath
     * entry i belongs to fontStrs entry i+1.
     */
    private List mFontPath=new ArrayList();
    private List fontStrs = new ArrayList();
    
    /*************** 提示框 ***************/
    PopupLayout pop;
    SystemSettingChooseView sysSet;
    
    /*************** 数据源 ***************/
    // 图片下载
    private ArrayList imgDownSetList;
    /**
     * Index into imgDownSetList of the current image-load choice: 0 is wifi-only and size()-1 (1
     * here) is all networks. onClick uses it to mark the selected popup row.
     */
    public static int imgDownPosition;
	public static int bookDownPosition;
	public static int preDownPosition;
    
    /**
     * Inflates the frame into this layout, sets up the title bar, declares the slide pages and
     * then calls init(), which needs the inflater and slideLayout set here.
     */
    public SystemSettingActivity(Context context,BasePage controller,int funid)
    {
    	super(context);
		this.controller = controller;
		this.funid = funid;

		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.systempage_layout, this);

		slideFrame=(SlideLayoutWithTitleFrame)findViewById(R.id.slideframe);
		slideLayout=slideFrame.getSlideView();
		
		topView = (LinearLayout) findViewById(R.id.topview);
		ImageView back_iv = (ImageView) findViewById(R.id.img1);
		TextView top_tv = (TextView) findViewById(R.id.text1);
		back_iv.setBackgroundResource(R.drawable.back_button_selector);
		top_tv.setVisibility(View.VISIBLE);
		top_tv.setTextColor(0xFFFFFFFF);
		top_tv.setText("设置");

		// The title text and the back icon both dispatch the same local URL, so tapping either has
		// the same effect.
		top_tv.setOnClickListener(new TitleClickListener(this));
		back_iv.setOnClickListener(new BackClickListener(this));
		// Declares two slide pages before init() adds them with addComponent.
		slideLayout.setViewNum(2);
		slideLayout.initAll();
		
		init();
    }
    
    /**
     * Case-insensitive linear search, so "Roboto" matches a stored "roboto". The font scans use it
     * to skip a display name that is already listed.
     */
    private static boolean arrayContain(List fontStrs, String string) {
		boolean result = false;
		int length = fontStrs.size();
		for(int i=0;i<length;i++)
		{
			if(string.equalsIgnoreCase((String)fontStrs.get(i)))
			{
				result = true;
				break;
			}
		}
		return result;
	}
    
    private void init() {
        page_basicSet = inflater.inflate(R.layout.page_systemset_basic, null);
        page_readSet = inflater.inflate(R.layout.page_systemset_read, null);
        
        pop = (PopupLayout) page_basicSet.findViewById(R.id.settingOpringTip);
        sysSet = (SystemSettingChooseView) page_basicSet.findViewById(R.id.sysSettingChoose);
        // Row releases inside the chooser come back to handleTouchUpEvent.
        sysSet.setOnHandleTouchUpListener(SystemSettingActivity.this);
        
        // Page order matters: basic settings becomes page 0 and background settings page 1.
        slideLayout.addComponent("基本设置", page_basicSet);
        slideLayout.addComponent("背景设置", page_readSet);
        
        page_readSet.setBackgroundColor(0xfff3f3f3);
        
        // Must be filled before initPreDownload runs and before the popup opens, since both index
        // into it by position.
        imgDownSetList = new ArrayList();
        imgDownSetList.add("仅在wifi时加载图片");
        imgDownSetList.add("所有网络加载图片");
        
        initPreDownload();
        initVolumeSwitch();
        initFlipSel();
        initBackLight();
        initFixCode();
        
        // System fonts go in before user fonts, so a user font whose display name equals a listed
        // name, ignoring case, is not added.
        fontStrs.clear();
        getSystemFont(); 
        getDefinedFont();
        getmFontName();
        initReadSet();
	}

	private void initBackLight() {
		backlight_P = (M_ProgressBar)page_basicSet.findViewById(R.id.backlightPro);
		backlight_P.setType(1);
		backlight_P.initBackLight(ReaderConfig.pageTurnMode);
    }
    
	private void initFixCode() {
    	
    }
    
    private void initFlipSel() {
    	flip_sel_V = (ImageView) page_basicSet.findViewById(R.id.flip_sel);
    	scroll_sel_V = (ImageView) page_basicSet.findViewById(R.id.scroll_sel);
    	gesture_sel_V = (ImageView) page_basicSet.findViewById(R.id.gesture_sel);
    	
    	// The marks must be looked up first because this call sets their visibility.
    	// ReaderConfig.fontStyle picks the mode (0 flip, 1 scroll, 2 gesture); any other value
    	// keeps the layout's own visibility.
    	changeFlipButton(ReaderConfig.fontStyle);
    	
    	flip_btn = (ImageButton) page_basicSet.findViewById(R.id.flip_btn);
    	flip_btn.setOnClickListener(this);
    	scroll_btn = (ImageButton) page_basicSet.findViewById(R.id.scroll_btn);
    	scroll_btn.setOnClickListener(this);
    	gesrure_btn = (ImageButton) page_basicSet.findViewById(R.id.gesture_btn);
    	gesrure_btn.setOnClickListener(this);
	}
    
    private void initPreDownload() {
    	imgDownSetting = (RelativeLayout) page_basicSet.findViewById(R.id.imgDownSetting);
    	imgDownShow = (TextView) page_basicSet.findViewById(R.id.imgDownShow);
    	// State 0 shows the wifi-only label (index 0); any other state shows the last label, so
    	// state 1 maps to all networks.
    	if(ReaderSettings.imgDownState == 0)
    	{
	    	if(null != imgDownSetList)
	    	{
	    		imgDownShow.setText((String)imgDownSetList.get(0));
	    		imgDownPosition = 0;
	    	}
    	}
    	else
    	{
	    	if(null != imgDownSetList)
	    	{
	    		imgDownShow.setText((String)imgDownSetList.get(imgDownSetList.size() - 1));
	    		imgDownPosition = imgDownSetList.size() - 1;
	    	}
    	}
    	
    	
    	imgDownSetting.setOnClickListener(this);
    }
    
    private void initReadSet() {
    	daymode_btn_bg = getResources().getDrawable(R.drawable.btn_daymode_bg);
		btn_unsel = getResources().getDrawable(R.drawable.btn_daymode_unselbg);
    	
        themeGV = (ThemeGridView) page_readSet.findViewById(R.id.themeGridView);
        themeGV.init();
        // Starts with the day theme set and the day label colored as selected, matching isDayModel
        // = true.
        themeGV.addData(isDayModel);
        
        daymode_tv = (TextView) page_readSet.findViewById(R.id.daymode_tv);
        nightmode_tv = (TextView) page_readSet.findViewById(R.id.nightmode_tv);
        
        dayButton = (Button) page_readSet.findViewById(R.id.daymode);
        daymode_tv.setText(R.string.day_theme);
        daymode_tv.setTextColor(getResources().getColor(R.color.mode_sel));
        
        nightButton = (Button) page_readSet.findViewById(R.id.nightmode);
        nightmode_tv.setText(R.string.night_theme);
        nightmode_tv.setTextColor(getResources().getColor(R.color.mode_unsel));
    	
        dayButton.setOnClickListener(this);
        nightButton.setOnClickListener(this);
    }
    
	private void initVolumeSwitch() {
		volumeSwitch_ib = (RelativeLayout) page_basicSet.findViewById(R.id.volume_setting_ib);
		volumeTV = (TextView) page_basicSet.findViewById(R.id.volume_tv);
		volumeIV = (ImageView) page_basicSet.findViewById(R.id.volume_iv);
		try
		{
			volumeOff = getResources().getDrawable(R.drawable.volume_off);
			volumeOn = getResources().getDrawable(R.drawable.volume_on);
		}catch(Exception e){}
		if(ReaderSettings.volumeSwitch)
		{
			setVolumeOn();
		}
		else
		{
			setVolumeOff();
		}
		
		volumeSwitch_ib.setOnClickListener(this);
	}

	/**
	 * Off puts the text on the right and the icon on the left; setVolumeOn mirrors this. Each new
	 * params object is built from the text view's current params, so it takes their width and
	 * height plus its own rule.
	 */
	private void setVolumeOff() {
		volumeSwitch_ib.setBackgroundDrawable(volumeOff);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(volumeTV.getLayoutParams());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		volumeTV.setLayoutParams(rlp);
		volumeTV.setText("已关闭");
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(volumeTV.getLayoutParams());
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp2.leftMargin = 4;
		rlp2.topMargin = 3;
		volumeIV.setLayoutParams(rlp2);
	}

	private void setVolumeOn() {
		volumeSwitch_ib.setBackgroundDrawable(volumeOn);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(volumeTV.getLayoutParams());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		volumeTV.setLayoutParams(rlp);
		volumeTV.setText("已开启");
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(volumeTV.getLayoutParams());
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp2.rightMargin = 4;
		rlp2.topMargin = 3;
		volumeIV.setLayoutParams(rlp2);
	}
	
	/**
	 * A back key-down closes the popup and consumes the event whenever the popup is visible or
	 * invisible, that is, not gone. Other keys, key-ups, and back with no popup go to the normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		
		int keycode = event.getKeyCode();

		if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(View.GONE != pop.getVisibility())
			{
				pop.setVisibility(View.GONE);
				flag = true;
			}
			else
			{
				flag = super.dispatchKeyEvent(event);
			}
		}
		else
		{
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}
	
	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public BasePage getController() {
		return this.controller;
	}
	
	@Override
	public int getFunid()
	{
		return funid;
	}

	/**
	 * Applies the same popup rule as dispatchKeyEvent without dispatching. It returns true after
	 * hiding the popup and false when the popup was already gone.
	 */
	@Override
	public boolean handleBackKeyEvent() {
		boolean flag = false;
		
		if(View.GONE != pop.getVisibility())
		{
			pop.setVisibility(View.GONE);
			flag = true;
		}
		else
		{
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Handles a released chooser row. Its tag text is matched against imgDownSetList only while
	 * the chooser is in mode 2, which the imgDownSetting click sets.
	 */
	@Override
	public void handleTouchUpEvent(View v) {
		if(null != v.getTag())
		{
			String text = v.getTag().toString();
			if(2 == sysSet.viewNum)
			{
				for(int i=0;i<imgDownSetList.size();i++)
				{
					if(text.equals(imgDownSetList.get(i)))
					{
						imgDownShow.setText(text);
						if(0 == i)
						{
							// The counter moves only when autoTurn is on and the state really
							// changes. For example, going from state 1 to row 0 adds one to the
							// wifi counter, while picking row 0 again adds nothing.
							if(ReaderSettings.autoTurn && ReaderSettings.imgDownState != 0)
							{
								int settingNum = SettingsStore.getInstance().getSettingWifiDownImg() + 1;
								SettingsStore.getInstance().setSettingWifiDownImg(settingNum);
							}
							
							ReaderSettings.imgDownState = 0;

							SettingsStore.getInstance().setGetImgInWifi(ReaderSettings.imgDownState);

							imgDownPosition = 0;
							break;
						}else{
							// Any matched row other than 0 means all networks; here the counter
							// rises only when leaving state 0.
							if(ReaderSettings.autoTurn && ReaderSettings.imgDownState == 0)
							{
								int settingNum = SettingsStore.getInstance().getSettingAllDownImg() + 1;
								SettingsStore.getInstance().setSettingAllDownImg(settingNum);
							}
							
							ReaderSettings.imgDownState = 1;

							SettingsStore.getInstance().setGetImgInWifi(ReaderSettings.imgDownState);

							imgDownPosition = imgDownSetList.size() - 1;
							break;
						}
					}
				}
			}
		}
		
		// Hides the popup on every release, even when the tag is missing or matches no row.
		pop.setVisibility(View.GONE);
	}

	/**
	 * Whole-string match of [0-9]*. The explicit check rejects null and the empty string, which
	 * the pattern alone would accept. For example, "123" gives true, while "12a" and "-5" give
	 * false.
	 */
	public boolean isNumeric(String str){
		boolean result = false;
		if(null != str && !str.equals(""))
		{
			Pattern pattern = Pattern.compile("[0-9]*"); 
			Matcher isNum = pattern.matcher(str);
			
			if(isNum.matches() )
			{
				result = true;
			}
		}

		return result;
   }
	
	@Override
	public void onChangeThemeNotify(String themeName) {
		
	}

	/**
	 * Dispatches by view id; an id with no branch here is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.flip_btn)
		{
			// The order is mark, then mode label, then changeFlip; changeFlip reads
			// ReaderSettings.flipType, so the label must be set first. The mark index follows
			// changeFlipButton: 0 flip, 1 scroll, 2 gesture.
			changeFlipButton(0);
			ReaderSettings.flipType = "仿真翻页";
			changeFlip();
			
			// While autoTurn is on, the counter rises on every tap, even when this mode was
			// already selected.
			if(ReaderSettings.autoTurn)
			{
				int settingNum = SettingsStore.getInstance().getSettingPage3d() + 1;
				SettingsStore.getInstance().setSettingPage3d(settingNum);
			}
		}
		else if(id == R.id.scroll_btn)
		{
			changeFlipButton(1);
			ReaderSettings.flipType = "上下滑屏";
			changeFlip();
			
			if(ReaderSettings.autoTurn)
			{
				int settingNum = SettingsStore.getInstance().getSettingPageVertical() + 1;
				SettingsStore.getInstance().setSettingPageVertical(settingNum);
			}
		}
		else if(id == R.id.gesture_btn)
		{
			changeFlipButton(2);
			ReaderSettings.flipType = "水平滑屏";
			changeFlip();
			
			if(ReaderSettings.autoTurn)
			{
				int settingNum = SettingsStore.getInstance().getSettingPageHorizontal() + 1;
				SettingsStore.getInstance().setSettingPageHorizontal(settingNum);
			}
		}
		else if(id == R.id.daymode)
		{
			isDayModel = true;
			themeGV.addData(isDayModel);
			dayButton.setBackgroundDrawable(daymode_btn_bg);
			nightButton.setBackgroundDrawable(btn_unsel);
			daymode_tv.setTextColor(getResources().getColor(R.color.mode_sel));
			nightmode_tv.setTextColor(getResources().getColor(R.color.mode_unsel));
			// Day and night both report change code 5 to ConfigNotifier listeners after themeGV
			// and the buttons are updated.
			ConfigNotifier.instance.onConfigChanged((byte)5);
		}
		else if(id == R.id.nightmode)
		{
			isDayModel = false;
			themeGV.addData(isDayModel);
			dayButton.setBackgroundDrawable(btn_unsel);
			daymode_tv.setTextColor(getResources().getColor(R.color.mode_unsel));
			nightmode_tv.setTextColor(getResources().getColor(R.color.mode_sel));
			nightButton.setBackgroundDrawable(daymode_btn_bg);
			ConfigNotifier.instance.onConfigChanged((byte)5);
		}
		else if(id == R.id.imgDownSetting)
		{
			// Mode 2 tells handleTouchUpEvent that the chooser holds image-load rows; the chooser
			// is cleared before the rows are added.
			sysSet.viewNum = 2;
			sysSet.resetList();
			sysSet.reset();
			sysSet.setTitleText("加载图片设置");
			for(int i=0;i<imgDownSetList.size();i++)
			{
				// The row at imgDownPosition is added as selected and the rest as unselected.
				if(imgDownPosition == i)
					sysSet.addChildView((String)imgDownSetList.get(i), true);
				else
					sysSet.addChildView((String)imgDownSetList.get(i), false);
			}
			pop.setVisibility(View.VISIBLE);
		}
		else if(id == R.id.volume_setting_ib)// 音量开关
		{
			if(ReaderSettings.volumeSwitch)
			{
				ReaderSettings.volumeSwitch = false;
				setVolumeOff();
			}
			else
			{
				ReaderSettings.volumeSwitch = true;
				setVolumeOn();
			}
			
			// The new state is saved before the counter for that new state, on or off, is raised.
			SettingsStore.getInstance().setVolumeSwitch(ReaderSettings.volumeSwitch);

			if(ReaderSettings.autoTurn)
			{
				if(ReaderSettings.volumeSwitch)
				{
					int settingNum = SettingsStore.getInstance().getSettingOnVolume() + 1;
					SettingsStore.getInstance().setSettingOnVolume(settingNum);
				}
				else
				{
					int settingNum = SettingsStore.getInstance().getSettingOffVolume() + 1;
					SettingsStore.getInstance().setSettingOffVolume(settingNum);
				}
			}
		}
	}
    
    
    @Override
	public void onLoadedNotify(Object data) {
		
	}

	@Override
	public void onOperationResultNotify(Object data, byte return_id) {
		
	}

	@Override
	public void onUnloadedNotify(Object data) {
		
	}

	@Override
	public int onUpdateDateNotify(String key, Object value, byte data_type) {
		return 0;
	}
    
	
	@Override
	public boolean recycle() {
		return false;
	}
	
	/**
	 * Applies the mode to ReaderSettings before notifying listeners with code 6, so listeners that
	 * read ReaderSettings see the new mode. The mode is then saved to SettingsStore.
	 */
	private void changeFlip(){
		ReaderSettings.setPageMode(ReaderSettings.flipType);
		ConfigNotifier.instance.onConfigChanged((byte)6);
		SettingsStore.getInstance().setPageMode(ReaderSettings.flipType);
	}
	
	/**
	 * Takes a mode index despite the parameter name; values other than 0, 1 and 2 leave all three
	 * marks as they are.
	 */
	private void changeFlipButton(int fontStyle){
		if(fontStyle == 0){
			flip_sel_V.setVisibility(View.VISIBLE);
			scroll_sel_V.setVisibility(View.INVISIBLE);
			gesture_sel_V.setVisibility(View.INVISIBLE);
		}else if(fontStyle == 1){
			flip_sel_V.setVisibility(View.INVISIBLE);
			scroll_sel_V.setVisibility(View.VISIBLE);
			gesture_sel_V.setVisibility(View.INVISIBLE);
		}else if(fontStyle == 2){
			flip_sel_V.setVisibility(View.INVISIBLE);
			scroll_sel_V.setVisibility(View.INVISIBLE);
			gesture_sel_V.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds a display name and path for each file in the user font directory that passes the name
	 * filters below; directories and a missing folder add nothing.
	 */
	private void getDefinedFont() {
		File file = new File(fontFilePath);
		if (file.exists())
		{
			File[] fontFiles = file.listFiles();
			for(int i=0;fontFiles != null && i<fontFiles.length;i++)
			{
				if(!fontFiles[i].isDirectory())
				{
					String[] tempstrs1 = null;
					String fontName = fontFiles[i].getName();
					String tempstr = new String(fontName);
					String tempstr1 = fontName.toLowerCase();
					// split takes a regex, so ".ttf" matches any character followed by ttf, and a
					// name continues only if one piece remains. DroidSans-Bold.ttf lowercases to
					// droidsans-bold.ttf and gives droidsans-bold. It holds no capital "Droid" to
					// split on, so the hyphen split then yields droidsans. A name with no match,
					// such as a.otf, passes whole.
					tempstrs1 = tempstr1.split(".ttf");
					if(tempstrs1 != null && tempstrs1.length == 1)
					{
						String[] tempNames = tempstrs1[0].split("Droid");
						String displayName = tempstrs1[0];
						if(tempNames != null && tempNames.length == 2)
						{
							displayName = tempNames[1];
						}
						tempNames = displayName.split("-");
						if(tempNames != null && tempNames.length == 2)
						{
							displayName = tempNames[0];
						}
						// The display name is lowercase, but the stored path keeps the original
						// file name.
						if(!arrayContain(fontStrs,displayName))
						{
							fontStrs.add(displayName);
							mFontPath.add(fontFilePath+File.separator+tempstr);
						}
					}
				}	
			}
		}
	}
	
	/**
	 * Puts the sys_font label first, then adds system fonts using the same name rules as
	 * getDefinedFont. It also skips any display name that contains androidclock.
	 */
	private void getSystemFont() {
		File file = new File(sysFontPath);
		if (file.exists())
		{
			fontStrs.add(getContext().getResources().getString(R.string.sys_font));
			File[] fontFiles = file.listFiles();
			for(int i=0;i<fontFiles.length;i++)
			{
				if(!fontFiles[i].isDirectory())
				{
					String[] tempstrs1 = null;
					String fontName = fontFiles[i].getName();
					String tempstr = new String(fontName);
					String tempstr1 = fontName.toLowerCase();
					tempstrs1 = tempstr1.split(".ttf");
					if(tempstrs1 != null && tempstrs1.length == 1)
					{
						String[] tempNames = tempstrs1[0].split("Droid");
						String displayName = tempstrs1[0];
						if(tempNames != null && tempNames.length == 2)
						{
							displayName = tempNames[1];
						}
						tempNames = displayName.split("-");
						if(tempNames != null && tempNames.length == 2)
						{
							displayName = tempNames[0];
						}
						if(!arrayContain(fontStrs,displayName) && !displayName.contains("androidclock"))
						{
							fontStrs.add(displayName);
							mFontPath.add(sysFontPath + File.separator + tempstr);
						}
					}
				}	
			}
		}
	}
	
	private void getmFontName(){
		int length = fontStrs.size();
		String[] mFontName = new String[length];
		for(int i=0;i<length;i++)
		{
			mFontName[i] = (String)fontStrs.get(i);
		}
	}
	
	/**
	 * Sets the label only when fixCodeButton is non-null; otherwise the call does nothing.
	 */
	public void setFixCodeButtonText(String text) {
		if(fixCodeButton != null) {
			fixCodeButton.setText(text);
		}
	}
}
