/*
 * Builds the prompt dialog's layout in code: a white, rounded vertical box holding an icon, a
 * title, a message and a confirm button. Each child gets an id from Constants.ResourceId so the
 * caller can find it with findViewById and fill in the image and text. Spacing scales with screen
 * density, while the corner radius does not.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.callback2.Constants;

/**
 * 代码构建的提示框视图：图标、标题、信息与确认按钮（id 见 Constants.ResourceId）
 */
public class ViewFactory implements Constants.ResourceId {

    public static View createPopupView(Context context) {
        // 16 dp converted to pixels, e.g. 32 px at density 2; the icon is three times this on each
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The radius is in raw pixels, not scaled by density.
        background.setCornerRadius(15);
        box.setBackground(background);
        ImageView icon = new ImageView(context);
        icon.setId(POPUP_ICON_ID);
        box.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        TextView title = new TextView(context);
        title.setId(POPUP_TITLE_ID);
        // Sizes use TextView's default unit, scaled pixels.
        title.setTextSize(18);
        title.setTextColor(0xff333333);
        box.addView(title);
        TextView message = new TextView(context);
        message.setId(POPUP_MESSAGE_ID);
        message.setTextSize(15);
        message.setTextColor(0xff666666);
        // Half the box padding above and below separates the message from the title and the
        // button.
        message.setPadding(0, pad / 2, 0, pad / 2);
        box.addView(message);
        Button confirm = new Button(context);
        confirm.setId(POPUP_CONFIRM_ID);
        confirm.setText("确定");
        box.addView(confirm);
        return box;
    }
}
