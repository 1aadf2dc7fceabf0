/*
 * Drives the call filter home screen, which has two lists: blocking rules and a preview of recent
 * call log entries. Each list is loaded asynchronously through a RuleRepository and rendered on
 * the UI thread. A list is swapped for an empty-state view when its data is empty and swapped back
 * once data returns. Tapping a rule, a log entry or the add button opens the blocking editor, and
 * the "show all" buttons pass the full lists on to other screens. Both lists reload whenever one
 * of three fragment results reports "updated". A one-time hint over the add button is tracked in
 * private shared preferences.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;

import unnamed.BaseFragment;
import unnamed.BlockingRule;
import unnamed.CallFilterBinding;
import unnamed.CallLogAdapter;
import unnamed.CallLogEntry;
import unnamed.CallLogPreviewAdapter;

public class CallFilterFragment extends BaseFragment {

    public CallFilterBinding binding;

    public RuleRepository ruleRepository;
    public CallLogAdapter rulesAdapter;
    public CallLogPreviewAdapter callLogAdapter;
    public RecyclerView callLogList;
    public RecyclerView rulesList;
    /**
     * The empty-state views are inflated lazily, once per view lifetime, and then moved in and out
     * of the containers instead of being inflated again.
     */
    public View rulesEmptyView;
    public View callLogEmptyView;
    /**
     * These are the parents of the two RecyclerViews, captured at creation. They let a list be
     * re-added after showEmptyMessage has detached it, at which point the list's own getParent
     * returns null.
     */
    public ViewGroup rulesContainer;
    public ViewGroup callLogContainer;
    public SharedPreferences prefs;
    /**
     * The hint is kept so onPause can hide it while it is still on screen.
     */
    public TapTargetView tooltip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = CallFilterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are cleared so a new view hierarchy never reuses stale views.
        // showEmptyMessage inflates fresh empty views when it finds these null.
        rulesEmptyView = null;
        callLogEmptyView = null;
        rulesContainer = null;
        callLogContainer = null;
        rulesList = null;
        callLogList = null;
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        setupToolbar(binding.toolbar, R.drawable.ic_back);

        callLogList = binding.callLogList;
        callLogList.setLayoutManager(new LinearLayoutManager(requireContext()));

        rulesList = binding.rulesList;
        rulesList.setLayoutManager(new LinearLayoutManager(requireContext()));

        // These are read before any loading, while both lists are still attached to their layout
        // parents, so the containers are known before a list can be removed.
        rulesContainer = (ViewGroup) rulesList.getParent();
        callLogContainer = (ViewGroup) callLogList.getParent();

        // The adapter starts with empty lists so the RecyclerView has an adapter before data
        // arrives; showRules later replaces it.
        rulesAdapter = new CallLogAdapter(new ArrayList<>(), new ArrayList<>(), requireContext(), false, rule -> {

            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_rule", rule);
            navigate(R.id.to_call_blocking, bundle, navOptions());
        });
        rulesList.setAdapter(rulesAdapter);

        // Must be set before showFirstOpenTip, which reads it.
        prefs = requireContext().getSharedPreferences("callfilter_prefs", Context.MODE_PRIVATE);

        // The repository must exist before loadCallLogPreview and loadRules below use it.
        ruleRepository = new RuleRepository(requireContext());
        binding.addRuleButton.setOnClickListener(v ->
                navigate(R.id.to_call_blocking, navOptions()));

        loadCallLogPreview();
        loadRules();
        setUpWebsiteLink();
        showFirstOpenTip();

        // The listeners are tied to the view lifecycle owner, so they stop receiving results after
        // the view is destroyed. Each of the three reloads both lists only when the bundle carries
        // updated=true; a missing key counts as false.
        getParentFragmentManager().setFragmentResultListener("call_blocking_result", getViewLifecycleOwner(),
                (key, bundle) -> {
                    if (bundle.getBoolean("updated", false)) {
                        loadRules();
                        loadCallLogPreview();
                    }
                });

        getParentFragmentManager().setFragmentResultListener("call_log_result", getViewLifecycleOwner(),
                (key, bundle) -> {
                    if (bundle.getBoolean("updated", false)) {
                        loadRules();
                        loadCallLogPreview();
                    }
                });

        getParentFragmentManager().setFragmentResultListener("full_rules_result", getViewLifecycleOwner(),
                (key, bundle) -> {
                    if (bundle.getBoolean("updated", false)) {
                        loadRules();
                        loadCallLogPreview();
                    }
                });

    }

    public final void showFirstOpenTip() {
        // The flag stays false until the hint is dismissed, so the hint appears on every view
        // creation until then. The true value is written only in onTargetDismissed.
        boolean firstOpen = prefs.getBoolean("first_open", false);
        if (!firstOpen) {
            // This null check keeps requireActivity from throwing when the fragment is not
            // attached.
            if (getActivity() != null) {
                tooltip = TapTargetView.showFor(requireActivity(), TapTarget.forView(binding.addRuleButton,
                                getString(R.string.call_filter_tip_title),
                                getString(R.string.call_filter_tip_description))
                                .outerCircleColor(R.color.tip_background)
                                .outerCircleAlpha(0.96f)
                                .targetCircleColor(R.color.tip_foreground)
                                .titleTextSize(20)
                                .titleTextColor(R.color.tip_foreground)
                                .descriptionTextSize(16)
                                .descriptionTextColor(R.color.tip_foreground)
                                .textColor(R.color.tip_foreground)
                                .drawShadow(true)
                                .transparentTarget(true),
                        new TapTargetView.Listener() {
                            @Override
                            public void onTargetDismissed(TapTargetView tooltip, boolean rejected) {
                                // apply stores the flag without blocking the UI thread.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("first_open", true);
                                editor.apply();
                            }
                        });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hint that is still showing is hidden when the fragment pauses. The reference is
        // cleared either way.
        if (tooltip != null && tooltip.isVisible()) {
            tooltip.dismiss(false);
        }
        tooltip = null;
    }

    public final void setUpWebsiteLink() {

        binding.websiteButton.setOnClickListener(v -> openWebsite());
    }

    public final void openWebsite() {
        // Any default locale whose language code starts with "tr" opens the Turkish page; every
        // other locale opens the English page.
        String lang = Locale.getDefault().getLanguage();

        String url;
        if (lang.startsWith("tr")) {
            url = "https://vendor.example/tr/bireysel-urunler/mobile-antivirus-security";
        } else {
            url = "https://vendor.example/en/individual-products/mobile-antivirus-security";
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public final void showRules(List<BlockingRule> rules, List<CallLogEntry> logs) {
        // Loading finishes asynchronously, so the view may already be destroyed when this runs; a
        // null binding means there is nothing to update.
        if (binding == null) return;

        // A null or empty rule list puts the empty-state view in place of the rules list and hides
        // the show-all button.
        if (rules == null || rules.isEmpty()) {
            showEmptyMessage(rulesList, getString(R.string.no_rules));
            binding.showAllRulesButton.setVisibility(View.GONE);
            return;
        }

        attachList(rulesList);

        // A new adapter is built on each load, and the call logs are passed along with the rules.
        rulesAdapter = new CallLogAdapter(rules, logs, requireContext(), false,
                rule -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selected_rule", rule);
                    navigate(R.id.to_call_blocking, bundle, navOptions());
                });

        rulesList.setAdapter(rulesAdapter);

        List<BlockingRule> blockedCalls = new ArrayList<>();
        List<BlockingRule> whitelistedCalls = new ArrayList<>();

        for (BlockingRule rule : rules) {
            // Any action other than "Blocked" (RuleAction.BLOCK) is counted as whitelisted.
            if (rule.action.equals("Blocked")) {
                blockedCalls.add(rule);
            } else {
                whitelistedCalls.add(rule);
            }
        }

        // The button appears only when one group has more than three rules. For example, 3 blocked
        // and 2 whitelisted hides it, while 4 blocked and 0 whitelisted shows it.
        if (blockedCalls.size() > 3 || whitelistedCalls.size() > 3) {
            binding.showAllRulesButton.setVisibility(View.VISIBLE);
            binding.showAllRulesButton.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // The rules are copied into an ArrayList so the bundle holds a Serializable list.
                bundle.putSerializable("rules", new ArrayList<>(rules));
                navigate(R.id.to_all_rules, bundle, navOptions());
            });
        } else {
            binding.showAllRulesButton.setVisibility(View.GONE);
        }
    }

    public final void loadRules() {
        // Rules load first and the call logs load inside that callback, so showRules receives
        // both. Only the final render is posted to the UI thread through runOnUi.
        ruleRepository.loadRules(rules -> {
            ruleRepository.loadCallLogs(logs -> runOnUi(() -> showRules(rules, logs)));
        });
    }

    public final void loadCallLogPreview() {
        ruleRepository.loadCallLogs(list -> runOnUi(() -> {
            // This callback also runs after loading, so it repeats the null-binding check.
            if (binding == null) return;

            if (list == null || list.isEmpty()) {
                showEmptyMessage(callLogList, getString(R.string.no_call_logs));
                binding.showAllCallLogsButton.setVisibility(View.GONE);
                return;
            }

            attachList(callLogList);

            callLogAdapter = new CallLogPreviewAdapter(list, entry -> {
                Bundle bundle = new Bundle();
                // A tapped entry prefills the number and caller name in the blocking editor.
                bundle.putString("phone_number", entry.number);
                bundle.putString("contact_name", entry.callerName);
                navigate(R.id.to_call_blocking, bundle, navOptions());
            });
            callLogList.setAdapter(callLogAdapter);

            // The threshold is five entries: 6 entries show the button and 5 hide it. The full
            // list is copied into an ArrayList for the call log screen, which reports back through
            // call_log_result.
            if (list.size() > 5) {
                binding.showAllCallLogsButton.setVisibility(View.VISIBLE);
                binding.showAllCallLogsButton.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("call_logs", new ArrayList<>(list));
                    navigate(R.id.to_call_log, bundle, navOptions());
                });
            } else {
                binding.showAllCallLogsButton.setVisibility(View.GONE);
            }
        }));
    }

    public final void showEmptyMessage(RecyclerView targetList, String message) {
        // The lists are compared by identity to choose which empty-view slot to use. Each slot is
        // inflated only once until onDestroyView clears it.
        if (targetList == rulesList && rulesEmptyView == null) {
            rulesEmptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_state, targetList, false);
        }
        if (targetList == callLogList && callLogEmptyView == null) {
            callLogEmptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_state, targetList, false);
        }

        ViewGroup parent = targetList == rulesList ? rulesContainer : callLogContainer;

        if (parent != null) {
            // The list is removed only if it is still in its container, and the empty view is
            // added only if it has no parent. Repeated empty results therefore keep a single empty
            // view and do not throw.
            if (targetList.getParent() == parent) {
                parent.removeView(targetList);
            }

            View emptyView = targetList == rulesList ? rulesEmptyView : callLogEmptyView;
            if (emptyView != null) {
                TextView tv = emptyView.findViewById(R.id.empty_message);
                tv.setText(message);

                if (emptyView.getParent() == null) {
                    parent.addView(emptyView);
                }
            }
        } else {
            // This is reached when the container fields are null, for example after onDestroyView
            // has cleared them.
            Log.e("CallFilterFragment", "Parent is null for " + targetList.getId());
        }
    }

    /**
     * Reverses showEmptyMessage: it removes this list's empty view if that view is in the
     * container, then re-adds the list if it is detached. addView places the list after the
     * container's existing children.
     */
    public final void attachList(RecyclerView targetList) {
        ViewGroup parent = targetList == rulesList ? rulesContainer : callLogContainer;

        if (parent != null) {
            View emptyView = targetList == rulesList ? rulesEmptyView : callLogEmptyView;
            if (emptyView != null && emptyView.getParent() == parent) {
                parent.removeView(emptyView);
            }

            if (targetList.getParent() == null) {
                parent.addView(targetList);
            }
        } else {
            Log.e("CallFilterFragment", "Parent is null for " + targetList.getId());
        }
    }
}
