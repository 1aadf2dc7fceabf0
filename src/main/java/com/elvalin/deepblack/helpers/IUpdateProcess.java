package com.elvalin.deepblack.helpers;

import com.elvalin.deepblack.models.DownloadUpdateDto;
import com.elvalin.deepblack.models.VersionDto;

/**
 * Receives update events. A null check result means the check failed; a null download result
 * means the download was cancelled.
 */
public interface IUpdateProcess {
    void onCheckUpdateResult(VersionDto versionDto);

    void onDownloadFinished(DownloadUpdateDto downloadUpdateDto);

    void onUpdateProgressChanged(double progress);
}
