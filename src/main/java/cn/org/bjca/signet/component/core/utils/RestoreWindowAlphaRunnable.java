/*
 * Resets the owning listener's activity window to full opacity, 1.0, through
 * DialogHelper.setBackgroundAlpha.
 */
package cn.org.bjca.signet.component.core.utils;

class RestoreWindowAlphaRunnable implements Runnable {

    final PopupDismissListener owner;

    RestoreWindowAlphaRunnable(final PopupDismissListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        DialogHelper.setBackgroundAlpha(this.owner.context, 1.0F);
    }
}
