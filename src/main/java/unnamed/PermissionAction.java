package unnamed;

/**
 * Work that runs once a permission it waits for has been granted.
 */
public interface PermissionAction {
    void invoke();
}
