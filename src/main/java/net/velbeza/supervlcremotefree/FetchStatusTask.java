/*
 * Polls the media server's status endpoint in the background and copies the playlist id, volume,
 * playback time and length into static fields of HomeFragment. It then updates HomeFragment's
 * position, volume and filename views on the UI thread. The raw response and the parsed filename
 * are kept in instance fields, so doInBackground must finish before onPostExecute reads them,
 * which AsyncTask guarantees. An instance can run only once, so each poll needs a new task.
 */
package net.velbeza.supervlcremotefree;

import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

class FetchStatusTask extends AsyncTask<String, String, Long> {
    private String statusJson = "";
    private String filename = null;

    @Override
    protected Long doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        // Basic auth with an empty user name, so the password is the only credential;
        // Base64.DEFAULT appends a line break, which is stripped because a header value cannot
        // contain one.
        String authString = ":" + sayfagosterActivity.serverPassword;
        String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.DEFAULT).replace("\n", "");
        String url = "http://" + sayfagosterActivity.serverAddress + "/requests/status.json";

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

            // Stays "" if the request throws, and onPostExecute uses that empty value as its
            // signal to show the warning toast.
            statusJson = result.toString();
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        try
        {
            // Parsing "" throws JSONException, so a failed request leaves every HomeFragment field
            // as it was; a missing key partway through keeps the fields already assigned above it.
            JSONObject status = new JSONObject(statusJson);
            // Saved before overwriting, so previousPlid always holds the id from the poll before
            // this one.
            HomeFragment.previousPlid = HomeFragment.currentPlid;
            HomeFragment.currentPlid = status.getString("currentplid");
            HomeFragment.volume = status.getString("volume");
            HomeFragment.time = Integer.parseInt(status.getString("time"));
            HomeFragment.length = Integer.parseInt(status.getString("length"));
            filename = status.getJSONObject("information")
                                .getJSONObject("category")
                                .getJSONObject("meta")
                                .getString("filename");
        } catch (JSONException e)
        {
            // Missing or invalid status JSON is ignored
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        if (statusJson.isEmpty()) {
            Toast.makeText(HomeFragment.positionView.getContext(), R.string.uyari_parcalama, Toast.LENGTH_SHORT).show();
        }
        // The shown position is the item id minus 4, so currentplid "7" shows "3"; ids below 4
        // give a negative index and leave the view blank.
        int index = Integer.parseInt(HomeFragment.currentPlid) - 4;
        String positionText = "";
        if (index >= 0) {
            positionText = "" + index;
        }
        HomeFragment.positionView.setText(positionText);

        // VLC reports volume on a 0-256 scale
        String volume = HomeFragment.volume == null ? "%" :
                (new DecimalFormat("#.##").format(Math.round(Integer.parseInt(HomeFragment.volume) / 2.56)) + "%");
        // Example: raw volume 128 / 2.56 = 50.0, rounded to 50 and shown as "50%"; a null volume
        // shows only "%".
        HomeFragment.volumeView.setText(volume);

        // Set only when the whole information/category/meta path exists; otherwise the view keeps
        // its previous text.
        if (filename != null)
        {
            HomeFragment.filenameView.setText(filename);
        }
    }
}
