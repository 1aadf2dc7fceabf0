/*
 * Wraps the fragment_license layout on two levels: the root keeps the toolbar, and a nested
 * Content object keeps the licence controls found under the view with id content. bind and inflate
 * both lead to the private constructor, which builds Content from that subview so its lookups
 * search only inside it. Every lookup uses findViewById, so a missing id leaves its field null
 * rather than failing.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout fragment_license: the toolbar and the licence state and offer.
 */
public final class FragmentLicenseBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    /**
     * Holds the views found under the content subview; it is created in the constructor and is
     * never null once the binding exists.
     */
    public final Content content;

    /**
     * Groups the terms checkbox, the four action buttons, three layouts and three texts that sit
     * inside the content subview.
     */
    public static final class Content {
        public final CheckBox termsCheckBox;
        public final TextView termsLabel;
        public final Button subscribeButton;
        public final Button renewButton;
        public final Button manageButton;
        public final Button licenseKeyButton;
        public final LinearLayout activeActionsLayout;
        public final View offerLayout;
        public final View licenseStatusLayout;
        public final TextView remainingDaysText;
        public final TextView infoText;
        public final TextView priceText;

        /**
         * root here is the content subview, not the fragment root. The constructor is
         * package-private, so only this file creates Content.
         */
        Content(View root) {
            termsCheckBox = root.findViewById(R.id.termsCheckBox);
            termsLabel = root.findViewById(R.id.termsLabel);
            subscribeButton = root.findViewById(R.id.subscribeButton);
            renewButton = root.findViewById(R.id.renewButton);
            manageButton = root.findViewById(R.id.manageButton);
            licenseKeyButton = root.findViewById(R.id.licenseKeyButton);
            activeActionsLayout = root.findViewById(R.id.activeActionsLayout);
            offerLayout = root.findViewById(R.id.offerLayout);
            licenseStatusLayout = root.findViewById(R.id.licenseStatusLayout);
            remainingDaysText = root.findViewById(R.id.remainingDaysText);
            infoText = root.findViewById(R.id.infoText);
            priceText = root.findViewById(R.id.priceText);
        }
    }

    /**
     * Private, so inflate and bind are the only entry points; because bind does no cast, rootView
     * is a plain View.
     */
    private FragmentLicenseBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        // A layout without a view with id content passes null here, and the Content constructor
        // then throws NullPointerException on its first lookup.
        this.content = new Content(rootView.findViewById(R.id.content));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentLicenseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_license, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No cast is made, so a root of any view type is accepted.
     */
    public static FragmentLicenseBinding bind(View rootView) {
        return new FragmentLicenseBinding(rootView);
    }
}
