/*
 * Shows a topic introduction card: text fields filled from a DefaultTabItem and a cover image
 * fetched through ImageDownloadManager. The constructor fills the text and requests the cover
 * under the item's id, with this view as listener. onDownloadEvent shows the first matching
 * bitmap. onLoadedNotify requests the cover again while none is shown, and onUnloadedNotify
 * detaches the listener and recycles the shown bitmap.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.tabitem.DefaultTabItem;
import com.jb.ggbook.ui.task.BasePage;

public class TopicIntroductionView extends LinearLayout implements DownloadListener2{
	private Context context;
	private DefaultTabItem projectInfo;
	private ImageView bookCover;
	private ImageView defaultCover;
	private TextView topicName;
	private Button topicIssue;
	private TextView publishTime;
	private TextView topicbrief;
	private LayoutInflater inflater;
	public TopicIntroductionView(Context context,BasePage controller,Object data) {
		super(context);
		// data is cast without a check, so it must be a DefaultTabItem or null; the controller
		// argument is not kept.
		this.projectInfo=(DefaultTabItem)data;
		this.context=context;
		initLayout();
	}
	private void initLayout(){
		inflater=LayoutInflater.from(context);
		
		// Inflating with this as root attaches the layout to this view, so rootView is the view
		// itself.
		View rootView=inflater.inflate(R.layout.topic_list_layout, this);
		bookCover=(ImageView)rootView.findViewById(R.id.bookcover);
		defaultCover = (ImageView)rootView.findViewById(R.id.default_cover);
		topicName=(TextView)rootView.findViewById(R.id.topicname);
		topicIssue=(Button)rootView.findViewById(R.id.topicissue);
		publishTime=(TextView)rootView.findViewById(R.id.publishTime);
		topicbrief=(TextView)rootView.findViewById(R.id.topicbrief);
		// Each field is set only when present, so absent values keep the layout's own text;
		// description fills the name, key the issue button, subtitle the time and hint the brief.
		if(null!=projectInfo){
			if(null!=projectInfo.description){
				topicName.setText(projectInfo.description);
			}
			if(null!=projectInfo.key){
				topicIssue.setText(projectInfo.key);
			}
			if(null!=projectInfo.subtitle){
				publishTime.setText("发布时间："+projectInfo.subtitle);
			}
			if(null!=projectInfo.hint){
				topicbrief.setText("\t\t "+projectInfo.hint);
			}
			
		}
		defaultCover.setBackgroundDrawable(ReaderSettings.defaultCoverDrawable);
        // The real cover stays hidden behind the default cover until a download arrives.
        bookCover.setVisibility(View.INVISIBLE);
        if(null!=projectInfo){
            ImageDownloadManager.getInstance().requestDownload(String.valueOf(projectInfo.id),projectInfo.title,this);
        }
		
	}
	@Override
	public void onDownloadEvent(int event, String id, String requestName,
			Bitmap coverBitmap) {
		// A bitmap that arrives with a missing id or name is recycled at once, since nothing will
		// display it.
		if (coverBitmap == null || requestName == null || id == null) {
            if (coverBitmap != null) {
                coverBitmap.recycle();
            }
            return;
        }
        // Only the first matching bitmap is shown, and ids are compared as strings, so an id of 42
        // matches "42".
        if (bookCover.getVisibility() != View.VISIBLE
                && id.equals("" + projectInfo.id)) {
            bookCover.setVisibility(View.VISIBLE);
            bookCover.setBackgroundDrawable(new BitmapDrawable(coverBitmap));
            defaultCover.setBackgroundColor(-3880500);
        }
		
	}
	public void onLoadedNotify(Object Source) {
		if(bookCover.getVisibility() != View.VISIBLE) {
			ImageDownloadManager.getInstance().requestDownload(
					String.valueOf(projectInfo.id), projectInfo.title, this);
		}
		
	}
	public void onUnloadedNotify(Object Source) {
		ImageDownloadManager.getInstance().removeListener(this);
		// Only a downloaded bitmap is recycled, and the default cover is restored and the image
		// hidden before the recycle call.
		if(bookCover.getVisibility()==View.VISIBLE&&bookCover.getBackground()!=ReaderSettings.defaultCoverDrawable){
			BitmapDrawable drawable=(BitmapDrawable)bookCover.getBackground();
			defaultCover.setBackgroundDrawable(ReaderSettings.defaultCoverDrawable);
			bookCover.setVisibility(View.INVISIBLE);
			drawable.getBitmap().recycle();
		}
		
		
	}
}
