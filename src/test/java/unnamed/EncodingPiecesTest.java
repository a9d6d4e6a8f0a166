package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Base64 tables and the message info's flags. */
@RunWith(RobolectricTestRunner.class)
public class EncodingPiecesTest {

    @Test
    public void base64TablesHoldTheStandardAlphabet() {
        assertArrayEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                .getBytes(StandardCharsets.US_ASCII), Base64Tables.STANDARD_ALPHABET);
    }

    private static RawMessageInfo info(String flags) {
        return new RawMessageInfo(new GeneratedMessageBase() { }, flags, new Object[0]);
    }

    @Test
    public void messageInfoDecodesItsFlags() {
        // One char below 0xD800 is the whole value; longer runs give 13 bits a char, lowest first.
        assertEquals(5, info("\u0005").flags);
        assertEquals(16385, info("\uE001\u0002").flags);
        assertEquals(0x1FFF | (0x1FFF << 13) | (3 << 26), info("\uFFFF\uFFFF\u0003rest").flags);
        assertEquals(1, info("\u0005").getCardinality());
        assertEquals(3, info("\u0004").getCardinality());
        assertEquals(2, info("\u0002").getCardinality());
    }
}
