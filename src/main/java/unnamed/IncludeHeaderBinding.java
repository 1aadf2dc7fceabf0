/*
 * Binds the settings header layout: six SwitchCompat toggles and eight row views inside a
 * LinearLayout root. inflate builds the tree, optionally attaches it, and delegates to bind. bind
 * resolves every child with findChildViewById and passes the results to the constructor, which
 * only stores them. The threat protection and notification settings rows have no matching switch
 * among the fields, so only six of the eight rows pair with a toggle held here. No lookup result
 * is checked, so an id absent from the layout leaves a null field.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout include_header.
 */
public final class IncludeHeaderBinding implements ViewBinding {
    public final LinearLayout rootView;
    /**
     * The six switches come first in the fields, the constructor parameters and bind, and in the
     * same order, which keeps the long argument list aligned.
     */
    public final SwitchCompat protectionSwitch;
    public final SwitchCompat startAtBootSwitch;
    public final SwitchCompat vulnerabilitySwitch;
    public final SwitchCompat testVersionsSwitch;
    public final SwitchCompat backgroundSwitch;
    public final SwitchCompat defaultSettingsSwitch;
    /**
     * The rows are typed as plain View, so only View methods such as click listeners are reachable
     * on them without a cast.
     */
    public final View protectionRow;
    public final View startAtBootRow;
    public final View vulnerabilityRow;
    public final View threatProtectionRow;
    public final View testVersionsRow;
    public final View backgroundRow;
    public final View notificationSettingsRow;
    public final View defaultSettingsRow;

    /**
     * The parameter order must match the argument order in bind exactly: switches and rows share
     * the types SwitchCompat and View, so swapped arguments of the same type would compile and
     * silently bind the wrong view.
     */
    public IncludeHeaderBinding(LinearLayout rootView, SwitchCompat protectionSwitch, SwitchCompat startAtBootSwitch, SwitchCompat vulnerabilitySwitch, SwitchCompat testVersionsSwitch, SwitchCompat backgroundSwitch, SwitchCompat defaultSettingsSwitch, View protectionRow, View startAtBootRow, View vulnerabilityRow, View threatProtectionRow, View testVersionsRow, View backgroundRow, View notificationSettingsRow, View defaultSettingsRow) {
        this.rootView = rootView;
        this.protectionSwitch = protectionSwitch;
        this.startAtBootSwitch = startAtBootSwitch;
        this.vulnerabilitySwitch = vulnerabilitySwitch;
        this.testVersionsSwitch = testVersionsSwitch;
        this.backgroundSwitch = backgroundSwitch;
        this.defaultSettingsSwitch = defaultSettingsSwitch;
        this.protectionRow = protectionRow;
        this.startAtBootRow = startAtBootRow;
        this.vulnerabilityRow = vulnerabilityRow;
        this.threatProtectionRow = threatProtectionRow;
        this.testVersionsRow = testVersionsRow;
        this.backgroundRow = backgroundRow;
        this.notificationSettingsRow = notificationSettingsRow;
        this.defaultSettingsRow = defaultSettingsRow;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static IncludeHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only supplies layout params; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.include_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IncludeHeaderBinding bind(View view) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout.
        LinearLayout rootView = (LinearLayout) view;
        // The return type of findChildViewById is inferred from the variable, so a view whose id
        // matches but whose class differs from SwitchCompat fails with ClassCastException here.
        SwitchCompat protectionSwitch = ViewBindings.findChildViewById(rootView, R.id.protectionSwitch);
        SwitchCompat startAtBootSwitch = ViewBindings.findChildViewById(rootView, R.id.startAtBootSwitch);
        SwitchCompat vulnerabilitySwitch = ViewBindings.findChildViewById(rootView, R.id.vulnerabilitySwitch);
        SwitchCompat testVersionsSwitch = ViewBindings.findChildViewById(rootView, R.id.testVersionsSwitch);
        SwitchCompat backgroundSwitch = ViewBindings.findChildViewById(rootView, R.id.backgroundSwitch);
        SwitchCompat defaultSettingsSwitch = ViewBindings.findChildViewById(rootView, R.id.defaultSettingsSwitch);
        // Each row lookup, like the switch lookups, yields null for an absent id and is passed on
        // unchecked.
        View protectionRow = ViewBindings.findChildViewById(rootView, R.id.protectionRow);
        View startAtBootRow = ViewBindings.findChildViewById(rootView, R.id.startAtBootRow);
        View vulnerabilityRow = ViewBindings.findChildViewById(rootView, R.id.vulnerabilityRow);
        View threatProtectionRow = ViewBindings.findChildViewById(rootView, R.id.threatProtectionRow);
        View testVersionsRow = ViewBindings.findChildViewById(rootView, R.id.testVersionsRow);
        View backgroundRow = ViewBindings.findChildViewById(rootView, R.id.backgroundRow);
        View notificationSettingsRow = ViewBindings.findChildViewById(rootView, R.id.notificationSettingsRow);
        View defaultSettingsRow = ViewBindings.findChildViewById(rootView, R.id.defaultSettingsRow);
        // Arguments follow the constructor's parameter order: the root, the six switches, then the
        // eight rows.
        return new IncludeHeaderBinding(rootView, protectionSwitch, startAtBootSwitch, vulnerabilitySwitch, testVersionsSwitch, backgroundSwitch, defaultSettingsSwitch, protectionRow, startAtBootRow, vulnerabilityRow, threatProtectionRow, testVersionsRow, backgroundRow, notificationSettingsRow, defaultSettingsRow);
    }
}
