/*
 * Integer event object posted through NotificationCenter.
 */
package com.vd.service;

public class IntAction {
    public int value = 0;
    public IntAction(int value) {
        this.value = value;
    }
}
