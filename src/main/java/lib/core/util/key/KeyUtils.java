package lib.core.util.key;

import lib.common.util.crypto.DigestUtils;
import lib.common.util.misc.HexUtils;

public class KeyUtils {
    /** A fixed-length key for the bytes: the hex of their MD5 digest. */
    public static String toKey(byte[] data) {
        return HexUtils.toHex(DigestUtils.digest(data));
    }
}
