package unnamed;

/**
 * Callback that receives the toggled app for each handle call.
 */
public interface PaymentAppToggleListener {
    void handle(PaymentAppItem payload);
}
