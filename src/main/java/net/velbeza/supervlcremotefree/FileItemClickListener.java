/*
 * Handles a tap on a file list row by reading the row's name and path back out of its text views.
 * Folders, and the ".." row, are reloaded into the owning fragment after its list is cleared, and
 * a folder that can't be read shows a dialog instead. Any other row opens a two-choice dialog
 * whose selection goes to StreamDialogListener.
 */
package net.velbeza.supervlcremotefree;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final LocalFilesFragment fragment;

    FileItemClickListener(LocalFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
        String path = ((TextView) view.findViewById(R.id.path)).getText().toString();
        // java.io.File drops the trailing slash, so getName is the last path part; a ".." row
        // whose path is "/" gives "//", which becomes "/" with an empty name.
        File dir = new File(path + "/");

        if (dir.isDirectory() || name.equals("..")) {
            // An empty name means the filesystem root was reached, so the list goes back to
            // external storage instead of showing "/".
            if (dir.getName().equals("")) {
                if (fragment.fileList != null) {
                    fragment.fileList.clear();
                }
                fragment.loadDirectory(Environment.getExternalStorageDirectory().toString());
            } else {
                if (!dir.canRead()) {
                    AlertDialog.Builder unreadableDialog = new AlertDialog.Builder(fragment.context);
                    unreadableDialog.setIcon(android.R.drawable.presence_busy);
                    unreadableDialog.setTitle("(" + dir.getName() + ") " + fragment.getString(R.string.klasokunamadi));
                    unreadableDialog.setPositiveButton(R.string.tamam, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    unreadableDialog.show();

                    // Returning here leaves the current listing and fileList as they are.
                    return;
                } else {
                    // loadDirectory only appends, so the old rows are removed first.
                    if (fragment.fileList != null) {
                        fragment.fileList.clear();
                    }
                    fragment.loadDirectory(path + "/");
                }
            }
        } else {
            // StreamDialogListener tells these options apart by their localized text, so these
            // strings must match the ones it checks.
            LocalFilesFragment.DialogItem[] items = {fragment.new DialogItem(fragment.getString(R.string.startstream), android.R.drawable.ic_menu_more),
                    fragment.new DialogItem(fragment.getString(R.string.cancel), android.R.drawable.ic_menu_close_clear_cancel)
            };


            FileItemAdapter adapter = new FileItemAdapter(this, fragment.context,
                    R.layout.alert_dyalog_items,
                    R.id.dyalogitem,
                    items,
                    items);

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);

            builder.setAdapter(adapter, new StreamDialogListener(this, items, dir));

            builder.show();
        }
    }
}
