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
            this.watchdogTask.timer.cancel();

            new SendCommandTask().execute("pl_stop", null, null, null, null);
            this.watchdogTask.dialogListener.clickListener.fragment.streamSession.stop();

            this.watchdogTask.dialogListener.clickListener.fragment.statusView.setText(this.watchdogTask.dialogListener.clickListener.fragment.getString(R.string.gofull));
            AlertDialog.Builder permdigBuilder2 = new AlertDialog.Builder(this.watchdogTask.dialogListener.clickListener.fragment.context);
            permdigBuilder2.setIcon(android.R.drawable.presence_busy);
            permdigBuilder2.setTitle("");
            permdigBuilder2.setMessage(this.watchdogTask.dialogListener.clickListener.fragment.getString(R.string.gofull));
            permdigBuilder2.setPositiveButton(R.string.tamam, new MarketLinkListener(this));
            permdigBuilder2.setNegativeButton(R.string.cancel, new StopDialogListener(this));
            permdigBuilder2.show();
            return;
        }

        watchdogTask.elapsedSeconds++;
    }
}
