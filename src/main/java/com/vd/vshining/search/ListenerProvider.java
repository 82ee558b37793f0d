/*
 * Supplies a SearchListener through createListener.
 */
package com.vd.vshining.search;

public interface ListenerProvider {
    SearchListener createListener();
}
