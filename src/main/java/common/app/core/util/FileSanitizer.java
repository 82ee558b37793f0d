package common.app.core.util;

public class FileSanitizer {
    /** The name with characters that file systems refuse (/ \ : * ? " < > | and controls) as '_'. */
    public static String sanitize(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
