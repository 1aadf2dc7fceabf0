/*
 * Runnable that passes its stored Boolean to SettingsController.applyFlag on its target, with true
 * as the third argument.
 */
package unnamed;

public final class FlagSetterTask implements Runnable {
    public final Boolean value;
    public final SettingsController target;

    public FlagSetterTask(SettingsController settingsFragment, Boolean bool) {
        this.value = bool;
        this.target = settingsFragment;
    }

    @Override
    public final void run() {
        SettingsController.applyFlag(this.target, this.value, true);
    }
}
