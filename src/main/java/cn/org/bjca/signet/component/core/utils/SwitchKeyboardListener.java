/*
 * Switches from the number pad to the letter pad in lowercase: it clears KeyboardConfig.upperCase,
 * restyles the letter buttons for that case, resets the toggle button's background and icon, hides
 * numBox and shows abcBox.
 */
package cn.org.bjca.signet.component.core.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.org.bjca.signet.component.core.keyboard.KeyboardConfig;

final class SwitchKeyboardListener implements View.OnClickListener {
    final Button[] buttons;
    final ImageButton button;
    final GradientDrawable keyShapeDrawableInit;
    final Drawable drawable;
    final LinearLayout numBox;
    final LinearLayout abcBox;

    SwitchKeyboardListener(Button[] buttons, ImageButton button, GradientDrawable keyShapeDrawableInit, Drawable drawable, LinearLayout numBox, LinearLayout abcBox) {
        this.buttons = buttons;
        this.button = button;
        this.keyShapeDrawableInit = keyShapeDrawableInit;
        this.drawable = drawable;
        this.numBox = numBox;
        this.abcBox = abcBox;
    }

    @Override
    public void onClick(View v) {
        // Set before styling so setABCKeyboardButtonStyle and later KeyTouchListener releases both
        // see lowercase.
        KeyboardConfig.upperCase = false;
        DialogHelper.setABCKeyboardButtonStyle(this.buttons, KeyboardConfig.upperCase);
        // The shared initial drawable is put back as the toggle's background, dropping any pressed
        // styling.
        this.button.setBackground(this.keyShapeDrawableInit);
        this.button.setImageDrawable(this.drawable);
        // The number pad is GONE, so it takes no space.
        this.numBox.setVisibility(View.GONE);
        // Shown after the number pad is hidden, so the letter pad takes the freed space.
        this.abcBox.setVisibility(View.VISIBLE);
    }
}
