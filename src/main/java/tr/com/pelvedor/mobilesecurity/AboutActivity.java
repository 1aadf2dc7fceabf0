package tr.com.pelvedor.mobilesecurity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

/**
 * The about screen of the older screens: the navigation graph's about page on its own, so that its
 * back button closes this activity.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (host == null) {
            host = new NavHostFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, host)
                    .setPrimaryNavigationFragment(host)
                    .commitNow();
        }
        NavController controller = host.getNavController();
        NavGraph graph = controller.getNavInflater().inflate(R.xml.nav_graph);
        graph.setStartDestination(R.id.aboutFragment);
        controller.setGraph(graph);
    }
}
