/*
 * Empty abstract base class that adds nothing to Prober's contract.
 */
package com.vd.vshining.video.asset;

public abstract class BaseProber implements Prober {

}
