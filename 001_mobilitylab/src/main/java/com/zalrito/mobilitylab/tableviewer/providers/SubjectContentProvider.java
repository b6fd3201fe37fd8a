/*
 * Supplies a JFace table with the subjects of whichever study the ModelProvider singleton has
 * selected. The viewer's input must be the StudySubjectsProvider, and a new selection appears only
 * after the viewer refreshes and calls getElements again.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SubjectContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {

		Study study = ModelProvider.getInstance().getSelectedStudy();
		return ((ModelProvider.StudySubjectsProvider) inputElement).getStudySubjectsAsArray(study);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
