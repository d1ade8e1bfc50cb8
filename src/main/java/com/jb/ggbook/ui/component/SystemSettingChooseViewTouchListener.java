/*
 * Gives the rows of a SystemSettingChooseView press feedback. On touch down it highlights the
 * touched row, marks its check image and unchecks every other row. Release, cancel, or a drag of
 * more than 30 px passes the row to handleTouchUp. Returning true keeps the rest of the gesture
 * coming to this listener.
 */
package com.jb.ggbook.ui.component;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

class SystemSettingChooseViewTouchListener implements OnTouchListener {
	private final SystemSettingChooseView chooseView;
	/**
	 * downY and pressEnded belong to the current press, so one drag calls handleTouchUp at most
	 * once.
	 */
	private float downY;
	private boolean pressEnded;
	
	SystemSettingChooseViewTouchListener(SystemSettingChooseView chooseView) {
		this.chooseView = chooseView;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			downY = event.getY();
			pressEnded = false;
			view.setBackgroundColor(0x503B99D8);
			// childViewList and imgList are paired by index; only the row equal to the touched
			// view gets the checked image.
			for (int i = 0;i<chooseView.childViewList.size();i++){
				if (view == chooseView.childViewList.get(i)){
					((ImageView) chooseView.imgList.get(i)).setBackgroundDrawable(chooseView.drawableIsCheck);
				} else {
					((ImageView) chooseView.imgList.get(i)).setBackgroundDrawable(chooseView.drawableUnCheck);
				}
			}
		} else if(event.getAction()== MotionEvent.ACTION_UP){
			chooseView.handleTouchUp(view);
		} else if(event.getAction()== MotionEvent.ACTION_MOVE){
			float Y = event.getY();
			// A drag more than 30 px from the down point ends
			// the press like a release.
			if(!pressEnded && Math.abs(downY-Y)>30){
				pressEnded = true;
				chooseView.handleTouchUp(view);
			}
		} else if(event.getAction()== MotionEvent.ACTION_CANCEL){
				chooseView.handleTouchUp(view);
		} else if(event.getAction()== MotionEvent.ACTION_OUTSIDE){
			
		}
		return true;
	}
}
