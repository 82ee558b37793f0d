/*
 * Holds one version record parsed from the update server's data object.
 */
package app.update;

public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public int upgradeType;
}
