package unnamed;

/**
 * Callback that receives the toggled app for each handle call.
 */
public interface Handler3 {
    void handle(AppInfo3 payload);
}
