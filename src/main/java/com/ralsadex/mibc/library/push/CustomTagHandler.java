/*
 * Extends Android's Html parser with handling for span, ul, ol and li tags. On each tag callback
 * it first copies the current element's attributes from the XML reader into a shared map. A span
 * opening records where its text starts, and the span's closing turns its color, background-color,
 * size and inline style attributes into spans over the text appended since then. A list item's
 * opening callback adds a bullet or a running number before the item's text. All of this state
 * lives in the instance, so one handler belongs to one parse, and nested spans share a single
 * start position rather than a stack.
 */
package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler {

    /**
     * The context is used only to convert font sizes from sp to pixels. With a null context, every
     * size falls back to 16 pixels.
     */
    public CustomTagHandler(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Offset in the output where the most recent span opened. Closing a span styles the text from
     * here to the current end.
     */
    private int spanStart = 0;
    /**
     * Flips on each li callback. When it is true, the callback writes the item prefix and clears
     * the flag; the next li callback just sets it back.
     */
    private boolean itemStart = true;
    /**
     * Last list tag seen, either ul or ol. It stays set after the list closes and decides the
     * prefix of later items.
     */
    private String listType = null;
    /**
     * Next number for ordered items. It is only ever incremented, so it keeps counting across
     * separate ol lists.
     */
    private int listIndex = 1;

    /**
     * Attribute name to value, filled by readReaderAttributes and cleared after a span closes. A
     * later tag's attribute replaces an earlier one with the same name.
     */
    private final HashMap<String, String> attributes = new HashMap<>();


    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 15sp at a
     * scaledDensity of 1.5 gives 22.5 + 0.5 = 23.
     */
    private static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }


    /**
     * Applies an inline CSS-like style over [index, len). For example, "color: #FF0000; font-size:
     * 14px" gives a red ForegroundColorSpan and an AbsoluteSizeSpan of 14sp converted to pixels.
     */
    private void applyStyleString(int index, int len, Editable text, String style) {

        Log.e("CustomTagHandler", "style：" + style);

        String[] styles = style.split(";");

        Map<String, String> attrMap = new HashMap<>();

        for (String attr : styles) {
            // A piece that does not split into exactly two parts is dropped, so the empty piece
            // after a trailing ';' is ignored.
            String[] item = attr.split(":");
            if (item.length == 2) {
                attrMap.put(item[0].trim(), item[1].trim());
            }
        }

        Log.e("CustomTagHandler", "attrMap：" + attrMap.toString());

        String color = attrMap.get("color");
        String backgroundColor = attrMap.get("background-color");


        if (!TextUtils.isEmpty(backgroundColor)) {
            // A value beginning with '@' names a framework resource in the android package, and a
            // lookup result of 0 adds no span.
            if (backgroundColor.startsWith("@")) {
                Resources res = Resources.getSystem();
                String name = backgroundColor.substring(1);
                int colorRes = res.getIdentifier(name, "background-color", "android");
                if (colorRes != 0) {
                    text.setSpan(new BackgroundColorSpan(colorRes), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                try {
                    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. An unparseable
                    // value throws, which is only printed, and no span is added.
                    text.setSpan(new BackgroundColorSpan(Color.parseColor(backgroundColor)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        String fontSize = attrMap.get("font-size");
        if (!TextUtils.isEmpty(fontSize)) {
            // Keeps the text before the first "px", so "14px" becomes "14" and a bare "14" is kept
            // as is.
            fontSize = fontSize.split("px")[0];
        }

        if (!TextUtils.isEmpty(color)) {
            if (color.startsWith("@")) {
                Resources res = Resources.getSystem();
                String name = color.substring(1);
                int colorRes = res.getIdentifier(name, "color", "android");
                if (colorRes != 0) {
                    // The resource id is turned into an actual color through getColor before the
                    // span is made.
                    text.setSpan(new ForegroundColorSpan(res.getColor(colorRes)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                try {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A non-numeric size throws NumberFormatException, which is printed and skips the size
        // span entirely, including the 16-pixel fallback.
        if (!TextUtils.isEmpty(fontSize)) {
            int fontValue = 16;
            try {
                if (context != null) {
                    fontValue = spToPx(context, Float.parseFloat(fontSize));
                }
                text.setSpan(new AbsoluteSizeSpan(fontValue), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Styles from spanStart to the current end. The style attribute is applied first, then the
     * color, background-color and size attributes. The size attribute takes the same "px"-suffixed
     * number form as font-size.
     */
    private void applyStyleAttributes(Editable text) {

        // The span ends at the current output length, because the closing callback comes right
        // after the span's text has been appended.
        int len = text.length();


        String color = attributes.get("color");
        String backgroundColor = attributes.get("background-color");
        String fontSize = attributes.get("size");
        String style = attributes.get("style");

        if (!TextUtils.isEmpty(style)) {
            applyStyleString(spanStart, len, text, style);
        }

        if (!TextUtils.isEmpty(fontSize)) {
            fontSize = fontSize.split("px")[0];
        }

        if (!TextUtils.isEmpty(color)) {

            if (color.startsWith("@")) {
                Resources res = Resources.getSystem();
                String name = color.substring(1);
                int colorRes = res.getIdentifier(name, "color", "android");
                if (colorRes != 0) {
                    text.setSpan(new ForegroundColorSpan(res.getColor(colorRes)), spanStart, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                try {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(color)), spanStart, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        if (!TextUtils.isEmpty(backgroundColor)) {
            if (backgroundColor.startsWith("@")) {
                Resources res = Resources.getSystem();
                String name = backgroundColor.substring(1);
                int colorRes = res.getIdentifier(name, "background-color", "android");
                if (colorRes != 0) {
                    text.setSpan(new BackgroundColorSpan(colorRes), spanStart, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                try {
                    text.setSpan(new BackgroundColorSpan(Color.parseColor(backgroundColor)), spanStart, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        if (!TextUtils.isEmpty(fontSize)) {
            int fontValue = 16;
            try {
                if (context != null) {
                    fontValue = spToPx(context, Float.parseFloat(fontSize));
                }
                text.setSpan(new AbsoluteSizeSpan(fontValue), spanStart, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses reflection to reach the reader's current element by field name and read its attribute
     * object's data array and length. Each attribute takes five consecutive strings in data, and
     * the second and fifth are stored as name and value, so attribute 1 reads data[6] and data[9].
     * Any exception, such as a missing field or a null element, is swallowed and leaves the map as
     * it was.
     */
    private void readReaderAttributes(XMLReader reader) {
        try {
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true); //强制设置为可访问

            Object element = elementField.get(reader); //获取element属性值

            Field attsField = element.getClass().getDeclaredField("theAtts");//获取theAtts属性
            attsField.setAccessible(true);
            Object atts = attsField.get(element);//获取atts值

            //获取数据结构
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String data[] = (String[]) dataField.get(atts);


            Field lengthField = atts.getClass().getDeclaredField("length"); //获取属性长度
            lengthField.setAccessible(true);
            int length = (int) lengthField.get(atts);

            for (int i = 0; i < length; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }

        } catch (Exception e) {
        }
    }


    private void saveSpanStart(Editable text) {
        spanStart = text.length();
    }

    @Override
    public void handleTag(boolean opening, final String tag, Editable output, final XMLReader xmlReader) {

        // Attributes are read for every tag, not just span, so they stay in the map until the next
        // span closes.
        readReaderAttributes(xmlReader);

        if (tag.equalsIgnoreCase("span")) {
            if (opening) {
                saveSpanStart(output);
            } else {
                applyStyleAttributes(output);
                attributes.clear();
            }

        } else if (tag.equalsIgnoreCase("ul")) {
            listType = "ul";
        } else if (tag.equalsIgnoreCase("ol")) {
            listType = "ol";
        }

        Log.d("CustomTagHandler", "parent =" + listType);

        // Unlike the other tags, li is matched case-sensitively. listType must already be set by a
        // ul or ol, and any value other than "ul" numbers the item.
        if (tag.equals("li")) {
            if (listType.equals("ul")) {
                if (itemStart) {
                    // Each bullet item starts a new line with '•' and no following space.
                    output.append("\n•");
                    itemStart = false;
                } else {
                    itemStart = true;
                }
            } else {
                if (itemStart) {
                    // For example, the third ordered item appends "\n3. " and moves the counter to
                    // 4.
                    output.append("\n").append(String.valueOf(listIndex)).append(". ");
                    itemStart = false;
                    listIndex++;
                } else {
                    itemStart = true;
                }
            }
        }
    }


}
