/*
 * PopupWindow showing a title, message, icon and confirm button, built through the nested Builder.
 * Builder setters store their values and, once create() has looked up the views, also push them
 * straight into those views. create() takes its layout from ViewFactory, wires
 * DialogDismissListener, TouchOutsideListener and ButtonClickListener, shows the window and
 * returns it. The static notifyOnDismiss flag, shared by every popup, decides whether a dismiss
 * posts code 2115; create() sets it and the confirm button clears it.
 */
package cn.org.bjca.signet.component.core.popup;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.callback2.Constants;
import cn.org.bjca.signet.component.core.utils.ViewFactory;

import java.io.IOException;
import java.io.InputStream;

public class PopupDialog extends PopupWindow implements Constants.ResourceId {

  public PopupDialog(Context context) {
    super(context);
  }

  /**
   * Static, so one flag serves all popups; a new create() resets it for any popup that is still
   * open as well.
   */
  public static boolean notifyOnDismiss = true;

  public static class Builder {

    private Context context;
    private String title;
    private String message;
    private Drawable iconDrawable;

    /**
     * These view fields stay null until create() runs; the setters check them, so they can be
     * called before or after create().
     */
    private TextView titleView;
    private TextView messageView;
    /**
     * Package-private so the listener classes in this package can post messages to it.
     */
    Handler handler;
    private ImageView icon;
    private Button confirmButton;

    public Builder(Context context, Handler handler) {
      this.context = context;
      this.handler=handler;
    }

    /**
     * Set the title text of the popup.
     *
     * @param title String representing the title.
     * @return Return itself.
     */
    public Builder setTitle(String title) {
      this.title    = title;
      if (this.titleView != null) {
        this.titleView.setText(title);
      }
      return this;
    }

    /**
     * Set the message text of the popup.
     *
     * @param message String representing the message.
     * @return Return itself.
     */
    public Builder setMessage(String message) {
      this.message  = message;
      if (this.messageView != null) {
        this.messageView.setText(message);
      }
      return this;
    }

    /**
     * Set the icon image of the popup.
     *
     * @param idr Drawable representing the image.
     * @return Return itself.
     */
    public Builder setIcon(Drawable idr) {
      this.iconDrawable = idr;
      if (this.icon != null) {
        this.icon.setBackground(iconDrawable);
      }
      return this;
    }

    /**
     * Build and show the popup window.
     *
     * @return Return PopupDialog representing the popup window.
     */
    public PopupDialog create() {

      final PopupDialog popupWindow = new PopupDialog(context);
      // Reset for each new popup so an earlier confirm click does not silence this popup's dismiss
      // message.
      notifyOnDismiss = true;

      final View container = ViewFactory.createPopupView(context);
      popupWindow.setContentView(container);

      popupWindow.setOnDismissListener(new DialogDismissListener(this));
      popupWindow.setFocusable(true);
      // The content view doubles as the anchor whose size the bounds test uses.
      popupWindow.setTouchInterceptor(new TouchOutsideListener(this, container));

      AssetManager assetManager = context.getAssets();

      try {
        InputStream ims = assetManager.open("MsspClient/icons/btn_back.png");
        ims.close();
      } catch (IOException e) {
      }
      Drawable d = Drawable.createFromStream(null, null);
      popupWindow.setBackgroundDrawable(null);

      popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
      popupWindow.showAsDropDown(container);

      WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      int height  = wm1.getDefaultDisplay().getHeight();
      int width = wm1.getDefaultDisplay().getWidth();

      // Views are looked up after showing; the IDs come from Constants.ResourceId and must exist
      // in the ViewFactory layout, or the casts yield null and the following setText calls throw.
      titleView = (TextView) container.findViewById(POPUP_TITLE_ID);
      titleView.setText(this.title);
      messageView = (TextView) container.findViewById(POPUP_MESSAGE_ID);
      messageView.setText(this.message);
      confirmButton = (Button) container.findViewById(POPUP_CONFIRM_ID);

      // The same Builder is passed so the listener can reach its handler.
      confirmButton.setOnClickListener(new ButtonClickListener(this, popupWindow));
      icon = (ImageView) container.findViewById(POPUP_ICON_ID);
      icon.setBackground(iconDrawable);

      return popupWindow;
    }
  }
}
