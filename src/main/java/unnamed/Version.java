/*
 * An immutable major.minor.patch version. Its ordering, equality and hash all use one packed int
 * computed in the constructor.
 */
package unnamed;

public final class Version implements Comparable {
    public static final Companion COMPANION = new Companion(null);
    public static final Version CURRENT = CurrentVersion.get();

    public final int major;
    public final int minor;
    public final int patch;
    public final int code;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // A component outside 0 to 255 makes encodeVersion throw, so the object is never built.
        this.code = encodeVersion(major, minor, patch);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    public int compareVersions(Version other) {
        Checks.checkParameter(other, "other");
        // Codes lie between 0 and 16777215, so the subtraction cannot overflow. Example: 1.9.0
        // (67840) minus 1.10.0 (68096) gives -256, so 1.9.0 sorts first.
        return this.code - other.code;
    }

    // Packs the three components into one int, one byte each
    public final int encodeVersion(int major, int minor, int patch) {
        // A component of 256 or more would spill into the next byte, and a negative one would
        // corrupt the code, so both are rejected.
        if (major < 0 || major >= 256 || minor < 0 || minor >= 256 || patch < 0 || patch >= 256) {
            String message = "Version components are out of range: " + major + "." + minor + "." + patch;
            throw new IllegalArgumentException(message);
        }
        // Example: 1.9.0 packs to 65536 + 2304 + 0 = 67840.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a Version throws ClassCastException.
        return compareVersions((Version) o);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Version version = other instanceof Version ? (Version) other : null;
        if (version == null) {
            return false;
        }
        // Because each component is under 256, equal codes mean equal components.
        return this.code == version.code;
    }

    public int hashCode() {
        return this.code;
    }

    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
