/*
 * Checks the new-password field when it loses focus, but only after the old password has been
 * typed and matches ReaderSettings.userPassword. OldPwdFocusListener reports the old-password
 * problems, so this check stays silent about them.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.ui.ReaderSettings;

class NewPwdFocusListener implements View.OnFocusChangeListener {
    PopUpTextDialogBox owner;

    NewPwdFocusListener(PopUpTextDialogBox owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 密码输入框失去焦点时校验
        if (!hasFocus) {
            String password = owner.newPwd.getText().toString().trim();
            String password2 = owner.reNewPwd.getText().toString().trim();
            String oldPassword = owner.oldPwd.getText().toString().trim();
            // Both early returns are silent, so an empty or wrong old password never triggers a
            // new-password toast.
            if (oldPassword.equals("")) {
                return;
            } else if (!oldPassword.equals(ReaderSettings.userPassword)) {
                return;
            } else {
                // Both a checkPW rejection and an empty new password lead to the "cannot be empty"
                // toast in the else branch.
                if (owner.checkPW(password) && !(password.equals(""))) {
                    if (!owner.checkPasswordLength(password)) {
                        Toast.makeText(owner.context, "请输入6-30位密码",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The mismatch toast waits until the confirm field has text, so typing the
                        // first password alone raises no complaint.
                        if (!password.equals(password2)
                                && !password2.equals("")) {
                            Toast.makeText(owner.context, "两次输入的密码不一致",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(owner.context, "密码不能为空",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
}
