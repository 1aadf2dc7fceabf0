/*
 * Presents licensing options: cards and buttons get their backgrounds, the key and subscription
 * buttons navigate to their destinations, the help link opens the payment URL from resources in
 * whatever app handles ACTION_VIEW, and the Google button only shows a toast. The toolbar becomes
 * the activity's support action bar with a back icon, and both its navigation click and any
 * options item lead to navigateUp.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import unnamed.BaseFragment;
import unnamed.FragmentLicenseEnterBinding;

public class LicenseEnterFragment extends BaseFragment {

    public FragmentLicenseEnterBinding binding;
    /**
     * Set in setupActionBar; stays null if the activity reports no support action bar.
     */
    public ActionBar actionBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLicenseEnterBinding.inflate(inflater, container, false);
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
        setupActionBar();

        // One Drawable instance is set on all three cards, so they share its state.
        Drawable cardBg = AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.BACKGROUND_LICENSE);
        binding.content.cardOne.setBackground(cardBg);
        binding.content.cardTwo.setBackground(cardBg);
        binding.content.cardThree.setBackground(cardBg);
        binding.content.helpLink.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.ICON_CARD));
        binding.content.keyButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.ICON_PAYMENT_OPTION));
        binding.content.googleButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.ICON_PAYMENT_OPTION));
        binding.content.subscriptionButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.ICON_PAYMENT_OPTION));

        binding.content.googleButton.setOnClickListener(v -> {
            Toast.makeText(requireContext(), "Google payment redirect with ", Toast.LENGTH_SHORT).show();
        });

        binding.content.keyButton.setOnClickListener(v -> {
            // Both navigation buttons pass navOptions() from the base class.
            navigate(R.id.LICENSE_KEY, navOptions());
        });

        binding.content.subscriptionButton.setOnClickListener(v -> {
            navigate(R.id.GOOGLE_SUBSCRIPTION, navOptions());
        });

        binding.content.helpLink.setOnClickListener(v -> {
            // If no app handles ACTION_VIEW for this URL, startActivity throws
            // ActivityNotFoundException, and nothing here catches it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.PAYMENT_URL))));
        });
    }

    private void setupActionBar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        // After this call the toolbar acts as the activity's action bar, and getSupportActionBar
        // below wraps it.
        activity.setSupportActionBar(binding.toolbar);

        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden and the home icon shows as an up arrow drawn with ICON_BACK.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ICON_BACK));
        }

        // The navigation click is handled on the toolbar itself, in addition to the home item
        // reaching onOptionsItemSelected.
        binding.toolbar.setNavigationOnClickListener(v -> navigateUp());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item, not only home, triggers navigateUp before the superclass result is returned.
        navigateUp();
        return super.onOptionsItemSelected(item);
    }
}
