/*
 * Mutable record of one scan target: its path, progress, done flag and an attached StringTriple.
 */
package app.model;

public class ScanTarget {
    public boolean done;
    public StringTriple info;
    public String path;
    public int progress;
}
