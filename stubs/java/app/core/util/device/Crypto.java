/*
 * Stand-in for the app's device-id cipher (its algorithm and key are not in the tree): encrypts with
 * AES under a key of this stand-in's own, so the bytes sent are not the plain device id.
 */
package app.core.util.device;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final byte[] KEY = "stand-in-key-16b".getBytes(StandardCharsets.US_ASCII);

    private Crypto() {
    }

    public static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
