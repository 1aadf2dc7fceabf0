/*
 * Binder interface type with no methods of its own. StringProviderProxy implements it.
 */
package app.telemetry;

import android.os.IInterface;

public interface StringProvider extends IInterface {
}
