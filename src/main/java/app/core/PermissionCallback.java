package app.core;

/**
 * Called once the storage access that a screen asked for is granted.
 */
public interface PermissionCallback {
    void onGranted();
}
