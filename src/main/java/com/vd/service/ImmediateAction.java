/*
 * Actions CoreService runs; broadcast action extras must match these names.
 */
package com.vd.service;

public enum ImmediateAction {
    ActionCopyDB,
    ActionOutputHtml
}
