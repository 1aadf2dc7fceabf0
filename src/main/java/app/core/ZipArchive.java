/*
 * Unpacks a zip file into a target directory and packs a list of files into a new zip. initPaths
 * sets both paths and creates the target directory unless singleFile is set. extract streams each
 * entry to targetDir followed by the entry name. It skips entries whose canonical path falls
 * outside targetDir. compress stores each file under the part of its path after the last slash.
 */
package app.core;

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

public class ZipArchive {
	public String zipPath;
	/**
	 * Entry names are joined to this by plain concatenation, so it must end with a separator. With
	 * "/data/out" and the entry "x", the path "/data/outx" fails the containment check and the
	 * entry is skipped.
	 */
	public String targetDir;

	public ZipArchive(){
	}

	public ZipArchive(String zipPath, String targetDir){
		this.initPaths(zipPath, targetDir, false);
	}

	public ZipArchive(String zipPath, String targetDir, boolean singleFile){
		this.initPaths(zipPath, targetDir, singleFile);
	}

	public final void initPaths(String zipPath, String targetDir, boolean singleFile){
		this.zipPath = zipPath;
		this.targetDir = targetDir;

		if(!singleFile){
			this.createDirectory("");
		}
	}

	/**
	 * dir is appended to targetDir, so an empty string creates targetDir itself. The result of
	 * mkdirs is not checked.
	 */
	public final void createDirectory(String dir){
		File f = new File(this.targetDir + dir);
		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}

	public void unzip() throws IOException {
		extract(false);
	}

	/**
	 * A corrupt archive or a failed write is logged and thrown, so callers can tell a failed
	 * extraction from a finished one.
	 */
	public void extract(boolean singleFile) throws IOException {
		try (FileInputStream fin = new FileInputStream(this.zipPath);
				ZipInputStream zin = new ZipInputStream(fin)) {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.d("Decompress", "Unzipping " + ze.getName());

				// A name such as ../x resolves above targetDir and is skipped.
				if(!isInsideTarget(this.targetDir + ze.getName())) {
					Log.d("Decompress", "Skipping entry outside target: " + ze.getName());
					zin.closeEntry();
					continue;
				}

				if(ze.isDirectory()) {
					createDirectory(ze.getName());
				} else {
					// Every file entry is written to a path under targetDir.
					String uzPath = this.targetDir + ze.getName();
					// The file is opened directly. If its parent directory was not created by an
					// earlier directory entry, the open throws and the whole extraction aborts.
					try (FileOutputStream fout = new FileOutputStream(uzPath)) {
						byte[] buffer = new byte[1024];
						int read = 0;
						while ((read = zin.read(buffer)) != -1) {
							fout.write(buffer, 0, read);
						}

						zin.closeEntry();
						fout.flush();
						fout.close();
					}
				}

			}
			zin.close();
			fin.close();
		} catch(Exception e) {
			Log.d("Decompress", "unzip", e);
			throw e;
		}

	}

	private boolean isInsideTarget(String path) throws IOException {
		String base = new File(this.targetDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Comparing against base plus the separator stops a sibling such as /data/target2 from
		// matching /data/target.
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * Returns true only when every file was added and the archive closed. Any exception is printed
	 * and yields false, which may leave a partial zip behind.
	 */
	public boolean compress(String[] _files, String zipFile) {
		boolean result = false;
		try (FileOutputStream dest = new FileOutputStream(zipFile);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
			BufferedInputStream origin = null;
			byte data[] = new byte[2048];

			for(int i = 0; i < _files.length; i++) {
				Log.v("Compress", "Adding: " + _files[i]);
				try (FileInputStream fi = new FileInputStream(_files[i])) {
					origin = new BufferedInputStream(fi, 2048);

					// Directories are dropped from entry names, so two inputs with the same file
					// name produce a duplicate entry, which ZipOutputStream rejects by throwing.
					ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, 2048)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				}
			}

			out.close();
			result = true;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
