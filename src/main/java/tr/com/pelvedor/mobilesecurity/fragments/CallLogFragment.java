/*
 * Lists the full call log passed in through the "call_logs" argument. Tapping an entry opens the
 * blocking editor with its number and caller name prefilled, and a confirmed clear empties the
 * log. When the log is cleared, or the blocking editor returns "updated", the fragment sets
 * "call_log_result" with updated=true for the previous screen and then navigates back.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;

import unnamed.BaseFragment;
import unnamed.CallLogBinding;
import unnamed.CallLogEntry;
import unnamed.CallLogListAdapter;
import unnamed.EmptyStateBinding;

public class CallLogFragment extends BaseFragment {

    public CallLogBinding binding;

    public RuleRepository ruleRepository;
    public CallLogListAdapter callLogAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = CallLogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        setupToolbar(binding.toolbar, R.drawable.ic_back);

        binding.callLogList.setLayoutManager(new LinearLayoutManager(requireContext()));

        ruleRepository = new RuleRepository(requireContext());

        // Falls back to an empty list when there are no arguments or the value is not a List; the
        // element type is not checked by this cast.
        List<CallLogEntry> logs = new ArrayList<>();
        Bundle args = getArguments();

        if (args != null) {
            Object value = args.getSerializable("call_logs");
            if (value instanceof List) logs = (List<CallLogEntry>) value;
        }

        callLogAdapter = new CallLogListAdapter(logs, requireContext(), entry -> {
            Bundle bundle = new Bundle();
            bundle.putString("phone_number", entry.number);
            bundle.putString("contact_name", entry.callerName);
            navigate(R.id.call_log_to_call_blocking, bundle, navOptions());
        });

        binding.callLogList.setAdapter(callLogAdapter);
        // The divider is added once per view creation. clearCallLog swaps only the adapter, so no
        // second divider is added.
        binding.callLogList.addItemDecoration(new DividerItemDecoration(binding.callLogList.getContext(), DividerItemDecoration.VERTICAL));
        updateEmptyState(logs);

        binding.clearButton.setOnClickListener(v -> showClearConfirmDialog());

        // A change made in the blocking editor is passed on as call_log_result, and the fragment
        // then goes back instead of refreshing this list.
        getParentFragmentManager().setFragmentResultListener("call_blocking_result", getViewLifecycleOwner(),
                (key, bundle) -> {
                    if (bundle.getBoolean("updated", false)) {
                        Bundle result = new Bundle();
                        result.putBoolean("updated", true);
                        getParentFragmentManager().setFragmentResult("call_log_result", result);
                        navigateBack();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up button when it is delivered as the home menu item.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showClearConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.clear_call_log_title));
        builder.setMessage(getString(R.string.clear_call_log_message));
        // Confirming runs clearCallLog; cancelling only closes the dialog.
        builder.setPositiveButton(getString(R.string.dialog_confirm), (dialog, which) -> {
            clearCallLog();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public final void updateEmptyState(List<CallLogEntry> list) {
        ViewGroup parent = (ViewGroup) binding.callLogList.getParent();
        // After the list has been removed, its getParent is null, so later calls return here
        // without changing anything.
        if (parent == null) return;

        if (list == null || list.isEmpty()) {

            // A new empty-state view is inflated on each call with an empty list.
            EmptyStateBinding emptyBinding = EmptyStateBinding.inflate(LayoutInflater.from(requireContext()), parent, false);
            emptyBinding.messageText.setText(getString(R.string.no_call_logs));

            if (binding.callLogList.getParent() != null) {
                parent.removeView(binding.callLogList);
            }

            if (emptyBinding.getRoot().getParent() == null) {
                parent.addView(emptyBinding.getRoot());
            }
        } else {
            // The list is re-added only when a view with the empty_message id is found in the
            // parent and is removed from it.
            View emptyState = parent.findViewById(R.id.empty_message);
            if (emptyState != null && emptyState.getParent() != null) {
                parent.removeView(emptyState);

                if (binding.callLogList.getParent() == null) {
                    parent.addView(binding.callLogList);
                }
            }
        }
    }

    public final void clearCallLog() {
        // Runs once the repository reports that clearing is done. The null-binding check skips all
        // UI work if the view has been destroyed meanwhile.
        ruleRepository.clearCallLogs(() -> runOnUi(() -> {
            if (binding == null) return;
            List<CallLogEntry> emptyList = new ArrayList<>();
            // An adapter over a new empty list replaces the old one, with the same tap behavior.
            callLogAdapter = new CallLogListAdapter(emptyList, requireContext(), entry -> {
                Bundle args = new Bundle();
                args.putString("phone_number", entry.number);
                args.putString("contact_name", entry.callerName);
                navigate(R.id.call_log_to_call_blocking, args, navOptions());
            });
            binding.callLogList.setAdapter(callLogAdapter);

            updateEmptyState(emptyList);

            Toast.makeText(requireContext(), getString(R.string.call_log_cleared), Toast.LENGTH_SHORT).show();

            // The previous screen is told to reload before this screen goes back.
            Bundle result = new Bundle();
            result.putBoolean("updated", true);
            getParentFragmentManager().setFragmentResult("call_log_result", result);

            navigateBack();
        }));
    }
}
