/*
 * Click handler that flips the shared static UiState.passwordVisible flag, then redraws the eye
 * button and the password field to match. When the flag is on, the field shows the buffered text
 * in clear; when it is off, the field shows one ● per character. The buffer is held by reference,
 * so the length used is its length at click time.
 */
package cn.org.bjca.signet.component.core.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.org.bjca.signet.component.core.state.UiState;

final class PasswordToggleListener implements View.OnClickListener {
    // eye 密码可见切换，闭眼就把密码遮盖，睁眼显示密码原文
    final ImageButton button;
    final Drawable showIcon;
    final EditText editText;
    final StringBuffer passwordText;
    final Drawable hideIcon;

    PasswordToggleListener(ImageButton button, Drawable showIcon, EditText editText, StringBuffer passwordText, Drawable hideIcon) {
        this.button = button;
        this.showIcon = showIcon;
        this.editText = editText;
        this.passwordText = passwordText;
        this.hideIcon = hideIcon;
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped before the branch, so each click alternates. Because the flag is
        // static, its value when the first click happens decides which state that click lands in.
        UiState.passwordVisible = !UiState.passwordVisible;
        if (UiState.passwordVisible) {
            button.setBackground(showIcon);
            editText.setText(passwordText);
        } else {
            button.setBackground(hideIcon);
            StringBuilder passwordString = new StringBuilder();
            // For example, a 6-character buffer gives six dots, and an empty buffer clears the
            // field.
            for (int i = 0; i < passwordText.length(); i++) {
                passwordString.append("●");
            }
            editText.setText(passwordString);
        }
    }
}
