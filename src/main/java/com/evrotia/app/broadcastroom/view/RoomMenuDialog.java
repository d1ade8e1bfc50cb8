/*
 * Shows a small grid menu over the broadcast room. The menu is placed from posX and posY and sized
 * by how many entries the activity's menuItems list holds. Each tap re-checks the activity's radio
 * button with the given id, then routes on the item's id. The routes are login or login-success,
 * the shake fragment in the room container, a screenshot share, or more options, and the menu is
 * always dismissed at the end. Sharing chains captureScreen, saveBitmap to a fixed
 * external-storage file, and ShareOptionActivity with that file's path.
 */
package com.evrotia.app.broadcastroom.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.MenuAdapter;
import com.evrotia.app.broadcastroom.data.DisplayUtils;
import com.evrotia.app.broadcastroom.ui.BroadcastBaseActivity;
import com.evrotia.app.broadcastroom.ui.BroadcastShakeFragment;
import com.evrotia.app.broadcastroom.ui.LoginSettingsActivity;
import com.evrotia.app.broadcastroom.ui.LoginSuccessActivity;
import com.evrotia.app.broadcastroom.ui.MoreOptionsActivity;
import com.evrotia.app.broadcastroom.ui.ShareOptionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @类名: RoomMenuDialog
 * @说明: 直播间主界面菜单弹出框
 */
public class RoomMenuDialog extends AlertDialog {
	private Window window;
	private int posY;
	private int posX;
	private BroadcastBaseActivity activity;
	/**
	 * Id of the activity's RadioButton that every item click checks again.
	 */
	private int checkedId;
	private String gameName;

	public RoomMenuDialog(BroadcastBaseActivity context, int posY,
			int posX, int checkedId, String gameName) {
		super(context);
		activity = context;
		this.posY = posY;
		this.posX = posX;
		this.checkedId = checkedId;
		this.gameName = gameName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MenuGridView mMenuView = (MenuGridView) View.inflate(activity,
				R.layout.menu_dialog, null);
		// The same menuItems size also picks the window dimensions and the number of columns
		// below.
		mMenuView.setAdapter(new MenuAdapter(activity.menuItems));
		mMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This comes before the branch, so any tap re-checks the button; the activity must
				// contain a RadioButton with this id.
				RadioButton btn = (RadioButton) activity
						.findViewById(checkedId);
				btn.setChecked(true);
				// Ids are matched against drawable resource ids, so the adapter's item id must
				// equal the drawable for a branch to run; anything else only dismisses.
				if ((int) id == R.drawable.click_login) {
					SharedPreferences sp = activity.getSharedPreferences(
							"app_prefs", Context.MODE_PRIVATE);
					// An empty or missing user_name means logged out and opens the login settings
					// screen.
					String userName = sp.getString("user_name", "");
					if (userName.equals("")) {
						activity.startActivity(new Intent(activity,
								LoginSettingsActivity.class));
					} else {
						activity.startActivity(new Intent(activity,
								LoginSuccessActivity.class));
					}
				} else if ((int) id == R.drawable.click_theme_night
						|| (int) id == R.drawable.click_odds) {
					// 夜间模式与赔率项在此不做处理
				} else if ((int) id == R.drawable.click_shake) {
					// The transaction and the fragment live on the activity; the fragment is built
					// once and reused on later taps.
					activity.fragmentTransaction = activity
							.getSupportFragmentManager().beginTransaction();
					if (activity.shakeFragment == null)
						activity.shakeFragment = new BroadcastShakeFragment();
					activity.fragmentTransaction.replace(
							R.id.broadcast_room_fragment_container,
							activity.shakeFragment);
					activity.fragmentTransaction.commit();
				} else if ((int) id == R.drawable.click_share) {
					// The order matters: the pic extra names the file that saveBitmap has just
					// written.
					Bitmap image = captureScreen(activity); // 1.获得屏幕截图
					// 2.保存屏幕截图
					saveBitmap(image, Environment.getExternalStorageDirectory()
							.getAbsoluteFile() + File.separator
							+ "GoSports/temp/screenshot", "shot.png");
					// 3.分享直播房间
					final Intent intent = new Intent(activity,
							ShareOptionActivity.class);
					// gameName is concatenated directly, so a null value shows as "null" in the
					// text.
					intent.putExtra("status", "正在直播“" + gameName
							+ "”，更多精彩直播可以访问：http://broadcast.example/" + " (来自#示例站#客户端)");
					intent.putExtra("pic", Environment
							.getExternalStorageDirectory().getAbsoluteFile()
							+ File.separator
							+ "GoSports/temp/screenshot"
							+ File.separator + "shot.png");
					// Without a picture left by the save, the share goes out as text only.
					if (!new File(intent.getStringExtra("pic")).exists()) {
						intent.removeExtra("pic");
					}
					activity.startActivity(intent);
				} else if ((int) id == R.drawable.click_more) {
					activity.startActivity(new Intent(activity,
							MoreOptionsActivity.class));
				}
				// The menu closes after every tap, matched or not.
				dismiss();
			}

		});
		window = getWindow();
		WindowManager.LayoutParams wLayoutParams = new WindowManager.LayoutParams();
		// With 3 items the menu is 240x80 dp in three columns, with 4 it is 160x160 dp in two, and
		// with 2 it is 160x80 dp in two. Other counts keep the default size and columns.
		switch (activity.menuItems.size()) {
		case 3:
			wLayoutParams.width = DisplayUtils.dpToPx(activity, 240.0F);
			wLayoutParams.height = DisplayUtils.dpToPx(activity, 80.0F);
			mMenuView.setNumColumns(3);
			break;
		case 4:
			wLayoutParams.width = DisplayUtils.dpToPx(activity, 160.0F);
			wLayoutParams.height = DisplayUtils.dpToPx(activity, 160.0F);
			mMenuView.setNumColumns(2);
			break;
		case 2:
			wLayoutParams.width = DisplayUtils.dpToPx(activity, 160.0F);
			wLayoutParams.height = DisplayUtils.dpToPx(activity, 80.0F);
			mMenuView.setNumColumns(2);
			break;
		default:
			break;
		}
		// Example at density 2 with four items: the height and width are both 320 px. posY 600
		// gives y 440. A 1080 px screen with posX 300 gives x = 540 - 150 - 80 - 16 = 294.
		wLayoutParams.y = posY - wLayoutParams.height / 2;
		wLayoutParams.x = activity.getResources().getDisplayMetrics().widthPixels
				/ 2
				- posX
				/ 2
				- wLayoutParams.width
				/ 4
				- DisplayUtils.dpToPx(activity, 8.0F);
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		// The new params replace the window's attributes, which is how the size and offsets above
		// are applied.
		window.setAttributes(wLayoutParams);
		window.setBackgroundDrawableResource(R.drawable.menu_bg);
		setContentView(mMenuView);
	}

	/**
	 * 获取屏幕截图
	 */
	private Bitmap captureScreen(Activity context) {
		View cv = context.getWindow().getDecorView();
		// The cache must be enabled and built before getDrawingCache can return a bitmap of the
		// whole decor view, status bar included.
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		Bitmap bmp = cv.getDrawingCache();

		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The visible frame's top serves as the status bar height trimmed from the image.
		int statusBarHeight = frame.top;

		// The crop is the display width by the content view's visible height, starting below the
		// status bar; createBitmap throws if the region exceeds the cached bitmap.
		int width = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		View view = context.getWindow()
				.findViewById(android.R.id.content);
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		// 去掉状态栏
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, width,
				rect.height());

		// The cache is released only after the cropped bitmap has been created from it.
		cv.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * 保存屏幕截图
	 */
	private void saveBitmap(Bitmap bitmap, String filePath, String name) {
		// The mkdirs result is ignored; a directory that could not be created shows up as a failed
		// open below.
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Removes any earlier picture, so a failed save leaves none behind.
		File out = new File(filePath + File.separator + name);
		out.delete();
		FileOutputStream fos = null;
		try {
			String path = filePath + File.separator + name;
			fos = new FileOutputStream(path);
			if (fos != null) {
				// PNG is lossless, so the quality value is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 25, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			// An unopenable file is only logged; since the old file was deleted, no picture
			// remains.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A write or flush failure deletes the partial file so that the share falls back to
			// text.
			out.delete();
		} finally {
			// This also closes the stream when an exception skipped the close inside the try.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
