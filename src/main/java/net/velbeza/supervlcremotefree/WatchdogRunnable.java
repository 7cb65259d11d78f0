/*
 * Performs one watchdog tick on the handler thread. It counts ticks in the shared task. Once the
 * count passes 120, it cancels the timer, sends pl_stop, stops the session, shows R.string.gofull
 * and opens a dialog whose buttons go to MarketLinkListener and StopDialogListener.
 */
package net.velbeza.supervlcremotefree;

import androidx.appcompat.app.AlertDialog;

class WatchdogRunnable implements Runnable {
    final StreamWatchdogTask watchdogTask;

    WatchdogRunnable(StreamWatchdogTask streamWatchdogTask) {
        this.watchdogTask = streamWatchdogTask;
    }

    @Override
    public void run() {
        // after 120 ticks, stop the stream and show the gofull dialog
        if (watchdogTask.elapsedSeconds > 120) {
            // The count starts at 0 and only grows while the check fails, so ticks 1 to 121 raise
            // it to 121 and tick 122 stops the stream. Ticks fall at 0.5 s, 1.5 s and so on, so
            // that is about 121.5 s after start.
            this.watchdogTask.timer.cancel();

            new SendCommandTask().execute("pl_stop", null, null, null, null);
            this.watchdogTask.dialogListener.clickListener.fragment.streamSession.stop();

            this.watchdogTask.dialogListener.clickListener.fragment.statusView.setText(this.watchdogTask.dialogListener.clickListener.fragment.getString(R.string.gofull));
            AlertDialog.Builder goFullDialog = new AlertDialog.Builder(this.watchdogTask.dialogListener.clickListener.fragment.context);
            goFullDialog.setIcon(android.R.drawable.presence_busy);
            goFullDialog.setTitle("");
            goFullDialog.setMessage(this.watchdogTask.dialogListener.clickListener.fragment.getString(R.string.gofull));
            goFullDialog.setPositiveButton(R.string.tamam, new MarketLinkListener(this));
            goFullDialog.setNegativeButton(R.string.cancel, new StopDialogListener(this));
            goFullDialog.show();
            return;
        }

        watchdogTask.elapsedSeconds++;
    }
}
