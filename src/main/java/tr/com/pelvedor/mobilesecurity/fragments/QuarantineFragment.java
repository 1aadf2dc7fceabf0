/*
 * Lists quarantined entries from the security database and lets the user restore, delete or purge
 * the selected ones. Each action is confirmed in a dialog and followed by a snackbar that offers
 * undo. The adapter owns selection and the actions, and reports back through updateCounts. That
 * switches the toolbar between a selection count with select-all and clear buttons, and the normal
 * title with the up arrow. Back presses, the toolbar navigation icon and the home menu item all go
 * through confirmExit.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.CountsListener;
import unnamed.DialogActionBinding;
import unnamed.FragmentQuarantineBinding;
import unnamed.QuarantineAdapter;
import unnamed.SecurityDatabase;

public class QuarantineFragment extends BaseFragment implements CountsListener {
    public FragmentQuarantineBinding binding;
    /**
     * The same list object is handed to the adapter, which works on it.
     */
    public List items = new ArrayList();
    public QuarantineAdapter adapter;
    /**
     * Cached by initToolbar so updateCounts can hide and show the up arrow.
     */
    public ActionBar actionBar;
    /**
     * Holds the most recently built confirmation dialog; confirm and cancel both dismiss through
     * this field.
     */
    public AlertDialog dialog;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentQuarantineBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitle));
        initToolbar();
        // Hidden until the adapter reports a selection through updateCounts.
        binding.content.selectionActions.setVisibility(View.GONE);
        items = (ArrayList) SecurityDatabase.getInstance().getQuarantineTable().getAll();
        // The empty view shows only when the database returned no entries.
        binding.content.emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        adapter = new QuarantineAdapter(requireContext(), items, this);
        binding.content.recyclerView.setAdapter(adapter);
        // Each button builds a fresh dialog, which assigns the dialog field, then shows it; action
        // codes are 1 restore, 2 delete, 3 purge.
        binding.content.restoreButton.setOnClickListener(v -> {
            showActionDialog(getResources().getString(R.string.restoreDialogTitle),
                    getResources().getString(R.string.restoreDialogMessage), 1); dialog.show();
        });
        binding.content.deleteButton.setOnClickListener(v -> {
            showActionDialog(getResources().getString(R.string.deleteDialogTitle),
                    getResources().getString(R.string.deleteDialogMessage), 2); dialog.show();
        });
        binding.content.purgeButton.setOnClickListener(v -> {
            showActionDialog(getResources().getString(R.string.purgeDialogTitle),
                    getResources().getString(R.string.purgeDialogMessage), 3); dialog.show();
        });
        binding.selectAllButton.setOnClickListener(v -> adapter.selectAll());
        binding.clearSelectionButton.setOnClickListener(v -> adapter.clearSelection());
        // Registered with the view lifecycle owner so the callback is removed with the view;
        // enabled from the start, so every back press goes to confirmExit.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmExit();
            }
        });
    }

    public final void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icBack));
        }
        // Navigation icon taps take the same exit path as back presses and the home item.
        binding.toolbar.setNavigationOnClickListener(v -> confirmExit());
    }

    public final void confirmExit() {
        navigate(R.id.quarantineFragment, false, R.id.actionExitQuarantine, navOptions());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmExit(); return true;
        } return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog but does not show it; callers call dialog.show() right after.
     */
    public final void showActionDialog(String title, String message, int actionType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        DialogActionBinding dialogBinding = DialogActionBinding.inflate(getLayoutInflater());
        builder.setView(dialogBinding.getRoot());
        dialogBinding.titleText.setText(title);
        dialogBinding.messageText.setText(message);
        dialogBinding.confirmButton.setText(getResources().getString(R.string.dialogConfirm));
        dialogBinding.cancelButton.setText(getResources().getString(R.string.dialogCancel));
        dialogBinding.cancelButton.setVisibility(View.VISIBLE);
        dialogBinding.confirmButton.setOnClickListener(view -> {
            switch (actionType) {
                case 1:
                    // Restore and purge pass false to undo and delete passes true; the snackbar is
                    // attached to the coordinator and stays for the long duration.
                    adapter.restoreItems(); dialog.dismiss();
                    Snackbar restoreSnackbar = Snackbar.make(binding.coordinator, getResources().getString(R.string.msgRestored), Snackbar.LENGTH_LONG)
                            .setAction(getResources().getString(R.string.actionUndo), v -> adapter.undo(false));
                        restoreSnackbar.setTextColor(getResources().getColor(R.color.snackbarText));
                        restoreSnackbar.setActionTextColor(getResources().getColor(R.color.snackbarText)).show();
                    break;
                case 2:
                    adapter.deleteItems(); dialog.dismiss();
                    Snackbar deleteSnackbar = Snackbar.make(binding.coordinator, getResources().getString(R.string.msgDeleted), Snackbar.LENGTH_LONG)
                            .setAction(getResources().getString(R.string.actionUndo), v -> adapter.undo(true));
                        deleteSnackbar.setTextColor(getResources().getColor(R.color.snackbarText));
                        deleteSnackbar.setActionTextColor(getResources().getColor(R.color.snackbarText)).show();
                    break;
                case 3:
                    adapter.purgeItems(); dialog.dismiss();
                    Snackbar purgeSnackbar = Snackbar.make(binding.coordinator, getResources().getString(R.string.msgPurged), Snackbar.LENGTH_LONG)
                            .setAction(getResources().getString(R.string.actionUndo), v -> adapter.undo(false));
                        purgeSnackbar.setTextColor(getResources().getColor(R.color.snackbarText));
                        purgeSnackbar.setActionTextColor(getResources().getColor(R.color.snackbarText)).show();
                    break;
                // An unknown action code does nothing, and the dialog stays open.
                default:
                    break;
                } }); dialogBinding.cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog = builder.create();
        // The window can be null, so the background drawable is set only when one exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgDialog);
        }
    }

    @Override
    public void updateCounts(int totalItems, int emptyItems) {
        // Adapter callbacks can arrive after the view is gone, when the binding is null.
        if (binding != null) {
            binding.content.selectionActions.setVisibility(totalItems > 0 ? View.VISIBLE : View.GONE);
            binding.content.emptyView.setVisibility(emptyItems > 0 ? View.GONE : View.VISIBLE);
            if (totalItems > 0) {
                binding.titleText.setText(totalItems + " " + getResources().getString(R.string.labelSelected));
                if (actionBar != null) {
                    // The up arrow is hidden during selection, so the select-all and clear buttons
                    // take its place.
                    actionBar.setHomeButtonEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                } binding.clearSelectionButton.setVisibility(View.VISIBLE);
                binding.selectAllButton.setVisibility(View.VISIBLE);
            } else {
                binding.titleText.setText(R.string.titleQuarantine);
                binding.clearSelectionButton.setVisibility(View.GONE);
                binding.selectAllButton.setVisibility(View.GONE);
                if (actionBar != null) {
                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so no dialog window stays attached to a destroyed view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        binding = null;
        super.onDestroyView();
    }
}
