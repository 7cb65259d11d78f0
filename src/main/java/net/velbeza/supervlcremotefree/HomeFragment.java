/*
 * Builds the remote's home page: it keeps the position, volume and file name views in static
 * fields, sends every button to one click handler, and starts one FetchStatusTask each time the
 * view is made. The click handler turns each button into one VLC command run by SendCommandTask.
 * Because the fields are static, they point at the views of the page created last.
 */
package net.velbeza.supervlcremotefree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment implements View.OnClickListener {
    // Written by FetchStatusTask; "-1" is VLC's plid when nothing plays
    static String previousPlid, currentPlid = "-1", volume;
    static int time, length;
    static TextView positionView, volumeView, filenameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_home, container, false);
        positionView = view.findViewById(R.id.position);
        volumeView = view.findViewById(R.id.volume);
        filenameView = view.findViewById(R.id.filename);

        // Each id must exist in layout_home, since a missing view makes findViewById return null
        // and setOnClickListener throw.
        int[] buttons = {R.id.previous, R.id.pause, R.id.stop, R.id.next, R.id.voldown, R.id.volup};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }

        new FetchStatusTask().execute();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                // Five arguments: the command, then optional slots that stay null here; the volume
                // case fills a name and value pair, which reaches VLC as command=volume&val=%2B20.
                new SendCommandTask().execute("pl_previous", null, null, null, null);
                break;
            case R.id.pause:
                new SendCommandTask().execute("pl_pause", null, null, null, null);
                break;
            case R.id.stop:
                new SendCommandTask().execute("pl_stop", null, null, null, null);
                break;
            case R.id.next:
                new SendCommandTask().execute("pl_next", null, null, null, null);
                break;
            case R.id.voldown:
                // Steps of 20 on VLC's volume scale, where 256 shows as 100%, so each press moves
                // about 8%.
                new SendCommandTask().execute("volume", "val", "-20", null, null);
                break;
            case R.id.volup:
                new SendCommandTask().execute("volume", "val", "+20", null, null);
                break;
        }
    }
}
