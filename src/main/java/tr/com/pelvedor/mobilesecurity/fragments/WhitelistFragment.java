/*
 * Lists the entries of the security database's whitelist table and lets the user remove selected
 * ones. The WhitelistAdapter reports selection counts back through onSelectionChanged, which
 * switches the selection bar, the empty view and the toolbar between selection mode and normal
 * mode. The remove and clear buttons first build a confirmation dialog with showConfirmDialog,
 * which stores it in the dialog field, and then show it. Confirming calls the adapter's
 * removeSelected. The dialog is dismissed and the binding dropped in onDestroyView.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import unnamed.BaseFragment;
import unnamed.FragmentWhitelistBinding;
import unnamed.SecurityDatabase;
import unnamed.SelectionChangeListener;
import unnamed.WhitelistAdapter;

public class WhitelistFragment extends BaseFragment implements SelectionChangeListener {
    public FragmentWhitelistBinding binding;
    public WhitelistAdapter adapter;
    /**
     * Holds the most recently built confirmation dialog; each remove or clear click replaces it.
     */
    public AlertDialog dialog;
    public ActionBar actionBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentWhitelistBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing is dismissed so it does not outlive the view and leak its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();

        // Hidden until the adapter reports a selection.
        binding.content.selectionLayout.setVisibility(View.GONE);

        // Read once when the view is created; after that, the empty view follows the totals that
        // the adapter reports.
        List apps = SecurityDatabase.getInstance().getWhitelistTable().getAll();
        binding.content.emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);

        adapter = new WhitelistAdapter(requireContext(), apps, this);
        binding.content.recyclerView.setAdapter(adapter);

        binding.content.clearButton.setOnClickListener(v -> {
            // showConfirmDialog must run before show(), since it is what assigns the dialog field.
            showConfirmDialog(getResources().getString(R.string.clear_dialog_title), getResources().getString(R.string.clear_dialog_message), 2);
            dialog.show();
        });

        binding.content.removeButton.setOnClickListener(v ->{
            showConfirmDialog(getResources().getString(R.string.remove_dialog_title), getResources().getString(R.string.remove_dialog_message), 1);
            dialog.show();
        });

        binding.selectAllButton.setOnClickListener(v -> adapter.selectAll());
        binding.clearSelectionButton.setOnClickListener(v -> adapter.clearSelection());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSelectionChanged(int selected, int total) {
        // The empty view follows the reported total, so removing the last entry (total 0) brings
        // it back.
        binding.content.selectionLayout.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        binding.content.emptyView.setVisibility(total > 0 ? View.GONE : View.VISIBLE);

        // In selection mode the title becomes the count, so 3 selected items show as 3, a space
        // and the selected string. The up arrow is hidden.
        if (selected > 0) {
            binding.titleText.setText(String.format("%s %s", selected, getResources().getString(R.string.selected)));

            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            binding.clearSelectionButton.setVisibility(View.VISIBLE);
            binding.selectAllButton.setVisibility(View.VISIBLE);

        } else {
            // With no selection, the whitelist title comes back, the selection buttons are hidden
            // and the up arrow is re-enabled.
            binding.titleText.setText(R.string.whitelist);

            binding.clearSelectionButton.setVisibility(View.GONE);
            binding.selectAllButton.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_whitelist));
        }

        binding.toolbar.setNavigationOnClickListener(v -> navigateBack());
    }

    // value 1 removes the selection and offers an undo, value 2 removes it without one
    public final void showConfirmDialog(String title, String message, int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // The layout is inflated without a parent because the dialog window hosts it.
        View alertDialog = ((LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_confirm, null);
        builder.setView(alertDialog);

        TextView dialogTitle = alertDialog.findViewById(R.id.dialog_title);
        TextView dialogText = alertDialog.findViewById(R.id.dialog_message);
        Button confirmBtn = alertDialog.findViewById(R.id.dialog_confirm_button);
        Button cancelBtn = alertDialog.findViewById(R.id.dialog_cancel_button);

        dialogTitle.setText(title);
        dialogText.setText(message);
        cancelBtn.setText(getResources().getString(R.string.cancel));
        // The cancel button is labelled but hidden, so the dialog closes through confirm or the
        // dialog's default cancel behaviour.
        cancelBtn.setVisibility(View.GONE);

        // For value 1 the confirm button reads the remove string; otherwise it repeats the dialog
        // title.
        confirmBtn.setText(value == 1 ? getResources().getString(R.string.remove) : title);

        // The listener reads the dialog field at click time, when it holds the dialog created
        // below.
        confirmBtn.setOnClickListener(v -> {
            // Any value other than 1 or 2 matches no case, so the click does nothing and the
            // dialog stays open.
            switch (value) {
                case 2:
                    adapter.removeSelected(true);
                    dialog.dismiss();
                    break;
                case 1:
                    adapter.removeSelected(false);
                    dialog.dismiss();
                    // The snackbar's action, labelled with the cancel string, calls undoRemove on
                    // the adapter.
                    Snackbar snackbar = Snackbar.make(binding.coordinatorLayout, getResources().getString(R.string.items_removed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.cancel), v1 -> adapter.undoRemove());
                    snackbar.setTextColor(getResources().getColor(R.color.snackbar_text));
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_text)).show();
                    break;
            }
        });

        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        // Created but not shown; callers call show() on the field.
        dialog = builder.create();
        // The window can be null, so the background is applied only when it exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        }

    }

}
