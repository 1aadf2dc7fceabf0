/*
 * An immutable value for one audit tile: the check's id, texts, icon resource and risk result, all
 * fixed at construction.
 */
package unnamed;

/**
 * One device-check tile of the security audit; risk is the result of its check.
 */
public class DeviceItem {
    private final int id;
    private final String title;
    private final String description;
    private final int iconRes;
    /**
     * True when the check found a risk; DeviceAdapter picks the tile's label and colour from it.
     */
    private final boolean risk;

    public DeviceItem(int id, String title, String description, int iconRes, boolean risk) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.risk = risk;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getIconRes() { return iconRes; }
    public boolean isRisk() { return risk; }
}
