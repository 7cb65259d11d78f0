/*
 * Shows a browsable list of folders and media files on device storage, and starts, stops and
 * reports the streaming of a chosen file. loadDirectory fills the shared fileList and builds a new
 * SimpleAdapter over it. It is called from view creation, the permission result, the home button
 * and FileItemClickListener, each of which clears the list first or starts with a fresh one. The
 * statusText, streamSession and context fields are read and written by the dialog and watchdog
 * classes, so they are shared across those callbacks while the fragment lives.
 */
package net.velbeza.supervlcremotefree;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

public class LocalFilesFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts at the external storage root and is updated by each loadDirectory call, so a
     * recreated view reopens the last folder.
     */
    private String currentPath = Environment.getExternalStorageDirectory().toString();

    private SimpleAdapter adapter;
    /**
     * Each row is a map with "name" and "path" keys. The adapter binds them to the R.id.name and
     * R.id.path views, which FileItemClickListener reads back.
     */
    ArrayList<HashMap<String, String>> fileList;
    TextView statusView;
    private ListView listView;
    /**
     * Held on the fragment, so onCreateView can restore the streaming status after the view is
     * rebuilt; null means R.string.stopped is shown.
     */
    String statusText = null;
    private LinearLayout progressView;
    Context context;
    StreamSession streamSession;

    /**
     * A non-static inner class, so it is created as fragment.new DialogItem; toString returns the
     * name, which ArrayAdapter shows as the row text.
     */
    class DialogItem {
        final String name;
        final int iconRes;

        /**
         * res is unboxed into an int, so a null value throws.
         */
        DialogItem(String name, Integer res) {
            this.name = name;
            this.iconRes = res;
        }

        public String toString() {
            return this.name;
        }
    }


    /**
     * Appends rows for path to fileList without clearing it, then replaces the list adapter. At
     * the storage root, with or without a trailing slash, the other readable volumes come first,
     * then folders and media files in listFiles order. Elsewhere a ".." row for the parent comes
     * first. If path is missing or is not a folder, no adapter is built.
     */
    void loadDirectory(String path) {
        progressView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        currentPath = path;

        HashMap<String, String> data;
        String externalStoragePath = Environment.getExternalStorageDirectory().toString();

        File parentDir = new File(path);

        // at the storage root, also list the other readable volumes under /storage/
        if (path.equals(externalStoragePath) || path.equals(externalStoragePath + "/")) {
            File root = new File("/storage/");
            File[] volumes = root.listFiles();
            // A null listing, as when /storage can't be read, is treated as empty.
            for (File f: volumes == null ? new File[0] : volumes) {
                // The primary storage folder is skipped by a case-insensitive path match. Every
                // other readable folder gets the fixed name "Removable Storage", which getView
                // also matches on.
                if (f.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                } else {
                    if (f.isDirectory() && f.canRead()) {
                        data = new HashMap<String, String>();
                        data.put("name", "Removable Storage");
                        data.put("path", f.getAbsolutePath());
                        fileList.add(data);
                    }
                }
            }
        }

        if (parentDir.exists() && parentDir.isDirectory()) {
            File[] list = parentDir.listFiles();

            // There is no ".." row at the storage root, and none for a folder without a parent.
            if (!(path.equals(externalStoragePath) || path.equals(externalStoragePath + "/"))) {
                if (parentDir.getParent() != null) {
                    data = new HashMap<String, String>();
                    data.put("name", "..");
                    data.put("path", "" + parentDir.getParent());
                    fileList.add(data);
                }
            }

            if (list != null) {
                for (File file : list) {
                    // Unreadable entries are skipped, and readable files are kept only if
                    // isMediaFile accepts the name.
                    if (file.canRead()) {
                        if (file.isDirectory()) {
                            data = new HashMap<String, String>();
                            data.put("name", file.getName());
                            data.put("path", file.getPath());
                            fileList.add(data);
                        }

                        if (file.isFile() && isMediaFile(file.getName())) {
                            data = new HashMap<String, String>();
                            data.put("name", file.getName());
                            data.put("path", file.getPath());
                            fileList.add(data);
                        }

                    }
                }
            }

            // A new adapter is built on each load, and the search box filters whichever adapter is
            // current.
            this.adapter = new SimpleAdapter(requireContext(), fileList, R.layout.list_phone, new String[]{"name", "path"}, new int[]{R.id.name, R.id.path}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView nameTxt = view.findViewById(R.id.name);
                    ImageView icon = view.findViewById(R.id.folderlist_img);
                    String fullPath = ((TextView) view.findViewById(R.id.path)).getText().toString();
                    String folderName = nameTxt.getText().toString();
                    File f = new File(fullPath);
                    int folderIcon;

                    // Rows are told apart by checking the disk again. A folder gets the back icon
                    // for "..", the tinted card icon for "Removable Storage", or else the folder
                    // icon; anything else gets the playlist icon.
                    if (f.isDirectory()) {
                        if (folderName.trim().equals("..")) {
                            folderIcon = R.drawable.back;
                        } else if (folderName.trim().equals("Removable Storage")) {
                            folderIcon = android.R.drawable.stat_notify_sdcard_usb;
                            icon.setImageResource(folderIcon);
                            icon.setColorFilter(getResources().getColor(R.color.sdcard));
                            // Returns early because the icon and its tint are already set.
                            return view;
                        } else {
                            folderIcon = R.drawable.folder;
                        }
                    } else {
                        folderIcon = R.drawable.vlcpllist;
                    }

                    icon.setImageResource(folderIcon);

                    return view;
                }
            };
            listView.setAdapter(adapter);
        }
        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private boolean isMediaFile(String fileName) {
        // A case-insensitive suffix check using Locale.ROOT: "Clip.MP4" becomes "clip.mp4" and
        // matches ".mp4", while "notes.txt" matches nothing and gives false.
        boolean isMedia = false;

        String[] supportedExts = new String[] {".mp4",
                ".m4a",
                ".m4v",
                ".avi",
                ".ogg",
                ".ogv",
                ".3gp",
                ".webm",
                ".mov",
                ".flv",
                ".mp3",
        };

        for (String s: supportedExts) {
            if (fileName.toLowerCase(Locale.ROOT).endsWith(s)) {
                isMedia = true;
            }
        }

        return isMedia;
    }

/** get local ip address function **/
    final String getLocalIp() {
        // Returns the first non-loopback IPv4 address found while walking the interfaces in
        // enumeration order. It gives null when there is none or when any exception is thrown.
        // StreamDialogListener passes the result to the stream session's setHost.
        String ip = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        ip = addr.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_phone, container, false);

        // Taken from the container and later used by the dialogs the listener classes build.
        context = container.getContext();

        this.progressView = root.findViewById(R.id.progress);

        // A fresh list for each new view, so the first load needs no clearing.
        this.fileList = new ArrayList<>();

        this.listView = root.findViewById(R.id.phonelist);
        this.statusView = root.findViewById(R.id.status);

        Button buttonhome = root.findViewById(R.id.homph);
        Button buttonstop = root.findViewById(R.id.stopButton);

        buttonhome.setOnClickListener(this);
        buttonstop.setOnClickListener(this);


        // Request code 5 must match the check in onRequestPermissionsResult. Until permission is
        // granted nothing is loaded, and a denial leaves the list empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            loadDirectory(this.currentPath);
        }

        listView.setOnItemClickListener(new FileItemClickListener(this));

        if (statusText != null) {
            statusView.setText(statusText);
        } else {
            statusView.setText(R.string.stopped);
        }


        final EditText searchbox = root.findViewById(R.id.inputSearchph);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                android.R.drawable.ic_menu_search);
        // The system search icon is decoded and scaled to 50 x 50 pixels before it is used as the
        // box's left drawable.
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 50, 50, true));

        searchbox.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        searchbox.setCompoundDrawablePadding(15);

        searchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // adapter stays null until a load has built one, so typing before then does
                // nothing.
                if (adapter != null) adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 5) {

            // Only a grant of this single permission loads the folder; a denial or any other
            // result does nothing.
            if (permissions.length == 1 &&
                    permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadDirectory(this.currentPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homph:

                // Home clears the list and reloads the storage root, the same reset
                // FileItemClickListener does when it reaches the filesystem root.
                if (fileList != null) {
                    fileList.clear();
                }
                loadDirectory(Environment.getExternalStorageDirectory().toString());
                break;
            case R.id.stopButton:
                // Sends pl_stop through SendCommandTask, then stops the local session; the status
                // only changes when a session exists.
                new SendCommandTask().execute("pl_stop", null, null, null, null);
                if (streamSession != null) {
                    streamSession.stop();
                    statusText = getString(R.string.stopped);
                    statusView.setText(statusText);
                }
        }
    }



}
