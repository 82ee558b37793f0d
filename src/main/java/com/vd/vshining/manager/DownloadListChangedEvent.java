/*
 * Empty event, posted through NotificationCenter whenever download lists may change.
 */
package com.vd.vshining.manager;

public class DownloadListChangedEvent {
}
