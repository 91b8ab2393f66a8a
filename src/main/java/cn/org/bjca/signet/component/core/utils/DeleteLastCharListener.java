/*
 * Removes the last character from the EditText and from the preText buffer on each click; an empty
 * field is left untouched.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

final class DeleteLastCharListener implements View.OnClickListener {
    final EditText input;
    final StringBuffer preText;

    DeleteLastCharListener(EditText input, StringBuffer preText) {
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

            // Throws if preText is already empty while the field is not, so both must be filled
            // together.
            this.preText.delete(this.preText.length() - 1, this.preText.length());
            return;
        }
    }
}
