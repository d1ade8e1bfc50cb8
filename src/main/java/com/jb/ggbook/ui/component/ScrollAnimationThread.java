/*
 * Background loop that moves each transform state in the owner's current list toward the entry at
 * the same index in its target list, one step every 50 ms while the owner's isMove flag stays set.
 * On each tick it raises the owner's time counter and takes a step size from distancePerSecond. It
 * then moves X by step times scale and Y by step, clamping at the target. After moving, it posts
 * message 1 so the handler redraws, and it clears isMove once every paired state has arrived.
 */
package com.jb.ggbook.ui.component;

import android.os.Message;

class ScrollAnimationThread extends Thread{
	
	final SearchKeyWordView owner;
	
	/**
	 * Holds the step of the most recent move; it is recomputed for each state on every tick.
	 */
	float speed = 20;

	ScrollAnimationThread(SearchKeyWordView owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			while(owner.isMove){
				//每50毫秒移动一次
				owner.mTime++;
				for(int i =0;i< owner.mCurList.size();i++){
					TransformState curStata = owner.mCurList.get(i);
					speed = owner.distancePerSecond(owner.mTime, curStata.rotation);
					if (i < owner.mAimList.size()) {
						TransformState aimStata = owner.mAimList.get(i);
						// With x at 100, target 90, speed 20 and scale 1, x drops to 80 and is
						// clamped back to 90.
						if (curStata.translateX>aimStata.translateX) {
							curStata.translateX = curStata.translateX - speed*curStata.scale;
							if (curStata.translateX < aimStata.translateX) {
								curStata.translateX = aimStata.translateX;
							} 
						}else {
							curStata.translateX = curStata.translateX + speed*curStata.scale;
							if (curStata.translateX > aimStata.translateX) {
								curStata.translateX = aimStata.translateX;
							} 
						}
						if (curStata.translateY>aimStata.translateY) {
							curStata.translateY = curStata.translateY - speed;
							if (curStata.translateY < aimStata.translateY) {
								curStata.translateY = aimStata.translateY;
							} 
						}else {
							curStata.translateY = curStata.translateY + speed;
							if (curStata.translateY > aimStata.translateY) {
								curStata.translateY = aimStata.translateY;
							} 
						}
					}
				}
				Message msg = new Message();
				msg.what=1;
				owner.handler.sendMessage(msg);
				//判断是否达到了每一个的图片的最后状态
				boolean isMoveEnd = true;
				for(int i =0;i< owner.mCurList.size();i++){
					if (owner.mAimList.size()>i && ((owner.mCurList.get(i).translateX != owner.mAimList
									.get(i).translateX) || (owner.mCurList.get(i).translateY != owner.mAimList.get(i).translateY))) {
						isMoveEnd = false;
					}
				}
				// An empty current list never counts as finished, so the loop keeps running while
				// isMove stays true.
				if(owner.mCurList.size() == 0){
					isMoveEnd = false;
				}
				if (isMoveEnd) {
					owner.isMove = false;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
