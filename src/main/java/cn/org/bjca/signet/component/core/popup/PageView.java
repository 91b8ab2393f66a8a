/*
 * Full-size LinearLayout holding a full-size WebView; when modeStyle is in
 * SignetConfig.silentCodes both the layout and the WebView get a transparent background, otherwise
 * only the layout gets a fixed ARGB color and the WebView keeps its default.
 */
package cn.org.bjca.signet.component.core.popup;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.org.bjca.signet.component.core.config.SignetConfig;

public class PageView extends LinearLayout {

  public PageView(Context context,int modeStyle) {
    super(context);
    init(context,modeStyle);
  }

  public void init(Context context,int modeStyle){
    this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

    if(SignetConfig.silentCodes.contains(modeStyle))
      this.setBackgroundColor(Color.TRANSPARENT);
    else
      this.setBackgroundColor(0x1000000);

    // Not stored in a field, so it is reachable only as a child view of this layout.
    WebView webView=new WebView(context);
    webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

    if(SignetConfig.silentCodes.contains(modeStyle))
      webView.setBackgroundColor(Color.TRANSPARENT);

    this.addView(webView);

  }

}
