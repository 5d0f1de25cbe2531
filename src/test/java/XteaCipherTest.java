/*
 * Checks XteaCipher's output layout: a four-byte big-endian length word, then the input padded up
 * to a multiple of 8 bytes. Nine bytes give 4 + 16 bytes, eight give 4 + 8, and empty input gives
 * the length word alone. The blocks differ from the plain text and change with the key, while a
 * null or 15-byte key throws.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class XteaCipherTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void encryptGivesTheLengthWordThenPaddedEightByteBlocks() {
        XteaCipher cipher = new XteaCipher(KEY);
        byte[] nine = "123,ab,cd".getBytes();
        byte[] out = cipher.encrypt(nine);
        assertEquals(4 + 16, out.length);
        assertArrayEquals(new byte[] {0, 0, 0, 9}, Arrays.copyOf(out, 4));
        assertEquals(4 + 8, cipher.encrypt(Arrays.copyOf(nine, 8)).length);
        assertArrayEquals("nothing to send is the length word alone", new byte[4], cipher.encrypt(new byte[0]));
        // the blocks are enciphered, and under another key differently
        byte[] padded = Arrays.copyOf(nine, 16);
        assertFalse(Arrays.equals(padded, Arrays.copyOfRange(out, 4, 20)));
        byte[] otherKey = KEY.clone();
        // Changing the key's last byte must change the output.
        otherKey[15]++;
        assertFalse(Arrays.equals(out, new XteaCipher(otherKey).encrypt(nine)));
    }

    @Test
    public void aNullOrShortKeyIsRefused() {
        // A key of null or of 15 bytes must throw a RuntimeException from the constructor.
        for (byte[] key : new byte[][] {null, Arrays.copyOf(KEY, 15)}) {
            try {
                new XteaCipher(key);
                fail("accepted " + Arrays.toString(key));
            } catch (RuntimeException expected) {
                // refused
            }
        }
    }
}
