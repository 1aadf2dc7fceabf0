package unnamed;

/**
 * Callback interface with one method that receives a CallbackResult.
 */
public interface n51 {
    void a(CallbackResult result);
}
