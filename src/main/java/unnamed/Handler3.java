package unnamed;

/**
 * Callback that receives one HandlerPayload for each handle call.
 */
public interface Handler3 {
    void handle(HandlerPayload payload);
}
