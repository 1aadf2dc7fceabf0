package com.elvalin.deepblack.helpers;

import android.util.Log;

import com.elvalin.deepblack.models.CheckUpdateDto;
import com.elvalin.deepblack.models.VersionDto;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Asks the update server for the database state: a plain GET, or for a full check a POST with a
 * JSON body. Each check runs on its own thread, so a caller blocked in a callback delays no later
 * check. A 404 means nothing newer and gives an empty result; any other failure gives null.
 */
public class CheckUpdateTask {
    private final IUpdateHelper _updateHelper;

    public CheckUpdateTask(IUpdateHelper updateHelper) {
        _updateHelper = updateHelper;
    }

    public void check(String url, String packageName, boolean full, int channel) {
        new Thread(() -> _updateHelper.onCheckUpdateResult(request(url, full, channel))).start();
    }

    private VersionDto request(String urlPath, boolean full, int channel) {
        Gson converter = new Gson();
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(urlPath).openConnection();
            conn.setRequestMethod(full ? "POST" : "GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(25000);
            if (full) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(converter.toJson(new CheckUpdateDto(channel, Locale.getDefault().getLanguage())));
                wr.close();
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                return new VersionDto();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            return converter.fromJson(reader, VersionDto.class);
        } catch (Exception e) {
            Log.d("Updater", String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
