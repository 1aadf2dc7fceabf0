/*
 * Gets a wait time in milliseconds, either by wrapping a given value or by reading a JSON object;
 * subclasses supply getWaitMillis.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

public abstract class RetryDelay {
  public static RetryDelay of(long waitMillis) {
    return new RetryDelayValue(waitMillis);
  }

  public static RetryDelay fromJson(Reader reader) throws IOException {
    JsonReader jsonReader = new JsonReader(reader);
    try {
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        // Other keys are skipped, and the method returns as soon as the first
        // nextRequestWaitMillis is read.
        if (jsonReader.nextName().equals("nextRequestWaitMillis")) {
          long milliseconds;
          // Accepts a number or a numeric string, so both 1500 and "1500" give 1500; a non-numeric
          // string throws NumberFormatException.
          if (jsonReader.peek() == JsonToken.STRING) {
            milliseconds = Long.parseLong(jsonReader.nextString());
          } else {
            milliseconds = jsonReader.nextLong();
          }
          return of(milliseconds);
        } else {
          jsonReader.skipValue();
        }
      }
      // Reached only when the object ends without the key; the finally block closes the reader on
      // every path.
      throw new IOException("Response is missing nextRequestWaitMillis field.");
    } finally {
      jsonReader.close();
    }
  }

  public abstract long getWaitMillis();
}
