/*
 * Holds the root and confirm button of the scan bottom sheet layout. findViewById leaves
 * confirmButton null if the layout lacks that id.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class BottomSheetScanBinding implements ViewBinding {
    public final View rootView;
    public final View confirmButton;

    public BottomSheetScanBinding(View rootView) {
        this.rootView = rootView;
        confirmButton = rootView.findViewById(R.id.confirmButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static BottomSheetScanBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's own layout_ attributes are not applied at inflation.
        return new BottomSheetScanBinding(inflater.inflate(R.layout.bottom_sheet_scan, null, false));
    }
}
