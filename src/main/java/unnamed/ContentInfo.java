/*
 * HTTP body built from fixed values: a declared length, an optional media-type string and a data
 * source that is returned as given.
 */
package unnamed;

public final class ContentInfo extends HttpBody {
    public final String name;
    public final long length;
    public final DataSource source;

    public ContentInfo(String name, long length, DataSource source) {
        this.name = name;
        this.length = length;
        this.source = source;
    }

    @Override
    public long contentLength() {
        return this.length;
    }

    @Override
    public ContentType contentType() {
        // A null name gives a null content type, and a non-null name is parsed again on every call
        // rather than once at construction.
        String str = this.name;
        if (str != null) {
            return ContentType.parse(str);
        }
        return null;
    }

    @Override
    public DataSource source() {
        return this.source;
    }
}
