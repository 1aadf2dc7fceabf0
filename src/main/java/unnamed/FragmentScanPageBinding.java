/*
 * Caches the views of the scan page layout in final fields. inflate builds the tree from the
 * layout, optionally attaches it, and passes the cast root straight to the constructor. The
 * constructor resolves the animation image, the action button, the progress bar, four container
 * layouts and a group of text views. Every lookup is findViewById on the root, so an id absent
 * from the layout leaves its field null without any error.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class FragmentScanPageBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final ImageView scanAnimationImage;
    public final Button actionButton;
    public final ProgressBar progressBar;
    /**
     * The four containers are typed as plain View; the text fields below split into live progress
     * texts and those whose names begin with result.
     */
    public final View currentFileLayout, resultLayout, resultDetailsLayout, quarantinedLayout;
    public final TextView currentFileText, scanTypeText, scannedCountText, durationText, threatsCountText,
            titleText, statusText, resultObjectsCountText, resultDurationText, resultThreatsCountText,
            resultQuarantinedCountText, resultScanTypeText;

    /**
     * Public, so a caller holding an inflated LinearLayout can bind it without inflate.
     */
    public FragmentScanPageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches the whole tree from the root; a null result is stored as is, so
        // callers must null-check views a layout variant might lack.
        scanAnimationImage = rootView.findViewById(R.id.scanAnimationImage);
        actionButton = rootView.findViewById(R.id.actionButton);
        progressBar = rootView.findViewById(R.id.progressBar);
        currentFileLayout = rootView.findViewById(R.id.currentFileLayout);
        resultLayout = rootView.findViewById(R.id.resultLayout);
        resultDetailsLayout = rootView.findViewById(R.id.resultDetailsLayout);
        quarantinedLayout = rootView.findViewById(R.id.quarantinedLayout);
        currentFileText = rootView.findViewById(R.id.currentFileText);
        scanTypeText = rootView.findViewById(R.id.scanTypeText);
        scannedCountText = rootView.findViewById(R.id.scannedCountText);
        durationText = rootView.findViewById(R.id.durationText);
        threatsCountText = rootView.findViewById(R.id.threatsCountText);
        titleText = rootView.findViewById(R.id.titleText);
        statusText = rootView.findViewById(R.id.statusText);
        resultObjectsCountText = rootView.findViewById(R.id.resultObjectsCountText);
        resultDurationText = rootView.findViewById(R.id.resultDurationText);
        resultThreatsCountText = rootView.findViewById(R.id.resultThreatsCountText);
        resultQuarantinedCountText = rootView.findViewById(R.id.resultQuarantinedCountText);
        resultScanTypeText = rootView.findViewById(R.id.resultScanTypeText);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentScanPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only supplies layout params; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_scan_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast throws ClassCastException unless the layout root is a LinearLayout.
        return new FragmentScanPageBinding((LinearLayout) root);
    }
}
