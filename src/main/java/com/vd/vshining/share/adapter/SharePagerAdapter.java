/*
 * Splits the share targets into grids of six and turns a tap into a send intent, started through
 * the system chooser. Each page copies its slice of the target list. Tapping an item closes the
 * popup and sends one of three things: a store link for the app, a text built from the target's
 * video, or the target's own text. All three go through startShare, which builds the intent in
 * createShareIntent. Audio and video are sent as file streams and everything else as plain text.
 */
package com.vd.vshining.share.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.videodownloader.freevideodownloadhelper.R;
import com.vd.vshining.share.ShareTarget;
import com.vd.vshining.share.ShareTracker;
import com.vd.vshining.share.ShareType;
import com.vd.vshining.share.SharePopup;
import com.vd.vshining.video.Video;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {

    private Context context;
    private List<ShareTarget> targets;
    private int itemsPerPage = 6; // Number of items to display in grid
    /**
     * The caller works this out from the target count; it may be 0.
     */
    private int pageCount;// Number of pages we about to have

    public SharePagerAdapter(Context _context, List<ShareTarget> _targets, int pageCount) {
        this.context = _context;
        this.targets = _targets;
        this.pageCount = pageCount;
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        // At least one page is reported, so with no targets the pager still shows one empty grid.
        return pageCount > 0 ? pageCount : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = (GridView) View.inflate(context, R.layout.include_share_grid_view, null);
        // Page p covers targets p*6 up to, but not including, p*6+6, cut off at the list size; for
        // example, with 14 targets page 2 holds indexes 12 and 13.
        int offset = position * itemsPerPage;
        final List<ShareTarget> page = new ArrayList<>();

        int limit = offset + itemsPerPage;
        for (int i = offset; i < targets.size() && i < limit; i++) {
            page.add(targets.get(i));
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharePopup.dismiss();

                // position is counted within this page, so it indexes the page slice and not the
                // full list.
                ShareTarget shareTarget = page.get(position);
                ActivityInfo activity = shareTarget.resolveInfo.activityInfo;

                ShareType shareType = shareTarget.type;
                // App shares ignore the video and text and send the store link.
                if(shareType.equals(ShareType.app)){
                    shareAppLink(shareTarget);
                }else {
                    // With no text, the target is switched to url and a message is built from its
                    // video; the type change stays on the target object for later taps.
                    if (TextUtils.isEmpty(shareTarget.text)) {
                        shareTarget.type = ShareType.url;
                        shareVideoLink(shareTarget);
                    } else {

                        String packageName = activity.packageName;

                        // These two packages get the target's text unchanged and keep its original
                        // type, so for audio or video that text is used as a file path.
                        if (packageName.equals("com.dewmobile.kuaiya")
                                || packageName.equals("com.android.bluetooth")) {
                            startShare(shareTarget, shareTarget.text);
                        } else {

                            shareTarget.type = ShareType.url;
                            shareVideoLink(shareTarget);
                            // Only this branch logs the chosen app.
                            ShareTracker.logShareApp(shareTarget);
                        }
                    }
                }
            }
        });

        grid.setAdapter(new ShareAppAdapter(context, page));
        container.addView(grid);

        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((GridView) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For audio and video, url is a file path that becomes a content URI on API 24 and up, through
     * the app's FileProvider authority, or a file URI below that; for other types it is sent as
     * EXTRA_TEXT. The read and write URI grants let the receiver open the stream.
     */
    private Intent createShareIntent(String url, ShareTarget target) {

        ActivityInfo activity = target.resolveInfo.activityInfo;
        String packageName = activity.packageName;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        ComponentName name = new ComponentName(packageName, activity.name);
        sendIntent.setComponent(name);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, target.subject);
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ShareType type = target.type;
        Uri uri = null;
        if(type == ShareType.audio || type == ShareType.video){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,
                        context.getPackageName()  + ".fileprovider",
                        new File(url));
            } else {
                uri = Uri.fromFile(new File(url));
            }
        }

        String mimeType = "text/plain";
        if(type == ShareType.audio) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mimeType = "audio/*";
        }else if(type == ShareType.video){
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mimeType = "video/*";
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        }
        sendIntent.setType(mimeType);

        // The subject is also the chooser title; NEW_TASK lets the chooser start when the context
        // is not an activity.
        Intent chooser = Intent.createChooser(sendIntent, target.subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return chooser;
    }

    private void shareAppLink(ShareTarget target) {

        Resources res = context.getResources();
        // The subject is the legend string filled in with the app name, placed on the line above
        // the store link.
        String subject = res.getString(R.string.legend, res.getText(R.string.app_name));
	    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName().trim() + "&referrer=utm_source%3DGP";
        url = subject + "\n" + url;
        target.subject = subject;

        startShare(target, url);
    }

    private void shareVideoLink(final ShareTarget target) {
        Video video = target.video;

        // video must be non-null here; it supplies the link, title, source and publish time.
        String url = video.watchLink;
        String title = video.getTitle();

        String publishTime = target.video.publishTime;
        if(TextUtils.isEmpty(publishTime)){
            publishTime = currentDate();
        }

        String shareFrom = context.getString(R.string.share_from_legend, context.getText(R.string.app_name));

        String shareText;
        // With a title, the text is "[source] title", then the share-from line, then the link, on
        // three lines; without a title, a recommended-video label with the publish time, or the
        // current date, takes the title's place.
        if(!TextUtils.isEmpty(title)){
            shareText = "["+ target.video.getSource().toString() + "] " + title +"\n" + shareFrom + "\n" + url;
        }else {
            shareText = "["+ target.video.getSource().toString() + "] " + context.getResources().getString(R.string.recommended_video) + "-" + publishTime + " " + shareFrom + "\n" + url;
        }

        startShare(target, shareText);
    }

    private static String currentDate() {
        // Formats the current time in the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    private void startShare(ShareTarget target, String text) {

        Intent shareIntent = createShareIntent(text, target);
        context.startActivity(shareIntent);
    }

}
