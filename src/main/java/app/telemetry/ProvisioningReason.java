/*
 * Enum for the reason of a report, carried on the wire by its number (RADS is 1 and PROVISIONING
 * is 2). It is looked up through forNumber, internalValueMap and a verifier that ReportBatch
 * registers for its reason field.
 */
package app.telemetry;

public enum ProvisioningReason implements EnumLite {
    RADS(1),
    PROVISIONING(2);

    public static final EnumLiteMap<ProvisioningReason> internalValueMap = new ProvisioningReasonMap();
    public final int number;

    ProvisioningReason(int number) {
        this.number = number;
    }

    /**
     * Any number other than 1 or 2, for example 0 or 3, returns null, so callers must handle a
     * missing constant.
     */
    public static ProvisioningReason forNumber(int value) {
        if (value == 1) {
            return RADS;
        }
        if (value != 2) {
            return null;
        }
        return PROVISIONING;
    }

    public static EnumVerifier internalValueVerifier() {
        return ProvisioningReasonVerifier.INSTANCE;
    }

    @Override
    public final String toString() {
        // Produces text such as <app.telemetry.ProvisioningReason@hash number=2
        // name=PROVISIONING>, where the hash is the identity hash in hex.
        return "<" + ProvisioningReason.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + " number=" + this.number + " name=" + name() + '>';
    }
}
