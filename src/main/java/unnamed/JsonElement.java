/*
 * Base type of a JSON tree. Type checks are plain instanceof tests, and each getAs accessor casts
 * after its check or throws IllegalStateException on a mismatch. getAsString is unsupported unless
 * a subclass overrides it. toString serializes the element into a string through a lenient
 * JsonWriter.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {

  public boolean isJsonObject() {
    return this instanceof JsonObject;
  }

  public boolean isJsonPrimitive() {
    return this instanceof JsonPrimitive;
  }

  public boolean isJsonArray() {
    return this instanceof JsonArray;
  }

  public boolean isJsonNull() {
    return this instanceof JsonNull;
  }

  public JsonObject getAsJsonObject() {
    if (isJsonObject()) {
      return (JsonObject) this;
    } else {
      // The message includes the element's JSON text via toString.
      throw new IllegalStateException("Not a JSON Object: " + this);
    }
  }

  public JsonArray getAsJsonArray() {
    if (isJsonArray()) {
      return (JsonArray) this;
    } else {
      throw new IllegalStateException("Not a JSON Array: " + this);
    }
  }

  public JsonPrimitive getAsJsonPrimitive() {
    if (isJsonPrimitive()) {
      return (JsonPrimitive) this;
    } else {
      throw new IllegalStateException("Not a JSON Primitive: " + this);
    }
  }

  public String getAsString() {
    // The base version always throws, naming the concrete subclass.
    throw new UnsupportedOperationException(getClass().getSimpleName());
  }

  @Override
  public String toString() {
    try {
      StringWriter stringWriter = new StringWriter();
      JsonWriter jsonWriter = new JsonWriter(stringWriter);
      jsonWriter.setLenient(true);
      JsonElementWriter.write(this, jsonWriter);
      return stringWriter.toString();
    } catch (IOException e) {
      // A StringWriter performs no real I/O, so an IOException here is treated as impossible.
      throw new AssertionError(e);
    }
  }
}
