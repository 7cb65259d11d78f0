/*
 * Shows the server's playlist in a filterable list and sends playlist commands through
 * SendCommandTask. LoadPlaylistTask downloads playlist.json, flattens the children of its first
 * node into name/id maps, and binds them through a new SimpleAdapter. Each action that changes the
 * playlist clears the list and starts a fresh load. Other screens request a reload by setting the
 * static needsReload flag, which is honoured on the next onResume. A tap plays an item by id. A
 * long press and the clear button open icon menus, and the chosen entry is found by comparing its
 * title with string resources.
 */
package net.velbeza.supervlcremotefree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so any class can request a reload; onResume reads it and resets it after starting
     * the load.
     */
    static boolean needsReload;
    private Button numericButton, azButton;
    /**
     * Each sort button alternates between state 2 (sends sort flag "1") and state 1 (sends "0");
     * the initial state 0 behaves like 1, so the first press always sends "1".
     */
    private int numericSortState = 0, azSortState;

    private LinearLayout progressLayout;
    private ListView playlistView;
    private ArrayList<HashMap<String, String>> playlistItems;
    private Context context;
    private SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_playlist, container, false);
        // Taken from the container, so the fragment must be inflated into a non-null parent.
        context = container.getContext();
        progressLayout = view.findViewById(R.id.progress);
        azButton = view.findViewById(R.id.az);
        numericButton = view.findViewById(R.id.a09);
        Button rand = view.findViewById(R.id.rand);
        Button clear = view.findViewById(R.id.xxx);

        azButton.setOnClickListener(this);
        numericButton.setOnClickListener(this);
        rand.setOnClickListener(this);
        clear.setOnClickListener(this);

        playlistItems = new ArrayList<>();
        playlistView = view.findViewById(R.id.radyoliste);
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adres view holds the raw playlist id bound from the "adres" key, not the
                // shifted number shown to the user; the two trailing nulls leave out
                // SendCommandTask's second parameter pair.
                String address = ((TextView) view.findViewById(R.id.adres)).getText().toString();
                new SendCommandTask().execute("pl_play", "id", address, null, null);
            }
        });

        playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final String address = ((TextView) view.findViewById(R.id.adres)).getText().toString();
                // The dialog handler identifies the choice by comparing titles with string
                // resources, so the titles must be distinct.
                final MenuItem[] menuItems = new MenuItem[]{
                        new MenuItem(getString(R.string.play), android.R.drawable.ic_menu_more),
                        new MenuItem(getString(R.string.remove), android.R.drawable.ic_menu_revert),
                        new MenuItem(getString(R.string.clear), android.R.drawable.ic_menu_delete),
                        new MenuItem(getString(R.string.cancel), android.R.drawable.ic_menu_close_clear_cancel)
                };

                // ArrayAdapter fills the text from MenuItem.toString, which returns the title, and
                // getView adds the icon to the left of it.
                ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(context, R.layout.alert_dyalog_items, R.id.dyalogitem, menuItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = view.findViewById(R.id.dyalogitem);
                        textView.setCompoundDrawablesWithIntrinsicBounds(menuItems[position].iconRes, 0, 0, 0);

                        // Add margin between image and text (support various screen densities)
                        int dp2 = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
                        // Example: at density 1.5, 2 * 1.5 + 0.5 = 3.5, which truncates to 3 px;
                        // the 0.5 makes the cast round to nearest.
                        textView.setCompoundDrawablePadding(dp2);

                        return view;
                    }
                };

                new AlertDialog.Builder(requireContext())
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each branch sends its command and then reloads; Cancel only
                                // closes the dialog.
                                if (menuItems[which].title.equals(getString(R.string.play))) {
                                    new SendCommandTask().execute("pl_play", "id", address, null, null);
                                } else if (menuItems[which].title.equals(getString(R.string.remove))) {
                                    new SendCommandTask().execute("pl_delete", "id", address, null, null);
                                    // The list is cleared before the reload, and onPostExecute
                                    // then swaps in the freshly loaded list.
                                    playlistItems.clear();
                                    new LoadPlaylistTask().execute();
                                } else if (menuItems[which].title.equals(getString(R.string.clear))) {
                                    new SendCommandTask().execute("pl_empty", null, null, null, null);
                                    playlistItems.clear();
                                    new LoadPlaylistTask().execute();
                                } else if (menuItems[which].title.equals(getString(R.string.cancel))) {
                                    dialog.dismiss();
                                }
                            }

                        })
                        .show();

                return true;
            }
        });

        // Initial load; until it finishes, adapter is null and the list has nothing bound.
        new LoadPlaylistTask().execute();

        EditText inputSearch= view.findViewById(R.id.inputSearchpl);
        // The search icon is scaled to a fixed 50x50 pixels, regardless of screen density.
        Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(),android.R.drawable.ic_menu_search);
        BitmapDrawable bmd = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmapOrg,50,50,true));
        inputSearch.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
        inputSearch.setCompoundDrawablePadding(15);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(adapter!=null){
                    // Typing before the first load completes is ignored, because no adapter exists
                    // yet to filter.
                    PlaylistFragment.this.adapter.getFilter().filter(cs);
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs one reload per request, then clears the flag so later resumes do not reload again.
        if (needsReload) {
            new LoadPlaylistTask().execute();
            needsReload = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.az:
                // Sorts by title; the flag sent alternates with each press and matches the A-Z or
                // Z-A label shown.
                if (azSortState == 0 || azSortState == 1) {
                    azSortState = 2;
                    azButton.setText(R.string.buton_az);
                    new SendCommandTask().execute("pl_sort", "id", "1", "val", "title");
                } else if (azSortState == 2) {
                    azSortState = 1;
                    azButton.setText(R.string.buton_za);
                    new SendCommandTask().execute("pl_sort", "id", "0", "val", "title");
                }
                // Only one sort applies at a time, so the other button's label returns to its
                // default.
                numericButton.setText(R.string.buton_09_def);
                playlistItems.clear();
                new LoadPlaylistTask().execute();
                break;

            case R.id.a09:
                // Same toggle as the title sort, but it sorts by item id and keeps its own state.
                if (numericSortState == 0 || numericSortState == 1) {
                    numericSortState = 2;
                    numericButton.setText(R.string.buton_09);
                    new SendCommandTask().execute("pl_sort", "id", "1", "val", "id");
                } else if (numericSortState == 2) {
                    numericSortState = 1;
                    numericButton.setText(R.string.buton_90);
                    new SendCommandTask().execute("pl_sort", "id", "0", "val", "id");
                }

                azButton.setText(R.string.buton_az_def);
                playlistItems.clear();
                new LoadPlaylistTask().execute();
                break;

            case R.id.rand:
                // Random order resets both labels but leaves both sort states unchanged, so the
                // next sort press continues from its last state.
                new SendCommandTask().execute("pl_sort", "id", "0", "val", "random");
                azButton.setText(R.string.buton_az_def);
                numericButton.setText(R.string.buton_09_def);
                playlistItems.clear();
                new LoadPlaylistTask().execute();
                break;

            case R.id.xxx:
                // Only two entries here, so the clear action always goes through this confirmation
                // menu.
                final MenuItem[] menuItems = new MenuItem[]{
                        new MenuItem(getString(R.string.clear), android.R.drawable.ic_menu_delete),
                        new MenuItem(getString(R.string.cancel), android.R.drawable.ic_menu_close_clear_cancel)
                };

                ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(context, R.layout.alert_dyalog_items, R.id.dyalogitem, menuItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = view.findViewById(R.id.dyalogitem);
                        textView.setCompoundDrawablesWithIntrinsicBounds(menuItems[position].iconRes, 0, 0, 0);

                        // Add margin between image and text (support various screen densities)
                        int dp2 = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
                        textView.setCompoundDrawablePadding(dp2);

                        return view;
                    }
                };

                new AlertDialog.Builder(requireContext())
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (menuItems[which].title.equals(getString(R.string.clear))) {
                                    new SendCommandTask().execute("pl_empty", null, null, null, null);
                                    playlistItems.clear();
                                    new LoadPlaylistTask().execute();
                                } else if (menuItems[which].title.equals(getString(R.string.cancel))) {
                                    dialog.dismiss();
                                }
                            }

                        })
                        .show();

                break;
        }
    }

    /**
     * An inner class, so it reads and writes the fragment's views and fields directly; the lint
     * warning about holding the fragment is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPlaylistTask extends AsyncTask<String, String, Long> {
        // Filled off the UI thread, so the list on screen is not touched until onPostExecute
        private final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<>();
        /**
         * Set on any exception, whether from the network or from JSON parsing; items added before
         * the failure stay in loadedItems.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String authString = ":" + sayfagosterActivity.serverPassword;
            // Same empty-user Basic auth as the other requests, with the line break from
            // Base64.DEFAULT removed.
            String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.DEFAULT).replace("\n", "");
            String url = "http://" + sayfagosterActivity.serverAddress + "/requests/playlist.json";

            try {
                URL urlToRequest = new URL(url);
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder result = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append('\n');
                }

                JSONObject status = new JSONObject(result.toString());
                // Only the children of the first top-level node are read; other nodes are ignored.
                JSONArray items = status.getJSONArray("children")
                        .getJSONObject(0)
                        .getJSONArray("children");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // Shown number is the playlist item id offset by 4
                    int index = (Integer.parseInt(json.getString("id")) - 4);
                    // Example: id "9" named "Song" shows " 5 - Song", while "adres" keeps the raw
                    // "9" that commands send back.
                    map.put("name", " " + index + " - " + json.getString("name"));
                    map.put("adres", json.getString("id"));
                    loadedItems.add(map);
                }
            } catch (Exception e) {
                // Failure is reported in onPostExecute on the UI thread, because a toast cannot be
                // shown from this background thread.
                failed = true;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            if (failed) {
                Toast.makeText(context, R.string.uyari_parcalama, Toast.LENGTH_SHORT).show();
            }
            // The list reference is swapped for the loaded one. A new adapter is built each time,
            // so text already in the search box is not applied until it changes again.
            playlistItems = loadedItems;
            // requireContext throws if the fragment is no longer attached when the load finishes.
            adapter = new SimpleAdapter(requireContext(), playlistItems,
                    R.layout.list_item, new String[]{"name", "adres"},
                    new int[]{R.id.name, R.id.adres});
            playlistView.setAdapter(adapter);
            progressLayout.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        }
    }

    private class MenuItem {
        private final String title;
        private final int iconRes;

        /**
         * The boxed Integer is unboxed into the int field.
         */
        private MenuItem(String title, Integer iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        @Override
        public String toString() {
            // ArrayAdapter displays this value, so it is the label shown in the menu.
            return title;
        }
    }
}
