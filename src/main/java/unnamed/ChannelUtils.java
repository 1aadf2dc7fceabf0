/*
 * Cancels a receive channel once its consumer is done, passing the consumer's failure, if any, on
 * as the cancellation cause.
 */
package unnamed;

import kotlinx.coroutines.ExceptionsKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import java.util.concurrent.CancellationException;

public abstract class ChannelUtils {
    public static final void cancelConsumed(ReceiveChannel channel, Throwable cause) {
        CancellationException cancellationException = null;
        if (cause != null) {
            // A cause that is already a CancellationException is passed on as it is, and any other
            // non-null cause is wrapped so the channel still sees it as the underlying cause.
            if (cause instanceof CancellationException) {
                cancellationException = (CancellationException) cause;
            }
            if (cancellationException == null) {
                cancellationException = ExceptionsKt.CancellationException("Channel was consumed, consumer had failed", cause);
            }
        }
        // A null cause leaves the argument null, which means a plain cancellation with no failure
        // attached.
        channel.cancel(cancellationException);
    }
}
