/*
 * Holds typed references to every view of the fragment_call_blocking layout, each looked up once
 * by id when the binding is built. The lookups use ViewCompat.requireViewById, so a layout missing
 * any of these ids fails at once with IllegalArgumentException instead of leaving a null field.
 * The views come in groups: five dropdowns, seven labels, eight TextInputLayouts, three text
 * inputs, a time container and a group of seven day chips. A toolbar, a delete icon and a save
 * button complete the set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tr.com.pelvedor.mobilesecurity.R;

/** Views of the rule editor (layout fragment_call_blocking). */
public final class FragmentCallBlockingBinding implements ViewBinding {
    /**
     * The layout's root, which must be a LinearLayout for the constructor's cast to succeed.
     */
    public final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ImageView deleteIcon;
    /**
     * Five AutoCompleteTextView pickers; the binding only exposes them, so whoever owns it sets
     * their adapters and listeners.
     */
    public final AutoCompleteTextView typeDropdown;
    public final AutoCompleteTextView actionDropdown;
    public final AutoCompleteTextView blockNameDropdown;
    public final AutoCompleteTextView groupDropdown;
    public final AutoCompleteTextView scheduleDropdown;
    /**
     * One label for each of the seven fields, from type to schedule; the time input has no label
     * of its own.
     */
    public final TextView typeLabel;
    public final TextView actionLabel;
    public final TextView blockNameLabel;
    public final TextView nameLabel;
    public final TextView numberLabel;
    public final TextView groupLabel;
    public final TextView scheduleLabel;
    /**
     * Eight TextInputLayouts: one per labelled field, plus timeInputLayout around the time input.
     */
    public final TextInputLayout typeLayout;
    public final TextInputLayout actionLayout;
    public final TextInputLayout blockNameLayout;
    public final TextInputLayout nameLayout;
    public final TextInputLayout numberLayout;
    public final TextInputLayout groupLayout;
    public final TextInputLayout scheduleLayout;
    public final TextInputLayout timeInputLayout;
    /**
     * The three free-text inputs, read and written directly by the binding's owner.
     */
    public final TextInputEditText nameInput;
    public final TextInputEditText numberInput;
    public final TextInputEditText timeInput;
    /**
     * Container for the time input; the binding never changes its visibility.
     */
    public final LinearLayout customTimeContainer;
    /**
     * The day chips below are separate fields too, so each can be read on its own or through this
     * group.
     */
    public final ChipGroup dayChipGroup;
    public final Chip chipMonday;
    public final Chip chipTuesday;
    public final Chip chipWednesday;
    public final Chip chipThursday;
    public final Chip chipFriday;
    public final Chip chipSaturday;
    public final Chip chipSunday;
    public final Button saveButton;

    /**
     * Every view is looked up immediately, so a layout that lacks any id fails when the binding is
     * built rather than at first use.
     */
    public FragmentCallBlockingBinding(View root) {
        // The root cast runs before any lookup and throws ClassCastException if the root is not a
        // LinearLayout.
        this.rootView = (LinearLayout) root;
        // requireViewById finds nested views as well, and unlike findViewById it throws
        // IllegalArgumentException instead of returning null.
        this.toolbar = ViewCompat.requireViewById(root, R.id.toolbar);
        this.deleteIcon = ViewCompat.requireViewById(root, R.id.deleteIcon);
        this.typeDropdown = ViewCompat.requireViewById(root, R.id.typeDropdown);
        this.actionDropdown = ViewCompat.requireViewById(root, R.id.actionDropdown);
        this.blockNameDropdown = ViewCompat.requireViewById(root, R.id.blockNameDropdown);
        this.groupDropdown = ViewCompat.requireViewById(root, R.id.groupDropdown);
        this.scheduleDropdown = ViewCompat.requireViewById(root, R.id.scheduleDropdown);
        this.typeLabel = ViewCompat.requireViewById(root, R.id.typeLabel);
        this.actionLabel = ViewCompat.requireViewById(root, R.id.actionLabel);
        this.blockNameLabel = ViewCompat.requireViewById(root, R.id.blockNameLabel);
        this.nameLabel = ViewCompat.requireViewById(root, R.id.nameLabel);
        this.numberLabel = ViewCompat.requireViewById(root, R.id.numberLabel);
        this.groupLabel = ViewCompat.requireViewById(root, R.id.groupLabel);
        this.scheduleLabel = ViewCompat.requireViewById(root, R.id.scheduleLabel);
        this.typeLayout = ViewCompat.requireViewById(root, R.id.typeLayout);
        this.actionLayout = ViewCompat.requireViewById(root, R.id.actionLayout);
        this.blockNameLayout = ViewCompat.requireViewById(root, R.id.blockNameLayout);
        this.nameLayout = ViewCompat.requireViewById(root, R.id.nameLayout);
        this.numberLayout = ViewCompat.requireViewById(root, R.id.numberLayout);
        this.groupLayout = ViewCompat.requireViewById(root, R.id.groupLayout);
        this.scheduleLayout = ViewCompat.requireViewById(root, R.id.scheduleLayout);
        this.timeInputLayout = ViewCompat.requireViewById(root, R.id.timeInputLayout);
        this.nameInput = ViewCompat.requireViewById(root, R.id.nameInput);
        this.numberInput = ViewCompat.requireViewById(root, R.id.numberInput);
        this.timeInput = ViewCompat.requireViewById(root, R.id.timeInput);
        this.customTimeContainer = ViewCompat.requireViewById(root, R.id.customTimeContainer);
        this.dayChipGroup = ViewCompat.requireViewById(root, R.id.dayChipGroup);
        this.chipMonday = ViewCompat.requireViewById(root, R.id.chipMonday);
        this.chipTuesday = ViewCompat.requireViewById(root, R.id.chipTuesday);
        this.chipWednesday = ViewCompat.requireViewById(root, R.id.chipWednesday);
        this.chipThursday = ViewCompat.requireViewById(root, R.id.chipThursday);
        this.chipFriday = ViewCompat.requireViewById(root, R.id.chipFriday);
        this.chipSaturday = ViewCompat.requireViewById(root, R.id.chipSaturday);
        this.chipSunday = ViewCompat.requireViewById(root, R.id.chipSunday);
        this.saveButton = ViewCompat.requireViewById(root, R.id.saveButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentCallBlockingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here. Attachment, when asked, is a separate
        // addView that needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_call_blocking, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookups start from the root itself, so they work the same whether or not the root
        // was attached.
        return new FragmentCallBlockingBinding(root);
    }
}
