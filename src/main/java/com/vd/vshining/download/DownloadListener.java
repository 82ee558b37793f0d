/*
 * Callback that receives a DownloadInfo update with an integer code.
 */
package com.vd.vshining.download;

import com.briteria.wink.request.DownloadInfo;

public interface DownloadListener {
	
	void onDownloadUpdate(DownloadInfo downloadInfo, int code);
}
