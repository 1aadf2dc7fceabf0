/*
 * Shows a payment-protection information screen once: if settings already record acceptance,
 * onViewCreated navigates straight to the main menu and skips all setup, otherwise the continue
 * button records acceptance, saves and takes the same navigation. The flag image follows the
 * language of the default locale.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.FragmentInformationBinding;

public class InformationFragment extends BaseFragment {

    public FragmentInformationBinding binding;
    public ElvaLinSettings settings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentInformationBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field must be set here, before any click, because completeOnboarding reads it.
        settings = ElvaLinSettings.getInstance();

        if (settings.isPaymentProtectionInfoAccepted()) {
            navigate(R.id.INFORMATION_TO_MAIN_MENU, popUpToOptions(R.id.ONBOARDING, true));
            // Returning skips toolbar, flag and listener setup for a view that is being left.
            return;
        }

        setupToolbar();
        setLanguageImage();
        setupClickListener();
    }

    private void setupToolbar() {
        setupToolbar(binding.toolbar, R.drawable.ICON_BACK);
    }

    public final void setupClickListener() {
        binding.continueButton.setOnClickListener(v -> completeOnboarding());
    }

    public final void setLanguageImage() {
        // getLanguage gives the lowercase ISO code, so e.g. a tr-TR locale matches "tr"; any
        // language other than tr or ru gets the English flag.
        switch (Locale.getDefault().getLanguage()){
            case "tr":
                binding.languageImage.setImageResource(R.drawable.FLAG_TR);
                break;
            case "ru":
                binding.languageImage.setImageResource(R.drawable.FLAG_RU);
                break;
            default:    //en
                binding.languageImage.setImageResource(R.drawable.FLAG_EN);
                break;
        }
    }

    public final void completeOnboarding() {
        settings.setPaymentProtectionInfoAccepted(true);
        settings.saveAll();

        // Same action and pop target as the early exit in onViewCreated, so both paths leave the
        // back stack alike.
        navigate(R.id.INFORMATION_TO_MAIN_MENU, popUpToOptions(R.id.ONBOARDING, true));
    }
}
