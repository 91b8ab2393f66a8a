/*
 * Touch interceptor that consumes any touch outside the anchor view's width and height, measured
 * in the touched view's coordinates, and lets touches inside pass on.
 */
package cn.org.bjca.signet.component.core.popup;

import android.view.MotionEvent;
import android.view.View;

class TouchOutsideListener implements View.OnTouchListener {
  final PopupDialog.Builder builder;
  final View anchor;

  TouchOutsideListener(PopupDialog.Builder builder, View anchor) {
    this.builder = builder;
    this.anchor = anchor;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Ignore touches outside of the view bounding box.
    return ((event.getY() < 0) || (event.getY() > anchor.getHeight())
            || (event.getX() < 0) || (event.getX() > anchor.getWidth()));
  }
}
