/*
 * Declares one collect method that takes a flow collector and a continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public interface Flow2 {
    Object collect(FlowCollector flowCollector, Continuation continuation);
}
