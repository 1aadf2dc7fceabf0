/*
 * Mutable state of a scan run: cancel, completion and failure flags, a message and a progress
 * value.
 */
package app.model;

public class ScanStatus {
    public boolean cancelled;
    public boolean complete;
    public boolean failed;
    public String message;
    public int progress;
}
