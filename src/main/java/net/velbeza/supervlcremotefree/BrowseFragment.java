package net.velbeza.supervlcremotefree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseFragment extends Fragment implements View.OnClickListener{
    private LinearLayout progressView;
    /**
     * Backing list of the shown adapter; each map holds the URL-encoded path, the server's type
     * string (only dir or file are kept) and the name with four leading spaces. Each finished load
     * replaces it wholesale.
     */
    private ArrayList<HashMap<String, String>> items;
    /**
     * Null until the first load finishes; each load installs a new instance, which the search box
     * then filters.
     */
    private SimpleAdapter adapter;
    /**
     * URL-encoded path of the directory last opened; empty means the level the hom button loads,
     * which the row icons treat specially. It lives on the fragment instance, so it survives a
     * recreated view.
     */
    private String currentPath = "";
    /**
     * When true, files are listed only if their name ends with one of the suffixes in isMediaFile;
     * directories are listed either way. It is read on the background thread during parsing.
     */
    private boolean supportedOnly = true;
    private ListView listView;
    private Context context;

    /**
     * One dialog row: a label and a drawable id that getView puts left of the text. Click handlers
     * pick the action by comparing the label with string resources.
     */
    private class DialogItem {
        private final String label;
        private final int iconRes;

        private DialogItem(String label, Integer iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        /**
         * ArrayAdapter shows each item's toString in the dyalogitem view, so this is the text the
         * dialog row displays.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate( R.layout.layout_browse, container, false);
        context=container.getContext();
        progressView=root.findViewById(R.id.progress);
        items = new ArrayList<HashMap<String, String>>();
        listView = root.findViewById(R.id.folderliste);
        Button supportedButton = root.findViewById(R.id.supp);
        Button allButton = root.findViewById(R.id.all);
        Button homeButton = root.findViewById(R.id.hom);
        supportedButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        // A plain tap opens a directory in place or, for a file, offers play or enqueue. Path and
        // type are read back from the row's views, which the SimpleAdapter filled from the map
        // keys of the same names.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt_path = view.findViewById(R.id.path);
                TextView txt_type = view.findViewById(R.id.type);
                final String path = txt_path.getText().toString();
                final String type = txt_type.getText().toString();
      //////////////////////////////DIRECTORY//////////////////////////
                if (type.trim().equals("dir")) {
                    // Empties the list behind the current adapter before the reload replaces both.
                    items.clear();
                    // The stored path is already URL-encoded, so prefixing = completes the ?dir
                    // query. currentPath is set right after, which is still before onPostExecute
                    // reads it for the icons, since that runs later on this same UI thread.
                    new DirectoryLoadTask().execute("=" + path);
                    currentPath = path;
                }
                ///////////////////////FILE/////////////////////////
                if (type.trim().equals("file")) {
                    // Three choices: play, enqueue and cancel. The click handler matches them by
                    // label, so their order here only sets the display order.
                    final DialogItem[] itemsTxt = {new DialogItem(getString(R.string.addfilplay), android.R.drawable.ic_menu_more), new DialogItem(getString(R.string.addfile), android.R.drawable.ic_menu_add), new DialogItem(getString(R.string.cancel), android.R.drawable.ic_menu_close_clear_cancel),};
                    ListAdapter adapter = new ArrayAdapter<DialogItem>(context, R.layout.alert_dyalog_items, R.id.dyalogitem, itemsTxt) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = view.findViewById(R.id.dyalogitem);
                            textView.setCompoundDrawablesWithIntrinsicBounds(itemsTxt[position].iconRes, 0, 0, 0);
                            // Converts 2 dp to pixels with rounding: at density 3.0, 2*3+0.5 = 6.5
                            // is cast to 6 px; at density 1.5 the result is 3.
                            int dp2 = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
                            textView.setCompoundDrawablePadding(dp2);
                            return view;
                        }
                    };
                    AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                    b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The action is chosen by label text rather than by the index; an
                            // index matching no label falls into the final else and returns.
                            if (itemsTxt[which].label.equals(getString(R.string.addfile))) {
                                new SendCommandTask().execute("in_enqueue", "input", "file:///" + path, null, null);
                            } else if (itemsTxt[which].label.equals(getString(R.string.addfilplay))) {
                                new SendCommandTask().execute("in_play", "input", "file:///" + path, null, null);
                            } else if (itemsTxt[which].label.equals(getString(R.string.cancel))) {
                                dialog.dismiss();
                                return;
                            }else {
                                return;
                            }
                            // Reached only after a play or enqueue command; cancel and unmatched
                            // labels return before it, so the flag is raised only when a command
                            // was sent.
                            PlaylistFragment.needsReload = true;
                        }
                    });
                    b.show();
                }
            }
        });
        // Long-press offers the same file menu as a tap and, for directories, a menu that can also
        // queue or play the whole folder.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt_path = view.findViewById(R.id.path);
                TextView txt_type = view.findViewById(R.id.type);
                final String path = txt_path.getText().toString();
                final String type = txt_type.getText().toString();
                 ///////////////////////DIR/////////////////////////////////
                 if (type.trim().equals("dir")) {
                     // Four choices; opendir repeats the plain-tap directory load and returns
                     // early, so it does not set needsReload.
                     final DialogItem[] itemsTxt = {new DialogItem(getString(R.string.opendir), android.R.drawable.ic_menu_search), new DialogItem(getString(R.string.addirplay), android.R.drawable.ic_menu_more), new DialogItem(getString(R.string.adddir), android.R.drawable.ic_menu_add), new DialogItem(getString(R.string.cancel), android.R.drawable.ic_menu_close_clear_cancel),};
                     ListAdapter adapter = new ArrayAdapter<DialogItem>(context, R.layout.alert_dyalog_items, R.id.dyalogitem, itemsTxt) {
                         @Override
                         public View getView(int position, View convertView, ViewGroup parent) {
                             View view = super.getView(position, convertView, parent);
                             TextView textView = view.findViewById(R.id.dyalogitem);
                             textView.setCompoundDrawablesWithIntrinsicBounds(itemsTxt[position].iconRes, 0, 0, 0);
                             int dp2 = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
                             textView.setCompoundDrawablePadding(dp2);
                             return view;
                         }
                     };
                     AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                     b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             if (itemsTxt[which].label.equals(getString(R.string.opendir))) {
                                 items.clear();
                                 new DirectoryLoadTask().execute("=" + path);
                                 currentPath = path;
                                 return;
                             } else if (itemsTxt[which].label.equals(getString(R.string.adddir))) {
                                 // The directory's own encoded path is sent as the input URI, in
                                 // the same form used for a file.
                                 new SendCommandTask().execute("in_enqueue", "input", "file:///" + path, null, null);
                             } else if (itemsTxt[which].label.equals(getString(R.string.addirplay))) {
                                 new SendCommandTask().execute("in_play", "input", "file:///" + path, null, null);
                             } else if (itemsTxt[which].label.equals(getString(R.string.cancel))) {
                                 dialog.dismiss();
                                 return;
                             } else {
                                 return;
                             }
                             PlaylistFragment.needsReload = true;
                         }
                     });
                     b.show();
                 }

                 //////////////////////////////FILE//////////////////////////
                if (type.trim().equals("file")) {
                    // Same file menu and actions as the plain tap.
                    final DialogItem[] itemsTxt = {new DialogItem(getString(R.string.addfilplay), android.R.drawable.ic_menu_more), new DialogItem(getString(R.string.addfile), android.R.drawable.ic_menu_add), new DialogItem(getString(R.string.cancel), android.R.drawable.ic_menu_close_clear_cancel),};
                    ListAdapter adapter = new ArrayAdapter<DialogItem>(context, R.layout.alert_dyalog_items, R.id.dyalogitem, itemsTxt) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = view.findViewById(R.id.dyalogitem);
                            textView.setCompoundDrawablesWithIntrinsicBounds(itemsTxt[position].iconRes, 0, 0, 0);
                            int dp2 = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
                            textView.setCompoundDrawablePadding(dp2);
                            return view;
                        }
                    };
                    AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                    b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (itemsTxt[which].label.equals(getString(R.string.addfile))) {
                                new SendCommandTask().execute("in_enqueue", "input", "file:///" + path, null, null);
                            } else if (itemsTxt[which].label.equals(getString(R.string.addfilplay))) {
                                new SendCommandTask().execute("in_play", "input", "file:///" + path, null, null);
                            } else if (itemsTxt[which].label.equals(getString(R.string.cancel))) {
                                dialog.dismiss();
                                return;
                            } else {
                                return;
                            }
                            PlaylistFragment.needsReload = true;
                        }
                    });
                    b.show();
                }
                // Returning true consumes the long-press, so the plain item click handler does not
                // also run for it.
                return true;
            }
        });
        // A fragment whose view is recreated keeps currentPath, so it reopens the last directory;
        // otherwise it sends the empty argument, the same request the hom button makes.
        if (!currentPath.trim().equals("")) {
            new DirectoryLoadTask().execute("=" + currentPath);
        } else {
            new DirectoryLoadTask().execute("");
        }
        EditText etText = root.findViewById(R.id.inputSearchbr);
        // The system search icon is scaled to 50 by 50 pixels (not dp) and placed 15 pixels left
        // of the typed text.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_search);
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 50, 50, true));
        etText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        etText.setCompoundDrawablePadding(15);
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first load completes filters nothing, because adapter is
                // still null. Each keystroke runs the adapter's asynchronous filter over its
                // current rows.
                if (BrowseFragment.this.adapter != null) {
                    BrowseFragment.this.adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return root;
    }
    @Override
    public void onClick(View v) {
        // supp and all switch the file filter and reload the same directory; hom clears
        // currentPath and reloads with the empty argument.
        switch (v.getId()) {
            case R.id.supp:
                supportedOnly=true;
                items.clear();
                new DirectoryLoadTask().execute("=" + currentPath);
                break;
            case R.id.all:
                supportedOnly=false;
                items.clear();
                new DirectoryLoadTask().execute("=" + currentPath);
                break;
            case R.id.hom:
                currentPath="";
                items.clear();
                new DirectoryLoadTask().execute("");
                break;
            default:
                break;
        }
    }
  /**
   * Non-static inner task so it can read currentPath, supportedOnly and the views, and install its
   * result on the fragment. doInBackground only fills loadedItems and failed; all view work
   * happens in onPreExecute and onPostExecute.
   */
  @SuppressLint("StaticFieldLeak")
    private class DirectoryLoadTask extends AsyncTask<String, String, Long> {
      // Filled off the UI thread, so the list on screen is not touched until onPostExecute
      private final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<>();
      /**
       * Set by any exception during the request or parsing. Rows added before the error are still
       * installed: if element 5 lacks a name key, those of elements 0 to 4 that passed the filters
       * stay listed.
       */
      private boolean failed;
      /**
       * Receives the display name, not the path. Matching lowercases with Locale.ROOT, so Clip.MKV
       * matches .mkv; with supportedOnly false, every file passes.
       */
      private boolean isMediaFile(String path) {
          final String[] media_suffix={".asf", ".avi", ".bik", ".bin", ".divx", ".drc", ".dv", ".f4v", ".flv", ".gxf", ".iso", ".m1v", ".m2v", ".m2t", ".m2ts", ".m4v", ".mkv", ".mov", ".mp2", ".mp4", ".mpeg", ".mpeg1", ".mpeg2", ".mpeg4", ".mpg", ".mts", ".mtv", ".mxf", ".mxg", ".nuv", ".ogg", ".ogm", ".ogv", ".ogx", ".ps", ".rec", ".rm", ".rmvb", ".rpl", ".thp", ".ts", ".txd", ".vob", ".wmv", ".xesc", ".3ga", ".a52", ".aac", ".ac3", ".ape", ".awb", ".dts", ".flac", ".it", ".m4a", ".m4p", ".mka", ".mlp", ".mod", ".mp1", ".mp2", ".mp3", ".oga", ".ogg", ".oma", ".s3m", ".spx", ".thd", ".tta", ".wav", ".wma", ".wv", ".xm", ".asx", ".b4s", ".cue", ".ifo", ".m3u", ".m3u8", ".pls", ".ram", ".rar", ".sdp", ".vlc", ".xspf", ".zip", ".conf"};
          if (supportedOnly) {
              for (String suffix : media_suffix) {
                  if (path.toLowerCase(Locale.ROOT).endsWith(suffix)) {
                      return true;
                  }
              }
              return false;
          } else {
              return true;
          }
      }
      /**
       * Classifies a name for the row icon. The three loops run in order and each match overwrites
       * type, so a suffix found in several lists takes the later list's value. For song.ogg the
       * video loop sets video, then audio overwrites it, and the playlist list has no .ogg, so it
       * returns audio. Names with no listed suffix stay other.
       */
      private String getFileType(String path) {
          final String[] vlc_video_suffix = {".asf", ".avi", ".bik", ".bin", ".divx", ".drc", ".dv", ".f4v", ".flv", ".gxf", ".iso", ".m1v", ".m2v", ".m2t", ".m2ts", ".m4v", ".mkv", ".mov", ".mp2", ".mp4", ".mpeg", ".mpeg1", ".mpeg2", ".mpeg4", ".mpg", ".mts", ".mtv", ".mxf", ".mxg", ".nuv", ".ogg", ".ogm", ".ogv", ".ogx", ".ps", ".rec", ".rm", ".rmvb", ".rpl", ".thp", ".ts", ".txd", ".vob", ".wmv", ".xesc"};
          final String[] vlc_audio_suffix = {".3ga", ".a52", ".aac", ".ac3", ".ape", ".awb", ".dts", ".flac", ".it", ".m4a", ".m4p", ".mka", ".mlp", ".mod", ".mp1", ".mp2", ".mp3", ".oga", ".ogg", ".oma", ".s3m", ".spx", ".thd", ".tta", ".wav", ".wma", ".wv", ".xm"};
          final String[] vlc_playlist_suffix = {".asx", ".b4s", ".cue", ".ifo", ".m3u", ".m3u8", ".pls", ".ram", ".rar", ".sdp", ".vlc", ".xspf", ".zip", ".conf"};

          String type = "other";

          for (String suffix : vlc_video_suffix) {
              if (path.toLowerCase(Locale.ROOT).endsWith(suffix)) {
                  type = "video";
                  break;
              }
          }

          for (String suffix : vlc_audio_suffix) {
              if (path.toLowerCase(Locale.ROOT).endsWith(suffix)) {
                  type = "audio";
                  break;
              }
          }

          for (String suffix : vlc_playlist_suffix) {
              if (path.toLowerCase(Locale.ROOT).endsWith(suffix)) {
                  type = "pllist";
                  break;
              }
          }
          return type;
      }
            @Override
            protected Long doInBackground(String... strings) {
                // Basic authorization with an empty user name and the stored password.
                // Base64.DEFAULT wraps lines and appends a newline, so newlines are removed to
                // keep the header on one line.
                String authString = ":" + sayfagosterActivity.serverPassword;
                byte[] encodeValue = authString.getBytes();
                String authStringEnc = Base64.encodeToString(encodeValue, Base64.DEFAULT).replace("\n", "");
                // The argument is appended raw after dir: = plus an encoded path gives
                // ?dir=C:/My%20Films, and an empty argument leaves ?dir with no value.
                String url = "http://" + sayfagosterActivity.serverAddress + "/requests/browse.json?dir" + strings[0];
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    // HttpURLConnection throws here for error statuses such as a rejected
                    // password, which lands in the catch and sets failed.
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    String response = sb.toString();
                    // Expects a top-level object whose element array holds objects with type, name
                    // and path strings; a missing key throws JSONException and ends the loop.
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray ja = jsonResponse.getJSONArray("element");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String type = jo.getString("type");
                        String name = jo.getString("name");
                        // Turns the server path into a URL-safe string that still reads as a path:
                        // backslashes become slashes, then the string is form-encoded and spaces,
                        // slashes and colons are restored. C:\My Films gives C:/My Films, then
                        // C%3A%2FMy+Films, then C:/My%20Films.
                        String path = URLEncoder.encode(jo.getString("path").replace("\\", "/"), "UTF-8").replace("+", "%20").replace("%2F", "/").replace("%3A", ":");
                        // Directories are always kept, including any .. entry the icon code looks
                        // for; entries whose type is neither dir nor file are dropped.
                        if (type.trim().equals("dir")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("path", path);
                            map.put("type", type);
                            // The four spaces indent the text; every later check on name or type
                            // trims before comparing.
                            map.put("name", "    " + name);
                            loadedItems.add(map);
                        }
                        // Files are filtered by name through isMediaFile, so the value
                        // supportedOnly holds while this runs decides.
                        if (type.trim().equals("file") && isMediaFile(name)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("path", path);
                            map.put("type", type);
                            map.put("name", "    " + name);
                            loadedItems.add(map);
                        }
                    }
                } catch (Exception e) {
                    failed = true;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // The Long result is unused; success is signalled through failed instead.
                return null;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // The failure toast is shown, but the list is still replaced, possibly with an
                // empty one, and the progress view is hidden.
                if (failed) {
                    Toast.makeText(context, R.string.uyari_parcalama, Toast.LENGTH_SHORT).show();
                }
                // items now refers to this task's list, so the next items.clear() empties the list
                // this adapter shows.
                items = loadedItems;
                // requireContext needs the fragment still attached when the load finishes. Rows
                // bind the path, type and name keys to the matching views, and getView then picks
                // the icon from the bound text.
                adapter = new SimpleAdapter(requireContext(), items, R.layout.list_folder, new String[]{"path", "type", "name"}, new int[]{R.id.path, R.id.type, R.id.name}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        ImageView imageView = view.findViewById(R.id.folderlist_img);
                        TextView textView = view.findViewById(R.id.type);
                        TextView nameView = view.findViewById(R.id.name);
                        String type = textView.getText().toString();
                        String name = nameView.getText().toString();
                        if (type.trim().equals("dir")) {
                            // Name is compared trimmed because of the four-space indent; any ..
                            // row gets the back icon at whatever level is shown.
                            if (name.trim().equals("..")) {
                                imageView.setImageResource(R.drawable.back);
                            } else if (!currentPath.trim().equals("")) {
                                imageView.setImageResource(R.drawable.folder);
                            } else {
                                imageView.setImageResource(R.drawable.hdd);

                            }
                        } else if (type.trim().equals("file")) {
                            // getFileType receives the indented name; the leading spaces do not
                            // affect its suffix checks.
                            switch (getFileType(name).trim()) {
                                case "video":
                                    imageView.setImageResource(R.drawable.video);
                                    break;
                                case "audio":
                                    imageView.setImageResource(R.drawable.audio);
                                    break;
                                case "pllist":
                                    imageView.setImageResource(R.drawable.vlcpllist);
                                    break;
                                default:
                                    imageView.setImageResource(R.drawable.other);
                                    break;
                            }
                        }
                        return view;
                    }
                };
                // Installing the new adapter and then reversing onPreExecute's visibility change
                // shows the loaded rows.
                listView.setAdapter(adapter);
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the progress view in place of the list until onPostExecute reverses both.
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
