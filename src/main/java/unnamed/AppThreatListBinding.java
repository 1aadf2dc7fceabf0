/*
 * A hand-written view binding for the app_threat_list layout. The constructor looks up the
 * toolbar, threat list and empty view under the given root, and inflate creates that root with no
 * parent. Any id not found leaves its field null.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class AppThreatListBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final RecyclerView threatList;
    public final View emptyView;

    public AppThreatListBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        threatList = rootView.findViewById(R.id.threatList);
        emptyView = rootView.findViewById(R.id.emptyView);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static AppThreatListBinding inflate(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout_ attributes from XML are not applied
        // until a container attaches it.
        return new AppThreatListBinding(inflater.inflate(R.layout.app_threat_list, null, false));
    }
}
