package com.elvalin.deepblack.helpers;

/**
 * What the check and download tasks report back to the update driver.
 */
public interface IUpdateHelper extends IUpdateProcess {
}
