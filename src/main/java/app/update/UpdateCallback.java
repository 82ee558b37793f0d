/*
 * Receives the server's version details when an update should be offered.
 */
package app.update;

public interface UpdateCallback {
    void onUpdateAvailable(VersionInfo versionInfo);
}
