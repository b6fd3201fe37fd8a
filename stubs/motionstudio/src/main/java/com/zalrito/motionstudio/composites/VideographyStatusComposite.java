// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The status panel of the video camera recorded with the sensors. No camera can be had here:
 * the panel says so, unless its owner sets another status.
 */
public class VideographyStatusComposite extends Composite {
	private final Label statusLabel;

	public VideographyStatusComposite(Composite parent) {
		this(parent, "Video");
	}

	protected VideographyStatusComposite(Composite parent, String camera) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		Group group = new Group(this, SWT.NONE);
		group.setText(camera);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		statusLabel = new Label(group, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setStatusText();
	}

	/**
	 * Shows the camera's own status again.
	 */
	public void setStatusText() {
		setStatusText("No camera connected");
	}

	public void setStatusText(String text) {
		if (!statusLabel.isDisposed()) {
			statusLabel.setText(text);
			layout(true, true);
		}
	}
}
