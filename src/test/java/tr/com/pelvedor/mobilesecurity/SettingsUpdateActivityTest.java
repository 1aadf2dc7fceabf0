package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppSettings;
import app.core.OlderSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateActivityTest {
    @Test
    public void autoUpdateChoiceIsStoredAndReadBack() throws Exception {
        OlderSupport.freshApp(false);
        SettingsUpdateActivity screen = Robolectric.buildActivity(SettingsUpdateActivity.class).setup().get();
        screen.findViewById(R.id.activity_settings_update_auto_update_layout).performClick();

        AppSettings.instance = null; // read again from the stored preferences
        assertFalse(AppSettings.getInstance().isAutoUpdate());
    }
}
