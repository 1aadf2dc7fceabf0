/*
 * Holds typed references to the views of the scan_mode_dialog layout so callers reach them without
 * their own lookups. Either inflate overload creates the layout and passes its root to bind, which
 * casts it to LinearLayout, looks up each child by id and builds the instance. bind can also take
 * a root inflated elsewhere. The two radio buttons inside radioGroup are the choices, and
 * cancelButton and saveButton are typed as plain Views, so callers can set click listeners on them
 * but need a cast for anything more specific.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of layout scan_mode_dialog.
 */
public final class ScanModeDialogBinding implements ViewBinding {
    /**
     * Root of the layout and the value getRoot returns; every other field is looked up under it.
     */
    public final LinearLayout rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final RadioGroup radioGroup;
    public final AppCompatRadioButton firstRadio;
    public final AppCompatRadioButton secondRadio;
    public final View cancelButton;
    public final View saveButton;

    public ScanModeDialogBinding(LinearLayout rootView, TextView titleText, TextView messageText, RadioGroup radioGroup, AppCompatRadioButton firstRadio, AppCompatRadioButton secondRadio, View cancelButton, View saveButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.messageText = messageText;
        this.radioGroup = radioGroup;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.cancelButton = cancelButton;
        this.saveButton = saveButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ScanModeDialogBinding inflate(LayoutInflater inflater) {
        // With no parent the root gets no LayoutParams from a container, which suits content that
        // a dialog places itself.
        return inflate(inflater, null, false);
    }

    public static ScanModeDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so that the explicit addView below is the only place
        // the view is added; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.scan_mode_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScanModeDialogBinding bind(View view) {
        // Throws ClassCastException if the view passed in is not a LinearLayout.
        LinearLayout rootView = (LinearLayout) view;
        // Each lookup gives null when the id is not found under the root, and the field then stays
        // null.
        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
        TextView messageText = ViewBindings.findChildViewById(rootView, R.id.messageText);
        RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, R.id.radioGroup);
        AppCompatRadioButton firstRadio = ViewBindings.findChildViewById(rootView, R.id.radio_scan_mode_first);
        AppCompatRadioButton secondRadio = ViewBindings.findChildViewById(rootView, R.id.radio_scan_mode_second);
        View cancelButton = ViewBindings.findChildViewById(rootView, R.id.cancelButton);
        View saveButton = ViewBindings.findChildViewById(rootView, R.id.saveButton);
        return new ScanModeDialogBinding(rootView, titleText, messageText, radioGroup, firstRadio, secondRadio, cancelButton, saveButton);
    }
}
