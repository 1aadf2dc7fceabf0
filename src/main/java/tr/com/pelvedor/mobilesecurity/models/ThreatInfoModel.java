/*
 * Immutable record of a threat's name, path and type that can travel in an Intent. Android writes
 * it to a Parcel with writeToParcel and rebuilds it through the static CREATOR; both must handle
 * the three strings in the same order.
 */
package tr.com.pelvedor.mobilesecurity.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One threat a process scan found, passed to the alert screen in an intent.
 */
public class ThreatInfoModel implements Parcelable {
    public final String name;
    public final String path;
    public final String type;

    public ThreatInfoModel(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, path, type; createFromParcel reads in that order, so reordering one
        // side swaps the fields.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type);
    }

    /**
     * Parcelable requires a public static field named CREATOR; Android finds it by reflection when
     * unparcelling.
     */
    public static final Creator<ThreatInfoModel> CREATOR = new Creator<ThreatInfoModel>() {
        @Override
        public ThreatInfoModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill name, path and type
            // in write order.
            return new ThreatInfoModel(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ThreatInfoModel[] newArray(int size) {
            return new ThreatInfoModel[size];
        }
    };
}
