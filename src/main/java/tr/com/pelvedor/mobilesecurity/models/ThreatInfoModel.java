package tr.com.pelvedor.mobilesecurity.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One threat found by the payment check: its name, the scanned file and the kind of finding.
 */
public class ThreatInfoModel implements Parcelable {
    private final String name;
    private final String path;
    private final String type;

    public ThreatInfoModel(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    protected ThreatInfoModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThreatInfoModel> CREATOR = new Creator<ThreatInfoModel>() {
        @Override
        public ThreatInfoModel createFromParcel(Parcel in) {
            return new ThreatInfoModel(in);
        }

        @Override
        public ThreatInfoModel[] newArray(int size) {
            return new ThreatInfoModel[size];
        }
    };
}
