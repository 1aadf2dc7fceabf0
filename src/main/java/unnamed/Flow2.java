package unnamed;

public interface Flow2 {
    /**
     * The continuation is passed explicitly, and the result comes back as a plain Object.
     */
    Object collect(a70 flowCollector, vq continuation);
}
