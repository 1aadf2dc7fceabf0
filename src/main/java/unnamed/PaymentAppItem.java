/*
 * Holds one app row for the payment protection lists. Every field is fixed at construction except
 * the selected flag, which can be changed afterwards through setSelected.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One app of the payment protection grids: label, icon, package and whether it is protected.
 */
public class PaymentAppItem {
    private final String label;
    private final Drawable icon;
    private final String packageName;
    private boolean selected;

    public PaymentAppItem(String label, Drawable icon, String packageName, boolean selected) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the same label as getLabel.
     */
    public String getName() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
