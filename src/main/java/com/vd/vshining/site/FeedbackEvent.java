/*
 * Notification carrying a type code: 0 submits feedback, 1 reports success.
 */
package com.vd.vshining.site;

public class FeedbackEvent {
    public final int type;

    FeedbackEvent(int type) {
        this.type = type;
    }

}
