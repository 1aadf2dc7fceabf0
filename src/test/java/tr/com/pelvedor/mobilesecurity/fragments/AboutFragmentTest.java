/*
 * Checks that the about screen shows the version and the last scan time stored in settings,
 * formatted as day, month, year, hours and minutes in the default locale.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    @Test
    public void showsVersionAndLastScanTime() {
        // Clearing the singleton makes getInstance build fresh settings, so values from other
        // tests do not leak in.
        ElvaLinSettings.instance = null;
        long lastScan = 1_700_000_000_000L;
        ElvaLinSettings.getInstance().setLastScanTime(lastScan);
        AboutFragment about = (AboutFragment) NavHost.start(R.id.aboutFragment).current();
        assertEquals("Version: 1.0", about.binding.content.versionText.getText().toString());
        // The expected text is built with the same pattern and locale, so the assertion does not
        // hang on the runner's locale.
        String when = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(lastScan));
        assertEquals("Last scan: " + when, about.binding.content.lastScanText.getText().toString());
    }
}
