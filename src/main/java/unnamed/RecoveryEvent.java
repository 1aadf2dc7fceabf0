package unnamed;

/**
 * One password-recovery request: the address the reset mail goes to.
 */
public final class RecoveryEvent {
    public final String email;

    public RecoveryEvent(String email) {
        this.email = email;
    }
}
