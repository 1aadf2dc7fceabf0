package unnamed;

/**
 * Told by AppThreatAdapter how many threats it lists, and when the last one was handled.
 */
public interface AppThreatAdapterListener {
    void onItemCountChanged(int count);

    void onBackRequested();
}
