/*
 * Immutable value holding a response status and a wait time in milliseconds before the next
 * request. The constructor rejects a null status, so the other methods can use it without a check.
 * equals accepts any ServerResponse and compares through its getters, so it can match other
 * implementations with the same values.
 */
package unnamed;

public final class AutoBackendResponse extends ServerResponse {
    public final long nextRequestWaitMillis;
    public final ServerResponse.Status status;

    public AutoBackendResponse(ServerResponse.Status status, long nextRequestWaitMillis) {
        if (status != null) {
            this.status = status;
            this.nextRequestWaitMillis = nextRequestWaitMillis;
            return;
        }
        throw new NullPointerException("Null status");
    }

    @Override
    public long getNextRequestWaitMillis() {
        return this.nextRequestWaitMillis;
    }

    @Override
    public ServerResponse.Status getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ServerResponse)) {
            return false;
        }
        ServerResponse other = (ServerResponse) obj;
        if (!this.status.equals(other.getStatus()) || this.nextRequestWaitMillis != other.getNextRequestWaitMillis()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the status hash with the constant 1000003, then XORs in the long folded to an int,
        // that is its high 32 bits XOR its low 32 bits. For example, a wait of 5 contributes
        // (int)(5 ^ 0) = 5.
        int hashCode = (this.status.hashCode() ^ 1000003) * 1000003;
        long j = this.nextRequestWaitMillis;
        return ((int) (j ^ (j >>> 32))) ^ hashCode;
    }

    @Override
    public String toString() {
        return "BackendResponse{status=" + this.status + ", nextRequestWaitMillis=" + this.nextRequestWaitMillis + "}";
    }
}
