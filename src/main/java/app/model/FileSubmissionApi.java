package app.model;

import client.Call;

import http.BodyParam;
import http.Multipart;
import http.Part;
import http.PostRequest;

import body.MultipartBody;

import java.util.ArrayList;

public interface FileSubmissionApi {
    /**
     * Sends a single file as one multipart part.
     */
    @Multipart
    @PostRequest("api/FileSubmissions/v1/SubmitFile")
    Call<ScanResponse> submitFile(@Part MultipartBody.FilePart filePart);

    /**
     * Sends the whole hash list as the request body.
     */
    @PostRequest("api/FileSubmissions/v1/SubmitFileHashes")
    Call<ScanResponse> submitFileHashes(@BodyParam ArrayList<String> hashes);
}
