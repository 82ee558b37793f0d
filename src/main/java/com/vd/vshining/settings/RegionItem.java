/*
 * Plain holder for one region row: a code that is written to RegionPrefs when the row is tapped,
 * and a display name.
 */
package com.vd.vshining.settings;

public class RegionItem {
    private int mcc;
    private String name;

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
    }
}
