/*
 * Supplies a JFace table with the trials of the session currently selected in the ModelProvider
 * singleton. The viewer's input must be the TrialsProvider, whose getTrialsAsArray receives that
 * session.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Session;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TrialContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {

		Session session = ModelProvider.getInstance().getSelectedSession();
		return ((ModelProvider.TrialsProvider) inputElement).getTrialsAsArray(session);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
