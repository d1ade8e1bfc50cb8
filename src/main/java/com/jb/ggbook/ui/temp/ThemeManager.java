/*
 * Loads the reader's day and night theme lists from the theme.xml asset and serves themes by id.
 * The singleton constructor parses the file once, turning each theme element into a ThemeStyle
 * whose id is stored in paddingTop and whose colors and thumbnail path come from its child
 * elements. getTheme finds a theme by id, and when none matches it falls back to the first theme,
 * or to a new default style, and resets the id saved in ReaderConfig.
 */
package com.jb.ggbook.ui.temp;

import android.graphics.Color;
import android.graphics.Typeface;

import com.jb.book.readerui.ThemeStyle;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public  class ThemeManager 
{
	/**
	 * Created on the first getInstance call; the XML is parsed only at that point.
	 */
	private static ThemeManager instance = null;
	
	/**
	 * Day and night ThemeStyle lists, filled in file order; ThemeGridView and ThemeAdapter index
	 * them directly by position.
	 */
	public ArrayList dayThemes=new ArrayList();
	public ArrayList nightThemes = new ArrayList();
	
	public Typeface typeface;
	
	private ThemeManager()
	{
		if(typeface == null)
		   typeface = Typeface.create(Typeface.DEFAULT ,Typeface.NORMAL);
		loadThemes();
	}
	
	public static ThemeManager getInstance()
	{
		if (instance == null)
			instance = new ThemeManager();
		
		return instance;
	}
	
	private static ThemeStyle parseTheme(Node site)
	{
		// The first attribute of the element, whatever its name, is parsed as the theme id; a
		// value that is not a number throws NumberFormatException, and loadThemes does not catch
		// it.
		ThemeStyle theme=new ThemeStyle(1);
		
		NamedNodeMap atts = site.getAttributes();
		
		if(null != atts&& atts.getLength() > 0)
		{
			String value = atts.item(0).getNodeValue();
			theme.paddingTop = Integer.parseInt(value);
		}
		
		NodeList childList = site.getChildNodes();
		int childNum=childList.getLength();
		
		for(int i= 0; i< childNum; i++)
		{
			Node node = childList.item(i);
			String nodeName = node.getNodeName();
			NodeList nodeList=node.getChildNodes();
			// Only the first child's value is read, so an element with no text leaves that field
			// at the ThemeStyle(1) default.
			if(nodeList.getLength()>0)
			{
				String value = nodeList.item(0).getNodeValue();
				
				if(nodeName.equalsIgnoreCase("backColor"))
				{
					// Color.parseColor accepts forms such as "#RRGGBB" and throws
					// IllegalArgumentException for unknown text; that exception is not caught.
					theme.borderColor=Color.parseColor(value);
				}
				else if(nodeName.equalsIgnoreCase("cuspColor"))
				{
					theme.overlayColor=Color.parseColor(value);
				}
				else if(nodeName.equalsIgnoreCase("shadowColor"))
				{
					theme.dividerColor=Color.parseColor(value);
				}
				else if(nodeName.equalsIgnoreCase("textColor"))
				{
					theme.textColor=Color.parseColor(value);
				}
				else if(nodeName.equalsIgnoreCase("thumbnail"))
				{
					theme.imagePath = value;
				}
				else if(nodeName.equalsIgnoreCase("titleColor"))
				{
					theme.selectedTextColor=Color.parseColor(value);
				}
				else if(nodeName.equalsIgnoreCase("transparentColor"))
				{
					// transparentColor is parsed as a color and stored in borderWidth.
					theme.borderWidth=Color.parseColor(value);
				}
			}
		}
		return theme;
	}
	private static void parseThemes(ArrayList list,NodeList childList)
	{
		int childNum=childList.getLength();
		for(int i= 0; i< childNum; i++)
		{
			Node node = childList.item(i);
			String nodeName = node.getNodeName();
			// Whitespace text nodes and elements not named theme are skipped.
			if(nodeName.equalsIgnoreCase("theme"))
			{
				ThemeStyle theme=parseTheme(node);	
				list.add(theme);
			}
			
		}
	}
	private void loadThemes()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		try {
			InputStream is=GGBookMini.getInstance().getResources().getAssets().open("theme.xml");
			try {
				Document document= null ;
				document = builder.parse(is);
				
				if(document!= null)
				{
					Element root = document.getDocumentElement();
					// Only the first dayTheme element is read; if there is none, both lists stay
					// empty.
					NodeList dayThemeSet=root.getElementsByTagName("dayTheme");
					if(dayThemeSet.getLength()<=0)
						return;
					NodeList childList=dayThemeSet.item(0).getChildNodes();
					
					parseThemes(dayThemes, childList);
					
					// A missing nightTheme element leaves nightThemes empty while dayThemes stays
					// filled.
					NodeList nightThemeSet=root.getElementsByTagName("nightTheme");
					if(nightThemeSet.getLength()<=0)
						return;
					childList=nightThemeSet.item(0).getChildNodes();
					parseThemes(nightThemes, childList);
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The asset stream is closed after the parse, whether it succeeded or failed.
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * type 0 searches day themes and 1 night themes; any other type returns null.
	 */
	public ThemeStyle getTheme(int type,int num)
	{
		ThemeStyle defaultDay=null;
		
		if(type==0)
		{
			for(Object obj : dayThemes)
			{
				ThemeStyle theme=(ThemeStyle)obj;
				if(theme.paddingTop==num){
					defaultDay=theme;
					// Day theme id 5 also gets the background drawable, sized to Counters.countA
					// by Counters.countB.
					if(num==5){
						defaultDay.background=GGBookMini.getInstance().getActivity().getResources().getDrawable(R.drawable.background);
						defaultDay.background.setBounds(0, 0, Counters.countA, Counters.countB);
					}
					break;
				}
					
			}
			// When no day theme has the id, for example id 7 when the ids are 1 to 5, the first
			// day theme is returned, or a new ThemeStyle(1) if the list is empty, and
			// animationMode is reset to 0 in both cases.
			if(defaultDay==null)
			{
				if(dayThemes.size()>0)
				{
					defaultDay=(ThemeStyle)dayThemes.get(0);
					ReaderConfig.animationMode=0;
				}
				else
					defaultDay=new ThemeStyle(1);
					ReaderConfig.animationMode=0;
			}
		}
			
		if(type==1)
		{
			for(Object obj : nightThemes)
			{
				ThemeStyle theme=(ThemeStyle)obj;
				if(theme.paddingTop==num)
				{
					defaultDay=theme;
					break;
				}
			}
			// The night fallback works the same way and resets ReaderConfig.fontWeight to 0.
			if(defaultDay==null)
			{
				if(nightThemes.size()>0)
				{
					defaultDay=(ThemeStyle)nightThemes.get(0);
					ReaderConfig.fontWeight = 0;
				}
				else
					defaultDay=new ThemeStyle(1);
					ReaderConfig.fontWeight = 0;
			}
		}
		
		return defaultDay;
	}
}
