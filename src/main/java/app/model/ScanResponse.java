/*
 * Gson wrapper for a scan reply; getFileScanResults returns null when the JSON has no
 * fileScanResults key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScanResponse {
    @SerializedName("fileScanResults")
    private ArrayList<ScanResult> fileScanResults;

    public ArrayList<ScanResult> getFileScanResults() {
        return this.fileScanResults;
    }
}
