/*
 * Name and payload type, with optional headers; getHeaders returns an empty map rather than null
 * when no headers were given.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class NamedPayload {
    public Map headers;
    public PayloadType type;
    public String name;

    public NamedPayload(String str, PayloadType type) {
        this.name = str;
        this.type = type;
    }

    public NamedPayload(String str, Map map, PayloadType type) {
        this.name = str;
        this.headers = map;
        this.type = type;
    }

    public final PayloadType getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final Map getHeaders() {
        Map map = this.headers;
        return map == null ? Collections.EMPTY_MAP : map;
    }
}
