package com.briteria.wink;

/**
 * Shows the user the progress, end or failure of a resource's download.
 */
public interface Notifier {

    void showProgress(Resource resource, int progress);

    void showFinished(Resource resource);

    void showError(Resource resource, int error);

    void cancel(Resource resource);
}
