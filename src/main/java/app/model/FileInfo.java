/*
 * Describes a file by its absolute path, a name, an optional package name and whether it counts as
 * an APK. initialize fills these from package metadata when that metadata is given and readable.
 * Otherwise it uses initFromFile, which derives the name and the APK flag from the file alone.
 */
package app.model;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileInfo {
    public boolean apk;
    public String name;
    public String packageName;
    public String path;

    /**
     * Leaves every field null or false.
     */
    public FileInfo() {
    }

    public FileInfo(File fileItem) {
        initialize(fileItem, null);
    }

    public FileInfo(File fileItem, PackageInfo appInfo) {
        initialize(fileItem, appInfo);
    }

    public final void initialize(File fileItem, PackageInfo appInfo) {
        this.path = fileItem.getAbsolutePath();
        if (appInfo != null) {
            try {
                this.packageName = appInfo.packageName;
                // If applicationInfo is missing, this line throws after packageName is already
                // set. The fallback then keeps that package name while name and apk come from the
                // file.
                CharSequence label = appInfo.applicationInfo.nonLocalizedLabel;
                this.name = label != null ? label.toString() : fileItem.getName();
                this.apk = true;
                return;
            } catch (Exception e) {
                // falls back to the file itself below
            }
        }
        initFromFile(fileItem);
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isApk() {
        return this.apk;
    }

    public final void initFromFile(File fileItem) {
        this.name = fileItem.getName();
        // For /sdcard/Base.APK the extension is "APK", which the case-insensitive check accepts; a
        // ".apk" form is accepted as well.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(fileItem).toString());
        boolean apkExtension = extension.equalsIgnoreCase(".apk") || extension.equalsIgnoreCase("apk");
        this.apk = apkExtension;
    }
}
