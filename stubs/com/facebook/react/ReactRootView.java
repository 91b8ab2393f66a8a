// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Only a plain FrameLayout here: nothing like React Native's startReactApplication renders into
 * it.
 */
public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }
}
