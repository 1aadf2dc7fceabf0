/*
 * Downloads one update archive over HTTPS on a single background thread, unzips it, and either
 * reports it as a full database or applies it as a patch. download() queues the work; the task
 * copies the call's flags into fields, streams the body into <parent>/<version>/<name>, reports
 * progress through the IUpdateHelper and ends by calling onDownloadFinished with a
 * DownloadUpdateDto. Patches are chained: each part's result carries the path of its output
 * folder, which the next part patches, and the last part moves that output into databasePath.
 * cancel() sets a flag that the read loop checks and reports a null result at once.
 */
package com.elvalin.deepblack.helpers;

import android.content.Context;
import android.util.Log;

import com.elvalin.deepblack.DeepBlackModule;
import com.elvalin.deepblack.IPatch;
import app.core.FileHelper;
import app.core.TextAndTimeUtils;
import com.elvalin.deepblack.models.DownloadUpdateDto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class DownloadUpdateFile
{
    private final Context _context;
    private final IUpdateHelper _updateHelper;
    /**
     * Last percentage computed in the read loop; a progress callback is sent only when the new
     * value differs from it.
     */
    private double _lastProgress;
    /**
     * When non-zero this value is reported instead of the real percentage. It is taken only from
     * the first call that passes a non-zero value and then only grows during consecutive updates;
     * nothing resets it on this instance.
     */
    private double _userDefinedProgress;
    /**
     * Step size for consecutive-update progress, fixed at the first non-zero _userDefinedProgress
     * and never reset afterwards.
     */
    private double _userDefinedProgressConst;
    private String _fileName;
    /**
     * Volatile because cancel() writes it from the caller's thread while the executor thread reads
     * it between chunks.
     */
    private volatile boolean _isCancelled = false;
    /**
     * Single-thread executor, so queued downloads run one at a time in the order download() was
     * called.
     */
    ExecutorService _executorService;
    private long _databaseVersion;
    private boolean _isFullDatabase;
    private boolean _isLastPart;
    private boolean _isConsecutiveUpdate;
    /**
     * Folder holding the database the next patch is applied to; after a successful patch it
     * becomes that patch's output folder.
     */
    private String _lastPatchPath;

    public DownloadUpdateFile(Context context, IUpdateHelper updateHelper)
    {
        _context = context;
        _updateHelper = updateHelper;

        _lastProgress = 0.0;
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Loads the patch module, opens <patchFolder>/patch.manifest and applies it to oldDatabase,
     * writing into outputFolder. The caller passes the previous output (or databasePath) as
     * oldDatabase and the unzip folder as patchFolder. Any exception, an unavailable module or a
     * manifest that does not open gives false.
     */
    private boolean ApplyPatch(String oldDatabase, String patchFolder, String outputFolder)
    {
        try
        {
            IPatch patchModule = DeepBlackModule.createInstance(IPatch.IID,IPatch.class);
            if (patchModule == null)
                return false;

            boolean isValid = patchModule.open(patchFolder + "/patch.manifest");
            if (!isValid)
                return isValid;

            long sourceVersion = patchModule.getSourceVersion();
            long targetVersion = patchModule.getTargetVersion();

            // A source or target version of 0 rejects the patch before apply runs.
            if (sourceVersion == 0 || targetVersion == 0)
                return false;

            return patchModule.apply(oldDatabase, outputFolder);
        }catch (Exception e){

            return false;
        }

    }

    /**
     * Unlike the read loop, this sends the value without comparing it to the last one.
     */
    private void sendProgress(double progress)
    {
        if (_updateHelper != null)
            _updateHelper.onUpdateProgressChanged(progress);
    }

    /**
     * The null result goes out from the caller's thread right away; the download task stops at its
     * next chunk and then skips its own failure report because the flag is still set.
     */
    public void cancel()
    {
        _isCancelled = true;
        if (_updateHelper != null)
            _updateHelper.onDownloadFinished(null);
    }

    /**
     * Returns at once; the work runs on the executor and always ends in onDownloadFinished, except
     * when the download was cancelled, which cancel() has already reported.
     */
    public void download(String urlPath, String databasePath, long databaseVersion, boolean isFullDatabase, boolean isConsecutiveUpdate, boolean isLastPart, double userDefinedProgress, String lastPatchPath) {
        // The arguments are copied into fields inside the task, not at the call, so a queued call
        // does not overwrite the values of the task still running.
        _executorService.execute(() -> {
            _isCancelled = false;
            _databaseVersion = databaseVersion;
            _isFullDatabase = isFullDatabase;
            _isConsecutiveUpdate = isConsecutiveUpdate;
            _isLastPart = isLastPart;

            // Only the first non-zero value is kept. With two consecutive versions UpdateHelper
            // passes 100/(2*4) = 12, so both _userDefinedProgress and _userDefinedProgressConst
            // become 12 and later calls' values are ignored here.
            if (_userDefinedProgress == 0.0) {
                _userDefinedProgress = userDefinedProgress;
            }

            if (_userDefinedProgressConst == 0.0) {
                _userDefinedProgressConst = _userDefinedProgress;
            }

            _lastPatchPath = lastPatchPath;

            InputStream input = null;
            HttpsURLConnection connection = null;
            File innerFolder = null;
            File parentDirectory = null;
            FileOutputStream output = null;

            // Starts true, so a response with an empty body still succeeds as long as the file
            // gets created.
            boolean isDownloadSucceeded = true;
            try {
                URL url = new URL(urlPath);
                connection = (HttpsURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d("VendorUpdateDownload", "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    DownloadUpdateDto downloadUpdateDto = new DownloadUpdateDto();
                    downloadUpdateDto.IsUpdateSucceeded = false;
                    downloadUpdateDto.LastProgress = _userDefinedProgress;
                    downloadUpdateDto.LastPatchPath = _lastPatchPath;
                    if (_updateHelper != null) {
                        _updateHelper.onDownloadFinished(downloadUpdateDto);
                    }
                    // Returning here still runs the finally block, which disconnects.
                    return;
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // Cleared so a name from an earlier download is not reused when this response has
                // no Content-Disposition name.
                _fileName = null;

                input = new BufferedInputStream(connection.getInputStream());
                String disposition = connection.getHeaderField("Content-Disposition");
                // Takes the text after the first '=', e.g. "attachment; filename=db.zip" gives
                // "db.zip"; getName() drops any directory part from it.
                if (disposition != null && disposition.contains("=")) {
                    String fileNameList[] = disposition.split("=");
                    _fileName = new File(fileNameList[1]).getName();
                }
                File destinationFolder = null;
                // Only an existing directory at databasePath makes its parent the download folder;
                // otherwise the app's files directory is used.
                if (!TextAndTimeUtils.isEmpty(databasePath)) {
                    File localPathFile = new File(databasePath);
                    if (localPathFile.isDirectory()) {
                        destinationFolder = localPathFile.getParentFile();
                    }
                }
                parentDirectory = destinationFolder;
                if (parentDirectory == null) {
                    parentDirectory = this._context.getFilesDir();
                }

                // The archive is saved under <parent>/<databaseVersion>/, e.g.
                // <files>/1234/db.zip.
                innerFolder = new File(parentDirectory.getPath() + "/" + _databaseVersion);
                if (innerFolder.isDirectory()) {
                    innerFolder.delete();
                }
                innerFolder.mkdir(); //Creating an internal dir;


                _fileName = innerFolder.getAbsolutePath() + "/" + _fileName; //Getting a file within the dir.

                output = new FileOutputStream(_fileName);
                byte[] data = new byte[4096];
                double total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per 4096-byte chunk, before that chunk is written, so a
                    // cancelled download leaves a partial file.
                    if (_isCancelled) {
                        input.close();
                        isDownloadSucceeded = false;
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // E.g. 2048 of 8192 bytes read gives 25.0.
                        double progress = (total * 100) / fileLength;
                        if (_lastProgress != progress) {
                            _lastProgress = progress;
                            if (_updateHelper != null) {
                                // With a fixed progress value the same number is sent on every
                                // change, so the caller's progress only moves between steps of a
                                // consecutive update.
                                _updateHelper.onUpdateProgressChanged(_userDefinedProgress == 0 ? progress : _userDefinedProgress);
                            }
                        } else {
                            Log.d("Vendor_Progress", "" + progress);
                        }
                    }
                    output.write(data, 0, count);

                    isDownloadSucceeded = true;
                }

            } catch (Exception e) {
                // Any exception fails the download, including the cast to HttpsURLConnection when
                // the URL is not https.
                isDownloadSucceeded = false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    // A failing close also marks the download as failed.
                    isDownloadSucceeded = false;
                }
                if (connection != null)
                    connection.disconnect();
            }

            DownloadUpdateDto downloadUpdateDto = new DownloadUpdateDto();
            // Success also needs the file to exist on disk after the streams are closed.
            File file = TextAndTimeUtils.isEmpty(_fileName) ? null : new File(_fileName); //check the downloaded file is found or not;
            if (file == null || !file.exists()) {
                isDownloadSucceeded = false;
            }

            if (!isDownloadSucceeded) {
                downloadUpdateDto.IsUpdateSucceeded = false;
                downloadUpdateDto.LastProgress = _userDefinedProgress;
                downloadUpdateDto.LastPatchPath = _lastPatchPath;
                // No report when cancelled, because cancel() has already sent a null result.
                if (_updateHelper != null && !_isCancelled) {
                    _updateHelper.onDownloadFinished(downloadUpdateDto);
                }
            } else {
                String zipPath = file.getAbsolutePath();
                String deepBlackPath = parentDirectory.getPath(); //Getting the parent directory.
                // A full database is unzipped straight into databasePath; a patch goes to
                // <parent>/ElvaLin_Updates/<version>/.
                String destinationFolder = (_isFullDatabase) ? databasePath + "/" : deepBlackPath + "/ElvaLin_Updates/" + _databaseVersion + "/";
                // unzip(true) creates destinationFolder and writes each entry under it.
                ZipHelper z = new ZipHelper(zipPath, destinationFolder); //for unzipping file
                try {
                    z.unzip(true); //unzip

                    // The archive and its version folder are removed once unzipped.
                    file.delete(); //cleaning the tmp file.
                    if (innerFolder != null) {

                        innerFolder.delete();
                    }
                    // A full database needs no patch step, so success is reported straight after
                    // unzipping.
                    if (_isFullDatabase) {
                        downloadUpdateDto.IsUpdateSucceeded = isDownloadSucceeded;
                        downloadUpdateDto.LastProgress = _userDefinedProgress;
                        downloadUpdateDto.LastPatchPath = _lastPatchPath;
                        if (_updateHelper != null) {
                            _updateHelper.onDownloadFinished(downloadUpdateDto);
                        }
                    } else {
                        // ApplyPatch writes the patched database into this output folder inside
                        // the unzip folder.
                        File patchOutputDatabaseFolder = new File(destinationFolder + "/" + "output");
                        patchOutputDatabaseFolder.mkdirs();

                        // Each consecutive part adds one step here, two after patching and one
                        // more without sending, so it advances four steps in all. With two parts
                        // and a step of 12, part one sends 24 then 48 and leaves 60; part two
                        // sends 72 then 96.
                        if (_isConsecutiveUpdate) {
                            _userDefinedProgress += _userDefinedProgressConst;
                            sendProgress(_userDefinedProgress);
                        }

                        // The first part patches databasePath itself; later parts patch the
                        // previous part's output folder.
                        String patchFolder = TextAndTimeUtils.isEmpty(_lastPatchPath) ? databasePath : _lastPatchPath;

                        DownloadUpdateDto patchResultDto = new DownloadUpdateDto();
                        Log.d("VendorUpdateDownload", "Patch starts");
                        boolean isValid = ApplyPatch(patchFolder, destinationFolder, patchOutputDatabaseFolder.getAbsolutePath());
                        Log.d("VendorUpdateDownload", "Patch ends");
                        if (isValid) {
                            if (_isConsecutiveUpdate) {
                                _userDefinedProgress += (_userDefinedProgressConst * 2.0);
                                sendProgress(_userDefinedProgress);
                                _userDefinedProgress += _userDefinedProgressConst;
                            }

                            //Delete last patch folder
                            if (!TextAndTimeUtils.isEmpty(_lastPatchPath)) {
                                File lastPatchFolder = new File(_lastPatchPath);
                                File lastPatchParentFolder = lastPatchFolder.getParentFile();
                                // An earlier part's output is <folder>/output, so its parent is
                                // that part's whole ElvaLin_Updates/<version> folder, which goes
                                // away with it.
                                FileHelper.deleteRecursive(lastPatchParentFolder != null ? lastPatchParentFolder : lastPatchFolder);
                            }


                            String updatedDatabase = patchOutputDatabaseFolder.getAbsolutePath();
                            // UpdateHelper gets this path in the result and passes it back as
                            // lastPatchPath of the next download call.
                            _lastPatchPath = updatedDatabase;
                            if (_isLastPart) {
                                // The last part moves the patched files into databasePath and then
                                // removes its unzip folder.
                                FileHelper.moveFiles(updatedDatabase, databasePath);
                                FileHelper.deleteRecursive(new File(destinationFolder));
                                patchResultDto.IsUpdateSucceeded = true;
                            } else {
                                // An intermediate part reports in-progress, with the path and
                                // progress the next part should start from.
                                patchResultDto.isInProgress = true;
                                patchResultDto.LastPatchPath = updatedDatabase;
                                patchResultDto.LastProgress = _userDefinedProgress;
                            }
                        } else {
                            patchResultDto.IsUpdateSucceeded = false;
                        }

                        if (_updateHelper != null)
                            _updateHelper.onDownloadFinished(patchResultDto);

                        downloadUpdateDto.isMoveAnother = true;
                    }

                } catch (Exception e) {
                    // Unzip and file-move exceptions end here and report a failure with the
                    // current progress and patch path.
                    downloadUpdateDto.IsUpdateSucceeded = false;
                    downloadUpdateDto.LastProgress = _userDefinedProgress;
                    downloadUpdateDto.LastPatchPath = _lastPatchPath;
                    if (_updateHelper != null) {
                        _updateHelper.onDownloadFinished(downloadUpdateDto);
                    }
                }
            }
        });
    }

}
