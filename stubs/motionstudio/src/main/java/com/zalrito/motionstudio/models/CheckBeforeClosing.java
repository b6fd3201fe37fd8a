// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

/**
 * A part that is asked before the application closes
 * (Activator.addCheckBeforeClosingListener); false keeps it open.
 */
public interface CheckBeforeClosing {
	boolean checkBeforeClose();
}
