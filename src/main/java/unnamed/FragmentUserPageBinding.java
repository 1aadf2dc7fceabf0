/*
 * Caches the views of the user page layout. inflate builds the tree, optionally attaches it, and
 * hands it to bind, which runs the private constructor. The constructor fetches the toolbar and
 * then the container with id content. Content resolves inside that container only: the login,
 * logout and licence buttons, the settings, help, about and website items, the user and guest
 * layouts with their texts, and the trial layout. All lookups use findViewById, so an absent id
 * leaves a null field.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout fragment_user_page: the toolbar, the user or guest card, trial days and links.
 */
public final class FragmentUserPageBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final Content content;

    public static final class Content {
        public final Button logoutButton;
        public final Button loginButton;
        public final Button buyLicenseButton;
        public final View licenseCard;
        public final View settingsItem;
        public final View helpItem;
        public final View aboutItem;
        public final View websiteItem;
        public final View userInfoLayout;
        public final View guestInfoLayout;
        public final TextView userNameText;
        public final TextView avatarLetterText;
        public final View trialLayout;
        public final TextView trialDaysText;

        /**
         * Searches only beneath the content container, so root must be non-null: a layout without
         * a view with id content hands null here and the first lookup throws a
         * NullPointerException.
         */
        Content(View root) {
            logoutButton = root.findViewById(R.id.logoutButton);
            loginButton = root.findViewById(R.id.loginButton);
            buyLicenseButton = root.findViewById(R.id.buyLicenseButton);
            licenseCard = root.findViewById(R.id.licenseCard);
            settingsItem = root.findViewById(R.id.settingsItem);
            helpItem = root.findViewById(R.id.helpItem);
            aboutItem = root.findViewById(R.id.aboutItem);
            websiteItem = root.findViewById(R.id.websiteItem);
            userInfoLayout = root.findViewById(R.id.userInfoLayout);
            guestInfoLayout = root.findViewById(R.id.guestInfoLayout);
            userNameText = root.findViewById(R.id.userNameText);
            avatarLetterText = root.findViewById(R.id.avatarLetterText);
            trialLayout = root.findViewById(R.id.trialLayout);
            trialDaysText = root.findViewById(R.id.trialDaysText);
        }
    }

    /**
     * Private, so bind is the only way to build a binding from an existing view.
     */
    private FragmentUserPageBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar is searched from the root, while the other views are searched only from the
        // content container found here.
        this.content = new Content(rootView.findViewById(R.id.content));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentUserPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only lends layout params; attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_user_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentUserPageBinding bind(View rootView) {
        return new FragmentUserPageBinding(rootView);
    }
}
