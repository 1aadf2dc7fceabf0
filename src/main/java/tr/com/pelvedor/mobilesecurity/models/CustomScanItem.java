package tr.com.pelvedor.mobilesecurity.models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class name: CustomScanItem
 */
public class CustomScanItem implements Parcelable {

    public String path;
    public String name;
    public boolean selected;
    public boolean custom;

    /**
     * Instantiates a new Custom scan item.
     *
     * @param name the name
     * @param selected the selected
     * @param path the path
     * @param custom the custom
     */
    public CustomScanItem(String name, boolean selected, String path, boolean custom) {
        this.name = name;
        this.selected = selected;
        this.path = path;
        this.custom = custom;
    }

    /**
     * getPath
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * getName
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * writeToParcel
     *
     * @param dest the dest
     * @param flags the flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: name, path, then the two
        // booleans.
        dest.writeString(name);
        dest.writeString(path);
        // writeBoolean and readBoolean exist only from API 29 (Q). Below Q the booleans are
        // written as ints instead. Both sides test the same version, so reads stay aligned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(selected);
            dest.writeBoolean(custom);
        } else {
            dest.writeInt(selected ? 1 : 0);
            dest.writeInt(custom ? 1 : 0);
        }
    }

    /**
     * describeContents
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * CREATOR
     */
    public static final Creator<CustomScanItem> CREATOR = new Creator<CustomScanItem>() {

        /**
         * @param in the parcel
         * @return CustomScanItem
         */
        @Override
        public CustomScanItem createFromParcel(Parcel in) {
            return new CustomScanItem(in);
        }

        /**
         * @param size the size
         * @return CustomScanItem array
         */
        @Override
        public CustomScanItem[] newArray(int size) {
            return new CustomScanItem[size];
        }
    };

    /**
     * Constructor
     * @param in the parcel
     */
    public CustomScanItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selected = in.readBoolean();
            custom = in.readBoolean();
        } else {
            selected = in.readInt() != 0;
            custom = in.readInt() != 0;
        }
    }
}
