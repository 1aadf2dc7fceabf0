/*
 * Shows blocking rules in a two-tab pager, calls on tab 0 and SMS on tab 1, starting from a List
 * passed as the serializable argument "rules". When the fragment result "call_blocking_result"
 * arrives with updated true, rules are reloaded from RuleRepository, and inside runOnUi the
 * adapter and tab mediator are rebuilt and "full_rules_result" with updated true is posted onward.
 * The tab mediator and binding belong to the view lifecycle and are released in onDestroyView.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;

import unnamed.BaseFragment;
import unnamed.FragmentFullRulesBinding;
import unnamed.TaskPagerAdapter;

public class FullRulesFragment extends BaseFragment {

    public FragmentFullRulesBinding binding;
    public TaskPagerAdapter adapter;
    public RuleRepository repository;
    public TabLayoutMediator tabMediator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFullRulesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The mediator keeps listeners on the TabLayout and ViewPager2, so it is detached while
        // those views still exist.
        if (tabMediator != null){
            tabMediator.detach();
            tabMediator = null;
        }
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(binding.toolbar, R.drawable.ICON_BACK);
        repository = new RuleRepository(requireContext());

        // Falls back to an empty list when there are no arguments or "rules" is missing or not a
        // List; element types are not checked.
        List rules = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            Object obj = args.getSerializable("rules");
            if (obj instanceof List) {
                rules = (List) obj;
            }
        }

        adapter = new TaskPagerAdapter(this, rules);
        // The adapter must be set before setupTabs, since TabLayoutMediator.attach throws when the
        // ViewPager2 has no adapter.
        binding.viewPager.setAdapter(adapter);

        setupTabs();

        binding.tabLayout.setVisibility(View.VISIBLE);
        // Tied to the view lifecycle owner, so the listener is removed when the view is destroyed
        // and registered again with each new view.
        getParentFragmentManager().setFragmentResultListener(
                "call_blocking_result",
                getViewLifecycleOwner(),
                (requestKey, result) -> {
                    boolean hasUpdate = result.getBoolean("updated", false);
                    if (!hasUpdate) return;

                    repository.loadRules(freshRules -> runOnUi(() -> {
                        // loadRules answers later, by which time the view may be destroyed; a null
                        // binding marks that case and the result is dropped.
                        if (binding == null) return;
                        // A new adapter replaces the old one rather than updating it, so setupTabs
                        // must follow to bind the tabs to it.
                        adapter = new TaskPagerAdapter(FullRulesFragment.this, freshRules);
                        binding.viewPager.setAdapter(adapter);

                        setupTabs();

                        binding.tabLayout.setVisibility(View.VISIBLE);

                        Bundle resultBundle = new Bundle();
                        resultBundle.putBoolean("updated", true);
                        getParentFragmentManager().setFragmentResult("full_rules_result", resultBundle);
                    }));
                }
        );
    }

    public final void setupTabs() {
        // A TabLayoutMediator can be attached only once, so any previous one is detached and a new
        // one is built against the current adapter.
        if (tabMediator != null) tabMediator.detach();
        tabMediator = new TabLayoutMediator(
                binding.tabLayout,
                binding.viewPager,
                (tab, position) -> {
                    switch (position) {
                        // Positions other than 0 and 1 get no text.
                        case 0:
                            tab.setText(getString(R.string.TAB_CALLS));
                            break;
                        case 1:
                            tab.setText(getString(R.string.TAB_SMS));
                            break;
                    }
                }
        );
        tabMediator.attach();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up in the toolbar is consumed here; other items go to the superclass.
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
