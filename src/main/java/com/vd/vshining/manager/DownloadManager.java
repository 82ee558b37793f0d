/*
 * Keeps two cached lists of downloads read from AppConfig, one for entries in progress and one for
 * finished entries, and hands out filtered, sorted copies to the UI. Some getters fill the lists
 * lazily, and reload fills both and registers the listeners. After that, DownloadEvent
 * notifications move entries between the lists, and each change is announced by posting a
 * DownloadListChangedEvent. Removal methods update the cache, delete through AppConfig and post
 * the same event. Locking renames a media file to a hidden .dat name, and unlocking reverses it.
 */
package com.vd.vshining.manager;

import android.text.TextUtils;

import com.vd.base.utils.ScreenUtils;
import com.vd.support.BatchEvent;
import com.vd.support.DownloadEvent;
import com.vd.vshining.video.MediaResource;
import com.briteria.common.core.AppContextHolder;
import com.briteria.common.core.LooperCenter;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.AppConfig;
import com.briteria.wink.NetworkUtils;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.util.FormatUtils;
import com.briteria.wink.util.NumberUtils;
import com.briteria.wink.util.ObjectUtils;
import app.util.Logger;
import app.common.base.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {
    private static DownloadManager instance = null;

    public static DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Both lists stay null until a lazy getter or reload loads them, and the methods that do not
     * lazy-load need them already set.
     */
    private List<DownloadInfo> pendingList = null;
    private List<DownloadInfo> downloadList = null;

    /**
     * Forwards any BatchEvent as a DownloadListChangedEvent without changing either list.
     */
    private NotificationListener<BatchEvent> mediaChangeListener = new NotificationListener<BatchEvent>() {
        @Override
        public void onNotify(BatchEvent event) {
            NotificationCenter.getInstance().post(new DownloadListChangedEvent());
        }
    };
    /**
     * Start times are compared as (rhs, lhs), reversing NumberUtils.compare's order. Ties fall
     * back to id, also reversed, then to title ascending ignoring case. For start times 100 and
     * 200, the entry at 200 sorts first.
     */
    Comparator<DownloadInfo> startTimeComparator = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            int ret = NumberUtils.compare(rhs.getTracer().startTime, lhs.getTracer().startTime);
            if (0 == ret) {
                ret = NumberUtils.compare(rhs.getId(), lhs.getId());
                if (0 == ret) {
                    ret = ObjectUtils.compare(lhs.getTitle(), rhs.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }
            return ret;
        }
    };

    /**
     * Uses the same tie-breaks as startTimeComparator, with tracer size reversed as the primary
     * key, so of sizes 10 and 30 the 30 entry sorts first.
     */
    Comparator<DownloadInfo> sizeComparator = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            int ret = NumberUtils.compare(rhs.getTracer().size, lhs.getTracer().size);
            if (0 == ret) {
                ret = NumberUtils.compare(rhs.getId(), lhs.getId());
                if (0 == ret) {
                    ret = ObjectUtils.compare(lhs.getTitle(), rhs.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }
            return ret;
        }
    };


    /**
     * A completed entry is appended to downloadList without a duplicate check, its file goes to
     * the media scanner, and it leaves pendingList. A deleted entry only leaves pendingList, and
     * an initialized or active entry joins pendingList unless already there. Lists still null are
     * skipped. Every event with a non-null state, even an unhandled one, ends with a
     * DownloadListChangedEvent.
     */
    private NotificationListener<DownloadEvent> stateListener = new NotificationListener<DownloadEvent>() {
        @Override
        public void onNotify(DownloadEvent event) {
            DownloadState state = event.state;
            if (null == state)
                return;

            if (DownloadState.completed == state) {
                if (downloadList != null) {
                    downloadList.add(event.info);

                    // A scanner failure is logged and swallowed, so the list update and the post
                    // still happen.
                    try {
                        ScreenUtils.scanMediaFile(AppContextHolder.getContext(), event.info.getLocalFilePath());
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                if (pendingList != null) {
                    pendingList.remove(event.info);
                }
            } else if (DownloadState.deleted == state) {
                if (pendingList != null) {
                    pendingList.remove(event.info);
                }
            } else if (state == DownloadState.intialized || DownloadState.active == state) {
                if (pendingList != null && !pendingList.contains(event.info)) {
                    pendingList.add(event.info);
                }
            }
            NotificationCenter.getInstance().post(new DownloadListChangedEvent());
        }
    };

    /**
     * Called only from reload, so DownloadEvent changes are not tracked before reload has run.
     */
    private void registerListeners() {
        NotificationCenter.getInstance().register(BatchEvent.class, mediaChangeListener);
        NotificationCenter.getInstance().register(DownloadEvent.class, stateListener);
    }

    /**
     * An entry is kept if it has state 5, a download mode that is not hidden, and a non-null
     * resource; a MediaResource also needs bit 4 of avType clear, while other resource types pass.
     * Returns null when FormatUtils.isEmpty reports the source empty, but an empty list when
     * entries exist and none pass. The result is sorted largest size first.
     */
    public List<DownloadInfo> getCompletedList() {
        if (downloadList == null) {
            downloadList = AppConfig.getInstance().getDownloadedList();
        }
        Collection<DownloadInfo> list = downloadList;
        if (FormatUtils.isEmpty(list))
            return null;
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (info.getDownloadState() == 5) {
                Resource resource = info.getResource();
                if (resource == null) continue;
                if (resource instanceof MediaResource) {
                    if (!NetworkUtils.isHiddenMode(info.getDownloadMode()) && (((MediaResource) resource).avType & 4) != 4) {
                        result.add(info);
                    }
                } else {
                    if (!NetworkUtils.isHiddenMode(info.getDownloadMode())) {
                        result.add(info);
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(result))
            Collections.sort(result, sizeComparator);
        return result;
    }

    /**
     * Keeps entries with state 5 and a visible mode whose MediaResource has avType bit 4 set;
     * other resource types are never included. It follows the same null-versus-empty rule and size
     * order as getCompletedList.
     */
    public List<DownloadInfo> getLockedList() {
        if (downloadList == null) {
            downloadList = AppConfig.getInstance().getDownloadedList();
        }
        Collection<DownloadInfo> list = downloadList;
        if (FormatUtils.isEmpty(list))
            return null;
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (info.getDownloadState() == 5) {
                if (NetworkUtils.isHiddenMode(info.getDownloadMode())) continue;
                Resource resource = info.getResource();
                if (resource == null) continue;

                if (resource instanceof MediaResource) {
                    if ((((MediaResource) resource).avType & 4) == 4) {
                        result.add(info);
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(result))
            Collections.sort(result, sizeComparator);
        return result;
    }

    /**
     * Does not lazy-load. Keeps MediaResources whose avType equals the argument exactly and has
     * bit 4 clear, so an argument with bit 4 set always yields an empty list.
     */
    public List<DownloadInfo> getCompletedListByType(int avType) {
        Collection<DownloadInfo> list = downloadList;
        if (FormatUtils.isEmpty(list))
            return null;
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (info.getDownloadState() != 5) continue;
            if (NetworkUtils.isHiddenMode(info.getDownloadMode())) continue;
            Resource resource = info.getResource();
            if (resource == null) continue;
            int atype = 0;
            if (resource instanceof MediaResource) {
                atype = ((MediaResource) resource).avType;
            } else {
                continue;
            }
            if (atype == avType) {
                if ((atype & 4) != 4) {
                    result.add(info);
                }
            }
        }
        if (!CollectionUtils.isEmpty(result))
            Collections.sort(result, sizeComparator);
        return result;
    }

    /**
     * For example, path /d/clip.mp4 with ext mp4 becomes /d/.clip.dat. replace swaps every
     * occurrence of "." plus ext in the name, not only the suffix. localFilePath keeps the new
     * path whether or not renameTo succeeds.
     */
    public void lockVideoFile(MediaResource resource) {
        String path = resource.localFilePath;
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        String name = file.getName();
        String target = name.replace("." + resource.ext, ".dat");
        resource.localFilePath = file.getParent() + "/." + target;
        if (file.renameTo(new File(resource.localFilePath))) {
            Logger.debug("File", "lockVideoFile renameTo suc");
        }
    }

    /**
     * Expects downloadList loaded. The entry is removed from memory, deleted through AppConfig,
     * and the change is then posted.
     */
    public void removeDownload(DownloadInfo info) {
        downloadList.remove(info);
        AppConfig.getInstance().delete(info.getKey(), true);
        NotificationCenter.getInstance().post(new DownloadListChangedEvent());
    }

    /**
     * Only the first entry with a matching key is removed. The break leaves the for-each loop
     * right after remove, so the iterator is not advanced over the modified list. The AppConfig
     * delete and the post happen even when nothing matched.
     */
    public void removeDownloadByKey(String key) {
        for (DownloadInfo info : downloadList) {
            if (key.equals(info.getKey())) {
                downloadList.remove(info);
                break;
            }
        }
        AppConfig.getInstance().delete(key, true);
        NotificationCenter.getInstance().post(new DownloadListChangedEvent());
    }

    public int getDownloadCount() {
        return downloadList.size();
    }

    /**
     * Reverses lockVideoFile: .clip.dat becomes .clip.mp4, and then the leading dot is dropped,
     * giving clip.mp4. replaceFirst takes a regex in which "." matches any first character, and
     * the startsWith check makes that character the dot. localFilePath is updated regardless of
     * the rename result.
     */
    public void unlockVideoFile(MediaResource resource) {
        String path = resource.localFilePath;
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        String name = file.getName();
        String target = name.replace(".dat", "." + resource.ext);
        if (target.startsWith(".")) {
            target = target.replaceFirst(".", "");
        }
        resource.localFilePath = file.getParent() + "/" + target;
        if (file.renameTo(new File(resource.localFilePath))) {
            Logger.debug("File", "unlockVideoFile renameTo suc");
        }
    }

    /**
     * Uses the same single-removal loop as removeDownloadByKey, applied to pendingList, which must
     * already be loaded.
     */
    public void removePendingByKey(String key) {
        for (DownloadInfo info : pendingList) {
            if (key.equals(info.getKey())) {
                pendingList.remove(info);
                break;
            }
        }
        AppConfig.getInstance().delete(key, true);
        NotificationCenter.getInstance().post(new DownloadListChangedEvent());
    }

    /**
     * Keeps visible state-5 MediaResource entries whose avType has bit 2 set and bit 4 clear:
     * avType 2 or 3 passes, and 6 does not. Does not lazy-load.
     */
    public List<DownloadInfo> getVideoList() {
        Collection<DownloadInfo> list = downloadList;
        if (FormatUtils.isEmpty(list))
            return null;
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (info.getDownloadState() != 5) continue;
            if (NetworkUtils.isHiddenMode(info.getDownloadMode())) continue;
            Resource resource = info.getResource();
            if (resource == null) continue;
            int atype = 0;
            if (resource instanceof MediaResource) {
                atype = ((MediaResource) resource).avType;
            } else {
                continue;
            }
            if ((atype & 2) == 2 &&
                    (atype & 4) != 4) {
                result.add(info);
            }
        }
        if (!CollectionUtils.isEmpty(result))
            Collections.sort(result, sizeComparator);
        return result;
    }

    /**
     * Keeps visible state-5 MediaResource entries whose title contains key, ignoring case; a null
     * resource fails instanceof and is skipped. The result is unsorted, and key must be non-null.
     */
    public List<DownloadInfo> searchDownloads(String key) {
        Collection<DownloadInfo> list = downloadList;
        if (FormatUtils.isEmpty(list))
            return null;
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (info.getDownloadState() != 5) continue;
            if (NetworkUtils.isHiddenMode(info.getDownloadMode())) continue;
            Resource resource = info.getResource();
            if (!(resource instanceof MediaResource)) continue;

            String name = info.getTitle().toLowerCase();
            if (name.contains(key.toLowerCase())) {
                result.add(info);
            }
        }
        return result;
    }


    /**
     * Lazy-loads pendingList, skips entries in state 5 or -1 and those with a hidden mode, and
     * sorts the rest newest start time first.
     */
    public List<DownloadInfo> getPendingList() {
        if (pendingList == null) {
            pendingList = AppConfig.getInstance().getDownloadingList();
        }
        Collection<DownloadInfo> list = pendingList;
        if (FormatUtils.isEmpty(list))
            return null;
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            int state = info.getDownloadState();
            if (state == 5 || state == -1) continue;
            if (NetworkUtils.isHiddenMode(info.getDownloadMode())) continue;
            result.add(info);
        }
        if (!CollectionUtils.isEmpty(result))
            Collections.sort(result, startTimeComparator);
        return result;
    }

    /**
     * Returns 0 before pendingList is loaded. Otherwise it counts every cached entry, including
     * those getPendingList filters out.
     */
    public int getPendingCount() {
        if (pendingList == null)
            return 0;
        return pendingList.size();
    }

    /**
     * Runs 100 ms later on LooperCenter. It replaces both lists from AppConfig, registers the
     * listeners on each run, and then posts the change event.
     */
    public void reload() {
        LooperCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingList = AppConfig.getInstance().getDownloadingList();
                downloadList = AppConfig.getInstance().getDownloadedList();
                registerListeners();
                NotificationCenter.getInstance().post(new DownloadListChangedEvent());
            }
        }, 100);
    }
}
