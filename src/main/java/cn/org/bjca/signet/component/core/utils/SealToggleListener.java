/*
 * Click handler that toggles the shared static UiState.sealChecked flag and swaps the image
 * button's icon between the on and off drawables. It then passes the new flag value, with the
 * given buttons, to DialogHelper.updateButtons.
 */
package cn.org.bjca.signet.component.core.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.org.bjca.signet.component.core.state.UiState;

final class SealToggleListener implements View.OnClickListener {

    final ImageButton imageButton;
    final GradientDrawable background;
    final Drawable onIcon;
    final Drawable offIcon;
    final Button[] buttons;

    SealToggleListener(ImageButton imageButton, GradientDrawable background, Drawable onIcon, Drawable offIcon, Button[] buttons) {
        this.imageButton = imageButton;
        this.background = background;
        this.onIcon = onIcon;
        this.offIcon = offIcon;
        this.buttons = buttons;
    }

    @Override
    public void onClick(View v) {
        if (!UiState.sealChecked) {
            UiState.sealChecked = true;
            // Both branches set the same background; only the icon differs between the two states.
            imageButton.setBackground(background);
            imageButton.setImageDrawable(onIcon);
        } else {
            UiState.sealChecked = false;
            imageButton.setBackground(background);
            imageButton.setImageDrawable(offIcon);
        }
        // Runs after the flag has changed, so the buttons receive the new value, not the old one.
        DialogHelper.updateButtons(buttons, UiState.sealChecked);
    }
}
