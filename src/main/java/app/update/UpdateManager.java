/*
 * Checks a remote service for a newer app version and hands a usable result to the registered
 * UpdateCallback. checkForUpdate rejects overlapping, premature and offline checks, resets the
 * shared state and starts an HTTP request. responseParser turns the JSON reply into one
 * VersionInfo. responseListener compares it with the installed version, skips it while a download
 * of the same URL is active or ready, and otherwise delivers it. One shared instance holds the
 * check flag, the last check time and a stage field that the check methods advance. Checks started
 * with a nonzero upgrade type also post an UpdateStatusEvent with their outcome.
 */
package app.update;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vd.base.utils.AppUtils;
import com.vd.base.utils.ScreenUtils;
import com.vd.vshining.main.HttpRequestTask;
import com.vd.vshining.main.RequestResult;
import com.briteria.common.core.AppContextHolder;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.wink.AppConfig;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.ralsadex.base.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.settings.util.SignUtil;
import app.util.Logger;
import org.json.JSONObject;
import app.common.base.util.PreferenceUtils;

public class UpdateManager {
    /**
     * Stage of the current check, from the STATUS_INIT group; reset by checkForUpdate and advanced
     * by checkVersionStatus, checkDownloadStatus and deliverUpdate.
     */
    private int status = STATUS_INIT;
    /**
     * Zero means a background check that posts no status events; volatile so writes are visible
     * across threads.
     */
    private volatile int upgradeType;
    private boolean isChecking;
    /**
     * Zero until the first reply, so the first background check is always due.
     */
    private long lastCheckTime = 0L;

    private UpdateCallback callback;

    private HttpRequestTask.ResultCallback<VersionInfo> responseListener = new HttpRequestTask.ResultCallback<VersionInfo>() {
        @Override
        public void onResult(RequestResult<VersionInfo> result, boolean success) {
            Logger.debug("UpdateManager", "VersionInfoService  onSuccess");

            // Stays STATUS_NOT_CHECKED unless a version comparison or a failure sets it. The
            // finally block posts it, clears isChecking and stamps lastCheckTime, even on the
            // early returns.
            int updateStatus = STATUS_NOT_CHECKED;
            try {
                if (result == null) {
                    Logger.error("UpdateManager", "ERROR ");
                    postStatusEvent(STATUS_LOAD_FAILED);
                    return;
                }

                if (result.items == null || result.items.isEmpty()) {
                    Logger.error("UpdateManager", "onFailure: no data");
                    postStatusEvent(STATUS_LOAD_FAILED);
                    return;
                }

                VersionInfo versionInfo = result.items.get(0);

                int downloadStatus = STATUS_DOWNLOAD_NONE;
                // checkForUpdate sets STATUS_INIT before each request. Each branch delivers unless
                // a download of the same URL is already active or ready. The throw for an unknown
                // stage is caught below and reported as a load failure.
                switch (status) {
                    case STATUS_INIT:
                    case STATUS_CHECKING_VERSION:
                        updateStatus = checkVersionStatus(versionInfo);
                        Logger.debug("UpdateManager", "check updateStatus = %d", updateStatus);
                        // Only a strictly newer version goes on to the download check; same or
                        // older ones end without delivery.
                        if (updateStatus == STATUS_HAS_NEW_VERSION) {
                            downloadStatus = checkDownloadStatus(versionInfo);
                            Logger.debug("UpdateManager", "ApkUpgradeService download downloadStatus =%d", downloadStatus);
                            if (downloadStatus != STATUS_DOWNLOADING) {
                                deliverUpdate(versionInfo);
                            }
                        }
                        break;
                    case STATUS_START_DOWLOAD:
                        downloadStatus = checkDownloadStatus(versionInfo);
                        Logger.debug("UpdateManager", "ApkUpgradeService download downloadStatus =%d", downloadStatus);
                        if (downloadStatus != STATUS_DOWNLOADING) {
                            deliverUpdate(versionInfo);
                        }
                        break;
                    case STATUS_NEW_VERSION:
                        deliverUpdate(versionInfo);
                        break;
                    default:
                        throw new IllegalStateException("invalid status");
                }
            } catch (Exception e) {
                updateStatus = STATUS_LOAD_FAILED;
            } finally {
                lastCheckTime = System.currentTimeMillis();
                isChecking = false;
                postStatusEvent(updateStatus);
            }
        }
    };

    private HttpRequestTask.ResponseParser<VersionInfo> responseParser = new HttpRequestTask.ResponseParser<VersionInfo>() {
        @Override
        public RequestResult<VersionInfo> parse(String responeseString) {
            RequestResult<VersionInfo> response = new RequestResult<>();
            // An empty body or a reply without a data object yields null, which onResult reports
            // as a load failure. Any parsing exception is logged, and the partly filled result is
            // returned instead.
            if (TextUtils.isEmpty(responeseString)) {
                return null;
            }

            Logger.debug("UpdateManager", "response content: %s ", responeseString);

            try {
                JSONObject json = new JSONObject(responeseString);
                response.code = json.optInt("code");
                json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                if (null == data)
                    return null;
                VersionInfo versionInfo = new VersionInfo();
                versionInfo.versionCode = data.optInt("versionCode");
                versionInfo.versionName = data.optString("versionName");
                versionInfo.upgradeType = data.optInt("upgradeType");
                // The reply's url field becomes downloadUrl, which decides whether an update can
                // be offered at all.
                versionInfo.downloadUrl = data.optString("url");
                String prompt = data.optString("prompt");
                List<VersionInfo> dataList = new ArrayList<>();
                dataList.add(versionInfo);
                response.items = dataList;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return response;
        }
    };

    private UpdateManager() {
        lastCheckTime = 0;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees there is only one.
     */
    private static class InstanceHolder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * request the update information
     */
    private void requestVersion() {
        HttpRequestTask<VersionInfo> requestTask = new HttpRequestTask<VersionInfo>(buildRequestParams(), responseListener, responseParser);
        String requestServer = "https://platform.updates.example/api/v1/upgrade/apk";
        requestTask.execute(requestServer);
    }

    /**
     * check upgrade status
     * @param versionInfo consiste message of new version
     * @return STATUS_HAS_NEW_VERSION, STATUS_SAME_VERSION or STATUS_NO_NEW_VERSION
     */
    private int checkVersionStatus(VersionInfo versionInfo) {
        // Marks the checking stage before any early return.
        setStatus(STATUS_CHECKING_VERSION);
        if (versionInfo == null) {
            return STATUS_NO_NEW_VERSION;
        }

        AppUtils instance = AppUtils.getInstance();
        if (instance == null) {
            Logger.error("UpdateManager", "check updateStatus serviceContext == null");
            return STATUS_NO_NEW_VERSION;
        }

        Context context = instance.getContext();
        int currentVersion = ScreenUtils.getVersionCode(context);
        int serverVersion = versionInfo.versionCode;

        Logger.error("UpdateManager", "check updateStatus oldVersion:%d, newVersion:%d", currentVersion, serverVersion);
        // Records the server's version code in preferences on every reply that reaches this point,
        // whatever the outcome.
        PreferenceUtils.putInt(context, "new_version", versionInfo.versionCode);
        // A version counts only with a usable URL, and the literal text null is treated as
        // missing. For installed 10, server 12 gives STATUS_HAS_NEW_VERSION, 10 gives
        // STATUS_SAME_VERSION and 9 gives STATUS_NO_NEW_VERSION.
        if (serverVersion >= currentVersion && !TextUtils.isEmpty(versionInfo.downloadUrl) && !"null".equals(versionInfo.downloadUrl)) {
            return serverVersion == currentVersion ? STATUS_SAME_VERSION : STATUS_HAS_NEW_VERSION;
        }

        Logger.error("UpdateManager", "check updateStatus NO_NEW_VERSION");
        return STATUS_NO_NEW_VERSION;
    }

    /**
     * check download status of new version
     * @param versionInfo VersionInfo
     */
    private int checkDownloadStatus(VersionInfo versionInfo) {
        setStatus(STATUS_START_DOWLOAD);
        List<DownloadInfo> downloadInfos = AppConfig.getInstance().getAllDownloads();
        if (downloadInfos == null) {
            return STATUS_DOWNLOAD_NONE;
        }
        // Matches downloads by exact URL. An active or ready match means the package is already on
        // its way, so the caller does not deliver it again.
        for (DownloadInfo info : AppConfig.getInstance().getAllDownloads()) {
            if (info.getUrl().equals(versionInfo.downloadUrl)){
                if (info.getDownloadState() == DownloadState.active.value() ||
                        info.getDownloadState() == DownloadState.ready.value()) {
                    return STATUS_DOWNLOADING;
                }
            }
        }
        return STATUS_DOWNLOAD_NONE;
    }

    /**
     * Sends model, country, package name, installed version code and language, plus a sign digest
     * computed from language, country, model, package and version in that order.
     */
    private HashMap<String, String> buildRequestParams() {
        Context context = AppContextHolder.getContext();
        String packageName = context.getPackageName();
        int version = ScreenUtils.getVersionCode(context);
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        String model = Build.MODEL;
        List<String> list = new ArrayList<>();
        list.add(language);
        list.add(country);
        list.add(model);
        list.add(packageName);
        list.add(version + "");
        String sign = SignUtil.md5Strings(list);

        HashMap<String, String> params = new HashMap<>();
        params.put("model", model);
        params.put("country", country);
        params.put("pkg", packageName);
        params.put("apkVC", version + "");
        params.put("language", language);
        params.put("sign", sign);
        return params;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private boolean isCheckDue() {
        // True once more than an hour has passed. For a last check at time T, a call at T plus 30
        // minutes gives 1,800,000 ms, which is not above 3,600,000, so the check is not due.
        return (System.currentTimeMillis() - lastCheckTime) > ONE_HOUR;
    }

    /**
     * check for an update
     * @param upgradeType 0 checks at most once an hour; a higher value raises the type of a running check
     * @return result code of the request
     */
    public int checkForUpdate(int upgradeType) {
        // Only type 0 is throttled; nonzero types always get past this point.
        if (upgradeType == 0 && !isCheckDue()) {
            return UPDATE_NOT_DUE;
        }
        // While a check runs, no second request starts. A higher type is stored so the running
        // check posts its status: a running type 0 check raised by a call with 1 now posts an
        // event when it ends.
        if (isChecking) {
            if (this.upgradeType < upgradeType) {
                this.upgradeType = upgradeType;
                return UPDATE_NO_ERROR;
            } else {
                return UPDATE_IN_PROGRESS;
            }
        }

        if (!NetworkHelper.getInstance().isConnected()) {
            return UPDATE_NETWORK_ERROR;
        }

        // State is reset and isChecking is set before the request starts, so its reply finds
        // STATUS_INIT.
        this.upgradeType = upgradeType;
        setStatus(STATUS_INIT);
        isChecking = true;
        requestVersion();
        return UPDATE_NO_ERROR;
    }

    private void postStatusEvent(int status) {
        if (upgradeType == 0) {
            return;
        }
        UpdateStatusEvent event = new UpdateStatusEvent(status);
        NotificationCenter.getInstance().post(event);
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks the new-version stage and passes the version on; without a callback only the stage
     * changes.
     */
    public void deliverUpdate(VersionInfo versionInfo) {
        setStatus(STATUS_NEW_VERSION);
        if (callback != null) {
            callback.onUpdateAvailable(versionInfo);
        }
    }

    /**
     * Stages kept in the status field.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_CHECKING_VERSION = 1;
    private static final int STATUS_NEW_VERSION = 3;
    private static final int STATUS_START_DOWLOAD = 2;

    /**
     * Results of checkVersionStatus and values posted in UpdateStatusEvent. They overlap
     * numerically with the stage constants but are a separate set.
     */
    private static final int STATUS_NO_NEW_VERSION = 1;
    private static final int STATUS_SAME_VERSION = 2;
    private static final int STATUS_HAS_NEW_VERSION = 3;
    private static final int STATUS_NOT_CHECKED = 8;
    private static final int STATUS_LOAD_FAILED = -1;

    /**
     * Results of checkDownloadStatus.
     */
    private static final int STATUS_DOWNLOAD_NONE = 0;
    private static final int STATUS_DOWNLOADING = 6;

    private static final int EVENT_DOWNLOAD_STATUS = 2;

    /**
     * Return codes of checkForUpdate.
     */
    private static final int UPDATE_NO_ERROR = 0;
    private static final int UPDATE_IN_PROGRESS = 6;
    private static final int UPDATE_NOT_DUE = 5;
    private static final int UPDATE_NETWORK_ERROR = -6;

    private static final long ONE_HOUR = 3600000L;
}
