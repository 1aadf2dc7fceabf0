/*
 * Caches the views of the licence entry layout so callers reach them without repeated lookups.
 * inflate builds the view tree, optionally attaches it, and hands it to bind, which runs the
 * private constructor. The constructor fetches the toolbar, then the container with id content,
 * and Content resolves the cards, the help link and the three buttons inside that container only.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout fragment_license_enter: the toolbar and the three licence option cards.
 */
public final class FragmentLicenseEnterBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final Content content;

    public static final class Content {
        public final View cardOne;
        public final View cardTwo;
        public final View cardThree;
        public final View helpLink;
        public final View keyButton;
        public final View googleButton;
        public final View subscriptionButton;

        /**
         * Searches only beneath the content container, so root must be non-null: a layout without
         * a view with id content hands null here and the first lookup throws a
         * NullPointerException.
         */
        Content(View root) {
            cardOne = root.findViewById(R.id.cardOne);
            cardTwo = root.findViewById(R.id.cardTwo);
            cardThree = root.findViewById(R.id.cardThree);
            helpLink = root.findViewById(R.id.helpLink);
            keyButton = root.findViewById(R.id.keyButton);
            googleButton = root.findViewById(R.id.googleButton);
            subscriptionButton = root.findViewById(R.id.subscriptionButton);
        }
    }

    /**
     * findViewById returns null for an absent id, so a missing toolbar leaves that field null
     * instead of failing.
     */
    private FragmentLicenseEnterBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.content = new Content(rootView.findViewById(R.id.content));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentLicenseEnterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false lets it supply layout params without adding the
        // view, so attachToParent true needs a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.fragment_license_enter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentLicenseEnterBinding bind(View rootView) {
        return new FragmentLicenseEnterBinding(rootView);
    }
}
