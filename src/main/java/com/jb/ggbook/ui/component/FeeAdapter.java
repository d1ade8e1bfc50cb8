/*
 * Turns a FeeListResponse into purchase rows: one row per PayOption in feed order, then one
 * auto-buy toggle row at the end. The constructor preselects a row. onItemClick then moves the
 * radio selection among enabled chapter rows or flips the auto-buy flag. The caller reads the
 * choice through getSelectedPrice, getAutoBuyFlag and getBookId. Icons live on each FeeItem, so
 * every change ends with notifyDataSetChanged to redraw them.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.ggbook.api.response.FeeListResponse;
import com.jb.ggbook.api.response.model.PayOption;
import com.jb.ggbook.mini.tool.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 购买界面适配器
 */
public class FeeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	/**
	 * Index into items of the chosen chapter row. When no option arrives with selected == 1 it is
	 * the first enabled row (0 if none), and getSelectedPrice reads the price at this index.
	 */
	public int selectedIndex = 0;
	/**
	 * 1 means auto-buy is on, matching the checked icon the auto-buy row starts with; onItemClick
	 * flips it between 1 and 0, and getAutoBuyFlag returns it as "1" or "0".
	 */
	private byte autoBuyChecked = 1;
	
	private String totalNeedText;
	/**
	 * Chapter rows sit at the same indexes as the PayOption list, so an option index can be passed
	 * straight to selectItem and matches the ListView position.
	 */
	private List items = null;
	
	private Activity activity;
	private String bookId;
	
	private Drawable autoBuyCheckedDrawable;
	private Drawable autoBuyUncheckedDrawable;
	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;
	
	public FeeAdapter(Activity context, FeeListResponse obj) {
		super();
		bookId = obj.getHref();
		activity = context;
		Resources res = activity.getResources();
		checkedDrawable = res.getDrawable(R.drawable.fee_radio_sel);
		uncheckedDrawable = res.getDrawable(R.drawable.fee_radio_unsel);
		
		items = new ArrayList(4);
		List list = obj.getFeeList();
		if(null != list){
			int len = list.size();
			FeeItem item= null;
			String guli = res.getString(R.string.guli);
			PayOption option = null;
			for(int i=0; i<len; i++){
				item = new FeeItem(this);
				option = (PayOption) list.get(i);
				item.title = option.getMessage();
				item.priceText = formatPrice(option.getMoney()) + guli;
				item.rowType = option.getEnabled();
				item.price = option.getValue();
				item.icon = uncheckedDrawable;
				items.add(item);
			}
			autoBuyCheckedDrawable = res.getDrawable(R.drawable.ischeck);
			autoBuyUncheckedDrawable = res.getDrawable(R.drawable.uncheck);
			item = new FeeItem(this);
			item.title = res.getString(R.string.isAutoBuyChapter);
			// The auto-buy row's priceText and price are never displayed, because getView blanks
			// the money and label views for any row whose flag is not 0.
			item.priceText = "-1";
			item.rowType = 1;
			item.price = "";
			item.icon = autoBuyCheckedDrawable;
			item.flag = 1;
			items.add(item);
			
			// Two passes pick the default: first the first enabled option, then the first option
			// marked selected overrides it. Example: enabled [0,1,1] and selected [0,0,1] select
			// index 1, then index 2.
			for(int i=0; i<len; i++){
				if(((PayOption) list.get(i)).getEnabled() == 1){
					selectItem(i);
					break;
				}
			}
			//获取默认购买章节的索引，设置为选中
			PayOption optionSelected = null;
			for(int i=0; i<len; i++){
				optionSelected = (PayOption) list.get(i);
				if(optionSelected.getSelected() == 1){
					selectItem(i);
					break;
				}
			}
			totalNeedText = res.getString(R.string.totalNeed);
		}
		
	}
	
	/**
	 * 格式化价格信息
	 */
	private String formatPrice(float sourcePrice){
		// A fractional remainder keeps the decimals, otherwise the int cast drops the trailing .0,
		// so 3.5 gives "3.5" and 3.0 gives "3".
		if(sourcePrice % 1 > 0){
			return String.valueOf(sourcePrice);
		}
		return String.valueOf((int)(sourcePrice));
	}
	
	/**
	 * 选中一项
	 */
	private void selectItem(int index){
		selectedIndex = index;
		
		FeeItem item;
		int len = items.size();
		for(int i=0; i<len; i++){
			item = (FeeItem) items.get(i);
			// The auto-buy row has flag 1 and keeps its own checkbox icon, so selecting a chapter
			// never changes it.
			if(1 != item.flag){
				if(i == index){
					item.icon = checkedDrawable;
				}else{
					item.icon = uncheckedDrawable;
				}
			}
		}
	}
	
	/**
	 * 设置视图中文字的颜色
	 */
	private void setViewTextColor(FeeViewHolder viewHolder, int color){
		viewHolder.msg.setTextColor(color);
		viewHolder.money.setTextColor(color);
		viewHolder.label.setTextColor(color);
	}
	
	public String getSelectedPrice(){
		return ((FeeItem)items.get(selectedIndex)).price;
	}
	
	public String getAutoBuyFlag(){
		return String.valueOf(autoBuyChecked);
	}
	
	public String getBookId(){
		return bookId;
	}
	
	@Override
	public int getCount() {
		if(null == items){
			return 0;
		}else{
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FeeItem; code that needs the row reads items
		// directly, as onItemClick does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FeeViewHolder viewHolder;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(activity);
			v = vi.inflate(R.layout.fee_list_item, null);
			viewHolder = new FeeViewHolder();
			v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.listview_style_three_item_selector));
			viewHolder.checkBox = (ImageView)v.findViewById(R.id.checkBox);
			viewHolder.msg = (TextView) v.findViewById(R.id.msg);
			viewHolder.label = (TextView) v.findViewById(R.id.label);
			viewHolder.money = (TextView) v.findViewById(R.id.money);
			v.setTag(viewHolder);
		} else {
			viewHolder = (FeeViewHolder) convertView.getTag();
		}
		
		FeeItem info = (FeeItem) items.get(position);
		// Only chapter rows show a price and the total label; the auto-buy row clears both because
		// its view may be a recycled chapter row.
		if(0 == info.flag){
			viewHolder.money.setText(String.valueOf(info.priceText));
			viewHolder.label.setText(totalNeedText);
		}else{
			viewHolder.money.setText("");
			viewHolder.label.setText("");
		}
		viewHolder.msg.setText(info.title);
		viewHolder.checkBox.setImageDrawable(info.icon);
		// Selectable rows draw in black, disabled ones in grey.
		if(info.rowType == 1){
			setViewTextColor(viewHolder, 0xff000000);
		}else{
			setViewTextColor(viewHolder, 0xffa1a1a1);
		}
		return v;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FeeItem feeItem = (FeeItem) items.get(position);
		if(0 == feeItem.flag){
			//是否可支付该章节，不可支付的章节不能被选中
			if(feeItem.rowType == 0){
				return;
			}
			selectItem(position);
		}else{
			//自动购买事件处理
			if(1 == autoBuyChecked){
				autoBuyChecked = 0;
				feeItem.icon = autoBuyUncheckedDrawable;
			}else{
				autoBuyChecked = 1;
				feeItem.icon = autoBuyCheckedDrawable;
			}
		}
		notifyDataSetChanged();
	}
}
