/*
 * Rebuilds a zat object from a Parcel in the field-tagged layout read by SafeParcelReader, and
 * makes typed arrays for the Parcelable machinery. createFromParcel reads the object header to
 * learn where the object ends, then reads one field header at a time until it reaches that end.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.zat;

public final class AuthAccountCreator implements Parcelable.Creator {
    public AuthAccountCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // j is the end position of this object in the parcel; the loop stops there, and
        // ensureAtEnd checks that the read ended exactly at it.
        int j = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: 0 for both ints and null for both
        // accounts.
        int i = 0;
        int k = 0;
        android.accounts.Account account = null;
        GoogleSignInAccount googleSignInAccount = null;
        while (parcel.dataPosition() < j) {
            int l = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(l)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, l);
                    break;
                case 2:
                    account = SafeParcelReader.createParcelable(parcel, l, android.accounts.Account.CREATOR);
                    break;
                case 3:
                    k = SafeParcelReader.readInt(parcel, l);
                    break;
                case 4:
                    googleSignInAccount = SafeParcelReader.createParcelable(parcel, l, GoogleSignInAccount.CREATOR);
                    break;
                // Unknown field ids are skipped by the length in their header, so a parcel with
                // extra fields still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, l);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, j);
        return new zat(i, account, k, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zat[i];
    }
}
