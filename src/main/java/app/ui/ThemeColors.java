/*
 * Reads one color attribute from the context's theme through a TypedArray, returning -1 when it
 * resolves to no color.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeColors {
  public static int getThemeColor(Context context,int colorAttr){
    TypedArray typedArray = context.obtainStyledAttributes(new int[]{colorAttr});
    int color = typedArray.getColor(0,-1);
    typedArray.recycle();
    return color;
  }
}
