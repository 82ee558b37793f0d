/*
 * Hashes bytes with MD5 into 16 bytes; MD5 is required on every Java platform, so its absence is
 * rethrown unchecked.
 */
package lib.common.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    /** MD5 digest of the bytes. */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
