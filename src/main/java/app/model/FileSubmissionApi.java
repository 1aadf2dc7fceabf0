/*
 * Retrofit service for cloud scanning. One call uploads a file as a multipart part, the other
 * posts a JSON list of hash strings, and both parse the reply as a ScanResponse.
 */
package app.model;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.POST;

import okhttp3.MultipartBody;

import java.util.ArrayList;

public interface FileSubmissionApi {
    @Multipart
    @POST("api/FileSubmissions/v1/SubmitFile")
    Call<ScanResponse> submitFile(@Part MultipartBody.Part filePart);

    @POST("api/FileSubmissions/v1/SubmitFileHashes")
    Call<ScanResponse> submitFileHashes(@Body ArrayList<String> hashes);
}
