/*
 * Collects an email address, validates it on send, and asks PasswordRecovery to request a reset,
 * passing this fragment as the RecoveryCallback. Of the callback methods only showResult acts: it
 * moves to the UI thread and shows a message dialog saying whether the request succeeded. A text
 * watcher shows the invalid-email error while the field is empty and clears it otherwise, so the
 * address format is checked only on send. Cancel navigates away, the support button opens the
 * support address from resources in a browser, and up navigation goes back.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.BaseFragment;
import unnamed.DialogMessageBinding;
import unnamed.PasswordRecovery;
import unnamed.RecoveryCallback;
import unnamed.RecoveryEvent;
import unnamed.RecoveryPasswordBinding;

public class RecoveryPasswordFragment extends BaseFragment implements RecoveryCallback {
    /**
     * Null after onDestroyView; the text watcher checks for that.
     */
    public RecoveryPasswordBinding binding;
    public ActionBar actionBar;
    /**
     * The latest message dialog, kept so onDestroyView can dismiss it.
     */
    public AlertDialog dialog;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RecoveryPasswordBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();

        // Backgrounds are set in code from the application context for the card and each button.
        Drawable buttonBackground = AppCompatResources.getDrawable(requireContext().getApplicationContext(),
                R.drawable.bgCard);
        binding.form.card.setBackground(buttonBackground);
        binding.form.sendButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(),
                R.drawable.bgPrimaryButton));
        binding.form.cancelButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(),
                R.drawable.bgSecondaryButton));
        binding.form.supportButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(),
                R.drawable.bgSecondaryButton));
        binding.form.sendButton.setOnClickListener(v -> {
            String emailAddress = binding.form.emailInput.getEditableText().toString();
            boolean isEmailValid = !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
            if (!isEmailValid) {
                // The error stays until the next edit, when the watcher clears it for non-empty
                // text.
                binding.form.emailLayout.setError(getString(R.string.errorInvalidEmail));
            }
            else {
                // The outcome comes back through the RecoveryCallback methods; only showResult
                // gives the user feedback.
                PasswordRecovery.requestReset(requireActivity(), emailAddress, this);
            }
        });
        watchEmailField(binding.form.emailInput, binding.form.emailLayout);
        binding.form.cancelButton.setOnClickListener(v -> {
            navigate(R.id.actionCancelRecovery, navOptions());
        });
        binding.form.supportButton.setOnClickListener(v -> {
            // Opens the support address string from resources in any app that handles ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.urlSupport)));
            startActivity(browserIntent);
        });
    }

    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icBack));
        }
        binding.toolbar.setNavigationOnClickListener(v -> {
            navigateUp();
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the binding is cleared, so no dialog outlives its view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
                // Every item, not just home, calls navigateUp before the superclass handles it.
                navigateUp();
        return super.onOptionsItemSelected(item);
    }

    private void watchEmailField(TextInputEditText emailField, TextInputLayout emailLayout) {
        emailField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
            @Override public void afterTextChanged(final Editable s) {
                // Edits after the view is destroyed are ignored.
                if (binding == null) return;
                String customerNo = emailField.getEditableText().toString();
                // Only emptiness is checked here. For example, "abc" clears the error, and the
                // full format check happens on send.
                if (customerNo.isEmpty()) {
                    emailLayout.setError(RecoveryPasswordFragment.this.getString(R.string.errorInvalidEmail));
                } else {
                    emailLayout.setError(null);
                }
            }
        });
    }

    @Override
    public void onRequestStarted(RecoveryEvent event) {
    }

    @Override
    public void showResult(boolean success) {
        // Routed through runOnUi so the dialog is built on the UI thread whatever thread reports
        // the result.
        runOnUi(() -> {
            if (success) {
                showMessageDialog(getResources().getString(R.string.titlePasswordRecovery), getResources().getString(R.string.msgRecoverySent));
            } else {
                showMessageDialog(getResources().getString(R.string.titlePasswordRecovery), getResources().getString(R.string.msgRecoveryFailed));
            }
        });
    }

    @Override
    public void onRequestFailed(RecoveryEvent event) {
    }

    /**
     * Each call replaces the dialog field. OK dismisses the dialog that its own button belongs to.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        DialogMessageBinding dialogBinding = DialogMessageBinding.inflate(getLayoutInflater());
        builder.setView(dialogBinding.getRoot());
        dialogBinding.titleText.setText(title);
        dialogBinding.messageText.setText(message);
        dialogBinding.okButton.setText(getResources().getString(R.string.dialogOk));
        // Only the OK button is visible, which makes this a plain notice.
        dialogBinding.secondaryButton.setVisibility(View.GONE);
        dialogBinding.cancelButton.setVisibility(View.GONE);
        AlertDialog shownDialog = builder.create();
        dialogBinding.okButton.setOnClickListener(view -> {
            shownDialog.dismiss();
        });
        dialog = shownDialog;
        // The window can be null, so the background drawable is set only when one exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgDialog);
        }
        dialog.show();
    }
}
