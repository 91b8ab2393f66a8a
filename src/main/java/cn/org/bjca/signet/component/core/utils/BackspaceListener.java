/*
 * Backspace key for PIN entry: removes the last character from both the visible EditText and the
 * parallel preText buffer, and does nothing when the field is empty.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

final class BackspaceListener implements View.OnClickListener {
    final EditText input;
    final StringBuffer preText;

    BackspaceListener(EditText input, StringBuffer preText) {
        this.input = input;
        this.preText = preText;
    }

    @Override
    public void onClick(View v) {

        StringBuffer nowText = new StringBuffer(this.input.getText().toString());
        if (nowText.length() == 0) {
            return;
        } else {
            nowText.delete(nowText.length() - 1, nowText.length());
            this.input.setText(nowText.toString());

            // Trimmed alongside the field, so preText must be non-empty whenever the field is, or
            // delete throws.
            this.preText.delete(this.preText.length() - 1, this.preText.length());
            return;
        }
    }
}
