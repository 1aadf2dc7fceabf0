/*
 * Declares four remote flags in one package namespace through FlagFactory. The three boolean flags
 * default to true and the long flag defaults to 0. isEnabled reports allowRemoteDynamite.
 */
package app.telemetry;

public final class MeasurementFlags implements FlagProvider {
    public static final Flag<Boolean> allowRemoteDynamite;
    public static final Flag<Boolean> initParamsControl;
    public static final Flag<Boolean> useDynamite3;
    public static final Flag<Long> dynamiteId;

    static {
        PackageConfig forPackage = PackageConfig.forPackage("com.google.android.gms.measurement");
        FlagFactory flagFactory = new FlagFactory(forPackage);
        allowRemoteDynamite = flagFactory.booleanFlag("measurement.sdk.dynamite.allow_remote_dynamite3", true);
        initParamsControl = flagFactory.booleanFlag("measurement.collection.init_params_control_enabled", true);
        useDynamite3 = flagFactory.booleanFlag("measurement.sdk.dynamite.use_dynamite3", true);
        dynamiteId = flagFactory.longFlag("measurement.id.sdk.dynamite.use_dynamite", 0L);
    }

    @Override
    public final boolean isEnabled() {
        return allowRemoteDynamite.get().booleanValue();
    }
}
