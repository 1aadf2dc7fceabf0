package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public final class LineReader {
  public final Readable readable;
  public final Reader reader;
  public final CharBuffer cbuf = cj.a();
  /**
   * buf is cbuf's backing array, so both read paths fill the same chars.
   */
  public final char[] buf = cbuf.array();

  public final Queue<String> lines = new ArrayDeque<>();
  public final op0 lineBuf =
      new op0() {
        @Override
        public void d(String line, String end) {
          lines.add(line);
        }
      };

  /** Creates a new instance that will read lines from the given {@code Readable} object. */
  public LineReader(Readable readable) {
    this.readable = (Readable) og1.l(readable);
    // A Reader is read directly into buf; other Readables go through cbuf.
    this.reader = (readable instanceof Reader) ? (Reader) readable : null;
  }

  /**
   * Reads a line of text.
   *
   * @return the next line, or {@code null} if the end of the stream has been reached.
   * @throws IOException if an I/O error occurs
   */
  public String readLine() throws IOException {
    // Keeps reading until a complete line is queued or the stream ends.
    while (lines.peek() == null) {
      mk0.a(cbuf);
      int read = (reader != null) ? reader.read(buf, 0, buf.length) : readable.read(cbuf);
      if (read == -1) {
        // Flushes any trailing partial line; afterwards poll returns null once the queue is empty.
        lineBuf.b();
        break;
      }
      lineBuf.a(buf, 0, read);
    }
    return lines.poll();
  }
}
