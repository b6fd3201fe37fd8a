// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): the host's own perspective, MotionStudio.perspective.
package com.zalrito.motionstudio;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The host's perspective: no editor area; the host's own views are not part
 * of this stand-in.
 */
public class Perspective implements IPerspectiveFactory {
	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
