package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * Base of the navigation fragments: navigation helpers on the host's NavController, main-thread
 * helpers and the toolbar set-up the screens share.
 */
public class BaseFragment extends Fragment {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int destinationId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavDestination current = currentDestination();
        destinationId = (current != null) ? current.getId() : 0;
    }

    @Nullable
    private NavDestination currentDestination() {
        try {
            return NavHostFragment.findNavController(this).getCurrentDestination();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Default options: the screen slides in and out.
     */
    public NavOptions navOptions() {
        return slidingOptions().build();
    }

    private static NavOptions.Builder slidingOptions() {
        return new NavOptions.Builder()
                .setEnterAnim(R.anim.slide_in_right)
                .setExitAnim(R.anim.slide_out_left)
                .setPopEnterAnim(R.anim.slide_in_left)
                .setPopExitAnim(R.anim.slide_out_right);
    }

    /**
     * Default options that also pop the back stack up to destId.
     */
    public NavOptions popUpToOptions(int destId, boolean inclusive) {
        return slidingOptions().setPopUpTo(destId, inclusive).build();
    }

    public void navigate(int id) {
        navigate(id, null, null);
    }

    public void navigate(int id, NavOptions options) {
        navigate(id, null, options);
    }

    public void navigate(int id, Bundle args, NavOptions options) {
        if (!canNavigate()) return;
        try {
            NavHostFragment.findNavController(this).navigate(id, args, options);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e("BaseFragment", "navigate failed", e);
        }
    }

    /**
     * Navigates only while the current destination is still expectedCurrentDestId, so a double
     * tap does not navigate twice.
     */
    public void navigate(int actionId, int expectedCurrentDestId) {
        NavDestination current = currentDestination();
        if (current != null && current.getId() == expectedCurrentDestId) {
            navigate(actionId, null, null);
        }
    }

    /**
     * Navigates to targetId only while the current destination is currentDestId; withArgs is
     * always false at the callers: no arguments are passed.
     */
    public void navigate(int currentDestId, boolean withArgs, int targetId, NavOptions options) {
        NavDestination current = currentDestination();
        if (current != null && current.getId() == currentDestId) {
            navigate(targetId, null, options);
        }
    }

    /**
     * Takes actionId from currentDestId, popping the back stack up to popUpToId.
     */
    public void navigateWithPop(int currentDestId, int actionId, int popUpToId, boolean inclusive) {
        NavDestination current = currentDestination();
        if (current != null && current.getId() == currentDestId) {
            navigate(actionId, null, popUpToOptions(popUpToId, inclusive));
        }
    }

    /**
     * Goes back one screen; with nothing to go back to, the activity finishes.
     */
    public void navigateBack() {
        if (!isAdded()) return;
        if (!NavHostFragment.findNavController(this).popBackStack()) {
            requireActivity().finish();
        }
    }

    public void navigateUp() {
        if (!isAdded()) return;
        NavController controller = NavHostFragment.findNavController(this);
        if (!controller.navigateUp()) {
            requireActivity().finish();
        }
    }

    public int getCurrentDestinationId() {
        return destinationId;
    }

    /**
     * Runs on the main thread while the fragment is attached.
     */
    public void runOnUi(Runnable action) {
        uiHandler.post(() -> {
            if (isAdded()) action.run();
        });
    }

    public void runSafely(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            Log.e("BaseFragment", "action failed", e);
        }
    }

    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null;
    }

    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    public boolean canShowPermissionPrompt() {
        return isResumed() && !getParentFragmentManager().isStateSaved();
    }

    public boolean canNavigate() {
        return isAdded() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }

    /**
     * The toolbar's home item goes back.
     */
    public void handleMenuSelection() {
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Makes the toolbar the action bar with no title and iconRes as the back button.
     */
    public void setupToolbar(Toolbar toolbar, int iconRes) {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(iconRes);
        }
        toolbar.setNavigationOnClickListener(v -> activity.getOnBackPressedDispatcher().onBackPressed());
    }
}
