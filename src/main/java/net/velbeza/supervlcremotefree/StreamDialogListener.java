/*
 * Acts on the choice made in the dialog opened for a media file, matching the chosen item's text
 * against localized strings. Starting replaces the fragment's stream session with one for the
 * file. If that session is initialized, it starts it, tells VLC to play its URL, updates the
 * status line, flags the playlist for reload and schedules StreamWatchdogTask. Cancelling
 * dismisses the dialog.
 */
package net.velbeza.supervlcremotefree;

import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;
import java.util.Timer;

class StreamDialogListener implements DialogInterface.OnClickListener {
    final FileItemClickListener clickListener;
    final LocalFilesFragment.DialogItem[] items;
    final File file;

    StreamDialogListener(FileItemClickListener clickListener, LocalFilesFragment.DialogItem[] items, File file) {
        this.clickListener = clickListener;
        this.items = items;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.items[which].name.equals(this.clickListener.fragment.getString(R.string.startstream))) {

            new SendCommandTask().execute("pl_stop", null, null, null, null); // stops any stream before start
            if (this.clickListener.fragment.streamSession != null) {
                this.clickListener.fragment.streamSession.stop(); // stops server too (if running) // İkinci kez başlatmayı deneyince de çalıştır.
            }


            this.clickListener.fragment.streamSession = new StreamSession(file);
            // The host is the first non-loopback IPv4 address from getLocalIp, or null if none is
            // found.
            this.clickListener.fragment.streamSession.setHost(this.clickListener.fragment.getLocalIp());


/** Start server part **/

            // make sure server is proper initialized
            if ((this.clickListener.fragment.streamSession != null) && this.clickListener.fragment.streamSession.isInitialized()) {
                // start server
                this.clickListener.fragment.streamSession.start();


                this.clickListener.fragment.statusText = this.file.getName() + ": " + this.clickListener.fragment.getString(R.string.streaming);
                this.clickListener.fragment.statusView.setText(this.clickListener.fragment.statusText);


                // send VLC the command to start streaming
                new SendCommandTask().execute("in_play", "input", this.clickListener.fragment.streamSession.getUrl(), null, null);

                PlaylistFragment.needsReload = true;

                // The Handler binds to the looper of the thread running this dialog click.
                // Watchdog work posted to it therefore runs there, not on the Timer thread.
                final Handler handler = new Handler();
                Timer timer = new Timer();

                // The first tick comes after 500 ms, then one every second, until WatchdogRunnable
                // cancels the timer.
                timer.schedule(new StreamWatchdogTask(this, handler, timer), 500L, 1000L);

            }

/** end server part **/


        } else if (this.items[which].name.equals(this.clickListener.fragment.getString(R.string.cancel))) {
            dialog.dismiss();
        }
    }
}
