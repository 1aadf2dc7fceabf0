/*
 * Drives the call filter flow end to end. A call log entry is written to the repository and the
 * call filter page lists it. Clicking it opens the blocking editor prefilled with the number, and
 * saving a block rule returns to the list, persists the rule and posts a report to a local report
 * server. The repository answers off the main thread, so settle polls while idling the main
 * looper. The reporter's static endpoint is set before the screens start and cleared at the end.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import blockreport.BlockReportServer;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.data.RuleRepository;
import unnamed.BlockReporter;
import unnamed.BlockingRule;
import unnamed.CallLogEntry;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingFragmentTest {
    /**
     * Minimal activity that hosts the navigation fragment. The app theme is set before
     * super.onCreate so that the inflated views find the attributes they need.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }
    }

    /**
     * Polls up to 200 times, about two seconds of sleeps, running posted main-thread work after
     * each sleep, then fails if the condition still does not hold. The sleep gives the other
     * thread time, and idling delivers what it posted.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // The repository answers on its own thread and the screens post the results back.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void ruleMadeFromALoggedCallIsStoredAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preferences file is cleared first so the test starts from empty stored state.
        app.getSharedPreferences("callfilter_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        CallLogEntry call = new CallLogEntry();
        call.number = "+905321234567";
        call.callerName = "Ayse";
        call.direction = "Incoming";
        call.timestamp = "2026-12-16T10:00:00";
        new RuleRepository(app).writeCallLogs(Collections.singletonList(call));
        // Port 0 picks a free port, and the reporter's static endpoint is pointed at it so the
        // report from the saved rule arrives here.
        BlockReportServer reports = new BlockReportServer(0);
        BlockReporter.endpoint = reports.address();

        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        NavHostFragment host = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow();
        NavController nav = host.getNavController();
        NavGraph graph = nav.getNavInflater().inflate(R.xml.nav_graph);
        // The start destination is overridden on the inflated graph before setGraph, so the test
        // opens on the call filter page.
        graph.setStartDestination(R.id.callFilterPage);
        nav.setGraph(graph, null);
        // Runs the pending navigation transaction so that the primary navigation fragment read
        // next is the call filter page.
        shadowOf(Looper.getMainLooper()).idle();
        CallFilterFragment home = (CallFilterFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // One row, matching the single call log entry written above.
        settle(() -> home.callLogAdapter != null && home.callLogList.getChildCount() == 1);

        home.callLogList.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallBlockingFragment editor = (CallBlockingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("+905321234567", editor.numberInput.getText().toString());
        // What the action and reason dropdowns do when an item is picked.
        String block = app.getString(R.string.action_block);
        editor.actionView.setText(block, false);
        // setText with false skips filtering and fires no item listener, so the change handler is
        // called by hand.
        editor.onActionChanged(block);
        String reason = app.getString(R.string.block_name_spam);
        editor.noteView.setText(reason, false);
        editor.onBlockNameChanged(reason);
        assertTrue(editor.saveButton.isEnabled());
        editor.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving navigates back to the call filter page.
        assertEquals(R.id.callFilterPage, nav.getCurrentDestination().getId());
        CallFilterFragment back = (CallFilterFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The adapter shows two items while the repository holds one rule, and the new rule sits
        // at index 1.
        settle(() -> back.rulesAdapter != null && back.rulesAdapter.getItemCount() == 2);
        BlockingRule rule = (BlockingRule) back.rulesAdapter.items.get(1);
        assertEquals("+905321234567", rule.number);
        assertEquals("Ayse", rule.name);
        // The test never sets type or schedule, so these values come from the editor itself. The
        // action text follows the block choice.
        assertEquals("Person", rule.type);
        assertEquals("Blocked", rule.action);
        assertEquals("Always", rule.schedule);
        // A new repository instance reads the stored rules, showing the rule was persisted and not
        // only held in the adapter.
        assertEquals(1, new RuleRepository(app).readRules().size());
        // The rule's note is a reason to report: the report reaches the stand-in.
        settle(() -> reports.reports.size() == 1);
        assertEquals("+905321234567", reports.reports.get(0).get("Number").getAsString());
        assertEquals(reason, reports.reports.get(0).get("Reason").getAsString());
        reports.stop();
        // Cleared because the static endpoint outlives this test and its server is now stopped.
        BlockReporter.endpoint = null;
    }
}
