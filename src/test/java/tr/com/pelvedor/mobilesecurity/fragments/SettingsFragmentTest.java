/*
 * Turns on real-time protection and picks the second scan type on the settings screens. It then
 * rebuilds the settings singleton from storage to check that both were saved. setUp first stores
 * an active key licence. A second test navigates up while the scan type dialog is open and checks
 * that the settings screen is shown again after the dialog's late dismiss callback runs.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Before
    public void setUp() {
        // Cleared so the licence below goes into a fresh instance.
        ElvaLinSettings.instance = null;
        // The test's own call: a paid key licence, as protection needs one.
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.setActiveLicenseSource("KEY");
        settings.setLicenseKeyActivated(true);
        // 86,400,000 ms is one day, so the key licence is unexpired throughout the test.
        settings.setKeyLicenseExpireDate(System.currentTimeMillis() + 86_400_000L);
        settings.saveAll();
    }

    @Test
    public void protectionAndScanTypeAreStoredAndReadBack() {
        NavHost host = NavHost.start(R.id.settingsPageFragment);
        SettingsFragment settingsScreen = (SettingsFragment) host.current();
        // One click, after which the reread below expects protection on.
        settingsScreen.binding.content.protectionSwitch.performClick();

        settingsScreen.binding.content.threatProtectionRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsScanOptionsFragment options = (SettingsScanOptionsFragment) host.current();
        options.binding.content.typeButton.performClick();
        // As the assertions below show, the second radio gives the scan_type_second label and
        // stored scan file type 2.
        options.typeDialogBinding.secondRadio.performClick();
        options.typeDialogBinding.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.scan_type_second), options.binding.content.typeValueText.getText().toString());

        // Dropping the instance makes getInstance read the values back from storage.
        ElvaLinSettings.instance = null;
        ElvaLinSettings reread = ElvaLinSettings.getInstance();
        assertTrue(reread.isRealTimeProtection());
        assertEquals(2, reread.getScanFileTypes());
    }

    @Test
    public void leavingScanOptionsWithTheTypeDialogOpen() {
        NavHost host = NavHost.start(R.id.settingsPageFragment);
        ((SettingsFragment) host.current()).binding.content.threatProtectionRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsScanOptionsFragment) host.current()).binding.content.typeButton.performClick();

        // Leaves the screen while the type dialog is still shown.
        host.host.getNavController().navigateUp();
        // The dialog's dismiss callback comes after the view is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.current() instanceof SettingsFragment);
    }
}
