package unnamed;

import android.telecom.Call;
import android.telecom.CallScreeningService;

/** Gives the system a screening service's answer for a call. */
public final class CallResponder {
    private CallResponder() {
    }

    public static void respond(CallScreeningService service, Call.Details details,
            CallScreeningService.CallResponse response) {
        service.respondToCall(details, response);
    }
}
