/*
 * Static file utilities: a buffered copy, a depth-first delete, a recursive listing of non-empty
 * files that skips system paths, and a move that flattens a tree into one folder. findFiles and
 * moveFiles share the static foundFiles list, which findFiles replaces on each call. Errors are
 * logged or printed, not thrown.
 */
package app.core;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class FileHelper
{
	public static ArrayList<File> foundFiles;
	public static ArrayList<String> foundPaths;

	/**
	 * Errors are printed and swallowed, so the caller gets no signal of a failed copy; moveFiles
	 * compares file lengths afterwards instead. The source is deleted only after the whole loop
	 * has finished.
	 */
	public static void copyFile(String sourceFilePath, String destinationFilePath, boolean removeSource) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(sourceFilePath);

			outputStream = new FileOutputStream(destinationFilePath);

			byte[] buffer = new byte[1024];

			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			int readBytes;

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

			while ((readBytes = bufferedInputStream.read(buffer, 0, buffer.length)) >= 0) {
				bufferedOutputStream.write(buffer, 0, readBytes);
			}

			inputStream.close();
			bufferedInputStream.close();
			inputStream.close();
			bufferedOutputStream.close();

			if(removeSource){
				File file = new File(sourceFilePath);
				file.delete();
			}

		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
			try { if (outputStream != null) outputStream.close(); } catch (Exception ignored) {}
		}
	}

	/**
	 * Children are deleted before their directory, since File.delete() refuses a non-empty
	 * directory; a null listing just skips to deleting the entry itself.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null)
				for (File child : children)
					deleteRecursive(child);
		}

		fileOrDirectory.delete();
	}

	public static ArrayList<File> findFiles(File targetDirectory) {
		foundFiles = new ArrayList<>();

		try {
			collectFiles(targetDirectory, false);
		} catch (Exception e) {
			Log.d("Acme FileHelper", e.getMessage());
		}

		return foundFiles;
	}

	public static void collectFiles(File targetDirectory, boolean collectPath) {
		File[] files = targetDirectory.listFiles();

		if(files == null)
			return;

		try {
			for (File file : files) {
				String absolutePath = file.getAbsolutePath().toLowerCase();
				// Paths are lower-cased and compared with fixed system prefixes, and a match is
				// skipped along with everything below it.
				if (absolutePath.startsWith("/proc/") || absolutePath.startsWith("/sys/") || absolutePath.startsWith("/dev/")
						|| absolutePath.startsWith("/d/") || absolutePath.startsWith("/etc/") || absolutePath.startsWith("/sdcard/")
						|| absolutePath.startsWith("/vendor/") || absolutePath.startsWith("/system/"))
					continue;

				if (file.isDirectory())
					collectFiles(file, collectPath);
				else {
					// Zero-length files are left out of both lists.
					if (file.length() != 0) {
						if (collectPath)
							foundPaths.add(file.getAbsolutePath());
						else
							foundFiles.add(file);
					}
				}
			}
		} catch (Exception e){
			Log.d("Acme FileHelper", e.getMessage());
		}
	}

	/**
	 * The tree is flattened: every file lands directly in the destination under its own name, so
	 * same-named files from different subfolders overwrite each other. A source file is deleted
	 * only when its copy has the same length.
	 */
	public static void moveFiles(String sourceDirectory, String destinationDirectory) {
		File source = new File(sourceDirectory);

		if(!source.exists())
			return;

		ArrayList<File> files = findFiles(source);

		for (File file : files)
		{
			String destinationFile = destinationDirectory + "/" + file.getName();
			copyFile(file.getAbsolutePath(), destinationFile, false);
			if (new File(destinationFile).length() == file.length())
				file.delete();
		}
	}

}
