/*
 * Finds the activities that accept a send intent for the request's MIME type and turns each one
 * into a ShareTarget that carries the request's type, video and text. Targets from this app are
 * skipped, three fixed package names get priorities 1 to 3, and the list is sorted highest first.
 * Callers run loadTargets, then read getPageCount and getTargets.
 */
package com.vd.vshining.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.briteria.wink.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareTargetLoader {

    private List<ResolveInfo> resolveList = new ArrayList<>();
    /**
     * Grows with each loadTargets call; nothing here clears it.
     */
    private List<ShareTarget> targets = new ArrayList<>();

    private List<ResolveInfo> queryActivities(Context context, String shareType) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType(shareType);

        PackageManager packManager = context.getPackageManager();
        resolveList = packManager.queryIntentActivities(shareIntent, 0);
        return resolveList;
    }

    /**
     * Rounds up targets divided by six, the pager's page size; for example, 14 targets give 2 full
     * pages plus 1 for the remainder of 2, so 3. Zero targets give 0.
     */
    public int getPageCount(){
        int pageCount = targets.size() / 6;
        int remainder = targets.size() % 6;
        if(remainder > 0)
            pageCount += 1;
        return  pageCount;
    }

    void loadTargets(Context context,ShareTarget shareTarget){
        // Audio and video requests query by their media type; every other type, including url and
        // app, queries plain text.
        String shareType = "text/plain";
        if(shareTarget.type == ShareType.audio)
            shareType = "audio/*";
        else if(shareTarget.type == ShareType.video)
            shareType = "video/*";

        resolveList = queryActivities(context, shareType);

        if (resolveList.size() == 0) {
            return;
        }

        // Higher priority first
        Comparator<ShareTarget> COMPARATOR = new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget o1, ShareTarget o2) {
                // The arguments are swapped so larger priorities sort first; unlisted apps keep
                // priority 0 and keep their query order, because the sort is stable.
                return NumberUtils.compare(o2.priority, o1.priority);
            }
        };

        for (int i = 0; i < resolveList.size(); i ++) {
            ShareTarget target = new ShareTarget();

            target.resolveInfo = resolveList.get(i);

            String packageName = target.resolveInfo.activityInfo.packageName;

            if(packageName.equals(context.getPackageName())){
                continue;
            }else if(packageName.equals("com.android.mms")){
                target.priority = 1;
            }else if(packageName.equals("com.facebook.katana")){
                target.priority = 2;
            }else if(packageName.equals("com.whatsapp")){
                target.priority = 3;
            }

            // subject is not copied; it is set later, when sharing.
            target.type = shareTarget.type;
            target.video = shareTarget.video;
            target.text = shareTarget.text;

            targets.add(target);
        }

        Collections.sort(targets, COMPARATOR);
    }

    public List<ShareTarget> getTargets(){
        // Returns a copy, so callers cannot change the loader's own list.
        return new ArrayList<>(targets);
    }
}
