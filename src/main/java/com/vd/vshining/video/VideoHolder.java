/*
 * Wraps one mutable Video reference that can be shared and reassigned.
 */
package com.vd.vshining.video;

public class VideoHolder {
    public Video video;
}
