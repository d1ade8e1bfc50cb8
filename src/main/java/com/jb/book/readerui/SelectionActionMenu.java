/*
 * Opens a single-choice dialog of actions on a selected string. The chosen action runs by starting
 * a view intent for a search, encyclopedia or translation URL. showActionDialog wires
 * SearchActionAdapter for the rows and ActionDialogClickListener for taps, and both read this
 * instance's context and selectedText. The dialog reference is static, so only one dialog is
 * tracked across all instances.
 */
package com.jb.book.readerui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.jb.ggbook.mini.tool.R;

import java.net.URLEncoder;

public class SelectionActionMenu {
	Context context = null;
	String selectedText = null;
	/**
	 * Row shown as checked when the dialog opens; nothing here changes it, so the first action is
	 * preselected.
	 */
	private int checkedItem = 0;
	/**
	 * Shared so the click listener can dismiss the dialog without a reference to it. It is cleared
	 * when that same dialog is dismissed.
	 */
	static AlertDialog actionDialog = null;
	/**
	 * Read once at construction. Its locale language chooses the encyclopedia host prefix and the
	 * translation target.
	 */
	private Configuration config = null;

	public SelectionActionMenu(Context context, String selectedText) {
		this.context = context;
		this.selectedText = selectedText;
		config = this.context.getResources().getConfiguration();
	}

	/**
	 * Encodes the selection as UTF-8 form data before appending it, so "a b&c" becomes "a+b%26c".
	 */
	public void searchGoogle() {
		String url = null;
		try {
			url = "http://www.google.com/m?q="
					+ URLEncoder.encode(selectedText, "UTF-8");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Uri googleUri = Uri.parse(url);
		Intent actionIntent = new Intent(Intent.ACTION_VIEW, googleUri);
		context.startActivity(actionIntent);
	}

	public void searchWikipedia() {
		String url = null;
		try {
			// The device locale's language code, such as "de", becomes the host prefix.
			url = "http://" + config.locale.getLanguage()
					+ ".wikipedia.org/wiki?search="
					+ URLEncoder.encode(String.valueOf(selectedText), "UTF-8");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Uri googleUri = Uri.parse(url);
		Intent wikiSearch = new Intent(Intent.ACTION_VIEW, googleUri);
		context.startActivity(wikiSearch);
	}

	public void translateGoogle() {
		String url = null;
		try {
			// The locale's language follows "#auto|" as the target, so the result is in the device
			// language.
			url = "http://translate.google.com/m/translate?text="
					+ URLEncoder.encode(selectedText, "UTF-8") + "#auto|"
					+ config.locale.getLanguage();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Uri googleUri = Uri.parse(url);
		Intent wikiSearch = new Intent(Intent.ACTION_VIEW, googleUri);
		context.startActivity(wikiSearch);

	}

	public void showActionDialog() {
		// Returns early while a dialog is already showing, so repeated requests do not stack
		// dialogs.
		if (actionDialog != null && actionDialog.isShowing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.sel_action));
		SearchActionAdapter adapter = new SearchActionAdapter(this);
		ActionDialogClickListener clickListener = new ActionDialogClickListener(
				this);
		builder.setSingleChoiceItems(adapter, checkedItem, clickListener);
		actionDialog = builder.create();
		// Clears the static reference only if it still points at this dialog, so dismissing an
		// older dialog cannot null out a newer one.
		actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (actionDialog == dialog)
					actionDialog = null;
			}
		});
		actionDialog.show();
	}
}
