/*
 * Empty interface that declares no methods for download change callbacks.
 */
package com.vd.vshining.manager;

public interface DownloadChangeListener {
}
