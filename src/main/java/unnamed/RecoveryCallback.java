package unnamed;

/**
 * Outcome of one PasswordRecovery request: started, then a result (sent or not), and failed when
 * no answer came.
 */
public interface RecoveryCallback {
    void onRequestStarted(RecoveryEvent event);

    void showResult(boolean success);

    void onRequestFailed(RecoveryEvent event);
}
