package lib.core.util.text;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {
    /** The text's bytes in the given charset. */
    public static byte[] encode(String text, String charset) throws UnsupportedEncodingException {
        return text.getBytes(charset);
    }
}
