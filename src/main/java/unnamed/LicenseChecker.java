/*
 * Checks a license against a remote service and stores the outcome in the app's settings.
 * checkLicense shows a progress dialog on the UI thread, sends the request as JSON in a POST on a
 * background thread, and posts the result back to the main thread. There it closes the dialog,
 * writes or clears the license settings, and tells the listener whether the license is valid, and
 * if not, whether the service answered at all.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.model.LicenseRequest;
import app.model.LicenseResponse;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.helpers.DateDeserializer;

public abstract class LicenseChecker {
  /** The licensing server; a setting so that the app can be pointed at another one. */
  public static String serverAddress = "https://licensing.example";

  public static void checkLicense(
      Activity activity, LicenseRequest licenseRequest, LicenseCallback listener) {
    // A one-element array lets the UI-thread lambda store the dialog so the later main-thread
    // lambda can read it.
    final AlertDialog[] alertRef = {null};
    activity.runOnUiThread(
        () -> alertRef[0] = DialogFactory.showProgress(activity, activity.getString(R.string.license_check_progress)));
    // Each call makes a new single-thread executor, so the network work runs off the UI thread.
    Executor executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    executor.execute(
        () -> {
          // Stays true unless an exception occurs while sending or reading; it later separates a
          // refused license from an unreachable service.
          boolean isCloudAvailable = true;
          String address = String.format("%s/api/licenses/v1/CheckLicense", serverAddress);
          // Starts as an invalid result, so every failure path reaches the main thread with
          // licenseResult false.
          LicenseResponse licenseResponse = new LicenseResponse();
          licenseResponse.setLicenseResult(false);
          GsonBuilder gsonBuilder = new GsonBuilder();
          gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
          Gson gson = gsonBuilder.create();
          HttpURLConnection connection = null;
          InputStream inputStream = null;
          try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            String requestString = gson.toJson(licenseRequest, LicenseRequest.class);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(requestString);
            out.close();
            connection.connect();
            // For an error status such as 404, getInputStream throws an IOException. That goes to
            // the outer catch and counts as unavailable.
            inputStream = connection.getInputStream();
            try {
              BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
              // The parsed object replaces the default result only when parsing succeeds.
              LicenseResponse paylod = gson.fromJson(bufferedReader, LicenseResponse.class);
              licenseResponse = paylod;
              connection.disconnect();
              connection = null;
              inputStream.close();
              inputStream = null;
            } catch (Exception e) {
              Log.d("success", String.valueOf(e.getMessage()));
              isCloudAvailable = false;
              if (connection != null){
                connection.disconnect();
                connection = null;
              }
              if (inputStream != null){
                inputStream.close();
                inputStream = null;
              }
            }
          } catch (Exception e) {
            // Reading the status code can throw too, so it is guarded on its own; the connection
            // is closed below either way.
            try {
              if (connection != null){
               if(connection.getResponseCode() == 404){
                 connection.disconnect();
                 connection = null;
               }

              }
            } catch (IOException ex) {
              ex.printStackTrace();
            };
            isCloudAvailable = false;
            if (connection != null){
              connection.disconnect();
              connection = null;
            }

          }
          boolean finalIsCloudAvailable = isCloudAvailable;
          final LicenseResponse finalLicenceRespose = licenseResponse;
          handler.post(
              () -> {
                try {
                  // The dialog is dismissed only if it is already set and still showing; errors
                  // while dismissing are ignored.
                  if (alertRef[0] != null && alertRef[0].isShowing()) {
                    alertRef[0].dismiss();
                  }
                } catch (Exception e) {
                }
                ElvaLinSettings settings = ElvaLinSettings.getInstance();
                if (finalLicenceRespose.isLicenseResult()) {
                  settings.setLicenseKeyActivated(true);
                  settings.setLicense(finalLicenceRespose.getLicenseKey());
                  // The expiry is scaled by 1000 before storing, so 86400 is stored as 86400000.
                  settings.setKeyLicenseExpireDate(finalLicenceRespose.getExpireDate() * 1000L);
                  settings.setActiveLicenseSource("KEY");
                  int hash = finalLicenceRespose.getHashMb();
                  int file = finalLicenceRespose.getFileMb();

                  // Zero or negative sizes fall back to 10 for the hash limit and 5 for the file
                  // limit, so hashMb 0 and fileMb 20 store 10 and 20.
                  if (hash <= 0) hash = 10;
                  if (file <= 0) file = 5;

                  settings.setCloudScanType(finalLicenceRespose.getCloudScanType());
                  settings.setCloudScanHashMb(hash);
                  settings.setCloudScanFileMb(file);
                  settings.saveAll();
                  if (listener != null) {
                    listener.onLicenseValid(finalLicenceRespose);
                  }
                } else if (finalIsCloudAvailable) {
                  settings.setLicenseKeyActivated(false);
                  settings.setLicense("");
                  settings.setKeyLicenseExpireDate(0);
                  settings.setCloudScanType(0);
                  settings.setCloudScanHashMb(10);
                  settings.setCloudScanFileMb(5);
                  settings.saveAll();
                  if (listener != null) {
                    listener.onLicenseInvalid(true, licenseRequest);
                  }
                } else {
                  if (listener != null) {
                    listener.onLicenseInvalid(false, licenseRequest);
                  }
                }
              });
        });
  }
}
