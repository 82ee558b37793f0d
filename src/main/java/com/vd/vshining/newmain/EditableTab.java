/*
 * Empty marker interface that MainActivity implements.
 */
package com.vd.vshining.newmain;

public interface EditableTab {

}
