/*
 * Message type holding a provisioning reason and a repeated list of ReportItem entries. addItem
 * appends with copy-on-write. dynamicMethod follows the same numbered requests as EventBatch: 1
 * returns the byte 1, 3 the layout, 4 a new instance, 5 a builder, 6 the default, and any other
 * number null.
 */
package app.telemetry;

public final class ReportBatch extends GeneratedMessage<ReportBatch, ReportBatchBuilder> implements MessageLiteOrBuilder {
    private static final ReportBatch DEFAULT_INSTANCE = new ReportBatch();
    /**
     * Presence bits for the fields of this message.
     */
    private int bitField0;
    /**
     * Defaults to 1, which ProvisioningReason.forNumber maps to RADS.
     */
    private int reason = 1;
    private ProtobufList<ReportItem> reportItem = GeneratedMessage.emptyProtobufList();

    static {
        GeneratedMessage.registerDefaultInstance(ReportBatch.class, DEFAULT_INSTANCE);
    }

    public static ReportBatchBuilder newBuilder() {
        return (ReportBatchBuilder) DEFAULT_INSTANCE.newBuilderForType();
    }

    public static ReportBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void addItem(ReportBatch reportBatch, ReportItem reportItem) {
        // rejects a null item
        reportItem.getClass();
        // The list starts as a shared empty list, so the first append swaps in a mutable copy
        // before adding.
        if (!reportBatch.reportItem.isModifiable()) {
            reportBatch.reportItem = GeneratedMessage.mutableCopy(reportBatch.reportItem);
        }
        reportBatch.reportItem.add(reportItem);
    }

    @Override // app.telemetry.GeneratedMessage
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // i = 3 gives ordinal 2 and returns the layout. i = 2 gives ordinal 1, which matches no
        // branch and returns null.
        int ordinal = i - 1;
        if (ordinal != 0) {
            if (ordinal == 2) {
                // ProvisioningReason's verifier sits in the array beside the fields, together with
                // the ReportItem class for the repeated items.
                Object[] objArr = {"", "", ProvisioningReason.internalValueVerifier(), "", ReportItem.class};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            }
            if (ordinal == 3) {
                return new ReportBatch();
            }
            if (ordinal == 4) {
                return new ReportBatchBuilder(null);
            }
            if (ordinal != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
        return (byte) 1;
    }
}
