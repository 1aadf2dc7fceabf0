/*
 * Builds Retrofit service proxies on an OkHttp client whose connect, read and write timeouts are
 * each 100 seconds, with the cloud server address from AppSettings as the base URL. getApi keeps
 * one FileSubmissionApi in the volatile field and uses double-checked locking, so threads that
 * arrive together on the first call still create it only once.
 */
package app.core;

import java.util.concurrent.TimeUnit;

import app.model.FileSubmissionApi;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static volatile FileSubmissionApi instance;

    public static <T> T createService(Class<T> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .writeTimeout(100L, TimeUnit.SECONDS)
                .build();

        // The base URL is read when the service is built, so later changes to the setting do not
        // reach the cached instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getCloudServerAddress())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    public static FileSubmissionApi getApi() {

        if (instance == null) {
            synchronized (FileSubmissionApi.class) {
                if (instance == null) {
                    instance = createService(FileSubmissionApi.class);
                }
            }
        }
        return instance;
    }

}
