/*
 * Holds six public long counters, each starting at zero, with no logic.
 */
package unnamed;

public final class ByteCounters {
   public long bytesSent;
   public long bytesReceived;
   public long packetsSent;
   public long packetsReceived;
   public long errors;
   public long drops;
}
