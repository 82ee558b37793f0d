/*
 * Quality levels in rising order after auto, plus a choice based on screen width.
 */
package com.vd.vshining.video;

public enum VideoQuality {
    auto, small,medium,hd720,hd1080;

    /**
     * Uses only the width: 479 gives small, and 720 gives hd720.
     */
    public static VideoQuality preferQualityForScreen(int horizontalPx, int verticalPx) {
        if(horizontalPx < 480){
            return small;
        }
        
        if(horizontalPx < 720){
            return medium;
        }
        
        if(horizontalPx < 1080){
            return hd720;
        }
        return hd1080;
    }
}
