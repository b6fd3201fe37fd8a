/*
 * Supplies a JFace table with sessions. The viewer's input must be the model's SessionsProvider,
 * and the rows are the sessions of whichever study subject the ModelProvider singleton has
 * selected at that moment.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SessionContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {

		StudySubject studySubject = ModelProvider.getInstance().getSelectedStudySubject();
		// Any other input type fails this cast.
		return ((ModelProvider.SessionsProvider) inputElement).getSessionsAsArray(studySubject);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
