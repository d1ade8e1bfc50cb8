/*
 * Runs the action picked in the selection dialog on the selected text. Row indexes 0 to 2 follow
 * SearchActionAdapter's order: search, encyclopedia search, translation. A null or empty selection
 * runs nothing, and the shared dialog is dismissed either way.
 */
package com.jb.book.readerui;

import android.content.DialogInterface;

class ActionDialogClickListener implements DialogInterface.OnClickListener {
	
	final SelectionActionMenu owner;
	
	ActionDialogClickListener(SelectionActionMenu owner){
		this.owner = owner;
	}
	public void onClick(DialogInterface dialog, int which) {
		if (owner.selectedText != null && owner.selectedText.length() != 0) {
			switch (which) {
			case 0:
				owner.searchGoogle();
				break;
			case 1:
				owner.searchWikipedia();
				break;
			case 2:
				owner.translateGoogle();
				break;
			}
		}
		SelectionActionMenu.actionDialog.dismiss();
	}
}
