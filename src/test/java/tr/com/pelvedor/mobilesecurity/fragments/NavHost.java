/*
 * Test activity that hosts a navigation fragment showing the app's navigation graph from a chosen
 * start destination. start builds the activity, attaches the host fragment and inflates the graph.
 * It then overrides the start destination and idles the main looper so the first destination is
 * created. current returns the fragment now shown.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;

import tr.com.pelvedor.mobilesecurity.R;

/** Test host: the app's navigation graph, started at one destination. */
public class NavHost extends AppCompatActivity {
    /**
     * Public so tests can reach the navigation controller, for example to navigate up.
     */
    public NavHostFragment host;

    @Override
    protected void onCreate(Bundle state) {
        // Set before super.onCreate so views inflated by the fragments use the app theme.
        setTheme(R.style.AppTheme);
        super.onCreate(state);
    }

    public static NavHost start(int destination) {
        NavHost activity = Robolectric.buildActivity(NavHost.class).setup().get();
        activity.host = new NavHostFragment();
        // commitNow attaches the host at once, which getNavController needs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, activity.host).commitNow();
        NavController controller = activity.host.getNavController();
        NavGraph graph = controller.getNavInflater().inflate(R.xml.nav_graph);
        graph.setStartDestination(destination);
        controller.setGraph(graph, null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public Fragment current() {
        // The navigation host makes the shown destination its child manager's primary navigation
        // fragment. Once the looper is idled after a navigation, this returns the current screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
