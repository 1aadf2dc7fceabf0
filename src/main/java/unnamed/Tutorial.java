/*
 * Wraps a TapTargetView so callers can show a single highlight over a target, check whether it is
 * visible, and dismiss it.
 */
package unnamed;

import android.app.Activity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * A one-step guide (TapTargetView) over a view; onDone runs when the user taps or dismisses it.
 */
public class Tutorial {
    private final TapTargetView view;

    private Tutorial(TapTargetView view) {
        this.view = view;
    }

    public static Tutorial showFor(Activity activity, TapTarget target, Runnable onDone) {
        return new Tutorial(TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetDismissed(TapTargetView v, boolean userInitiated) {
                // Runs onDone only for a dismissal the user caused; when userInitiated is false
                // the callback is skipped.
                if (userInitiated) onDone.run();
            }
        }));
    }

    public boolean isVisible() {
        return view.isVisible();
    }

    public void dismiss(boolean tappedTarget) {
        view.dismiss(tappedTarget);
    }
}
