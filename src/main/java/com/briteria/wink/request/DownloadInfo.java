/*
 * Mutable record of one download entry, with getters and setters for its stored fields and a
 * Tracer beside them. Within this class, the tracer's size and bytesDone change only through
 * setTotalSizeInBytes and setDownloadedSizeInBytes, which keep them equal to the two byte fields.
 * Equality and hash code use only the key, so infos with the same key count as one in sets and
 * maps whatever their other fields hold.
 */
package com.briteria.wink.request;

import com.briteria.wink.Resource;

/**
 * One entry of the download list: what is fetched (resource, url), where to (local path), and how
 * far it got. Two infos are equal when their keys are.
 */
public class DownloadInfo {

    private int id;
    private String key;
    private String title;
    private String url;
    private String localFilePath;
    private long totalSizeInBytes;
    private long downloadedSizeInBytes;
    private int downloadState;
    private int downloadProgress;
    private int infoType;
    private int downloadMode;
    private Resource resource;
    /**
     * Created once per info and never replaced; getTracer hands out this same object.
     */
    private final Tracer tracer = new Tracer();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
        // Keeps the tracer's size in step with the stored total.
        tracer.size = totalSizeInBytes;
    }

    public long getDownloadedSizeInBytes() {
        return downloadedSizeInBytes;
    }

    public void setDownloadedSizeInBytes(long downloadedSizeInBytes) {
        this.downloadedSizeInBytes = downloadedSizeInBytes;
        // Keeps the tracer's bytesDone in step with the stored downloaded count.
        tracer.bytesDone = downloadedSizeInBytes;
    }

    /** 0 new, 1 queued, 2 running, 3 paused, 4 stopped by an error, 5 done, -1 failed (DownloadState values). */
    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /** 0 a network download, 1 a conversion run by ffmpeg. */
    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    /** Flags of NetworkUtils. */
    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Tracer getTracer() {
        return tracer;
    }

    public boolean fromResource(Class<?> resourceClass) {
        // Returns false when resource is null, because isInstance(null) is false. It returns true
        // for the class itself and for its subclasses.
        return resourceClass.isInstance(resource);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        String otherKey = ((DownloadInfo) o).key;
        // Two infos with null keys are equal. hashCode gives 0 for a null key, so equal infos
        // always share a hash.
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
