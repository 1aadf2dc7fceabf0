/*
 * Shows a one-time feature highlight screen whose continue button records that the highlight was
 * seen, saves settings and navigates to the main menu. On API 35 (VANILLA_ICE_CREAM) and newer,
 * onViewCreated installs window-insets listeners that pad the root below the status bar and lift
 * the continue button above the system bars; older versions keep the layout as inflated. The
 * binding exists only between onCreateView and onDestroyView, and the inset code returns early
 * when it is null.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.FragmentFeatureHighlightingBinding;

public class FeatureHighlightingFragment extends BaseFragment {

    public FragmentFeatureHighlightingBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFeatureHighlightingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The binding is dropped before super so the view hierarchy is not held past its lifetime;
        // applyTopInsetPadding treats null as nothing to do.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyTopInsetPadding();

        binding.continueButton.setOnClickListener(v -> {
            // The flag is set and saveAll is called before navigateWithPop is asked to leave this
            // screen.
            ElvaLinSettings.getInstance().setFeatureHighlightingShown(true);
            ElvaLinSettings.getInstance().saveAll();
            navigateWithPop(R.id.FEATURE_HIGHLIGHTING, R.id.FEATURE_HIGHLIGHTING_TO_MAIN_MENU, R.id.FEATURE_HIGHLIGHTING, true);
        });
    }

    public final void applyTopInsetPadding() {
        if (binding == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;
        final View root = binding.getRoot();
        // Padding is captured once, outside the listener, so each insets dispatch starts from the
        // layout value instead of padding already shifted; e.g. top 16 with a 24 status bar gives
        // 40 on every pass, not 40 then 64.
        final int initialLeft = root.getPaddingLeft();
        final int initialTop = root.getPaddingTop();
        final int initialRight = root.getPaddingRight();
        final int initialBottom = root.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(initialLeft, initialTop + statusBars.top, initialRight, initialBottom);
            return insets;
        });

        applyBottomInsetMargin(binding.continueButton);

        // Requests a fresh insets pass so both listeners run even if insets were dispatched before
        // they were attached.
        ViewCompat.requestApplyInsets(root);
    }

    public final void applyBottomInsetMargin(@NonNull View target) {
        ViewCompat.setOnApplyWindowInsetsListener(target, (v, insets) -> {
            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.LayoutParams lp0 = v.getLayoutParams();
            // The parent must supply MarginLayoutParams; any other type makes this cast throw
            // ClassCastException.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lp0;
            final int originalBottomMargin;
            // The original bottom margin is kept in the tag so insets are not added twice
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                originalBottomMargin = (Integer) tag;
            } else {
                originalBottomMargin = lp.bottomMargin;
                v.setTag(originalBottomMargin);
            }
            // The inset used is the bottom of systemBars; e.g. a stored margin of 12 and an inset
            // of 48 give 60 on every pass, never 108.
            lp.bottomMargin = originalBottomMargin + navBars.bottom;
            v.setLayoutParams(lp);
            return insets;
        });
    }
}
