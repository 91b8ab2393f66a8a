package cn.org.bjca.signet.component.core.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touches outside the container's bounds. The edges count as inside.
 */
final class ViewBoundsTouchListener3 implements View.OnTouchListener {
    final View container;

    ViewBoundsTouchListener3(View container) {
        this.container = container;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return ((event.getY() < 0) || (event.getY() > this.container.getHeight())
                || (event.getX() < 0) || (event.getX() > this.container.getWidth()));
    }
}
