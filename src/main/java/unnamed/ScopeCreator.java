/*
 * Rebuilds a Scope from a field-tagged Parcel: field 1 is an int and field 2 a string, unknown
 * fields are skipped, and the read must end exactly at the object's end. Missing fields stay 0 and
 * null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator {
    public ScopeCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int j = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        String str = null;
        while (parcel.dataPosition() < j) {
            int l = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(l)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, l);
                    break;
                case 2:
                    str = SafeParcelReader.createString(parcel, l);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, l);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, j);
        return new Scope(i, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Scope[i];
    }
}
