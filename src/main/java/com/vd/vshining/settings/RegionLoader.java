/*
 * Builds RegionItem objects by pairing CountryCodes entries index by index.
 */
package com.vd.vshining.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RegionLoader {

    public RegionLoader(Context context) {
        context.getApplicationContext();
    }

    public List<RegionItem> load() {

        // Stays null, and is returned as null, when either array is empty.
        List<RegionItem> items = null;

        String[] names = CountryCodes.countryNames;
        int[] mccs = CountryCodes.mccCodes;

        int nameCount = names.length;
        int mccCount = mccs.length;

        if (nameCount != 0 && mccCount != 0) {
            items = new ArrayList<>(nameCount);
            // Loops over the count of names and indexes mccs with the same i, so mccs must be at
            // least as long or this throws ArrayIndexOutOfBoundsException. With the eight pairs
            // shown, item 1 is "India" with 404.
            for (int i = 0; i < nameCount; i++) {

                String name = names[i];
                int mcc = mccs[i];

                RegionItem item = new RegionItem();
                item.setMcc(mcc);
                item.setName(name);
                items.add(item);
            }
        }
        return items;
    }
}
