/*
 * CoreService registers broadcast actions using these constant names.
 */
package com.vd.service;

/**
 * Defined complete trigger event.
 *
 */
public enum TriggerEvent {
    Periodicity,

    KeyEventStart,
    KeyEventUpgrade,

    KeyEventBackground,
    KeyEventImmediate,
    KeyEventDebug
}
