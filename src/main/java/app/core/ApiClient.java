package app.core;

import java.util.concurrent.TimeUnit;

import app.model.FileSubmissionApi;
import e1.s_2;
import f1.a_2;
import t0.w_2;

public class ApiClient {

    public static FileSubmissionApi instance;

    /**
     * Builds a fresh client on every call, with all three timeouts at 100 seconds; getApi caches
     * the result.
     */
    public static <T> T createService(Class<T> serviceClass) {
        w_2 client = new w_2.b()
                .b(100L, TimeUnit.SECONDS)
                .c(100L, TimeUnit.SECONDS)
                .d(100L, TimeUnit.SECONDS)
                .a();

        s_2 retrofit = new s_2.b()
                .b("https://sandbox.vendor.example:35860/")
                .f(client)
                .a(a_2.f())
                .d();
        return retrofit.b(serviceClass);
    }

    public static FileSubmissionApi getApi() {

        if (instance == null) {
            synchronized (FileSubmissionApi.class) {
                // Checked again under the lock so threads racing past the first test create only
                // one service.
                if (instance == null) {
                    instance = createService(FileSubmissionApi.class);
                }
            }
        }
        return instance;
    }

}
