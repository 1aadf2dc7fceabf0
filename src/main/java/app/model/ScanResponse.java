package app.model;

import json.JsonField;

import java.util.ArrayList;

public class ScanResponse {
    @JsonField("fileScanResults")
    private ArrayList<ScanResult> fileScanResults;

    /**
     * Returns the held list itself, so changes made by callers show here.
     */
    public ArrayList<ScanResult> getFileScanResults() {
        return this.fileScanResults;
    }
}
