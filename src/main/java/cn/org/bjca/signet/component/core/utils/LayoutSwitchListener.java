/*
 * Click handler that hides one linear layout and shows another. It only switches one way, so any
 * later click leaves the same state.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.LinearLayout;

final class LayoutSwitchListener implements View.OnClickListener {
    // switch button 切换布局的点击
    final LinearLayout firstLayout;
    final LinearLayout secondLayout;

    LayoutSwitchListener(LinearLayout firstLayout, LinearLayout secondLayout) {
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so the hidden layout also gives up its space in the parent.
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.VISIBLE);
    }
}
