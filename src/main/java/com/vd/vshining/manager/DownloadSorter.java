/*
 * Sorts download entries for the tab fragments. sortedCopy copies the caller's list and hands it
 * to sortInPlace, which sorts it with a DownloadComparator built for the requested sort type. The
 * comparator orders entries either by the tracer timestamp or by title, and can reverse either
 * order. Types 0 and 1 use the timestamp and types 2 and 3 use the title. Any other value falls
 * back to type 0.
 */
package com.vd.vshining.manager;

import com.briteria.wink.request.DownloadInfo;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DownloadSorter {

    public static class DownloadComparator implements Comparator<DownloadInfo> {
        /**
         * Set once by the constructor and reused by every title comparison.
         */
        private RuleBasedCollator collator;
        private int sortType = 0;

        DownloadComparator(int sortType) {
            this.sortType = sortType;
            ensureCollator();
        }

        private void ensureCollator() {
            if (this.collator == null) {
                // A Chinese-locale collator orders titles by that locale's collation rules rather
                // than by raw char values.
                this.collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
            }
        }

        /**
         * Arguments are swapped, so a larger timestamp sorts first: lhs=100 and rhs=200 gives
         * Long.compare(200, 100) = 1, placing the newer rhs ahead.
         */
        private int compareByTracer(DownloadInfo lhs, DownloadInfo rhs) {
            return Long.compare(rhs.getTracer().timestamp, lhs.getTracer().timestamp);
        }

        private int compareByTitle(DownloadInfo lhs, DownloadInfo rhs) {
            CollationKey collationKey = this.collator.getCollationKey(lhs.getTitle());
            CollationKey collationKey2 = this.collator.getCollationKey(rhs.getTitle());
            // Titles are compared through the collator, so locale rules decide the order, not
            // String.compareTo.
            return this.collator.compare(collationKey.getSourceString(), collationKey2.getSourceString());
        }

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            // A null on either side returns -1, whichever side is null.
            if (lhs == null || rhs == null) {
                return -1;
            }
            switch (this.sortType) {
                case 0:
                    return compareByTracer(lhs, rhs);
                case 1:
                    // Type 1 negates the timestamp order, putting the oldest entries first.
                    return compareByTracer(lhs, rhs) * -1;
                case 2:
                    return compareByTitle(lhs, rhs);
                case 3:
                    // Type 3 negates the collator result, giving reverse title order.
                    return compareByTitle(lhs, rhs) * -1;
                default:
                    return compareByTracer(lhs, rhs);
            }
        }
    }

    private static void sortInPlace(List<DownloadInfo> list, int sortType) {
        try {
            Collections.sort(list, new DownloadComparator(sortType));
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new ArrayList, so the caller's list is never reordered. A null input gives an
     * empty list rather than null.
     */
    public static List<DownloadInfo> sortedCopy(List<DownloadInfo> list, int sortType) {
        List<DownloadInfo> copy = new ArrayList<>();
        if (list != null) {
            copy.addAll(list);
            sortInPlace(copy, sortType);
        }
        return copy;
    }
}
