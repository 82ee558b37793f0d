/*
 * Wraps text in a builder with one foreground color span. For example, "Hello world" with 0 and 5
 * colors only "Hello".
 */
package app.util2;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class SpanUtils {
    public static SpannableStringBuilder buildColoredText(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With EXCLUSIVE_INCLUSIVE, text inserted at the end takes the color and text at the start
        // does not; offsets outside the text make setSpan throw.
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
}
