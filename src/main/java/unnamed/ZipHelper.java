/*
 * Extracts a zip archive at a source path into a target directory, and builds zip archives from a
 * list of files. Output paths are plain string concatenations with targetDir, so targetDir must
 * end with a separator: "/data/out/" plus "a.txt" gives "/data/out/a.txt", while "/data/out" would
 * give "/data/outa.txt". unzip logs failures and rethrows them, whereas zip logs failures and
 * reports them through its return value. Both methods close their streams in finally blocks.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    /**
     * With the no-argument constructor both fields stay null; a null targetDir then concatenates
     * as the text "null".
     */
    public String sourcePath;
    public String targetDir;

    public ZipHelper() {
    }

    public ZipHelper(String sPath, String dPath) {
        this.sourcePath = sPath;
        this.targetDir = dPath;
    }

    public final void makeDir(String dir) {
        // dir is appended to targetDir with no separator in between.
        File f = new File(this.targetDir + dir);
        if (!f.isDirectory()) {
            // mkdirs also creates any missing parent directories, and its false result is ignored.
            f.mkdirs();
        }
    }

    public void unzip() throws IOException {
        unzip(false);
    }

    // Without subDirAllowed every file entry is written to the target path itself.
    public void unzip(boolean subDirAllowed) throws IOException {
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            if (subDirAllowed) {
                // The target directory is created before any entry is written. A failing mkdirs
                // is not reported.
                makeDir("");
            }
            // This stream is closed only through zis, which wraps it.
            FileInputStream fis = new FileInputStream(this.sourcePath);
            zis = new ZipInputStream(fis);
            byte[] buffer = new byte[1024];
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());
                    if (!ze.isDirectory()) {
                        // With several file entries and subDirAllowed false, each entry overwrites
                        // the same file, so only the last one remains.
                        String name = subDirAllowed ? this.targetDir + ze.getName() : this.targetDir;
                        if (subDirAllowed) {
                            // The canonical-path check runs before the file is opened and rejects
                            // names such as ../x that would resolve outside targetDir.
                            checkInsideTarget(name);
                        }
                        // Parent directories are not created here, so a file in a subfolder needs
                        // its directory entry to come earlier in the archive.
                        fout = new FileOutputStream(name);
                        // zis returns -1 at the end of the current entry, so this copy loop reads
                        // exactly one entry.
                        BufferedInputStream inBuffer = new BufferedInputStream(zis);
                        BufferedOutputStream bos = new BufferedOutputStream(fout);
                        while (true) {
                            int count = inBuffer.read(buffer, 0, 1024);
                            if (count < 0) {
                                break;
                            }
                            bos.write(buffer, 0, count);
                        }
                        // closeEntry readies zis for the next getNextEntry, and closing bos
                        // flushes it and closes fout for this entry.
                        zis.closeEntry();
                        bos.close();
                    } else {
                        // Directory entries are checked and created even when subDirAllowed is
                        // false, although file entries then ignore them.
                        checkInsideTarget(this.targetDir + ze.getName());
                        makeDir(ze.getName());
                    }
                } else {
                    // A null entry marks the end of the archive.
                    zis.close();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            // The exception is rethrown unchanged after logging, so callers still receive it.
            throw e;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Log.e("Decompress", "Error closing FileOutputStream", e);
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    Log.e("Decompress", "Error closing ZipInputStream", e);
                }
            }
        }
    }

    private void checkInsideTarget(String path) throws IOException {
        // String.valueOf turns a null targetDir into the text "null" instead of throwing.
        String base = new File(String.valueOf(this.targetDir)).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The separator is appended so that a sibling such as /data/outside is not taken as lying
        // inside /data/out, whose prefix becomes /data/out/.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A path equal to the base itself is accepted, which covers an entry naming the target
        // root.
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    // Missing files are skipped and a failing file is logged; only a failure of the archive itself yields false.
    public boolean zip(String[] _files, String zipFileName) {
        ZipOutputStream zipOut = null;
        FileOutputStream dest = null;
        try {
            // An existing file at zipFileName is truncated and overwritten.
            dest = new FileOutputStream(zipFileName);
            zipOut = new ZipOutputStream(new BufferedOutputStream(dest));
            byte[] buffer = new byte[2048];
            for (String str : _files) {
                Log.v("Compress", "Adding: " + str);
                File fileToZip = new File(str);
                if (fileToZip.exists()) {
                    FileInputStream fi = null;
                    BufferedInputStream origin = null;
                    try {
                        fi = new FileInputStream(str);
                        origin = new BufferedInputStream(fi, 2048);
                        String path = str;
                        // Only the part after the last forward slash is kept, so /a/x.txt and
                        // /b/x.txt both become x.txt; the second putNextEntry then throws a
                        // duplicate-entry ZipException, which the catch below logs before moving
                        // on.
                        ZipEntry entry = new ZipEntry(path.substring(path.lastIndexOf("/") + 1));
                        zipOut.putNextEntry(entry);
                        while (true) {
                            int count = origin.read(buffer, 0, 2048);
                            if (count == -1) {
                                break;
                            }
                            zipOut.write(buffer, 0, count);
                        }
                        zipOut.closeEntry();
                    } catch (IOException e) {
                        // Errors on a single file are logged and the loop continues with the next
                        // file.
                        Log.e("Compress", "Error adding file: " + str, e);
                    } finally {
                        if (origin != null) {
                            try {
                                origin.close();
                            } catch (IOException e) {
                                Log.e("Compress", "Error closing BufferedInputStream", e);
                            }
                        }
                        if (fi != null) {
                            try {
                                fi.close();
                            } catch (IOException e) {
                                Log.e("Compress", "Error closing FileInputStream", e);
                            }
                        }
                    }
                } else {
                    Log.w("Compress", "File not found, skipping: " + str);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Compress", "Error creating zip", e);
            return false;
        } finally {
            if (zipOut != null) {
                try {
                    // Closing zipOut writes the end of the archive; a failure here is only logged
                    // and does not change the value already returned.
                    zipOut.close();
                } catch (IOException e) {
                    Log.e("Compress", "Error closing ZipOutputStream", e);
                }
            }
            if (dest != null) {
                try {
                    // dest was already closed through zipOut's buffered stream; this second close
                    // is a fallback for when zipOut was never created.
                    dest.close();
                } catch (IOException e) {
                    Log.e("Compress", "Error closing FileOutputStream", e);
                }
            }
        }
    }
}
