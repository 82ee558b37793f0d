/*
 * Event posted when downloads are added (type 0) or removed (type 1).
 */
package com.vd.support;

import com.briteria.wink.request.DownloadInfo;

public class BatchEvent{
    BatchEvent(int batchType, DownloadInfo[] downloads) {}
}
