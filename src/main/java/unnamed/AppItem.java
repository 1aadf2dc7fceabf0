/*
 * Holds one audit category tile: fixed id, title, description and icon resource, plus a count that
 * can change. AppAdapter shows the count only once loaded is true; a new item starts with loaded
 * false, so its count is hidden until setLoaded(true).
 */
package unnamed;

/**
 * One app-category tile of the security audit: how many installed apps fall in the category.
 */
public class AppItem {
    private final int id;
    private final String title;
    private final String description;
    private final int iconRes;
    private int count;
    /**
     * Starts false whatever count was passed in, so a tile shows a dash until this is set.
     */
    private boolean loaded;

    public AppItem(int id, String title, String description, int iconRes, int count) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.count = count;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getIconRes() { return iconRes; }
    public int getCount() { return count; }
    /**
     * Changing the count does not set loaded; callers do both.
     */
    public void setCount(int count) { this.count = count; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
