/*
 * Reads bytes and DataInput primitives from a wrapped stream while counting consumed bytes in
 * position. Multi-byte integer reads assemble bytes by hand in the current byteOrder, big-endian
 * by default, and readFloat and readDouble reuse them through readInt and readLong. length is the
 * total size when it is known from a byte array or a wrapped reader of this type, and -1
 * otherwise. Only forward movement is offered: mark, reset and skipBytes throw, and skipFully is
 * the way to skip.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ExifByteReader extends InputStream implements DataInput {

  public final DataInputStream input;
  /**
   * Bytes consumed through this reader; fixed-width reads add their width and skipFully adds the
   * total skipped.
   */
  public int position;
  public int length;
  /**
   * Applies to readShort, readUnsignedShort, readInt and readLong; readChar, readUTF and readFully
   * ignore it.
   */
  public ByteOrder byteOrder;
  /**
   * Scratch buffer for skipFully, made on first need at 8192 bytes and reused.
   */
  public byte[] skipBuffer;

  public ExifByteReader(InputStream in) {
    this(in, 0);
  }

  public ExifByteReader(byte[] bytes) {
    this(new ByteArrayInputStream(bytes), 0);
    // Set after the delegated constructor, replacing the -1 it stores for a plain stream.
    this.length = bytes.length;
  }

  public ExifByteReader(InputStream in, int safeguard) {
    this.input = new DataInputStream(in);
    this.input.mark(0);

    this.position = 0;
    this.byteOrder = ByteOrder.BIG_ENDIAN;
    // Copies the size of a wrapped ExifByteReader; other streams leave it unknown as -1.
    this.length = (in instanceof ExifByteReader) ? ((ExifByteReader) in).length : -1;
  }

  @Override
  public final int available() throws IOException {
    return input.available();
  }

  @Override
  public final int read() throws IOException {
    int b = input.read();
    // At the end of the stream nothing is consumed, so position stays.
    if (b >= 0) position++;
    return b;
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    // A -1 end-of-stream result leaves position unchanged.
    int bytesRead = input.read(b, off, len);
    if (bytesRead > 0) position += bytesRead;
    return bytesRead;
  }

  @Override
  public final boolean readBoolean() throws IOException {
    position++;
    return input.readBoolean();
  }

  @Override
  public final byte readByte() throws IOException {
    position++;
    int ch = input.read();
    if (ch < 0) {
      throw new EOFException();
    }
    return (byte) ch;
  }

  @Override
  public final char readChar() throws IOException {
    position += 2;
    return input.readChar();
  }

  @Override
  public final double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  @Override
  public final float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  @Override
  public final void readFully(byte[] dst) throws IOException {
    position += dst.length;
    input.readFully(dst);
  }

  @Override
  public final void readFully(byte[] dst, int offset, int byteCount) throws IOException {
    position += byteCount;
    input.readFully(dst, offset, byteCount);
  }

  @Override
  public final int readInt() throws IOException {
    position += 4;
    InputStream in = input;
    int ch1 = in.read();
    int ch2 = in.read();
    int ch3 = in.read();
    int ch4 = in.read();
    // Each read yields 0 to 255 or -1, so the OR is negative exactly when any byte was missing.
    if ((ch1 | ch2 | ch3 | ch4) < 0) {
      throw new EOFException();
    }
    if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
      // Bytes 01 02 03 04 give 0x04030201 here and 0x01020304 in big-endian order.
      return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1));
    } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
      return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4));
    }
    MultiServiceRegistrar.throwIoException(byteOrder, "Invalid byte order: ");
    return 0;
  }

  @Override
  public final String readLine() {
    // Always returns null after logging; no bytes are read and position is unchanged.
    Log.d("ExifInterface", "Currently unsupported");
    return null;
  }

  @Override
  public final long readLong() throws IOException {
    position += 8;
    InputStream in = input;
    int ch1 = in.read();
    int ch2 = in.read();
    int ch3 = in.read();
    int ch4 = in.read();
    int ch5 = in.read();
    int ch6 = in.read();
    int ch7 = in.read();
    int ch8 = in.read();
    if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
      throw new EOFException();
    }
    if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
      // Each byte is widened to long before shifting, since an int shift by 32 or more would wrap
      // its distance modulo 32.
      return ((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40) + ((long) ch5 << 32)
          + ((long) ch4 << 24) + ((long) ch3 << 16) + ((long) ch2 << 8) + ((long) ch1);
    } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
      return ((long) ch1 << 56) + ((long) ch2 << 48) + ((long) ch3 << 40) + ((long) ch4 << 32)
          + ((long) ch5 << 24) + ((long) ch6 << 16) + ((long) ch7 << 8) + ((long) ch8);
    }
    MultiServiceRegistrar.throwIoException(byteOrder, "Invalid byte order: ");
    return 0L;
  }

  @Override
  public final short readShort() throws IOException {
    position += 2;
    InputStream in = input;
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
      // The short cast wraps: bytes FF FF give -1 here, where readUnsignedShort returns 65535.
      return ((short) ((ch2 << 8) + (ch1)));
    } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
      return ((short) ((ch1 << 8) + (ch2)));
    }
    MultiServiceRegistrar.throwIoException(byteOrder, "Invalid byte order: ");
    return 0;
  }

  @Override
  public final String readUTF() throws IOException {
    // Counts the two-byte length prefix that readUTF consumes before the body.
    position += 2;
    String value = input.readUTF();
    // The body's modified UTF-8 bytes: one for 1 to 0x7F, two for 0 and up to 0x7FF, three above.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      position += c >= 1 && c <= 0x7F ? 1 : c <= 0x7FF ? 2 : 3;
    }
    return value;
  }

  @Override
  public final int readUnsignedByte() throws IOException {
    position++;
    return input.readUnsignedByte();
  }

  @Override
  public final int readUnsignedShort() throws IOException {
    position += 2;
    InputStream in = input;
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
      return ((ch2 << 8) + (ch1));
    } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
      return ((ch1 << 8) + (ch2));
    }
    MultiServiceRegistrar.throwIoException(byteOrder, "Invalid byte order: ");
    return 0;
  }

  @Override
  public final void mark(int readLimit) {
    throw new UnsupportedOperationException("Mark is currently unsupported");
  }

  @Override
  public final void reset() {
    throw new UnsupportedOperationException("Reset is currently unsupported");
  }

  @Override
  public final int skipBytes(int n) {
    throw new UnsupportedOperationException("skipBytes is currently unsupported");
  }

  /**
   * Advances exactly toSkip bytes or throws EOFException; position changes only after the whole
   * skip succeeds.
   */
  public final void skipFully(int toSkip) throws IOException {
    int totalSkipped = 0;
    while (totalSkipped < toSkip) {
      int remaining = toSkip - totalSkipped;
      int skipped = (int) input.skip(remaining);
      // When skip makes no progress, bytes are read and discarded instead, at most 8192 per pass:
      // skipping 20000 this way reads 8192, 8192 and 3616.
      if (skipped <= 0) {
        if (skipBuffer == null) {
          skipBuffer = new byte[8192];
        }
        int bytesToSkip = Math.min(8192, remaining);
        skipped = input.read(skipBuffer, 0, bytesToSkip);
        if (skipped == -1) {
          throw new EOFException(CommonUtil.surround(toSkip, "Reached EOF while skipping ", " bytes."));
        }
      }
      totalSkipped += skipped;
    }
    position += totalSkipped;
  }
}
