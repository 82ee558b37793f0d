/*
 * Base fragment for the download manager pages, with empty default hooks for edit mode, clearing
 * selection and moving to private that subclasses override. It records when it last resumed so
 * elapsed time on screen can be measured. selectItem marks an entry's key in the shared
 * BaseDownloadViewHolder selection.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.briteria.wink.request.DownloadInfo;

public class BaseDownloadFragment extends Fragment implements DownloadChangeListener {

    protected long resumeTime = 0;
    private boolean hiddenOnce = false;

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    protected void setEditMode(boolean enable) {

    }

    /**
     * By default a page is never in edit mode; DownloadActivity queries this for back presses,
     * deletes and long presses.
     */
    protected boolean isEditMode() {
        return false;
    }

    protected void clearSelection() {
    }

    protected void selectItem(DownloadInfo taskInfo) {
        BaseDownloadViewHolder.setKeySelected(taskInfo.getKey(), true);
    }

    protected void moveToPrivate() {
    }

    public void onVisibilityChanged(boolean visible) {
    }


    /**
     * Milliseconds since the last onResume, clamped to 0 if the clock moved backwards; before any
     * resume, resumeTime is 0 and the full current time is returned.
     */
    public long getElapsedTime() {
        long diff = System.currentTimeMillis() - resumeTime;
        return diff < 0 ? 0 : diff;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            return;
        }
        // Set on the first hide and never reset afterwards.
        if (!hiddenOnce) {
            hiddenOnce = true;
        }
    }
}
