/*
 * Handles the positive button of the dialog shown when the watchdog ends a stream. It opens the
 * app's store page through the market: scheme. If that raises ActivityNotFoundException, because
 * no app takes the scheme, it opens the same page over https. The fragment is reached through the
 * runnable's listener chain, and the dialog is then cancelled.
 */
package net.velbeza.supervlcremotefree;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketLinkListener implements DialogInterface.OnClickListener {
    final WatchdogRunnable runnable;

    MarketLinkListener(WatchdogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri marketUri = Uri.parse("market://details?id=net.velbeza.supervlcremote");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            this.runnable.watchdogTask.dialogListener.clickListener.fragment.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=net.velbeza.supervlcremote");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            this.runnable.watchdogTask.dialogListener.clickListener.fragment.startActivity(marketIntent);
        }
        dialog.cancel();
    }
}
