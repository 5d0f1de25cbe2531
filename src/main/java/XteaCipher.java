/**
 * Encrypts a byte array with a key of 16 or more bytes, of which only the first 16 are used,
 * packed into four little-endian int words. encrypt builds an int array whose first word holds the
 * plain length, packs the text big-endian after it with zero padding, mixes each following pair of
 * words over 32 shift-add-xor rounds, and unpacks the whole array to bytes. The length word stays
 * unmixed, and the output is 4 + 8*ceil(n/8) bytes long.
 */
public final class XteaCipher {

    private int[] key = new int[4];

    public XteaCipher(byte[] keyBytes) {
        if (keyBytes == null) {
            throw new RuntimeException("Invalid key: Key was null");
        } else if (keyBytes.length < 16) {
            throw new RuntimeException("Invalid key: Length was less than 16 bytes");
        }

        int i = 0;
        for (int j = 0; j < 4; j++) {
            key[j] = (keyBytes[i++] & 0xFF) | (keyBytes[i++] & 0xFF) << 8
                    | (keyBytes[i++] & 0xFF) << 16 | (keyBytes[i++] & 0xFF) << 24;
        }
    }

    public final byte[] encrypt(byte[] text) {
        // One header word plus two words per 8-byte block, rounding up; 10 bytes give 2 blocks, 5
        // ints and 20 output bytes, while empty text gives one int and 4 bytes.
        int[] v = new int[(text.length / 8 + (text.length % 8 == 0 ? 0 : 1)) * 2 + 1];
        v[0] = text.length;
        packBytes(text, v, 1);
        transformBlocks(v);
        return unpackBytes(v, 0, v.length * 4);
    }

    private void transformBlocks(int[] v) {
        // An odd length keeps the word pairs aligned after the header word; any other array is
        // left unchanged.
        if (v.length % 2 != 1) {
            return;
        }

        int delta = 0x9E3779B9;
        for (int pos = 1; pos < v.length; pos += 2) {
            int sum = 0;
            int rounds = 32;
            int v0 = v[pos];
            int v1 = v[pos + 1];

            while (rounds-- > 0) {
                sum += delta;
                v0 += (((v1 << 4) + key[0]) ^ v1) + (sum ^ (v1 >>> 5)) + key[1];
                v1 += (((v0 << 4) + key[2]) ^ v0) + (sum ^ (v0 >>> 5)) + key[3];
            }

            v[pos] = v0;
            v[pos + 1] = v1;
        }
    }

    /**
     * Bytes fill each int from the high end (bits 24, 16, 8, 0). For example, 01 02 03 04 05 gives
     * 0x01020304 and then 0x05000000. Each next word is zeroed before use, and that write is
     * skipped at the array's end.
     */
    private static void packBytes(byte[] bytes, int[] values, int valPos) {
        if (valPos + (bytes.length / 4) > values.length) {
            return;
        }

        int bitpos = 24;
        if (valPos < values.length) {
            values[valPos] = 0;
        }

        for (int i = 0; i < bytes.length; i++) {
            values[valPos] |= (bytes[i] & 0xFF) << bitpos;
            if (bitpos == 0) {
                bitpos = 24;
                valPos++;

                if (valPos < values.length) {
                    values[valPos] = 0;
                }
            } else {
                bitpos -= 8;
            }
        }
    }

    private static byte[] unpackBytes(int[] values, int pos, int lenBytes) {
        if (lenBytes > (values.length - pos) * 4) {
            return null;
        }

        int bytepos = 0;
        byte[] bytes = new byte[lenBytes];
        // Setting bytepos to -1 lets the loop increment bring it back to 0 for the next int.
        for (int i = 0; i < lenBytes; bytepos++, i++) {
            bytes[i] = (byte) ((values[pos] >> (24 - bytepos * 8)) & 0xFF);
            if (bytepos == 3) {
                bytepos = -1;
                pos++;
            }
        }
        return bytes;
    }
}
