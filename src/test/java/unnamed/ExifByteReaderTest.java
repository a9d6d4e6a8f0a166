/*
 * Checks ExifByteReader over a byte array and over a stream whose skip never moves. The first test
 * reads in both byte orders and follows position after each read until an int runs past the end.
 * The second checks that skipFully falls back to reading, and that it reports a short skip as an
 * EOFException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Exif byte reader: both byte orders, the position it counts, and the end of its data. */
@RunWith(RobolectricTestRunner.class)
public class ExifByteReaderTest {
    /**
     * Laid out for the first test: two ints, a short, an unsigned short, a little-endian 1.0, then
     * a final byte 9.
     */
    private static final byte[] DATA = {1, 2, 3, 4, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFE,
            0, 0, 0, 0, 0, 0, (byte) 0xF0, 0x3F, 9};

    @Test
    public void readsBothByteOrdersAndCountsItsPosition() throws Exception {
        ExifByteReader reader = new ExifByteReader(DATA);
        assertEquals(DATA.length, reader.length);
        // With no order set, the reader reads big-endian.
        assertEquals(0x01020304, reader.readInt());
        reader.byteOrder = ByteOrder.LITTLE_ENDIAN;
        assertEquals(0x04030201, reader.readInt());
        assertEquals(8, reader.position);
        assertEquals((short) 0xFEFF, reader.readShort());
        assertEquals(0xFEFF, reader.readUnsignedShort());
        // Little-endian bytes 00 00 00 00 00 00 F0 3F are the IEEE double 1.0; position moves from
        // 12 to 20.
        assertEquals(1.0, reader.readDouble(), 0.0);
        assertEquals(20, reader.position);
        assertEquals(9, reader.readUnsignedByte());
        assertEquals(21, reader.position);
        // Only one byte was left and it has been read, 21 of 21, so a four-byte read fails.
        assertThrows(EOFException.class, reader::readInt);
    }

    @Test
    public void skipFullyReadsWhereTheStreamWillNotSkip() throws Exception {
        // A stream whose skip never moves, so the reader has to read the bytes away.
        FilterInputStream stubborn = new FilterInputStream(new ByteArrayInputStream(new byte[20000])) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        ExifByteReader reader = new ExifByteReader(stubborn);
        // A stream reader has no known length and reports -1.
        assertEquals(-1, reader.length);
        reader.skipFully(19999);
        assertEquals(19999, reader.position);
        assertEquals(0, reader.readByte());
        // After 20000 bytes nothing remains, so skipping 5 fails with the count in the message.
        EOFException end = assertThrows(EOFException.class, () -> reader.skipFully(5));
        assertEquals("Reached EOF while skipping 5 bytes.", end.getMessage());
    }
}
