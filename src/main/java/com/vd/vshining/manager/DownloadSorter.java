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
        private RuleBasedCollator collator;
        private int sortType = 0;

        DownloadComparator(int sortType) {
            this.sortType = sortType;
            ensureCollator();
        }

        private void ensureCollator() {
            if (this.collator == null) {
                this.collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
            }
        }

        private int compareByTracer(DownloadInfo downloadInfo, DownloadInfo downloadInfo2) {
            return Long.compare(downloadInfo2.getTracer().timestamp, downloadInfo.getTracer().timestamp);
        }

        private int compareByTitle(DownloadInfo downloadInfo, DownloadInfo downloadInfo2) {
            CollationKey collationKey = this.collator.getCollationKey(downloadInfo.getTitle());
            CollationKey collationKey2 = this.collator.getCollationKey(downloadInfo2.getTitle());
            return this.collator.compare(collationKey.getSourceString(), collationKey2.getSourceString());
        }

        @Override
        public int compare(DownloadInfo downloadInfo, DownloadInfo downloadInfo2) {
            if (downloadInfo == null || downloadInfo2 == null) {
                return -1;
            }
            switch (this.sortType) {
                case 0:
                    return compareByTracer(downloadInfo, downloadInfo2);
                case 1:
                    return compareByTracer(downloadInfo, downloadInfo2) * -1;
                case 2:
                    return compareByTitle(downloadInfo, downloadInfo2);
                case 3:
                    return compareByTitle(downloadInfo, downloadInfo2) * -1;
                default:
                    return compareByTracer(downloadInfo, downloadInfo2);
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

    public static List<DownloadInfo> sortedCopy(List<DownloadInfo> list, int sortType) {
        List<DownloadInfo> arrayList = new ArrayList<>();
        if (list != null) {
            arrayList.addAll(list);
            sortInPlace(arrayList, sortType);
        }
        return arrayList;
    }
}
