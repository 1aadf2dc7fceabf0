/*
 * Fetches the update status on a background thread and parses the reply as a SyncRequest with
 * Gson. It sends a plain GET to the given URL, or a POST with a JSON UpdateRequest body when the
 * task is built with full set. onPostExecute passes the result to the listener's onStatus, with an
 * empty SyncRequest in place of a failed one. A cancelled task instead reports onFinished(null).
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.model.SyncRequest;
import app.model.UpdateRequest;
import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.R;

public class CheckUpdateTask extends AsyncTask<String, Void, SyncRequest> {

    public Context context;
    public DownloadListener callback;
    /**
     * Taken from the constructor's full argument. It selects POST with a JSON body instead of a
     * bare GET.
     */
    public boolean post;

    public CheckUpdateTask(Context context, boolean full, DownloadListener callback){
        this.context=context;
        this.post = full;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public SyncRequest doInBackground(String... urls) {
        SyncRequest response;
        Gson converter = new Gson();
        HttpsURLConnection conn= null;
        InputStream inm = null;

        try {
            URL url = new URL(urls[0]);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod(this.post ? "POST" : "GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(25000);
            if(this.post) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                // The request body carries the fixed value 3 and the app's locale string resource.
                UpdateRequest request = new UpdateRequest(3, BaseApplication.getAppContext().getString(R.string.locale));

                String sendString = converter.toJson(request, UpdateRequest.class);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(sendString);
                wr.close();

                conn.connect();
            }

            // On a GET the connection opens implicitly here. An HTTP error status makes
            // getInputStream throw, which sends control into the catch block.
            inm = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inm));
            response = converter.fromJson(reader, SyncRequest.class);

        } catch (Exception e) {
            // A 404 returns null without logging. Other failures are logged when a connection
            // exists. Every path through this block yields null.
            if(conn != null) {
                try {
                    if(conn.getResponseCode() == 404) {
                        return null;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                Log.d("Updater", e.getMessage());
            }
            return null;
        } finally {
            if(inm != null) {
                try {
                    inm.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if(conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(SyncRequest result) {
        // Turns a failed check into a default SyncRequest, so onStatus never receives null from
        // this task.
        if(result == null){
            result = new SyncRequest();
        }

        if(this.callback != null){
            callback.onStatus(result);
        }
    }

    /**
     * A cancelled task skips onPostExecute, so the listener gets onFinished(null) rather than
     * onStatus.
     */
    @Override
    public void onCancelled() {
        Log.d("CheckUpdate", "cancelled");
        if(this.callback != null){
            callback.onFinished(null);
        }
    }
}
