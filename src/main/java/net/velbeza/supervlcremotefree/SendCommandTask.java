/*
 * Sends one command to the server's status endpoint as query parameters with Basic auth, ignoring
 * the response and any error. After it finishes, a timer starts a FetchStatusTask 300 ms later so
 * the home screen picks up the new state. Callers always pass five strings: the command, then two
 * optional name/value pairs.
 */
package net.velbeza.supervlcremotefree;

import android.os.AsyncTask;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

class SendCommandTask extends AsyncTask<String, String, Long> {
    @Override
    protected Long doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        String authString = ":" + sayfagosterActivity.serverPassword;
        String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.DEFAULT).replace("\n", "");
        String url = "http://" + sayfagosterActivity.serverAddress + "/requests/status.json";

        try {
            // Example: ("pl_sort", "id", "0", "val", "random") builds
            // ?command=pl_sort&id=0&val=random. Only the first value is URL-encoded, so the second
            // must already be safe in a URL.
            if (params[0] != null) {
                url += "?command=" + params[0];
            }
            if (params[1] != null) {
                url += "&" + params[1] + "=" + URLEncoder.encode(params[2], "utf-8");
            }
            if (params[3] != null) {
                url += "&" + params[3] + "=" + params[4];
            }

            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            // Opening the input stream sends the request and waits for the response; the body
            // itself is never read.
            urlConnection.getInputStream();
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        Timer timer = new Timer();
        // Runs on the Timer's own thread after 300 ms and starts a new FetchStatusTask, because a
        // task instance can execute only once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new FetchStatusTask().execute();
                // ends the timer's thread once its one task has run
                timer.cancel();
            }
        }, 300);
    }
}
