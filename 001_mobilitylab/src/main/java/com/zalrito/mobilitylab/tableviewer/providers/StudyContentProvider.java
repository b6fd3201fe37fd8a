/*
 * Feeds a JFace table every study in the model. The viewer's input must be the ModelProvider's
 * StudiesProvider, which getElements casts and asks for its studies as an array.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StudyContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((ModelProvider.StudiesProvider) inputElement).getStudiesAsArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
