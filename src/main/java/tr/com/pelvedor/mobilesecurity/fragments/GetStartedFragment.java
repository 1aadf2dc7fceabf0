/*
 * Shows the welcome screen with a background drawable and an animated logo; the start button
 * clears the first-scan flag, saves settings and moves on to the feature highlight or, if that was
 * already shown, the main menu. On API 35 and newer, insets listeners pad the root for the system
 * bars and lift the start button above them. applySystemInsets runs first and ends with
 * requestApplyInsets, after which edge-to-edge is enabled on the activity.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.EdgeToEdgeKt;
import unnamed.FragmentGetStartedBinding;
import unnamed.DrawableUtils;

public class GetStartedFragment extends BaseFragment {

    public FragmentGetStartedBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGetStartedBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applySystemInsets();
        EdgeToEdgeKt.enableEdgeToEdge(requireActivity());

        // The background is loaded with the application context rather than the fragment's.
        binding.background.setBackground(DrawableUtils.load(requireContext().getApplicationContext(), R.drawable.BACKGROUND_GET_STARTED));

        // getDrawable may return null, which is checked below; a resource that is not an
        // AnimatedVectorDrawable would make this cast throw.
        AnimatedVectorDrawable animated = (AnimatedVectorDrawable) requireContext().getDrawable(R.drawable.ANIMATED_LOGO);

        if (animated != null) {
            binding.logo.setImageDrawable(animated);
            animated.start();
        }

        binding.startButton.setOnClickListener(v -> {
            ElvaLinSettings.getInstance().setFirstScan(false);
            ElvaLinSettings.getInstance().saveAll();
            // Already shown highlight leads to the main menu, otherwise to the highlight; both
            // paths pass popUpToOptions with GET_STARTED and true.
            int dest = ElvaLinSettings.getInstance().isFeatureHighlightingShown()
                    ? R.id.GET_STARTED_TO_MAIN_MENU
                    : R.id.GET_STARTED_TO_FEATURE_HIGHLIGHTING;
            navigate(dest, popUpToOptions(R.id.GET_STARTED, true));
        });
    }

    public final void applySystemInsets() {
        if (binding == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;

        RelativeLayout root = binding.getRoot();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets s = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Left, top and right padding are replaced by the insets, not added to the layout
            // padding, while the bottom keeps its current value because the button margin handles
            // the bottom inset.
            v.setPadding(s.left, s.top, s.right, v.getPaddingBottom());
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.startButton, (v, insets) -> {
            Insets s = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.LayoutParams lp0 = v.getLayoutParams();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lp0;
            // The first pass stores the layout margin in the tag, e.g. 16; a bottom inset of 48
            // then gives 64, and later passes start from 16 again. Any earlier tag on the button
            // is overwritten on that first pass.
            int originalBottomMargin;
            // The original bottom margin is kept in the tag so insets are not added twice
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                originalBottomMargin = (Integer) tag;
            } else {
                originalBottomMargin = lp.bottomMargin;
                v.setTag(originalBottomMargin);
            }
            lp.bottomMargin = originalBottomMargin + s.bottom;
            v.setLayoutParams(lp);
            return insets;
        });

        // Without this request the listeners may not run until the next insets change.
        ViewCompat.requestApplyInsets(root);
    }
}
