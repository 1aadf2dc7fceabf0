package unnamed;

/** How a screened call is written to the call log. */
public enum CallDirection {
    UNKNOWN("Unknown"),
    INCOMING("Incoming"),
    OUTGOING("Outgoing"),
    BLOCKED("Blocked");

    private final String value;

    CallDirection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
