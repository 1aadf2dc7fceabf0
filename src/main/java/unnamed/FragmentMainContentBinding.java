/*
 * Caches the views of the main screen layout: the toolbar row, the top panel, and a nested Content
 * holder for the scan, status, summary and feature-list views. inflate turns the layout into a
 * view tree, optionally attaches it, and passes it to bind, which casts the root to LinearLayout
 * and calls the constructor. The constructor hands Content the whole root rather than a
 * sub-container, so every Content lookup searches the full tree. All lookups use findViewById, so
 * an id missing from the layout leaves that field null rather than failing.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentMainContentBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final View toolbarButton;
    public final View topPanel;
    public final Content content;

    /**
     * Public, so a caller already holding an inflated LinearLayout can build the binding without
     * going through bind or inflate.
     */
    public FragmentMainContentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.toolbarButton = rootView.findViewById(R.id.toolbarButton);
        this.topPanel = rootView.findViewById(R.id.topPanel);
        // Content receives the root itself, so its lookups cover the toolbar area as well as the
        // scrolling part of the tree.
        this.content = new Content(rootView);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentMainContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here because attach is false; it is joined below,
        // which makes attachToParent true require a non-null parent.
        View root = inflater.inflate(R.layout.fragment_main_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMainContentBinding bind(View rootView) {
        // The cast throws ClassCastException unless the given view is a LinearLayout, so bind only
        // accepts a root shaped like this layout's.
        return new FragmentMainContentBinding((LinearLayout) rootView);
    }

    /**
     * The scrolling content under the top panel.
     */
    public static final class Content {
        public final ScrollView scrollView;
        public final View contentLayout, scanPanel, scanOptionsPanel, summaryPanel, progressView;
        public final RecyclerView featureList;
        public final Spinner periodSpinner;
        public final ImageView statusIcon, shieldIcon, animationView;
        public final TextView statusText, lastScanText, scanCountText, scanStatusText;
        public final Button scanButton, quickScanOption, fullScanOption, customScanOption, statisticsButton;
        /**
         * The five indicators and six panels are typed as plain View, so only View methods are
         * reachable on them without a cast.
         */
        public final View indicatorOne, indicatorTwo, indicatorThree, indicatorFour, indicatorFive;
        public final View panelOne, panelTwo, panelThree, panelFour, panelFive, panelSix;

        /**
         * Each final field is set once here; a view whose id is absent stays null for the life of
         * the binding, so callers must null-check any view that a layout variant might lack.
         */
        public Content(View root) {
            scrollView = root.findViewById(R.id.scrollView);
            contentLayout = root.findViewById(R.id.contentLayout);
            scanPanel = root.findViewById(R.id.scanPanel);
            scanOptionsPanel = root.findViewById(R.id.scanOptionsPanel);
            summaryPanel = root.findViewById(R.id.summaryPanel);
            progressView = root.findViewById(R.id.progressView);
            featureList = root.findViewById(R.id.featureList);
            periodSpinner = root.findViewById(R.id.periodSpinner);
            statusIcon = root.findViewById(R.id.statusIcon);
            shieldIcon = root.findViewById(R.id.shieldIcon);
            animationView = root.findViewById(R.id.animationView);
            statusText = root.findViewById(R.id.statusText);
            lastScanText = root.findViewById(R.id.lastScanText);
            scanCountText = root.findViewById(R.id.scanCountText);
            scanStatusText = root.findViewById(R.id.scanStatusText);
            scanButton = root.findViewById(R.id.scanButton);
            quickScanOption = root.findViewById(R.id.quickScanOption);
            fullScanOption = root.findViewById(R.id.fullScanOption);
            customScanOption = root.findViewById(R.id.customScanOption);
            statisticsButton = root.findViewById(R.id.statisticsButton);
            indicatorOne = root.findViewById(R.id.indicatorOne);
            indicatorTwo = root.findViewById(R.id.indicatorTwo);
            indicatorThree = root.findViewById(R.id.indicatorThree);
            indicatorFour = root.findViewById(R.id.indicatorFour);
            indicatorFive = root.findViewById(R.id.indicatorFive);
            panelOne = root.findViewById(R.id.panelOne);
            panelTwo = root.findViewById(R.id.panelTwo);
            panelThree = root.findViewById(R.id.panelThree);
            panelFour = root.findViewById(R.id.panelFour);
            panelFive = root.findViewById(R.id.panelFive);
            panelSix = root.findViewById(R.id.panelSix);
        }
    }
}
