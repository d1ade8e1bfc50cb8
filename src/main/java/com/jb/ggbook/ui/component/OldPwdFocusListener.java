/*
 * Checks the old-password field when it loses focus. It warns by toast when the trimmed text is
 * empty or differs from ReaderSettings.userPassword.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.ui.ReaderSettings;

class OldPwdFocusListener implements View.OnFocusChangeListener {
    PopUpTextDialogBox owner;

    OldPwdFocusListener(PopUpTextDialogBox owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 旧密码输入框失去焦点时校验
        if (!hasFocus) {
            String oldPassword = owner.oldPwd.getText().toString().trim();
            if (oldPassword.equals("")) {
                Toast
                        .makeText(owner.context, "旧密码不能为空",
                                Toast.LENGTH_SHORT).show();
                return;
            } else if (!oldPassword.equals(ReaderSettings.userPassword)) {
                Toast.makeText(owner.context, "旧密码错误，请输入正确的旧密码",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

    }
}
