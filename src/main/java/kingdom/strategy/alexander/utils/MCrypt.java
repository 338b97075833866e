/*
 * bytesToHex can turn encrypt's raw cipher bytes into lowercase hex text.
 */
package kingdom.strategy.alexander.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC with the protocol's fixed key and iv; the text is padded with zero bytes to the block size. */
public class MCrypt {

    private static final String KEY = "wk0alexander0key";
    private static final String IV = "wk0alexander0ivv";

    public byte[] encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Rounds up to whole 16-byte blocks, e.g. 20 bytes become 32 and 32 stay 32; the extra
        // bytes of the new array are zero.
        byte[] padded = new byte[(plain.length / 16 + (plain.length % 16 == 0 ? 0 : 1)) * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(padded);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff prints a negative byte such as -1 as "ff", always two digits per
            // byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
