/*
 * Downloads one zip over HTTPS into a folder named after the update version under the app's files
 * directory, and extracts it in onPostExecute. The result is then either loaded straight into the
 * database folder or applied as a patch on a separate thread. Arguments arrive by position through
 * execute(...); doInBackground stores them in fields on the worker thread, and onPostExecute reads
 * them back on the main thread. The patch thread then changes progress and lastFile again. On that
 * path onFinished and onProgress are called from the extra thread, not the main thread.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.model.ScanStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@SuppressLint("StaticFieldLeak")
public class DownloadTask extends AsyncTask<Object, Integer, Boolean> {
    public long updateVersion;
    public String fileName;
    public Context context;
    public DownloadListener listener;
    public boolean useDatabase;
    public boolean showProgress;
    public boolean installDatabase;
    /**
     * progress is the running value reported to the listener; progressStep is the amount added
     * after each stage, taken from the first progress value while it is still zero.
     */
    public int progressStep;
    public int progress;
    /**
     * Folder holding a previous patch output: it is the base for the next patch, is deleted once
     * that patch succeeds, and is passed back as the status message.
     */
    public String lastFile;
    public int lastProgress;



    public DownloadTask(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        lastProgress = 0;
    }

    @Override
    public Boolean doInBackground(Object... objects) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpsURLConnection connection = null;
        long downloaded = 0L;

        try {
            URL url = new URL((String) objects[0]);
            updateVersion = ((long)objects[1]);

            useDatabase = (boolean)objects[2];
            showProgress = (boolean)objects[3];
            installDatabase = (boolean)objects[4];
            // A value already set on the field before execution wins over the argument.
            if(progress == 0)
                progress = (int)objects[5];

            if(progressStep == 0)
                progressStep = progress;

            lastFile = (String)objects[6];

            // The cast fails for a plain http URL, so only HTTPS addresses can succeed; that
            // failure also ends in false.
            connection = (HttpsURLConnection) url.openConnection();
            connection.connect();


            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("AcmeUpdateDownload", "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());

                return false;
            }

            // this will be useful to display download percentage
            int fileLength = connection.getContentLength();

            // download the file
            fileName = null;

            input = new BufferedInputStream(connection.getInputStream());
            String disposition = connection.getHeaderField("Content-Disposition");

            // Takes the text after the first '=', e.g. 'attachment; filename=db.zip' gives
            // 'db.zip', and getName() drops any directory part.
            if (disposition != null && disposition.contains("=")) {
                fileName = new File(disposition.split("=")[1]).getName();
            }
            // The target folder is files/<updateVersion>, e.g. files/42 for version 42.
            File file = new File(context.getFilesDir().getPath() + "/" + updateVersion);

            if(file.isDirectory())
                file.delete();

            file.mkdir();

            fileName = file.getAbsolutePath() + "/" + fileName;
            // The canonical parent must equal the version folder itself, so a name that resolves
            // anywhere else is refused before any file is opened.
            File parentFolder = new File(fileName).getCanonicalFile().getParentFile();
            if (parentFolder == null || !parentFolder.equals(file.getCanonicalFile())) {
                Log.d("AcmeUpdateDownload", "Invalid file name in Content-Disposition");
                return false;
            }
            output = new FileOutputStream(fileName);

            byte data[] = new byte[4096];
            int count;
            // Progress is a percentage of Content-Length: 2048 of 8192 bytes publishes 25. When
            // the length is unknown (-1) or zero, nothing is published.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();

                    return false;
                }
                downloaded += count;

                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (downloaded * 100 / fileLength));

                output.write(data, 0, count);
            }

            return true;

        } catch (Exception e) {
            Log.d("AcmeUpdateDownload", e.toString());
            return false;
        } finally {
            // Runs on every exit, including the early returns, closing both streams and dropping
            // the connection.
            try {
                if (output != null)
                    output.close();

                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public void onPostExecute(Boolean result) {
        ScanStatus status = new ScanStatus();

        File file = null;

        if(TextAndTimeUtils.isEmpty(fileName))
            result = false;
        else {
            file = new File(fileName);

            if(!file.exists())
                result=false;
        }

        if (result) {
            String filePath = file.getAbsolutePath();
            String updatePath = context.getFilesDir().getPath() + "/updates/" + String.valueOf(updateVersion) + "/";

            // Database mode extracts straight into files/database/, calls
            // ScanService.loadDatabases(true) and reports once, skipping the patch stage.
            if(useDatabase) {
                updatePath = context.getFilesDir().getPath() + "/database/";
            }

            ZipArchive extractor = new ZipArchive(filePath, updatePath);

            try {
                extractor.extract(true);
                file.delete();

                if(useDatabase) {
                    status.complete = result;
                    status.progress = progress;
                    status.message = lastFile;
                    ScanService.getInstance().loadDatabases(true);
                    if(listener != null) {
                        listener.onFinished(status);
                    }
                    return;
                }

                String outputPath = updatePath + "output";
                File outputFolder = new File(outputPath);
                outputFolder.mkdirs();

                // With showProgress, stages advance by progressStep: starting at 10 with step 10,
                // 20 is reported here, 40 after a successful patch, and the status then carries
                // 50.
                if(showProgress) {
                    progress += progressStep;
                    reportProgress(progress);
                }

                // The patch base is files/database unless lastFile names an earlier patch output,
                // which lets patches be chained.
                String databaseFolder = context.getFilesDir().getPath() + "/database";
                if(!TextAndTimeUtils.isEmpty(lastFile))
                    databaseFolder = lastFile;

                String finalUpdatePath = updatePath;
                String finalDatabaseFolder = databaseFolder;

                // The final copies above are needed because a lambda can capture only effectively
                // final locals; the fields progress and lastFile are changed from this thread.
                new Thread(() -> {
                    ScanStatus scanStatus = new ScanStatus();
                    if(ScanService.getInstance().applyPatch(finalDatabaseFolder, finalUpdatePath, outputFolder.getAbsolutePath())) {
                        if(showProgress) {
                            progress += progressStep * 2;
                            reportProgress(progress);

                            progress += progressStep;
                        }

                        if(!TextAndTimeUtils.isEmpty(lastFile)) {
                            String lastDatabaseFolder = lastFile;
                            File lastDatabase = new File(lastDatabaseFolder);
                            FileHelper.deleteRecursive(lastDatabase);
                        }

                        lastFile = outputFolder.getAbsolutePath();

                        // With installDatabase, the output is moved into files/database and the
                        // databases are reloaded. Otherwise the status has failed set and carries
                        // the output folder path and the current progress.
                        if(installDatabase) {
                            FileHelper.moveFiles(outputFolder.getAbsolutePath(),context.getFilesDir().getPath() + "/database");
                            FileHelper.deleteRecursive(outputFolder);
                            ScanService.getInstance().loadDatabases(true);
                            scanStatus.complete = true;
                        } else {
                            scanStatus.failed = true;
                            scanStatus.message = lastFile;
                            scanStatus.progress = progress;
                        }


                    } else {
                        scanStatus.complete = false;
                    }

                    if(listener != null)
                        listener.onFinished(scanStatus);
                }).start();
                // The result comes from the patch thread alone, one onFinished per patch.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                status.complete = false;
            }
        } else {
            status.complete = false;
        }

        // Failure paths end here and report once, with the current progress and lastFile.
        status.progress = progress;
        status.message = lastFile;
        if(listener != null)
            listener.onFinished(status);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        int progressValue = progress[0];

        if(lastProgress != progressValue) {
            Log.d("AcmeUpdateDownload", +progressValue + "");
            lastProgress = progressValue;
            if(listener != null) {
                if(this.progress != 0)
                    listener.onProgress(this.progress);
                else
                    listener.onProgress(progressValue);
            }
        }
    }

    /**
     * Calls the listener directly on the caller's thread, without the repeat filter in
     * onProgressUpdate.
     */
    public final void reportProgress(int progress) {
        if(listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onCancelled() {
        if(listener != null)
            listener.onFinished(null);
    }
}
