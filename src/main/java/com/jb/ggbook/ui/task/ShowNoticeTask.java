/*
 * Runnable that turns a notice code into a short toast through the controller's showToast;
 * setBrightness posts it to the UI thread. Codes 2 and 3 show fixed first-page and last-page
 * notices, 1 shows the openFileFail string resource, and 8 shows a copy-success notice. Any other
 * code shows nothing.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class ShowNoticeTask implements Runnable {

    final ReaderPageController owner;

    final int code;

    final Activity activity;

    ShowNoticeTask(ReaderPageController controller, int code, Activity aty) {
        this.owner = controller;
        this.code = code;
        this.activity = aty;
    }

    @Override
    public void run() {
        Resources res;
        String prompt;
        if (2 == this.code) {
            this.owner.showToast("已经到第一页了哦！", Toast.LENGTH_SHORT);
        } else if (3 == this.code) {
            this.owner.showToast("已经到最后一页了哦！", Toast.LENGTH_SHORT);
        } else if (1 == this.code) {
            res = this.activity.getResources();
            prompt = res.getString(R.string.openFileFail);
            this.owner.showToast(prompt, Toast.LENGTH_SHORT);
        } else if (8 == this.code) {
            this.owner.showToast("复制成功！", Toast.LENGTH_SHORT);
        }
    }
}
