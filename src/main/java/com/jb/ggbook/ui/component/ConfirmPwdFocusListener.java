/*
 * Checks the confirm-password field when it loses focus and raises a toast for whichever rule
 * fails first. It reads both password fields from the owner dialog and returns after the first
 * toast, so the user sees only one message at a time.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Toast;

class ConfirmPwdFocusListener implements View.OnFocusChangeListener {
    PopUpTextDialogBox owner;

    ConfirmPwdFocusListener(PopUpTextDialogBox owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 确认密码输入框失去焦点时校验
        if (!hasFocus) {
            String password = owner.newPwd.getText().toString().trim();
            String password2 = owner.reNewPwd.getText().toString().trim();
            // The length and match checks run only when the owner's checkPW accepts the new
            // password and the confirm field is non-empty. If checkPW rejects the password while
            // the confirm field holds text, no toast is shown.
            if (owner.checkPW(password) && !(password2.equals(""))) {
                if (!owner.checkPasswordLength(password)) {
                    Toast.makeText(owner.context, "请输入6-30位密码",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!password.equals(password2) && !password2.equals("")) {
                        Toast.makeText(owner.context, "两次输入的密码不一致",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else if (password2.equals("")) {
                // Reached only when the confirm field is empty.
                Toast.makeText(owner.context, "确认密码不能为空",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
