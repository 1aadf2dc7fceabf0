/*
 * Extracts a zip archive into a target folder and builds one from a list of files. unzip streams
 * each entry through a ZipInputStream, creating directories and writing files under _location, and
 * skips entries whose canonical path falls outside it; zip stores each file as a top-level entry
 * named after its last path part. Both close their streams in finally through closeQuietly.
 */
package com.elvalin.deepblack.helpers;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper
{
    /**
     * Entry names are appended to it as text, so it needs a trailing separator; DownloadUpdateFile
     * passes one.
     */
    private String _location;
    private String _zipFile;
    private static final int ZIP_BUFFER = 2048;

    public ZipHelper(){}
    public ZipHelper(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
    }
    private void dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
    /**
     * Canonical paths resolve ".." parts, so with location /a/b/ an entry "../c.db" gives /a/c.db
     * and fails. The added separator keeps /a/bc from passing as inside /a/b.
     */
    private boolean isInsideLocation(String path) throws IOException {
        String base = new File(_location).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }
    public void unzip() throws IOException {
        unzip(false);
    }
    /**
     * Passing true creates _location first and also checks file entries against it, writing each
     * under its own entry name.
     */
    public void unzip(boolean createLocalDirectory) throws IOException
    {
        FileInputStream fin = null;
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try  {
            if (createLocalDirectory) {
                dirChecker("");
            }
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                Log.d("VendorModule", "Unzipping " + ze.getName());

                // With createLocalDirectory false only directory entries are checked, and each
                // file entry is written to _location itself.
                if ((ze.isDirectory() || createLocalDirectory) && !isInsideLocation(_location + ze.getName())) {
                    Log.d("VendorModule", "Skipping " + ze.getName());
                    continue;
                }

                if(ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    String fileName = createLocalDirectory ? _location + ze.getName() : _location;
                    fout = new FileOutputStream(fileName);

                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = zin.read(buffer))!=-1)
                    {
                        fout.write(buffer, 0, length);
                    }
                    zin.closeEntry();
                    fout.flush();
                    fout.close();
                }
            }
            zin.close();
            fin.close();
        } catch(Exception e) {
            // Errors are logged and thrown, so callers can tell a failed unzip from a successful one.
            Log.d( "Decompress", "unzip", e);
            // Logged and rethrown, so a failed unzip reaches the caller.
            throw e;
        } finally {
            closeQuietly(fout);
            closeQuietly(zin);
            closeQuietly(fin);
        }
    }

    /**
     * Returns false on any exception. Entries are named after the text after the last "/", so two
     * files with the same name make ZipOutputStream throw and the result is false.
     */
    public boolean zip(String[] _files, String zipFileName)
    {
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try
        {
            dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[ZIP_BUFFER];

            for (String file1 : _files) {
                FileInputStream fi = new FileInputStream(file1);
                origin = new BufferedInputStream(fi, ZIP_BUFFER);

                ZipEntry entry = new ZipEntry(file1.substring(file1.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, ZIP_BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // file stream under it.
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeQuietly(origin);
            closeQuietly(out);
            closeQuietly(dest);
        }
        return true;
    }

    /**
     * Close errors are ignored, so closing a stream a second time in finally adds no failure.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
