/*
 * Touch handler for one letter key of the custom keyboard. On press it paints the key in
 * KeyboardConfig.keyPressedColor; on release it restores white, looks up the key's character by
 * view id in KeyboardConfig.keyChars, appends it to the shared buffer in upper or lower case, and
 * updates the EditText with either the buffer or one more mask character. The buffer holds the
 * real characters while the field may hold only masks.
 */
package cn.org.bjca.signet.component.core.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.keyboard.KeyboardConfig;

final class KeyTouchListener implements View.OnTouchListener {
    final GradientDrawable keyShapeDrawable;
    final Button keyButton;
    final EditText input;
    final StringBuffer buffer;

    KeyTouchListener(GradientDrawable keyShapeDrawable, Button keyButton, EditText input, StringBuffer buffer) {
        this.keyShapeDrawable = keyShapeDrawable;
        this.keyButton = keyButton;
        this.input = input;
        this.buffer = buffer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {


        // Other actions only return true.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                this.keyShapeDrawable.setColor(KeyboardConfig.keyPressedColor);
                // The same drawable instance is restyled and reassigned, so radius and stroke are
                // set again on each press and release.
                this.keyShapeDrawable.setCornerRadius(15);
                this.keyShapeDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
                this.keyButton.setBackground(this.keyShapeDrawable);
                break;
            }
            case MotionEvent.ACTION_UP: {

                this.input.setTextSize(15);
                this.keyShapeDrawable.setColor(Color.WHITE);
                this.keyShapeDrawable.setCornerRadius(15);
                this.keyShapeDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
                this.keyButton.setBackground(this.keyShapeDrawable);
                // The 12-character limit is checked against the buffer, not the field, so masked
                // and plain modes stop at the same count.
                if (KeyboardConfig.upperCase && this.buffer.length() < 12) {
                    char capital = Character.toUpperCase(KeyboardConfig.keyChars.get(view.getId()));
                    this.buffer.append(capital);
                    if (KeyboardConfig.showPlainText) {
                        this.input.setText(this.buffer);
                    } else {

                        // Masked mode appends one mask character per key, so the field length
                        // follows the buffer length.
                        this.input.setText(this.input.getText() + "●");
                    }
                }
                // upperCase is not changed between the two checks, so at most one branch runs and
                // a release adds at most one character.
                if (!KeyboardConfig.upperCase && this.buffer.length() < 12) {
                    char small = KeyboardConfig.keyChars.get(view.getId());

                    this.buffer.append(small);
                    if (KeyboardConfig.showPlainText) {
                        this.input.setText(this.buffer);
                    } else {

                        this.input.setText(this.input.getText() + "●");
                    }
                }

            }
        }
        // Every action is consumed, so the button's own touch handling, including click callbacks,
        // does not run.
        return true;
    }
}
