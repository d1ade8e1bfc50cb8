/*
 * A long press on a shelf cell switches its adapter into edit mode if it is off, and always
 * consumes the press.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class BookshelfLongClickListener implements View.OnLongClickListener {
	final BookshelfAdapter owner;
	BookshelfLongClickListener(BookshelfAdapter owner){
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View view) {
		if (!owner.isEditMode()) {
			owner.setEditMode(true);
		}
		return true;
	}
}
