/*
 * Checks the start button: with the first-launch flag stored as true, a click must store it as
 * false, start MainContentActivity and finish the screen.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

@RunWith(RobolectricTestRunner.class)
public class GetStartedTest {
    @Test
    public void startClearsFirstLaunchAndOpensHome() {
        // Clearing the singleton first keeps values left by another test out; saveAll makes the
        // stored flag true before the screen starts.
        ElvaLinSettings.instance = null;
        ElvaLinSettings.getInstance().setFirstScan(true);
        ElvaLinSettings.getInstance().saveAll();
        GetStarted screen = Robolectric.buildActivity(GetStarted.class).setup().get();
        screen.btnStart.performClick();
        ElvaLinSettings.instance = null; // read again from the stored preferences
        assertFalse(ElvaLinSettings.getInstance().isFirstScan());
        assertEquals(MainContentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
