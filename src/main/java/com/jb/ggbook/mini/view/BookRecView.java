/*
 * Shows up to three recommended books side by side, each inflated from bookrec_item with the
 * default cover, then puts in downloaded covers as the image manager reports them. Child views are
 * added in the same order as bookList, and onDownloadEvent relies on that to map a matched book
 * index to its child. A click passes the tapped item's BookDetail tag to the controller, so
 * setController must run before any tap. Release recycles the cover bitmaps that are not the
 * default cover.
 */
package com.jb.ggbook.mini.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class BookRecView extends LinearLayout implements View.OnClickListener, DownloadListener2{	
	
	List recBookView = new ArrayList();
	ArrayList bookList=null;
	private BasePage controller = null;
	public void LoadData(ArrayList rec_books){
		// bookList is the caller's own list, not a copy, so the trim also shortens that list; a
		// list of 5 loses indices 4 and 3.
		bookList = rec_books;
		// 最多保留前三本书
		for( int i = bookList.size()-1;i>2;i-- )
		{
			rec_books.remove(i);
			
		}
		// Old items are cleared so repeated calls do not stack rows.
		removeAllViews();
		for( int i = 0;i<rec_books.size();i++ )
		{
			BookDetail rec_book = (BookDetail)rec_books.get(i);			
			View view = inflate(getContext(), R.layout.bookrec_item, null);
			view.setTag(rec_book);
			TextView name_txt = (TextView)view.findViewById(R.id.name);
			TextView auth_txt = (TextView)view.findViewById(R.id.author);
			ImageView cover = (ImageView)view.findViewById(R.id.bookcover);
			cover.setImageDrawable(ReaderSettings.defaultCover);
			name_txt.setText(rec_book.getBookName());
			auth_txt.setText(rec_book.getAuthor());
			
			
			view.setOnClickListener(this);
			// Weight 1 on every item splits the row width equally.
			this.addView(view,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
			// Books without extra keep the default cover because no download is requested for
			// them.
			if(null != rec_book.getExtra()) {
				ImageDownloadManager.getInstance().requestDownload(String.valueOf(rec_book.getBookId()),
						rec_book.getExtra().getImageId(), this);
			}
		}
		
	}
	public void Release()
	{
		for( int i = 0;i<getChildCount();i++)
		{
			View view = this.getChildAt(i);
			ImageView cover_img = (ImageView)view.findViewById(R.id.bookcover);
			ReleaseImg(cover_img);
		}
	}
	public void ReleaseImg(ImageView img)
	{	
		if( img != null && img.getVisibility() == View.VISIBLE)
		{
			if( img.getDrawable()!= ReaderSettings.defaultCover )
			{
				// Only non-default drawables reach here; the cover is reset before recycling so
				// the view never draws the recycled bitmap.
				BitmapDrawable rec_img = (BitmapDrawable)img.getDrawable();
				img.setImageDrawable(ReaderSettings.defaultCover);
				rec_img.getBitmap().recycle();
			}
		}
	}
	protected void init() {
		inflate(getContext(), R.layout.bookrec_item, null);		
	}
	public BookRecView(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);
	}
	
	@Override
	public void onClick(View v) {
		controller.addPage(-1013, v.getTag());
	}
	
	public void setController(BasePage controller) {
		this.controller = controller;
	}

	@Override
	public void onDownloadEvent(int event, String imageUrl, String id, Bitmap image) {
		// Stops at the first book whose image id equals id; a null image leaves every cover
		// unchanged.
		for(int i=0; i<bookList.size(); i++) {
			BookDetail bookDetail = (BookDetail)bookList.get(i);
			if(image != null && bookDetail.getExtra() != null && bookDetail.getExtra().getImageId().equals(id)) {
				FileLogger.info("lil", getClass().getSimpleName() +"index:"+i+"  :"+id);
				View view = this.getChildAt(i);
				ImageView cover_img = (ImageView)view.findViewById(R.id.bookcover);
				cover_img.setImageBitmap(image);
				break;
			}
		}
	}
}
