/*
 * Small byte helpers: one renders a byte as a bit string, one copies a slice, and one folds
 * big-endian unsigned bytes into an int.
 */
package solbevio.wifiplug.lib.util;

/**
 * Description:   字节工具类
 *
 */
public class BytesUtil {

    /**
     * 字节转8位二进制字符串, 高位在前
     */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            // The byte is sign-extended before the shift, but only the low bit is kept each time,
            // so -1 gives "11111111" and 5 gives "00000101".
            sb.append((b >> i) & 0x01);
        }
        return sb.toString();
    }

    /**
     * 从begin开始截取count个字节
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        // Throws if count is negative or if begin plus count passes the end of src.
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * 大端无符号字节数组转int
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Example: {0x01, 0x02} gives 1 << 8 | 2 = 258; with more than four bytes, the
            // earliest ones are shifted out.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
