/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, two per digest byte.
 */
package pelbezo.common;

import java.security.MessageDigest;

public class MD5 {
    public static String stringMD5(String input) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(input.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
