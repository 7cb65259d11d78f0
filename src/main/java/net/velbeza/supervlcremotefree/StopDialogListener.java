/*
 * Handles the negative button of the watchdog dialog by stopping the fragment's stream session,
 * reached through the listener chain, and cancelling the dialog.
 */
package net.velbeza.supervlcremotefree;

import android.content.DialogInterface;

class StopDialogListener implements DialogInterface.OnClickListener {
    final WatchdogRunnable runnable;

    StopDialogListener(WatchdogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.watchdogTask.dialogListener.clickListener.fragment.streamSession.stop();
        dialog.cancel();
    }
}
