/*
 * Empty marker event; when it arrives, EditSitesActivity refills its site list.
 */
package com.vd.vshining.site;

public class SitesChangedEvent {
    
}
