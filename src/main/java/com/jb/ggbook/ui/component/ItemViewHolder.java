/*
 * Plain holder for one ranking-list row: its root layout, an image and text view for each shown
 * detail, a badge image and the row position, bound to an owning RankListAdapter.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemViewHolder{
	
	final RankListAdapter owner;
	RelativeLayout rootLayout ;
	//大图片
	ImageView iconView;
	//标题
	TextView titleView;
	//副标题
	TextView subtitleView;
	//标签
	TextView tagView;
	//阅读量
	TextView countView;
	//创建时间
	TextView dateView;
	//价格
	TextView priceView;
	//作者名或者日志介绍
	TextView authorView;
	//会员图片标记
	ImageView badgeView;
	int position;
	
	ItemViewHolder(RankListAdapter owner) {
		this.owner = owner;
	}
	
}
