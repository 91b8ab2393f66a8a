/*
 * Base activity for React screens that hides the soft keyboard when a touch starts outside the
 * focused EditText, and gives each screen one reusable Toast and one reusable ProgressDialog.
 * dispatchTouchEvent asks isShouldHideInput on each ACTION_DOWN and then always passes the event
 * on, while showLoading and stopLoading share the pbDialog field.
 */
package cn.org.bjca.wcert.ywq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.org.bjca.sdk.core.utils.Logs;

import com.facebook.react.ReactActivity;

public abstract class BaseActivity extends ReactActivity {

    /**
     * toast单例引用
     */
    private Toast mToast;

    /**
     * progressDialog
     */
    private ProgressDialog pbDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so a drag that starts inside the field and
        // moves out of it leaves the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { //把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (!(v instanceof EditText)) {

                return super.dispatchTouchEvent(ev);

            } else {
                if (isShouldHideInput(v, ev)) { //判断用户点击的是否是输入框以外的区域

                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                // The keyboard is hidden first and the touch is still passed on, so the view that
                // was tapped gets its click as usual.
                return super.dispatchTouchEvent(ev);
            }
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its bounds in window
     * coordinates. Touches exactly on the edge count as outside, and a null view gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && (v instanceof EditText)) {

            int[] location = {0, 0};
            v.getLocationInWindow(location);  //得到输入框在窗口中的位置
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            result = false;
            // Example: a field spanning window x 100 to 500, with a touch inside it vertically; x
            // = 300 gives false and the keyboard stays, while x = 600 or exactly 500 gives true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    protected synchronized void showToast(String toast) {
        // One Toast is created lazily and reused, so calling again while it is visible swaps the
        // text instead of queuing another toast.
        if (mToast == null) {
            mToast = Toast.makeText(this, toast, Toast.LENGTH_LONG);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setText(toast);
        mToast.show();
    }

    public ProgressDialog showLoading(String msg) {
        // A single dialog per activity is reused; a visible one is dismissed and shown again so
        // the new message appears on a fresh show.
        if (pbDialog == null) {
            pbDialog = new ProgressDialog(this);
        }
        pbDialog.setIndeterminate(true);
        pbDialog.setCancelable(true);
        pbDialog.setMessage(msg);
        if (pbDialog.isShowing()) {
            pbDialog.dismiss();
        }
        // A failing show is only logged, and the dialog is still returned, so callers get a
        // non-null dialog either way.
        try {
            pbDialog.show();
        } catch (Exception e) {
            Logs.e("DialogUtils", e);
        }
        return pbDialog;
    }

    public void stopLoading() {
        // Does nothing when showLoading has never run or the dialog is already hidden.
        if (null != pbDialog) {
            if (pbDialog.isShowing()) {
                pbDialog.dismiss();
            }
        }
    }
}
