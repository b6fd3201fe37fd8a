// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.composites;

import org.eclipse.swt.widgets.Composite;

/**
 * The status panel of the action camera (GoPro) recorded with the sensors: the video camera's panel
 * under another title.
 */
public class GoProStatusComposite extends VideographyStatusComposite {
	public GoProStatusComposite(Composite parent) {
		super(parent, "GoPro");
	}
}
