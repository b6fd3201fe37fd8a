/*
 * Builds the starting page layout for the perspective.
 */
package com.zalrito.mobilitylab;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * MobilityLab.perspective: MobilityLabView alone, filling the window.
 */
public class MobilityLabPerspective implements IPerspectiveFactory {
	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// The view sits left of the hidden editor area with a 0.95 ratio, and false hides its
		// title bar.
		layout.addStandaloneView("com.zalrito.mobilitylab.MobilityLabView", false, IPageLayout.LEFT, 0.95f,
				layout.getEditorArea());
	}
}
