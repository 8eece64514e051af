/*
 * Converts between Java numbers and the byte layouts of the protocol: little-endian unsigned
 * integers and big-endian 8-byte IEEE-754 doubles.
 */
package snack.machine.utils;

public class Converter {

    // little-endian
    public static byte[] toUInt8(int num) {
        // Writes into a two-byte array, so bits above the second byte are dropped; e.g. 300 gives
        // {44, 1}.
        byte[] res = new byte[2];
        res[0] = (byte) (num % 256);
        res[1] = (byte) ((num >> 8) % 256);
        return res;
    }

    public static int toUInt16(byte low, byte high) {
        // Adding 256 and taking the remainder maps a signed byte to 0..255, e.g. low (byte)0xFF
        // and high 1 give 255 + 256 = 511.
        return ((high + 256) % 256 << 8) + (low + 256) % 256;
    }

    // little-endian
    public static int toUInt32(byte[] bint) {
        int res = 0;
        for (int i = 0; i < bint.length; i++) {
            // Byte i carries a weight of 256^i, and the 0xFFL mask stops sign extension.
            res += (bint[i] & 0xFFL) << (8 * i);
        }
        return res;
    }

    // big-endian
    public static double toFloat8(byte[] bdouble) {
        // The first byte needs no mask because its sign-extended bits are shifted out past bit 63.
        long longBits = (((long) bdouble[0] << 56) +
                ((long) (bdouble[1] & 255) << 48) +
                ((long) (bdouble[2] & 255) << 40) +
                ((long) (bdouble[3] & 255) << 32) +
                ((long) (bdouble[4] & 255) << 24) +
                ((bdouble[5] & 255) << 16) +
                ((bdouble[6] & 255) << 8) +
                ((bdouble[7] & 255) << 0));
        return Double.longBitsToDouble(longBits);
    }

    // big-endian
    public static byte[] toFloat8(double value) {
        long longBits = Double.doubleToLongBits(value);
        byte[] res = new byte[8];
        res[7] = (byte) (longBits & 0xFF);
        res[6] = (byte) ((longBits >>> 8) & 0xFF);
        res[5] = (byte) ((longBits >>> 16) & 0xFF);
        res[4] = (byte) ((longBits >>> 24) & 0xFF);
        res[3] = (byte) ((longBits >>> 32) & 0xFF);
        res[2] = (byte) ((longBits >>> 40) & 0xFF);
        res[1] = (byte) ((longBits >>> 48) & 0xFF);
        res[0] = (byte) ((longBits >>> 56) & 0xFF);
        return res;
    }
}
