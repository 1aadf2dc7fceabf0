/*
 * Gives the status_report screen's views as fields: the toolbar, plus a Content group holding the
 * period spinner, the count and size texts and the protection views. The lookups happen in the
 * constructors themselves with findViewById from the root. inflate casts the new root to
 * LinearLayout and calls the constructor. There is no bind method, so a root inflated elsewhere
 * goes straight to the constructor.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * Lookups use View.findViewById, which also matches the root itself and gives null for an id that
 * is absent from the layout.
 */
public final class StatusReportBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final Content content;

    public StatusReportBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        // Content searches the whole tree from the root, so its ids only need to be unique within
        // status_report.
        content = new Content(rootView);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static StatusReportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.status_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new StatusReportBinding((LinearLayout) root);
    }

    /**
     * The period picker, the counts and the protection state.
     */
    public static final class Content {
        public final Spinner periodSpinner;
        /**
         * Each text is a separate TextView found by its own id, so renaming an id in the layout
         * means changing the matching line in the constructor.
         */
        public final TextView periodLabel, cleanCountText, warningCountText, dangerCountText, scannedCountText,
                scannedSizeText, blockedSizeText, appCountText, threatCountText, remainingText, quarantineSizeText,
                blockedCountText, protectionStatusText;
        /**
         * Typed as plain Views, so only View methods such as visibility and click listeners are
         * available without a cast.
         */
        public final View blockedContainer, protectedHint, protectionButton;

        public Content(View root) {
            periodSpinner = root.findViewById(R.id.periodSpinner);
            periodLabel = root.findViewById(R.id.periodLabel);
            cleanCountText = root.findViewById(R.id.cleanCountText);
            warningCountText = root.findViewById(R.id.warningCountText);
            dangerCountText = root.findViewById(R.id.dangerCountText);
            scannedCountText = root.findViewById(R.id.scannedCountText);
            scannedSizeText = root.findViewById(R.id.scannedSizeText);
            blockedSizeText = root.findViewById(R.id.blockedSizeText);
            appCountText = root.findViewById(R.id.appCountText);
            threatCountText = root.findViewById(R.id.threatCountText);
            remainingText = root.findViewById(R.id.remainingText);
            quarantineSizeText = root.findViewById(R.id.quarantineSizeText);
            blockedCountText = root.findViewById(R.id.blockedCountText);
            protectionStatusText = root.findViewById(R.id.protectionStatusText);
            blockedContainer = root.findViewById(R.id.blockedContainer);
            protectedHint = root.findViewById(R.id.protectedHint);
            protectionButton = root.findViewById(R.id.protectionButton);
        }
    }
}
