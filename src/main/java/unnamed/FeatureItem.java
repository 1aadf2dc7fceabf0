package unnamed;

/**
 * One tile of the home screen's feature grid. A switchable tile shows whether its feature is on;
 * the primary one is the real-time protection tile.
 */
public class FeatureItem {
    public final String title;
    public final int iconRes;
    public final boolean switchable;
    public final boolean primary;

    public FeatureItem(String title, int iconRes, boolean switchable, boolean primary) {
        this.title = title;
        this.iconRes = iconRes;
        this.switchable = switchable;
        this.primary = primary;
    }
}
