package com.elvalin.deepblack.models;

/**
 * Result of one download: a finished update, a consecutive part done (isInProgress), or a failure.
 */
public class DownloadUpdateDto {
    public boolean IsUpdateSucceeded;
    public double LastProgress;
    public String LastPatchPath;
    public boolean isInProgress;
    public boolean isMoveAnother;
}
