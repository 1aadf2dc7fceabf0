/*
 * Mutable pair of an enabled flag and an integer level, exposed through plain getters and setters;
 * they start as false and 0.
 */
package app.model;

public class ProtectionSettings {
    public boolean enabled;
    public int level;

    public int getLevel() {
        return this.level;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
