/*
 * Wraps the fragment_full_rules layout: a LinearLayout root with a toolbar, a TabLayout and a
 * ViewPager2, each found once by id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import tr.com.pelvedor.mobilesecurity.R;

/** Views of the all-rules screen (layout fragment_full_rules). */
public final class FragmentFullRulesBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    public FragmentFullRulesBinding(View root) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout.
        this.rootView = (LinearLayout) root;
        // requireViewById throws IllegalArgumentException for a missing id, so all three fields
        // are non-null once construction finishes.
        this.toolbar = ViewCompat.requireViewById(root, R.id.toolbar);
        this.tabLayout = ViewCompat.requireViewById(root, R.id.tabLayout);
        this.viewPager = ViewCompat.requireViewById(root, R.id.viewPager);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentFullRulesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent for its layout parameters but attached only when attachToParent
        // is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_full_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentFullRulesBinding(root);
    }
}
