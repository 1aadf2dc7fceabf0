package unnamed;

import android.telecom.CallScreeningService;

/** A new response for a screened call. */
public final class CallResponseFactory {
    private CallResponseFactory() {
    }

    public static CallScreeningService.CallResponse.Builder create() {
        return new CallScreeningService.CallResponse.Builder();
    }
}
