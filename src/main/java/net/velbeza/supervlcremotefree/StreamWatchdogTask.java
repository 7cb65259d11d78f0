/*
 * Runs once per tick on the Timer's own thread and only posts a new WatchdogRunnable to the
 * handler, so elapsedSeconds is read and raised on the handler's thread.
 */
package net.velbeza.supervlcremotefree;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

class StreamWatchdogTask extends TimerTask {
    final Handler handler;
    final StreamDialogListener dialogListener;
    final Timer timer;
    Integer elapsedSeconds = 0;

    StreamWatchdogTask(StreamDialogListener streamDialogListener, Handler handler, Timer timer) {
        this.dialogListener = streamDialogListener;
        this.handler = handler;
        this.timer = timer;
    }

    public void run() {
        this.handler.post(new WatchdogRunnable(this));
    }
}
